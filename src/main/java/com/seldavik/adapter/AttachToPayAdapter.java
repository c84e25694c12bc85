/*
 * Builds one row per order page, each showing a nested product list plus counts, prices and member
 * fields, and routes the cancel, pay and nested-list taps to a MyAttachClickListener. getView
 * inflates item_indentdfk once per recycled row, keeps its views in a ViewHolder, and calls bind
 * for the current page. bind gives the nested NoScrollListView a new IndentNoScrollListViewAdapter
 * over that page's SKUs. The listener must be set before any tap, since the handlers call it with
 * no null check.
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
import com.seldavik.entity.OrderDetailsBean;
import com.seldavik.toolkit.NoScrollListView;

import java.util.List;

public class AttachToPayAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetailsBean.PageList> list;
    private LayoutInflater inflater;
    private MyAttachClickListener myAttachClickListener;

    public void setMyAttachClickListener(MyAttachClickListener myAttachClickListener) {
        this.myAttachClickListener = myAttachClickListener;
    }

    public AttachToPayAdapter(Context context, List<OrderDetailsBean.PageList> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // Both branches return list.size(); an empty list gives no rows.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_indentdfk, viewGroup, false);
            viewHolder.init(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Each bind creates a fresh nested adapter, so a recycled row never shows the previous
        // page's products.
        viewHolder.bind(list.get(i));

        // Handlers are reattached on every call so they capture the current outer position i.
        viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAttachClickListener.doCancel(i);
            }
        });
        viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAttachClickListener.doPay(i);
            }
        });

        // A tap on any product in the nested list reports the outer order position i, not the
        // tapped product's own position.
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myAttachClickListener.listItemClick(i);
            }
        });
        return view;
    }

    class ViewHolder {
        NoScrollListView listView;
        TextView totalProduct, totalPrice, totalFreight, payStatus, payMode, payResource;
        /**
         * init never assigns btnReceive and btnFriendCancel, so they stay null.
         */
        TextView btnCancel, btnReceive, btnPay, btnFriendCancel;


        public void init(View v) {
            //products list
            listView = (NoScrollListView) v.findViewById(R.id.frag_order_details_listView);
            //total number of products
            totalProduct = (TextView) v.findViewById(R.id.frg_order_details_total);
            //sum of products
            totalPrice = (TextView) v.findViewById(R.id.frag_order_details_totalPrice);
            //total freight
            totalFreight = (TextView) v.findViewById(R.id.frag_order_details_freight);
            //payment status
            payStatus = (TextView) v.findViewById(R.id.frag_order_details_payStatus);
            //payment method
            payMode = (TextView) v.findViewById(R.id.frag_order_details_payMode);
            //order resource
            payResource = (TextView) v.findViewById(R.id.frag_order_details_orderResource);
            //cancel button
            btnCancel = (TextView) v.findViewById(R.id.frag_order_details_cancel);

            //pay button
            btnPay = (TextView) v.findViewById(R.id.frag_order_details_pay);

        }

        /**
         * Depends on init having run for this holder; page.getOrderSku() must be non-null, since
         * its size and the nested adapter both use it.
         */
        public void bind(OrderDetailsBean.PageList page) {
            IndentNoScrollListViewAdapter adapter = new IndentNoScrollListViewAdapter(context, page.getOrderSku());
            listView.setAdapter(adapter);
            // The product total is the SKU count, not a sum of quantities. Example: three SKU
            // entries show "3".
            totalProduct.setText(page.getOrderSku().size() + "");
            totalPrice.setText(page.getOrderPayAmount() + "");
            totalFreight.setText(page.getFreightCharge() + "");
            // Cleared on every bind, so a recycled row keeps no stale status.
            payStatus.setText("");
            // Appending "" turns a null member ID or name into the text "null".
            payMode.setText(page.getMemberID()+"");
            payResource.setText(page.getMemberName()+"");
            // Visibility is forced back to visible on each bind, so a recycled row cannot keep a
            // hidden payMode.
            payMode.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Every callback receives the outer order position, which the caller uses to index the page
     * list.
     */
    public interface MyAttachClickListener {
        void doCancel(int position);

        void doPay(int position);

        void listItemClick(int position);

    }
}
