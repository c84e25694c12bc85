/*
 * Loads one promotion message and shows it: the message id from the starting intent and the stored
 * token are sent by POST, then the title goes into a text view and the content is rendered as HTML
 * in a WebView. onCreate reads these inputs before init, because init builds and queues the
 * request right away. A network error shows a toast, and the back control finishes the activity.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

public class PromotionDetailsActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl_promoDetailfh;
    /**
     * Server base address; each endpoint path is appended to it.
     */
    private String url;
    /**
     * Set from the "promoDetailId" extra that PromotionFavorableActivity puts on its intent;
     * Bundle.getInt gives 0 when that key is absent.
     */
    private int promMsgID;
    private String token;
    private RequestQueue requestQueue;
    private WebView wbDetail;
    /**
     * Receives the HTML content; init runs once per onCreate, so one content string is appended.
     */
    private StringBuilder sb;
    private StringRequest stringRequest;
    private TextView tittle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotionfavorab);
        // Token stored in shared preferences, with "" as the default; it goes into the POST form.
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        // The activity must be started with an extras bundle holding this key.
        promMsgID = getIntent().getExtras().getInt("promoDetailId");
        // Must come after the fields above are set, since the request queued in init sends
        // promMsgID and token and uses url.
        init();
    }

    private void init() {

        rl_promoDetailfh = (RelativeLayout)findViewById(R.id.rl_promoDetailfh);
        rl_promoDetailfh.setOnClickListener(this);
        wbDetail = (WebView)findViewById(R.id.wb_detail);
        // Lets images referenced by the HTML content load over the network.
        wbDetail.getSettings().setBlockNetworkImage(false);
        wbDetail.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        tittle = (TextView)findViewById(R.id.tv_promoDetailtittle);
        sb =new StringBuilder();

        stringRequest = new StringRequest(
                Request.Method.POST,
                url+"/app/msg/preferen/getDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getString returns the text of "data" whether it is a nested object
                            // or a string holding one, so the second parse handles either form.
                            JSONObject json = new JSONObject(response);
                            String data = json.getString("data");
                            JSONObject datajson = new JSONObject(data);
                            String promMsgTitle = datajson.getString("promMsgTitle");
                            tittle.setText(promMsgTitle);
                            String promMsgContent = datajson.getString("promMsgContent");
                            sb.append(promMsgContent);
                            // No base URL is given, so the content is rendered as standalone HTML
                            // decoded as UTF-8.
                            wbDetail.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8",null);
                            wbDetail.getSettings().setJavaScriptEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley calls this for network failures and error responses; no retry is
                        // made.
                        ToastTool.MyToast(PromotionDetailsActivity.this,"网络出错啦!");
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String,String>();
                map.put("promMsgID",promMsgID+"");
                map.put("token",token);
                return map;
            }
        };
        // The queue sends the request asynchronously and delivers both callbacks on the main
        // thread, so they can touch the views.
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // The back control finishes this activity, returning to whatever screen lies beneath it.
        switch (view.getId()){
            case R.id.rl_promoDetailfh :
                Intent intent = new Intent(this, PromotionFavorableActivity.class);
                finish();
                break;
        }
    }
}
