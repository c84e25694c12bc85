/*
 * Feeds plain strings through TextRowAdapter, each shown exactly as given; the entries and which
 * one is checked are managed by the caller through the shared list.
 */
package com.seldavik.adapter;

import android.content.Context;

import com.seldavik.admin.xjg.R;

import java.util.List;

/**
 * 选择地区弹窗顶部的面包屑：“请选择”、城市、区县。
 * 调用方用 setItemChecked 标出当前一级，行布局随选中（activated）状态变色。
 */
public class ChooseAreaGridAdapter extends TextRowAdapter<String> {

    public ChooseAreaGridAdapter(Context context, List<String> list) {
        super(context, list, R.layout.item_choose_area_grid, R.id.choose_area_grid_name);
    }

    @Override
    String text(String item) {
        return item;
    }
}
