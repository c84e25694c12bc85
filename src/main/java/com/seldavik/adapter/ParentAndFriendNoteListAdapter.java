/*
 * Lists orders; each row is filled from a ParentAndFriendNote with code, status, total and time
 * text, plus a nested NoScrollListView of its SKUs. Each bind gives the nested list a fresh
 * IndentNoScrollListViewAdapter for that order's SKUs. Both the detail button and any tap on a SKU
 * row report the outer order position through ParentOnClickListener, so the caller only ever
 * receives an order index.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.ParentAndFriendNote;
import com.seldavik.toolkit.NoScrollListView;

import java.util.List;

/**
 * 亲友账号订单记录：每行一个订单，显示订单号、状态、商品列表、金额、下单时间和查看按钮
 */
public class ParentAndFriendNoteListAdapter extends BaseAdapter {
    private Context context;
    private List<ParentAndFriendNote> parentAndFriendNotes;
    private LayoutInflater inflater;
    /**
     * Must be set before the user taps a row's button or SKU list, since both click handlers call
     * it without a null check.
     */
    private ParentOnClickListener parentOnClickListener;

    public ParentAndFriendNoteListAdapter(Context context, List<ParentAndFriendNote> parentAndFriendNotes) {
        this.context = context;
        this.parentAndFriendNotes = parentAndFriendNotes;
        inflater = LayoutInflater.from(context);
    }

    public void setParentOnClickListener(ParentOnClickListener parentOnClickListener) {
        this.parentOnClickListener = parentOnClickListener;
    }

    @Override
    public int getCount() {
        return parentAndFriendNotes.size();
    }

    @Override
    public Object getItem(int position) {
        return parentAndFriendNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_parent_friend_note, parent, false);
            holder = new ViewHolder();
            holder.tvOrderCode = (TextView) convertView.findViewById(R.id.tv_parent_note_orderCode);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_parent_note_status);
            holder.listView = (NoScrollListView) convertView.findViewById(R.id.parent_note_listView);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_parent_note_amount);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_parent_note_time);
            holder.btnDetails = (TextView) convertView.findViewById(R.id.btn_parent_note_details);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ParentAndFriendNote note = parentAndFriendNotes.get(position);
        // The prefixes are fixed text, e.g. order code 123 shows as 订单号：123 and an amount of 50 as
        // 合计：￥50.
        holder.tvOrderCode.setText("订单号：" + note.getOrderCode());
        holder.tvStatus.setText(note.getOrderStatusDetail());
        holder.tvAmount.setText("合计：￥" + note.getOrderPayAmount());
        holder.tvTime.setText(note.getOrderTime());
        // A new adapter on every bind means a recycled row always shows this order's SKUs, never
        // the previous order's.
        holder.listView.setAdapter(new IndentNoScrollListViewAdapter(context, note.getOrderSku()));
        //按钮和商品列表都回调当前订单的位置
        holder.btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentOnClickListener.listViewClick(position);
            }
        });
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The SKU index i is ignored; any SKU tap is treated as a tap on the whole order.
                parentOnClickListener.listViewClick(position);
            }
        });
        return convertView;
    }

    public interface ParentOnClickListener {
        /**
         * position is the outer order's index in the list passed to the constructor.
         */
        void listViewClick(int position);
    }

    class ViewHolder {
        TextView tvOrderCode;       //订单号
        TextView tvStatus;          //订单状态
        NoScrollListView listView;  //订单商品
        TextView tvAmount;          //付款总金额
        TextView tvTime;            //下单时间
        TextView btnDetails;        //查看详情
    }
}
