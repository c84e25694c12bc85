/*
 * Shows the accepted sub-members of the signed-in account as a list. The "type" extra picks which
 * kind is listed: family or attach. onCreate reads the stored token, the server base URL and the
 * type, creates the Volley queue, wires the views in init and then calls initData, which posts
 * once to the subMember endpoint. On success, parentAccounts is replaced with the parsed data and
 * addDataToView binds it to the list. Tapping a row opens the note screen for that sub-member, and
 * the back row finishes the activity.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.seldavik.adapter.ParentAccountListAdapter;
import com.seldavik.entity.ParentAccount;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentaccountActivity extends Activity implements View.OnClickListener {

    private RelativeLayout parentBack;
    private TextView parentTitle,parentTitle1;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    /**
     * Starts empty and is replaced, not filled, by the parsed response; row clicks index into the
     * current list, which is the same object the adapter was given.
     */
    private List<ParentAccount> parentAccounts;
    private ParentAccountListAdapter adapter;
    private Gson gson;
    private ListView listView;
    /**
     * type holds the incoming extra, "parent" or "friend", not the subMemberType value that is
     * sent to the server.
     */
    private String token,type,url;//subMemberType=family亲账号，subMemberType=attach友账号，

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parentaccount);
        Intent intent= getIntent();
        // Defaults to an empty string when no token is stored, and is sent as it is in the request
        // body.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        type = intent.getStringExtra("type");
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        parentAccounts = new ArrayList<>();
        // init must run before initData: it looks up listView, which the response callback later
        // fills.
        init();
        initData();
    }

    private void init(){
        parentBack = (RelativeLayout) this.findViewById(R.id.rel_parent_account_back);
        parentTitle = (TextView) this.findViewById(R.id.tv_parent_account_title);
        parentTitle1 = (TextView) this.findViewById(R.id.tv_parent_account_title1);
        listView = (ListView) this.findViewById(R.id.parent_account_lisView);

        // Only "friend" changes the two titles; "parent" keeps the layout's own text.
        if("friend".equals(type)){
            parentTitle.setText("友账号列表");
            parentTitle1.setText("友账号");
        }

        parentBack.setOnClickListener(this);
    }

    private void initData(){
        // "parent" requests family members and "friend" requests attach members; any other or
        // missing type sends nothing, so the list stays empty.
        if("parent".equals(type)){
            doParent("family");
        }else if("friend".equals(type)){
            doParent("attach");
        }
    }

    private void doParent(final String subMemberType){
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/member/corp/subMember", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("亲/友账号", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                        int bizStatus = json.getInt("bizStatus");
                        // Both status and bizStatus must be zero; otherwise the body has only been
                        // logged, the list stays as it was and no message is shown.
                        if(status == 0 && bizStatus == 0){
                            // data is a JSON array, parsed through a TypeToken into a list of
                            // ParentAccount.
                            parentAccounts = gson.fromJson(json.getString("data"),new TypeToken<List<ParentAccount>>(){}.getType());
                            addDataToView();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ParentaccountActivity.this,"主人网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                // Only sub-members whose check status is accept are requested.
                map.put("checkStatus","accept");
                map.put("subMemberType",subMemberType);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void addDataToView() {
        adapter = new ParentAccountListAdapter(ParentaccountActivity.this,parentAccounts);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ParentaccountActivity.this,ParentAndFriendNoteActivity.class);

                // Passes the tapped row's subMemberId together with this screen's own type
                // ("parent" or "friend"), not the server's family or attach value.
                intent.putExtra("subMemberId", parentAccounts.get(position).getSubMemberId());
                intent.putExtra("subMemberType",type);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_parent_account_back:
                finish();
                break;
        }
    }
}
