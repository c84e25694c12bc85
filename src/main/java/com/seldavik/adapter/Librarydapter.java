/*
 * Plugs Prolibry items into TextRowAdapter using the category row layout and its name TextView,
 * showing each item's goods type name.
 */
package com.seldavik.adapter;

import android.content.Context;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.Prolibry;

import java.util.List;

/**
 * 产品库二级分类列表，每行显示分类名称，行与商品二级分类相同，选中行（ListView的checked项）由行布局的selector高亮
 */
public class Librarydapter extends TextRowAdapter<Prolibry> {

    public Librarydapter(Context context, List<Prolibry> list) {
        super(context, list, R.layout.item_cate_gory, R.id.tv_cate_gory_name);
    }

    @Override
    String text(Prolibry item) {
        return item.getGoodsTypeName();
    }
}
