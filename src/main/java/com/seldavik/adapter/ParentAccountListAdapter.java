/*
 * Binds ParentAccount entries from the caller's list to rows showing a contact name and telephone
 * number, recycling rows through a ViewHolder held in the view tag.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavik.admin.xjg.R;
import com.seldavik.entity.ParentAccount;

import java.util.List;

/**
 * 亲/友账号列表：每行显示子账号的姓名和电话
 */
public class ParentAccountListAdapter extends BaseAdapter {
    private List<ParentAccount> parentAccounts;
    private LayoutInflater inflater;

    public ParentAccountListAdapter(Context context, List<ParentAccount> parentAccounts) {
        this.parentAccounts = parentAccounts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return parentAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return parentAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row's layout_* attributes
            // apply and the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.item_parent_account_list, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_parent_account_name);
            holder.tvTel = (TextView) convertView.findViewById(R.id.tv_parent_account_tel);
            // The holder in the tag lets a recycled row skip both findViewById lookups in the else
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind overwrites both texts, so a recycled row never keeps the previous account's
        // name or number.
        ParentAccount parentAccount = parentAccounts.get(position);
        holder.tvName.setText(parentAccount.getContacterName());
        holder.tvTel.setText(parentAccount.getContacterTel());
        return convertView;
    }

    class ViewHolder {
        TextView tvName;    //子账号姓名
        TextView tvTel;     //子账号电话
    }
}
