/*
 * Lists the SKUs of an order, OrderDetails.MOrderSku entries, each row with an apply button whose
 * clicks reach an ApplyListener by position. getView recycles rows through ViewHolder. bind fills
 * the name, member price, joined properties and buy count, uses the SKU's return status code to
 * choose between the apply button and the success label, and loads the first picture with Glide.
 * setmApplyListener must be called before an apply button can be clicked, since the handler calls
 * the listener directly.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.OrderDetails;
import com.seldavik.entity.SkuProperty;
import com.seldavik.util.Util;

import java.util.List;

public class OderDealSuccessListAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetails.MOrderSku> orderSkus;
    private LayoutInflater inflater;
    /**
     * Image base read once per adapter and prefixed to each picture path.
     */
    private String url;

    public OderDealSuccessListAdapter(Context context, List<OrderDetails.MOrderSku> orderSkus) {
        this.context = context;
        this.orderSkus = orderSkus;
        inflater = LayoutInflater.from(context);
        url = Util.getUrl(context);
    }

    public void setmApplyListener(ApplyListener mApplyListener) {
        this.mApplyListener = mApplyListener;
    }

    private ApplyListener mApplyListener;

    @Override
    public int getCount() {
        // Same as orderSkus.size() in every case.
        return orderSkus.size() == 0 ? 0 : orderSkus.size();
    }

    @Override
    public Object getItem(int position) {
        return orderSkus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_deal_success_order_details, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bind(orderSkus.get(position));
        // A new listener per getView captures this call's final position, so a recycled row
        // reports the SKU it now shows.
        viewHolder.btnApplyDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApplyListener.applyPosition(position);
            }
        });
        return convertView;
    }

    /**
     * Receives the index into the SKU list passed to the constructor.
     */
    public interface ApplyListener {
        void applyPosition(int position);
    }

    class ViewHolder {
        ImageView img;
        TextView productName;
        TextView property;
        TextView price;
        TextView buyCounts;
        TextView btnApplyDeal;
        TextView successDeal;

        public void init(View v) {
            img = (ImageView) v.findViewById(R.id.success_order_img);
            productName = (TextView) v.findViewById(R.id.success_order_product_name);
            property = (TextView) v.findViewById(R.id.success_order_property);
            price = (TextView) v.findViewById(R.id.success_order_price);
            buyCounts = (TextView) v.findViewById(R.id.success_order_buy_counts);
            btnApplyDeal = (TextView) v.findViewById(R.id.btn_success_order_apply_deal);
            successDeal = (TextView) v.findViewById(R.id.success_order_apply_success);
        }

        public void bind(OrderDetails.MOrderSku orderSku) {
            productName.setText(orderSku.getGoodsName());
            price.setText("￥" + orderSku.getMemberPrice());
            StringBuffer sb = new StringBuffer();
            // Joined as name:value; with a trailing semicolon, so color/red and size/L give
            // "color:red;size:L;".
            for (SkuProperty skuProperty : orderSku.getSkuProperty()) {
                sb.append(skuProperty.getPropertyName() + ":" + skuProperty.getPropertyValue() + ";");
            }
            property.setText(sb.toString());
            buyCounts.setText("x" + orderSku.getBuyCount());
            String returnstatusCode = orderSku.getReturnstatusCode();
            // Apply shows for "normal" and "cancel", the success label only for "payback", and any
            // other code, null included, hides both; every case sets both views, so recycled rows
            // keep no earlier state.
            if ("normal".equals(returnstatusCode) || "cancel".equals(returnstatusCode)) {
                btnApplyDeal.setVisibility(View.VISIBLE);
                successDeal.setVisibility(View.GONE);
            } else if ("payback".equals(returnstatusCode)) {
                btnApplyDeal.setVisibility(View.GONE);
                successDeal.setVisibility(View.VISIBLE);
            }else {
                btnApplyDeal.setVisibility(View.GONE);
                successDeal.setVisibility(View.GONE);
            }
            // backdefault covers both the loading and the failure case.
            Glide.with(context).load(url + orderSku.getFirstPic()).
                    centerCrop().placeholder(R.drawable.backdefault).error(R.drawable.backdefault).into(img);
        }
    }
}
