/*
 * Shows refund and return detail rows for display only, with no click handling. Each RefundDetails
 * item supplies its product name, SKU spec, count, unit price and totals. Its status code picks
 * both a status text and a status image. Rows are recycled through a ViewHolder kept in the view's
 * tag, so view lookups happen once per inflated row.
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
import com.seldavik.entity.RefundDetails;
import com.seldavik.entity.SkuProperty;
import com.seldavik.util.Util;

import java.util.List;

public class ThListAdapter extends BaseAdapter {
	private Context context;
	private List<RefundDetails> mRefundDetails;
	private LayoutInflater inflater;
	private String url;
	public ThListAdapter(Context context,List<RefundDetails> mRefundDetails) {
		this.context = context;
		this.mRefundDetails = mRefundDetails;
		inflater = LayoutInflater.from(context);
		url = Util.getUrl(context);
	}

	@Override
	public int getCount() {
		return mRefundDetails.size()==0?0:mRefundDetails.size();
	}

	@Override
	public Object getItem(int i) {
		return mRefundDetails.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view==null) {
			view = inflater.inflate(R.layout.item_indentthshxq, viewGroup, false);
			holder =  new ViewHolder();
			holder.init(view);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.bind(mRefundDetails.get(i));
		return view;
	}
	class ViewHolder{
		ImageView productImg;
		ImageView statusImg;
		TextView tvName;
		TextView tvProperty;
		TextView tvBuyCounts;
		TextView tvPrice;
		TextView tvTotalCount;
		TextView tvTotalPrice;
		TextView tvStatus;
		public void init(View v){
			productImg = (ImageView) v.findViewById(R.id.frag_order_img);
			statusImg = (ImageView) v.findViewById(R.id.indent_th_img);
			tvName = (TextView) v.findViewById(R.id.frag_order_product_name);
			tvProperty = (TextView) v.findViewById(R.id.frag_order_property);
			tvBuyCounts = (TextView) v.findViewById(R.id.frag_order_buy_counts);
			tvPrice = (TextView) v.findViewById(R.id.frag_order_price);
			tvTotalCount = (TextView) v.findViewById(R.id.frg_order_details_total);
			tvTotalPrice = (TextView) v.findViewById(R.id.frag_order_details_totalPrice);
			tvStatus = (TextView) v.findViewById(R.id.frag_order_details_payStatus);
		}
		/**
		 * Fills every field from the item on each bind, so a recycled row never keeps text or
		 * images from an earlier item.
		 */
		public void bind(RefundDetails rfd){
			tvName.setText(rfd.getGoodsName());
			StringBuffer sb = new StringBuffer();
			// Builds "name:value;" for each SKU property, so an empty list leaves the spec line
			// blank.
			for (SkuProperty skuProperty : rfd.getSkuProperty()) {
				sb.append(skuProperty.getPropertyName()+":"+skuProperty.getPropertyValue()+";");
			}
			tvProperty.setText(sb.toString());
			// The SKU count appears twice, once as "x3" beside the price and once as the plain
			// total "3".
			tvBuyCounts.setText("x"+rfd.getSkuCount());
			tvPrice.setText(rfd.getSkuUnitPrice());
			tvTotalCount.setText(""+rfd.getSkuCount());
			tvTotalPrice.setText("￥"+rfd.getSkuTotalAmount());
			String payStatus = "";
			// Eight codes each map to a status text. Any other code, or null, leaves the text
			// empty, because equals is called on the literal and so never dereferences a null
			// code.
			String statusCode = rfd.getStatusCode();
			if ("payback".equals(statusCode)) {
				payStatus="已退款";
			}else if("return_accept".equals(statusCode)){
				payStatus="退货审核通过";
			}else if("apply".equals(statusCode)){
				payStatus="退货已申请";
			}else if("return_refuse".equals(statusCode)){
				payStatus="退货审核拒绝";
			}else if("cancel".equals(statusCode)){
				payStatus="申请已取消";
			}else if("payback_accept".equals(statusCode)){
				payStatus="退款审核通过";
			}else if("payback_refuse".equals(statusCode)){
				payStatus="退款审核拒绝";
			}else if("instore".equals(statusCode)){
				payStatus="已入库";
			}
			tvStatus.setText(payStatus);
			// Matches the same codes to images, with shared images. return_accept, payback_accept
			// and instore all show pic_tgsh, and both refuse codes show pic_wtg. Any unmatched
			// code falls back to bg_sp.
			int pic = R.drawable.bg_sp;
			if ("payback".equals(statusCode)) {
				pic = R.drawable.pic_tkcg;
			}else if("return_accept".equals(statusCode)){
				pic = R.drawable.pic_tgsh;
			}else if("apply".equals(statusCode)){
				pic = R.drawable.pic_dsh;
			}else if("return_refuse".equals(statusCode)){
				pic = R.drawable.pic_wtg;
			}else if("cancel".equals(statusCode)){
				pic = R.drawable.pic_thqx;
			}else if("payback_accept".equals(statusCode)){
				pic = R.drawable.pic_tgsh;
			}else if("payback_refuse".equals(statusCode)){
				pic = R.drawable.pic_wtg;
			}else if("instore".equals(statusCode)){
				pic = R.drawable.pic_tgsh;
			}else {
				pic = R.drawable.bg_sp;
			}
			statusImg.setImageResource(pic);
			// The product image loads from the base url plus the first picture path, with the
			// default image used while loading and on error.
			Glide.with(context).load(url+rfd.getFirstPic())
			.centerCrop()
			.placeholder(R.drawable.backdefault)
			.error(R.drawable.backdefault)
			.into(productImg);
		}
	}
}
