/*
 * Shows the personal certification form, filled from intent extras, with a status row chosen by
 * the approval code. Submitting checks the name and phone number, then POSTs them with the stored
 * token. On a response the form shows the in-review state and is locked. The header link opens
 * PrivilegeActivity, and the back control finishes the activity.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QualificationsActivity extends Activity implements View.OnClickListener{

    private TextView tv_state;
    private TextView tv_aptitude;
    private LinearLayout ll_state;
    private Button btn_recherstate;
    private EditText et_username;
    private EditText et_userphone;
    private RelativeLayout rl_qualificationsfh;
    /**
     * Known values are "apply", "accept" and "refuse"; any other value leaves the status row
     * hidden.
     */
    private String approveStatusCode;
    private String memberId;
    private String phoneNum;

    private String token;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aptitudeattestation);

        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        Intent intentCom = getIntent();
        // An absent extra comes back as null, and "".equals(null) is false, so init counts only an
        // empty string as missing.
        memberId = intentCom.getStringExtra("memberId");
        phoneNum = intentCom.getStringExtra("phoneNum");
        approveStatusCode = intentCom.getStringExtra("approveStatusCode");
        init();
    }

    private void init() {

        rl_qualificationsfh = (RelativeLayout)findViewById(R.id.rl_qualificationsfh);
        rl_qualificationsfh.setOnClickListener(this);
        et_userphone = (EditText)findViewById(R.id.et_userphone);
        et_username = (EditText)findViewById(R.id.et_username);
        tv_state = (TextView)findViewById(R.id.tv_state);
        tv_aptitude = (TextView)findViewById(R.id.tv_aptitude);
        tv_aptitude.setOnClickListener(this);
        ll_state = (LinearLayout)findViewById(R.id.ll_state);
        // Hidden by default; it is shown for one of the three known codes or after a submit.
        ll_state.setVisibility(View.GONE);
        btn_recherstate = (Button)findViewById(R.id.btn_recherstate);
        btn_recherstate.setOnClickListener(this);

        // Both extras must be non-empty to prefill the fields and apply a status; otherwise the
        // form stays empty, editable and without status.
        if (!"".equals(memberId) && !"".equals(phoneNum)){
            et_userphone.setText(phoneNum);
            et_username.setText(memberId);
        }else {
            return;
        }
            // In review: the fields are locked and the submit button is hidden, so nothing can be
            // resubmitted.
            if ("apply".equals(approveStatusCode)){
                ll_state.setVisibility(View.VISIBLE);
                tv_state.setText("审核中");
                et_username.setEnabled(false);
                et_userphone.setEnabled(false);
                btn_recherstate.setVisibility(View.GONE);
            }else if ("accept".equals(approveStatusCode)){
                ll_state.setVisibility(View.VISIBLE);
                tv_state.setText("审核通过");
                tv_state.setTextColor(Color.parseColor("#ec6319"));
                et_username.setEnabled(false);
                et_userphone.setEnabled(false);
                btn_recherstate.setVisibility(View.GONE);
            }else if ("refuse".equals(approveStatusCode)){
                ll_state.setVisibility(View.VISIBLE);
                tv_state.setText("审核不通过");
                btn_recherstate.setText("重新提交审核");
            }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_qualificationsfh:
                Intent intent =new Intent(this,AcoutmanageActivity.class);
                finish();
                break;
            case R.id.tv_aptitude:
                startActivity(new Intent(this,PrivilegeActivity.class));
                break;
            case R.id.btn_recherstate:
                // Declared final so the response listener and getParams can use the values
                // captured at click time.
                final String userName = et_username.getText().toString();
                final String userPhone = et_userphone.getText().toString();
                // Checks run in order: name present, name at least 2 characters, phone present,
                // phone pattern; for example a name of "A" stops at the second check.
                if ("".equals(userName)){
                    ToastTool.MyToast(this,"请填写用户姓名");
                    break;
                }else if (userName.length()<2){
                    ToastTool.MyToast(this,"用户名最少两个字");
                    break;
                }else {
                    if ("".equals(userPhone)){
                        ToastTool.MyToast(this,"请填写手机号码");
                    }else if (isPhoneNumber(userPhone)){
                        // Sent only when the name and phone both pass their checks.
                        stringRequest = new StringRequest(Request.Method.POST, url+"/app/member/personal/certify/submit",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Any response delivered here counts as success; the body
                                        // is not inspected.
                                        ll_state.setVisibility(View.VISIBLE);
                                        tv_state.setText("审核中");
                                        btn_recherstate.setVisibility(View.GONE);
                                        et_userphone.setText(userPhone);
                                        et_username.setText(userName);
                                        et_userphone.setEnabled(false);
                                        et_username.setEnabled(false);
                                        ToastTool.MyToast(QualificationsActivity.this,"提交成功");
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On error, the fields stay editable and the button stays visible,
                                // so the user can submit again.
                                ToastTool.MyToast(QualificationsActivity.this,"网络出错啦!");
                            }
                        }){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // Form fields sent as the POST body: name, phoneno and token.
                                Map<String,String> map = new HashMap<String,String>();
                                map.put("name",userName);
                                map.put("phoneno",userPhone);
                                map.put("token",token);
                                return map;
                            }
                        };
                        requestQueue.add(stringRequest);
                    }else{
                        ToastTool.MyToast(this,"请填写正确的手机号码");
                    }
                }
                break;
        }
    }

    /**
     * 判断是否为手机号码
     */
    public boolean isPhoneNumber(String mobiles) {
        // Requires exactly 11 digits: a leading 1, then 3 to 9, then nine more. Example: "15" plus
        // nine digits matches. "12" plus nine digits, or only ten digits, fails. A null argument
        // throws.
        String phoneStyle="^1[3-9]\\d{9}$";
        // The pattern is compiled anew on each call.
        Pattern p = Pattern.compile(phoneStyle);
        Matcher m = p.matcher(mobiles);
        // matches tests the whole input, not a substring.
        return m.matches();
    }
}
