/*
 * Collects a payment password and pays one order, either from the account balance or in jd units,
 * chosen by the "type" extra ("ye" or "jd"). onCreate reads money, orderCode, the stored token and
 * the server address, then init fills the labels. A submit tap posts token, orderCode and password
 * to the matching endpoint through one Volley queue. Both reply handlers follow one flow: success
 * clears the stored wrong-password count and opens the success screen, while bizStatus 801 raises
 * that count and shows either a retry dialog or, on the third miss, a lockout dialog that wipes
 * stored preferences and opens the main screen after three seconds. The dialog field links those
 * handlers to onClick and onDestroy.
 */
package com.seldavik.admin.xjg;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额支付和匠豆支付
 */
public class BalanceAndJDPayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code used by both paths that open the password reset screen: the link on this page
     * and the button in the retry dialog.
     */
    public static final int REQUEST_CODE_BJ = 232;
    private RelativeLayout BJBack, BJFindPwd;
    private TextView BJTitle, BJPayName, BJPayMoney, BJPayUnit, BJCommit;
    private EditText BJPwd;
    /**
     * "ye" selects the balance endpoint and "jd" the jd endpoint; any other value leaves the
     * labels as laid out and makes submit send no request.
     */
    private String type;
    private String token;
    /**
     * money is the decimal amount from the intent, shown as is for "ye" and multiplied by 100 for
     * "jd"; orderCode is only passed on to the server.
     */
    private String money, orderCode;
    private String url;
    private RequestQueue requestQueue;
    /**
     * Holds only the most recent request, so onDestroy can cancel the one still pending.
     */
    private StringRequest stringRequest;
    /**
     * Working copy of the persisted "inputPassWord" count. The stored value is re-read on each 801
     * reply, so the count survives leaving this screen and is reset only by a successful payment.
     */
    private int inputPassWord;
    /**
     * Last dialog shown by an 801 reply; the retry dialog's buttons and onDestroy dismiss it
     * through this field.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_and_jdpay);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        money = intent.getStringExtra("money");
        orderCode = intent.getStringExtra("orderCode");

        // Falls back to an empty string when no token is stored, and that value is sent as is.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        //获取服务器地址
        url = Util.getUrl(BalanceAndJDPayActivity.this);

        //创建请求队列
        requestQueue = Volley.newRequestQueue(this);
        // Must run after setContentView and after type and money are read, because init looks up
        // views and formats money by type.
        init();
    }

    private void init() {
        BJBack = (RelativeLayout) findViewById(R.id.balance_jd_back);
        BJFindPwd = (RelativeLayout) findViewById(R.id.balance_jd_findPassword);
        BJTitle = (TextView) findViewById(R.id.balance_jd_title);
        BJPayName = (TextView) findViewById(R.id.balance_jd_payName);
        BJPayMoney = (TextView) findViewById(R.id.balance_jd_money);
        BJPayUnit = (TextView) findViewById(R.id.balance_jd_unit);
        BJCommit = (TextView) findViewById(R.id.btn_balance_jd_submit);
        BJPwd = (EditText) findViewById(R.id.balance_jd_password);

        //点击事件
        BJBack.setOnClickListener(this);
        BJFindPwd.setOnClickListener(this);
        BJCommit.setOnClickListener(this);

        // Example: money "12.5" gives 12.5 * 100 = 1250.0, which formatNum shows as "1250" with
        // the unit 个. parseDouble throws if money is absent or not a number.
        if ("jd".equals(type)) {
            BJTitle.setText("匠豆支付");
            BJPayName.setText("需付匠豆");
            double jdNum = Double.parseDouble(money) * 100;
            BJPayMoney.setText(formatNum(jdNum) + "");
            BJPayUnit.setText("个");
        } else if ("ye".equals(type)) {
            // For "ye" only the amount is set; title, name and unit keep the layout's text.
            BJPayMoney.setText(money);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This id and rel_findPassword belong to the retry dialog's layout, not the
            // activity's. They reach this method because the 801 branch sets this activity as
            // their listener, so dialog is already set when they are tapped.
            case R.id.rel_reInput:  //密码错误后重新输入
                dialog.dismiss();
                break;
            case R.id.rel_findPassword:  //密码错误后修改密码
                dialog.dismiss();
                Intent intentPwd = new Intent(BalanceAndJDPayActivity.this, PersonRegisterActivity.class);
                intentPwd.putExtra("isForget", "isForget");
                intentPwd.putExtra("come", "pay");
                startActivityForResult(intentPwd, REQUEST_CODE_BJ);
                break;
            case R.id.balance_jd_back:
                finish();
                break;
            case R.id.btn_balance_jd_submit:
                // Disabled first so a second tap cannot send a second payment while one is
                // pending. A network error and every answer but success turn it back on.
                BJCommit.setEnabled(false);
                String pwd = BJPwd.getText().toString();
                // Only empty input is caught here: no request is sent and the button is enabled
                // again at once.
                if ("".equals(pwd) || pwd == null) {
                    ToastTool.MyToast(BalanceAndJDPayActivity.this, "请输入密码！");
                    BJCommit.setEnabled(true);
                } else {
                    if (pwd != null) {
                        // The same type check as in init decides which endpoint receives the
                        // password.
                        if ("ye".equals(type)) {
                            doPayByBalance(pwd);
                        } else if ("jd".equals(type)) {
                            doPayByJd(pwd);
                        }
                    }
                }
                break;
            // Opens the same reset screen as the dialog button, with no dialog to close first.
            case R.id.balance_jd_findPassword:
                Intent intent = new Intent(BalanceAndJDPayActivity.this, PersonRegisterActivity.class);
                intent.putExtra("isForget", "isForget");
                intent.putExtra("come", "pay");
                startActivityForResult(intent, REQUEST_CODE_BJ);
                break;
        }
    }

    //余额支付
    private void doPayByBalance(final String pwd) {
        // POSTs the form fields from getParams to the balance endpoint. Replies are sorted by
        // status and bizStatus: both 0 means success, 801 means wrong password, and bizStatus 1 or
        // any other code shows the server's msg. A reply that is not JSON, or that lacks one of
        // the three keys, ends in the catch block, which only prints the stack trace and does not
        // enable the button again.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/payment/byBalance", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("余额支付", response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    // getInt and getString throw JSONException when the key is missing, so this
                    // line and the next two decide whether any branch runs.
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    String msg = json.getString("msg");
                    //支付成功
                    if (status == 0 && bizStatus == 0) {
                        // A successful payment resets the shared miss count to 0, so the next
                        // wrong password starts again at 2 tries left.
                        SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "inputPassWord", 0);
                        Intent intent = new Intent(BalanceAndJDPayActivity.this, ActivityPaySuccess.class);
                        intent.putExtra("type", "ye");
                        startActivity(intent);
                        // Finishing here means Back from the success screen does not return to
                        // this paid order.
                        finish();
                    }
                    //支付失败，提示服务端返回的信息
                    else if (status == 0 && bizStatus == 1) {
                        BJCommit.setEnabled(true);
                        ToastTool.MyToast(BalanceAndJDPayActivity.this, msg);
                    }
                    //密码错误，提示剩余输入次数
                    else if (status == 0 && bizStatus == 801) {
                        BJCommit.setEnabled(true);
                        // The count is always written as an int, here and in both success
                        // branches, so the cast reads it back. The default of 0 makes the first
                        // miss count 1.
                        inputPassWord = (int) SharedPreferencesUtils.getParam(BalanceAndJDPayActivity.this, "inputPassWord", 0);
                        inputPassWord++;
                        SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "inputPassWord", inputPassWord);

                        // Three wrong entries since the last payment. Count 1 shows 3 - 1 = 2 tries
                        // left and count 2 shows 1 left; count 3 or more goes to the lockout branch.
                        if (inputPassWord < 3) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BalanceAndJDPayActivity.this);
                            View v = LayoutInflater.from(BalanceAndJDPayActivity.this).inflate(R.layout.dialog_input_password, null);

                            TextView title = (TextView) v.findViewById(R.id.alert_input_title);
                            RelativeLayout reInput = (RelativeLayout) v.findViewById(R.id.rel_reInput);
                            RelativeLayout findPassWord = (RelativeLayout) v.findViewById(R.id.rel_findPassword);
                            // Example: a stored count of 1 is raised to 2, and the title shows 3 -
                            // 2 = 1 remaining try.
                            title.setText("密码不正确，您还可以输入" + (3 - inputPassWord) + "次");

                            // Both buttons route to onClick, which tells them apart by id.
                            reInput.setOnClickListener(BalanceAndJDPayActivity.this);
                            findPassWord.setOnClickListener(BalanceAndJDPayActivity.this);

                            //将创建的布局view传递到该Builder中
                            builder.setView(v);
                            //创建
                            builder.create();
                            //显示
                            dialog = builder.show();

                        } else {
                            // The lockout layout is shown without any click listeners attached.
                            AlertDialog.Builder builder = new AlertDialog.Builder(BalanceAndJDPayActivity.this);
                            View v = LayoutInflater.from(BalanceAndJDPayActivity.this).inflate(R.layout.alert_input_erro, null);

                            //将创建的布局view传递到该Builder中
                            builder.setView(v);
                            //创建
                            builder.create();
                            //显示
                            dialog = builder.show();

                            //清空本地数据，只保留城市、站点等信息
                            String cityName = (String) SharedPreferencesUtils.getParam(BalanceAndJDPayActivity.this, "cityName", "");
                            int cityId = (int) SharedPreferencesUtils.getParam(BalanceAndJDPayActivity.this, "selectedCityId", 0);
                            String siteUrl = (String) SharedPreferencesUtils.getParam(BalanceAndJDPayActivity.this, "siteUrl", "");
                            SharedPreferencesUtils.deleteAll(BalanceAndJDPayActivity.this);
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "selectedCityId", cityId);
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "cityName", cityName);
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "firstUse", "N");
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "firstChooseStation", "N");
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "siteUrl", siteUrl);

                            //延时3s跳转到首页
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Intent intentMain = new Intent(BalanceAndJDPayActivity.this, MainActivity.class);
                                    intentMain.putExtra("selectPager", 0);
                                    startActivity(intentMain);
                                }
                            }, 3000);
                        }
                    }
                    //其他结果，提示服务端返回的信息
                    else {
                        BJCommit.setEnabled(true);
                        ToastTool.MyToast(BalanceAndJDPayActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error enables the button again so the user can retry with the same
                // password.
                BJCommit.setEnabled(true);
                ToastTool.MyToast(BalanceAndJDPayActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so token, orderCode and the
                // captured pwd are sent as form fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("orderCode", orderCode);
                params.put("pwd", pwd);
                return params;
            }
        };
        // Adding the request starts it; each submit replaces stringRequest, so onDestroy can
        // cancel only the latest one.
        requestQueue.add(stringRequest);
    }

    //匠豆支付
    private void doPayByJd(final String pwd) {
        // Same flow as doPayByBalance against the jd endpoint, with "jd" passed to the success
        // screen. Both paths use the one "inputPassWord" key, so misses on either path add up
        // toward the lockout.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/payment/byJd", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("匠豆支付", response);
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    String msg = json.getString("msg");
                    //支付成功
                    if (status == 0 && bizStatus == 0) {
                        SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "inputPassWord", 0);
                        Intent intent = new Intent(BalanceAndJDPayActivity.this, ActivityPaySuccess.class);
                        intent.putExtra("type", "jd");
                        startActivity(intent);
                        finish();
                    }
                    //支付失败，提示服务端返回的信息
                    else if (status == 0 && bizStatus == 1) {
                        BJCommit.setEnabled(true);
                        ToastTool.MyToast(BalanceAndJDPayActivity.this, msg);
                    }
                    //密码错误，提示剩余输入次数
                    else if (status == 0 && bizStatus == 801) {
                        BJCommit.setEnabled(true);
                        inputPassWord = (int) SharedPreferencesUtils.getParam(BalanceAndJDPayActivity.this, "inputPassWord", 0);
                        inputPassWord++;
                        SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "inputPassWord", inputPassWord);

                        // The same threshold as the balance path applies to the shared count: 1
                        // and 2 show the retry dialog, 3 or more locks out.
                        if (inputPassWord < 3) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BalanceAndJDPayActivity.this);
                            View v = LayoutInflater.from(BalanceAndJDPayActivity.this).inflate(R.layout.dialog_input_password, null);

                            TextView title = (TextView) v.findViewById(R.id.alert_input_title);
                            RelativeLayout reInput = (RelativeLayout) v.findViewById(R.id.rel_reInput);
                            RelativeLayout findPassWord = (RelativeLayout) v.findViewById(R.id.rel_findPassword);
                            title.setText("密码不正确，您还可以输入" + (3 - inputPassWord) + "次");

                            reInput.setOnClickListener(BalanceAndJDPayActivity.this);
                            findPassWord.setOnClickListener(BalanceAndJDPayActivity.this);

                            //将创建的布局view传递到该Builder中
                            builder.setView(v);
                            //创建
                            builder.create();
                            //显示
                            dialog = builder.show();

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BalanceAndJDPayActivity.this);
                            View v = LayoutInflater.from(BalanceAndJDPayActivity.this).inflate(R.layout.alert_input_erro, null);

                            //将创建的布局view传递到该Builder中
                            builder.setView(v);
                            //创建
                            builder.create();
                            //显示
                            dialog = builder.show();

                            //清空本地数据，只保留城市、站点等信息
                            String cityName = (String) SharedPreferencesUtils.getParam(BalanceAndJDPayActivity.this, "cityName", "");
                            int cityId = (int) SharedPreferencesUtils.getParam(BalanceAndJDPayActivity.this, "selectedCityId", 0);
                            String siteUrl = (String) SharedPreferencesUtils.getParam(BalanceAndJDPayActivity.this, "siteUrl", "");
                            SharedPreferencesUtils.deleteAll(BalanceAndJDPayActivity.this);
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "selectedCityId", cityId);
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "cityName", cityName);
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "firstUse", "N");
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "firstChooseStation", "N");
                            SharedPreferencesUtils.setParam(BalanceAndJDPayActivity.this, "siteUrl", siteUrl);

                            //延时3s跳转到首页
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Intent intentMain = new Intent(BalanceAndJDPayActivity.this, MainActivity.class);
                                    intentMain.putExtra("selectPager", 0);
                                    startActivity(intentMain);
                                }
                            }, 3000);
                        }
                    }
                    //其他结果，提示服务端返回的信息
                    else {
                        BJCommit.setEnabled(true);
                        ToastTool.MyToast(BalanceAndJDPayActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BJCommit.setEnabled(true);
                ToastTool.MyToast(BalanceAndJDPayActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("orderCode", orderCode);
                params.put("pwd", pwd);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    //数值格式化，转成整数
    public String formatNum(double price) {
        DecimalFormat df = new DecimalFormat("#0");
        return df.format(price);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁
        if(dialog != null){
            // Dismissing before the window goes away keeps a showing dialog from outliving its
            // activity.
            dialog.dismiss();
        }
        // A reply still on its way would show its dialog on this closed screen.
        if(stringRequest != null){
            stringRequest.cancel();
        }
    }
}
