/*
 * Signs a member in by posting the entered name and password as "memberId" and "pwd" to
 * "/app/member/login". A response with status and bizStatus both 0 stores the returned token and
 * city id in shared preferences, registers the push alias and tag, and opens MainActivity on pager
 * 0. The "isLoginOut" extra read in onCreate decides what both back paths do. One text watcher
 * class drives the clear icons of both fields, and the other buttons start registration or
 * password-recovery screens with flags in their extras.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 * 
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText loginUserName; // 用户名
	private EditText loginPassWord; // 用户密码
	private RelativeLayout loginBack; // 返回按钮

	private Button login; // 登录按钮
	private Button personRegister; // 个人注册按钮
	private Button companyRegister; // 企业注册按钮
	private TextView forgetPassword; // 忘记密码按钮

	private RelativeLayout userNameDel; // 删除用户名
	private RelativeLayout passwordDel; // 删除用户密码
	private RelativeLayout passwordShow; // 是否显示用户密码
	private ImageView userNameDelImag; // 删除用户名图标
	private ImageView passwordDelImg; // 删除用户密码图标
	private ImageView passwordShowImg; // 是否显示用户密码图标
	/**
	 * True means the next tap on the show control reveals the password, and each tap flips it.
	 */
	private boolean isShow = true; // 密码显示的判断式

	private String url; // 请求服务器的接口
	/**
	 * Extra from the launching screen: "Y" sends both back paths to MainActivity, "N" just closes,
	 * and any other value, including a missing extra, leaves back doing nothing.
	 */
	private String isLoginOut; // 是否有正常退出登录

	private RequestQueue requestQueue; // 请求队列
	private StringRequest stringRequest; //登录请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		requestQueue = Volley.newRequestQueue(this);
		isLoginOut = getIntent().getStringExtra("isLoginOut");
		url=Util.getUrl(LoginActivity.this);
		
		// 初始化推送通知
		JPushInterface.setDebugMode(true);
		// Push set-up runs on every creation of this screen, before any login can register an
		// alias.
		JPushInterface.init(this);
		
		init(); // 初始化控件
	}

	/**
	 * 初始化所用控件
	 */
	private void init() {
		loginUserName = (EditText) findViewById(R.id.login_username);
		loginPassWord = (EditText) findViewById(R.id.login_password);
		loginBack = (RelativeLayout) findViewById(R.id.rel_login_back);
		// The same watcher class serves both fields. It is told which field it watches so it can
		// toggle that field's clear icon.
		loginUserName.addTextChangedListener(new MyTextListener(loginUserName));
		loginPassWord.addTextChangedListener(new MyTextListener(loginPassWord));
		userNameDel = (RelativeLayout) findViewById(R.id.login_username_delete);
		passwordDel = (RelativeLayout) findViewById(R.id.login_password_delete);
		passwordShow = (RelativeLayout) findViewById(R.id.login_password_show);
		userNameDelImag = (ImageView) findViewById(R.id.login_username_delete_img);
		passwordDelImg = (ImageView) findViewById(R.id.login_password_delete_img);
		passwordShowImg = (ImageView) findViewById(R.id.login_password_show_img);
		login = (Button) findViewById(R.id.btn_login);
		personRegister = (Button) findViewById(R.id.person_register);
		companyRegister = (Button) findViewById(R.id.company_register);
		forgetPassword=(TextView) findViewById(R.id.forget_password);
		loginBack.setOnClickListener(this);
		userNameDel.setOnClickListener(this);
		passwordDel.setOnClickListener(this);
		passwordShow.setOnClickListener(this);
		login.setOnClickListener(this);
		personRegister.setOnClickListener(this);
		companyRegister.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rel_login_back:
			if ("Y".equals(isLoginOut)) { // 从是否正常退出登录跳转
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				intent.putExtra("selectPager", 0);
				startActivity(intent);
				finish();
			} else if ("N".equals(isLoginOut)) { // 正常跳转
				finish();
			}
			break;
		case R.id.login_username_delete:
			// Setting empty text also fires the watcher, which hides the icon as well.
			loginUserName.setText("");
			userNameDelImag.setVisibility(View.GONE);
			break;
		case R.id.login_password_delete:
			loginPassWord.setText("");
			passwordDelImg.setVisibility(View.GONE);
			break;
		case R.id.login_password_show:
			if (isShow) {
				loginPassWord
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordShowImg.setImageResource(R.drawable.password_hide);
				isShow = false;
			} else {
				loginPassWord
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordShowImg.setImageResource(R.drawable.password_show);
				isShow = true;
			}
			break;
		case R.id.btn_login:
			// Re-read on each tap so the login goes to the server address current at that moment.
			url=Util.getUrl(LoginActivity.this);
			final String username = loginUserName.getText().toString();
			final String password = loginPassWord.getText().toString();
			// Only empty input is rejected here, so text made of spaces is still sent.
			if (!"".equals(username) && !"".equals(password)) {
				stringRequest = new StringRequest(Request.Method.POST, url+ "/app/member/login",
						new Response.Listener<String>() {
							
							@Override
							public void onResponse(String response) {
								try {
									JSONObject jsonObject=new JSONObject(response);
									int status=jsonObject.getInt("status");
									int bizstatus=jsonObject.getInt("bizStatus");
									// Both "msg" and "data" are read before the toast, so a
									// response missing either key throws JSONException and shows
									// nothing.
									String msg=jsonObject.getString("msg");
									String data=jsonObject.getString("data");
									// The server message is shown for every parsed response,
									// success or not. Only status 0 with bizStatus 0 continues
									// past it.
									ToastTool.MyToast(LoginActivity.this, msg);
									if (status==0 && bizstatus==0) {
										JSONObject jsonData=new JSONObject(data);
										String token=jsonData.getString("token");
										int cityID=jsonData.getInt("cityID");
										SharedPreferencesUtils
												.setParam(LoginActivity.this, "token", token); //保存凭证到SharedPreferences
										// Saved as an int under "selectedCityId" and also used as
										// the push tag below.
										SharedPreferencesUtils.setParam(LoginActivity.this, "selectedCityId", cityID);
										// Runs before MainActivity starts, so the alias and tag
										// are requested for the user who just signed in.
										doRegiestJpush(username,cityID);
										Intent intent = new Intent(
												LoginActivity.this,
												MainActivity.class);
										intent.putExtra("selectPager", 0);
										startActivity(intent);
										// Finished so that back from MainActivity does not return
										// to the login form.
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								ToastTool.MyToast(LoginActivity.this, "主人，网络出错啦！");
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("memberId", username);
						map.put("pwd", password);
						return map;
					}
				};
				requestQueue.add(stringRequest);
			} else {
				Toast.makeText(LoginActivity.this, "请输入正确的用户名或密码！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forget_password: //忘记密码按钮
			// Password recovery reuses the personal registration screen, marked by "isForget" and
			// by "come" set to "login".
			Intent forgetIntent=new Intent(LoginActivity.this,PersonRegisterActivity.class);
			forgetIntent.putExtra("isForget", "isForget");
			forgetIntent.putExtra("come", "login");
			startActivity(forgetIntent);
			break;
		case R.id.person_register: // 个人注册按钮
			// Both register buttons open ChooseStation with register "Y", and isPerson "Y" or "N"
			// tells personal from company registration.
			Intent personRegisterIntent = new Intent(LoginActivity.this,
					ChooseStation.class);
			personRegisterIntent.putExtra("register", "Y");
			personRegisterIntent.putExtra("isPerson", "Y");
			startActivity(personRegisterIntent);
			break;
		case R.id.company_register: // 企业注册按钮
			Intent companyRegisterIntent = new Intent(LoginActivity.this,
					ChooseStation.class);
			companyRegisterIntent.putExtra("register", "Y");
			companyRegisterIntent.putExtra("isPerson", "N");
			startActivity(companyRegisterIntent);
			break;
		default:
			break;
		}
	}


	/**
	 * 手机返回按钮
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so the default back action never runs and the outcome depends only
		// on isLoginOut.
		if ("Y".equals(isLoginOut)) { // 从是否正常退出登录跳转
			Intent intent = new Intent(LoginActivity.this,
					MainActivity.class);
			intent.putExtra("selectPager", 0);
			startActivity(intent);
			finish();
		} else if ("N".equals(isLoginOut)) { // 正常跳转
			finish();
		}
	}


	/**
	 * 设置账号的监听事件
	 */
	class MyTextListener implements TextWatcher {
		private View view;

		public MyTextListener(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The watched view's id picks which clear icon follows the text: shown for one or more
			// characters, hidden when empty.
			switch (view.getId()) {
			case R.id.login_username:
				if (s.length() > 0) {
					userNameDelImag.setVisibility(View.VISIBLE);
				} else {
					userNameDelImag.setVisibility(View.GONE);
				}
				break;
			case R.id.login_password:
				if (s.length() > 0) {
					passwordDelImg.setVisibility(View.VISIBLE);
				} else {
					passwordDelImg.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}
	/**
	 * 注册远程推送
	 */
	private void doRegiestJpush(String userName, int cityId) {
		// The tag set has a single entry, the city id as text, so 12 becomes "12". The alias is
		// the user name exactly as typed.
		Set<String> s=new HashSet<String>();
		s.add("" + cityId);
		JPushInterface.setAliasAndTags(this, userName, s, 
				new AliasAndTagsCallback());
	}
	/**
	 * 远程推送回调接口
	 *
	 */
	class AliasAndTagsCallback implements TagAliasCallback {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only the result code is logged under this tag, and alias and tags are not checked or
			// retried.
			Log.v("极光推送", code + "");
		}

	}
}
