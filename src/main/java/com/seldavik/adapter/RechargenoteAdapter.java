/*
 * Lists transaction records, one RechargeNote per row, each showing its detail, time and amount.
 * The isIncome flag is fixed for the whole adapter at construction. "Y" puts "+￥" before every
 * amount and "N" puts "-￥". The ViewHolder's three text views are found inline when a row is first
 * inflated and read back from the tag on recycled rows.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.RechargeNote;

import java.util.List;

public class RechargenoteAdapter extends BaseAdapter {

    private Context context;
    private List<RechargeNote> list;
    private LayoutInflater inflater;
    /**
     * Compared with equals against "Y" and "N" only. Null or any other value matches neither, and
     * getView then leaves the amount text unset.
     */
    private String isIncome;//Y:收入；N:支出

    public RechargenoteAdapter(Context context, List<RechargeNote> list, String isIncome) {
        super();
        this.context = context;
        this.list = list;
        this.isIncome = isIncome;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size() == 0 ? 0 : list.size();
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, layout_ attributes on the row layout's root are not applied.
            convertView = inflater.inflate(R.layout.item_masterbeannote, null);
            viewHolder.tv_transactJdCount = (TextView) convertView.findViewById(R.id.tv_transactJdCount);
            viewHolder.tv_transactDetail = (TextView) convertView.findViewById(R.id.tv_transactDetail);
            viewHolder.tv_transactTime = (TextView) convertView.findViewById(R.id.tv_transactTime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RechargeNote r = list.get(position);
        viewHolder.tv_transactDetail.setText(r.getTransactDetail());
        viewHolder.tv_transactTime.setText(r.getTransactTime());
        // An amount of 50 shows as "+￥50" for "Y" and "-￥50" for "N". The amount is appended in
        // its string form, with no decimal formatting.
        if ("Y".equals(isIncome)) {
            viewHolder.tv_transactJdCount.setText("+￥" + r.getTransactAmount());
        } else if ("N".equals(isIncome)) {
            viewHolder.tv_transactJdCount.setText("-￥" + r.getTransactAmount());
        }
        return convertView;
    }

    class ViewHolder {

        private TextView tv_transactJdCount;// 交易金额
        private TextView tv_transactDetail;// 交易详情
        private TextView tv_transactTime;// 交易时间

    }
}
