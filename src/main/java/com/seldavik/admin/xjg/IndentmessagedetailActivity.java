/*
 * Shows one message's send time and content. init takes the message id from the launching intent's
 * "IndentID" extra and posts it with the token to getDetail, filling two TextViews from the
 * reply's data object. Right after that it posts updMsgStatus with status "read", whose reply and
 * errors are ignored. Both requests share one Volley queue created in onCreate. Leaving by the
 * back key or the back layout sets result code 9 with an intent before finishing.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.seldavik.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndentmessagedetailActivity extends Activity implements View.OnClickListener {
    private StringRequest stringRequest;
    private StringRequest readRequest;
    private String url;
    private RequestQueue requestQueue;
    private TextView detailTime;
    private TextView detailCount;
    private int msgID;
    private String token;
    private RelativeLayout rlDetailfh;
    /**
     * Passed to setResult on both exit paths, back key and back layout.
     */
    public static final int RESULT_CODE_INDENT = 9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seedetail);
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        init();

    }

    private void init() {
        detailTime = (TextView) findViewById(R.id.tv_detailtime);
        detailCount = (TextView) findViewById(R.id.tv_detailcount);
        rlDetailfh = (RelativeLayout) findViewById(R.id.rl_detailfh);
        rlDetailfh.setOnClickListener(this);
        // Bundle.getInt returns 0 when the "IndentID" key is absent, and that 0 is then sent as
        // msgID.
        msgID = getIntent().getExtras().getInt("IndentID");

        stringRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // data arrives as a string and is parsed a second time into its own object.
                    // Any missing key throws JSONException, which is only printed and leaves both
                    // TextViews empty.
                    String data = object.getString("data");
                    JSONObject jsondata = new JSONObject(data);
                    String sendTime = jsondata.getString("sendTime");
                    String msgContent = jsondata.getString("msgContent");
                    detailTime.setText(sendTime);
                    detailCount.setText(msgContent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(IndentmessagedetailActivity.this, "网络出错啦！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                map.put("msgID", msgID + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);

        //进入修改已读消息的状态
        readRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/updMsgStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                //消息ID
                map.put("msgID", msgID + "");
                //消息状态
                map.put("status", "read");
                return map;
            }
        };
        requestQueue.add(readRequest);

    }

    @Override
    public void onBackPressed() {
        // The intent carries no extras; the caller receives only the result code.
        Intent intent = new Intent(IndentmessagedetailActivity.this, AccountMessageActivity.class);
        // setResult has to run before finishing, otherwise the code would not reach the caller.
        setResult(RESULT_CODE_INDENT, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_detailfh:
                Intent intent = new Intent(IndentmessagedetailActivity.this, AccountMessageActivity.class);
                setResult(RESULT_CODE_INDENT, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
