/*
 * Shows a paged list of return applications fetched from the server's getApplyList endpoint
 * through Volley POST requests that carry the stored token and a page number. onCreate loads page
 * one and binds it through addDataToView. The pull-to-refresh listener installed in onResume
 * reloads page one into the same list, and load-more appends the next page while currentPage stays
 * within totalPage. currentPage, totalPage and mRefundDetails are shared by every callback, and
 * the adapter and the item click handler both read mRefundDetails. The back arrow and the system
 * back key both open MainActivity with selectPager 2.
 */
package com.seldavik.admin.xjg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.seldavik.adapter.ThListAdapter;
import com.seldavik.entity.RefundDetails;
import com.seldavik.entity.RefundDetailsData;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.toolkit.RefreshAndLoadMoreListView;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中文名称:退货
 */
public class ActivityTh extends AppCompatActivity implements View.OnClickListener{
    /**
     * Login token read from SharedPreferences in onCreate; it falls back to an empty string when
     * none is saved and is sent unchanged with every request.
     */
    private String token;
    /**
     * Base server address; each request appends the getApplyList path to it.
     */
    private String url;
    private TextView title;
    private RelativeLayout dfkBack;
    private PullToRefreshLayout dfkPullToRefresh;
    private RefreshAndLoadMoreListView listView;
    private ThListAdapter adapter;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private Gson gson;
    private RelativeLayout returnDetails;
    /**
     * Rows shown by the list. The adapter and the item click handler both use this object, so
     * refresh and load-more change its contents rather than assigning a new list.
     */
    private List<RefundDetails> mRefundDetails;
    /**
     * Holds a freshly parsed page only while it is copied into mRefundDetails, then is cleared.
     * Clearing it leaves mRefundDetails intact because addAll has already copied the elements.
     */
    private List<RefundDetails> mCacheRefundDetails;
    /**
     * 1-based page number sent to the server. The first load and refresh reset it to 1, load-more
     * advances it, and a failed load-more steps it back.
     */
    private int currentPage;
    /**
     * Page count from the last successful response. It stays 0 until a response arrives, so a
     * load-more before then finds no pages left.
     */
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfk);

        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url=Util.getUrl(this);
        // One queue for the activity; the first load, refresh and load-more all add their requests
        // to it.
        requestQueue= Volley.newRequestQueue(this);
        gson=new Gson();
        mRefundDetails=new ArrayList<>();
        mCacheRefundDetails=new ArrayList<>();

        // init finds the views that addDataToView later binds, so it has to run before any
        // response can arrive.
        init();
        initData();
    }

    private void init(){
        dfkBack= (RelativeLayout)findViewById(R.id.rel_dfk_back);
        returnDetails=(RelativeLayout)findViewById(R.id.rel_payBack_details);
        title=(TextView)findViewById(R.id.tv_dfk_title);
        dfkPullToRefresh=(PullToRefreshLayout)findViewById(R.id.dfk_pullRefresh);
        listView=(RefreshAndLoadMoreListView)findViewById(R.id.dfk_listView);
        title.setText("退货/售后");
        // The activity_dfk layout is reused here, so the title text and the visible return-details
        // entry are set in code.
        returnDetails.setVisibility(View.VISIBLE);

        dfkBack.setOnClickListener(this);
        returnDetails.setOnClickListener(this);
    }

    private void initData() {
        currentPage = 1;
        // First load of page 1. Unlike refresh, a non-zero status or a parse error here only logs,
        // which leaves the list empty and shows no message.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/ro/getApplyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("退货列表",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");

                    // Both codes must be 0. A missing key makes getInt throw a JSONException,
                    // which lands in the catch.
                    if (status == 0 && bizStatus == 0) {
                        RefundDetailsData rd = gson.fromJson(jsonObject.getString("data"), RefundDetailsData.class);
                        // Stored so that later load-more calls know when to stop.
                        totalPage=rd.getTotalPage();
                        // Replaces the list reference. addDataToView must run afterwards so the
                        // adapter and click handler get this same list.
                        mRefundDetails = rd.getPageList();
                        addDataToView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastTool.MyToast(ActivityTh.this,"主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, so currentPage is read at
                // that moment rather than when the request object is created.
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("currentPage", currentPage + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void addDataToView() {
        // Builds a new adapter each call, wrapping mRefundDetails directly. Later changes to that
        // list reach the screen through notifyDataSetChanged.
        adapter = new ThListAdapter(this, mRefundDetails);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ActivityTh.this,ActivityThDetails.class);
                // position indexes mRefundDetails, which lines up with the rows shown because the
                // adapter holds the same list.
                intent.putExtra("returnBillCode",mRefundDetails.get(position).getReturnBillCode());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // The refresh and load-more listener is set again each time the activity resumes.
        dfkPullToRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always restarts at page 1. This also resets paging after load-more has
                // run past the last page.
                currentPage = 1;
                stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/ro/getApplyList", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("退货列表",response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            int bizStatus = jsonObject.getInt("bizStatus");

                            if (status == 0 && bizStatus == 0) {
                                RefundDetailsData rd = gson.fromJson(jsonObject.getString("data"), RefundDetailsData.class);
                                totalPage=rd.getTotalPage();
                                mCacheRefundDetails = rd.getPageList();
                                // Clears and refills the same list object instead of reassigning
                                // it, so the adapter and the click handler keep seeing the current
                                // rows.
                                mRefundDetails.clear();
                                mRefundDetails.addAll(mCacheRefundDetails);
                                // adapter is still null if the first load failed, so the first
                                // successful refresh builds it here.
                                if (adapter == null) {
                                    addDataToView();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                mCacheRefundDetails.clear();
                                // 0 is passed on success; every failure path in refresh passes 1.
                                pullToRefreshLayout.refreshFinish(0);
                            } else {
                                pullToRefreshLayout.refreshFinish(1);
                            }
                        } catch (JSONException e) {
                            pullToRefreshLayout.refreshFinish(1);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pullToRefreshLayout.refreshFinish(1);
                        ToastTool.MyToast(ActivityTh.this,"主人，网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("token", token);
                        map.put("currentPage", currentPage + "");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout){
                // The page is advanced before the check. Example: on page 2 of 3 this becomes 3
                // and page 3 is requested. On page 3 of 3 it becomes 4, the request is skipped and
                // 2 is reported, and currentPage stays at 4 until a refresh resets it.
                currentPage++;
                if (currentPage <= totalPage) {
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/ro/getApplyList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("退货列表",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                int bizStatus = jsonObject.getInt("bizStatus");

                                if (status == 0 && bizStatus == 0) {
                                    RefundDetailsData rd = gson.fromJson(jsonObject.getString("data"), RefundDetailsData.class);
                                    totalPage=rd.getTotalPage();
                                    mCacheRefundDetails = rd.getPageList();
                                    // Appends the new page after the rows already shown.
                                    mRefundDetails.addAll(mCacheRefundDetails);
                                    adapter.notifyDataSetChanged();
                                    mCacheRefundDetails.clear();
                                    pullToRefreshLayout.loadmoreFinish(0);
                                } else {
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    // Undoes the increment so that the next load-more asks for the
                                    // same page again; the catch and error paths below do the
                                    // same.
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
                        public void onErrorResponse(VolleyError error) {
                            pullToRefreshLayout.loadmoreFinish(1);
                            currentPage -= 1;
                            ToastTool.MyToast(ActivityTh.this,"主人，网络出错啦！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", token);
                            map.put("currentPage", currentPage + "");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                }else{
                    // No pages remain: 2 is reported and no request is sent.
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }
        });
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_dfk_back:
                // The back arrow starts MainActivity with selectPager set to 2.
                Intent intent=new Intent(ActivityTh.this,MainActivity.class);
                intent.putExtra("selectPager",2);
                startActivity(intent);
                break;
            case R.id.rel_payBack_details:
                // Opens ActivityRefundDetails with no extras.
                Intent intentRefundDetails=new Intent(ActivityTh.this,ActivityRefundDetails.class);
                startActivity(intentRefundDetails);
                break;
        }
    }
    /**
     * Does not call super, so back does not finish this activity. Instead it starts MainActivity
     * with the same selectPager extra as the back arrow.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent(ActivityTh.this, MainActivity.class);
        intent.putExtra("selectPager", 2);
        startActivity(intent);
    }
}
