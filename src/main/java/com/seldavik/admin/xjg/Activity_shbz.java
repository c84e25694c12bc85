/*
 * Shows one static HTML page fetched from the server, picked by the "from" extra of the launching
 * Intent. onCreate reads the stored token and base URL and creates a request queue, then init sets
 * the title and page type, posts them, and loads the returned HTML into the WebView; onDestroy
 * stops the queue.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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

public class Activity_shbz extends Activity{
    private String token;
    private WebView wbGmxz;
    private TextView tvGmxzTittle;
    /**
     * Stays 0 when "from" matches none of the known values; the title is then empty and 0 is still
     * sent.
     */
    private int webType;
    private String webcontent;
    private String from;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private List<Gmxz> list;
    private String url;
    /**
     * Created fresh in init, which runs once per activity, and holds the HTML passed to the
     * WebView.
     */
    private StringBuilder sb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fragment_purchase_info);
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        from = getIntent().getStringExtra("from");
        init();
    }

    private void init(){
        findViewById(R.id.rl_gmxz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_shbz.this.finish();
            }
        });
        wbGmxz = (WebView) findViewById(R.id.wb_gmxz);
        tvGmxzTittle = (TextView) findViewById(R.id.tv_gmxztittle);
        // Each known "from" value sets both the visible title and the page number sent to the
        // server.
        String title = "";
        if ("order".equals(from)){
            title = "配送政策";
            webType = 3;
        }else if ("checkStand".equals(from)){
            title = "关于匠豆";
            webType = 1;
        }else if ("shbz".equals(from)){
            title = "售后保障";
            webType = 6;
        }else if ("gmxz".equals(from)){
            title = "购买须知";
            webType = 5;
        }else if ("register".equals(from)){
            title = "注册协议";
            webType = 2;
        }
        tvGmxzTittle.setText(title);
        sb = new StringBuilder();
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/base/getStaticWeb",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Gson gson = new Gson();
                            JSONObject json = new JSONObject(s);
                             String data = json.getString("data");
                            // The data field is a JSON array of entries; the loop overwrites
                            // webcontent each time, so only the last entry's content is shown.
                            list = gson.fromJson(data,new TypeToken<List<Gmxz>>(){}.getType());
                            for(Gmxz gmxz : list){
                                webcontent=gmxz.getWebcontent();
                            }
                            sb.append(webcontent);
                            // Loads the text as text/html in UTF-8 with no base URL.
                            wbGmxz.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
                            // JavaScript is switched on after the load call, on the WebView's
                            // settings.
                            wbGmxz.getSettings().setJavaScriptEnabled(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(Activity_shbz.this,"主人，网络出错啦！");
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                map.put("webType",""+webType);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps it from dispatching further requests once the activity is gone.
        requestQueue.stop();
    }
}
