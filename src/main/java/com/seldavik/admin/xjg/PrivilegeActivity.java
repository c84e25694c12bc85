/*
 * Shows a server-supplied HTML page in a WebView under a fixed title, with a button row that leads
 * to one of two verification screens. onCreate reads the token and base URL, creates the Volley
 * queue and calls init. init wires the button, sets up the WebView and posts to getStaticWeb with
 * webType "4". The response's data array is parsed into Gmxz items, and the webcontent of the last
 * item is loaded as HTML.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldavik.entity.Gmxz;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeActivity extends Activity {

    private List<Gmxz> list;
    /**
     * Only appended to, never cleared, and created once in init.
     */
    private StringBuilder sb;
    private WebView wbGmxz;
    private TextView tvGmxztittle;
    private String userType;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private String token,url;
    private String webcontent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fragment_purchase_info);
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        init();

    }

    private void init() {
        userType = getIntent().getStringExtra("userType");
        findViewById(R.id.rl_gmxz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userType "1" opens AptitudeverifyCompanyActivity; any other or missing value
                // opens QualificationsActivity. Either way this screen finishes, so going back
                // skips it.
                if("1".equals(userType)){
                    Intent intent = new Intent(PrivilegeActivity.this,AptitudeverifyCompanyActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(PrivilegeActivity.this, QualificationsActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        wbGmxz = (WebView) findViewById(R.id.wb_gmxz);
        tvGmxztittle = (TextView) findViewById(R.id.tv_gmxztittle);
        tvGmxztittle.setText("认证特权");
        wbGmxz.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wbGmxz.getSettings().setBlockNetworkImage(false);
        sb = new StringBuilder();
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/base/getStaticWeb", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    Gson gson = new Gson();
                    JSONObject json = new JSONObject(s);
                    String data = json.getString("data");
                    list = gson.fromJson(data,new TypeToken<List<Gmxz>>(){}.getType());
                    // The loop leaves webcontent holding the last item's value. An empty array
                    // leaves it null, and appending a null String to a StringBuilder adds the text
                    // "null".
                    for (Gmxz gg:list){
                        webcontent = gg.getWebcontent();
                    }
                    sb.append(webcontent);
                    // Loads the text as UTF-8 HTML with a null base URL and a null history URL.
                    wbGmxz.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
                    wbGmxz.getSettings().setJavaScriptEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(PrivilegeActivity.this,"网络出错了！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                map.put("webType","4");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
}
