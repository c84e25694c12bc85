/*
 * Shows a paged list of promotions: page 1 is requested on create, and a pull to load more
 * requests the next page and appends it to the same list. currentPage and totalPage are shared by
 * both requests and by the load-more listener. Tapping a row opens PromotionDetailsActivity with
 * that row's message id. The back control finishes the activity, and onDestroy stops the request
 * queue.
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
import com.seldavik.adapter.PromotionAdapter;
import com.seldavik.entity.Promotation;
import com.seldavik.entity.PromotationData;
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

public class PromotionFavorableActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rlPromotionfh;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView promotionListview;
    /**
     * Backing list of the adapter and of the row click handler; page 1 replaces it, and later
     * pages are appended to it.
     */
    private List<Promotation> list;
    /**
     * Holds the most recently loaded page only until its items are copied into list.
     */
    private List<Promotation> refreshList;
    private PromotationData promotationData;
    private PromotionAdapter adapter;
    private String url;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    /**
     * 1-based; it always names the last page that loaded, because load more increments it first
     * and every failure path takes it back.
     */
    private int currentPage = 1;
    private String token;
    /**
     * Stays 0 until page 1 arrives, so a load more before then gives 2 > 0 and reports state 2
     * without sending a request.
     */
    private int totalPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotionfavorable);
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        init();
    }


    private void init() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.promotion_refresh);
        promotionListview = (PullableListView) findViewById(R.id.promotion_listview);
        rlPromotionfh = (RelativeLayout) findViewById(R.id.rl_promotionfh);
        rlPromotionfh.setOnClickListener(this);
        list = new ArrayList<Promotation>();
        refreshList = new ArrayList<Promotation>();

        // Fetches page 1; getParams reads currentPage when Volley sends the request, and it is
        // still 1 then.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/msg/preferen/getList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            // This response checks "status", while load more checks "bizStatus";
                            // with any other value, no adapter is set and the list stays empty.
                            if (status == 0) {
                                String data = json.getString("data");
                                promotationData = gson.fromJson(data, PromotationData.class);
                                // The adapter gets this same list object, so later appends to list
                                // show in the adapter and line up with the row positions used by
                                // the click handler.
                                list = promotationData.getPageList();
                                totalPage = promotationData.getTotalPage();
                                adapter = new PromotionAdapter(getApplicationContext(), list);
                                promotionListview.setAdapter(adapter);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.v("pppp", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Toast only; the list stays empty until a load more succeeds.
                ToastTool.MyToast(PromotionFavorableActivity.this,"网络出错了！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("currentPage", currentPage + "");
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(stringRequest);

        // Position i indexes list directly and maps to that row's message id.
        promotionListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PromotionFavorableActivity.this,PromotionDetailsActivity.class);
                // The key must match the one PromotionDetailsActivity reads.
                intent.putExtra("promoDetailId",list.get(i).getPromMsgID());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Finishes this activity, returning to the screen beneath it.
            case R.id.rl_promotionfh:
                Intent intent = new Intent(this, MessageCenterActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, which replaces any listener from an earlier resume.
        pullToRefreshLayout.setOnRefreshListener(new MyListener() {
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Example: with totalPage 3 and currentPage 3, this gives 4. That exceeds 3, so no
                // request is sent, state 2 is reported and the page goes back to 3, as it does when
                // the request fails.
                currentPage += 1;
                if (currentPage <= totalPage) {
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/msg/preferen/getList",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Gson gson = new Gson();
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        // The value is unused, but a missing "status" key throws
                                        // and takes the failure path below.
                                        json.getInt("status");
                                        int bizStatus = json.getInt("bizStatus");
                                        // Only bizStatus 0 counts as success; any other value
                                        // reports 1 and restores the page number.
                                        if (bizStatus == 0) {
                                            String data = json.getString("data");
                                            promotationData = gson.fromJson(data, PromotationData.class);
                                            refreshList = promotationData.getPageList();
                                            totalPage = promotationData.getTotalPage();
                                            // addAll copies the new items' references, so clearing
                                            // refreshList afterwards leaves list intact.
                                            list.addAll(refreshList);
                                            adapter.notifyDataSetChanged();
                                            // Scrolls to the first new row; example: 10 rows plus
                                            // a page of 10 makes size 20, so the selection is 20 -
                                            // 10 = 10.
                                            promotionListview.setSelection(list.size() - refreshList.size());
                                            refreshList.clear();
                                            // The codes passed are 0 after success, 1 after a bad
                                            // status, a parse error or a network error, and 2 when
                                            // past the last page.
                                            pullToRefreshLayout.loadmoreFinish(0);
                                        } else {
                                            pullToRefreshLayout.loadmoreFinish(1);
                                            currentPage -= 1;
                                            ToastTool.MyToast(PromotionFavorableActivity.this,"加载失败！");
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
                            ToastTool.MyToast(PromotionFavorableActivity.this,"网络出错了！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            // currentPage was already incremented, so this asks for the page after
                            // the last one loaded.
                            map.put("currentPage", currentPage + "");
                            map.put("token", token);
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                } else {
                    pullToRefreshLayout.loadmoreFinish(2);
                    currentPage -= 1;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no queued request is sent after the activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
