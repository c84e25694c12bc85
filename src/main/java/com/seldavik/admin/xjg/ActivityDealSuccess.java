/*
 * Shows a paged list of completed orders, requested by POST from the order list endpoint with
 * status code "receive" and the stored token. onCreate loads page 1 and builds the adapter over
 * pageLists. Pull-to-refresh, registered in onResume, reloads page 1 and replaces the list
 * contents in place, while load-more requests the next page and appends to it. currentPage,
 * totalPage and pageLists are shared by all three request paths, and each request reads
 * currentPage in getParams. Tapping an order opens its details; both back actions start
 * MainActivity on tab 2.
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
import com.seldavik.adapter.IndentAdapter;
import com.seldavik.entity.OrderDetailsBean;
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

public class ActivityDealSuccess extends Activity implements View.OnClickListener {


    private PullToRefreshLayout dshPullToRefresh;
    private Gson gson;
    private RelativeLayout dshBack;
    private TextView dshTitle;
    private RefreshAndLoadMoreListView listView;
    private IndentAdapter adapter;
    private List<OrderDetailsBean.PageList> pageLists;

    private String url;
    private String token;
    /**
     * 1-based page number sent with each request; load-more raises it before sending and lowers it
     * again if that request fails.
     */
    private int currentPage;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    /**
     * Page count from the last successful response; it stays 0 until one succeeds, so load-more
     * then reports no more data.
     */
    private int totalPage;
    /**
     * Holds one page's results until they are copied into pageLists, after which it is cleared.
     */
    private List<OrderDetailsBean.PageList> mCachePageLists;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfk);
        // Falls back to an empty string when no token has been saved.
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        pageLists = new ArrayList<>();
        mCachePageLists = new ArrayList<>();
        init();
        initData();
    }

    private void init(){
        dshPullToRefresh = (PullToRefreshLayout) findViewById(R.id.dfk_pullRefresh);
        dshBack = (RelativeLayout) findViewById(R.id.rel_dfk_back);
        dshTitle = (TextView) findViewById(R.id.tv_dfk_title);
        listView = (RefreshAndLoadMoreListView) findViewById(R.id.dfk_listView);
        dshBack.setOnClickListener(this);
        dshTitle.setText("交易成功");
        dshBack.setOnClickListener(this);

    }

    private void initData(){
        currentPage = 1;
        // Initial load; unlike the refresh and load-more paths it does not finish any
        // pull-to-refresh state.
        stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/getList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("待收货订单列表",s);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            int bizStatus = jsonObject.getInt("bizStatus");
                            // Only a response with both status and bizStatus equal to 0 is used;
                            // any other value, or a JSON error, leaves the list empty without
                            // telling the user.
                            if (status==0&&bizStatus==0){
                                String data = jsonObject.getString("data");
                                OrderDetailsBean orderDetailsBean = gson.fromJson(data,OrderDetailsBean.class);
                                // Points pageLists at Gson's list, which becomes the adapter's
                                // data; later refreshes change this list in place rather than
                                // replacing it.
                                pageLists = orderDetailsBean.getPageList();
                                totalPage = orderDetailsBean.getTotalPage();
                                addDataToListView();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ActivityDealSuccess.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String > getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                // Read when Volley builds the request body, so the value is the field's value at
                // send time.
                map.put("currentPage", currentPage+"");
                map.put("orderStatusCode","receive");
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * 向listView添加数据
     */
    private void addDataToListView(){

        // The adapter is created after a successful first response, or by the first successful
        // refresh when that failed, and the refresh and load-more handlers use it.
        adapter = new IndentAdapter(this, pageLists,"");
        listView.setAdapter(adapter);

        //设置接口回调
        adapter.setMyOnClickListener(new IndentAdapter.MyOnClickListener() {
            @Override
            public void cancel(int position) {

            }

            @Override
            public void pay(int position) {

            }

            @Override
            public void friendCancel(int position) {

            }

            @Override
            public void receive(int position) {

            }

            @Override
            public void listClick(int position) {
                Intent intent = new Intent(ActivityDealSuccess.this, ActivityOrderDetails.class);
                // The position indexes pageLists, the same list the adapter displays.
                intent.putExtra("orderCode",pageLists.get(position).getOrderCode());
                intent.putExtra("from","normal");
                startActivity(intent);
            }
        });



        // Row taps and the adapter's listClick callback both open the same details screen with the
        // order code and "normal" as the source.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ActivityDealSuccess.this, ActivityOrderDetails.class);
                intent.putExtra("orderCode",pageLists.get(i).getOrderCode());
                intent.putExtra("from","normal");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Registered in onResume, so it replaces any earlier listener each time the screen comes
        // back.
        dshPullToRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always restarts at page 1, which also undoes any advance made by
                // load-more.
                currentPage = 1;
                stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/getList",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.v("待收货订单列表",s);
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(s);
                                    int status = jsonObject.getInt("status");
                                    int bizStatus = jsonObject.getInt("bizStatus");
                                    if (status==0&&bizStatus==0){
                                        String data = jsonObject.getString("data");
                                        OrderDetailsBean orderDetailsBean = gson.fromJson(data,OrderDetailsBean.class);
                                        mCachePageLists = orderDetailsBean.getPageList();
                                        totalPage = orderDetailsBean.getTotalPage();
                                        // addAll must run before the cache is cleared, or the list
                                        // would stay empty. The clear below empties only the list
                                        // Gson returned, not pageLists.
                                        pageLists.clear();
                                        pageLists.addAll(mCachePageLists);
                                        // Covers the case where the first load failed, so no
                                        // adapter exists yet.
                                        if (adapter==null){
                                            addDataToListView();
                                        }else{
                                            adapter.notifyDataSetChanged();
                                        }
                                        mCachePageLists.clear();
                                        // 0 is passed on the success path, and 1 on the failure
                                        // paths below.
                                        pullToRefreshLayout.refreshFinish(0);
                                    }else{
                                        pullToRefreshLayout.refreshFinish(1);
                                    }

                                } catch (JSONException e) {
                                    pullToRefreshLayout.refreshFinish(1);
                                    e.printStackTrace();
                                }


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pullToRefreshLayout.refreshFinish(1);
                        ToastTool.MyToast(ActivityDealSuccess.this,"主人，网络出错啦！");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("token", token);
                        map.put("currentPage", currentPage+"");
                        map.put("orderStatusCode","receive");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Raised before the check. Example: on page 3 of 3 it becomes 4, fails the test,
                // and the no-more-data branch runs.
                currentPage++;
                if (currentPage<=totalPage){
                    stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/getList",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    Log.v("待收货订单列表",s);
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(s);
                                        int status = jsonObject.getInt("status");
                                        int bizStatus = jsonObject.getInt("bizStatus");
                                        if (status==0&&bizStatus==0){
                                            String data = jsonObject.getString("data");
                                            OrderDetailsBean orderDetailsBean = gson.fromJson(data,OrderDetailsBean.class);
                                            mCachePageLists = orderDetailsBean.getPageList();
                                            totalPage = orderDetailsBean.getTotalPage();
                                            // Appends to the list the adapter already holds, so
                                            // only a redraw is needed.
                                            pageLists.addAll(mCachePageLists);
                                            adapter.notifyDataSetChanged();
                                            // Scrolls to the first row of the new page. With 10
                                            // rows already shown and 10 new ones, the position is
                                            // 20 - 10 = 10. This must run before the cache is
                                            // cleared on the next line, or it would subtract 0.
                                            listView.setSelection(pageLists.size() - mCachePageLists.size());
                                            mCachePageLists.clear();
                                            pullToRefreshLayout.loadmoreFinish(0);
                                        }else{
                                            pullToRefreshLayout.loadmoreFinish(1);
                                            // Rolls the page back so a later load-more asks for
                                            // the same page again.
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
                            ToastTool.MyToast(ActivityDealSuccess.this,"主人，网络出错啦！");
                        }
                    }){
                        @Override
                        protected Map<String, String > getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", token);
                            map.put("currentPage", currentPage+"");
                            map.put("orderStatusCode","receive");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                } else{//无更多数据
                    // Here currentPage keeps its raised value; the next refresh resets it to 1.
                    pullToRefreshLayout.loadmoreFinish(2);
                }

            }
        });
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rel_dfk_back:
                // The back button does not finish this screen; it starts MainActivity with
                // "selectPager" set to 2.
                Intent intent = new Intent(this,MainActivity.class);
                intent.putExtra("selectPager",2);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key does the same as the back button instead of calling super, so this
        // activity is not finished here.
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("selectPager",2);
        startActivity(intent);
    }
}
