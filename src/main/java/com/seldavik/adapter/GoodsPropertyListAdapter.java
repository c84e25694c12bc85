/*
 * Renders each Prop as a row with its name and a horizontal strip of value tags built in code.
 * Every bind clears and rebuilds the tags from each PropertyTab's current flag, so a caller that
 * changes flags only needs to refresh the adapter to show new selections. Taps on selectable tags
 * go back through OnChooseListener as a row index and a tag index, leaving the selection logic to
 * the caller.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.Prop;
import com.seldavik.entity.PropertyTab;

import java.util.List;

/**
 * 加入购物车弹框里的规格列表：每行一个属性名和它的属性值标签。
 * 标签按PropertyTab的flag显示：0 不可选（灰字，不能点），1 可选，2 已选（橙色底）。
 * 点击标签通过OnChooseListener回报（行号，标签号）。
 */
public class GoodsPropertyListAdapter extends BaseAdapter {
    private Context context;
    private List<Prop> list;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, tag taps are ignored.
     */
    private OnChooseListener onChooseListener;

    public GoodsPropertyListAdapter(Context context, List<Prop> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_goods_property_list, viewGroup, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_property_name);
            holder.llTags = (LinearLayout) view.findViewById(R.id.ll_property_tags);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Prop prop = list.get(position);
        holder.tvName.setText(prop.getName());
        // 每次绑定都按当前flag重建标签
        holder.llTags.removeAllViews();
        // Padding and margins are given in dp and converted with the screen density, e.g. at
        // density 2.0 the 12dp side padding becomes 24 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        List<PropertyTab> tabs = prop.getTabs();
        for (int j = 0; j < tabs.size(); j++) {
            // Copied into a final local so each click listener captures its own tag index.
            final int tag = j;
            PropertyTab tab = tabs.get(j);
            TextView tv = new TextView(context);
            tv.setText(tab.getTypeName());
            // With one argument, setTextSize uses sp units.
            tv.setTextSize(13);
            tv.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = (int) (10 * density);
            tv.setLayoutParams(params);
            if (tab.getFlag() == 2) {
                //已选
                tv.setBackgroundResource(R.drawable.goods_property_selected);
                tv.setTextColor(context.getResources().getColor(R.color.black));
            } else if (tab.getFlag() == 1) {
                //可选
                tv.setBackgroundResource(R.drawable.shsjdefault);
                tv.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                //不可选
                tv.setBackgroundResource(R.drawable.shsjdefault);
                tv.setTextColor(context.getResources().getColor(R.color.gray1));
            }
            // Flag 0 tags get no listener, so tapping them does nothing; any other flag, including
            // the already selected 2, reports the tap.
            if (tab.getFlag() != 0) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time, so a listener set after the rows were built still
                        // receives taps.
                        if (onChooseListener != null) {
                            onChooseListener.onItemChoose(position, tag);
                        }
                    }
                });
            }
            holder.llTags.addView(tv);
        }
        return view;
    }

    class ViewHolder {
        TextView tvName;
        LinearLayout llTags;
    }

    public interface OnChooseListener {
        /**
         * row is the Prop's position in the list; tag is the PropertyTab's index within that Prop.
         */
        void onItemChoose(int row, int tag);
    }
}
