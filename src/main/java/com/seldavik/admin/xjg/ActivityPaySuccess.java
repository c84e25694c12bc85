/*
 * Shows a payment-success screen whose labels depend on the "type" extra ("ye" for balance, "jd"
 * for 匠豆), fetches the current balances with one POST request, and returns to MainActivity on page
 * 2. The return happens either three seconds after onCreate or when the user taps one of the two
 * buttons. onCreate reads the token and base url first, because the request URL and getParams use
 * them. init runs before initData so the view fields exist before the response callback writes to
 * them. The Handler and Runnable pair is the auto-return timer, and each click path removes it so
 * MainActivity is not started a second time.
 */
package com.seldavik.admin.xjg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目：XJG
 * 作用：支付成功界面（余额和匠豆）
 *解释：两种逻辑，当选择余额支付时，传 "ye"到这个界面，当选择匠豆支付时，传 "jd"过来
 */
public class ActivityPaySuccess extends AppCompatActivity implements View.OnClickListener {

    private RequestQueue requestQueue;//请求队列
    private String token,url;
    private TextView tvPaySuccessTitle,tvPaySuccessInfo,tvPaySuccessCurrentTitle,tvPaySuccessCurrentValue,btnPaySuccessToOrder;//标题，信息，当前标题，当前数额，返回订单的 button
    private RelativeLayout paySuccessBack;//返回键
    private StringRequest stringRequest;
    private String type,acountBalance,JDBalnace;
    private Runnable runnable;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balancepay);
        // Defaults to "" when no token is stored; it is the only parameter sent in getParams.
        token = (String) SharedPreferencesUtils.getParam(ActivityPaySuccess.this,"token","");//token
        url = Util.getUrl(ActivityPaySuccess.this);//url
        // If the extra is missing, type is null, so neither the "ye" nor the "jd" branch matches
        // in init or onResponse, and no label or value text is set by this class.
        type = getIntent().getStringExtra("type");//过来的参数，余额是ye，匠豆是jd
        requestQueue = Volley.newRequestQueue(this);
        init();
        initData();
        handler = new Handler();
        // The runnable is kept in a field so onClick can pass the same instance to
        // removeCallbacks.
        runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivityPaySuccess.this,
                        MainActivity.class);
                intent.putExtra("selectPager", 2);
                startActivity(intent);
            }
        };
        // The delay is in milliseconds, so 3000 is three seconds; a tap on either button before
        // then removes this callback.
        handler.postDelayed(runnable, 3000);// 打开定时器，3秒后执行跳转到MainActivity
    }

    private void initData() {
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/payment/balance/get", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("查询余额匠豆",response);
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    int bizStatus = object.getInt("bizStatus");
                    // Both codes must be 0; otherwise the value text is left unchanged, and a
                    // JSONException is only printed.
                    if (status == 0 && bizStatus == 0){
                        JSONObject data = object.getJSONObject("data");
                        acountBalance = data.getString("acountBalance");
                        JDBalnace = data.getString("JDBalnace");
                        // Both balances are stored, but only the one matching type is shown; for
                        // example "ye" with acountBalance "12.50" shows "￥12.50元", and "jd" with
                        // JDBalnace "30" shows "30个".
                        if ("ye".equals(type)){
                            tvPaySuccessCurrentValue.setText("￥"+acountBalance+"元");
                        }else if ("jd".equals(type)){
                            tvPaySuccessCurrentValue.setText(JDBalnace+"个");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored here; the timer still returns the user to MainActivity.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void init() {
        paySuccessBack = (RelativeLayout) findViewById(R.id.pay_success_back);
        tvPaySuccessTitle = (TextView) findViewById(R.id.tv_pay_success_title);
        tvPaySuccessInfo = (TextView) findViewById(R.id.tv_pay_success_info);
        tvPaySuccessCurrentTitle = (TextView) findViewById(R.id.tv_pay_success_currentTitle);
        tvPaySuccessCurrentValue = (TextView) findViewById(R.id.tv_pay_success_currentValue);
        btnPaySuccessToOrder = (TextView) findViewById(R.id.btn_go_back_order);
        // 根据type值，来改变当前界面显示的文字，当type=ye的时候，使用余额支付，当type=jd的时候，使用匠豆支付
        if ("ye".equals(type)) {
            tvPaySuccessTitle.setText("余额支付");
            tvPaySuccessInfo.setText("余额支付成功");
            tvPaySuccessCurrentTitle.setText("当前余额");
        } else if ("jd".equals(type)) {
            tvPaySuccessTitle.setText("匠豆支付");
            tvPaySuccessInfo.setText("匠豆支付成功");
            tvPaySuccessCurrentTitle.setText("剩余匠豆");
        }
        // 注册监听事件
        paySuccessBack.setOnClickListener(this);
        btnPaySuccessToOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both the back area and the order button open MainActivity with selectPager 2 and cancel
        // the pending timer.
        switch (v.getId()) {
            case R.id.pay_success_back:
                Intent intent1 = new Intent(ActivityPaySuccess.this,
                        MainActivity.class);
                intent1.putExtra("selectPager", 2);
                startActivity(intent1);
                handler.removeCallbacks(runnable);
                break;
            case R.id.btn_go_back_order:
                Intent intent = new Intent(ActivityPaySuccess.this,
                        MainActivity.class);
                intent.putExtra("selectPager", 2);
                startActivity(intent);
                handler.removeCallbacks(runnable);
                break;
        }
    }
}
