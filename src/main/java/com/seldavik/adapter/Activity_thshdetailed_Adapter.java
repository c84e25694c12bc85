/*
 * Provides list-view rows for a list of strings using the item_refunddetail layout. It caches
 * seven text views and one image view per inflated row in a ViewHolder kept in the view's tag.
 * getView fills none of them, so the list only sets how many rows appear and what getItem returns.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;

import java.util.List;

public class Activity_thshdetailed_Adapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    private LayoutInflater inflater;

    public Activity_thshdetailed_Adapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Both branches return list.size(); an empty list gives no rows, and a null list throws.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row id equals its position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            viewHolder = new ViewHolder();
            // A null root keeps the root layout_ attributes of item_refunddetail from applying to
            // the inflated row.
            view = inflater.inflate(R.layout.item_refunddetail, null);
            viewHolder.tv_tkmoney = (TextView) view.findViewById(R.id.tv_tkmoney);
            viewHolder.tv_tkrealmoney = (TextView) view.findViewById(R.id.tv_tkrealmoney);
            viewHolder.tv_tktitle = (TextView) view.findViewById(R.id.tv_tktitle);
            viewHolder.tv_tkmodle = (TextView) view.findViewById(R.id.tv_tkmodle);
            viewHolder.tv_tkcolor = (TextView) view.findViewById(R.id.tv_tkcolor);
            viewHolder.tv_tknumber = (TextView) view.findViewById(R.id.tv_tknumber);
            viewHolder.tv_tktrademoney = (TextView) view.findViewById(R.id.tv_tktrademoney);
            viewHolder.iv_tkpicture = (ImageView) view.findViewById(R.id.iv_tkpicture);
            view.setTag(viewHolder);
        }else{
            // Reuses the holder set on the recycled row, which skips the findViewById calls.
            viewHolder = (ViewHolder) view.getTag();
        }
        return view;
    }

    class ViewHolder{
        private TextView tv_tkmoney,tv_tkrealmoney,tv_tktitle,tv_tkmodle,
                tv_tkcolor,tv_tknumber, tv_tktrademoney;
        private ImageView iv_tkpicture;
    }
}
