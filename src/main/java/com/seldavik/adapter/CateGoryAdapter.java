/*
 * Gives TextRowAdapter the row layout and TextView id for category rows, and maps each
 * ProductCateGoryFirst to its short name; all list mechanics live in the base class.
 */
package com.seldavik.adapter;

import android.content.Context;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.ProductCateGoryFirst;

import java.util.List;

/**
 * 商品二级分类列表，每行显示分类简称，选中行（ListView的checked项）由行布局的selector高亮
 */
public class CateGoryAdapter extends TextRowAdapter<ProductCateGoryFirst> {

    public CateGoryAdapter(Context context, List<ProductCateGoryFirst> list) {
        super(context, list, R.layout.item_cate_gory, R.id.tv_cate_gory_name);
    }

    @Override
    String text(ProductCateGoryFirst item) {
        return item.getShortName();
    }
}
