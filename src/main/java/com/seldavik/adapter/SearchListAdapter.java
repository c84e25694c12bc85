/*
 * Shows search results, one SearchProduct per item_search_list_details row. Each row has a name, a
 * picture, and price fields chosen by approveStatus, which is fixed when the adapter is built.
 * Status 0 shows the market price and the sales count. Status 1 shows the member price, the market
 * price struck through, and the sales count. Any other status sets only the name and the picture.
 * The ViewHolder finds the row views once per inflated row and is reused for recycled rows.
 */
package com.seldavik.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.SearchProduct;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    private Context context;
    private List<SearchProduct> list;
    private LayoutInflater inflater;
    private String url;
    /**
     * Set only in the constructor; bind checks it against 0 and 1 and nothing else.
     */
    private int approveStatus;

    public SearchListAdapter(Context context, List<SearchProduct> list, int approveStatus) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.approveStatus = approveStatus;
        url = Util.getUrl(context);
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false gives the row the ListView's
            // layout params without attaching it here.
            convertView = inflater.inflate(R.layout.item_search_list_details,
                    parent, false);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(list.get(position));
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView tv_price;
        TextView tv_title;
        TextView tvHyj;
        TextView tv_history_price;
        TextView tvScj;
        TextView tv_kucun;

        public void init(View v) {
            imageView = (ImageView) v.findViewById(R.id.search_list_img);
            tv_title = (TextView) v.findViewById(R.id.search_list_name);
            tv_price = (TextView) v.findViewById(R.id.search_list_price);
            tvHyj = (TextView) v.findViewById(R.id.search_list_content);
            tv_history_price = (TextView) v.findViewById(R.id.search_list_history_price);
            tvScj = (TextView) v.findViewById(R.id.search_list_scj);
            tv_kucun = (TextView) v.findViewById(R.id.search_list_salenum);
        }

        public void bind(SearchProduct se) {
            tv_title.setText(se.getGoodsName());

            // This branch only makes tvScj and tv_kucun visible and never touches tvHyj or
            // tv_history_price. The market price goes through formatNum, so 99 shows as "￥99.00".
            if (approveStatus == 0) {//游客
                tvScj.setVisibility(View.VISIBLE);
                tv_price.setText("￥" + formatNum(se.getMarketPrice()));
                tv_kucun.setText("销量：" + se.getSaleAmount() + "件");
                tv_kucun.setVisibility(View.VISIBLE);
            } else if (1 == approveStatus) {//审核通过
                tvHyj.setVisibility(View.VISIBLE);
                // The main price field shows the member price here, formatted to two decimals.
                tv_price.setText("￥" + formatNum(se.getMemberPrice()));

                // The strikethrough runs from index 0 to the full length, covering the "售价：￥"
                // label as well. A market price of 120.5 gives "售价：￥120.50", all struck through.
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end out of the style.
                SpannableString msp = new SpannableString("售价：￥" + formatNum(se.getMarketPrice()));
                msp.setSpan(new StrikethroughSpan(), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tv_history_price.setText(msp);
                // The sales count is written between "销量：" and "件", the same as in the status 0
                // branch.
                tv_kucun.setText("销量：" + se.getSaleAmount() + "件");

                tv_history_price.setVisibility(View.VISIBLE);
                tv_kucun.setVisibility(View.VISIBLE);
            }
            // The picture loads for every status, center-cropped, with backdefault as placeholder
            // and error image.
            Glide.with(context).load(url + se.getPicUrl())
                    .centerCrop()
                    .placeholder(R.drawable.backdefault)
                    .error(R.drawable.backdefault)
                    .into(imageView);
        }
    }

    /**
     * Two decimals with at least one integer digit: 5 gives "5.00" and 0.456 gives "0.46". A new
     * DecimalFormat is built on each call.
     */
    public String formatNum(double d) {

        DecimalFormat df = new DecimalFormat("######0.00");//保留两位小数
        return df.format(d);
    }
}
