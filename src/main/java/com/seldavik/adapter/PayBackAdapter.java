/*
 * Shows refund detail rows in a ListView, one per PayBackDetails entry, using the
 * item_refund_details layout. getView reuses a recycled row and its tagged ViewHolder when one is
 * passed in, and otherwise inflates and tags a new one. In both cases bind rewrites every text and
 * the image, so nothing from a previous position stays visible. Amounts are shown by string
 * concatenation after a "￥" sign, with no rounding or decimal formatting applied here.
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
import com.seldavik.entity.PayBackDetails;
import com.seldavik.entity.SkuProperty;
import com.seldavik.util.Util;

import java.util.List;

public class PayBackAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored as passed in, so rows always read the caller's current list.
     */
    private List<PayBackDetails> mPayBackDetails;
    private LayoutInflater inflater;
    private String url;

    public PayBackAdapter(Context context, List<PayBackDetails> mPayBackDetails) {
        super();
        this.context = context;
        this.mPayBackDetails = mPayBackDetails;
        inflater = LayoutInflater.from(context);
        url = Util.getUrl(context);
    }

    @Override
    public int getCount() {
        return mPayBackDetails.size() == 0 ? 0 : mPayBackDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return mPayBackDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false lets the row take layout params
            // from the ListView, while the ListView attaches it.
            convertView = inflater.inflate(R.layout.item_refund_details,
                    parent, false);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(mPayBackDetails.get(position));
        return convertView;
    }

    /**
     * Holds the seven row views, found once per inflated row. Recycled rows then skip the
     * findViewById lookups.
     */
    class ViewHolder {
        TextView tvTransactionAmount;      //交易金额
        TextView tvRefundAmount;   //退款金额
        ImageView imageView;        //图片
        TextView tvName;            //名称
        TextView tvProperty;        //所选规格
        TextView tvBuyCounts;        //购买个数
        TextView tvPrice;
        public void init(View v) {
            imageView = (ImageView) v.findViewById(R.id.frag_order_img);
            tvName = (TextView) v.findViewById(R.id.frag_order_product_name);
            tvProperty = (TextView) v.findViewById(R.id.frag_order_property);
            tvBuyCounts = (TextView) v.findViewById(R.id.frag_order_buy_counts);
            tvPrice = (TextView) v.findViewById(R.id.frag_order_price);
            tvTransactionAmount = (TextView) v.findViewById(R.id.refund_details_jy);
            tvRefundAmount = (TextView) v.findViewById(R.id.refund_details_tk);
        }

        public void bind(PayBackDetails pb) {
            tvName.setText(pb.getGoodsName());
            // Joins each SKU property as "name:value;" in list order, so color red and size L give
            // "color:red;size:L;". An empty list shows nothing.
            StringBuffer sb = new StringBuffer();

            for (SkuProperty s : pb.getSkuProperty()) {
                sb.append(s.getPropertyName() + ":" + s.getPropertyValue() + ";");
            }
            tvProperty.setText(sb.toString());
            // Shows the SKU count after an "x", e.g. "x2".
            tvBuyCounts.setText("x" + pb.getSkuCount());
            // Unit price, total and real refund amount each print the getter's value straight
            // after "￥". If a getter returns a double, 12.5 shows as "￥12.5", not "￥12.50".
            tvPrice.setText("￥"+pb.getSkuUnitPrice());
            tvTransactionAmount.setText("￥"+pb.getSkuTotalAmount());
            tvRefundAmount.setText("￥"+pb.getPaybackRealAmount());

            // Loads the base URL plus the first picture path, center-cropped, with backdefault as
            // both the placeholder and the error image.
            Glide.with(context)
                    .load(url + pb.getFirstPic())
                    .centerCrop()
                    .placeholder(R.drawable.backdefault)
                    .error(R.drawable.backdefault)
                    .into(imageView);
        }
    }

}
