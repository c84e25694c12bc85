/*
 * Shows a paged list of messages in the "account" category, fetched by POST from the server's
 * common message list endpoint with the stored token. onCreate reads the token and base url,
 * builds one Volley queue and calls init, which wires the views and runs loadMessages for page 1.
 * The first successful reply creates the adapter over list, and later replies refill that same
 * list in place. The pull-to-load-more listener set in onResume advances the shared currentPage
 * counter and appends the next page, rolling the counter back when nothing is loaded. Opening a
 * row starts the detail screen for a result, and a matching result resets to page 1 and reloads.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.seldavik.adapter.AccountMessageAdapter;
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

public class AccountMessageActivity extends Activity implements View.OnClickListener{

    /**
     * Session token from shared preferences, empty string when none is stored; sent with every
     * list request.
     */
    private String token;
    /**
     * Base server address; the list path is appended to it for each request.
     */
    private String url;
    private RequestQueue requestQueue;
    private AccountMessageData acountmessageData;
    /**
     * Rows shown in the list. Replaced by the server's list on the first successful load, and only
     * changed in place after that.
     */
    private List<AccountMessage> list;
    /**
     * Holds one reply's rows briefly and is emptied once they are copied into list.
     */
    private List<AccountMessage> refreshList;
    private RelativeLayout rlAccountMessagefh;
    private PullableListView acountMessageListview;
    private PullToRefreshLayout acountMessageRefresh;
    private StringRequest stringRequest;
    /**
     * Page last requested or shown, starting at 1; shared by the reload path and load-more, which
     * raises and lowers it.
     */
    private int currentPage = 1;
    /**
     * Last page number from the most recent reply. It stays 0 until one arrives, so a load-more
     * before then makes currentPage 2, finds 2 > 0, finishes with code 2 and drops back to 1.
     */
    private int totalPage;
    private boolean isFirstLoad = true;//是否首次加载数据
    private AccountMessageAdapter adapter;
    /**
     * Request code for the detail screen; onActivityResult reloads only when both the request code
     * and the result code equal this value, 6.
     */
    public static final int REQUEST_CODE_ACCOUNT = 6;
    /**
     * Result code handed back to the caller when the screen is closed by the back key or the top
     * bar.
     */
    public static final int RESULT_CODE_ACCOUNT= 121;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(REQUEST_CODE_ACCOUNT == requestCode && REQUEST_CODE_ACCOUNT == resultCode){
            // Because isFirstLoad is already false, the reload takes the branch that replaces all
            // rows.
            currentPage = 1;
            loadMessages();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountmessage);
        token = (String) SharedPreferencesUtils.getParam(AccountMessageActivity.this,"token","");
        url = Util.getUrl(AccountMessageActivity.this);
        // One queue for the activity's lifetime; both loadMessages and load-more add to it, and
        // onDestroy stops it.
        requestQueue = Volley.newRequestQueue(AccountMessageActivity.this);
        init();
    }

    private void init(){
        acountMessageListview = (PullableListView) findViewById(R.id.acountMessage_listview);
        acountMessageRefresh = (PullToRefreshLayout) findViewById(R.id.acountMessage_refresh);
        rlAccountMessagefh = (RelativeLayout) findViewById(R.id.rl_accountMessagefh);
        rlAccountMessagefh.setOnClickListener(this);

        // Empty lists exist before any reply arrives; the first reply swaps in the server's list.
        list = new ArrayList<>();
        refreshList = new ArrayList<>();
        loadMessages();
        acountMessageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent acountmsgintent = new Intent(AccountMessageActivity.this,SeedetailActivity.class);
                // position indexes list directly, so the rows shown must line up one to one with
                // list.
                acountmsgintent.putExtra("amsgID",list.get(position).getMsgID());
                startActivityForResult(acountmsgintent,REQUEST_CODE_ACCOUNT);
            }
        });
    }


    private void loadMessages() {
        // Same endpoint and parameters as load-more, but the reply either builds the view or
        // replaces all rows.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = new Gson();
                Log.v("xiangqing",s);
                try {
                    JSONObject json = new JSONObject(s);
                    // getInt throws JSONException when a key is missing or not a number; that
                    // lands in the catch and only prints the trace.
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    // A non-zero status is ignored without any message; only bizStatus non-zero
                    // with status 0 shows the error toast.
                    if(status == 0){
                        if(bizStatus == 0){
                            String data = json.getString("data");
                            acountmessageData = gson.fromJson(data,AccountMessageData.class);
                            if(isFirstLoad){
                                // list now points at the parsed list object, which addDataToView
                                // hands to the adapter, so later changes go through this same
                                // reference.
                                list = acountmessageData.getMsgList();
                                totalPage  = acountmessageData.getTotalPage();
                                addDataToView();
                                // Cleared only after success, so a failed first reply leaves the
                                // next reply on this path.
                                isFirstLoad= false;
                            }else {
                                // On a reload totalPage is taken again and the rows are swapped.
                                // Clearing refreshList after addAll does not touch list, since
                                // the entries were already copied.
                                refreshList = acountmessageData.getMsgList();
                                totalPage  = acountmessageData.getTotalPage();
                                list.clear();
                                list.addAll(refreshList);
                                adapter.notifyDataSetChanged();
                                refreshList.clear();

                            }
                        }else{
                            ToastTool.MyToast(AccountMessageActivity.this,"出错了！");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure on this load only shows a toast; currentPage is left as it is.
                ToastTool.MyToast(AccountMessageActivity.this,"网络出错了");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                map.put("msgCategory","account");
                // currentPage is read when Volley builds the body. A reload after a detail sets it
                // back to 1 first, so it asks for the first page.
                map.put("currentPage",""+ currentPage);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Runs only on the first successful reply, so adapter stays null until then.
     */
    private void addDataToView(){

        adapter = new AccountMessageAdapter(getApplicationContext(),list);
        acountMessageListview.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new listener is registered each time the screen resumes.
        acountMessageRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The counter goes up before the bounds check and goes back down when no request
                // is sent or the request fails. For example, with totalPage 3 and currentPage 3 it
                // becomes 4, the layout is finished with 2 and the counter is 3 again.
                currentPage++;
                if(currentPage <= totalPage){
                    // getParams below reads the already raised currentPage, so this asks for the
                    // page after the one shown.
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
                                        totalPage  = acountmessageData.getTotalPage();
                                        list.addAll(refreshList);
                                        adapter.notifyDataSetChanged();
                                        // Scrolls to the first appended row: with 10 rows shown
                                        // and 10 arriving, size is 20 and the selection is 10. It
                                        // must run before refreshList.clear(), which would make
                                        // the offset the whole size.
                                        acountMessageListview.setSelection(list.size() - refreshList.size());
                                        refreshList.clear();
                                        // Code 0 on success; each failure finishes with 1, and an
                                        // exhausted page count with 2.
                                        pullToRefreshLayout.loadmoreFinish(0);

                                    }else{
                                        pullToRefreshLayout.loadmoreFinish(1);
                                        // Undoes the increment so the next pull asks for the same
                                        // page again.
                                        currentPage -= 1;
                                        ToastTool.MyToast(AccountMessageActivity.this,"加载失败！");
                                    }

                                }else{
                                    pullToRefreshLayout.loadmoreFinish(1);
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
                            currentPage -= 1;
                            ToastTool.MyToast(AccountMessageActivity.this,"网络出错了");
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> map = new HashMap<>();
                            map.put("token",token);
                            map.put("msgCategory","account");
                            map.put("currentPage",""+ currentPage);
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);

                    }else{
                    pullToRefreshLayout.loadmoreFinish(2);
                    currentPage -= 1;
                }



                super.onLoadMore(pullToRefreshLayout);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so queued requests are no longer handled after the screen
        // is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AccountMessageActivity.this,MessageCenterActivity.class);
        // Sends result 121 with an intent naming the message center, the same as the top-bar
        // button does.
        setResult(RESULT_CODE_ACCOUNT,intent);
        finish();
        super.onBackPressed();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the top-bar back area is registered with this listener; any other id falls
            // through and does nothing.
            case R.id.rl_accountMessagefh:
                Intent intent = new Intent(AccountMessageActivity.this,MessageCenterActivity.class);
                setResult(RESULT_CODE_ACCOUNT,intent);
                finish();
                break;
        }
    }
}
