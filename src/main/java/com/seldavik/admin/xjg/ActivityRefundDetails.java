/*
 * Lists the user's refund records page by page, and opens a return-bill detail screen when a row
 * is tapped. onCreate loads page 1 from getRefundList and, on success, binds a new adapter over
 * the returned list. onResume registers pull-to-refresh and load-more handlers on the
 * PullToRefreshLayout. Refresh re-fetches page 1 and replaces the list contents in place;
 * load-more requests the next page while it is within totalPage and appends it. Both share
 * currentPage, totalPage and the adapter's backing list, and each reports its outcome through
 * refreshFinish or loadmoreFinish: 0 for success, 1 for failure, and 2 from load-more when no page
 * is left.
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
import com.seldavik.adapter.PayBackAdapter;
import com.seldavik.entity.PayBackDetails;
import com.seldavik.entity.PayBackDetailsData;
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
 * 退款明细详情
 */
public class ActivityRefundDetails extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout dfkBack;
    private TextView title;
    private RefreshAndLoadMoreListView listView;
    private PayBackAdapter adapter;
    private String token;
    private String url;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private Gson gson;
    /**
     * The list the adapter displays. After the first load it is the list Gson built; refresh and
     * load-more then change it in place, so notifyDataSetChanged is enough to redraw.
     */
    private List<PayBackDetails> mPayBackDetails;
    /**
     * Receives each fetched page before its entries are copied into mPayBackDetails, and is
     * cleared after the copy.
     */
    private List<PayBackDetails> mCachePayBackDetails;
    private PullToRefreshLayout dfkPullToRefresh;
    /**
     * The last page requested; load-more raises it by one and rolls it back when that request
     * fails.
     */
    private int currentPage;
    /**
     * Page count from the most recent successful response; it stays 0 until one arrives.
     */
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfk);
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        mPayBackDetails = new ArrayList<>();
        mCachePayBackDetails = new ArrayList<>();
        init();
        initData();
    }

    private void init() {
        dfkBack = (RelativeLayout) findViewById(R.id.rel_dfk_back);
        title = (TextView) findViewById(R.id.tv_dfk_title);
        dfkPullToRefresh = (PullToRefreshLayout) findViewById(R.id.dfk_pullRefresh);
        listView = (RefreshAndLoadMoreListView) findViewById(R.id.dfk_listView);
        title.setText("退款明细");
        dfkBack.setOnClickListener(this);
    }

    private void initData() {
        // The first load always starts from page 1.
        currentPage = 1;
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/ro/getRefundList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("退款明细", response);
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        PayBackDetailsData pdd = gson.fromJson(json.getString("data"), PayBackDetailsData.class);
                        // Swaps in the parsed page list as the backing list, replacing the empty
                        // list made in onCreate.
                        mPayBackDetails = pdd.getPageList();
                        totalPage = pdd.getTotalPage();
                        addDataToView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ActivityRefundDetails.this, "主人，网络出错啦！");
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

    private void addDataToView() {
        // The adapter exists only after a first successful load, or a successful refresh after
        // that failed. The refresh and load-more handlers call notifyDataSetChanged on it.
        adapter = new PayBackAdapter(this, mPayBackDetails);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is looked up by position in mPayBackDetails, the same list the
                // adapter shows, and its returnBillCode is passed on.
                Intent intent = new Intent(ActivityRefundDetails.this, ActivityThDetails.class);
                intent.putExtra("returnBillCode", mPayBackDetails.get(position).getReturnBillCode());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {

        // Handlers are set on every resume. Each one creates its own request but stores it in the
        // shared stringRequest field.
        dfkPullToRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Refresh resets to page 1, so the next load-more continues from page 2.
                currentPage = 1;
                stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/ro/getRefundList", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("退款明细", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            int bizStatus = json.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                PayBackDetailsData pdd = gson.fromJson(json.getString("data"), PayBackDetailsData.class);
                                mCachePayBackDetails = pdd.getPageList();
                                totalPage = pdd.getTotalPage();
                                // Clear then addAll keeps the same list object the adapter holds,
                                // so its rows follow the new data.
                                mPayBackDetails.clear();
                                mPayBackDetails.addAll(mCachePayBackDetails);
                                if (adapter == null) {
                                    addDataToView();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Clearing the scratch list does not empty mPayBackDetails,
                                // because addAll already copied its entries.
                                mCachePayBackDetails.clear();
                                pullToRefreshLayout.refreshFinish(0);
                            } else {
                                // A response with nonzero status codes counts as a failed refresh;
                                // the list keeps its old rows.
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
                        ToastTool.MyToast(ActivityRefundDetails.this, "主人，网络出错啦！");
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
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The page is raised before the check. For example, with currentPage 2 and
                // totalPage 3, page 3 is requested; the next pull reaches 4, which exceeds 3, so 2
                // is reported and no request is sent.
                currentPage = currentPage + 1;
                if (currentPage <= totalPage) {
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/ro/getRefundList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("退款明细", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                if (status == 0 && bizStatus == 0) {
                                    PayBackDetailsData pdd = gson.fromJson(json.getString("data"), PayBackDetailsData.class);
                                    mCachePayBackDetails = pdd.getPageList();
                                    totalPage = pdd.getTotalPage();
                                    // The new page is appended after the rows already shown.
                                    mPayBackDetails.addAll(mCachePayBackDetails);
                                    adapter.notifyDataSetChanged();
                                    mCachePayBackDetails.clear();
                                    pullToRefreshLayout.loadmoreFinish(0);

                                } else {
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    // Rolls back the increment so the next load-more asks for the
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
                            // A network failure also rolls back the page, so retrying repeats the
                            // same request.
                            currentPage -= 1;
                            ToastTool.MyToast(ActivityRefundDetails.this, "主人，网络出错啦！");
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
                } else {
                    // Reports 2 to tell the layout that no further pages exist.
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }
        });
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_dfk_back:
                // Closes the screen; there is no result to return.
                finish();
                break;
        }
    }
}
