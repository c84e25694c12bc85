package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.ProductCateGoryFirst;

import java.util.List;

/**
 * 商品二级分类列表，每行显示分类简称，选中行（ListView的checked项）由行布局的selector高亮
 */
public class CateGoryAdapter extends BaseAdapter {
    private List<ProductCateGoryFirst> list;
    private LayoutInflater inflater;

    public CateGoryAdapter(Context context, List<ProductCateGoryFirst> list) {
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
            view = inflater.inflate(R.layout.item_cate_gory, viewGroup, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_cate_gory_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvName.setText(list.get(i).getShortName());
        return view;
    }

    class ViewHolder {
        TextView tvName;
    }
}
