/*
 * Shows the balance handed in by the launching screen and lets the user open the bill list or
 * start a recharge. The recharge screen is started for a result. When it returns the expected
 * codes, the balance is fetched again by posting the stored token, and the returned figure
 * replaces the displayed text. onCreate sets up the queue, token and base URL before init, and
 * that later fetch needs all three.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额
 */
public class MybalanceActivity extends Activity implements View.OnClickListener{
    private RelativeLayout rl_mybalancefh,rel_balance_bill;
    private TextView tv_mybalance;
    private Button btn_ljrecharge;
    //余额充值请求码
    public  static  final  int REQUEST_CODE_BALANCE=231;
    //声明一个token
    private String  token,url;
    //3.创建一个RequestQueue对象
    private RequestQueue requestQueue;
    //1.声明一个StringRequest对象
    private StringRequest stringRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybalance);
        requestQueue = Volley.newRequestQueue(this);
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url=Util.getUrl(this);
        init();
    }

    public void init() {
        btn_ljrecharge = (Button) findViewById(R.id.btn_ljrecharge);
        rel_balance_bill = (RelativeLayout) findViewById(R.id.rel_balance_bill);
        tv_mybalance = (TextView) findViewById(R.id.tv_mybalance);
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // The initial text is the "balance" extra with a yuan sign in front, so "12.50" is shown
        // as "￥12.50".
        tv_mybalance.setText("￥"+bundle.getString("balance"));
        rl_mybalancefh = (RelativeLayout) findViewById(R.id.rl_mybalancefh);
        btn_ljrecharge.setOnClickListener(this);
        rel_balance_bill.setOnClickListener(this);
        rl_mybalancefh.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_mybalancefh:
                finish();
                break;
            case R.id.rel_balance_bill:
                startActivity(new Intent(this,BillActivity.class));
                break;
            case R.id.btn_ljrecharge:
                Intent intent=new Intent(this,BalanceChargeActivity.class);
                intent.putExtra("from","balance");
                startActivityForResult(intent, REQUEST_CODE_BALANCE);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match. A recharge that is cancelled or returns any other result code
        // leaves the displayed balance unchanged.
        if (requestCode == REQUEST_CODE_BALANCE && resultCode == BalanceChargeActivity.RESULT_CODE_FOR_BALANCE) {
            doSearchBalance();
        }
    }
    /**
     * 查询余额
     */
    private void doSearchBalance(){
        //2.初始化StringRequest对象
        stringRequest = new StringRequest(Request.Method.POST, url+"/app/account/payment/balance/get",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("查询余额",s);
                        try {
                            JSONObject json=new JSONObject(s);
                            int status=json.getInt("status");
                            int bizStatus=json.getInt("bizStatus");
                            // The text view is updated only when status and bizStatus are both 0;
                            // any other pair leaves the current text in place and shows no
                            // message.
                            if (status==0){
                                if (bizStatus==0){
                                    // "data" is fetched as a string and parsed again into an
                                    // object, and acountBalance is then read from it under that
                                    // exact key.
                                    String data=json.getString("data");
                                    JSONObject jsonData=new JSONObject(data);
                                    tv_mybalance.setText(jsonData.getString("acountBalance"));
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed or incomplete reply is only logged, and the old balance
                            // stays on screen.
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley reports request failures here, separately from the status codes checked
                // above.
                ToastTool.MyToast(MybalanceActivity.this, "主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The request body carries only the token.
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                return map;
            }
        };
        //4.将StringRequest对象添加进RequestQueue里面
        requestQueue.add(stringRequest);
    }
}
