/*
 * Lists "member" category messages page by page, reusing the account message layout with its title
 * text set in init. The token and base url read in onCreate feed every POST to the common message
 * list endpoint. loadMessages handles the initial fetch and reloads, and the load-more listener
 * registered in onResume fetches further pages. Both paths share currentPage, totalPage and list:
 * the first good reply creates the adapter over list, and later ones either clear and refill it or
 * append to it. Tapping a row opens the detail screen for a result, and only a reply whose request
 * and result codes both equal 7 sends the list back to page 1.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.seldavik.adapter.AccountNumberAdapter;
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

public class AccountNumberActivity extends Activity implements View.OnClickListener {
    private RequestQueue requestQueue;
    private AccountMessageData acountmessageData;
    /**
     * Backing rows for the adapter; the tapped row is looked up here by position.
     */
    private List<AccountMessage> list;
    private List<AccountMessage> refreshList;
    private RelativeLayout rlAccountMessagefh;
    private PullableListView acountMessageListview;
    private PullToRefreshLayout acountMessageRefresh;

    private String token;
    private String url;
    private StringRequest stringRequest;
    /**
     * 1-based page counter; load-more raises it before asking and lowers it again whenever no page
     * is added.
     */
    private int currentPage = 1;
    /**
     * 0 until the first reply, so any pull before then is turned away as past the end.
     */
    private int totalPage;
    private boolean isFirstLoad = true;//是否首次加载数据
    private TextView tv_accountnumber;
    private AccountNumberAdapter adapter;

    /**
     * Request code for the detail screen and also the result code it must return to trigger a
     * reload.
     */
    public static final int REQUEST_CODE_NUMBER = 7;
    /**
     * Returned to the caller on both exit paths, the back key and the top bar.
     */
    public static final int RESULT_CODE_NUMBER= 122;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(REQUEST_CODE_NUMBER == requestCode&& REQUEST_CODE_NUMBER == resultCode){
            // Page 1 is asked for again; since isFirstLoad is already false, the reply replaces
            // the rows instead of building a new adapter.
            currentPage = 1;
            loadMessages();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the account message screen, so the view ids below are shared
        // with it.
        setContentView(R.layout.activity_accountmessage);
        token = (String) SharedPreferencesUtils.getParam(AccountNumberActivity.this,"token","");
        url = Util.getUrl(AccountNumberActivity.this);
        requestQueue = Volley.newRequestQueue(AccountNumberActivity.this);
        init();
    }

    private void init(){

        rlAccountMessagefh = (RelativeLayout) findViewById(R.id.rl_accountMessagefh);
        rlAccountMessagefh.setOnClickListener(this);
        acountMessageListview = (PullableListView) findViewById(R.id.acountMessage_listview);
        acountMessageRefresh = (PullToRefreshLayout) findViewById(R.id.acountMessage_refresh);
        tv_accountnumber = (TextView) findViewById(R.id.tv_accountnumber);
        // Overrides the layout's title for this category.
        tv_accountnumber.setText("账号消息");

        list = new ArrayList<>();
        refreshList = new ArrayList<>();
        // The fetch is only queued here; its reply is handled later, after init has returned and
        // the click listener is set.
        loadMessages();
        acountMessageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent numberintent = new Intent(AccountNumberActivity.this,AccountNumberdetailActivity.class);
                // The message id is passed under the key nummsgID.
                numberintent.putExtra("nummsgID",list.get(position).getMsgID());
                startActivityForResult(numberintent,REQUEST_CODE_NUMBER);
            }
        });

    }


    private void loadMessages() {
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = new Gson();
                Log.v("number",s);
                try {
                    // The reply must be a JSON object with integer status and bizStatus; anything
                    // else throws and is only logged.
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if(status == 0){
                        if(bizStatus == 0){
                            String data = json.getString("data");
                            acountmessageData = gson.fromJson(data, AccountMessageData.class);
                            if(isFirstLoad){
                                // On the first success the parsed list becomes list itself, and
                                // the adapter is built on it.
                                list = acountmessageData.getMsgList();
                                totalPage  = acountmessageData.getTotalPage();
                                addDataToView();
                                isFirstLoad= false;
                            }else {
                                refreshList = acountmessageData.getMsgList();
                                // As on the account screen, a reload also refreshes totalPage,
                                // so the next load-more bound follows the server.
                                totalPage  = acountmessageData.getTotalPage();
                                list.clear();
                                // Refilling in place keeps the same list object that addDataToView
                                // gave to the adapter.
                                list.addAll(refreshList);
                                adapter.notifyDataSetChanged();
                                refreshList.clear();

                            }
                        }else{
                            // Shown only when status is 0 but bizStatus is not; a non-zero status
                            // passes silently.
                            ToastTool.MyToast(AccountNumberActivity.this,"出错了!");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(AccountNumberActivity.this,"网络出错了!");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                // This category value separates this screen's messages from the account screen,
                // which sends account.
                map.put("msgCategory","member");
                // currentPage is read when the request body is built. A reload after a detail sets
                // it back to 1 first, so it asks for page 1.
                map.put("currentPage",""+ currentPage);
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    private void addDataToView(){

        // Built once, on the first good reply; later loads reuse it through notifyDataSetChanged.
        adapter = new AccountNumberAdapter(getApplicationContext(),list);
        acountMessageListview.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered each time the screen resumes; the handler below pages forward.
        acountMessageRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The increment happens before the check. With totalPage 2 and currentPage 2, it
                // becomes 3 and no request is made. The counter goes back to 2, as it does when a
                // request fails.
                currentPage++;
                if(currentPage <= totalPage){
                    // The body built by getParams carries the incremented page number.
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Gson gson = new Gson();
                            Log.v("xiangqing",s);
                            try {
                                JSONObject json = new JSONObject(s);
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                if(status == 0){
                                    if(bizStatus == 0){
                                        String data = json.getString("data");
                                        acountmessageData = gson.fromJson(data,AccountMessageData.class);
                                        refreshList = acountmessageData.getMsgList();
                                        // totalPage follows the latest reply, so the bound can
                                        // grow or shrink while paging.
                                        totalPage  = acountmessageData.getTotalPage();
                                        list.addAll(refreshList);
                                        adapter.notifyDataSetChanged();
                                        // Puts the first new row at the top: 15 rows before plus 5
                                        // new gives 20 − 5 = 15, the index of the first added row.
                                        // The clear comes after because it zeroes refreshList's
                                        // size.
                                        acountMessageListview.setSelection(list.size() - refreshList.size());
                                        refreshList.clear();
                                        // Success code; each failure branch finishes with 1 and
                                        // rolls currentPage back.
                                        pullToRefreshLayout.loadmoreFinish(0);

                                    }else{
                                            pullToRefreshLayout.loadmoreFinish(1);
                                            currentPage -= 1;
                                            ToastTool.MyToast(AccountNumberActivity.this,"加载失败！");
                                    }

                                }else{
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    // A non-zero status fails with no toast, only the finish code
                                    // and the rollback.
                                    currentPage -= 1;
                                }
                            } catch (JSONException e) {
                                pullToRefreshLayout.loadmoreFinish(1);
                                currentPage -= 1;
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            pullToRefreshLayout.loadmoreFinish(1);
                            // Network errors also roll back, so the next pull retries the same
                            // page.
                            currentPage -= 1;
                            ToastTool.MyToast(AccountNumberActivity.this,"网络出错了!");
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> map = new HashMap<>();
                            map.put("token",token);
                            map.put("msgCategory","member");
                            map.put("currentPage",""+ currentPage);
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);

                }else{
                    // Code 2 when the next page would go past totalPage.
                    pullToRefreshLayout.loadmoreFinish(2);
                    currentPage -= 1;
                }
                super.onLoadMore(pullToRefreshLayout);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers of this screen's own queue.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AccountNumberActivity.this,MessageCenterActivity.class);
        // Gives result 122 back; the intent only names the message center class and carries no
        // extras.
        setResult(RESULT_CODE_NUMBER,intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only rl_accountMessagefh is registered; it exits with the same result as the back
            // key.
            case R.id.rl_accountMessagefh:
                Intent intent = new Intent(AccountNumberActivity.this,MessageCenterActivity.class);
                setResult(RESULT_CODE_NUMBER,intent);
                finish();
                break;
        }
    }
}
