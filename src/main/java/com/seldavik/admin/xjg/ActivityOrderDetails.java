/*
 * Shows one order's details. onCreate reads the order code and an origin tag ("from") from the
 * Intent, and the token and user type from shared preferences. initData posts them to the detail
 * endpoint and parses the reply into orderDetails. addDataToView then fills the fields and picks
 * the list adapter and visible buttons from the order status and origin. Button taps lead to
 * payment, return requests, history notes, or a confirm-receipt dialog whose submit calls
 * doReceive, which reloads the details on success.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.seldavik.adapter.OderDealSuccessListAdapter;
import com.seldavik.adapter.OrderDetailsListAdapter;
import com.seldavik.entity.OrderDetails;
import com.seldavik.toolkit.NoScrollListView;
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

public class ActivityOrderDetails extends Activity implements View.OnClickListener{

	/**
	 * Passed to setResult only when the history-note button is used from an origin other than
	 * "attach1", just before this screen finishes.
	 */
	public static final int RESULT_CODE_ORDER_DETAIL = 168;
	
	private RelativeLayout relBack,relPayMode,relJdCounts,relJdToMoney,relRealPay;
	private LinearLayout llParentAccount;
	private TextView tvIndentReceiverName,tvIndentReceiverPhone,tvIndentReceiverAddress,tvIndentConstruct,tvIndentReceiverTime,tvIndentReceiverMsg,
	tvIndentGoodsMoney,tvIndentFreight,tvIndentOtherFee,tvIndentOrderCode,tvIndentOrderTime,tvIndentProductCounts,tvIndentTotalPrice,tvIndentPayMode,tvIndentJdCounts,
	tvIndentJdToMoney,tvIndentRealPay,btnPay,btnTh,btnSureReceive,btnHistoryNote,linePayMode,lineJdCounts,lineJdToMoney,lineRealPay,tvIndentMark,tvParentAccountTitle,tvUserName,tvAccountName;
	private NoScrollListView listView;
	private  OrderDetailsListAdapter adapter;
	/**
	 * The code compares "from" against "attach1", "normal", "parent" and "friend", and compares
	 * userType against "2", which hides the pay button.
	 */
	private String token,url,orderCode,userType,from;
	/**
	 * Shared by initData and doReceive; each call replaces it with a new request before queueing.
	 */
	private StringRequest stringRequest;
	private RequestQueue requestQueue;
	private Gson gson;
	private OrderDetails orderDetails;                               //json解析实体类
	private List<OrderDetails.MOrderSku> orderSkus;                                //订单详情商品项
	/**
	 * Filled only by findCanreturnProduct, and handed in full to the batch return screen.
	 */
	private List<OrderDetails.MOrderSku> applyOrderSkus;                          //可申请退货的商品项
	private OderDealSuccessListAdapter dealSuccessAdapter;
	private OrderDetails.OrderBill orderBill;
	private ScrollView scrollView;
	/**
	 * Set when the confirm-receipt dialog is shown; its cancel and submit buttons also route
	 * through onClick, which dismisses it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indentdetails);
		

		Intent intent = getIntent();
		orderCode = intent.getStringExtra("orderCode");
		from = intent.getStringExtra("from");

		// Both values default to an empty string when nothing is stored; the token is sent with
		// every request.
		token = (String)SharedPreferencesUtils.getParam(this, "token", "");
		userType = (String)SharedPreferencesUtils.getParam(this, "userType", "");
		url = Util.getUrl(this);
		requestQueue = Volley.newRequestQueue(this);
		gson = new Gson();
		orderSkus = new ArrayList<OrderDetails.MOrderSku>();
		applyOrderSkus = new ArrayList<OrderDetails.MOrderSku>();

		// init must run first, because the response handler in initData writes into the views that
		// init looks up.
		init();
		initData();
	}
	private void init(){
		relBack = (RelativeLayout) this.findViewById(R.id.rel_indent_back);
		relPayMode = (RelativeLayout) this.findViewById(R.id.rel_indent_payMode);
		relJdCounts = (RelativeLayout) this.findViewById(R.id.rel_indent_jdCounts);
		relJdToMoney = (RelativeLayout) this.findViewById(R.id.rel_indent_jdToMoney);
		relRealPay = (RelativeLayout) this.findViewById(R.id.rel_indent_realPay);
		llParentAccount = (LinearLayout)findViewById(R.id.ll_indent_account);

		tvIndentReceiverName = (TextView) this.findViewById(R.id.tv_indent_receiverName);
		tvIndentReceiverPhone = (TextView) this.findViewById(R.id.tv_indent_receiverPhone);
		tvIndentReceiverAddress = (TextView) this.findViewById(R.id.tv_indent_receiverAddress);
		tvIndentMark = (TextView)findViewById(R.id.tv_indent_receiverMark);
		tvParentAccountTitle = (TextView)findViewById(R.id.tv_indent_account_title);
		tvUserName = (TextView)findViewById(R.id.tv_indent_account_userName);
		tvAccountName = (TextView)findViewById(R.id.tv_indent_account_receiver);
		btnHistoryNote = (TextView)findViewById(R.id.btn_indent_history_note);
		
		tvIndentConstruct = (TextView) this.findViewById(R.id.tv_indent_construct);
		tvIndentReceiverTime = (TextView) this.findViewById(R.id.tv_indent_receiverGoodsTime);
		tvIndentReceiverMsg = (TextView) this.findViewById(R.id.tv_indent_message);
		tvIndentGoodsMoney = (TextView) this.findViewById(R.id.tv_indent_receiverGoodsMoney);
		tvIndentFreight = (TextView) this.findViewById(R.id.tv_indent_freight);
		tvIndentOtherFee = (TextView) this.findViewById(R.id.tv_indent_otherFee);
		tvIndentOrderCode = (TextView) this.findViewById(R.id.tv_indent_orderCode);
		tvIndentOrderTime = (TextView) this.findViewById(R.id.tv_indent_orderTime);
		tvIndentProductCounts = (TextView) this.findViewById(R.id.tv_indent_productCounts);
		tvIndentTotalPrice = (TextView) this.findViewById(R.id.tv_indent_totalPrice);
		tvIndentPayMode = (TextView) this.findViewById(R.id.tv_indent_payMode);
		tvIndentJdCounts = (TextView) this.findViewById(R.id.tv_indent_jdCounts);
		tvIndentJdToMoney = (TextView) this.findViewById(R.id.tv_indent_jdToMoney);
		tvIndentRealPay = (TextView) this.findViewById(R.id.tv_indent_realPay);
		btnPay = (TextView) this.findViewById(R.id.btn_indent_pay);
		btnTh = (TextView) this.findViewById(R.id.btn_indent_th);
		btnSureReceive = (TextView) this.findViewById(R.id.btn_indent_sureReceive);
		
		linePayMode = (TextView) this.findViewById(R.id.tv_indent_line_payMode);
		lineJdCounts = (TextView) this.findViewById(R.id.tv_indent_line_jdCounts);
		lineJdToMoney = (TextView) this.findViewById(R.id.tv_indent_line_jdToMoney);
		lineRealPay = (TextView) this.findViewById(R.id.tv_indent_line_realPay);
		
		
		listView = (NoScrollListView) this.findViewById(R.id.indent_listView);
		scrollView = (ScrollView)super.findViewById(R.id.indent_scrollView);
		relBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		btnTh.setOnClickListener(this);
		btnSureReceive.setOnClickListener(this);
		btnHistoryNote.setOnClickListener(this);
	}
	private void initData(){
		// Success needs both status and bizStatus equal to 0. Any other reply shows nothing and no
		// message, and a malformed reply only prints a stack trace. This method also runs again
		// after receipt is confirmed, to refresh the screen.
		stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/getDetail", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.v("订单详情", s);
				JSONObject obj;
				try {
					obj = new JSONObject(s);
					int status = obj.getInt("status");
					int bizStatus = obj.getInt("bizStatus");
					if(status == 0 && bizStatus == 0){
						String data = obj.getString("data");
						// The "data" value is read back as JSON text and mapped by Gson onto
						// OrderDetails; orderSkus then points at the parsed order's item list.
						orderDetails = gson.fromJson(data, OrderDetails.class);
						orderSkus = orderDetails.getOrderBill().getOrderSku();
						addDataToView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					ToastTool.MyToast(ActivityOrderDetails.this, "主人，网络出错啦！");
				}
			}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> maps = new HashMap<String, String>();
				maps.put("token", token);
				maps.put("orderCode", orderCode);
				return maps;
			}
		};
		requestQueue.add(stringRequest);
	}
	private void addDataToView(){
		orderBill = orderDetails.getOrderBill();
		tvIndentReceiverName.setText(orderBill.getReceiverName());
		tvIndentReceiverPhone.setText(orderBill.getReceiverPhone());
		tvIndentReceiverAddress.setText(orderBill.getReceiverAddress());
		tvIndentMark.setText(orderBill.getContractNum());
		// isBookingWork values other than "booking" or "notbooking" (as OrderActivity sends them)
		// leave the construct text as it was.
		if("booking".equals(orderBill.getIsBookingWork())){
			tvIndentConstruct.setText(orderBill.getBookingWorkDate());
		}else if("notbooking".equals(orderBill.getIsBookingWork())){
			tvIndentConstruct.setText("无需预约");
		}
		// Stays null for any kind other than normal, later or fast, so the receive-time view is
		// set to null.
		String receiverTime = null;
		String receiveTimeKind = orderBill.getReceiveTimeKind();
		Log.v("收货类型",""+receiveTimeKind);
		if("normal".equals(receiveTimeKind)){
			receiverTime = "正常";
		}else if("later".equals(receiveTimeKind)){
			receiverTime = orderBill.getDelayDate();
		}else if("fast".equals(receiveTimeKind)){
			receiverTime = "加急";
		}
		String orderPayAmount = orderBill.getOrderPayAmount();
		String orderFreightCharge = orderBill.getFreightCharge();
		String orderExtraFreightCharge = orderBill.getExtraFreightCharge();
		// Goods value is the pay amount minus both freight charges, e.g. "105.00" − "3.00" −
		// "2.00" = 100.0, shown as "￥100.00". Each of the three strings must parse as a number, or
		// parseDouble throws.
		double goodsMoney = Double.parseDouble(orderPayAmount)-Double.parseDouble(orderExtraFreightCharge)-Double.parseDouble(orderFreightCharge);
		tvIndentReceiverTime.setText(receiverTime);
		tvIndentReceiverMsg.setText(orderBill.getMemberWords());
		tvIndentGoodsMoney.setText("￥"+formatNum(goodsMoney));
		// Freight and extra charges are shown as the raw server strings, not passed through
		// formatNum.
		tvIndentFreight.setText("￥"+orderFreightCharge);
		tvIndentOtherFee.setText("￥"+orderExtraFreightCharge);
		tvIndentOrderCode.setText(orderBill.getOrderCode());
		tvIndentOrderTime.setText(orderBill.getOrderTime());
		tvIndentProductCounts.setText(""+orderDetails.getTotalCount());
		tvIndentTotalPrice.setText("￥"+orderDetails.getTotalAmount());
		String orderStatus = orderBill.getOrderStatusCode();
		// Only these status groups set an adapter. Any other status code leaves the list empty and
		// the buttons at their layout defaults.
		if("to_pay".equals(orderStatus)){
			if(!"2".equals(userType)){
				btnPay.setVisibility(View.VISIBLE);
			}
			adapter = new OrderDetailsListAdapter(this, orderSkus);
			listView.setAdapter(adapter);
			if("attach1".equals(from)){
				tvParentAccountTitle.setText("亲账号信息");
				tvUserName.setText(orderBill.getMemberId());
				tvAccountName.setText(orderBill.getMemberName());
				llParentAccount.setVisibility(View.VISIBLE);
			}
		
		}else if("cancel".equals(orderStatus) || "trading_closed".equals(orderStatus)){
			adapter = new OrderDetailsListAdapter(this, orderSkus);
			listView.setAdapter(adapter);
		}else if("paid".equals(orderStatus) || "erp_out_store".equals(orderStatus) || "erp_pick_goods".equals(orderStatus) || "sign".equals(orderStatus) || "refuse_sign".equals(orderStatus)){
			showView(orderBill);
			adapter = new OrderDetailsListAdapter(this, orderSkus);
			listView.setAdapter(adapter);
			// Confirm receipt is offered only for erp_out_store and sign, not for the other
			// statuses in this group.
			if("erp_out_store".equals(orderStatus) || "sign".equals(orderStatus)){
				btnSureReceive.setVisibility(View.VISIBLE);
			}
		}else if("receive".equals(orderStatus)){
			if("normal".equals(from)){  //正常订单
				showView(orderBill);
				dealSuccessAdapter = new OderDealSuccessListAdapter(this, orderSkus); 
				listView.setAdapter(dealSuccessAdapter);
				// Only the button label depends on the item count; both branches recompute the
				// returnable items the same way.
				if(orderSkus.size() != 1){  //多件商品
					btnTh.setText("批量申请退货");
					findCanreturnProduct();  
				}else{
					btnTh.setText("申请退货");
					findCanreturnProduct();
				}
				// A row's apply action sends a one-item list built from orderSkus at that
				// position, which is the same list the adapter shows, together with isSingle "Y"
				// and the receiver details.
				dealSuccessAdapter.setmApplyListener(new OderDealSuccessListAdapter.ApplyListener() {
					@Override
					public void applyPosition(int position) {
						Intent intent = new Intent(ActivityOrderDetails.this,ApplyForRefundActivity.class);
						Bundle bundle = new Bundle();
						List<OrderDetails.MOrderSku> orderSku = new ArrayList<OrderDetails.MOrderSku>();
						orderSku.add(orderSkus.get(position));
						// The list is an ArrayList, which is Serializable; the bundle also needs
						// each MOrderSku to be serializable.
						bundle.putSerializable("orderSku", (Serializable) orderSku);
						bundle.putString("isSingle", "Y");
						bundle.putString("receiveName", orderBill.getReceiverName());
						bundle.putString("receivePhone", orderBill.getReceiverPhone());
						bundle.putString("receiveAddress", orderBill.getReceiverAddress());
						bundle.putString("orderCode", orderCode);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				btnTh.setVisibility(View.VISIBLE);
			}else if("parent".equals(from)){   //亲账号
				tvParentAccountTitle.setText("亲账号信息");
				tvUserName.setText(orderBill.getMemberId());
				tvAccountName.setText(orderBill.getMemberName());
				llParentAccount.setVisibility(View.VISIBLE);
				adapter = new OrderDetailsListAdapter(this, orderSkus);
				listView.setAdapter(adapter);
			}else if("friend".equals(from)){ //友账号
				tvParentAccountTitle.setText("友账号信息");
				tvUserName.setText(orderBill.getMemberId());
				tvAccountName.setText(orderBill.getMemberName());
				llParentAccount.setVisibility(View.VISIBLE);
				adapter = new OrderDetailsListAdapter(this, orderSkus);
				listView.setAdapter(adapter);
			}
		}

		// Scrolls back to the top once the list has been filled; making the list non-focusable
		// keeps it from taking focus when its content loads.
		scrollView.smoothScrollTo(0, 0);
		listView.setFocusable(false);
	}
	
	
	//查找可以申请退货的商品
	private void findCanreturnProduct(){
		// An item can be returned when its return status is "normal" or "cancel". The list is
		// cleared first, so repeated calls never add duplicates. If no item qualifies, the button
		// is disabled and greyed rather than hidden.
		int size = orderSkus.size();
		applyOrderSkus.clear();
		for (int i = 0; i < size; i++) {
			if("normal".equals(orderSkus.get(i).getReturnstatusCode()) || "cancel".equals(orderSkus.get(i).getReturnstatusCode())){
				applyOrderSkus.add(orderSkus.get(i));
			}
		}
		if(applyOrderSkus.size() != 0){
			btnTh.setEnabled(true);
			btnTh.setBackgroundColor(Color.rgb(236, 99, 25)); //可用
		}else{
			btnTh.setEnabled(false);
			btnTh.setBackgroundColor(Color.rgb(175, 174, 174)); //不可用
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rel_indent_back:
			finish();
			break;
		case R.id.btn_indent_history_note:
			// From "attach1", notes open with type "parent" and this screen stays open. From any
			// other origin, the origin itself is the note type, a result code is set, and this
			// screen finishes.
			if("attach1".equals(from)){
				Intent intent = new Intent(ActivityOrderDetails.this,ParentAndFriendNoteActivity.class);
				intent.putExtra("subMemberId", orderBill.getMemberId());
				intent.putExtra("subMemberType", "parent");
				startActivity(intent);
			}else{
				Intent resultIntent = new Intent(ActivityOrderDetails.this,ParentAndFriendNoteActivity.class);
				setResult(RESULT_CODE_ORDER_DETAIL, resultIntent);
				Intent intent = new Intent(ActivityOrderDetails.this,ParentAndFriendNoteActivity.class);
				intent.putExtra("subMemberId", orderBill.getMemberId());
				intent.putExtra("subMemberType", from);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.btn_indent_pay:
			Intent intent = new Intent(this,CheckStandActivity.class);
			intent.putExtra("orderCode", orderCode);
			// The amount sent to the checkout is the order's total amount, not the goods value
			// computed in addDataToView.
			intent.putExtra("orderPayAmount", orderDetails.getTotalAmount());
			startActivity(intent);
			break;
		case R.id.btn_indent_th:
			Intent intentTh = new Intent(this, ActivityBatchReturn.class);
			Bundle bundle = new Bundle();
			// Only the eligible items gathered by findCanreturnProduct are sent, so the return
			// screen never receives items already in a return flow.
			bundle.putSerializable("applyOrderSkus",(Serializable)applyOrderSkus);
			bundle.putString("receiveName", orderBill.getReceiverName());
			bundle.putString("receivePhone", orderBill.getReceiverPhone());
			bundle.putString("receiveAddress", orderBill.getReceiverAddress());
			bundle.putString("orderCode", orderCode);
			intentTh.putExtras(bundle);
			startActivity(intentTh);
			break;
		case R.id.btn_indent_sureReceive:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = LayoutInflater.from(this).inflate(R.layout.alert_receive_product, null);
			TextView title = (TextView) v.findViewById(R.id.tv_alert_receive_title);
			TextView content = (TextView) v.findViewById(R.id.tv_alert_receive_content);
			Button btnCancel = (Button) v.findViewById(R.id.alert_receive_qx);
			Button btnSubmit = (Button) v.findViewById(R.id.alert_receive_qd);
			title.setText("确认收货");
			content.setText("是否要收货？");
			btnCancel.setOnClickListener(this);
			btnSubmit.setOnClickListener(this);
			builder.setView(v);
			builder.create();
			// builder.show() builds and shows the dialog itself; keeping the returned Dialog lets
			// the cancel and submit cases dismiss it.
			dialog = builder.show();
			break;
		case R.id.alert_receive_qx:
			dialog.dismiss();
			break;
		case R.id.alert_receive_qd:
			dialog.dismiss();
			// The dialog is dismissed before the request is sent, so it does not stay open during
			// the network call.
			doReceive();
			break;
		}
	}
	/**
	 * Posts the same token and order code to the receipt endpoint. On success it hides the confirm
	 * button and reloads the details through initData; otherwise the server's msg is shown as a
	 * toast.
	 */
	private void doReceive(){
		stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/confirmRecGoods", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.v("确认收货", s);
				JSONObject obj;
				try {
					obj = new JSONObject(s);
					int status = obj.getInt("status");
					int bizStatus = obj.getInt("bizStatus");
					String msg = obj.getString("msg");
					if(status == 0 && bizStatus == 0){
						ToastTool.MyToast(ActivityOrderDetails.this, msg);
						btnSureReceive.setVisibility(View.GONE);
						initData();
					}else{
						ToastTool.MyToast(ActivityOrderDetails.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastTool.MyToast(ActivityOrderDetails.this, "主人，网络出错啦！");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> maps = new HashMap<String, String>();
				maps.put("token", token);
				maps.put("orderCode", orderCode);
				return maps;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * For "jd" payments, the count row shows the pay amount times 100: "12.34" gives 1234.0, shown
	 * as "1234个". Real pay then reads "￥0.00", since the whole amount is covered by that count.
	 * Every other mode shows the pay amount as real pay.
	 */
	public void showView(OrderDetails.OrderBill orderBill){
		if("jd".equals(orderBill.getPayMode())){
			relJdCounts.setVisibility(View.VISIBLE);
			lineJdCounts.setVisibility(View.VISIBLE);
			relJdToMoney.setVisibility(View.VISIBLE);
			lineJdToMoney.setVisibility(View.VISIBLE);
			tvIndentJdCounts.setText(formatNumJd(Double.parseDouble(orderBill.getOrderPayAmount())*100)+"个");
			tvIndentJdToMoney.setText("￥"+orderBill.getOrderPayAmount());
			tvIndentPayMode.setText(payMode(orderBill.getPayMode()));
			tvIndentRealPay.setText("￥0.00");
			relPayMode.setVisibility(View.VISIBLE);
			linePayMode.setVisibility(View.VISIBLE);
			relRealPay.setVisibility(View.VISIBLE);
			lineRealPay.setVisibility(View.VISIBLE);
		}else{
			tvIndentPayMode.setText(payMode(orderBill.getPayMode()));
			tvIndentRealPay.setText("￥"+orderBill.getOrderPayAmount());
			relPayMode.setVisibility(View.VISIBLE);
			linePayMode.setVisibility(View.VISIBLE);
			relRealPay.setVisibility(View.VISIBLE);
			lineRealPay.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Returns null for any mode not listed, so the pay-mode row is left blank.
	 */
	public String payMode(String mode){
		String pay = null;
		if("alipay".equals(mode)){
			pay = "支付宝支付";
		}else if("wechat".equals(mode)){
			pay = "微信支付";
		}else if("balance".equals(mode)){
			pay = "余额支付";
		}else if("jd".equals(mode)){
			pay = "匠豆支付";
		}else if("when_receive".equals(mode)){
			pay = "货到付款";
		}
		return pay;
	}
	
	// 格式化保留小数点后两位
	public String formatNum(double price) {
			// "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 0.5 → "0.50"
			// and 7.456 → "7.46".
			DecimalFormat df = new DecimalFormat("#0.00");
			return df.format(price);
	}
	public String formatNumJd(double price) {
		// "#0" drops all decimals, rounding half-even by default. This absorbs tiny floating
		// errors from the ×100 in showView, e.g. 1234.0000000000002 → "1234".
		DecimalFormat df = new DecimalFormat("#0");
		return df.format(price);
	}
}
