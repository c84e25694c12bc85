/*
 * Tops up the account balance through the Alipay SDK. A submit tap posts the token and the typed
 * amount to the recharge endpoint. On success the reply's "data" string is handed to PayTask on a
 * new worker thread, and the SDK's result string comes back to the main thread through mHandler as
 * an SDK_PAY_FLAG message. There PayResult's resultStatus picks the toast, and the "from" extra
 * picks what happens next: "checkStand" returns RESULT_CODE_FOR_CHECK and finishes, while
 * "balance" opens MainActivity on page 3. isChoose, toggled by the payment icon, must be true
 * before submit does anything.
 */
package com.seldavik.admin.xjg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.seldavik.alipay.PayResult;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额充值
 */
public class BalanceChargeActivity extends Activity implements View.OnClickListener {
    /**
     * Set as the result for a checkout caller after both a successful and a failed payment.
     */
    public static final int RESULT_CODE_FOR_CHECK = 230;
    public static final int RESULT_CODE_FOR_BALANCE = 231;
    private RelativeLayout balanceChargeBack, balanceChargeBill;
    private ImageView aliPayImg;
    private EditText topUpAmount;
    private TextView btnTopUp;
    //是否选中
    private boolean isChoose = true;
    private String from;

    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private String token;
    private String url;

    /**
     * The what value that marks a pay result message; every other what falls to the default case
     * and is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    PayResult payResult = new PayResult((String) msg.obj);
                    // 解析支付宝返回的支付结果
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastTool.MyToast(BalanceChargeActivity.this, "充值成功！");
                        //从结算页面跳转而来
                        if ("checkStand".equals(from)) {
                            Intent intent = new Intent(BalanceChargeActivity.this, CheckStandActivity.class);
                            setResult(RESULT_CODE_FOR_CHECK, intent);
                            finish();
                        }
                        //从我的余额页面跳转而来
                        else if ("balance".equals(from)) {
                            Intent intent = new Intent(BalanceChargeActivity.this, MainActivity.class);
                            intent.putExtra("selectPager", 3);
                            startActivity(intent);
                            finish();
                        }

                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为8000
                        ToastTool.MyToast(BalanceChargeActivity.this, "支付结果确认中！");

                    } else {
                        // 其他值判断为支付失败
                        ToastTool.MyToast(BalanceChargeActivity.this, "充值失败！");
                        //从结算页面跳转而来
                        if ("checkStand".equals(from)) {
                            Intent intent = new Intent(BalanceChargeActivity.this, CheckStandActivity.class);
                            setResult(RESULT_CODE_FOR_CHECK, intent);
                            finish();
                        }
                        //从我的余额页面跳转而来
                        else if ("balance".equals(from)) {
                            Intent intent = new Intent(BalanceChargeActivity.this, MainActivity.class);
                            intent.putExtra("selectPager", 3);
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balancerecharge);
        //创建请求队列
        requestQueue = Volley.newRequestQueue(this);

        //获取令牌，获取服务端地址
        token = (String) SharedPreferencesUtils.getParam(BalanceChargeActivity.this, "token", "");
        url = Util.getUrl(BalanceChargeActivity.this);

        Intent intent = getIntent();
        //"checkStand"-表示从结算页面跳转而来，"balance"-表示从余额页面跳转而来
        from = intent.getStringExtra("from");

        init();

    }

    private void init() {
        balanceChargeBack = (RelativeLayout) findViewById(R.id.rel_balanceChargeBack);
        balanceChargeBill = (RelativeLayout) findViewById(R.id.rel_balanceChargeBill);
        aliPayImg = (ImageView) findViewById(R.id.balance_charge_alipay_img);
        topUpAmount = (EditText) findViewById(R.id.balance_charge_top_up_amount);
        btnTopUp = (TextView) findViewById(R.id.btn_sure_top_up_charge);

        //点击事件
        balanceChargeBack.setOnClickListener(this);
        balanceChargeBill.setOnClickListener(this);
        aliPayImg.setOnClickListener(this);
        btnTopUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rel_balanceChargeBack:
                finish();
                break;
            case R.id.rel_balanceChargeBill:
                Intent intent = new Intent(BalanceChargeActivity.this, BillActivity.class);
                startActivity(intent);
                break;
            case R.id.balance_charge_alipay_img:
                if (isChoose) {
                    aliPayImg.setBackgroundResource(R.drawable.buttondefault);
                    isChoose = false;
                } else {
                    aliPayImg.setBackgroundResource(R.drawable.button_selected);
                    isChoose = true;
                }
                break;
            case R.id.btn_sure_top_up_charge:
                final String topUpAmountNum = topUpAmount.getText().toString();
                if (!isChoose) {
                    ToastTool.MyToast(BalanceChargeActivity.this, "请选择支付方式！");
                } else {
                    // Only empty input is caught; the amount is otherwise sent exactly as typed.
                    if ("".equals(topUpAmountNum) || topUpAmountNum == null) {
                        ToastTool.MyToast(BalanceChargeActivity.this, "请输入充值金额！");
                    } else {
                        doTopUpAmount(topUpAmountNum);
                    }
                }
                break;
        }
    }

    //支付宝支付接口
    private void doTopUpAmount(final String topUpAmountNum) {
        // POSTs the token and amount to the recharge endpoint. Only status 0 with bizStatus 0
        // starts a payment; any other reply shows nothing, and JSON errors are only printed.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/recharge/byAli", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("充值", response);
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        final String data = json.getString("data");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // pay blocks until the SDK returns its result string, which is why
                                // this runs on its own thread rather than in onResponse on the
                                // main thread.
                                PayTask alipay = new PayTask(BalanceChargeActivity.this);
                                String result = alipay.pay(data, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // Sending through mHandler moves the result from the pay thread
                                // back to the main thread.
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 在子线程中调用支付
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastTool.MyToast(BalanceChargeActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("amount", topUpAmountNum);
                return params;
            }
        };
        // Each submit tap that passes the checks enqueues a separate request; the button stays
        // enabled while one is pending.
        requestQueue.add(stringRequest);
    }
}
