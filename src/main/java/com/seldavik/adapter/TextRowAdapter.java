/*
 * Subclasses pass a row layout and a TextView id to the constructor and implement text(T). This
 * class then handles counting, item lookup and row reuse for all of them.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每行只显示一段文字的列表：行布局里的一个TextView，文字由子类从每一项取出。
 * 保留调用方的列表，调用方改动后 notifyDataSetChanged 即可刷新。
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {
    private List<T> list;
    private LayoutInflater inflater;
    private int rowLayout;
    private int textId;

    /**
     * Package-private, so only adapters in this package can extend it.
     */
    TextRowAdapter(Context context, List<T> list, int rowLayout, int textId) {
        this.list = list;
        this.rowLayout = rowLayout;
        this.textId = textId;
        inflater = LayoutInflater.from(context);
    }

    /** 这一项在行里显示的文字 */
    abstract String text(T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, parent, false);
            // The TextView itself is stored as the tag in place of a ViewHolder, so reused rows
            // skip findViewById.
            convertView.setTag(convertView.findViewById(textId));
        }
        ((TextView) convertView.getTag()).setText(text(list.get(position)));
        return convertView;
    }
}
