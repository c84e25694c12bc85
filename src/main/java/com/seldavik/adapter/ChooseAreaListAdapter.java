package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;

import java.util.List;

/**
 * 选择地区弹窗的地区列表，每行一个地区名。
 * 选中的一行由行布局随选中（activated）状态变色。
 */
public class ChooseAreaListAdapter extends BaseAdapter {

    private List<String> list;
    private LayoutInflater inflater;

    public ChooseAreaListAdapter(Context context, List<String> list) {
        // 保留调用方的列表，调用方改动后 notifyDataSetChanged 即可刷新
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_area_list, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.choose_area_list_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(list.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView name;
    }
}
