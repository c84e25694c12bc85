/*
 * Shows the signed-in user's order list with to-pay and to-receive count badges, pull-down
 * refresh, page-by-page loading, and per-row actions. initData queues two POST requests: a summary
 * for the badges and page 1 of the list. The first successful list response builds the adapter
 * through addDataToListView. Later reloads reuse that adapter and change the shared list in place.
 * Row actions remember the row position in a field and open a confirm dialog whose buttons reach
 * onClick, which sends the cancel or confirm-receipt request and calls initData again on success.
 * A broadcast receiver re-reads the stored credentials and reloads.
 */
package com.seldavik.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.seldavik.admin.xjg.ActivityDealSuccess;
import com.seldavik.admin.xjg.ActivityDfk;
import com.seldavik.admin.xjg.ActivityDsh;
import com.seldavik.admin.xjg.ActivityOrderDetails;
import com.seldavik.admin.xjg.ActivityPhotoOrder;
import com.seldavik.admin.xjg.ActivityTh;
import com.seldavik.admin.xjg.CheckStandActivity;
import com.seldavik.admin.xjg.KithandbillActivity;
import com.seldavik.admin.xjg.R;
import com.seldavik.entity.ListCount;
import com.seldavik.entity.OrderDetailsBean;
import com.seldavik.toolkit.CustomProgress;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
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
 * Order list screen. It shows badges for to-pay and to-receive counts, and the order list with
 * pull-down refresh and page-by-page loading. It opens confirm dialogs for cancel, friend-pay
 * cancel and confirm receipt, and reloads when the "com.seldavik.indent.refresh" broadcast arrives.
 */
public class FragmentIndent extends Fragment implements View.OnClickListener{
    /**
     * Read from SharedPreferences when the view is created and again on each refresh broadcast;
     * every request sends it as the "token" form field.
     */
    private String token;
    /**
     * Base address that each endpoint path ("/app/order/so/...") is appended to; re-read by the
     * receiver together with token.
     */
    private String url;
    private Gson gson;
    private RequestQueue requestQueue;
    /**
     * Scratch slot for the most recently built request; each method overwrites it just before
     * adding it to the queue, so it never holds a request that is still needed afterwards.
     */
    private StringRequest stringRequest;
    /**
     * Rows shown by the list. After the first load the field points at the list given to the
     * adapter, and reloads change it through clear/addAll/addAll rather than reassigning it; only
     * the first-load branch of initData reassigns it.
     */
    private List<OrderDetailsBean.PageList> mOrderDetaisBeans;
    /**
     * Holds one freshly parsed page just long enough to copy its items into mOrderDetaisBeans; it
     * is cleared after each copy.
     */
    private List<OrderDetailsBean.PageList> mCacheOrderDetaisBeans;
    /**
     * Null until the first successful list response calls addDataToListView; the refresh handler
     * builds one itself if it is still null.
     */
    private IndentAdapter adapter;

    private TextView tvParentaccount;
    private TextView ivDfkJb;
    private TextView ivDshJb;
    private LinearLayout llDfk;
    private LinearLayout llDsh;
    private LinearLayout llJycg;
    private LinearLayout llPzdd;
    private LinearLayout llThsh;
    private ListView lvIndent;

    /**
     * The one confirm dialog currently on screen; cancel, friend-pay cancel and receive all store
     * theirs here, and onClick dismisses whichever is showing.
     */
    private Dialog dialog;
    private Dialog progressDialog;

    /**
     * Row indexes saved when a row action opens its dialog, so the confirm button in onClick knows
     * which order to act on; each stays valid only while the list is not reloaded in between.
     */
    private int cancelPosition;
    private int friendPosition;
    private int receivePosition;

    /**
     * "1" makes the parent-account entry visible; a change of this value seen by the receiver
     * forces a fresh adapter on the next load.
     */
    private String userType;
    private MyReceiver receiver;
    private PullToRefreshLayout pullRefresh;
    /**
     * Page count reported by the latest list response; onLoadMore stops asking once currentPage
     * passes it.
     */
    private int totalPage;
    /**
     * 1-based page index. It is reset to 1 on every full load or refresh and advanced by
     * onLoadMore. getParams in initData and in the refresh handler read this field when the
     * request body is built.
     */
    private int currentPage = 1;

