/*
 * Lists ProductLibrary entries as rows with an image, name and price. A tap on a row's delete text
 * sends that row's position to the OnDeleteListener, and the adapter itself never removes anything
 * from the list. Recycled rows keep their subviews in a ViewHolder stored in the view's tag.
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
import com.seldavik.entity.ProductLibrary;
import com.seldavik.util.Util;

import java.util.List;

public class SubMylistviewAdapter extends BaseAdapter {
	private List<ProductLibrary> list;
	private Context context;
	private LayoutInflater inflater;
	private String url;
	private OnDeleteListener mRemoveListener;
	
	public SubMylistviewAdapter(Context context,List<ProductLibrary> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.url = Util.getUrl(context);
	}
	public void setRemoveListener(OnDeleteListener removeListener) {
        this.mRemoveListener = removeListener;
    }
	@Override
	public int getCount() {
		return list.size()==0?0:list.size();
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
	public View getView(final int position, View convertview, ViewGroup parent) {
		final ViewHolder holder;
		if (convertview==null) {
			// Inflating against the parent with attachToRoot false lets the row take its layout
			// params without being added twice.
			convertview = inflater.inflate(R.layout.iten_sublistview, parent, false);
			holder = new ViewHolder();
			holder.init(convertview);
			convertview.setTag(holder);
		}else{
			holder=(ViewHolder) convertview.getTag();
		}
		holder.bind(list.get(position));
		// Set again on every bind so the recycled view reports its current position, not the one
		// it was created for.
		holder.productDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mRemoveListener != null) {
		        	mRemoveListener.onRemoveItem(position);
		        }
			}
		});
		return convertview;
	}
	class ViewHolder{
		ImageView imageView;
		TextView tv_subname;
		TextView tv_submoney;
		TextView productDelete;
		public void init(View view){
			imageView=(ImageView) view.findViewById(R.id.iv_subiv);
			tv_subname=(TextView) view.findViewById(R.id.tv_subname);
			tv_submoney=(TextView) view.findViewById(R.id.tv_submoney);
			productDelete = (TextView) view.findViewById(R.id.tv_product_delete);
		}
		public void bind(ProductLibrary p){
			tv_subname.setText(p.getGoodsName());
			// The price is appended as given, with no decimal formatting.
			tv_submoney.setText("￥"+p.getMemberprice());
			// The picture path is joined to the base url; the placeholder covers both loading and
			// failed loads.
			Glide.with(context).load(url+p.getPicUrl())
			.centerCrop()
			.placeholder(R.drawable.backdefault)
			.error(R.drawable.backdefault)
			.into(imageView);
		}
	}
	public interface OnDeleteListener {
        void onRemoveItem(final int position);
    }
}
