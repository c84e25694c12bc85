/*
 * Lists photo-order applications page by page from getApplyList, and lets the user open their
 * details, cancel a pending application or delete a refused one. The first successful initData
 * response builds the adapter through addDataToView. Later initData calls and pull-to-refresh
 * replace the contents of the same photoOrderBeans list in place, so the adapter that holds it
 * sees the change, while load-more appends to it. currentPage and totalPage are shared by every
 * list request. cancelPosition links the tapped row to the applyCode that doCancel sends. After a
 * successful cancel or delete, or a matching result from the detail or wait screens, initData
 * reloads page 1.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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

/**
 * 项目：XJG
 * 作用：拍照订单
 */
public class ActivityPhotoOrder extends Activity implements View.OnClickListener {

    private RequestQueue requestQueue;//请求队列
    private String token,url;
    private RelativeLayout orderPhotoBack;//回退键
    private LinearLayout llWait,llAccept,llRefuse;//等待，审核通过，审核不通过
    private StringRequest stringRequest;
    private Gson gson;
    /**
     * Stays true until the first successful initData response, which builds the adapter instead of
     * refilling an existing one.
     */
    private boolean isFirstLoad = true;
    /**
     * Page number sent as "currentPage"; reset to 1 on every reload or refresh, raised by
     * load-more, and lowered again when a load-more fails.
     */
    private int currentPage;
    /**
     * The adapter is built with the photoOrderBeans object, so later responses change its contents
     * with clear and addAll rather than replacing it; cachePhotoOrderBeans holds the page that was
     * just parsed.
     */
    private List<PhotoOrderBean> photoOrderBeans,cachePhotoOrderBeans;
    private PhotoOrderAdapter adapter;
    /**
     * Taken from each successful response; load-more sends no request once currentPage goes above
     * it.
     */
    private int totalPage;
    private PullToRefreshLayout pullToRefreshLayout;
    private RefreshAndLoadMoreListView listView;
    /**
     * The confirm-cancel dialog; its two buttons are routed to onClick as alert_qx and alert_qd.
     */
    private Dialog dialog;
    /**
     * Used both for the details screen and for the wait-audit screen; onActivityResult tells them
     * apart by result code.
     */
    public static final int REQUEST_CODE_QX = 150;
    /**
     * Index into photoOrderBeans of the row to cancel or delete; it is read when doCancel's
     * getParams builds the request body.
     */
    private int cancelPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_photo);
        // One queue serves every request of this activity and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        photoOrderBeans = new ArrayList<>();
        cachePhotoOrderBeans = new ArrayList<>();
        token = (String) SharedPreferencesUtils.getParam(ActivityPhotoOrder.this,"token","");//登录状态
        url = Util.getUrl(ActivityPhotoOrder.this);
        init();//初始化
        initData();//请求数据
    }

    private void init() {
        orderPhotoBack = (RelativeLayout) findViewById(R.id.rel_order_photo_back);
        llWait = (LinearLayout) findViewById(R.id.ll_order_photo_wait);
        llAccept = (LinearLayout) findViewById(R.id.ll_order_photo_accept);
        llRefuse = (LinearLayout) findViewById(R.id.ll_order_photo_refuse);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.order_photo_refreshLayOut);
        listView = (RefreshAndLoadMoreListView) findViewById(R.id.order_photo_lisView);

        orderPhotoBack.setOnClickListener(this);
        llWait.setOnClickListener(this);
        llAccept.setOnClickListener(this);
        llRefuse.setOnClickListener(this);
    }

    private void initData() {
        // Reset to page 1 so that a reload after a cancel or a returned result shows the list from
        // its start.
        currentPage = 1;
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/apply/getApplyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("拍照订单列表", response);
                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.getInt("status");
                    int bizStatus = object.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0){
                        PhotoOrderData photoOrderData = gson.fromJson(object.getString("data"), PhotoOrderData.class);
                        // If the first request fails, isFirstLoad stays true, so the next
                        // successful initData still builds the adapter.
                        if (isFirstLoad){
                            photoOrderBeans = photoOrderData.getPageList();
                            totalPage = photoOrderData.getTotalPage();
                            addDataToView();//数据加载到列表
                            isFirstLoad = false;
                        }else {
                            cachePhotoOrderBeans = photoOrderData.getPageList();
                            totalPage = photoOrderData.getTotalPage();
                            // Clearing and refilling keeps the list object that the adapter holds,
                            // so notifyDataSetChanged shows the new rows.
                            photoOrderBeans.clear();
                            photoOrderBeans.addAll(cachePhotoOrderBeans);
                            adapter.notifyDataSetChanged();
                            // addAll has already copied the element references, so clearing the
                            // cache leaves photoOrderBeans untouched.
                            cachePhotoOrderBeans.clear();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only network failures give a toast; a non-zero status or a parse error leaves
                // the list unchanged without any message.
                ToastTool.MyToast(ActivityPhotoOrder.this,"主人，网络出错啦！");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                // currentPage is read when Volley builds the body, not when the request object is
                // created.
                map.put("currentPage",currentPage+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 数据加载到列表
     */
    private void addDataToView() {
        adapter = new PhotoOrderAdapter(ActivityPhotoOrder.this,photoOrderBeans);
        listView.setAdapter(adapter);
        // The adapter reports taps on a row's action with that row's order and apply status codes;
        // tapping the row itself is handled by the item listener below.
        adapter.setMyPhotoOrderListener(new PhotoOrderAdapter.MyPhotoOrderListener() {
            @Override
            public void onPhotoClick(int position,String orderStatusCode,String applyStatusCode) {
                // The cases go by status: "to_pay" opens the order details; an empty order status
                // with apply status "1" asks for confirmation before cancelling; an empty order
                // status with "3" deletes at once; any other combination does nothing.
                if ("to_pay".equals(orderStatusCode)){//待付款跳转到订单详情
                    Intent intent = new Intent(ActivityPhotoOrder.this,ActivityOrderDetails.class);
                    intent.putExtra("orderCode",photoOrderBeans.get(position).getOrderCode());
                    intent.putExtra("from","normal");
                    startActivity(intent);
                }else if ((orderStatusCode==null || "".equals(orderStatusCode)) && "1".equals(applyStatusCode)){//审核中则是取消订单
                    // Saved before the dialog opens, because the confirm button reaches doCancel
                    // through onClick, which has no position of its own.
                    cancelPosition = position;
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPhotoOrder.this);
                    View contentView = LayoutInflater.from(ActivityPhotoOrder.this).inflate(R.layout.alert_shop_car,null);
                    TextView tvAlertTitle = (TextView) contentView.findViewById(R.id.tv_alert_title);
                    TextView tvAlertContent = (TextView) contentView.findViewById(R.id.tv_alert_content);
                    Button btnAlertQx = (Button) contentView.findViewById(R.id.alert_qx);
                    Button btnAlertQd = (Button) contentView.findViewById(R.id.alert_qd);
                    tvAlertTitle.setText("确认取消");
                    tvAlertContent.setText("是否要取消订单？");
                    btnAlertQx.setOnClickListener(ActivityPhotoOrder.this);
                    btnAlertQd.setOnClickListener(ActivityPhotoOrder.this);
                    builder.setView(contentView);
                    builder.create();
                    // show() builds and displays the dialog; the returned instance is kept so that
                    // either dialog button can dismiss it.
                    dialog = builder.show();
                }else if ((orderStatusCode==null || "".equals(orderStatusCode)) && "3".equals(applyStatusCode)){//审核不通过
                    cancelPosition = position;
                    // A refused application is deleted at once, with no confirmation dialog.
                    doCancel("/app/order/apply/delete");
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityPhotoOrder.this,ActivityPhotoOrderDetails.class);
                intent.putExtra("applyCode",photoOrderBeans.get(position).getApplyCode());
                // Started for a result so that returning with
                // ActivityPhotoOrderDetails.RESULT_CODE_QX reloads the list.
                startActivityForResult(intent,REQUEST_CODE_QX);
            }
        });
    }

    @Override
    protected void onResume() {
        // The listener is set again on each resume, replacing the previous one; refresh and
        // load-more each build their own request to the same endpoint.
        pullToRefreshLayout.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                currentPage = 1;
                stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/apply/getApplyList", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("拍照订单列表", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            int status = object.getInt("status");
                            int bizStatus = object.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0){
                                PhotoOrderData photoOrderData = gson.fromJson(object.getString("data"), PhotoOrderData.class);
                                cachePhotoOrderBeans = photoOrderData.getPageList();
                                totalPage = photoOrderData.getTotalPage();
                                photoOrderBeans.clear();
                                photoOrderBeans.addAll(cachePhotoOrderBeans);
                                // The adapter is still null if no list request has yet succeeded,
                                // so a refresh can be the one that builds it.
                                if (adapter == null){
                                    addDataToView();
                                }else {
                                    adapter.notifyDataSetChanged();
                                }
                                cachePhotoOrderBeans.clear();
                                // refreshFinish gets 0 on success and 1 on a bad status, a parse
                                // error or a network error.
                                pullToRefreshLayout.refreshFinish(0);
                            }else {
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
                        ToastTool.MyToast(ActivityPhotoOrder.this,"主人，网络出错啦！");
                    }
                })
                {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = new HashMap<>();
                        map.put("token",token);
                        map.put("currentPage",currentPage+"");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The page is raised before the check; for example, with currentPage 2 and
                // totalPage 2 it becomes 3, 3 is greater than 2, and loadmoreFinish(2) runs
                // without a request.
                currentPage++;
                if (currentPage <=totalPage){
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/apply/getApplyList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("拍照订单列表", response);
                            try {
                                JSONObject object = new JSONObject(response);
                                int status = object.getInt("status");
                                int bizStatus = object.getInt("bizStatus");
                                if (status == 0 && bizStatus == 0){
                                    PhotoOrderData photoOrderData = gson.fromJson(object.getString("data"), PhotoOrderData.class);
                                    cachePhotoOrderBeans = photoOrderData.getPageList();
                                    totalPage = photoOrderData.getTotalPage();
                                    photoOrderBeans.addAll(cachePhotoOrderBeans);
                                    adapter.notifyDataSetChanged();
                                    // This scrolls to the first row of the new page; for example,
                                    // 10 old rows plus 10 new rows gives a size of 20, so index 10
                                    // is selected. It must run before the cache is cleared, since
                                    // it uses the cache's size.
                                    listView.setSelection(photoOrderBeans.size()-cachePhotoOrderBeans.size());
                                    cachePhotoOrderBeans.clear();
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }else {
                                    // Rolled back so that the next load-more asks for the same
                                    // page again.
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
                        public void onErrorResponse(VolleyError error) {
                            // A network error rolls the page back in the same way as a bad status.
                            currentPage -= 1;
                            pullToRefreshLayout.loadmoreFinish(1);
                            ToastTool.MyToast(ActivityPhotoOrder.this,"主人，网络出错啦！");
                        }
                    })
                    {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> map = new HashMap<>();
                            map.put("token",token);
                            map.put("currentPage",currentPage+"");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                }else {
                    // loadmoreFinish(2) is used only on this path, when there is no page left to
                    // load.
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }
        });
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so requests still pending are not sent after the activity
        // is destroyed.
        requestQueue.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_order_photo_back://回退键，回到主界面
                // Goes back to MainActivity on page 2, as onBackPressed does.
                Intent intent = new Intent(ActivityPhotoOrder.this,MainActivity.class);
                intent.putExtra("selectPager",2);
                startActivity(intent);
                break;

            case R.id.ll_order_photo_wait://待审核，跳转到PhotoOrderAuit，并传过去对应状态，等待返回结果
                Intent wait = new Intent(ActivityPhotoOrder.this, PhotoOrderAuit.class);
                wait.putExtra("audit","wait");
                // Only the wait screen is started for a result, so returning from the accept or
                // refuse screens never reloads this list.
                startActivityForResult(wait, REQUEST_CODE_QX);
                break;

            case R.id.ll_order_photo_accept://审核通过，跳转到PhotoOrderAuit，并传过去对应状态
                Intent accept = new Intent(ActivityPhotoOrder.this, PhotoOrderAuit.class);
                accept.putExtra("audit","accept");
                startActivity(accept);
                break;

            case R.id.ll_order_photo_refuse://审核不通过，跳转到PhotoOrderAuit，并传过去对应状态
                Intent refuse = new Intent(ActivityPhotoOrder.this, PhotoOrderAuit.class);
                refuse.putExtra("audit","refuse");
                startActivity(refuse);
                break;

            case R.id.alert_qx://取消
                dialog.dismiss();
                break;

            case R.id.alert_qd://确定
                dialog.dismiss();
                // The confirmed cancel uses the row saved in cancelPosition when the dialog was
                // opened.
                doCancel("/app/order/apply/cancel");
                break;
        }
    }

    /**
     * 请求取消的接口
     * A refused application's delete takes the same request with its own path.
     */
    private void doCancel(String path) {
        stringRequest = new StringRequest(Request.Method.POST, url + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("取消订单",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    // msg must be present; if it is missing, the JSONException skips both the
                    // toast and the reload, even when the cancel succeeded.
                    String msg = jsonObject.getString("msg");
                    if (status==0 && bizStatus==0){
                        ToastTool.MyToast(ActivityPhotoOrder.this,msg);
                        // Reloads page 1; once the adapter exists, this refills the same list
                        // instead of building a new adapter.
                        initData();
                    }else {
                        ToastTool.MyToast(ActivityPhotoOrder.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastTool.MyToast(ActivityPhotoOrder.this,"主人，网络出错啦！");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                // applyCode comes from the row saved in cancelPosition when the confirm dialog was
                // opened, or when a refused row's delete was tapped.
                map.put("applyCode",photoOrderBeans.get(cancelPosition).getApplyCode());
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 从待审核或订单详情返回，结果码为150或151时重新查询列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both result codes lead to the same reload; any other request code or result code leaves
        // the list as it is.
        if (requestCode == REQUEST_CODE_QX) {
            if (resultCode == ActivityPhotoOrderDetails.RESULT_CODE_QX) {
                initData();
            } else if (resultCode == PhotoOrderAuit.RESULT_CODE_AUIT_QX) {
                initData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this method does not finish the activity; it only
        // opens MainActivity on page 2.
        Intent intent = new Intent(ActivityPhotoOrder.this,MainActivity.class);
        intent.putExtra("selectPager",2);
        startActivity(intent);
    }
}
