/*
 * Binds MasterBeanNote records to rows showing the transaction detail, the time and the bean count
 * with a 个 suffix. The caller's list is kept by reference, and recycled rows are reused through a
 * ViewHolder stored in the view tag. IncomenoteAdapter inherits all of this for the income list.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.MasterBeanNote;

import java.util.List;

/**
 * 匠豆消费记录（也是收入记录的行）
 */
public class ConmeannoteAdapter extends BaseAdapter {

    private List<MasterBeanNote> list;
    private LayoutInflater inflater;

    public ConmeannoteAdapter(Context context, List<MasterBeanNote> list) {
        super();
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
        ViewHolder viewHolder;
        // Only a freshly inflated row needs its three TextViews looked up; the holder is stored in
        // the tag so later reuse of the same row skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_masterbeannote, null);
            viewHolder.tv_transactJdCount = (TextView) convertView.findViewById(R.id.tv_transactJdCount);
            viewHolder.tv_transactDetail = (TextView) convertView.findViewById(R.id.tv_transactDetail);
            viewHolder.tv_transactTime = (TextView) convertView.findViewById(R.id.tv_transactTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MasterBeanNote m = list.get(position);
        viewHolder.tv_transactDetail.setText(m.getTransactDetail());
        viewHolder.tv_transactTime.setText(m.getTransactTime());
        // Concatenating with 个 always yields a String, e.g. 5 becomes 5个, so setText shows text
        // whatever type the count has.
        viewHolder.tv_transactJdCount.setText(m.getTransactJdCount() + "个");
        return convertView;
    }

    class ViewHolder {

        private TextView tv_transactJdCount;// 匠豆数量
        private TextView tv_transactDetail;// 交易详情
        private TextView tv_transactTime;// 交易时间

    }
}
