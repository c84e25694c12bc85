/*
 * Lists category search results, binding each SearchProduct into a recycled row with its name,
 * price block, sales count and image. The prices shown depend on approveStatus, which is fixed at
 * construction. A value of 0 shows only the market price, and 1 shows the member price with the
 * market price struck through. Any other value sets no price text. formatNum renders the prices
 * with two decimals.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.SearchProduct;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
import java.util.List;

public class CateSearchListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SearchProduct> list;
    private String url;
    private Context context;
    /**
     * Fixed for the adapter's lifetime, so every row takes the same branch in bind. The branches
     * only ever make views visible, and because the status never changes, recycled rows stay
     * consistent.
     */
    private int approveStatus=-1;

    public CateSearchListAdapter(Context context, List<SearchProduct> list, int approveStatus) {
        this.context=context;
        this.list=list;
        this.inflater=LayoutInflater.from(context);
        this.approveStatus = approveStatus;
        url= Util.getUrl(context);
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
        // A row is inflated and its holder cached only when no recycled view is offered; otherwise
        // the holder in the tag is reused.
        if (view==null){
            view=inflater.inflate(R.layout.item_cate_search_list_details,viewGroup,false);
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
        TextView tv_title,tv_price,tv_history_price,tvHyj,tvScj,tv_kucun;
        RelativeLayout relScj;
        public void init(View v){
            imageView=v.findViewById(R.id.cate_item_img);
            tv_title=v.findViewById(R.id.cate_item_name);
            tv_price=v.findViewById(R.id.cate_item_price);
            tvHyj=v.findViewById(R.id.cate_item_hyj);
            tv_history_price=v.findViewById(R.id.cate_item_history_price);
            tvScj = v.findViewById(R.id.cate_item_scj);
            tv_kucun=v.findViewById(R.id.cate_item_kucun);
            relScj=v.findViewById(R.id.rel_cate_item_scj);
        }

        public void bind(SearchProduct s){
            //名字
            tv_title.setText(s.getGoodsName());
            // Status 0 shows the plain-price label, and the main price is the market price.
            if (approveStatus==0){
                //没有认证时的售价
                tvScj.setVisibility(View.VISIBLE);
                tv_price.setText("￥"+formatNum(s.getMarketPrice()));
            }else if (1==approveStatus){
                //认证时的，会员价，市场价
                tvHyj.setVisibility(View.VISIBLE);
                tv_price.setText("￥"+formatNum(s.getMemberPrice()));
                // The strikethrough span runs from index 0 to the full length, so the label and
                // the amount are both crossed out. For example, a market price of 20 reads
                // "售价：￥20.00" crossed out, beside the member price.
                SpannableString msp = new SpannableString("售价：￥"+formatNum(s.getMarketPrice()));
                msp.setSpan(new StrikethroughSpan(), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_history_price.setText(msp);
                relScj.setVisibility(View.VISIBLE);
            }
            //销量
            tv_kucun.setText("销量："+s.getSaleAmount()+"件");

            // The image URL is the server base address plus the product's picture path.
            // backdefault covers both loading and failure.
            Glide.with(context)
                    .load(url+s.getPicUrl())
                    .centerCrop()
                    .placeholder(R.drawable.backdefault)
                    .error(R.drawable.backdefault)
                    .into(imageView);
        }
    }

    //转化小数等等
    public String formatNum(double price){
        // The pattern has no grouping and forces two decimals with at least one integer digit,
        // using the default locale's decimal symbol. 12.5 gives "12.50", 0.5 gives "0.50" and
        // 1234.5 gives "1234.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(price);
    }
}
