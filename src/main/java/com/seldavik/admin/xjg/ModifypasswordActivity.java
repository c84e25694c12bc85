/*
 * Lets a signed-in user change their password. onCreate reads the stored token and the server base
 * address and builds one Volley queue. The submit button checks the three fields in order and,
 * once every check passes, posts the token with the old and new passwords to the update endpoint.
 * The JSON reply decides whether the screen closes or only shows a toast. The back row closes the
 * screen without sending anything.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
 * 修改密码
 */
public class ModifypasswordActivity extends Activity implements View.OnClickListener{
    private String url;
    private String token;
    private RelativeLayout rl_mdypwdfh;
    private Button reckargeModipwd;
    private EditText etoldPwd,etnewPwd,etrepeatNewpwd;
    //3.创建一个RequestQueue对象
    private RequestQueue requestQueue;
    //1.声明一个StringRequest对象
    private StringRequest stringRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modipassword);
        // The token is read only here and falls back to the empty string when none is stored, so
        // requests use whatever value was saved when the screen opened.
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url=Util.getUrl(this);
        // One queue serves the whole activity; each accepted tap adds a new request to it.
        requestQueue = Volley.newRequestQueue(this);
        init();
    }
    private void init() {
        rl_mdypwdfh = (RelativeLayout) findViewById(R.id.rl_mdypwdfh);
        rl_mdypwdfh.setOnClickListener(this);
        reckargeModipwd = (Button) findViewById(R.id.btn_rechargemodipwd);
        reckargeModipwd.setOnClickListener(this);

        etoldPwd = (EditText) findViewById(R.id.et_oldpwd);
        etnewPwd = (EditText) findViewById(R.id.et_newpwd);
        etrepeatNewpwd = (EditText) findViewById(R.id.et_repeatnewpwd);
    }

    @Override
    public void onClick(View v) {
        // Only the back row and the submit button are registered with this listener in init().
        switch (v.getId()){
            // Back row: closes the screen and sends no request.
            case  R.id.rl_mdypwdfh:
                Intent intent=new Intent(this,AcoutmanageActivity.class);
                finish();
                break;
            case  R.id.btn_rechargemodipwd:
                // The checks stop at the first failure, so each tap shows at most one toast. For
                // example, a filled old password with a 5-character new password shows the
                // minimum-length message before the repeat field is looked at. The empty tests
                // compare against the exact empty string, so a field holding only spaces passes
                // them.
                if("".equals(etoldPwd.getText().toString())){
                    ToastTool.MyToast(this, "请输入原始密码");
                }else if("".equals(etnewPwd.getText().toString())){
                    ToastTool.MyToast(this, "请输入新密码");
                }else if (etnewPwd.getText().toString().length()<6){
                    ToastTool.MyToast(this, "密码不能低于6位");
                }else if (etnewPwd.getText().toString().length()>16){
                    ToastTool.MyToast(this, "密码不可超过16位");
                }else if ("".equals(etrepeatNewpwd.getText().toString())){
                    ToastTool.MyToast(this, "请再次输入新密码");
                }else if (etnewPwd.getText().toString().equals(etrepeatNewpwd.getText().toString())){
                    //2.初始化StringRequest对象
                    stringRequest = new StringRequest(Request.Method.POST, url+"/app/member/personal/password/update",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    // Both keys are read with getInt, so a reply missing either
                                    // one throws JSONException. That exception is only logged
                                    // below, and no toast appears.
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        int status = json.getInt("status");
                                        int bizStatus = json.getInt("bizStatus");
                                        // Only status 0 with bizStatus 0 counts as success. Status
                                        // 0 with any other bizStatus is reported as a wrong old
                                        // password, and any non-zero status is reported as a
                                        // network error whatever bizStatus holds.
                                        if (status == 0) {
                                            if (bizStatus == 0) {
                                                ToastTool.MyToast(ModifypasswordActivity.this, "修改密码成功");
                                                Intent intent=new Intent(ModifypasswordActivity.this,AcoutmanageActivity.class);
                                                finish();
                                            } else {
                                                ToastTool.MyToast(ModifypasswordActivity.this, "旧密码错误");
                                            }
                                        } else {
                                            ToastTool.MyToast(ModifypasswordActivity.this, "网路出错了!");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Volley calls this listener when it cannot deliver a usable response,
                            // which is separate from the status codes handled in the JSON above.
                            ToastTool.MyToast(ModifypasswordActivity.this, "出错了!");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", token);
                            map.put("oldpwd", etoldPwd.getText().toString());
                            map.put("newpwd", etnewPwd.getText().toString());
                            return map;
                        }
                    };
                    //4.将StringRequest对象添加进RequestQueue里面
                    requestQueue.add(stringRequest);
                }else {
                    ToastTool.MyToast(this, "两次输入密码不一致");
                }
                break;
        }
    }
}
