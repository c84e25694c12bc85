/*
 * Shows one message fetched from the server by its id and, for account-binding messages, lets the
 * user accept or refuse the binding. onCreate loads the saved token and base URL and builds one
 * Volley queue, then init wires the views and posts getDetail with the token and the msgID from
 * the launching Intent. The response fills the time and content views. When referType is "2" it
 * shows the accept/refuse panel and keeps the two ids from referID for the later bind request;
 * other types are marked read at once through markRead. Both exit paths return RESULT_CODE_NUMBER
 * to the caller.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class AccountNumberdetailActivity extends Activity implements View.OnClickListener {
    private LinearLayout ll_details_account;
    private TextView detailTime, detailCount;
    private Button btn_details_refuse, btn_details_agree;
    private RelativeLayout rlDetailfh;
    /**
     * Each request is built inside its handler and kept in a field; every click on a button builds
     * and queues a new request.
     */
    private StringRequest stringRequest, readRequest, refuseRequest, agreeRequest;
    private RequestQueue requestQueue;
    /**
     * Set once in init and sent with every request this screen makes.
     */
    private int msgID;
    /**
     * memberId and subMemberId are only assigned when the detail response has referType "2"; the
     * accept and refuse requests send them.
     */
    private String url, memberId, subMemberId, status;
    private String token;
    /**
     * Set as the result code by both the back key and the back row, with an Intent that carries no
     * extras, so the code alone tells the caller this screen was left.
     */
    public static final int RESULT_CODE_NUMBER = 7;   //返回账号数据界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seedetail);
        // Falls back to "" when no token has been saved; it is sent as the "token" form field.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        // This one queue is shared by the detail, read, accept and refuse requests.
        requestQueue = Volley.newRequestQueue(this);
        init();
    }

    private void init() {
        detailTime = (TextView) findViewById(R.id.tv_detailtime);
        detailCount = (TextView) findViewById(R.id.tv_detailcount);
        rlDetailfh = (RelativeLayout) findViewById(R.id.rl_detailfh);
        ll_details_account = (LinearLayout) findViewById(R.id.ll_details_account);
        btn_details_refuse = (Button) findViewById(R.id.btn_details_refuse);
        btn_details_agree = (Button) findViewById(R.id.btn_details_agree);
        btn_details_agree.setOnClickListener(this);
        btn_details_refuse.setOnClickListener(this);
        rlDetailfh.setOnClickListener(this);
        // The launching Intent must carry extras with the int "nummsgID"; getInt gives 0 when that
        // key is absent.
        msgID = getIntent().getExtras().getInt("nummsgID");
        // Volley sends the map from getParams below as the POST form body.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    Log.v("关系状态", s);
                    JSONObject object = new JSONObject(s);
                    // "data" holds a nested JSON object read as a string and parsed again; a
                    // missing key throws JSONException, which is caught below, and the views then
                    // stay unfilled.
                    String data = object.getString("data");
                    JSONObject jsondata = new JSONObject(data);
                    String sendTime = jsondata.getString("sendTime");
                    String msgContent = jsondata.getString("msgContent");
                    String referType = jsondata.getString("referType");
                    // The click handlers declare their own local int status, so this field is only
                    // read within this response.
                    status = jsondata.getString("status");
                    if ("2".equals(referType)) {
                        ll_details_account.setVisibility(View.VISIBLE);
                        String referID = jsondata.getString("referID");
                        // referID is read as a comma-separated pair: "12,34" gives memberId "12"
                        // and subMemberId "34".
                        memberId = referID.split(",")[0];
                        subMemberId = referID.split(",")[1];
                        // A "read" binding message has already been answered, so both buttons are
                        // greyed and disabled to stop a second answer.
                        if ("read".equals(status)) {
                            btn_details_agree.setEnabled(false);
                            btn_details_refuse.setEnabled(false);
                            btn_details_agree.setBackgroundResource(R.color.gray1);
                            btn_details_refuse.setBackgroundResource(R.color.gray1);
                        }
                    } else {
                        // Non-binding messages are marked read as soon as they are shown; binding
                        // messages only become read after a successful accept or refuse.
                        ll_details_account.setVisibility(View.GONE);
                        markRead();
                    }
                    detailTime.setText(sendTime);
                    detailCount.setText(msgContent);
                    //状态status判断是否是已读，如果是已读则按钮背景灰色 ，按钮不能点击
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only a toast appears; nothing is retried and the views stay
                // empty.
                ToastTool.MyToast(AccountNumberdetailActivity.this, "网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                map.put("msgID", msgID + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    //状态变成已读

    public void markRead() {
        // Reports to the server that the message is read, without waiting for the outcome: both
        // listeners are empty, so a failure goes unnoticed and the screen does not change.
        readRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/updMsgStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parmeter = new HashMap<String, String>();
                parmeter.put("token", token);
                parmeter.put("msgID", msgID + "");
                parmeter.put("status", "read");
                return parmeter;
            }
        };
        requestQueue.add(readRequest);
    }
    //返回

    @Override
    public void onBackPressed() {
        // Sets the result before finishing so the caller receives RESULT_CODE_NUMBER instead of
        // the default canceled result.
        Intent intent = new Intent(this, AccountNumberActivity.class);
        setResult(RESULT_CODE_NUMBER, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_detailfh:       //返回到账号消息列表页面
                // Does the same as the back key, so tapping the back row and pressing back give
                // the caller the same result.
                Intent intent = new Intent(this, AccountNumberActivity.class);
                setResult(RESULT_CODE_NUMBER, intent);
                finish();
                break;
            case R.id.btn_details_refuse:  //拒绝
                // Refusing posts to the bind endpoint with isAccept "refuse", together with the
                // message id and the two ids taken from referID.
                refuseRequest = new StringRequest(Request.Method.POST, url + "/app/member/personal/suMember/bind", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Success needs both status and bizStatus to be 0; for example status
                            // 0 with bizStatus 1 shows the failure toast and leaves the buttons
                            // usable.
                            int status = jsonObject.getInt("status");
                            int bizStatus = jsonObject.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                btn_details_agree.setEnabled(false);
                                btn_details_refuse.setEnabled(false);
                                btn_details_agree.setBackgroundResource(R.color.gray1);
                                btn_details_refuse.setBackgroundResource(R.color.gray1);
                                // Disabling the buttons and then marking the message read means
                                // that when the message is reopened, the detail response reports
                                // "read" and the buttons start out disabled.
                                markRead();
                            } else {
                                ToastTool.MyToast(AccountNumberdetailActivity.this, "操作失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(AccountNumberdetailActivity.this, "网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("token", token);
                        map.put("isAccept", "refuse");
                        map.put("msgID", "" + msgID);
                        map.put("memberId", memberId);
                        map.put("subMemberId", subMemberId);
                        return map;
                    }
                };
                requestQueue.add(refuseRequest);
                break;
            case R.id.btn_details_agree:  //同意
                // Accepting mirrors refusing; only isAccept differs ("accept"), and success is
                // checked and handled the same way.
                agreeRequest = new StringRequest(Request.Method.POST, url + "/app/member/personal/suMember/bind", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            int bizStatus = jsonObject.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                btn_details_agree.setEnabled(false);
                                btn_details_refuse.setEnabled(false);
                                btn_details_agree.setBackgroundResource(R.color.gray1);
                                btn_details_refuse.setBackgroundResource(R.color.gray1);
                                markRead();
                            } else {
                                ToastTool.MyToast(AccountNumberdetailActivity.this, "操作失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(AccountNumberdetailActivity.this, "网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("token", token);
                        map.put("isAccept", "accept");
                        map.put("memberId", memberId);
                        map.put("subMemberId", subMemberId);
                        map.put("msgID", "" + msgID);
                        return map;
                    }
                };
                requestQueue.add(agreeRequest);
                break;
        }
    }
}
