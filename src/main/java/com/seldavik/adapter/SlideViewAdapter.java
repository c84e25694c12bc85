/*
 * Backs a shopping-cart list: each row shows a product's selection mark, name, SKU spec text,
 * formatted price, buy count and image, all read from the shared FlagShopCarProduct list. Row taps
 * are handed to host callbacks. The select tap flips the item's flag and reports the new state,
 * delete reports the position, and plus/minus go to ModifyCountInterface. Tapping the count opens
 * a dialog whose own plus/minus only edit its text; submit clamps the value to between 1 and the
 * store amount, writes it into the item, redraws and calls doModify. The plus, minus and submit
 * handlers call modifyCountInterface without a null check, so it must be set before rows can be
 * tapped.
 */
package com.seldavik.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.FlagShopCarProduct;
import com.seldavik.entity.SkuProperty;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
import java.util.List;

public class SlideViewAdapter extends BaseAdapter {
	/**
	 * Used for the dialog builder, toasts and Glide loads.
	 */
	private Context mContext;
    private int index = -1;
    private int itemtype = 1;
    /**
     * Gets plus/minus taps and dialog submits; unlike the other two listeners it is never
     * null-checked.
     */
    private ModifyCountInterface modifyCountInterface;
	private OnRemoveListener mRemoveListener;
    /**
     * Held by reference from the caller; the adapter changes each item's selection flag and buy
     * count in place, so the caller's list sees those edits.
     */
    private List<FlagShopCarProduct> flagShopCarProducts;
    private OnChooseListener mChooseListener;
    /**
     * Base prefix that each product's first-picture path is appended to when loading images.
     */
    private String url;
    private LayoutInflater inflater;
    /**
     * The most recently shown count dialog; the cancel and submit buttons close it through this
     * field, not through a local.
     */
    private Dialog dialog;
    private int productNum = 1;
    public SlideViewAdapter(Context context,List<FlagShopCarProduct> flagShopCarProducts) {
    	mContext = context;
        this.flagShopCarProducts = flagShopCarProducts;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        url = Util.getUrl(mContext);
    }

