/*
 * Shows the user's balance and bean count and routes taps on the entry rows to the account
 * screens. onCreateView reads the saved token and base URL, creates a Volley queue, registers a
 * receiver for the refresh action and fires one balance query. The response fills the two text
 * views and the balance and bean fields that are later passed to the detail screens. The query
 * reruns when the message center returns with its result code, or when the refresh broadcast
 * arrives; the broadcast path re-reads the token and URL first. onDestroy unregisters the receiver
 * that onCreateView registered.
 */
package com.seldavik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.seldavik.admin.xjg.AcoutmanageActivity;
import com.seldavik.admin.xjg.Activity_shbz;
import com.seldavik.admin.xjg.AdressmanageActivity;
import com.seldavik.admin.xjg.MessageCenterActivity;
import com.seldavik.admin.xjg.MybalanceActivity;
import com.seldavik.admin.xjg.MymasterbeanActivity;
import com.seldavik.admin.xjg.ProductlibraryActivity;
import com.seldavik.admin.xjg.R;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心（主页第4页）：余额、匠豆，以及各个入口
 */
public class FragmentMaster extends Fragment implements View.OnClickListener {
    //消息中心请求码，与其结果码相同
    public static final int REQUEST_CODE_CENTER = 120;
    /**
     * token and url are set in onCreateView and replaced by the receiver; each balance request
     * sends whatever they hold at that moment.
     */
    private String token;
    private String url;
    private RequestQueue requestQueue;
    /**
     * Holds only the most recent request; each initData call replaces it.
     */
    private StringRequest stringRequest;
    private MyReceiver receiver;

    private TextView tv_balance;//余额
    private TextView tv_bean;//匠豆
    private RelativeLayout rl_mybalance;//我的余额
    private RelativeLayout rl_masterbean;//我的匠豆
    private RelativeLayout rl_messagecenter;//消息中心
    private RelativeLayout rl_productlibrary;//产品库
    private RelativeLayout rl_adressmanage;//地址管理
    private RelativeLayout rl_acoutmanage;//账户管理
    private RelativeLayout rl_shbz;//售后保障
    private RelativeLayout rl_gmxz;//购买须知
    /**
     * Both start empty and change only after a successful response, so a tap on the balance or
     * bean row before the query returns passes empty strings on.
     */
    private String balance = "";
    private String bean = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("FRAGMENT", ">>4");
        View view = inflater.inflate(R.layout.fragment_master, null);
        token = (String) SharedPreferencesUtils.getParam(getActivity(), "token", "");
        url = Util.getUrl(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        //注册接收器
        IntentFilter intentFilter = new IntentFilter("com.seldavik.master.refresh");
        receiver = new MyReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
        // init must run before initData, because the response callback writes to tv_balance and
        // tv_bean.
        init(view);
        initData();
        return view;
    }

    private void init(View view) {
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_bean = (TextView) view.findViewById(R.id.tv_bean);
        rl_mybalance = (RelativeLayout) view.findViewById(R.id.rl_mybalance);
        rl_masterbean = (RelativeLayout) view.findViewById(R.id.rl_masterbean);
        rl_messagecenter = (RelativeLayout) view.findViewById(R.id.rl_messagecenter);
        rl_productlibrary = (RelativeLayout) view.findViewById(R.id.rl_productlibrary);
        rl_adressmanage = (RelativeLayout) view.findViewById(R.id.rl_adressmanage);
        rl_acoutmanage = (RelativeLayout) view.findViewById(R.id.rl_acoutmanage);
        rl_shbz = (RelativeLayout) view.findViewById(R.id.rl_shbz);
        rl_gmxz = (RelativeLayout) view.findViewById(R.id.rl_gmxz);
        rl_mybalance.setOnClickListener(this);
        rl_masterbean.setOnClickListener(this);
        rl_messagecenter.setOnClickListener(this);
        rl_productlibrary.setOnClickListener(this);
        rl_adressmanage.setOnClickListener(this);
        rl_acoutmanage.setOnClickListener(this);
        rl_shbz.setOnClickListener(this);
        rl_gmxz.setOnClickListener(this);
    }

    /**
     * 查询余额和匠豆
     */
    private void initData() {
        // POSTs the token as a form parameter to the balance path under the configured base URL.
        // Volley delivers the callbacks on the main thread, so the views can be updated directly.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/payment/balance/get", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("查询余额", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    // Both codes must be 0. Any other pair leaves the views and the stored values
                    // unchanged and shows no message.
                    if (status == 0 && bizStatus == 0) {
                        // The data value is taken as a string and parsed again into its own
                        // JSONObject.
                        JSONObject data = new JSONObject(json.getString("data"));
                        // The key spellings acountBalance and JDBalnace must match the response
                        // exactly; a missing key throws JSONException, which is only printed.
                        balance = data.getString("acountBalance");
                        bean = data.getString("JDBalnace");
                        // Example: a balance of 12.50 shows as ￥12.50, and a bean count of 30
                        // shows as 30个.
                        tv_balance.setText("￥" + balance);
                        tv_bean.setText(bean + "个");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any network or HTTP failure shows a single toast, and the previous values stay
                // on screen.
                ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams supplies the form body, with the token as its only parameter.
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_mybalance:   //我的余额
                intent = new Intent(getActivity(), MybalanceActivity.class);
                intent.putExtra("balance", balance);
                startActivity(intent);
                break;
            case R.id.rl_masterbean:   //我的匠豆
                intent = new Intent(getActivity(), MymasterbeanActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
                break;
            case R.id.rl_messagecenter:   //消息中心
                intent = new Intent(getActivity(), MessageCenterActivity.class);
                // Started for a result, so that onActivityResult can rerun the balance query when
                // the message center finishes with its result code.
                startActivityForResult(intent, REQUEST_CODE_CENTER);
                break;
            case R.id.rl_productlibrary:   //产品库
                startActivity(new Intent(getActivity(), ProductlibraryActivity.class));
                break;
            case R.id.rl_adressmanage:   //地址管理
                startActivity(new Intent(getActivity(), AdressmanageActivity.class));
                break;
            case R.id.rl_acoutmanage:   //账户管理
                startActivity(new Intent(getActivity(), AcoutmanageActivity.class));
                break;
            case R.id.rl_shbz:   //售后保障
                intent = new Intent(getActivity(), Activity_shbz.class);
                // The after-sales and purchase-notice rows open the same activity and differ only
                // in the from extra, shbz or gmxz.
                intent.putExtra("from", "shbz");
                startActivity(intent);
                break;
            case R.id.rl_gmxz:   //购买须知
                intent = new Intent(getActivity(), Activity_shbz.class);
                intent.putExtra("from", "gmxz");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从消息中心返回，刷新
        if (requestCode == REQUEST_CODE_CENTER && resultCode == MessageCenterActivity.RESULT_CODE_CENTER) {
            // The query reruns only when both codes match; any other request or result code leaves
            // the shown values as they are.
            initData();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; without it the activity would keep a
        // reference to this receiver.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so it can reach the fragment's token, url and initData.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.seldavik.master.refresh")) {
                // Re-reads the token and URL before querying, so values saved after onCreateView
                // are used.
                token = (String) SharedPreferencesUtils.getParam(getActivity(), "token", "");
                url = Util.getUrl(getActivity());
                initData();
            }
        }
    }
}
