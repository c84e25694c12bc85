/*
 * Renders a list of hot products, binding each HotProduct into a recycled row with its name, price
 * and image. approveStatus from the constructor decides the price block for every row. A value of
 * 0 shows the market price with its label, and 1 shows the member price with its label and a
 * struck-through market price. Other values leave the price fields as they were inflated. All
 * prices pass through formatNum to get two-decimal text.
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
import com.seldavik.entity.HotProduct;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
import java.util.List;

public class HomePageListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<HotProduct> list;
    private String url;
    private Context context;
    /**
     * Fixed per adapter, so bind takes the same branch for every row and the visibility changes
     * stay consistent across recycled rows.
     */
    private int approveStatus=-1;

    public HomePageListAdapter(Context context,List<HotProduct> list,int approveStatus) {
        this.context=context;
        this.list=list;
        this.inflater=LayoutInflater.from(context);
        this.approveStatus = approveStatus;
        url=Util.getUrl(context);
    }

    @Override
    public int getCount() {
        return list.size()==0?0:list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise its cached holder is
        // read back from the tag.
        if (view==null){
            view=inflater.inflate(R.layout.item_homepage_list_details,viewGroup,false);
            holder=new ViewHolder();
            holder.init(view);
            view.setTag(holder);
        }else {
            holder= (ViewHolder) view.getTag();
        }
        holder.bind(list.get(i));
        return view;
    }

    class ViewHolder{
        ImageView imageView;
        TextView tv_title,tv_price,tv_history_price,tv_Hyj,tvScj;
        public void init(View v){
            imageView=v.findViewById(R.id.homepage_list_img);
            tv_title=v.findViewById(R.id.homepage_list_name);
            tv_Hyj = v.findViewById(R.id.tv_alert_content);
            tv_price=v.findViewById(R.id.homepage_list_price);
            tvScj=v.findViewById(R.id.tv_alert_scj);
            tv_history_price=v.findViewById(R.id.homepage_list_history_price);
        }

        public void bind(HotProduct hotProduct){
            //商品名字
            tv_title.setText(hotProduct.getGoodsName());
            // Status 0 shows the plain-price label with the market price as the main price.
            if (approveStatus==0){
                //没有认证时的售价
                tvScj.setVisibility(View.VISIBLE);
                tv_price.setText("￥"+formatNum(hotProduct.getMarketPrice()));
            }else if (1==approveStatus){
                //认证时的，会员价，市场价
                tv_Hyj.setVisibility(View.VISIBLE);
                tv_price.setText("￥"+formatNum(hotProduct.getMemberPrice()));
                // The span covers the whole "售价：￥…" text, so a market price of 20 is shown as
                // "售价：￥20.00" crossed out.
                SpannableString msp = new SpannableString("售价：￥"+formatNum(hotProduct.getMarketPrice()));
                msp.setSpan(new StrikethroughSpan(), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_history_price.setText(msp);
                // The crossed-out price is made visible only in this branch, so with status 0 it
                // keeps the visibility set in the layout.
                tv_history_price.setVisibility(View.VISIBLE);
            }
            // The image URL is the server base plus the product's picture path. backdefault
            // appears only on a failed load, because no placeholder is set.
            Glide.with(context)
                    .load(url+hotProduct.getPicUrl())
                    .centerCrop()
                    .error(R.drawable.backdefault)
                    .into(imageView);
        }
    }

    //转化小数等等
    public String formatNum(double price){
        // Two decimals, at least one integer digit and no grouping: 8 gives "8.00" and 1234.5
        // gives "1234.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(price);
    }
}
