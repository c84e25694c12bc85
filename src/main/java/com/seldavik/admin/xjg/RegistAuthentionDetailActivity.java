/*
 * Shows the send time and content of one message, given by the int extra "msgID", and marks that
 * message read on the server. init queues two POST requests that both carry the saved token and
 * msgID: getDetail, whose response fills the two text views, and updMsgStatus with status "read",
 * whose response and errors are ignored. Leaving by the back key or the back button returns result
 * 8, the code the list screen checks for before it reloads page 1.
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

public class RegistAuthentionDetailActivity extends Activity implements View.OnClickListener {
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    /**
     * Its response and errors are both ignored, so a failed read mark shows nothing.
     */
    private StringRequest readRequest;//将消息改为已读状态的请求
    private String token;
    private String url;
    private RelativeLayout rlDetailfh;
    private int msgID;
    private TextView detailTime;
    private TextView detailCount;
    /**
     * Equal to RegistAuthentionActivity.REQUEST_CODE_REGISTER, which the list screen also tests as
     * the result code.
     */
    public static final int RESULT_CODE_REGISTER=8;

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

        // If the extra is present but not an int, Bundle.getInt yields 0, and 0 is then sent as
        // msgID.
        msgID=getIntent().getExtras().getInt("msgID");
        stringRequest=new StringRequest(Request.Method.POST, url + "/app/msg/common/getDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json=new JSONObject(s);
                    // When "data" is a nested object, getString gives its JSON text, which is
                    // parsed again on the next line.
                    String data=json.getString("data");
                    JSONObject jsondata=new JSONObject(data);
                    String sendTime=jsondata.getString("sendTime");
                    // A missing sendTime or msgContent throws JSONException, so neither view is
                    // updated.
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
                // Only network failures show a toast; a malformed body is only logged.
                ToastTool.MyToast(RegistAuthentionDetailActivity.this,"网络出错啦！");

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("token",token);
                // The int is sent as decimal text, for example 42 becomes "42".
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
                // The server is told the new state, "read".
                map.put("status","read");
                return map;
            }
        };
        requestQueue.add(readRequest);
    }

    @Override
    public void onBackPressed() {
        // The result intent names AccountMessageActivity and carries no extras; the back button
        // below returns the same result.
        Intent intent=new Intent(RegistAuthentionDetailActivity.this,AccountMessageActivity.class);
        setResult(RESULT_CODE_REGISTER, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.rl_detailfh:
                Intent intent=new Intent(RegistAuthentionDetailActivity.this,AccountMessageActivity.class);
                setResult(RESULT_CODE_REGISTER, intent);
                finish();
                break;
            default:break;
        }
    }
}
