/*
 * Binds a list of AccountMessage entries to list rows, each showing the formatted send time and
 * the message text. The adapter keeps the caller's list by reference, so count, items and rows
 * always follow what that list holds. The account-number, order and registration message adapters
 * reuse these rows unchanged.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.AccountMessage;

import java.util.List;

/**
 * 消息列表（账户消息），每行显示消息的时间和内容
 */
public class AccountMessageAdapter extends BaseAdapter {

    /**
     * Shared with the caller; every position indexes straight into it.
     */
    private List<AccountMessage> list;
    private LayoutInflater inflater;

    public AccountMessageAdapter(Context context, List<AccountMessage> list) {
        super();
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Both branches give list.size(), so an empty list yields 0 rows; a null list would throw
        // here.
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
        // A recycled row already carries its ViewHolder in the tag, so the two TextViews are
        // looked up only when a row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_accountmessage, null);
            viewHolder.tv_msgtime = (TextView) convertView.findViewById(R.id.tv_msgtime);
            viewHolder.tv_msgcontent = (TextView) convertView.findViewById(R.id.tv_msgcontent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AccountMessage m = list.get(position);
        viewHolder.tv_msgtime.setText(m.getFormatSendTime());
        viewHolder.tv_msgcontent.setText(m.getMsgContent());
        return convertView;
    }

    class ViewHolder {

        private TextView tv_msgtime;// 时间
        private TextView tv_msgcontent;// 内容

    }
}
