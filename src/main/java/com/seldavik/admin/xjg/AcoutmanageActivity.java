/*
 * Account screen that reloads the member's profile on every resume and fills the two header fields
 * with memberId and phone. Taps are routed to password change, the verification form or logout.
 * The profile request is a Volley POST carrying the stored token, and its fields are cached in
 * member strings that the verification branch forwards as intent extras. The token and base URL
 * are read once in onCreate, which must run before getMyInfo.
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
 * 账户管理：修改密码、资质认证、退出登录
 */
public class AcoutmanageActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_acoutmanagefh, rl_modifypassword, rl_aptitude;
    private TextView tv_acoutname, tv_acoutphone;
    private Button btn_loginout;
    private String token, url;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    //个人资料
    private String userType = "", memberId = "", phone = "", approveStatusCode = "";
    private String companyAddress = "", contacterName = "", contacterPhone = "", enterpriseName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acoutmanage);
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        // One queue per activity instance, shared by every profile request it sends.
        requestQueue = Volley.newRequestQueue(this);
        init();
    }

    private void init() {
        rl_acoutmanagefh = (RelativeLayout) findViewById(R.id.rl_acoutmanagefh);
        rl_modifypassword = (RelativeLayout) findViewById(R.id.rl_modifypassword);
        rl_aptitude = (RelativeLayout) findViewById(R.id.rl_aptitude);
        tv_acoutname = (TextView) findViewById(R.id.tv_acoutname);
        tv_acoutphone = (TextView) findViewById(R.id.tv_acoutphone);
        btn_loginout = (Button) findViewById(R.id.btn_loginout);
        rl_acoutmanagefh.setOnClickListener(this);
        rl_modifypassword.setOnClickListener(this);
        rl_aptitude.setOnClickListener(this);
        btn_loginout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //认证表单返回后审核状态可能已变，每次回到本页都重新查询
        getMyInfo();
    }

    /**
     * 查询个人资料
     */
    private void getMyInfo() {
        // Volley delivers both callbacks on the main thread, so the views can be updated directly
        // inside them.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/member/personal/myInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("个人资料", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    // Data is used only when both status and bizStatus are 0; any other pair
                    // leaves the cached fields and views unchanged and shows no message.
                    if (status == 0 && bizStatus == 0) {
                        // Parsing the string form of data accepts it either as a nested object or
                        // as an embedded JSON string.
                        JSONObject data = new JSONObject(json.getString("data"));
                        // optString yields an empty string for a missing key, so an absent field
                        // clears the cached value instead of keeping an older one.
                        userType = data.optString("userType");
                        memberId = data.optString("memberId");
                        phone = data.optString("phone");
                        approveStatusCode = data.optString("approveStatusCode");
                        companyAddress = data.optString("companyAddress");
                        contacterName = data.optString("contacterName");
                        contacterPhone = data.optString("contacterPhone");
                        enterpriseName = data.optString("enterpriseName");
                        tv_acoutname.setText(memberId);
                        tv_acoutphone.setText(phone);
                    }
                } catch (JSONException e) {
                    // A malformed body or missing status keys lands here and is only logged,
                    // leaving the screen as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(AcoutmanageActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form parameters in the POST body; the token is the only value that
                // identifies the member.
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_acoutmanagefh:   //返回
                finish();
                break;
            case R.id.rl_modifypassword:   //修改密码
                startActivity(new Intent(this, ModifypasswordActivity.class));
                break;
            case R.id.rl_aptitude:   //资质认证，按用户类型选择表单（同 PrivilegeActivity）
                // userType "1" opens the company form with the contact and enterprise fields;
                // every other value, including empty, opens QualificationsActivity with the member
                // id and phone.
                if ("1".equals(userType)) {
                    intent = new Intent(this, AptitudeverifyCompanyActivity.class);
                    intent.putExtra("contacterName", contacterName);
                    intent.putExtra("contacterPhone", contacterPhone);
                    intent.putExtra("enterpriseName", enterpriseName);
                    intent.putExtra("companyAddress", companyAddress);
                    intent.putExtra("userType", userType);
                    intent.putExtra("approveStatusCode", approveStatusCode);
                } else {
                    intent = new Intent(this, QualificationsActivity.class);
                    intent.putExtra("memberId", memberId);
                    intent.putExtra("phoneNum", phone);
                    intent.putExtra("approveStatusCode", approveStatusCode);
                }
                startActivity(intent);
                break;
            case R.id.btn_loginout:   //退出登录
                // Overwrites the stored token with an empty string, the same default that onCreate
                // uses when no token is saved.
                SharedPreferencesUtils.setParam(this, "token", "");
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isLoginOut", "Y");
                startActivity(intent);
                // finish removes this screen, so Back from the login page does not return to the
                // account view.
                finish();
                break;
        }
    }
}
