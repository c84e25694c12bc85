/*
 * Maps each City to its site name for a single-TextView TextRowAdapter row built from the station
 * row layout.
 */
package com.seldavik.adapter;

import android.content.Context;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.City;

import java.util.List;

/**
 * 分站列表，每行显示分站名称
 */
public class StationAdapter extends TextRowAdapter<City> {

    public StationAdapter(Context context, List<City> list) {
        super(context, list, R.layout.item_station, R.id.tv_station_name);
    }

    @Override
    String text(City item) {
        return item.getSiteName();
    }
}