    public int getItemtype() {
        return itemtype;
    }
    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }
    public void setRemoveListener(OnRemoveListener removeListener) {
        this.mRemoveListener = removeListener;
    }
    public void setChooseListener(OnChooseListener chooseListener){
    	this.mChooseListener = chooseListener;
    }
    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface){
    	this.modifyCountInterface = modifyCountInterface;
    }
    @Override
    public int getCount() {
        return flagShopCarProducts.size() == 0 ? 0 : flagShopCarProducts.size();
    }
    @Override
    public Object getItem(int position) {
        return flagShopCarProducts.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.item_myshopcar, null);
			holder.init(convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		holder.position = position;
		holder.bind(flagShopCarProducts.get(position));
        holder.mCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the item's own flag and redraws; the callback gets the new state, e.g.
				// false before the tap gives onChoose(true).
				boolean flag = flagShopCarProducts.get(position).isMflag();
				flagShopCarProducts.get(position).setMflag(!flag);
				notifyDataSetChanged();
				if (mChooseListener!=null) {
					mChooseListener.onChoose(flag?false:true);
				}
			}
		});
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveListener != null) {
                	// Only the position is passed; removing the item and refreshing are left to
                	// the listener.
                	mRemoveListener.onRemoveItem(position);
                }
            }
        });
        //加减数量控制
        holder.numSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("+++++", "点击了减");
				// The adapter changes neither the count nor the list here; it passes the row's
				// count view and the item's current selection flag to the callback.
				boolean flagStatu = flagShopCarProducts.get(position).isMflag();
				modifyCountInterface.doDecrease(position, holder.et_num,flagStatu);
			}
		});
        holder.numAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("+++++", "点击了加");
				boolean flagStatu = flagShopCarProducts.get(position).isMflag();
				modifyCountInterface.doIncrease(position, holder.et_num,flagStatu);
			}
		});
        //直接输入数量
        holder.et_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog starts from the item's stored buy count; its plus/minus change only
				// the dialog text, and nothing is written to the item until submit.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View layout = inflater.inflate(R.layout.modify_dialog, null);
				final TextView addtv = (TextView) layout.findViewById(R.id.btn_modify_add);
				final TextView subtv = (TextView) layout.findViewById(R.id.btn_modify_sub);
				final EditText editText = (EditText) layout.findViewById(R.id.en_modify_num);
				Button btnCancel = (Button) layout.findViewById(R.id.btn_modify_qx);
				Button btnSubmit = (Button) layout.findViewById(R.id.btn_modify_qd);
				editText.setText(flagShopCarProducts.get(position).getShopCarProduct().getBuyCount()+"");
				addtv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String num = editText.getText().toString();
						FlagShopCarProduct f = flagShopCarProducts.get(position);
						int storeNum = f.getShopCarProduct().getStoreAmount();
						// An empty or "0" text resets to 1; otherwise the value goes up by one but
						// is capped at stock. With a store amount of 5, "3" becomes "4", and "5"
						// stays "5" and shows the limit toast.
						if (!"".equals(num)&&num!=null&&!"0".equals(num)) {//产品数量不为0
							long tempNum = Long.parseLong(num);
							tempNum++;
							if (tempNum<=storeNum) {
								editText.setText(""+tempNum);
							}else {
								editText.setText(""+storeNum);
								ToastTool.MyToast(mContext, "最多购买"+storeNum+"件");
							}
						}else {
							editText.setText("1");
						}
					}
				});
				subtv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String num = editText.getText().toString();
						FlagShopCarProduct f = flagShopCarProducts.get(position);
						int storeNum = f.getShopCarProduct().getStoreAmount();
						// Goes down by one with a floor of 1, and a value still above stock is cut
						// to the store amount. With stock 5, "1" stays "1", "4" becomes "3", and a
						// typed "9" becomes "5" with the limit toast.
						if (!"".equals(num)&&num!=null&&!"0".equals(num)) {
							long tempNum = Long.parseLong(num);
							tempNum--;
							if (tempNum<=0) {
								tempNum=1;
								editText.setText(""+tempNum);
							}else if (tempNum<=storeNum) {
								editText.setText(""+tempNum);
							}else{
								editText.setText(""+storeNum);
								ToastTool.MyToast(mContext, "最多购买"+storeNum+"件");
							}
						}else {
							editText.setText("1"+"");
						}
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes without touching the item.
						dialog.dismiss();
					}
				});
				btnSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Empty, "0" or any zero value such as "00" stores 1; a value at or below
						// stock is stored as typed; anything higher stores the store amount and
						// shows the limit toast. With stock 10, "12" stores 10.
						String num = editText.getText().toString();
						FlagShopCarProduct f = flagShopCarProducts.get(position);
						int storeNum = f.getShopCarProduct().getStoreAmount();
						//判断产品是否为0
						if ("".equals(num)||num==null||"0".equals(num)||Long.parseLong(num)==0) {
							num="1";
							f.getShopCarProduct().setBuyCount(Integer.parseInt(num));
						}else {
							if (Long.parseLong(num)<=storeNum){
								f.getShopCarProduct().setBuyCount(Integer.parseInt(num));
							}else{
								f.getShopCarProduct().setBuyCount(storeNum);
								ToastTool.MyToast(mContext, "最多购买"+storeNum+"件");
							}
						}
						// Redraw so the row's count shows the new buy count before the host
						// recomputes in doModify.
						notifyDataSetChanged();						
						modifyCountInterface.doModify(f.isMflag());
					}
				});
				builder.setView(layout);
				builder.create();
				// show() returns the dialog it displays, and the field keeps it for the cancel and
				// submit handlers.
				dialog = builder.show();
			}
		});
        return convertView;
    }
    /**
     * Holds one row's subviews, looked up once when the row is inflated and reused on every later
     * bind.
     */
    class ViewHolder {
    	private TextView mDelete;
    	private LinearLayout mCheck;
    	private ImageView mCheckImg;
    	private ImageView mProductImg;
    	private TextView mProductName;
    	private TextView mProductGg;
    	private TextView mProductPrice;
    	private RelativeLayout numSub;
    	private RelativeLayout numAdd;
    	private TextView et_num;
    	private int position;

		/**
		 * 初始化对象
		 */
    	public void init(View convertView){
    		mDelete = (TextView) convertView.findViewById(R.id.delete);
    		mCheck = (LinearLayout) convertView.findViewById(R.id.shop_car_check);
    		mCheckImg = (ImageView) convertView.findViewById(R.id.shop_car_check_img);
    		mProductImg  = (ImageView) convertView.findViewById(R.id.shop_car_img);
    		mProductName = (TextView) convertView.findViewById(R.id.shop_car_name);
    		mProductGg = (TextView) convertView.findViewById(R.id.shao_car_gg);
    		mProductPrice = (TextView) convertView.findViewById(R.id.shop_car_price);
    		numSub = (RelativeLayout) convertView.findViewById(R.id.shop_car_sub_rel);
    		numAdd = (RelativeLayout) convertView.findViewById(R.id.shop_car_add_rel);
    		et_num = (TextView) convertView.findViewById(R.id.shop_car_num);
    	}
    	public void bind(FlagShopCarProduct f){
    		// The check image comes only from the item's flag, so toggling the flag and redrawing
    		// is enough to update it.
    		int flag = f.isMflag()?R.drawable.button_selected:R.drawable.buttondefault;
    		mCheckImg.setImageResource(flag);
    		mProductName.setText(f.getShopCarProduct().getGoodsName());
    		StringBuffer sb = new StringBuffer();
    		// One "name:value;" pair per SKU property, e.g. color red and size L give
    		// "color:red;size:L;"; an empty property list gives an empty string.
    		for (SkuProperty skuProperty : f.getShopCarProduct().getSkuProperty()) {
				sb.append(skuProperty.getPropertyName()+":"+skuProperty.getPropertyValue()+";");
			}
    		mProductGg.setText(sb.toString());
    		mProductPrice.setText("￥"+formatNum(f.getShopCarProduct().getMemberPrice()));
    		et_num.setText(f.getShopCarProduct().getBuyCount() +"");
    		// Shows the placeholder while loading and the same image if the load fails.
    		Glide.with(mContext).load(url+f.getShopCarProduct().getFirstPic())
			.centerCrop()
			.placeholder(R.drawable.backdefault)
			.error(R.drawable.backdefault)
			.into(mProductImg);
    	}
    }
	/**
	 * The pattern "######0.00" keeps at least one integer digit, exactly two decimals and no
	 * grouping, so 0.5 gives "0.50" and 1234.5 gives "1234.50".
	 */
	public String formatNum(double price){
    	DecimalFormat df = new DecimalFormat("######0.00");   
    	return df.format(price);  
    }
	/**
	 * 删除事件
	 *	@param position
	 */
    public interface OnRemoveListener {
        /**
         * Called with the tapped row's position.
         */
        void onRemoveItem(final int position);
    }
    /**
     * 选中事件
     */
    public interface OnChooseListener{
    	/**
    	 * Called with the item's selection state after the toggle.
    	 */
    	void onChoose(boolean flagStatu);
    }
    /**
     * The first two get the row's count view and the item's selection flag; doModify runs after
     * the dialog has already stored the new buy count.
     */
    public interface  ModifyCountInterface{
    	public void doIncrease(int position, View showCountView,boolean flagStatu);
		public void doDecrease(int position, View showCountView,boolean flagStatu);
		public void doModify(boolean flagStatu);
    }
}
