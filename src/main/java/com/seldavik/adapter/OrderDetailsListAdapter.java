/*
 * Lists an order's SKUs, OrderDetails.MOrderSku entries, with no row actions. getView recycles
 * rows through ViewHolder; bind writes the name, the member price prefixed with ￥, the joined
 * properties and the buy count, and loads the first picture with Glide from the base returned by
 * Util.getUrl. It uses the same row layout and view ids as IndentNoScrollListViewAdapter and
 * differs only in the SKU type it reads.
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

public class OrderDetailsListAdapter extends BaseAdapter {
    private Context context;
    private List<OrderDetails.MOrderSku> orderSkus;
    private LayoutInflater inflater;
    private String url;

    public OrderDetailsListAdapter(Context context, List<OrderDetails.MOrderSku> orderSkus) {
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
            // Passing parent with attachToRoot false applies the root's layout params and leaves
            // adding the row to the list.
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

        public void bind(OrderDetails.MOrderSku orderSku) {
            productName.setText(orderSku.getGoodsName());
            price.setText("￥" + orderSku.getMemberPrice());
            StringBuffer sb = new StringBuffer();
            // Each property adds name:value; so a single property size/L gives "size:L;".
            for (SkuProperty skuProperty : orderSku.getSkuProperty()) {
                sb.append(skuProperty.getPropertyName() + ":" + skuProperty.getPropertyValue() + ";");
            }
            property.setText(sb.toString());
            buyCounts.setText("x" + orderSku.getBuyCount());
            Glide.with(context).load(url + orderSku.getFirstPic()).
                    centerCrop().placeholder(R.drawable.backdefault).error(R.drawable.backdefault).into(img);
        }
    }
}
