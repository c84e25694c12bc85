/*
 * Feeds a ListView with order line items. Each FlagShopCarProduct in the list supplies its wrapped
 * ShopCarProduct, and a ViewHolder writes that product into an item_order_details row. getView
 * inflates and tags a row only when none is recycled, then rebinds it for every position, so bind
 * must set every field it shows. Picture URLs are the base URL, read once in the constructor,
 * followed by each product's picture path.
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
import com.seldavik.entity.FlagShopCarProduct;
import com.seldavik.entity.ShopCarProduct;
import com.seldavik.entity.SkuProperty;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stored as passed in, not copied, so getCount and getView read the caller's list as it is at
	 * the time of each call.
	 */
	private List<FlagShopCarProduct> shopCarProducts;
	private LayoutInflater inflater;
	private String url;

	public OrderListAdapter(Context context, List<FlagShopCarProduct> shopCarProducts) {
		super();
		this.context = context;
		this.shopCarProducts = shopCarProducts;
		inflater = LayoutInflater.from(context);
		url = Util.getUrl(context);//拿到baseUrl
	}

	@Override
	public int getCount() {
		return shopCarProducts.size() == 0 ? 0 : shopCarProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return shopCarProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false gives the row layout params
			// from the ListView, while the ListView itself attaches the view.
			convertView = inflater.inflate(R.layout.item_order_details, parent, false);
			holder = new ViewHolder();
			holder.init(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bind(shopCarProducts.get(position).getShopCarProduct());
		return convertView;
	}

	/**
	 * Declares callbacks for raising or lowering the count at a position, each given the view that
	 * shows that count.
	 */
	public interface ModifyCountInterface {

		public void doIncrease(int position, View showCountView);

		public void doDecrease(int position, View showCountView);

	}

	class ViewHolder {

		ImageView img;// 图片
		TextView et_num;// 产品数量
		TextView mProductName;// 产品名称
		TextView mProductPrice;// 产品价格
		TextView mProductGg;// 规格

		public void init(View v) {

			img = (ImageView) v.findViewById(R.id.shop_car_img);
			et_num = (TextView) v.findViewById(R.id.shop_car_buyCout);
			mProductName = (TextView) v.findViewById(R.id.shop_car_name);
			mProductGg = (TextView) v.findViewById(R.id.shao_car_gg);
			mProductPrice = (TextView) v.findViewById(R.id.shop_car_price);
		}

		public void bind(ShopCarProduct s) {

			// The count is shown after an "x", so a buy count of 3 reads "x3".
			et_num.setText("x" + s.getBuyCount());
			mProductName.setText(s.getGoodsName());
			mProductPrice.setText("￥" + formatNum(s.getMemberPrice()));

			// Joins every SKU property as "name:value;" in list order, so two properties give
			// "a:1;b:2;". An empty property list leaves the text empty.
			StringBuffer sb = new StringBuffer();
			for (SkuProperty skuProperty : s.getSkuProperty()) {
				sb.append(skuProperty.getPropertyName()+":"+skuProperty.getPropertyValue()+";");
			}
			mProductGg.setText(sb.toString());

			// Loads the base URL plus the first picture path, center-cropped, with backdefault
			// shown while loading and on failure.
			Glide.with(context)
					.load(url + s.getFirstPic())
					.centerCrop()
					.placeholder(R.drawable.backdefault)
					.error(R.drawable.backdefault)
					.into(img);
		}
	}
	/**
	 * Always gives two decimals and at least one integer digit: 3 becomes "3.00" and 12.456
	 * becomes "12.46".
	 */
	public String formatNum(double d) {

		DecimalFormat df = new DecimalFormat("######0.00");// 保留两位小数
		return df.format(d);
	}
}
