/*
 * Shows a read-only list of product properties, one row per Prop with its name and all its value
 * names joined by single spaces. Rows are recycled through a ViewHolder in the view tag and
 * refilled from the caller's list on every bind.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.Prop;
import com.seldavik.entity.PropertyTab;

import java.util.List;

/**
 * 商品详情页的规格列表：每行一个属性名和它的全部属性值
 */
public class GoodsPropertyDetailAdapter extends BaseAdapter {
    private List<Prop> list;
    private LayoutInflater inflater;

    public GoodsPropertyDetailAdapter(Context context, List<Prop> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflating against the parent without attaching lets the row root's layout_*
            // attributes take effect, while the ListView adds the row itself.
            view = inflater.inflate(R.layout.item_goods_property_detail, viewGroup, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_property_detail_name);
            holder.tvValues = (TextView) view.findViewById(R.id.tv_property_detail_values);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Prop prop = list.get(i);
        holder.tvName.setText(prop.getName());
        // 属性值用空格隔开，如 "红 蓝 白"
        StringBuffer sb = new StringBuffer();
        for (PropertyTab tab : prop.getTabs()) {
            sb.append(tab.getTypeName() + " ");
        }
        // Each value adds a trailing space, so trim drops the last one: values A and B give "A B";
        // a Prop with no tabs gives an empty string.
        holder.tvValues.setText(sb.toString().trim());
        return view;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvValues;
    }
}
