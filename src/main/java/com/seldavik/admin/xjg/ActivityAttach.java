/*
 * Shows a paged list of family sub-account orders awaiting payment, loaded by POST from the
 * getList endpoint with the stored token, the current page, subMemberType "family" and
 * orderStatusCode "to_pay". onCreate reads the token and base URL, builds the request queue and
 * views, then initData loads page 1. Pull-to-refresh reloads page 1, and load-more appends the
 * next page while currentPage is at most totalPage. A list response is applied only when both
 * status and bizStatus are 0. Item actions read orders from pageLists by position to open the
 * checkout or details screen, or to cancel an order and reload page 1.
 */
package com.seldavik.admin.xjg;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.seldavik.adapter.AttachToPayAdapter;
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

/**
 * 待付款
 */
public class ActivityAttach extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout dfkBack;
    private TextView tvTitle;
    private RelativeLayout dfkParentIndent;
    private PullToRefreshLayout dfkPullToRefresh;
    private RefreshAndLoadMoreListView listView;
    /**
     * Read once in onCreate from shared preferences, defaulting to an empty string, and sent as
     * the "token" form field with every request.
     */
    private String token;
    /**
     * Base address that each endpoint path is appended to.
     */
    private String url;
    private RequestQueue requestQueue;
    /**
     * Holds only the most recently built request; each load, refresh, load-more or cancel
     * overwrites it before adding it to the queue.
     */
    private StringRequest stringRequest;
    private Gson gson;
    /**
     * Backs the adapter. After the adapter is created it holds this same list object, so refresh
     * and load-more change its contents in place rather than reassigning it, and notify the
     * adapter.
     */
    private List<OrderDetailsBean.PageList> pageLists;
    /**
     * Page number sent in the "currentPage" field. It is reset to 1 by a load or refresh, raised
     * by load-more, and rolled back when a load-more fails.
     */
    private int currentPage;
    /**
     * Page count from the latest successful list response; load-more stops once currentPage would
     * pass it.
     */
    private int totalPage;
    /**
     * Temporary holder for the page just parsed. Its items are copied into pageLists and then it
     * is cleared.
     */
    private List<OrderDetailsBean.PageList> mCachePageLists;
    /**
     * Stays true until initData's first successful list response, which creates the adapter (anew
     * if a refresh already made one after a failed first load). Later responses reuse that adapter.
     */
    private boolean isFirstLoad = true;
    private AttachToPayAdapter adapter;
    private Dialog dialog;
    /**
     * Index into pageLists of the order picked for cancelling; it is read later, when the confirm
     * button's request builds its parameters.
     */
    private int cancelPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfk);
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        pageLists = new ArrayList<>();
        mCachePageLists = new ArrayList<>();
        // init must run before initData, because a successful first response calls
        // addDataToListView, which needs listView.
        init();
        initData();
    }

    private void initData() {
        // Volley calls getParams when the request is sent, so this value is what that request
        // carries.
        currentPage = 1;
        stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/getList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("亲账号待付款",response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            int bizStatus = json.getInt("bizStatus");
                            // Any other status pair leaves the list untouched and shows no
                            // message.
                            if (status == 0&&bizStatus == 0){
                                String data = json.getString("data");
                                OrderDetailsBean orderDetails = gson.fromJson(data, OrderDetailsBean.class);
                                if (isFirstLoad){
                                    totalPage = orderDetails.getTotalPage();
                                    pageLists = orderDetails.getPageList();
                                    Log.v("集合大小", pageLists.size()+">>>");
                                    addDataToListView();

                                    isFirstLoad = false;
                                } else {
                                    totalPage = orderDetails.getTotalPage();
                                    // The new page replaces the shown rows. Because addAll copies
                                    // the element references into pageLists, clearing the cache
                                    // afterwards does not empty the displayed list.
                                    mCachePageLists = orderDetails.getPageList();
                                    pageLists.clear();
                                    pageLists.addAll(mCachePageLists);
                                    adapter.notifyDataSetChanged();
                                    mCachePageLists.clear();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only a toast appears, so isFirstLoad stays true and no
                // adapter is created here.
                ToastTool.MyToast(ActivityAttach.this, "主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token", token);
                map.put("currentPage", currentPage+"");
                map.put("subMemberType", "family");
                map.put("orderStatusCode", "to_pay");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Creates the adapter over the current pageLists object and wires its pay, cancel and item
     * callbacks. Each callback position is used directly as an index into pageLists. It runs on
     * the first successful load, or on a refresh when no adapter exists yet.
     */
    private void addDataToListView() {
        adapter = new AttachToPayAdapter(ActivityAttach.this,pageLists);
        listView.setAdapter(adapter);
        adapter.setMyAttachClickListener(new AttachToPayAdapter.MyAttachClickListener() {
            @Override
            public void doPay(int position) {
                // Starts checkout for the tapped order, passing its code and payable amount.
                Intent intent = new Intent(ActivityAttach.this, CheckStandActivity.class);
                intent.putExtra("orderCode", pageLists.get(position).getOrderCode());
                intent.putExtra("orderPayAmount", pageLists.get(position).getOrderPayAmount());
                startActivity(intent);
            }

            @Override
            public void doCancel(int position) {
                // Saved because the cancel request is built later, in onClick, after the user
                // confirms.
                cancelPosition = position;
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityAttach.this);
                View view = LayoutInflater.from(ActivityAttach.this).inflate(R.layout.alert_shop_car, null);
                TextView title = (TextView) view.findViewById(R.id.tv_alert_title);
                TextView content = (TextView) view.findViewById(R.id.tv_alert_content);
                Button btnCancel = (Button) view.findViewById(R.id.alert_qx);
                Button btnSubmit = (Button) view.findViewById(R.id.alert_qd);
                title.setText("确认取消");
                content.setText("是否要取消订单？");
                // Both dialog buttons go to this activity's onClick, which tells them apart by
                // view id.
                btnCancel.setOnClickListener(ActivityAttach.this);
                btnSubmit.setOnClickListener(ActivityAttach.this);
                builder.setView(view);
                builder.create();
                // The shown dialog is kept so that onClick can dismiss it from either button.
                dialog = builder.show();
            }

            @Override
            public void listItemClick(int position) {
                Intent intent = new Intent(ActivityAttach.this,ActivityOrderDetails.class);
                intent.putExtra("orderCode", pageLists.get(position).getOrderCode());
                intent.putExtra("from", "attach1");
                startActivity(intent);
            }
        });

        // A plain row tap opens the same details screen, with the same extras, as the adapter's
        // listItemClick.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(ActivityAttach.this,ActivityOrderDetails.class);
                intent.putExtra("orderCode", pageLists.get(position).getOrderCode());
                intent.putExtra("from", "attach1");
                startActivity(intent);
            }
        });
    }

    private void init() {
        dfkBack = (RelativeLayout) findViewById(R.id.rel_dfk_back);
        tvTitle = (TextView) findViewById(R.id.tv_dfk_title);
        dfkParentIndent = (RelativeLayout) findViewById(R.id.rel_parentIndent);
        dfkPullToRefresh = (PullToRefreshLayout) findViewById(R.id.dfk_pullRefresh);
        listView = (RefreshAndLoadMoreListView) findViewById(R.id.dfk_listView);
        tvTitle.setText("亲账号订单");
        dfkBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Handles the back button and the two buttons of the cancel dialog.
        switch (view.getId()){
            case R.id.rel_dfk_back:
                finish();
                break;
            case R.id.alert_qx:
                dialog.dismiss();
                break;
            case R.id.alert_qd:
                // The dialog is dismissed first, then the cancel request for the saved order is
                // queued.
                dialog.dismiss();
                stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/cancelToBePaid",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.v("取消订单",response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int status = jsonObject.getInt("status");
                                    int bizStatus = jsonObject.getInt("bizStatus");
                                    if (status == 0&&bizStatus == 0){
                                        ToastTool.MyToast(ActivityAttach.this, "取消订单成功！");
                                        // After a successful cancel, page 1 is reloaded through
                                        // initData. Once the first load has succeeded, this takes
                                        // its in-place branch, so the adapter keeps its list.
                                        initData();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(ActivityAttach.this, "主人，网络出错啦！");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = new HashMap<>();
                        map.put("token", token);
                        // The order code is looked up when the request is sent, using the position
                        // saved in doCancel.
                        map.put("orderCode", pageLists.get(cancelPosition).getOrderCode());
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh and load-more listener is set on every resume, not once in onCreate.
        dfkPullToRefresh.setOnRefreshListener(new MyListener(){
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                //刷新初始化页面
                currentPage = 1;
                // Same request and parameters as initData, but it also reports the outcome to the
                // pull-to-refresh layout.
                stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/getList",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.v("亲账号待付款",response);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int status = json.getInt("status");
                                    int bizStatus = json.getInt("bizStatus");
                                    if (status == 0&&bizStatus == 0){
                                        String data = json.getString("data");
                                        OrderDetailsBean orderDetails = gson.fromJson(data, OrderDetailsBean.class);

                                        totalPage = orderDetails.getTotalPage();
                                        mCachePageLists = orderDetails.getPageList();
                                        pageLists.clear();
                                        pageLists.addAll(mCachePageLists);
                                        // The adapter is still null if initData never succeeded,
                                        // so the first successful refresh builds it here.
                                        if (adapter == null){
                                            addDataToListView();
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                        mCachePageLists.clear();
                                        // Finished with 0 after the data is applied, and with 1
                                        // when the status check fails, the JSON cannot be read, or
                                        // the request errors.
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
                    public void onErrorResponse(VolleyError volleyError) {
                        pullToRefreshLayout.refreshFinish(1);
                        ToastTool.MyToast(ActivityAttach.this, "主人，网络出错啦！");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = new HashMap<>();
                        map.put("token", token);
                        map.put("currentPage", currentPage+"");
                        map.put("subMemberType", "family");
                        map.put("orderStatusCode", "to_pay");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                //加载一页
                currentPage += 1;
                if (currentPage <= totalPage) {
                    stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/getList",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.v("亲账号待付款",response);
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        int status = json.getInt("status");
                                        int bizStatus = json.getInt("bizStatus");
                                        if (status == 0&&bizStatus == 0){
                                            String data = json.getString("data");
                                            OrderDetailsBean orderDetails = gson.fromJson(data, OrderDetailsBean.class);

                                            totalPage = orderDetails.getTotalPage();
                                            mCachePageLists = orderDetails.getPageList();
                                            // Appended rather than replaced, so earlier pages stay
                                            // in the list.
                                            pageLists.addAll(mCachePageLists);
                                            adapter.notifyDataSetChanged();
                                            mCachePageLists.clear();
                                            pullToRefreshLayout.loadmoreFinish(0);
                                        } else {
                                            pullToRefreshLayout.loadmoreFinish(1);
                                            // Rolled back so that the next load-more asks for the
                                            // same page again.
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
                            ToastTool.MyToast(ActivityAttach.this, "主人，网络出错啦！");
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> map = new HashMap<>();
                            map.put("token", token);
                            map.put("currentPage", currentPage+"");
                            map.put("subMemberType", "family");
                            map.put("orderStatusCode", "to_pay");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                } else {
                    // No more pages: the layout is finished with 2 and no request is sent.
                    pullToRefreshLayout.loadmoreFinish(2);
                }

            }
        });
    }
}
