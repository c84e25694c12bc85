/*
 * Shows one message's send time and content for the int extra "amsgID" and marks that message read
 * on the server. init queues a getDetail request, whose response fills the two text views, and an
 * updMsgStatus request with status "read", whose outcome is ignored; both carry the saved token
 * and msgID. The queue is stopped when the screen is destroyed. Leaving by the back key or the
 * back button returns result 6.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class SeedetailActivity extends Activity implements View.OnClickListener {
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    /**
     * Its success and error callbacks are empty, so nothing is shown either way.
     */
    private StringRequest readRequest;//将消息改为已读状态的请求
    private String token;
    private String url;
    private RelativeLayout rlDetailfh;
    private int msgID;
    private TextView detailTime;
    private TextView detailCount;
    /**
     * 6, not 8, so a caller testing for 8 will not treat a return from here as the same case.
     */
    public static final int RESULT_CODE_SEED=6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seedetail);
        token= (String) SharedPreferencesUtils.getParam(this,"token","");
        url= Util.getUrl(this);
        requestQueue= Volley.newRequestQueue(this);
        init();
    }

    private void init(){
        detailTime= (TextView) findViewById(R.id.tv_detailtime);
        detailCount= (TextView) findViewById(R.id.tv_detailcount);
        rlDetailfh= (RelativeLayout) findViewById(R.id.rl_detailfh);
        rlDetailfh.setOnClickListener(this);

        // The key here is "amsgID"; if it is present but not an int, Bundle.getInt gives 0 and
        // that is sent.
        msgID=getIntent().getExtras().getInt("amsgID");
        stringRequest=new StringRequest(Request.Method.POST, url + "/app/msg/common/getDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json=new JSONObject(s);
                    // A nested "data" object comes back from getString as JSON text and is parsed
                    // again.
                    String data=json.getString("data");
                    JSONObject jsondata=new JSONObject(data);
                    String sendTime=jsondata.getString("sendTime");
                    // Any missing field throws JSONException and leaves both views as they were.
                    String msgContent=jsondata.getString("msgContent");

                    detailTime.setText(sendTime);
                    detailCount.setText(msgContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shown only for network errors; a bad body is only logged.
                ToastTool.MyToast(SeedetailActivity.this,"网络出错啦！");

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("token",token);
                // The id travels as decimal text, for example 7 becomes "7".
                map.put("msgID",""+msgID);
                return map;
            }
        };
        requestQueue.add(stringRequest);

        //使状态变为已读
        readRequest=new StringRequest(Request.Method.POST, url + "/app/msg/common/updMsgStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("token",token);
                map.put("msgID",""+msgID);
                map.put("status","read");
                return map;
            }
        };
        requestQueue.add(readRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue so requests still pending when the screen is destroyed are not carried
        // on.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Returns 6 with an intent naming AccountMessageActivity and no extras, as the back button
        // in onClick does.
        Intent intent=new Intent(SeedetailActivity.this,AccountMessageActivity.class);
        setResult(RESULT_CODE_SEED, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.rl_detailfh:
                Intent intent=new Intent(SeedetailActivity.this,AccountMessageActivity.class);
                setResult(RESULT_CODE_SEED, intent);
                finish();
                break;
            default:break;
        }
    }
}
