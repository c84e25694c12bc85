/*
 * Runs a checkout screen for one order whose code and amount arrive as intent extras. onCreate
 * reads the saved token and base URL, binds the views, then posts the token to fetch the account
 * and JD balances, enabling the balance and JD rows only when each covers the amount. Tapping the
 * balance or JD row opens BalanceAndJDPayActivity with a type of "ye" or "jd". The Alipay row
 * posts the order code, runs the returned sign string through PayTask on a worker thread and
 * reports back through mHandler. A matching charge result re-runs the balance fetch, and both back
 * paths ask for confirmation first.
 */
package com.seldavik.admin.xjg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.seldavik.alipay.PayResult;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every bound view and both buttons of the leave-confirmation dialog use this activity as their
 * click listener, and onClick tells them apart by view id.
 */
public class CheckStandActivity extends AppCompatActivity implements View.OnClickListener{
	private RelativeLayout checkStandBack;
	private LinearLayout payForBalance,payForJd,payForAliPay,payForWeChat,payForDelivery;
	private TextView btnPrepaid;	//充值按钮
	private RelativeLayout btnAboutJd;	//了解京币
	private TextView tvOrderCash,tvNowCash,tvJdBalance;	//订单总额，当前余额，当前京币
	/**
	 * These are raw strings from the balance response, parsed as numbers only when deciding which
	 * pay rows stay enabled.
	 */
	private String JDBalnace,acountBalance;
	private RequestQueue requestQueue;
	private StringRequest stringRequest;
	private Gson gson;
	/**
	 * Both are read once in onCreate; each request path is appended to url.
	 */
	private String token,url;
	/**
	 * Holds the most recently shown confirmation dialog so the continue and leave buttons can
	 * dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Both are taken from the starting intent as strings; orderPayAmount is parsed as a double in
	 * initData and is passed on unchanged to the pay screens.
	 */
	private String orderCode,orderPayAmount;
	/**
	 * onActivityResult refreshes the balances only when this request code comes back together with
	 * the charge screen's own result code.
	 */
	public static final int REQUEST_CODE_CHECK=230;
	/**
	 * Tags the message that carries the Alipay result string to mHandler.
	 */
	private static final int SDK_PAY_FLAG=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkstand);
		Intent intent=getIntent();
		orderCode=intent.getStringExtra("orderCode");
		orderPayAmount=intent.getStringExtra("orderPayAmount");
		requestQueue= Volley.newRequestQueue(this);
		gson = new Gson();
		token=(String)SharedPreferencesUtils.getParam(this,"token","");
		url= Util.getUrl(this);
		// init must run after the extras are read, because it shows orderPayAmount, and before
		// initData, whose callback writes into the views that init looks up.
		init();
		bindListener();
		initData();
	}



	/**
	 * Posts the token to the balance endpoint, and Volley delivers the response on the main
	 * thread, so views are updated directly. When status or bizStatus is not 0, the views and row
	 * states stay as they were.
	 */
	private void initData() {
		stringRequest=new StringRequest(Request.Method.POST, url+"/app/account/payment/balance/get", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
                 Log.v("查询余额匠豆",s);
				try {
					JSONObject json=new JSONObject(s);
					int status= json.getInt("status");
					int bizStatus= json.getInt("bizStatus");
					if(status==0 && bizStatus==0){
						JSONObject jsonData = json.getJSONObject("data");
						acountBalance = jsonData.getString("acountBalance");
						JDBalnace = jsonData.getString("JDBalnace");
						tvNowCash.setText(acountBalance);
					    tvJdBalance.setText(JDBalnace);
                        double payAmount = Double.parseDouble(orderPayAmount);
						// Example: with an amount of "45.5" and a balance of "30.00", the balance
						// row is disabled and greyed with check_stand_enable.
						if (Double.parseDouble(acountBalance) < payAmount){
							payForBalance.setEnabled(false);
							payForBalance.setBackgroundResource(R.color.check_stand_enable);
						}else{
							payForBalance.setEnabled(true);
							payForBalance.setBackgroundResource(R.color.white);
						}

						// JD is compared in hundredths of the amount. For example, 45.5 × 100 is
						// formatted to "4550", so a JD balance of "3000" disables the JD row.
						if (Integer.parseInt(JDBalnace) < Integer.parseInt(formatNum(payAmount * 100))){
							payForJd.setEnabled(false);
							payForJd.setBackgroundResource(R.color.check_stand_enable);
						}else{
							payForJd.setEnabled(true);
							payForJd.setBackgroundResource(R.color.white);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastTool.MyToast(CheckStandActivity.this,"主人，网络出错啦！");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				map.put("token",token);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	private void init() {
		checkStandBack=(RelativeLayout)findViewById(R.id.check_stand_back);
		payForBalance=(LinearLayout)findViewById(R.id.check_stand_PayForBlance);
        payForJd=(LinearLayout)findViewById(R.id.tv_check_stand_PayForJd);
		payForAliPay=(LinearLayout)findViewById(R.id.check_stand_PayForAliPay);
		payForWeChat=(LinearLayout)findViewById(R.id.check_stand_PayForWeChat);
		payForDelivery=(LinearLayout)findViewById(R.id.check_stand_PayForDelivery);
		tvOrderCash=(TextView)findViewById(R.id.tv_check_stand_orderCash);
        tvNowCash=(TextView)findViewById(R.id.tv_check_stand_nowCash);
		btnPrepaid=(TextView)findViewById(R.id.btn_prepaid);
		tvJdBalance=(TextView)findViewById(R.id.tv_check_stand_JdBalance);
		btnAboutJd=(RelativeLayout)findViewById(R.id.btn_about_Jd);
		tvOrderCash.setText("￥"+orderPayAmount);


	}

	private void bindListener(){
		checkStandBack.setOnClickListener(this);
        payForBalance.setOnClickListener(this);
		payForJd.setOnClickListener(this);
		payForAliPay.setOnClickListener(this);
		payForWeChat.setOnClickListener(this);
		payForDelivery.setOnClickListener(this);
		btnPrepaid.setOnClickListener(this);
		btnAboutJd.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.check_stand_back:	//收银台返回确认
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View v = LayoutInflater.from(this).inflate(R.layout.alert_check_stand,null);
				TextView tvContinue = (TextView)v.findViewById(R.id.btn_continue);
				TextView tvGoAway = (TextView)v.findViewById(R.id.btn_go_away);
				tvContinue.setOnClickListener(this);
				tvGoAway.setOnClickListener(this);
				builder.setView(v);
				builder.create();
				// The shown dialog is stored in the field, and the continue and leave cases below
				// dismiss it through that field, so they depend on this having run first.
				dialog = builder.show();
				break;
            case R.id.check_stand_PayForBlance://余额支付
				// The pay screen gets the amount and order code as they are, and this activity is
				// not finished, so it stays on the stack.
				Intent intentForBalance=new Intent(this,BalanceAndJDPayActivity.class);
				intentForBalance.putExtra("type","ye");
				intentForBalance.putExtra("money",orderPayAmount);
				intentForBalance.putExtra("orderCode",orderCode);
				startActivity(intentForBalance);
				break;
			case R.id.btn_prepaid://充值
				Intent intent = new Intent(this,BalanceChargeActivity.class);
				intent.putExtra("from","checkStand");
				// The result is only acted on when the charge screen returns RESULT_CODE_FOR_CHECK as
				// its result code.
				startActivityForResult(intent,REQUEST_CODE_CHECK);
				break;
			case R.id.tv_check_stand_PayForJd://京币支付
				Intent intentForJd=new Intent(this,BalanceAndJDPayActivity.class);
				intentForJd.putExtra("type","jd");
				intentForJd.putExtra("money",orderPayAmount);
				intentForJd.putExtra("orderCode",orderCode);
				startActivity(intentForJd);
				break;
			case R.id.btn_about_Jd://了解京币
				Intent intentAboutJd = new Intent(this,Activity_shbz.class);
				intentAboutJd.putExtra("from","checkStand");
				startActivity(intentAboutJd);
				break;
			case R.id.check_stand_PayForAliPay://支付宝支付
				doAliPay();
				break;
			case R.id.btn_continue:	//收银台返回确认对话框：继续支付
				dialog.dismiss();
				break;
			case R.id.btn_go_away:
				dialog.dismiss();
				// Leaving opens MainActivity at page 2 without finishing this screen.
				Intent intentMain = new Intent(this,MainActivity.class);
				intentMain.putExtra("selectPager",2);
				startActivity(intentMain);
				break;
		}
	}

	/**
	 * Asks the server for a signed order string for orderCode. When status and bizStatus are 0,
	 * the sign field is passed to PayTask.pay on a new thread, and the result comes back to
	 * mHandler as an SDK_PAY_FLAG message.
	 */
	private void doAliPay() {
		stringRequest=new StringRequest(Request.Method.POST, url+"/app/order/payment/byAli", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.v("返回结果",s);
				try {
					JSONObject jsonObject=new JSONObject(s);
					int	status=jsonObject.getInt("status");
					int bizStatus=jsonObject.getInt("bizStatus");
					if(status==0&&bizStatus==0){
						// data is read as a string and then parsed again as its own JSON object.
						String data=jsonObject.getString("data");
						JSONObject jsonData=new JSONObject(data);
						//获取订单信息
						final String orderInfo=jsonData.getString("sign");
						Runnable payRunnable=new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(CheckStandActivity.this);
								String result = alipay.pay(orderInfo, true);
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};
						// The pay call runs off the main thread, and its result only reaches the
						// UI through mHandler.
						Thread payThread=new Thread(payRunnable);
						payThread.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
					ToastTool.MyToast(CheckStandActivity.this,"主人，网络出错啦！");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				map.put("orderCode",orderCode);
				map.put("token",token);
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG:
					PayResult payResult = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000"))
				{
					// The toast shows at once, and MainActivity opens at page 2 after 1500 ms; the
					// pending case below only shows a toast and stays on this screen.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							Intent intent = new Intent(CheckStandActivity.this,MainActivity.class);
							intent.putExtra("selectPager",2);
							startActivity(intent);
						}
					},1500);
					ToastTool.MyToast(CheckStandActivity.this,"支付成功！");
				} else
					{
						// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastTool.MyToast(CheckStandActivity.this,"支付结果确认中！");
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					ToastTool.MyToast(CheckStandActivity.this,"支付失败！");
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							Intent intent = new Intent(CheckStandActivity.this,MainActivity.class);
							intent.putExtra("selectPager",2);
							startActivity(intent);
						}
					},1500);
				}
			}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, including a cancelled charge, leaves the shown balances unchanged.
		if(requestCode==REQUEST_CODE_CHECK&&resultCode==BalanceChargeActivity.RESULT_CODE_FOR_CHECK){
			initData();
		}
	}

	//重写返回键
	@Override
	public void onBackPressed() {
		// The default back behaviour is replaced: the activity is not finished here, and the same
		// dialog as the back view is shown instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.alert_check_stand,null);
		TextView tvContinue = (TextView)v.findViewById(R.id.btn_continue);
		TextView tvGoAway = (TextView)v.findViewById(R.id.btn_go_away);
		tvContinue.setOnClickListener(this);
		tvGoAway.setOnClickListener(this);
		builder.setView(v);
		builder.create();
		dialog = builder.show();
	}

		/**
		 * Formats to a whole-number string with no decimals, using DecimalFormat's default
		 * half-even rounding, so 1.5 and 2.5 both give "2". initData parses the result as an int.
		 */
		public String formatNum(double price){
			DecimalFormat df = new DecimalFormat("#0");
			return df.format(price);
		}

}
