package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.Prolibry;

import java.util.List;

/**
 * 产品库二级分类列表，每行显示分类名称，选中行（ListView的checked项）由行布局的selector高亮
 */
public class Librarydapter extends BaseAdapter {
    private List<Prolibry> list;
    private LayoutInflater inflater;

    public Librarydapter(Context context, List<Prolibry> list) {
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
            view = inflater.inflate(R.layout.item_library, viewGroup, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_library_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvName.setText(list.get(i).getGoodsTypeName());
        return view;
    }

    class ViewHolder {
        TextView tvName;
    }
}
