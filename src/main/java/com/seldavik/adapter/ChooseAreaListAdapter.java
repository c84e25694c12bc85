/*
 * Shows each area name string unchanged in a TextRowAdapter row; the caller's list alone decides
 * order and content.
 */
package com.seldavik.adapter;

import android.content.Context;

import com.seldavik.admin.xjg.R;

import java.util.List;

/**
 * 选择地区弹窗的地区列表，每行一个地区名。
 * 选中的一行由行布局随选中（activated）状态变色。
 */
public class ChooseAreaListAdapter extends TextRowAdapter<String> {

    public ChooseAreaListAdapter(Context context, List<String> list) {
        super(context, list, R.layout.item_choose_area_list, R.id.choose_area_list_name);
    }

    @Override
    String text(String item) {
        return item;
    }
}