    /**
     * While true, a successful list response builds a new adapter instead of notifying the
     * existing one; set false after that and set back to true only by a userType change in the
     * receiver.
     */
    private boolean isFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("FRAGMENT",">>3");
        // Preference values and the request queue are set up here, before initData runs, because
        // the requests and their getParams read token, url and userType.
        View view = inflater.inflate(R.layout.activity_myindent, null);
        token = (String) SharedPreferencesUtils.getParam(getActivity(), "token", "");
        url = Util.getUrl(getActivity());
        userType=(String) SharedPreferencesUtils.getParam(getActivity(), "userType", "");
        gson = new Gson();
        requestQueue = Volley.newRequestQueue(getActivity());
        mOrderDetaisBeans=new ArrayList<OrderDetailsBean.PageList>();
        mCacheOrderDetaisBeans=new ArrayList<OrderDetailsBean.PageList>();
        //注册接收器
        IntentFilter intentFilter=new IntentFilter("com.seldavik.indent.refresh");
        // Registered on the host activity for the "com.seldavik.indent.refresh" action and
        // unregistered in onDestroy, so another screen can make this list reload.
        receiver=new MyReceiver();
        getActivity().registerReceiver(receiver,intentFilter);
        // init must run first: initData sets badge and parent-account visibility on views that
        // init looks up.
        init(view);
        initData();
        return view;
    }

    private void init(View view) {
        tvParentaccount = (TextView) view.findViewById(R.id.tv_parentaccount);
        ivDfkJb = (TextView) view.findViewById(R.id.iv_dfk_jb);
        ivDshJb = (TextView) view.findViewById(R.id.iv_dsh_jb);
        llDfk = (LinearLayout) view.findViewById(R.id.ll_dfk);
        llDsh = (LinearLayout) view.findViewById(R.id.ll_dsh);
        llJycg = (LinearLayout) view.findViewById(R.id.ll_jycg);
        llPzdd = (LinearLayout) view.findViewById(R.id.ll_pzdd);
        llThsh = (LinearLayout) view.findViewById(R.id.ll_thsh);
        pullRefresh = (PullToRefreshLayout)view. findViewById(R.id.indent_pullToRefreshLayout);

        tvParentaccount.setOnClickListener(this);
        llDfk.setOnClickListener(this);
        llDsh.setOnClickListener(this);
        llJycg.setOnClickListener(this);
        llPzdd.setOnClickListener(this);
        llThsh.setOnClickListener(this);

        lvIndent = (ListView) view.findViewById(R.id.lv_indent);
    }
    private void initData() {
        // The loading dialog is dismissed only by the list request's callbacks (success, non-zero
        // status, or network error), not by the summary request.
        progressDialog= CustomProgress.show(getActivity(),"载入中",true,null);
        Log.v("载入中","》》》1");
        // Only userType "1" sees the parent-account entry; any other value, including the empty
        // default, hides it.
        if ("1".equals(userType)){
            tvParentaccount.setVisibility(View.VISIBLE);
        }else{
            tvParentaccount.setVisibility(View.GONE);
        }
        // Summary request for the two badges. It is independent of the list request queued below,
        // and the two responses can arrive in either order.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/so/summary", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("查询列表统计", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        ListCount listCount = gson.fromJson(json.getString("data"), ListCount.class);
                        int toPayCount = listCount.getTo_pay();
                        int toReceiveCount = listCount.getTo_receive();
                        // Badge rule, also used by the refresh handler: 0 hides the badge, 1 to 99
                        // shows the number, e.g. 5 shows "5", and 100 or more shows "+99".
                        if (toPayCount != 0) {
                            if (toPayCount < 100) {
                                ivDfkJb.setText("" + toPayCount);
                            } else {
                                ivDfkJb.setText("+99");
                            }
                            ivDfkJb.setVisibility(View.VISIBLE);
                        } else {
                            ivDfkJb.setVisibility(View.GONE);
                        }
                        if (toReceiveCount != 0) {
                            if (toReceiveCount < 100) {
                                ivDshJb.setText("" + toReceiveCount);
                            } else {
                                ivDshJb.setText("+99");
                            }
                            ivDshJb.setVisibility(View.VISIBLE);
                        } else {
                            ivDshJb.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(stringRequest);
        //查询订单详情
        currentPage=1;
        // Page and rows are reset before the list request is queued, and the adapter is notified
        // at once, so old rows disappear while the reload is in flight.
        mOrderDetaisBeans.clear();
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
        // List request for page 1. Success needs both status and bizStatus equal to 0; any other
        // pair only dismisses the loading dialog.
        stringRequest = new StringRequest(Request.Method.POST, url+"/app/order/so/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("查询订单详情",s);
                try {
                    JSONObject json=new JSONObject(s);
                    int status=json.getInt("status");
                    int bizStatus=json.getInt("bizStatus");
                    if(status==0&&bizStatus==0){
                        String data=json.getString("data");
                        OrderDetailsBean o=gson.fromJson(data,OrderDetailsBean.class);
                        // First successful load: the parsed page list itself becomes
                        // mOrderDetaisBeans and is handed to a new adapter. Later loads copy into
                        // the existing list instead.
                        if (isFirstLoad){
                            totalPage=o.getTotalPage();
                            mOrderDetaisBeans=o.getPageList();
                            Log.v("集合大小",mOrderDetaisBeans.size()+">>>");
                            addDataToListView(mOrderDetaisBeans);
                            isFirstLoad=false;
                            progressDialog.dismiss();
                            Log.v("载入中","》》》2");
                        }else{
                            // Reload with an existing adapter: the rows are replaced by the new
                            // page through clear and addAll. The cache list can then be cleared,
                            // because addAll copied the element references into mOrderDetaisBeans.
                            totalPage=o.getTotalPage();
                            mCacheOrderDetaisBeans=o.getPageList();
                            mOrderDetaisBeans.clear();
                            mOrderDetaisBeans.addAll(mCacheOrderDetaisBeans);
                            adapter.notifyDataSetChanged();
                            mCacheOrderDetaisBeans.clear();
                            progressDialog.dismiss();
                            Log.v("载入中","》》》3");
                        }

                    }else{
                        // Server-side failure keeps whatever rows are present (already cleared
                        // above) and only ends the loading state.
                        progressDialog.dismiss();
                        Log.v("载入中","》》》4");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failure ends the loading state and shows a toast; the list stays empty
                // after the earlier clear.
                progressDialog.dismiss();
                Log.v("载入中","》》》5");
                ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String,String>();
                map.put("token",token);
                map.put("currentPage",""+currentPage);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Creates the adapter over the given list with the current userType and wires the row
     * callbacks. Each callback resolves a position against mOrderDetaisBeans when it runs, so the
     * field must still hold the adapter's rows.
     */
    private void addDataToListView(List<OrderDetailsBean.PageList> mOrderDetaisBeans) {
        adapter=new IndentAdapter(getActivity(), mOrderDetaisBeans,userType);
        lvIndent.setAdapter(adapter);
        adapter.setMyOnClickListener(new IndentAdapter.MyOnClickListener() {
            @Override
            public void cancel(int position) {
                // Stored for onClick's alert_qd branch, which passes it to doCancelOrder after the
                // user confirms.
                cancelPosition = position;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.alert_shop_car, null);
                TextView title = (TextView) v.findViewById(R.id.tv_alert_title);
                TextView content = (TextView) v.findViewById(R.id.tv_alert_content);
                Button btnCancel = (Button) v.findViewById(R.id.alert_qx);
                Button btnSubmit = (Button) v.findViewById(R.id.alert_qd);
                title.setText("确认取消");
                content.setText("是否要取消订单？");
                btnCancel.setOnClickListener(FragmentIndent.this);
                btnSubmit.setOnClickListener(FragmentIndent.this);
                builder.setView(v);
                builder.create();
                // show() both builds and displays the dialog; its returned instance is kept so
                // onClick can dismiss it from either button.
                dialog = builder.show();
            }

            @Override
            public void pay(int position) {
                Intent intent = new Intent(getActivity(), CheckStandActivity.class);
                // Pay opens the checkout screen directly with the row's order code and payable
                // amount; no dialog or request is made here.
                intent.putExtra("orderCode",mOrderDetaisBeans.get(position).getOrderCode());
                intent.putExtra("orderPayAmount",mOrderDetaisBeans.get(position).getOrderPayAmount());
                startActivity(intent);
            }

            @Override
            public void friendCancel(int position) {
                // Friend-pay cancel has its own layout and button ids but ends in the same
                // doCancelOrder call as a normal cancel, using this saved position.
                friendPosition = position;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.alert_friend_cancel, null);
                Button btnCancel = (Button) v.findViewById(R.id.alert_friend_qx);
                Button btnSubmit = (Button) v.findViewById(R.id.alert_friend_qd);

                btnCancel.setOnClickListener(FragmentIndent.this);
                btnSubmit.setOnClickListener(FragmentIndent.this);
                builder.setView(v);
                builder.create();
                dialog = builder.show();
            }

            @Override
            public void receive(int position) {
                // Read later by the alert_receive_qd request's getParams to pick the order code,
                // not captured at dialog time.
                receivePosition = position;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.alert_receive_product, null);
                TextView title = (TextView) v.findViewById(R.id.tv_alert_receive_title);
                TextView content = (TextView) v.findViewById(R.id.tv_alert_receive_content);
                Button btnCancel = (Button) v.findViewById(R.id.alert_receive_qx);
                Button btnSubmit = (Button) v.findViewById(R.id.alert_receive_qd);

                title.setText("确认收货");
                content.setText("是否要收货？");

                btnCancel.setOnClickListener(FragmentIndent.this);
                btnSubmit.setOnClickListener(FragmentIndent.this);
                builder.setView(v);
                builder.create();
                dialog = builder.show();
            }

            @Override
            public void listClick(int position) {
                // Adapter-driven row click and the ListView item click below both open the same
                // detail screen with "from" set to "normal".
                Intent intent = new Intent(getActivity(), ActivityOrderDetails.class);
                intent.putExtra("orderCode",mOrderDetaisBeans.get(position).getOrderCode());
                intent.putExtra("from","normal");
                startActivity(intent);
            }
        });
        lvIndent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ActivityOrderDetails.class);
                intent.putExtra("orderCode",mOrderDetaisBeans.get(i).getOrderCode());
                intent.putExtra("from","normal");
                startActivity(intent);
            }
        });
    }
    @Override
    public void onClick(View view) {
        Intent intentDfk;
        Intent intent;
        // One handler serves both the header shortcuts and every dialog button. Header entries
        // each open their own screen, and only the to-pay screen also receives userType.
        switch (view.getId()){
            case R.id.tv_parentaccount:   //亲友账户
                startActivity(new Intent(getActivity(),KithandbillActivity.class));
                break;
            case R.id.ll_dfk:   //待付款
                intentDfk = new Intent(getActivity(), ActivityDfk.class);
                intentDfk.putExtra("userType",userType);
                startActivity(intentDfk);
                break;
            case R.id.ll_dsh:   //待收货
                 intent = new Intent(getActivity(), ActivityDsh.class);
                startActivity(intent);
                break;
            case R.id.ll_jycg:   //交易成功
                 intent = new Intent(getActivity(), ActivityDealSuccess.class);
                startActivity(intent);
                break;
            case R.id.ll_pzdd:   //凭证订单
                 intent = new Intent(getActivity(), ActivityPhotoOrder.class);
                startActivity(intent);
                break;
            case R.id.ll_thsh:   //退换售后
                 intent = new Intent(getActivity(), ActivityTh.class);
                startActivity(intent);
                break;
            case R.id.alert_qx:   //取消按钮
                dialog.dismiss();
                break;
            case R.id.alert_qd:   //确认按钮
                // Dismiss comes before the request, so the dialog closes even if the request later
                // fails; the order code is looked up from cancelPosition.
                dialog.dismiss();
                //执行取消订单操作
                doCancelOrder(cancelPosition);
                break;
            case R.id.alert_friend_qx:   //亲友代付---取消按钮
                dialog.dismiss();
                break;
            case R.id.alert_friend_qd:   //亲友代付---确认按钮
                // Same endpoint as a normal cancel; only the saved position differs.
                dialog.dismiss();
                //执行取消订单操作
                doCancelOrder(friendPosition);
                break;
            case R.id.alert_receive_qx:   //取消按钮
                dialog.dismiss();
                break;
            case R.id.alert_receive_qd:   //确认按钮
                dialog.dismiss();
                //执行确认收货操作
                stringRequest=new StringRequest(Request.Method.POST, url + "/app/order/so/confirmRecGoods", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("确认收货",s);
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            int status=jsonObject.getInt("status");
                            int  bizStatus=jsonObject.getInt("bizStatus");
                            String msg=jsonObject.getString("msg");
                            if (status==0&&bizStatus==0){
                                ToastTool.MyToast(getActivity(),msg);
                                initData();
                            }else{
                                ToastTool.MyToast(getActivity(),msg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map=new HashMap<String, String>();
                        map.put("token",token);
                        // Evaluated when Volley builds the request body, so it reads
                        // receivePosition and the list as they are at that moment.
                        map.put("orderCode",mOrderDetaisBeans.get(receivePosition).getOrderCode());
                        return map;
                    }
                };
                requestQueue.add(stringRequest);

                break;

       }
    }

    /**
     * 取消订单处理方法
     * @param pos   //position适配器中的位置
     */
    private void doCancelOrder(final int pos) {
        // Posts the order code at pos to the cancel endpoint. Since pos is captured as final, a
        // later change to cancelPosition or friendPosition does not affect a request already
        // queued.
        stringRequest=new StringRequest(Request.Method.POST, url + "/app/order/so/cancelToBePaid", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("取消订单",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int status=jsonObject.getInt("status");
                    int  bizStatus=jsonObject.getInt("bizStatus");
                    String msg=jsonObject.getString("msg");
                    if (status==0&&bizStatus==0){
                        ToastTool.MyToast(getActivity(),msg);
                        // A successful cancel reloads everything through initData, which also
                        // refreshes the to-pay badge count.
                        initData();
                    }else{
                        ToastTool.MyToast(getActivity(),msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                map.put("token",token);
                map.put("orderCode",mOrderDetaisBeans.get(pos).getOrderCode());
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResume() {
        // The refresh listener is installed on each resume, replacing the previous one; it
        // captures no per-resume state, so repeated installs behave alike.
        super.onResume();
        //*************************************************上下拉刷新处理！
        pullRefresh.setOnRefreshListener(new MyListener() {
            // Pull-down: queues the same summary request as initData, then page 1 of the list.
            // Unlike initData it shows no loading dialog, does not clear the rows up front, and
            // reports the outcome to refreshFinish: 0 for success, 1 for any failure.
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // 下拉
                //1查询订单统计

                stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/so/summary", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("查询列表统计", s);
                        try {
                            JSONObject json = new JSONObject(s);
                            int status = json.getInt("status");
                            int bizStatus = json.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                ListCount listCount = gson.fromJson(json.getString("data"), ListCount.class);
                                int toPayCount = listCount.getTo_pay();
                                int toReceiveCount = listCount.getTo_receive();
                                if (toPayCount != 0) {
                                    if (toPayCount < 100) {
                                        ivDfkJb.setText("" + toPayCount);
                                    } else {
                                        ivDfkJb.setText("+99");
                                    }
                                    ivDfkJb.setVisibility(View.VISIBLE);
                                } else {
                                    ivDfkJb.setVisibility(View.GONE);
                                }
                                if (toReceiveCount != 0) {
                                    if (toReceiveCount < 100) {
                                        ivDshJb.setText("" + toReceiveCount);
                                    } else {
                                        ivDshJb.setText("+99");
                                    }
                                    ivDshJb.setVisibility(View.VISIBLE);
                                } else {
                                    ivDshJb.setVisibility(View.GONE);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("token", token);
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
                //查询订单详情
                currentPage = 1;
                // currentPage was set to 1 just above and is read by getParams when this request
                // is sent, so it asks for page 1 unless load-more changes the field first.
                stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/so/getList", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("查询订单详情", s);
                        try {
                            JSONObject json = new JSONObject(s);
                            int status = json.getInt("status");
                            int bizStatus = json.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                String data = json.getString("data");
                                OrderDetailsBean o = gson.fromJson(data, OrderDetailsBean.class);

                                // Rows are replaced in place with the new first page, as in the
                                // non-first-load branch of initData; clearing the cache after
                                // addAll leaves the displayed rows intact.
                                totalPage = o.getTotalPage();
                                mCacheOrderDetaisBeans = o.getPageList();
                                mOrderDetaisBeans.clear();
                                mOrderDetaisBeans.addAll(mCacheOrderDetaisBeans);
                                // Pull-down refresh reuses the adapter created by the first
                                // successful load in initData, and builds one itself while there
                                // is none.
                                if (adapter == null) {
                                    addDataToListView(mOrderDetaisBeans);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                mCacheOrderDetaisBeans.clear();
                                // Called only after the rows are updated; a JSON parse error and a
                                // network error also report 1, so the refresh indicator always
                                // stops.
                                pullToRefreshLayout.refreshFinish(0);

                            } else {
                                //请求失败
                                pullToRefreshLayout.refreshFinish(1);
                            }
                        } catch (JSONException e) {
                            //请求失败
                            pullToRefreshLayout.refreshFinish(1);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        //请求失败
                        pullToRefreshLayout.refreshFinish(1);
                        ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("token", token);
                        map.put("currentPage", "" + currentPage);
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Advances the page before checking it. Example: with totalPage 3 and currentPage
                // 2, this requests page 3; from 3 it becomes 4, which is above 3, so the loader
                // reports 2 and no request is sent.
                currentPage=currentPage+1;
                if (currentPage<=totalPage){
                    pageRequest(currentPage);
                }else{
                    // The field is left above totalPage here; each further load-more raises it
                    // again and reports 2, until a refresh or initData resets it to 1.
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }
        });

    }

    /**
     * Appends one page of orders to the displayed list and reports the result to loadmoreFinish.
     * The parameter shadows the field currentPage, so getParams sends the page passed in, fixed at
     * call time. A failure takes the field back one page, so the next load-more asks for it again.
     */
    private void pageRequest(final int currentPage) {
        // Same list endpoint as the full load, but the response is appended to the shown rows
        // instead of replacing them.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/so/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        String data = json.getString("data");
                        OrderDetailsBean o = gson.fromJson(data, OrderDetailsBean.class);
                        // totalPage is updated from each page, so a server-side change in the
                        // order count moves the load-more limit.
                        totalPage = o.getTotalPage();
                        mCacheOrderDetaisBeans = o.getPageList();
                        //将获取的数据加入到mOrderDetaisBeans中
                        mOrderDetaisBeans.addAll(mCacheOrderDetaisBeans);
                        // Scrolls to the first newly added row. Example: 20 rows shown and 10
                        // arrive, so the size becomes 30 and the selection is 30 - 10 = 20. This
                        // must run before the cache is cleared, or the subtraction would use 0 and
                        // select past the end.
                        lvIndent.setSelection(mOrderDetaisBeans.size() - mCacheOrderDetaisBeans.size());
                        adapter.notifyDataSetChanged();
                        mCacheOrderDetaisBeans.clear();
                        pullRefresh.loadmoreFinish(0);
                    } else {
                        pullRefresh.loadmoreFinish(1);
                        // Rolls the page counter back so the next load-more asks for this page
                        // again; the qualified name is needed because the parameter shadows the
                        // field.
                        FragmentIndent.this.currentPage -= 1;
                    }
                } catch (JSONException e) {
                    pullRefresh.loadmoreFinish(1);
                    FragmentIndent.this.currentPage -= 1;
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
                pullRefresh.loadmoreFinish(1);
                FragmentIndent.this.currentPage -= 1;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                // Uses the parameter captured at call time, not the field, so a rollback or
                // increment that happens before sending does not change the page asked for.
                map.put("currentPage", "" + currentPage);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreateView and closes any loading dialog still
        // showing, before the fragment's own teardown.
        getActivity().unregisterReceiver(receiver);
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Handles the refresh broadcast by reloading with fresh preferences. A login change that keeps
     * the user type reuses the adapter; a new type forces a new one so the adapter gets the new
     * userType.
     */
    class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits deliveries to this action; the check keeps onReceive from
            // reloading if other actions are ever routed here.
            if(intent.getAction().equals("com.seldavik.indent.refresh")){
                Log.v("进入Indent","indent");
                // Credentials and base address are re-read before initData so the new requests use
                // the current login.
                token = (String) SharedPreferencesUtils.getParam(getActivity(), "token", "");
                url = Util.getUrl(getActivity());
                String mUserType = (String) SharedPreferencesUtils.getParam(getActivity(), "userType", "");
                // Comparing with the stored userType decides whether the next successful load must
                // build a new adapter (isFirstLoad true) or can notify the existing one.
                if (!mUserType.equals(userType)){
                    userType=mUserType;

                    isFirstLoad=true;
                }
                // Always reloads, whether or not the user type changed: badges, page reset and the
                // list request all run again.
                initData();
            }
        }
    }
}
