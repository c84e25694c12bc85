/*
 * Shows a list of orders, one row per OrderDetailsBean.PageList, and forwards row actions to a
 * MyOnClickListener. getView recycles row views through ViewHolder: init looks up the child views
 * once per inflated row, and bind fills them from the order. bind chooses the status label and
 * which buttons show from the order's status code and from the userType given at construction,
 * using payMode to turn the payment code into a label. Each bind also builds an
 * IndentNoScrollListViewAdapter over the order's SKUs for the nested list. Clicks on the four
 * buttons and on nested items report the outer row position, so setMyOnClickListener must be
 * called before the user can click.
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

public class IndentAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetailsBean.PageList> list;
    private LayoutInflater inflater;
    /**
     * Compared only against "2" in bind, where that value switches an awaiting-payment row from
     * the cancel and pay buttons to the friendCancel button alone.
     */
    private String userType;

    public IndentAdapter(Context context, List<OrderDetailsBean.PageList> list, String userType) {
        this.context = context;
        this.list = list;
        this.userType = userType;
        inflater = LayoutInflater.from(context);
    }

    public void setMyOnClickListener(MyOnClickListener myOnClickListener) {
        this.myOnClickListener = myOnClickListener;
    }

    /**
     * Read only when a click arrives, and the click handlers call it directly, so it has to be set
     * before rows can be clicked.
     */
    private MyOnClickListener myOnClickListener;

    @Override
    public int getCount() {
        // Same result as list.size() in every case, including 0 for an empty list.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the index itself, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_ attributes in item_indentdfk
            // are not applied; the child adapters pass parent with attachToRoot false instead.
            convertView = inflater.inflate(R.layout.item_indentdfk, null);
            viewHolder = new ViewHolder();
            viewHolder.init(convertView);
            // The holder travels with the view, so a recycled convertView skips the findViewById
            // lookups in init.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // bind runs for both new and recycled rows, which is why it has to reset every view a
        // previously shown order may have changed.
        viewHolder.bind(list.get(position));

        // New listeners are attached on every getView so each captures this call's final position;
        // reusing the old ones would report the row the recycled view showed before.
        viewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClickListener.cancel(position);
            }
        });
        viewHolder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClickListener.pay(position);
            }
        });
        viewHolder.btnFriendCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClickListener.friendCancel(position);
            }
        });
        viewHolder.btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnClickListener.receive(position);
            }
        });
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // Reports the outer order position; position1, the index of the tapped SKU inside
                // the nested list, is not passed on, so every SKU of an order triggers the same
                // call.
                myOnClickListener.listClick(position);
            }
        });
        return convertView;
    }

    /**
     * Callback for row actions; every method receives the order's index in the adapter's list,
     * which the caller can pass to getItem.
     */
    public interface MyOnClickListener {
        void cancel(int positon);

        void pay(int position);

        void receive(int position);

        void friendCancel(int position);

        void listClick(int position);
    }

    /**
     * Holds one row's child views; as an inner class it reads the adapter's context and userType
     * during bind.
     */
    class ViewHolder {
        NoScrollListView listView;
        TextView totalProduct;
        TextView totalPrice;
        TextView totalFreight;
        TextView payStatus;
        TextView payMode;
        TextView payResource;
        TextView btnCancel;
        TextView btnPay;
        TextView btnFriendCancel;
        TextView btnReceive;

        public void init(View v) {
            listView = (NoScrollListView) v.findViewById(R.id.frag_order_details_listView);
            totalProduct = (TextView) v.findViewById(R.id.frg_order_details_total);
            totalPrice = (TextView) v.findViewById(R.id.frag_order_details_totalPrice);
            totalFreight = (TextView) v.findViewById(R.id.frag_order_details_freight);
            payStatus = (TextView) v.findViewById(R.id.frag_order_details_payStatus);
            payMode = (TextView) v.findViewById(R.id.frag_order_details_payMode);
            payResource = (TextView) v.findViewById(R.id.frag_order_details_orderResource);
            btnCancel = (TextView) v.findViewById(R.id.frag_order_details_cancel);
            btnPay = (TextView) v.findViewById(R.id.frag_order_details_pay);
            btnReceive = (TextView) v.findViewById(R.id.frag_order_details_receive);
            btnFriendCancel = (TextView) v.findViewById(R.id.frag_order_details_friend_cancel);
        }

        public void bind(OrderDetailsBean.PageList mPageList) {
            // Shows the number of SKU entries, not the sum of their buy counts: two SKUs bought 3
            // and 1 times display "2".
            totalProduct.setText(mPageList.getOrderSku().size() + "");
            totalPrice.setText("￥" + mPageList.getOrderPayAmount());
            totalFreight.setText("￥" + mPageList.getFreightCharge());
            // Any source other than "cartOrder", null included, takes the photo-order label.
            if ("cartOrder".equals(mPageList.getOrderResource())) {
                payResource.setText("下单方式：购物车下单");
            } else {
                payResource.setText("下单方式：拍照下单");
            }

            // Each recognised status code sets the visibility of all four buttons, so a recycled
            // row carries no button state over from the order it showed before.
            String mPayStatus = mPageList.getOrderStatusCode();
            if ("to_pay".equals(mPayStatus)) {
                payStatus.setText("待付款");
                payMode.setVisibility(View.GONE);
                // With userType "2" only the friend-cancel button shows; any other userType, null
                // included, shows cancel and pay.
                if ("2".equals(userType)) {
                    btnCancel.setVisibility(View.GONE);
                    btnPay.setVisibility(View.GONE);
                    btnReceive.setVisibility(View.GONE);
                    btnFriendCancel.setVisibility(View.VISIBLE);
                } else {
                    btnCancel.setVisibility(View.VISIBLE);
                    btnPay.setVisibility(View.VISIBLE);
                    btnReceive.setVisibility(View.GONE);
                    btnFriendCancel.setVisibility(View.GONE);
                }

            } else if ("paid".equals(mPayStatus) || "erp_pick_goods".equals(mPayStatus)) {

                // The two statuses share the button layout below and differ only in the status
                // label.
                if ("paid".equals(mPayStatus)) {
                    payStatus.setText("已付款");
                } else if ("erp_pick_goods".equals(mPayStatus))
                     {
                    payStatus.setText("准备拣货");
                }
                btnCancel.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                btnFriendCancel.setVisibility(View.GONE);
                btnReceive.setVisibility(View.VISIBLE);
                // The receive button is shown but disabled here, with its own background, unlike
                // the enabled look used for erp_out_store and sign.
                btnReceive.setBackgroundResource(R.drawable.shape_sure_receive_product);
                btnReceive.setEnabled(false);
                payMode.setVisibility(View.VISIBLE);
                String pay = payMode(mPageList);
                payMode.setText("支付方式：" + pay);
            } else if ("cancel".equals(mPayStatus)) {
                payStatus.setText("订单已取消");
                payMode.setVisibility(View.VISIBLE);
                String pay = payMode(mPageList);
                payMode.setText("支付方式：" + pay);
                btnCancel.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                btnReceive.setVisibility(View.GONE);
                btnFriendCancel.setVisibility(View.GONE);
            } else if ("trading_closed".equals(mPayStatus)) {
                payStatus.setText("交易关闭");
                payMode.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                btnReceive.setVisibility(View.GONE);
                btnFriendCancel.setVisibility(View.GONE);
            } else if ("receive".equals(mPayStatus)) {
                payStatus.setText("交易成功");
                payMode.setVisibility(View.VISIBLE);
                String pay = payMode(mPageList);
                payMode.setText("支付方式：" + pay);
                btnCancel.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                btnReceive.setVisibility(View.GONE);
                btnFriendCancel.setVisibility(View.GONE);
            } else if ("erp_out_store".equals(mPayStatus)) {
                payStatus.setText("已出库");
                payMode.setVisibility(View.VISIBLE);
                String pay = payMode(mPageList);
                payMode.setText("支付方式：" + pay);
                btnCancel.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                btnFriendCancel.setVisibility(View.GONE);
                btnReceive.setVisibility(View.VISIBLE);
                btnReceive.setBackgroundResource(R.drawable.goods_property_selected);
                // Re-enabling is needed because the same recycled button may have been disabled
                // while showing a paid or erp_pick_goods order.
                btnReceive.setEnabled(true);
            } else if ("refuse_sign".equals(mPayStatus)) {
                payStatus.setText("拒绝签收");
                payMode.setVisibility(View.VISIBLE);
                String pay = payMode(mPageList);
                payMode.setText("支付方式：" + pay);
                btnCancel.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                btnFriendCancel.setVisibility(View.GONE);
                btnReceive.setVisibility(View.GONE);
            } else if ("sign".equals(mPayStatus)) {
                payStatus.setText("已出库");
                payMode.setVisibility(View.VISIBLE);
                String pay = payMode(mPageList);
                payMode.setText("支付方式：" + pay);
                btnCancel.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                btnFriendCancel.setVisibility(View.GONE);
                btnReceive.setVisibility(View.VISIBLE);
                btnReceive.setBackgroundResource(R.drawable.goods_property_selected);
                btnReceive.setEnabled(true);
            }
            // A new child adapter is built on every bind, so the nested list shows this order's
            // SKUs even on a recycled row.
            IndentNoScrollListViewAdapter mAdapter = new IndentNoScrollListViewAdapter(context, mPageList.getOrderSku());
            listView.setAdapter(mAdapter);
        }
    }

    /**
     * Returns a label for five known payment codes, such as "alipay" or "when_receive"; any other
     * code, or null, returns null, which the callers' string concatenation prints as "null".
     */
    public String payMode(OrderDetailsBean.PageList mPageList) {
        String pay = null;
        if ("alipay".equals(mPageList.getPayMode())) {
            pay = "支付宝支付";
        } else if ("wechat".equals(mPageList.getPayMode())) {
            pay = "微信支付";
        } else if ("balance".equals(mPageList.getPayMode())) {
            pay = "余额支付";
        } else if ("jd".equals(mPageList.getPayMode())) {
            pay = "匠豆支付";
        } else if ("when_receive".equals(mPageList.getPayMode())) {
            pay = "货到付款";
        }
        return pay;
    }
}
