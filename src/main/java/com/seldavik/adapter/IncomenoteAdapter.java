/*
 * Uses the ConmeannoteAdapter rows for income records without change; only the constructor is
 * declared.
 */
package com.seldavik.adapter;

import android.content.Context;

import com.seldavik.entity.MasterBeanNote;

import java.util.List;

/**
 * 匠豆收入记录，行与匠豆消费记录相同
 */
public class IncomenoteAdapter extends ConmeannoteAdapter {

    public IncomenoteAdapter(Context context, List<MasterBeanNote> list) {
        super(context, list);
    }
}
