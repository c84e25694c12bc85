/*
 * Runs one screen that handles three flows, chosen by intent extras: personal sign-up (isPerson
 * "Y"), company sign-up (isPerson "N") and password reset (isForget "isForget"). onCreate reads
 * the extras, the stored city id and the server base URL, then creates one Volley queue and calls
 * init, which binds views, attaches listeners and reshapes the layout for the mode. Tapping the
 * code button checks the phone format and asks the server whether the number is registered.
 * Depending on the mode and the reply, it then starts a 60-second countdown and requests an SMS
 * code. Tapping the complete button checks the fields in a fixed order and calls doPersonRegister,
 * doCompanyRegister or doForget, each posting form fields through the shared queue.
 */
package com.seldavik.admin.xjg;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for every tappable view, and onClick dispatches on the
 * view id. It is also the focus listener for the username field.
 */
public class PersonRegisterActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private RelativeLayout registerBack;
    private RelativeLayout registerPerson;
    /**
     * One queue is created in onCreate and carries every request this screen sends. onDestroy
     * stops it.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the first request of a chain: the phone check, the username check or a direct submit.
     * Each send overwrites it, so it refers only to the latest request built.
     */
    private StringRequest mstringRequest;
    /**
     * Holds the follow-up request that is sent from inside a first request's response: the SMS
     * code request or the company registration. It is overwritten the same way.
     */
    private StringRequest nextstringRequest;
    /**
     * The base server address from Util.getUrl. Each request appends its own path to it, for
     * example url + "/app/member/personal/reg".
     */
    private String url;
    private TextView tvPhoneNum, registerTitle, agreeRegister;
    private EditText etPhoneNum, etYanZhengMa, etPassword, etuserName, etCompanyName, etCompanyAddress;
    private Button btnGetYzm, btnCompleteRegister;
    private ImageView btnAgreeRegister;
    /**
     * isCheck starts true, so the agreement counts as accepted until the user taps it. isShow and
     * isRepeatShow are true while each password field is masked.
     */
    private boolean isCheck = true, isShow = true, isRepeatShow = true;
    /**
     * "Y" selects personal sign-up and "N" selects company sign-up. Any other value, including
     * null when the extra is absent, selects neither.
     */
    private String isPerson;
    /**
     * Only the exact value "isForget" turns on password-reset mode. It is checked after isPerson,
     * both in init and in onClick.
     */
    private String isForget;
    /**
     * Records which screen started a password reset. After a successful reset, doForget returns a
     * result for "pay" and opens the login screen for "login".
     */
    private String come;
    private EditText etRePassword;
    private RelativeLayout registerUserName;
    private RelativeLayout registerCompanyName;
    private RelativeLayout registerComPanyAddress;
    private TextView tvDivider;
    /**
     * Read once in onCreate and sent, converted to a string, with both registration requests.
     */
    private int cityId;
    /**
     * The *Img fields are the clear icons beside each input. MyTextListener shows one while its
     * field has text, and the matching delete handler hides it. pShowImg and repShowImg instead
     * show whether a password field is masked.
     */
    private ImageView uImg;
    private ImageView phoneImg;
    private ImageView yImg;
    private ImageView passImg;
    private ImageView rePassImg;
    private ImageView pShowImg;
    private ImageView repShowImg;
    private ImageView cNImg;
    private ImageView cAImg;

    /**
     * The *Del layouts are the touch areas around the clear icons, and pShow and repShow are the
     * touch areas for the two password-visibility toggles. All of them route to onClick.
     */
    private RelativeLayout uDel;
    private RelativeLayout phoneDel;
    private RelativeLayout yDel;
    private RelativeLayout passDel;
    private RelativeLayout rePassDel;
    private RelativeLayout cNDel;
    private RelativeLayout cADel;
    private RelativeLayout pShow;
    private RelativeLayout repShow;
    /**
     * The result code doForget passes to setResult when the reset was started from "pay". 0xe8 is
     * 232 in decimal.
     */
    public static final int RESULT_CODE_BJ=0xe8;
    /**
     * Holds the countdown most recently started by showTime.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personregister);
        Intent intent = getIntent();
        //获取传过来的值
        isPerson = intent.getStringExtra("isPerson");
        // The fallback 0 is handed to getParam, and the result is cast to int. The stored value
        // therefore has to be an integer for this cast to succeed.
        cityId = (int) SharedPreferencesUtils.getParam(this, "selectedCityId", 0);
        // Read before any click can happen, because every request builds its address from this
        // value.
        url = Util.getUrl(this);
        isForget = intent.getStringExtra("isForget");
        come = intent.getStringExtra("come");

        // Created once per activity instance. Every StringRequest below is added to this queue.
        requestQueue = Volley.newRequestQueue(this);
        init();
    }
    /**
     * Binds every view, attaches the listeners, and then adjusts the layout for the mode. When
     * isPerson is "Y", or when neither mode check matches, the layout is left as inflated.
     */
    private void init() {
        tvPhoneNum = (TextView) findViewById(R.id.tv_phonenumber);
        etuserName = (EditText) findViewById(R.id.et_register_username);
        etPhoneNum = (EditText) findViewById(R.id.et_register_phone);
        etYanZhengMa = (EditText) findViewById(R.id.et_register_yzm);
        etPassword = (EditText) findViewById(R.id.et_register_password);
        etRePassword = (EditText) findViewById(R.id.et_register_repeat_password);
        etCompanyName = (EditText) findViewById(R.id.et_register_company_name);
        etCompanyAddress = (EditText) findViewById(R.id.et_register_company_address);
        registerBack = (RelativeLayout) findViewById(R.id.register_back);
        registerPerson = (RelativeLayout) findViewById(R.id.rel_register_person);
        registerUserName = (RelativeLayout) findViewById(R.id.register_username);
        registerCompanyName = (RelativeLayout) findViewById(R.id.register_companyName);
        registerComPanyAddress = (RelativeLayout) findViewById(R.id.register_companyAddress);

        uDel = (RelativeLayout) findViewById(R.id.register_username_del);
        phoneDel = (RelativeLayout) findViewById(R.id.register_phone_del);
        yDel = (RelativeLayout) findViewById(R.id.register_yanzhengma_del);
        passDel = (RelativeLayout) findViewById(R.id.register_password_del);
        rePassDel = (RelativeLayout) findViewById(R.id.register_repeat_del);
        cNDel = (RelativeLayout) findViewById(R.id.register_companyName_del);
        cADel = (RelativeLayout) findViewById(R.id.register_companyAddress_del);
        pShow = (RelativeLayout) findViewById(R.id.register_password_show);
        repShow = (RelativeLayout) findViewById(R.id.register_repeat_show);




        btnGetYzm = (Button) findViewById(R.id.btn_register_get_yzm);
        btnCompleteRegister = (Button) findViewById(R.id.register_complete);
        btnAgreeRegister = (ImageView) findViewById(R.id.cb_register);
        uImg = (ImageView) findViewById(R.id.register_username_del_img);
        phoneImg = (ImageView) findViewById(R.id.register_phone_del_img);
        yImg = (ImageView) findViewById(R.id.register_yanzhengma_del_img);
        passImg = (ImageView) findViewById(R.id.register_password_del_img);
        rePassImg = (ImageView) findViewById(R.id.register_repeat_del_img);
        pShowImg = (ImageView) findViewById(R.id.register_password_show_img);
        repShowImg = (ImageView) findViewById(R.id.register_repeat_show_img);
        cNImg = (ImageView) findViewById(R.id.register_companyName_del_img);
        cAImg = (ImageView) findViewById(R.id.register_companyAddress_del_img);

        registerTitle = (TextView) findViewById(R.id.tv_register_title);
        agreeRegister = (TextView) findViewById(R.id.agree_register);
        tvDivider = (TextView) findViewById(R.id.register_divider);

        registerBack.setOnClickListener(this);
        registerPerson.setOnClickListener(this);
        btnGetYzm.setOnClickListener(this);
        btnCompleteRegister.setOnClickListener(this);
        btnAgreeRegister.setOnClickListener(this);
        agreeRegister.setOnClickListener(this);
        // Each field gets its own MyTextListener holding that field, so one listener class can
        // serve all seven fields by switching on the held view's id.
        etuserName.addTextChangedListener(new MyTextListener(etuserName));
        etPhoneNum.addTextChangedListener(new MyTextListener(etPhoneNum));
        etYanZhengMa.addTextChangedListener(new MyTextListener(etYanZhengMa));
        etPassword.addTextChangedListener(new MyTextListener(etPassword));
        etRePassword.addTextChangedListener(new MyTextListener(etRePassword));
        etCompanyName.addTextChangedListener(new MyTextListener(etCompanyName));
        etCompanyAddress.addTextChangedListener(new MyTextListener(etCompanyAddress));

        uDel.setOnClickListener(this);
        phoneDel.setOnClickListener(this);
        yDel.setOnClickListener(this);
        passDel.setOnClickListener(this);
        rePassDel.setOnClickListener(this);
        cNDel.setOnClickListener(this);
        cADel.setOnClickListener(this);
        pShow.setOnClickListener(this);
        repShow.setOnClickListener(this);


        etuserName.setOnFocusChangeListener(this);
        // "N" is tested first, so a company-mode intent ignores isForget. Company mode reveals the
        // username, company name and company address rows, the divider, and the row that opens
        // personal sign-up.
        if ("N".equals(isPerson)) {
            registerTitle.setText("企业用户注册");
            tvPhoneNum.setText("手机号码");
            registerUserName.setVisibility(View.VISIBLE);
            registerCompanyName.setVisibility(View.VISIBLE);
            registerComPanyAddress.setVisibility(View.VISIBLE);
            tvDivider.setVisibility(View.VISIBLE);
            registerPerson.setVisibility(View.VISIBLE);
        } else if ("isForget".equals(isForget)) {
            registerTitle.setText("找回密码");
            tvPhoneNum.setText("手机号码");
            btnAgreeRegister.setVisibility(View.GONE);
            agreeRegister.setVisibility(View.GONE);
            btnCompleteRegister.setText("完成");
        }

    }

    /**
     * Every branch ends in break, so each click runs exactly one case. Clicks on views without a
     * case fall through the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            // Toggles the agreement flag and swaps the checkbox drawable to match. The sign-up
            // branches below refuse to submit while isCheck is false.
            case R.id.cb_register:
                if (isCheck == true) {
                    Log.v("选中", "Y");
                    btnAgreeRegister.setBackgroundResource(R.drawable.checkno);
                    isCheck = false;
                } else {
                    Log.v("选中", "N");
                    btnAgreeRegister.setBackgroundResource(R.drawable.checkbox);
                    isCheck = true;
                }
                break;
            case R.id.register_back:
                //返回上一页
                finish();
                break;
            // Opens a new instance of this activity in personal mode. The current instance stays
            // on the back stack beneath it.
            case R.id.rel_register_person:
                intent = new Intent(this, PersonRegisterActivity.class);
                intent.putExtra("isPerson", "Y");
                startActivity(intent);
                break;
            // Each delete case empties its field and hides its icon. Emptying the field also
            // triggers MyTextListener, which hides the same icon when the length is 0.
            case R.id.register_username_del:
                etuserName.setText("");
                uImg.setVisibility(View.GONE);
                break;
            case R.id.register_phone_del:
                etPhoneNum.setText("");
                phoneImg.setVisibility(View.GONE);
                break;
            case R.id.register_yanzhengma_del:
                etYanZhengMa.setText("");
                yImg.setVisibility(View.GONE);
                break;
            case R.id.register_password_del:
                etPassword.setText("");
                passImg.setVisibility(View.GONE);
                break;
            case R.id.register_repeat_del:
                etRePassword.setText("");
                rePassImg.setVisibility(View.GONE);
                break;
            case R.id.register_companyName_del:
                etCompanyName.setText("");
                cNImg.setVisibility(View.GONE);
                break;
            case R.id.register_companyAddress_del:
                etCompanyAddress.setText("");
                cAImg.setVisibility(View.GONE);
                break;
            // isShow true means the field is masked. The tap switches the field to the
            // visible-password variation and the open-eye image; the next tap restores class text
            // plus password variation and the closed-eye image.
            case R.id.register_password_show:
                if (isShow == true) {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pShowImg.setImageResource(R.drawable.password_show);
                    isShow=false;
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pShowImg.setImageResource(R.drawable.password_hide);
                    isShow=true;

                }
                break;
            // Works the same way as the password toggle, but for the repeat field, with its own
            // flag so the two fields switch independently.
            case R.id.register_repeat_show:
                if (isRepeatShow == true) {
                    etRePassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    repShowImg.setImageResource(R.drawable.password_show);
                    isRepeatShow =false;
                } else {
                    etRePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    repShowImg.setImageResource(R.drawable.password_hide);
                    isRepeatShow=true;

                }
                break;
            // Opens the agreement screen with from="register" so that screen can tell where it was
            // opened from.
            case R.id.agree_register:
                intent = new Intent(this, Activity_shbz.class);
                intent.putExtra("from", "register");
                startActivity(intent);
                break;
            // A number that fails the local format check ends the case with a toast, before any
            // network call is made.
            case R.id.btn_register_get_yzm:
                // Declared final so the anonymous requests below can read it in their getParams
                // overrides, which Volley calls later when it builds the body.
                final String phonenum = etPhoneNum.getText().toString();
                //判断手机号码是否正确
                if (!isPhoneNumber(phonenum)) {
                    ToastTool.MyToast(this, "请填写一个正确的手机号！");
                    break;
                }
                // This first request asks whether the number is already registered. What happens
                // next depends on an exact match of the reply's msg text, not on its status code.
                mstringRequest = new StringRequest(Request.Method.POST, url + "/app/member/personal/validateRePhone", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // getInt and getString throw JSONException when a key is missing or
                            // mistyped. In that case control jumps to the catch, and the user sees
                            // nothing.
                            int status = json.getInt("status");
                            String msg = json.getString("msg");
                            Log.v("验证手机号是否存在", s);
                            // In reset mode, only the "number does not exist" reply blocks the
                            // code. In sign-up mode, only the "number exists" reply blocks it. Any
                            // other msg starts the countdown and sends the code request.
                            if ("isForget".equals(isForget)) {
                                //如果是找回密码就提示手机号不存在
                                if ("手机号码不存在".equals(msg)) {
                                    ToastTool.MyToast(PersonRegisterActivity.this, msg);
                                } else {
                                    Log.v(">>>>>","111111");
                                    // The countdown starts before the code request is sent, so the
                                    // button stays locked for 60 seconds even if that request
                                    // later fails.
                                    showTime();
                                    //获取验证码
                                    nextstringRequest = new StringRequest(Request.Method.POST, url + "/app/base/getPhoneCode", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            ToastTool.MyToast(PersonRegisterActivity.this, "主人，网络出错啦！");
                                        }
                                    }) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> map = new HashMap<String, String>();
                                            //传递手机号码
                                            map.put("memberPhone", phonenum);
                                            return map;
                                        }
                                    };
                                    requestQueue.add(nextstringRequest);
                                }
                            } else {
                                //当不是找回密码的时候就提示手机号码存在
                                if ("手机号码存在".equals(msg)) {
                                    Toast.makeText(PersonRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.v(">>>>>","22222");
                                    // The sign-up path repeats the reset path's steps: start the
                                    // countdown, then post memberPhone to getPhoneCode.
                                    showTime();
                                    //获取验证码
                                    nextstringRequest = new StringRequest(Request.Method.POST, url + "/app/base/getPhoneCode", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            ToastTool.MyToast(PersonRegisterActivity.this, "主人，网络出错啦！");
                                        }
                                    }) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> map = new HashMap<String, String>();
                                            //传递手机号码
                                            map.put("memberPhone", phonenum);
                                            return map;
                                        }
                                    };
                                    requestQueue.add(nextstringRequest);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(PersonRegisterActivity.this, "主人，网络出错啦！");
                    }
                }) {
                    // Volley sends these pairs form-encoded as the POST body. The phone string is
                    // the one captured when the button was tapped.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<String, String>();
                        //传递手机号码
                        map.put("memberPhone", phonenum);
                        return map;
                    }
                };
                requestQueue.add(mstringRequest);

                break;
            // All seven fields are read regardless of mode. The branches then test isPerson "Y",
            // then isPerson "N", then isForget. Each failed check shows one toast and breaks, so
            // only the first problem found is reported.
            case R.id.register_complete:
                //获取注册信息
                String phoneNum = etPhoneNum.getText().toString();
                String yanzhengma = etYanZhengMa.getText().toString();
                String password = etPassword.getText().toString();
                String rePassword = etRePassword.getText().toString();
                String userName = etuserName.getText().toString();
                String comName = etCompanyName.getText().toString();
                String comAdd = etCompanyAddress.getText().toString();
                //判断是否完善注册信息

                //个人注册
                if ("Y".equals(isPerson)) {
                    if ("".equals(phoneNum) || phoneNum == null) {
                        ToastTool.MyToast(this, "手机号码不能为空！");
                        break;
                    }
                    if (phoneNum == null) {
                        ToastTool.MyToast(this, "手机号码不能为空！");
                        break;
                    }
                    if ("".equals(yanzhengma) || yanzhengma == null) {
                        ToastTool.MyToast(this, "验证码不能为空！");
                        break;
                    }
                    if (yanzhengma == null) {
                        ToastTool.MyToast(this, "验证码不能为空！");
                        break;
                    }
                    if ("".equals(password) || password == null) {
                        ToastTool.MyToast(this, "请设置密码！");
                        break;
                    }
                    if (password == null) {
                        ToastTool.MyToast(this, "请设置密码！");
                        break;
                    }
                    if ("".equals(rePassword) || rePassword == null) {
                        ToastTool.MyToast(this, "请设置重复密码！");
                        break;
                    }
                    if (rePassword == null) {
                        ToastTool.MyToast(this, "请设置重复密码！");
                        break;
                    }
                    //判断密码是否一致
                    if (!password.equals(rePassword)) {
                        ToastTool.MyToast(this, "密码不一致！");
                        break;
                        //判断密码长度是否合适
                    } else if (password.length() < 6) {
                        ToastTool.MyToast(this, "密码长度不能少于6位！");
                        break;
                    } else if (password.length() > 20) {
                        ToastTool.MyToast(this, "密码长度不能大于20位！");
                        break;
                        //勾选同意小匠哥协议后才能注册
                    } else if (isCheck == false) {
                        ToastTool.MyToast(this, "同意小匠哥协议后才能注册！");
                        break;
                        //执行注册请求
                    } else {
                        doPersonRegister(phoneNum, password, yanzhengma);
                    }
                    //企业注册
                } else if ("N".equals(isPerson)) {
                    Log.v(">>>>>", "".equals(userName) ? "Y" : "N");
                    if ("".equals(userName) || userName == null) {
                        ToastTool.MyToast(this, "用户名不能为空！");
                        break;
                    }
                    if (userName == null) {
                        ToastTool.MyToast(this, "用户名不能为空！");
                        break;
                    }
                    //判断用户名是否符合规定
                    if (!isLegal(userName)) {
                        ToastTool.MyToast(this, "用户名只能是4至20位的字母或数字！");
                        break;
                    }
                    if ("".equals(phoneNum) || phoneNum == null) {
                        ToastTool.MyToast(this, "手机号码不能为空！");
                        break;
                    }
                    if (phoneNum == null) {
                        ToastTool.MyToast(this, "手机号码不能为空！");
                        break;
                    }
                    if ("".equals(yanzhengma) || yanzhengma == null) {
                        ToastTool.MyToast(this, "验证码不能为空！");
                        break;
                    }
                    if (yanzhengma == null) {
                        ToastTool.MyToast(this, "验证码不能为空！");
                        break;
                    }
                    if ("".equals(password) || password == null) {
                        ToastTool.MyToast(this, "请设置密码！");
                        break;
                    }
                    if (password == null) {
                        ToastTool.MyToast(this, "请设置密码！");
                        break;
                    }
                    if ("".equals(rePassword) || rePassword == null) {
                        ToastTool.MyToast(this, "请设置重复密码！");
                        break;
                    }
                    if (rePassword == null) {
                        ToastTool.MyToast(this, "请设置重复密码！");
                        break;
                    }
                    //判断密码是否一致
                    if (!password.equals(rePassword)) {
                        ToastTool.MyToast(this, "密码不一致！");
                        break;
                        //判断密码长度是否合适
                    } else if (password.length() < 6) {
                        ToastTool.MyToast(this, "密码长度不能少于6位！");
                        break;
                    } else if (password.length() > 20) {
                        ToastTool.MyToast(this, "密码长度不能大于20位！");
                        break;
                    }
                    if ("".equals(comName) || comName == null) {
                        ToastTool.MyToast(this, "请填写公司名称！");
                        break;
                    }
                    if (comName == null) {
                        ToastTool.MyToast(this, "请填写公司名称！");
                        break;
                    }
                    // The test is >= 50, so an accepted name has at most 49 characters. A
                    // 49-character name passes, and a 50-character one is rejected.
                    if (comName.length() >= 50) {
                        ToastTool.MyToast(this, "公司名称不能超过50个字符！");
                        break;
                    }
                    if ("".equals(comAdd) || comAdd == null) {
                        ToastTool.MyToast(this, "请填写公司地址！");
                        break;
                    }
                    if (comAdd == null) {
                        ToastTool.MyToast(this, "请填写公司地址！");
                        break;
                    }
                    // The address uses the same >= 50 limit, so 49 characters is the longest
                    // accepted. The agreement is checked only after the address passes.
                    if (comAdd.length() >= 50) {
                        ToastTool.MyToast(this, "公司地址不能超过50个字符！");
                        break;
                        //勾选同意小匠哥协议后才能注册
                    } else if (isCheck == false) {
                        ToastTool.MyToast(this, "同意小匠哥协议后才能注册！");
                        break;
                        //执行注册请求
                    } else {
                        // This is reached only after every company check has passed, and the
                        // agreement flag is true.
                        doCompanyRegister(userName, phoneNum, password, yanzhengma, comName, comAdd);
                    }
                }
                //找回密码
                else if ("isForget".equals(isForget)) {
                    if ("".equals(phoneNum) || phoneNum == null) {
                        ToastTool.MyToast(this, "手机号不能为空！");
                        break;
                    }
                    if (phoneNum == null) {
                        ToastTool.MyToast(this, "手机号不能为空！");
                        break;
                    }
                    if ("".equals(yanzhengma) || yanzhengma == null) {
                        ToastTool.MyToast(this, "验证码不能为空！");
                        break;
                    }
                    if (yanzhengma == null) {
                        ToastTool.MyToast(this, "验证码不能为空！");
                        break;
                    }
                    if ("".equals(password) || password == null) {
                        ToastTool.MyToast(this, "请设置密码！");
                        break;
                    }
                    if (password == null) {
                        ToastTool.MyToast(this, "请设置密码！");
                        break;
                    }
                    if ("".equals(rePassword) || rePassword == null) {
                        ToastTool.MyToast(this, "请设置重复密码！");
                        break;
                    }
                    if (rePassword == null) {
                        ToastTool.MyToast(this, "请设置重复密码！");
                        break;
                    }
                    //判断密码是否一致
                    if (!password.equals(rePassword)) {
                        ToastTool.MyToast(this, "密码不一致！");
                        break;
                        //判断密码长度是否合适
                    } else if (password.length() < 6) {
                        ToastTool.MyToast(this, "密码长度不能少于6位！");
                        break;
                    } else if (password.length() > 20) {
                        ToastTool.MyToast(this, "密码长度不能大于20位！");
                        break;
                    } else {
                        doForget(phoneNum, password, yanzhengma);
                    }
                }
                // If neither mode matches, for example when isPerson is null and isForget is
                // absent, the tap does nothing.
                break;
        }
    }

    //找回密码
    private void doForget(final String phoneNum, final String password, final String yanzhengma) {
        mstringRequest = new StringRequest(Request.Method.POST, url + "/app/member/submitPwd", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("忘记密码", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    String msg = json.getString("msg");
                    if (status == 0 && bizStatus == 0) {
                        // For "pay", a Handler on the main thread waits 1000 ms, then sets
                        // RESULT_CODE_BJ with an intent aimed at BalanceAndJDPayActivity and
                        // finishes. Because of the delay, the toast below is issued while this
                        // screen is still open.
                        if ("pay".equals(come)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent=new Intent(PersonRegisterActivity.this,BalanceAndJDPayActivity.class);
                                    setResult(RESULT_CODE_BJ,intent);
                                    finish();
                                }
                            },1000);

                        }else if ("login".equals(come)) {
                            Intent intent = new Intent(PersonRegisterActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                    ToastTool.MyToast(PersonRegisterActivity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(PersonRegisterActivity.this, "主人，网络出错啦！");
            }
        }) {
            // Field names here are the ones the submitPwd endpoint reads: memberPhone, pwd and
            // authCode.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("memberPhone", phoneNum);
                map.put("pwd", password);
                map.put("authCode", yanzhengma);
                return map;
            }
        };
        requestQueue.add(mstringRequest);
    }

    //	 企业注册
    private void doCompanyRegister(final String userName, final String phoneNum, final String password, final String yanzhengma, final String comName, final String comAdd) {
        mstringRequest = new StringRequest(Request.Method.POST, url + "/app/member/corp/validateReName", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    String msg = json.getString("msg");
                    Log.v(">>>>>", s);
                    if (status == 0 && bizStatus == 0) {
                        ToastTool.MyToast(PersonRegisterActivity.this, "用户名存在！");
                    } else if (status == 0 && bizStatus == 1) {
                        //用户名可用，提交企业注册
                        nextstringRequest = new StringRequest(Request.Method.POST, url + "/app/member/corp/reg", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.v("企业注册", s);
                                try {
                                    JSONObject json = new JSONObject(s);
                                    int status = json.getInt("status");
                                    int biaStatus = json.getInt("bizStatus");
                                    String msg = json.getString("msg");
                                    // On status 0 with bizStatus 0, the login screen is opened and
                                    // the server's msg is shown. Otherwise only the msg is shown.
                                    if (status == 0 && biaStatus == 0) {
                                        Intent intent = new Intent(PersonRegisterActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                    ToastTool.MyToast(PersonRegisterActivity.this, msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastTool.MyToast(PersonRegisterActivity.this, "主人，网络出错啦！");
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<String, String>();
                                // The username travels as memberId and the phone as
                                // contacterPhone, unlike the personal request, which uses
                                // memberPhone.
                                map.put("memberId", userName);
                                map.put("contacterPhone", phoneNum);
                                map.put("pwd", password);
                                map.put("enterpriseName", comName);
                                map.put("companyAddress", comAdd);
                                //传递城市id
                                map.put("cityId", cityId + "");
                                map.put("authCode", yanzhengma);
                                return map;
                            }
                        };
                        requestQueue.add(nextstringRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(PersonRegisterActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("memberId", userName);
                return map;
            }
        };
        requestQueue.add(mstringRequest);
    }

    //个人注册
    private void doPersonRegister(final String phoneNum, final String password, final String yanzhengma) {
        mstringRequest = new StringRequest(Request.Method.POST, url + "/app/member/personal/reg", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    String msg = json.getString("msg");
                    if (status == 0 && bizStatus == 0) {
                        Intent intent = new Intent(PersonRegisterActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    ToastTool.MyToast(PersonRegisterActivity.this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(PersonRegisterActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These names match those used by the reset request, plus cityId.
                Map<String, String> map = new HashMap<String, String>();
                //传递手机号码
                map.put("memberPhone", phoneNum);
                //传递城市id
                map.put("cityId", cityId + "");
                map.put("pwd", password);
                map.put("authCode", yanzhengma);
                return map;
            }
        };
        requestQueue.add(mstringRequest);
    }

    @Override
    public void onFocusChange(View v, boolean b) {
        v.getId();
    }

    /**
     * Watches one input field. It toggles that field's clear icon based on whether the text is
     * empty, and its before and after callbacks do nothing.
     */
    class MyTextListener implements TextWatcher {
        private View view;

        public MyTextListener(View view) {
            // The stored view is what lets onTextChanged choose which icon to update, since the
            // text callbacks do not identify the field.
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each case pairs one input's id with its icon. A length above 0 shows the icon, and 0
            // hides it, including when a delete button empties the field.
            switch (view.getId()) {
                case R.id.et_register_username:
                    if (s.length() > 0) {
                        uImg.setVisibility(View.VISIBLE);
                    } else {
                        uImg.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_register_phone:
                    if (s.length() > 0) {
                        phoneImg.setVisibility(View.VISIBLE);
                    } else {
                        phoneImg.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_register_yzm:
                    if (s.length() > 0) {
                        yImg.setVisibility(View.VISIBLE);
                    } else {
                        yImg.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_register_password:
                    if (s.length() > 0) {
                        passImg.setVisibility(View.VISIBLE);
                    } else {
                        passImg.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_register_repeat_password:
                    if (s.length() > 0) {
                        rePassImg.setVisibility(View.VISIBLE);
                    } else {
                        rePassImg.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_register_company_name:
                    if (s.length() > 0) {
                        cNImg.setVisibility(View.VISIBLE);
                    } else {
                        cNImg.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_register_company_address:
                    if (s.length() > 0) {
                        cAImg.setVisibility(View.VISIBLE);
                    } else {
                        cAImg.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    //判断手机号码是否符合规定
    public boolean isPhoneNumber(String mobiles) {
        // The pattern needs exactly 11 digits: a 1, then one of 3 to 9, then nine more digits.
        // 13812345678 passes, 12812345678 fails. matches() tests the whole string, so surrounding
        // spaces fail.
        String phoneStyle = "^1[3-9]\\d{9}$";
        Pattern p = Pattern.compile(phoneStyle);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //判断用户名是否符合规定
    public boolean isLegal(String username) {
        // matches() requires the whole string to fit the pattern. "abcd" and a 20-digit string
        // pass; "abc", a 21-character string and "abcd!" fail.
        String userNameStyle = "[a-zA-Z0-9]{4,20}";
        Pattern p = Pattern.compile(userNameStyle);
        Matcher m = p.matcher(username);
        return m.matches();
    }
    /**
     * Counts down 60000 ms in 1000 ms ticks. Each tick disables the button, which blocks further
     * code requests until onFinish enables it again.
     */
    private void showTime() {
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btnGetYzm.setEnabled(false);
                // Integer division drops the remainder, so 45300 ms left shows as 45.
                btnGetYzm.setText((millisUntilFinished / 1000) + "秒后可重发");
            }

            @Override
            public void onFinish() {
                // Enabling the button again is what makes the next code request possible. The
                // label changes to the resend text.
                btnGetYzm.setEnabled(true);
                btnGetYzm.setText("重新发送");

            }
        }.start();
    }

    /**
     * Stopping the queue ends its dispatching, so requests still waiting in it are not processed
     * after this screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }
}
