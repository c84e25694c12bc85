/*
 * Fills the nested SKU list inside each order row of IndentAdapter, one row per
 * OrderDetailsBean.OrderSku. getView recycles rows through ViewHolder, whose bind writes the name,
 * member price, joined properties and buy count and loads the first picture with Glide.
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
import com.seldavik.entity.OrderDetailsBean;
import com.seldavik.entity.SkuProperty;
import com.seldavik.util.Util;

import java.util.List;

public class IndentNoScrollListViewAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetailsBean.OrderSku> orderSkus;
    private LayoutInflater inflater;
    /**
     * Image base read once per adapter; each picture path is appended to it.
     */
    private String url;

    public IndentNoScrollListViewAdapter(Context context, List<OrderDetailsBean.OrderSku> orderSkus) {
        this.context = context;
        this.orderSkus = orderSkus;
        inflater = LayoutInflater.from(context);
        url = Util.getUrl(context);
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // With attachToRoot false the list adds the row itself, while parent still supplies
            // layout params for the root.
            convertView = inflater.inflate(R.layout.item_fragment_order_details, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.init(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bind(orderSkus.get(position));
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView productName;
        TextView property;
        TextView price;
        TextView buyCounts;

        public void init(View v) {
            img = (ImageView) v.findViewById(R.id.frag_order_img);
            productName = (TextView) v.findViewById(R.id.frag_order_product_name);
            property = (TextView) v.findViewById(R.id.frag_order_property);
            price = (TextView) v.findViewById(R.id.frag_order_price);
            buyCounts = (TextView) v.findViewById(R.id.frag_order_buy_counts);
        }

        public void bind(OrderDetailsBean.OrderSku mOrderSku) {
            productName.setText(mOrderSku.getGoodsName());
            price.setText("￥" + mOrderSku.getMemberPrice());
            // Properties are joined as name:value; with a trailing semicolon, so color/red and
            // size/L give "color:red;size:L;", and an empty property list gives an empty string.
            StringBuffer sb = new StringBuffer();
            for (SkuProperty skuProperty : mOrderSku.getSkuProperty()) {
                sb.append(skuProperty.getPropertyName() + ":" + skuProperty.getPropertyValue() + ";");
            }
            property.setText(sb.toString());
            buyCounts.setText("x" + mOrderSku.getBuyCount());
            // Glide shows backdefault while loading and again if the load fails; centerCrop fills
            // the ImageView.
            Glide.with(context).load(url + mOrderSku.getFirstPic()).
                    centerCrop().placeholder(R.drawable.backdefault).error(R.drawable.backdefault).into(img);
        }
    }
}
