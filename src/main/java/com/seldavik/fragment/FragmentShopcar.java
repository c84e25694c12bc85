/*
 * Shows the user's cart as a paged, swipeable list with a check mark on each row, a check-all
 * toggle, quantity steppers and a running total, and sends the checked rows to checkout, to a
 * product library or to deletion. onCreateView builds the shared lists, the Volley queue and a
 * broadcast receiver, then initData binds SlideViewAdapter to flagShopCarProducts and loads page 1
 * through sendRequest. onResume fetches the default address and attaches the adapter's remove,
 * choose and count listeners and the load-more listener. Each change to check marks or counts ends
 * in updateCheckAll and showCount, which read the flags and redraw the check-all icon, the
 * checkout count and the total. Both delete dialogs are kept in dialog, and their buttons route
 * back to onClick.
 */
package com.seldavik.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldavik.adapter.SlideViewAdapter;
import com.seldavik.admin.xjg.OrderActivity;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.FlagShopCarProduct;
import com.seldavik.entity.ShopCarProduct;
import com.seldavik.toolkit.ListSlideView;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车界面
 */
public class FragmentShopcar extends Fragment implements View.OnClickListener{
	private PullToRefreshLayout pullToRefreshLayout;
	private ListSlideView lsv;
	/**
	 * Products parsed from the first page. The adapter never reads this list; it only draws the
	 * wrappers built from it.
	 */
	private List<ShopCarProduct> shopCarProducts;
	/**
	 * The rows the adapter draws, each a product paired with its check flag. Every change in this
	 * class is made in place (clear, add, remove, setMflag), so the adapter always sees the
	 * current rows.
	 */
	private List<FlagShopCarProduct> flagShopCarProducts;
	// 加载更多时获得的下一页数据
	private List<ShopCarProduct> cacheShopCarProducts;
	/**
	 * The checked rows, rebuilt by getCheckProduct before each use. It holds the same objects as
	 * flagShopCarProducts, so the batch delete can find them by contains.
	 */
	private List<FlagShopCarProduct> checkShopCarProducts;
	private SlideViewAdapter adapter;
	private RelativeLayout shopCarEdit,shopCarCheckAll,shopCarYrcpk,shopCarDelete,shopCarBack;
	private LinearLayout shopCarCount,jieSuan,shanChu,shopCarDetails;
	private TextView tvEditAll,tvJieSuan,tvHeji;
	/**
	 * True in normal mode, when the checkout bar jieSuan shows. False in edit mode, when the
	 * shanChu bar shows instead.
	 */
	private boolean isEditAll = true;
	/**
	 * Inverted flag: true means the next tap checks every row. updateCheckAll keeps it in step with the
	 * rows, and sets it to false when all rows are checked, including when the list is empty.
	 */
	private boolean isCheckAll = true;
	private boolean isPiLiang = false;
	private ImageView shopCarImg;
	private RequestQueue requestQueue;
	private StringRequest shopCarStringRequest,deleteStringRequest,addressStringRequest;
	private String token,url,defaultAddress;
	private Gson gson;
	/**
	 * currentPage is the last page asked for. sendRequest sets it back to 1, onLoadMore moves it
	 * forward, and a failed page moves it back.
	 */
	private int totalPage,totalCount,currentPage;
	private TextView shopCarNoProduct;
	private MyReceiver receiver;
	private Dialog dialog;
	/**
	 * Row index stored by the swipe-remove listener. The alert_receive_qd branch reads it both to
	 * build the request and to remove the row.
	 */
	private int deletePosition;
	private boolean isFirstLoad = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("FRAGMENT", ">>2");
		View rootView = inflater.inflate(R.layout.activity_myshopcar, null);
		requestQueue = Volley.newRequestQueue(getActivity());
		gson = new Gson();
		// An empty token is used when none is stored.
		token =  (String) SharedPreferencesUtils.getParam(getActivity(),"token","");
		url = Util.getUrl(getActivity());
		// 注册广播监听 过滤器 
        IntentFilter intentFilter = new IntentFilter("com.seldavik.shopCar.refresh");
        receiver = new MyReceiver();
        // The receiver is registered on the activity for each created view and unregistered in
        // onDestroyView, so the two calls must stay paired.
        getActivity().registerReceiver(receiver, intentFilter);
		// The lists are created before initData because the adapter is handed flagShopCarProducts
		// itself.
		shopCarProducts = new ArrayList<ShopCarProduct>();
		flagShopCarProducts = new ArrayList<FlagShopCarProduct>();
		cacheShopCarProducts = new ArrayList<ShopCarProduct>();
		checkShopCarProducts = new ArrayList<FlagShopCarProduct>();
		// init must run before initData, because the reply to sendRequest writes to the views
		// found here.
		init(rootView);
		initData();
		return rootView;
	}

	/**
	 * Creates the adapter, which onResume needs for its listeners, and starts the first page load.
	 */
	private void initData() {
		adapter = new SlideViewAdapter(getActivity(),flagShopCarProducts);
		lsv.setAdapter(adapter);
		sendRequest();
	}

	//获取购物车列表
	private void sendRequest() {
		// Paging is reset and both lists are emptied before the request is sent, so the list shows
		// nothing until the reply arrives. On a failed reply it stays empty.
		currentPage = 1;
		flagShopCarProducts.clear();
		adapter.notifyDataSetChanged();
		shopCarProducts.clear();
		shopCarStringRequest = new StringRequest(Method.POST,url + "/app/cart/getGoodsList",new Listener<String>() {
			@Override
			public void onResponse(String t) {
				Log.v("购物车列表", t);
				try {
					JSONObject json = new JSONObject(t);
					int status = json.getInt("status");
					int bizStatus = json.getInt("bizStatus");
					String data = json.getString("data");
					// Data is used only when status and bizStatus are both 0. Any other pair
					// leaves the list empty and shows no message.
					if (status == 0 && bizStatus == 0) {
						JSONObject jsonData = new JSONObject(data);
						totalCount = jsonData.getInt("totalCount");
						totalPage = jsonData.getInt("totalPage");
						String pageList = jsonData.getString("pageList");
						// The page is tested as raw text, so only the exact string "[]" shows the
						// no-product view. For example, a pageList of "[]" hides shopCarDetails
						// and shows shopCarNoProduct.
						if ("[]".equals(pageList)) {
							shopCarNoProduct.setVisibility(View.VISIBLE);
							shopCarDetails.setVisibility(View.GONE);
						} else {
							shopCarNoProduct.setVisibility(View.GONE);
							shopCarDetails.setVisibility(View.VISIBLE);
							// shopCarProducts is replaced by a new list here, but
							// flagShopCarProducts is only refilled in place, so it stays the same
							// instance that was passed to SlideViewAdapter. It is emptied here too: two
							// reloads on their way at once (the cart tab left and tapped again before
							// the reply) would otherwise show every row twice.
							shopCarProducts = gson.fromJson(pageList, new TypeToken<List<ShopCarProduct>>(){}.getType());
							flagShopCarProducts.clear();
							for (ShopCarProduct sp : shopCarProducts) {
								flagShopCarProducts.add(new FlagShopCarProduct(false, sp));
							}
							// updateCheckAll must run after the list is filled, because it compares the
							// checked count with the list size.
							updateCheckAll();
							// New rows arrive unchecked, so the total shows ￥0.00 and the checkout
							// label shows 0 until rows are checked.
							showCount();
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the list stays cleared.
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastTool.MyToast(getActivity(),"主人，网络出错啦！");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String,String>();
				map.put("token", token);
				map.put("currentPage", 1 + "");
				return map;
			}
		};
		requestQueue.add(shopCarStringRequest);
	}

	private void init(View v) {
		pullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.shop_car_pullToRefreshLayout);
		lsv = (ListSlideView) v.findViewById(R.id.lv_indent);
		shopCarBack = (RelativeLayout) v.findViewById(R.id.shop_car_top_back);
		// The back button is hidden here. Only the five bars below are clickable; the dialog
		// buttons are wired when each dialog is built.
		shopCarBack.setVisibility(View.GONE);
		shopCarEdit = (RelativeLayout) v.findViewById(R.id.shop_car_editAll);
		shopCarCheckAll = (RelativeLayout) v.findViewById(R.id.shop_car_check_all);
		shopCarCount = (LinearLayout) v.findViewById(R.id.shop_car_count);
		shopCarYrcpk = (RelativeLayout) v.findViewById(R.id.shop_car_yrcpk);
		shopCarDelete = (RelativeLayout) v.findViewById(R.id.shop_car_delete);
		shopCarImg = (ImageView) v.findViewById(R.id.shop_car_check_all_img);
		shopCarEdit.setOnClickListener(this);
		shopCarCheckAll.setOnClickListener(this);
		shopCarCount.setOnClickListener(this);
		shopCarYrcpk.setOnClickListener(this);
		shopCarDelete.setOnClickListener(this);
		jieSuan = (LinearLayout) v.findViewById(R.id.shop_car_jiesuan_lin);
		shanChu = (LinearLayout) v.findViewById(R.id.shop_car_shanchu_lin);
		shopCarDetails = (LinearLayout) v.findViewById(R.id.shop_car_details);
		tvEditAll = (TextView) v.findViewById(R.id.shop_car_edit);
		tvJieSuan = (TextView) v.findViewById(R.id.shop_car_jiesuan);
		tvHeji = (TextView) v.findViewById(R.id.shop_car_heji);
		shopCarNoProduct = (TextView) v.findViewById(R.id.shop_car_noProduct);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only swaps the bottom bars and the label. Rows and flags stay as they are.
		case R.id.shop_car_editAll:
			if (isEditAll) {
				tvEditAll.setText("完成");
				isEditAll = false;
				jieSuan.setVisibility(View.GONE);
				shanChu.setVisibility(View.VISIBLE);
			} else {
				tvEditAll.setText("编辑全部");
				isEditAll = true;
				jieSuan.setVisibility(View.VISIBLE);
				shanChu.setVisibility(View.GONE);
			}
			break;
		// Only the rows loaded so far are affected. With 2 of 3 pages loaded, rows of page 3
		// appear later unchecked, and updateCheckAll then turns the icon back.
		case R.id.shop_car_check_all:
			if (isCheckAll) {
				shopCarImg.setImageResource(R.drawable.button_selected);
				for (int i = 0; i < flagShopCarProducts.size(); i++) {
					flagShopCarProducts.get(i).setMflag(true);
				}
				showCount();
				isCheckAll = false;
			} else {
				shopCarImg.setImageResource(R.drawable.button_qx);
				for (int i = 0; i < flagShopCarProducts.size(); i++) {
					flagShopCarProducts.get(i).setMflag(false);
				}
				showCount();
				isCheckAll = true;
			}
			adapter.notifyDataSetChanged();
			break;
		// Checkout works on a fresh snapshot of the checked rows.
		case R.id.shop_car_count:
			//结算
			getCheckProduct();
			if (checkShopCarProducts.size() != 0) {
				Intent intent = new Intent(getActivity(),OrderActivity.class);
				Bundle bundle = new Bundle();
				// The cast works because checkShopCarProducts is an ArrayList. defaultAddress may
				// still be null if the address reply has not arrived, or "" when no default
				// exists.
				bundle.putSerializable("selectProducts", (Serializable)checkShopCarProducts);
				intent.putExtras(bundle);
				intent.putExtra("defaultAddress", defaultAddress);
				startActivity(intent);
			} else {
				ToastTool.MyToast(getActivity(), "亲，您还未选择需要结算的商品哦！");
			}
			break;
		case R.id.shop_car_yrcpk:
			//移入产品库
			getCheckProduct();
			if (checkShopCarProducts.size() != 0) {
				// Joins goodsIds with commas and no trailing comma. For example, ids 5, 8 and 9
				// give "5,8,9".
				final StringBuffer sb = new StringBuffer();
				int size = checkShopCarProducts.size();
				for (int i = 0; i < size; i++) {
					if (i < size-1) {
						sb.append(checkShopCarProducts.get(i).getShopCarProduct().getGoodsId()+",");
					} else {
						sb.append(checkShopCarProducts.get(i).getShopCarProduct().getGoodsId());
					}
				}
				shopCarStringRequest = new StringRequest(Method.POST,url + "/app/member/goodLibs/add",new Listener<String>() {
					@Override
					public void onResponse(String t) {
						Log.v("批量加入产品库", t);
						try {
							JSONObject json = new JSONObject(t);
							// getInt throws when either key is missing, so no toast is shown then.
							// Otherwise the server's msg is shown whatever the status, and the
							// cart list is left unchanged.
							json.getInt("status");
							json.getInt("bizStatus");
							String msg = json.getString("msg");
							ToastTool.MyToast(getActivity(), msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
					}
				}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String,String> map = new HashMap<String,String>();
						map.put("token", token);
						map.put("goodsID", sb.toString());
						return map;
					}
				};
				requestQueue.add(shopCarStringRequest);
			} else {
				ToastTool.MyToast(getActivity(), "您还未选择商品！");
			}
			break;
		case R.id.shop_car_delete:
			//删除选中商品
			getCheckProduct();
			if (checkShopCarProducts.size() != 0) {
				// The dialog cannot be cancelled, so the checks cannot change while it is open.
				// alert_qd therefore sends checkShopCarProducts exactly as it is computed here.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				View  view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_shop_car, null);
				Button btn_qd = (Button) view.findViewById(R.id.alert_qd);
				Button btn_qx = (Button) view.findViewById(R.id.alert_qx);
				TextView tvContent = (TextView) view.findViewById(R.id.tv_alert_content);
				tvContent.setText("是否删除" + checkShopCarProducts.size() + "个商品？");
				btn_qd.setOnClickListener(this);
				btn_qx.setOnClickListener(this);
				builder.setView(view);
				builder.setCancelable(false);
				builder.create();
				dialog = builder.show();
			} else {
				Toast.makeText(getActivity(), "您还未选择商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.alert_qx:
			dialog.dismiss();
			break;
		// Sends the skuIds of the checked rows, comma-joined the same way as in the move branch.
		case R.id.alert_qd:
			dialog.dismiss();
			final StringBuffer sb = new StringBuffer();
			int size = checkShopCarProducts.size();
			for (int i = 0; i < size; i++) {
				if (i < size-1) {
					sb.append(checkShopCarProducts.get(i).getShopCarProduct().getSkuId()+",");
				} else {
					sb.append(checkShopCarProducts.get(i).getShopCarProduct().getSkuId());
				}
			}
			deleteStringRequest = new StringRequest(Method.POST,url + "/app/cart/delete",new Listener<String>() {
				@Override
				public void onResponse(String t) {
					Log.v("批量删除", t);
					try {
						JSONObject json = new JSONObject(t);
						int status = json.getInt("status");
						int bizStatus = json.getInt("bizStatus");
						if (status == 0 && bizStatus == 0) {
							Intent intent = new Intent();
							// Broadcast so that a receiver elsewhere can refresh the cart total
							// after a deletion.
							intent.setAction("com.seldavik.main.carTotal");
							getActivity().sendBroadcast(intent);
							// Rebuilds the list in place, keeping only rows not in
							// checkShopCarProducts. contains uses equals, which holds for the very
							// same object taken from this list.
							List<FlagShopCarProduct> clones = new ArrayList<FlagShopCarProduct>();
							clones.addAll(flagShopCarProducts);
							flagShopCarProducts.clear();
							for (FlagShopCarProduct f : clones) {
								boolean isExists = checkShopCarProducts.contains(f);
								if (!isExists) {
									flagShopCarProducts.add(f);
								}
							}
							// When every loaded row is gone, page 1 is fetched again. Unloaded
							// pages may still hold items; otherwise the no-product view appears.
							// For example, deleting all 10 rows of page 1 out of 15 items reloads
							// the remaining 5.
							if (flagShopCarProducts.size() ==0) {
								sendRequest();
							} else {
								updateCheckAll();
								showCount();
								adapter.notifyDataSetChanged();
							}
							ToastTool.MyToast(getActivity(), "商品删除成功！");
						} else {
							ToastTool.MyToast(getActivity(), "删除失败，请重试！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
				}
			}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String,String> map = new HashMap<String,String>();
					map.put("token", token);
					map.put("skuId", sb.toString());
					return map;
				}
			};
			requestQueue.add(deleteStringRequest);
			break;
		case R.id.alert_receive_qx:
			dialog.dismiss();
			break;
		// Deletes the single row chosen by swipe. Volley calls getParams when it sends the
		// request, before any reply, so the row is still at deletePosition when it is read.
		case R.id.alert_receive_qd:
			dialog.dismiss();
			deleteStringRequest = new StringRequest(Method.POST,url + "/app/cart/delete",new Listener<String>() {
				@Override
				public void onResponse(String t) {
					Log.v("商品删除", t);
					try {
						JSONObject jsonDelete = new JSONObject(t);
						int status = jsonDelete.getInt("status");
						int bizStatus = jsonDelete.getInt("bizStatus");
						if (status == 0 && bizStatus == 0) {
							Intent intent = new Intent();
							intent.setAction("com.seldavik.main.carTotal");
							getActivity().sendBroadcast(intent);
							ToastTool.MyToast(getActivity(), "商品已成功删除！");
							// The swiped row is closed before the removal shifts the positions of
							// the rows that follow.
							lsv.slideBack();
							flagShopCarProducts.remove(deletePosition);
							//最后一项删除后：flagShopCarProducts.size() = 0（这里是0，因为在上面已经remove了一个，所以-1变成了0）								
							//则需要刷新界面显示为“暂无商品！”（其实是初始化逻辑）
							if (flagShopCarProducts.size() == 0) {
								sendRequest();
							} else {
								//最后一项没删除完：flagShopCarProducts.size() > 0，则刷新界面
								adapter.notifyDataSetChanged();
								updateCheckAll();
								showCount();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
				}
			}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String,String> map = new HashMap<String,String>();
					map.put("token", token);
					map.put("skuId", "" + flagShopCarProducts.get(deletePosition).getShopCarProduct().getSkuId());
					return map;
				}
			};
			requestQueue.add(deleteStringRequest);
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		// onCreateView has run by now, so adapter, lsv and url already exist for the code below.
		super.onResume();
		// Runs on every resume, so defaultAddress is fetched again each time the fragment comes
		// back, with the token stored now (it may have changed with a login since onCreateView).
		token = (String) SharedPreferencesUtils.getParam(getActivity(),"token","");
		addressStringRequest = new StringRequest(Method.POST,url + "/app/member/rcvAddress/getDefaultAddr",new Listener<String>() {
			@Override
			public void onResponse(String t) {
				Log.v("请求默认收货地址", t);
				try {
					JSONObject json = new JSONObject(t);
					int status = json.getInt("status");
					int bizStatus = json.getInt("bizStatus");
					// bizStatus 1 clears the address to "". bizStatus 0 with non-empty data stores
					// that data. Any other reply keeps the previous value.
					if (status == 0 && bizStatus == 1) {
						defaultAddress = "";
					} else if (status == 0 && bizStatus == 0) {
						String data = json.getString("data");
						if (!"".equals(data) && data != null) {
							defaultAddress = data;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String,String>();
				map.put("token", token);
				return map;
			}
		};
		requestQueue.add(addressStringRequest);
		adapter.setRemoveListener(new SlideViewAdapter.OnRemoveListener() {
			@Override
			public void onRemoveItem(int position) {
				deletePosition = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				View  view = LayoutInflater.from(getActivity()).inflate(R.layout.alert_receive_product, null);
				Button btn_qd = (Button) view.findViewById(R.id.alert_receive_qd);
				Button btn_qx = (Button) view.findViewById(R.id.alert_receive_qx);
				TextView tvTitle = (TextView) view.findViewById(R.id.tv_alert_receive_title);
				TextView tvContent = (TextView) view.findViewById(R.id.tv_alert_receive_content);
				tvTitle.setText("提示");
				tvContent.setText("是否删除该商品？删除后无法恢复！");
				btn_qd.setOnClickListener(FragmentShopcar.this);
				btn_qx.setOnClickListener(FragmentShopcar.this);
				builder.setView(view);
				builder.setCancelable(true);
				builder.create();
				dialog = builder.show();
			}
		});
		adapter.setChooseListener(new SlideViewAdapter.OnChooseListener() {
			@Override
			public void onChoose(boolean choose) {
				// Both branches recompute everything from the flags, so the result does not depend
				// on choose.
				if (choose) {
					updateCheckAll();
					showCount();
				} else {
					updateCheckAll();
					showCount();
				}
			}
		});
		adapter.setModifyCountInterface(new SlideViewAdapter.ModifyCountInterface() {			
			@Override
			public void doIncrease(int position, View showCountView,boolean isChecked) {
				if (isChecked) {
					Log.v("+++++", "增加");
					FlagShopCarProduct f = flagShopCarProducts.get(position);
					int count = f.getShopCarProduct().getBuyCount();
					count ++;
					if (count <= f.getShopCarProduct().getStoreAmount()) {
						f.getShopCarProduct().setBuyCount(count);
						((TextView) showCountView).setText(count +"");
						adapter.notifyDataSetChanged();
						// Only a checked row counts in the total, so only this branch calls
						// showCount.
						showCount();
					} else {
						ToastTool.MyToast(getActivity(), "商品已超出范围！");
					}
				} else {
					Log.v("+++++", "未选中增加");
					FlagShopCarProduct f = flagShopCarProducts.get(position);
					int count = f.getShopCarProduct().getBuyCount();
					count ++;
					if (count <= f.getShopCarProduct().getStoreAmount()) {
						f.getShopCarProduct().setBuyCount(count);
						((TextView) showCountView).setText(count +"");
						adapter.notifyDataSetChanged();
					} else {
						ToastTool.MyToast(getActivity(), "商品已超出范围！");
					}
				}
			}
			@Override
			public void doDecrease(int position, View showCountView,boolean isChecked) {
				if (isChecked) {
					Log.v("+++++", "减少");
					FlagShopCarProduct f = flagShopCarProducts.get(position);
					int count = f.getShopCarProduct().getBuyCount();
					count --;
					if (count <= 0) {
						count = 1; 
						f.getShopCarProduct().setBuyCount(count);
						((TextView) showCountView).setText(count +"");
						ToastTool.MyToast(getActivity(), "亲，商品不能再少了哦！");
					} else {
						f.getShopCarProduct().setBuyCount(count);
						((TextView) showCountView).setText(count +"");
					}
					adapter.notifyDataSetChanged();
					showCount();
				} else {
					FlagShopCarProduct f = flagShopCarProducts.get(position);
					int count = f.getShopCarProduct().getBuyCount();
					count --;
					if (count <= 0) {
						count = 1; 
						f.getShopCarProduct().setBuyCount(count);
						((TextView) showCountView).setText(count +"");
						ToastTool.MyToast(getActivity(), "亲，商品不能再少了哦！");
					} else {
						f.getShopCarProduct().setBuyCount(count);
						((TextView) showCountView).setText(count +"");
					}
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void doModify(boolean isChecked) {
				if (isChecked) {
					showCount();
				}
			}
		});
		lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		pullToRefreshLayout.setOnRefreshListener(new MyListener(){
			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				currentPage++;
				if (currentPage <= totalPage) {
					shopCarStringRequest = new StringRequest(Method.POST,url + "/app/cart/getGoodsList",new Listener<String>() {
						@Override
						public void onResponse(String t) {
							try {
								JSONObject json = new JSONObject(t);
								int status = json.getInt("status");
								int bizStatus = json.getInt("bizStatus");
								String data = json.getString("data");
								if (status == 0 && bizStatus == 0) {
									JSONObject jsonData = new JSONObject(data);
									totalCount = jsonData.getInt("totalCount");
									// totalPage is refreshed from each reply, so the bound checked
									// on the next pull follows the server's latest count.
									totalPage = jsonData.getInt("totalPage");
									String pageList = jsonData.getString("pageList");
									if ("[]".equals(pageList)) {
										pullToRefreshLayout.loadmoreFinish(0);
									} else {
										cacheShopCarProducts = gson.fromJson(pageList, new TypeToken<List<ShopCarProduct>>(){}.getType());
										for (ShopCarProduct sp : cacheShopCarProducts) {
											// The new page is appended to the rows already shown,
											// unchecked, so check-all updates to match.
											flagShopCarProducts.add(new FlagShopCarProduct(false, sp));
										}
										updateCheckAll();
										showCount();
										adapter.notifyDataSetChanged();
										// Scrolls to the first new row. For example, 10 old rows
										// plus 10 new rows select index 10.
										lsv.setSelection(flagShopCarProducts.size() - cacheShopCarProducts.size());
										// Clearing is done after the size has been used. The rows
										// keep their own wrappers, so this list can be emptied.
										cacheShopCarProducts.clear();
										pullToRefreshLayout.loadmoreFinish(0);
									}
								} else {
									// A non-zero status, a JSON error or a network error all undo
									// the increment, so the next pull asks for the same page
									// again, and all finish with 1.
									currentPage -= 1;
									pullToRefreshLayout.loadmoreFinish(1);
								}
							} catch (JSONException e) {
								currentPage -= 1;
								pullToRefreshLayout.loadmoreFinish(1);
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							currentPage -= 1;
							pullToRefreshLayout.loadmoreFinish(1);
							ToastTool.MyToast(getActivity(),"主人，网络出错啦！");
						}
					}){
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String,String> map = new HashMap<String,String>();
							map.put("token", token);
							// currentPage is read when the request is sent, after the increment,
							// so the new page number goes out.
							map.put("currentPage", currentPage + "");
							return map;
						}
					};
					requestQueue.add(shopCarStringRequest);
				} else {
					pullToRefreshLayout.loadmoreFinish(2);
				}
			}
		});
	}

	/**
	 * Sums memberPrice × buyCount over the checked rows as a double. For example, 12.5 × 2 + 3 × 1
	 * gives "￥28.00", and 0.5 gives "￥0.50" because "#0" keeps the leading zero. No rows checked
	 * shows "结算(0)" and "￥0.00".
	 */
	private void showCount() {
		getCheckProduct();
		double totalPrice = 0;
		for (FlagShopCarProduct f : checkShopCarProducts) {
			totalPrice+=f.getShopCarProduct().getMemberPrice()*f.getShopCarProduct().getBuyCount();
		}
		DecimalFormat df = new DecimalFormat("#0.00");
		tvJieSuan.setText("结算(" + checkShopCarProducts.size() + ")");
		tvHeji.setText("￥" + df.format(totalPrice));
	}

	/**
	 * Compares the checked count with the row count. For example, 3 checked of 4 differ, so the
	 * button_qx icon is shown and isCheckAll becomes true.
	 */
	private void updateCheckAll() {
		int i = 0;
		for(FlagShopCarProduct fscp : flagShopCarProducts){
			if(fscp.isMflag()){
				i++;
			}
		}
		if(i ==flagShopCarProducts.size()){
			shopCarImg.setImageResource(R.drawable.button_selected);
			isCheckAll = false;
		}else{
			shopCarImg.setImageResource(R.drawable.button_qx);
			isCheckAll = true;
		}
	}

	/**
	 * Refills the shared list in place with the checked rows, in list order. Callers must run this
	 * before reading checkShopCarProducts.
	 */
	private void getCheckProduct() {
		checkShopCarProducts.clear();
		for(FlagShopCarProduct fscp : flagShopCarProducts){
			if(fscp.isMflag()){
				checkShopCarProducts.add(fscp);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView, so a view created again registers a fresh
		// receiver.
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Replies still on their way would reach a fragment that has no activity any more.
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// Accepts every request. The queue belongs to this fragment, so all pending list,
				// delete, move and address requests are cancelled.
				return true;
			}
		});
	}
	
	//广播接收，刷新购物车列表
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    // 获取Intent中的action
		    String action = intent.getAction();
		    Log.v("进入Shop", "shop");
		    // The token and url are read again so a changed login or server is used, and then page
		    // 1 is reloaded, which drops loaded pages and check marks.
		    if (action.equals("com.seldavik.shopCar.refresh")) {
		    	token = (String) SharedPreferencesUtils.getParam(getActivity(),"token","");
				url = Util.getUrl(getActivity());
				sendRequest();
		    }
		}
	}
}
