/*
 * Shows the server's list of messages in category "reg" page by page and opens a detail screen for
 * a tapped row. onCreate reads the saved token and base URL, builds one request queue and calls
 * init, which sets up the views and sends the first page request through loadMessages. The first
 * successful response builds the adapter around list; later reloads and pull-up loads change that
 * same list in place and notify the adapter. currentPage and totalPage are shared by loadMessages
 * and the pull-up listener set in onResume. Coming back from the detail screen with code 8 reloads
 * from page 1, and leaving this screen returns result 123.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.seldavik.adapter.RegistAuthentionAdapter;
import com.seldavik.entity.AccountMessage;
import com.seldavik.entity.AccountMessageData;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.toolkit.PullableListView;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistAuthentionActivity extends Activity implements View.OnClickListener{

    private PullableListView acountMessageListview;
    /**
     * Backs the adapter and is indexed by row clicks; after the first response it is only cleared
     * and refilled, never reassigned, so the adapter keeps seeing the same object.
     */
    private List<AccountMessage> list;
    private List<AccountMessage> refreshList;//上拉加载更多时，返回的集合
    private RegistAuthentionAdapter adapter;
    /**
     * Holds the most recently parsed response from either request path.
     */
    private AccountMessageData acountmessageData;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private String token;
    private String url;
    private TextView tv_accountnumber;
    private RelativeLayout rlAccountMessagefh;
    /**
     * Used both as the request code when opening the detail screen and as the result code expected
     * back; the detail screen returns its own RESULT_CODE_REGISTER, which is also 8.
     */
    public static final int REQUEST_CODE_REGISTER=8;
    /**
     * Sent to the caller when this screen is left by the back key or the back button.
     */
    public static final int RESULT_CODE_REGISTER=123;
    //下拉刷新
    private PullToRefreshLayout acountMessageRefresh;
    /**
     * Set back to 1 before a reload after return, so the reload sends the first page.
     */
    private int currentPage=1;
    /**
     * Comes from the latest successful response and stays 0 until the first one arrives.
     */
    private int totalPage;
    /**
     * Chooses between building the adapter and refreshing it; it is cleared only inside a
     * successful first response, so a failed first load leaves it true and the next load builds
     * the adapter again.
     */
    private boolean isFirstLoad=true;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 8, which the detail screen sends whether it is left by the back key
        // or by its back button.
        if(REQUEST_CODE_REGISTER == requestCode&&REQUEST_CODE_REGISTER==resultCode){

            currentPage=1;
            loadMessages();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountmessage);
        // Falls back to an empty token when none is saved.
        token= (String) SharedPreferencesUtils.getParam(this,"token","");
        url= Util.getUrl(this);
        // One queue per screen, stopped in onDestroy.
        requestQueue= Volley.newRequestQueue(this);
        init();
    }

    private void init(){
        acountMessageListview= (PullableListView) findViewById(R.id.acountMessage_listview);
        acountMessageRefresh= (PullToRefreshLayout) findViewById(R.id.acountMessage_refresh);
        rlAccountMessagefh= (RelativeLayout) findViewById(R.id.rl_accountMessagefh);
        rlAccountMessagefh.setOnClickListener(this);
        tv_accountnumber= (TextView) findViewById(R.id.tv_accountnumber);
        tv_accountnumber.setText("注册认证");
        list=new ArrayList<>();
        refreshList=new ArrayList<>();

            loadMessages();
        acountMessageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent registerintent=new Intent(RegistAuthentionActivity.this,RegistAuthentionDetailActivity.class);
                // Row position i indexes list directly, and list holds the same items the adapter
                // shows.
                registerintent.putExtra("msgID",list.get(i).getMsgID());
                startActivityForResult(registerintent,REQUEST_CODE_REGISTER);
            }
        });

    }


    /**
     * Posts token, category "reg" and currentPage; the page data is used only when status and
     * bizStatus are both 0. A non-zero bizStatus shows an error toast, while a non-zero status or
     * malformed JSON gives no visible feedback.
     */
    private void loadMessages(){
        stringRequest=new StringRequest(Request.Method.POST, url + "/app/msg/common/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson=new Gson();
                try {
                    JSONObject json=new JSONObject(s);
                    int status=json.getInt("status");
                    int bizStatus=json.getInt("bizStatus");
                    if (status==0){
                        if (bizStatus==0){
                            String data=json.getString("data");
                            acountmessageData=gson.fromJson(data, AccountMessageData.class);
                            if (isFirstLoad) {
                                // The parsed list itself becomes list, and the adapter is then
                                // built around it.
                                list=acountmessageData.getMsgList();
                                totalPage=acountmessageData.getTotalPage();
                                addDataToView();
                                isFirstLoad=false;
                            }else {
                                //第二次加载数据
                                refreshList=acountmessageData.getMsgList();
                                totalPage=acountmessageData.getTotalPage();
                                // Clearing and refilling keeps the object the adapter holds;
                                // assigning a new list here would leave the adapter showing the
                                // old items.
                                list.clear();
                                list.addAll(refreshList);
                                adapter.notifyDataSetChanged();
                                // Empties only the parsed list; list already holds the item
                                // references.
                                refreshList.clear();
                            }


                        }else {
                            ToastTool.MyToast(RegistAuthentionActivity.this,"出错了！");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(RegistAuthentionActivity.this, "网络出错了！");
            }
        } ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("token",token);
                map.put("msgCategory","reg");
                map.put("currentPage",""+currentPage);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void addDataToView(){
        // The adapter gets the application context, not this screen.
        adapter=new RegistAuthentionAdapter(getApplicationContext(),list);
        acountMessageListview.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on every resume, so it is also in place after returning from
        // the detail screen.
        acountMessageRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Incremented before the check and taken back when no request is sent or the
                // request fails. For example, with totalPage 3 a pull at page 3 ends with code 2
                // and leaves currentPage at 3. Before the first response totalPage is 0, so any
                // pull ends with code 2.
                currentPage=currentPage+1;
                if(currentPage<=totalPage){
                    // Same endpoint and parameters as loadMessages, but the response is appended
                    // to list instead of replacing its contents.
                    stringRequest=new StringRequest(Request.Method.POST, url + "/app/msg/common/getList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Gson gson=new Gson();
                            try {
                                JSONObject json=new JSONObject(s);
                                int status=json.getInt("status");
                                int bizStatus=json.getInt("bizStatus");
                                if (status==0){
                                    if (bizStatus==0){
                                        String data=json.getString("data");
                                        acountmessageData=gson.fromJson(data, AccountMessageData.class);
                                        //重新集合new一个
                                        refreshList=acountmessageData.getMsgList();
                                        totalPage=acountmessageData.getTotalPage();
                                        //添加当前到原来的list后面
                                        list.addAll(refreshList);
                                        adapter.notifyDataSetChanged();
                                        // Scrolls to the first appended row: with 10 rows shown
                                        // and 10 new ones, list.size() is 20 and the selection is
                                        // 20 - 10 = 10.
                                        acountMessageListview.setSelection(list.size()-refreshList.size());
                                        refreshList.clear();
                                        // Code 0 is passed on success, 1 on any failure path and 2
                                        // when no page is left.
                                        pullToRefreshLayout.loadmoreFinish(0);
                                    }else{
                                        pullToRefreshLayout.loadmoreFinish(1);
                                        // Taking the page back lets the next pull ask for the same
                                        // page again.
                                        currentPage-=1;
                                        ToastTool.MyToast(RegistAuthentionActivity.this,"加载失败！");
                                    }
                                }else{
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    currentPage-=1;
                                }

                            } catch (JSONException e) {
                                pullToRefreshLayout.loadmoreFinish(1);
                                currentPage-=1;
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            pullToRefreshLayout.loadmoreFinish(1);
                            currentPage-=1;
                            ToastTool.MyToast(RegistAuthentionActivity.this,"网络出错了！");
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> map=new HashMap<>();
                            map.put("token",token);
                            map.put("msgCategory","reg");
                            map.put("currentPage",""+currentPage);
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                }else {
                    pullToRefreshLayout.loadmoreFinish(2);
                    currentPage-=1;
                }
                // Runs right after the request is queued or refused, before any response arrives.
                super.onLoadMore(pullToRefreshLayout);
            }


        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue so requests still pending are not carried on after the screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Returns 123 with an intent naming MessageCenterActivity and no extras; the back button
        // in onClick does the same.
        Intent intent=new Intent(RegistAuthentionActivity.this,MessageCenterActivity.class);
        setResult(RESULT_CODE_REGISTER, intent);
        finish();

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.rl_accountMessagefh:
                Intent intent=new Intent(RegistAuthentionActivity.this,MessageCenterActivity.class);
                setResult(RESULT_CODE_REGISTER, intent);
                finish();
                break;
            default:break;
        }
    }




}
