/*
 * Lists photo-order applications in one audit state, chosen by the "audit" extra, and fetches them
 * page by page from getApplyList with pull-to-refresh and load-more. The audit value maps to
 * applyStatusCode 1, 2 or 3. doRequest loads page 1 on create, doRefresh reloads page 1 into the
 * same list, and doLoadMore appends the next page while currentPage stays within totalPage.
 * currentPage, totalPage, photoOrderBeans and adapter are shared by the three loaders and by the
 * row callbacks, which open order or application details or cancel or delete an application
 * through doCancel. A successful cancel or delete returns RESULT_CODE_AUIT_QX to the caller and
 * closes the screen.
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
import com.seldavik.adapter.PhotoOrderAdapter;
import com.seldavik.entity.PhotoOrderBean;
import com.seldavik.entity.PhotoOrderData;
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

public class PhotoOrderAuit extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to setResult after a successful cancel or delete; the back row finishes without
     * setting any result.
     */
    public static final int RESULT_CODE_AUIT_QX = 0X97;

    private RelativeLayout dshBack;
    private TextView dshTitle;
    private RefreshAndLoadMoreListView listView;
    private PhotoOrderAdapter adapter;

    private String token,url,audit;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;

    private Gson gson;

    /**
     * photoOrderBeans is the list the adapter holds; cachePhotoOrderBeans holds one page from the
     * server until it is copied or appended into photoOrderBeans, and is then cleared.
     */
    private List<PhotoOrderBean> photoOrderBeans,cachePhotoOrderBeans;
    /**
     * currentPage is the last page requested, counting from 1; totalPage is updated from every
     * successful response and bounds load-more.
     */
    private int totalPage,currentPage;

    private PullToRefreshLayout dshPullToRefresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfk);
        Intent intent = getIntent();
        audit = intent.getStringExtra("audit");
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        // Both lists start empty, so a refresh can clear and refill photoOrderBeans even when the
        // first load never succeeded.
        photoOrderBeans = new ArrayList<>();
        cachePhotoOrderBeans = new ArrayList<>();
        init();
        initData();
    }

    private void init(){
        dshPullToRefresh = (PullToRefreshLayout) this.findViewById(R.id.dfk_pullRefresh);
        dshBack = (RelativeLayout) this.findViewById(R.id.rel_dfk_back);
        dshTitle = (TextView) this.findViewById(R.id.tv_dfk_title);
        listView = (RefreshAndLoadMoreListView) this.findViewById(R.id.dfk_listView);

        dshBack.setOnClickListener(this);

        // An audit value other than these three keeps the layout's default title.
        if("wait".equals(audit))
            dshTitle.setText("待审核");
        else if("accept".equals(audit))
            dshTitle.setText("审核通过");
        else if("refuse".equals(audit))
            dshTitle.setText("审核不通过");

    }

    private void initData(){
        // The mapping is "wait" to 1, "accept" to 2 and "refuse" to 3, repeated in onResume; any
        // other value sends no request.
        if("wait".equals(audit))
            doRequest(1);
        else if("accept".equals(audit))
            doRequest(2);
        else if ("refuse".equals(audit))
            doRequest(3);

    }

    private void doRequest(final int applyStatusCode){
        // getParams reads this field when Volley builds the request body, not when the request
        // object is created.
        currentPage = 1;
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/apply/getApplyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("待审核", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if(status == 0&&bizStatus ==0){
                        PhotoOrderData p = gson.fromJson(json.getString("data"),PhotoOrderData.class);
                        // Replaces the list reference; the adapter built next gets this object,
                        // which later refreshes and load-more change in place.
                        photoOrderBeans = p.getPageList();
                        totalPage = p.getTotalPage();
                        addDataToView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(PhotoOrderAuit.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                map.put("currentPage",currentPage+"");
                map.put("applyStatusCode",applyStatusCode+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void addDataToView() {
        // A refresh after a failed first load builds the adapter here too. Load-more and later
        // refreshes call notifyDataSetChanged on it.
        adapter = new PhotoOrderAdapter(PhotoOrderAuit.this,photoOrderBeans);
        listView.setAdapter(adapter);
        // The adapter reports taps on a row's action button with the row's order status and
        // application status; only three combinations lead anywhere.
        adapter.setMyPhotoOrderListener(new PhotoOrderAdapter.MyPhotoOrderListener() {
            @Override
            public void onPhotoClick(int position, String orderStatusCode, String applyStatusCode) {
                //待付款订单
                if("to_pay".equals(orderStatusCode)){
                    // An order waiting for payment opens the order details with from set to
                    // "normal".
                    Intent intent = new Intent(PhotoOrderAuit.this,ActivityOrderDetails.class);
                    intent.putExtra("orderCode",photoOrderBeans.get(position).getOrderCode());
                    intent.putExtra("from","normal");
                    startActivity(intent);
                }else if((orderStatusCode == null||"".equals(orderStatusCode))&&"1".equals(applyStatusCode)){
                    //取消针对审核中的订单
                    doCancel(position, "/app/order/apply/cancel");
                }else if((orderStatusCode == null||"".equals(orderStatusCode))&&"3".equals(applyStatusCode)){
                    doCancel(position, "/app/order/apply/delete");
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap anywhere else on the row opens the application details, keyed by
                // applyCode.
                Intent intent = new Intent(PhotoOrderAuit.this,ActivityPhotoOrderDetails.class);
                intent.putExtra("applyCode",photoOrderBeans.get(position).getApplyCode());
                startActivity(intent);
            }
        });
    }

    //针对审核中的订单取消
    // A refused application's delete takes the same request with its own path.
    private void doCancel(final int position, String path){

        // Both paths send the same body: the token and the applyCode of the row at position.
        stringRequest = new StringRequest(Request.Method.POST, url + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("取消订单", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    String msg = jsonObject.getString("msg");
                    // On success the server's msg is shown, the result code is set and the screen
                    // closes without changing the list here; on failure only msg is shown.
                    if(status == 0&&bizStatus==0){
                        ToastTool.MyToast(PhotoOrderAuit.this,msg);
                        Intent intent = new Intent(PhotoOrderAuit.this,ActivityPhotoOrder.class);
                        PhotoOrderAuit.this.setResult(RESULT_CODE_AUIT_QX,intent);
                        PhotoOrderAuit.this.finish();
                    }else{
                        ToastTool.MyToast(PhotoOrderAuit.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(PhotoOrderAuit.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                // position is read when the body is built, so it indexes photoOrderBeans as the
                // list stands at send time.
                map.put("applyCode",photoOrderBeans.get(position).getApplyCode());
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        // Runs on every resume and replaces the previous listener; it uses the same audit-to-code
        // mapping as initData.
        dshPullToRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if("wait".equals(audit))
                    doRefresh(1,pullToRefreshLayout);
                else if("accept".equals(audit))
                    doRefresh(2,pullToRefreshLayout);
                else if ("refuse".equals(audit))
                    doRefresh(3,pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if("wait".equals(audit))
                    doLoadMore(1,pullToRefreshLayout);
                else if("accept".equals(audit))
                    doLoadMore(2,pullToRefreshLayout);
                else if ("refuse".equals(audit))
                    doLoadMore(3,pullToRefreshLayout);
            }
        });
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads when the activity is destroyed.
        requestQueue.stop();
    }

    private void doRefresh(final int applyStatusCode, final PullToRefreshLayout pullToRefreshLayout){
        // A refresh always goes back to page 1, even after load-more has moved currentPage
        // forward.
        currentPage = 1;
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/apply/getApplyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("待审核", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if(status == 0&&bizStatus ==0){
                        PhotoOrderData p = gson.fromJson(json.getString("data"),PhotoOrderData.class);
                        cachePhotoOrderBeans = p.getPageList();
                        totalPage = p.getTotalPage();
                        // The same list object is cleared and refilled rather than reassigned,
                        // because the adapter holds that object; a new list would leave the
                        // adapter showing the old rows.
                        photoOrderBeans.clear();
                        photoOrderBeans.addAll(cachePhotoOrderBeans);
                        if(adapter == null){
                            addDataToView();
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        cachePhotoOrderBeans.clear();
                        // refreshFinish gets 0 on success and 1 on every failure: a non-zero
                        // status, an unparsable body or a network error.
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
                ToastTool.MyToast(PhotoOrderAuit.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                map.put("currentPage",currentPage+"");
                map.put("applyStatusCode",applyStatusCode+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void doLoadMore(final int applyStatusCode, final PullToRefreshLayout pullToRefreshLayout){
        // The page is advanced first and moved back on each failed request, so the same page is
        // asked for again next time. Example: with totalPage 3 after page 3 has loaded,
        // currentPage becomes 4, 4 > 3, and no request is sent. With no results (totalPage 0), no
        // request is ever sent.
        currentPage++;
        if(currentPage <= totalPage){
            stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/apply/getApplyList", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        int status = json.getInt("status");
                        int bizStatus = json.getInt("bizStatus");
                        if(status == 0&&bizStatus ==0){
                            PhotoOrderData p = gson.fromJson(json.getString("data"),PhotoOrderData.class);
                            cachePhotoOrderBeans = p.getPageList();
                            totalPage = p.getTotalPage();
                            photoOrderBeans.addAll(cachePhotoOrderBeans);
                            adapter.notifyDataSetChanged();
                            // Scrolls to the first appended row, because the cache still holds the
                            // page until the next line runs. Example: 10 rows plus a new page of
                            // 10 gives 20 - 10 = 10, the first row of the new page.
                            listView.setSelection(photoOrderBeans.size()-cachePhotoOrderBeans.size());
                            cachePhotoOrderBeans.clear();
                            pullToRefreshLayout.loadmoreFinish(0);
                        }else{
                            currentPage -= 1;
                            pullToRefreshLayout.loadmoreFinish(1);
                        }
                    } catch (JSONException e) {
                        currentPage -= 1;
                        pullToRefreshLayout.loadmoreFinish(1);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    currentPage -= 1;
                    pullToRefreshLayout.loadmoreFinish(1);
                    ToastTool.MyToast(PhotoOrderAuit.this,"主人，网络出错啦！");
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> map = new HashMap<>();
                    map.put("token",token);
                    map.put("currentPage",currentPage+"");
                    map.put("applyStatusCode",applyStatusCode+"");
                    return map;
                }
            };
            requestQueue.add(stringRequest);
        }else{
            // 2 is passed only when the page limit has been passed, as against 0 for success and 1
            // for failure.
            pullToRefreshLayout.loadmoreFinish(2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_dfk_back:
                finish();
                break;
        }
    }
}
