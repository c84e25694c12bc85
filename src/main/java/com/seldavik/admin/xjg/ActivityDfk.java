/*
 * Shows the user's orders that await payment as a paged list with pull-to-refresh. Each page is
 * fetched by POSTing the saved token, the status code "to_pay" and a page number to the order list
 * endpoint. initData loads page one on create and after a successful cancel. The pull listener set
 * in onResume reloads page one on refresh and appends the next page on load-more while currentPage
 * stays within totalPage. All these loads share pageLists, currentPage and totalPage, and the
 * adapter built in addDataToListView renders pageLists and reports row actions back here.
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

/*
 *   待付款界面
 *
 */
public class ActivityDfk extends Activity implements View.OnClickListener {

    private RelativeLayout dfkBack;     //返回 按钮
    private TextView tvParentIndent;  //亲账号订单数量
    /**
     * Holds the rows parsed from one response only until they are copied into pageLists; each
     * success path clears it afterwards.
     */
    private List<OrderDetailsBean.PageList> mCachePageLists;//缓存数据
    private RelativeLayout dfkParentIndent; //亲账号订单入口
    private PullToRefreshLayout dfkPullToRefresh;//刷新和加载更多
    private RefreshAndLoadMoreListView listView;//刷新和加载更多的listview
    private StringRequest stringRequest;
    private RequestQueue requestQueue;  //请求队列
    /**
     * currentPage is one-based and is read by each request's getParams, so it must hold the wanted
     * page before the request is queued. cancelPosition and friendPosition carry the tapped row
     * from the adapter callback to the dialog's confirm button.
     */
    private int currentPage,cancelPosition,friendPosition;//当前页，点击取消获取当前位置
    /**
     * totalPage is overwritten by every successful page response and bounds load-more;
     * familyOrderCount is only used in the family-order entry text.
     */
    private int totalPage,familyOrderCount;//总页数,亲账号订单数
    /**
     * token comes from shared preferences with "" as the default. url is the base that every
     * endpoint path is appended to. userType comes from the launching Intent.
     */
    private String token, url,userType;
    private Gson gson;  //解析JSON用
    private IndentAdapter adapter;
    private List<OrderDetailsBean.PageList> pageLists;//数据集合
    /**
     * Decides which branch initData's response takes; it stays true until initData's first
     * successful response has built the adapter.
     */
    private boolean isFirstLoad = true;
    /**
     * Holds whichever confirm dialog was shown last, which is the one onClick dismisses.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfk);

        // May be null if the Intent lacks the extra; it is only compared through "1".equals, so a
        // null simply keeps the family entry hidden.
        userType=getIntent().getStringExtra("userType");

        //获取token
        token=(String)SharedPreferencesUtils.getParam(this,"token","");
        url = Util.getUrl(this);//获取请求网络数据的动态url

        // One queue serves every request in this screen; the stringRequest field is reassigned for
        // each new request, while the queue keeps each one it was given.
        requestQueue= Volley.newRequestQueue(this);
        gson=new Gson();
        pageLists=new ArrayList<>();
        mCachePageLists = new ArrayList<>();
        //初始化View
        init();
        //初始化Data
        initData();
    }
    /**
     * Resets to page one, empties the shown list at once, then queues the fetch. The first
     * successful response adopts the parsed list itself as pageLists; later responses replace its
     * contents in place.
     */
    private void initData() {
        currentPage =1;
        // Because the list is cleared before the request, it shows empty until the response
        // arrives and stays empty if the request fails.
        pageLists.clear();//清空上一次的list
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
        stringRequest=new StringRequest(Request.Method.POST, url+"/app/order/so/getList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Log.v("查询订单详情",s);
                        try {
                            JSONObject json=new JSONObject(s);
                            // getInt throws JSONException when a key is missing or not a number,
                            // which lands in the catch below, so such a reply changes nothing.
                            int status=json.getInt("status"),bizStatus=json.getInt("bizStatus");

                            // A nonzero status or bizStatus is dropped without any message; in
                            // this handler only a network error raises a toast.
                            if ((status==0) && (bizStatus==0)){
                                OrderDetailsBean o;
                                String data=json.getString("data");
                                o=gson.fromJson(data,OrderDetailsBean.class);

                                if (isFirstLoad){
                                    totalPage=o.getTotalPage();
                                    familyOrderCount=o.getFamilyOrderCount();
                                    // Here pageLists becomes the parsed list object, and the
                                    // adapter built next is given that object. Later loads keep
                                    // the same object and change it with clear and addAll, so
                                    // notifyDataSetChanged covers their changes.
                                    pageLists = o.getPageList();
                                    Log.v("集合大小",pageLists.size()+">>>");
                                    addDataToListView();
                                    isFirstLoad=false;

                                    // The family-order entry is shown only for userType "1"; for
                                    // example, a count of 3 gives the text "亲账号订单(3)".
                                    if ("1".equals(userType)){
                                        tvParentIndent.setText("亲账号订单("+familyOrderCount+")");
                                        dfkParentIndent.setVisibility(View.VISIBLE);

                                    }

                                }else { //非首次加载，刷新数据
                                    totalPage=o.getTotalPage();
                                    familyOrderCount=o.getFamilyOrderCount();
                                    mCachePageLists=o.getPageList();
                                    // The rows are copied into the existing list, so clearing
                                    // mCachePageLists afterwards does not empty what the adapter
                                    // shows.
                                    pageLists.clear();
                                    pageLists.addAll(mCachePageLists);
                                    adapter.notifyDataSetChanged();
                                    mCachePageLists.clear();
                                    tvParentIndent.setText("亲账号订单("+familyOrderCount+")");

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ActivityDfk.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it builds the request body, so currentPage and token
                // are read at that moment, not when the request object is created.
                Map<String,String> map=new HashMap<>();
                map.put("token",token);
                map.put("orderStatusCode","to_pay");//待付款OrderStatus
                map.put("currentPage",currentPage+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    /*
     * 添加数据到ListView
     */
    private void addDataToListView() {
        // The adapter is created by initData's first successful load (and by a refresh while there
        // is none). Later loads just notify it.
        adapter=new IndentAdapter(this,pageLists,userType);
        listView.setAdapter(adapter);
        //订单操作监听
        adapter.setMyOnClickListener(new IndentAdapter.MyOnClickListener() {
            @Override
            public void cancel(int position) {
                // The position is saved because the confirm button arrives later in onClick, which
                // has no row index.
                cancelPosition=position;
                AlertDialog.Builder builder=new AlertDialog.Builder(ActivityDfk.this);

                View view= LayoutInflater.from(ActivityDfk.this).inflate(R.layout.alert_shop_car,null);

                TextView title=(TextView)view.findViewById(R.id.tv_alert_title);
                TextView content=(TextView)view.findViewById(R.id.tv_alert_content);
                Button btnCancel=(Button)view.findViewById(R.id.alert_qx);
                Button btnSubmit=(Button)view.findViewById(R.id.alert_qd);

                title.setText("确认取消");
                content.setText("是否要取消订单？");
                // Both dialog buttons go to this activity's onClick, which tells them apart by
                // view id.
                btnCancel.setOnClickListener(ActivityDfk.this);
                btnSubmit.setOnClickListener(ActivityDfk.this);

                builder.setView(view);
                builder.create();
                //对话框显示
                dialog=builder.show();
            }

            @Override
            public void friendCancel(int position) {
                // Same flow for a family-account order, using its own layout, its own button ids
                // and friendPosition.
                friendPosition=position;
                AlertDialog.Builder builder=new AlertDialog.Builder(ActivityDfk.this);

                View view= LayoutInflater.from(ActivityDfk.this).inflate(R.layout.alert_friend_cancel,null);

                Button btnCancel=(Button)view.findViewById(R.id.alert_friend_qx);
                Button btnSubmit=(Button)view.findViewById(R.id.alert_friend_qd);

                btnCancel.setOnClickListener(ActivityDfk.this);
                btnSubmit.setOnClickListener(ActivityDfk.this);

                builder.setView(view);
                builder.create();
                //对话框显示
                dialog=builder.show();
            }

            @Override
            public void receive(int position) {

            }

            //去支付
            @Override
            public void pay(int position) {
                // Hands the checkout screen the order code and pay amount of the tapped row.
                Intent intent=new Intent(ActivityDfk.this,CheckStandActivity.class);
                intent.putExtra("orderCode",pageLists.get(position).getOrderCode());
                intent.putExtra("orderPayAmount",pageLists.get(position).getOrderPayAmount());
                startActivity(intent);
            }
            @Override
            public void listClick(int position) {
                Intent intent=new Intent(ActivityDfk.this,ActivityOrderDetails.class);
                intent.putExtra("orderCode",pageLists.get(position).getOrderCode());
                intent.putExtra("from","normal");
                startActivity(intent);
            }
        });

        // A row tap opens the same detail screen as the adapter's listClick, with "from" set to
        // "normal".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(ActivityDfk.this,ActivityOrderDetails.class);
                intent.putExtra("orderCode",pageLists.get(i).getOrderCode());
                intent.putExtra("from","normal");
                startActivity(intent);
            }
        });
    }
    /*
     * 初始化控件
     */
    private void init() {

        dfkBack=(RelativeLayout)findViewById(R.id.rel_dfk_back);
        tvParentIndent=(TextView)findViewById(R.id.tv_parentIndent);
        dfkParentIndent=(RelativeLayout)findViewById(R.id.rel_parentIndent);
        dfkPullToRefresh=(PullToRefreshLayout)findViewById(R.id.dfk_pullRefresh);
        listView=(RefreshAndLoadMoreListView)findViewById(R.id.dfk_listView);

        // Only the two screen buttons are registered here; the dialog buttons are registered when
        // each dialog is built.
        dfkBack.setOnClickListener(this);
        dfkParentIndent.setOnClickListener(this);
    }
    /*
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // One handler serves the screen buttons and the buttons of both dialogs.
        switch (view.getId()){

            case R.id.rel_dfk_back :
                // Starts MainActivity on pager 2, the same as onBackPressed.
                Intent intent=new Intent(ActivityDfk.this,MainActivity.class);
                intent.putExtra("selectPager",2);
                startActivity(intent);
                break;

            case R.id.rel_parentIndent :
                Intent intentAttach=new Intent(ActivityDfk.this,ActivityAttach.class);
                startActivity(intentAttach);
                break;

            case R.id.alert_qx :
                dialog.dismiss();
                break;

            case R.id.alert_qd :
                dialog.dismiss();
                // Dismisses first, then cancels the row saved when the dialog was opened.
                doCancelOrder(cancelPosition);
                break;
            case R.id.alert_friend_qx :
                dialog.dismiss();
                break;

            case R.id.alert_friend_qd :
                dialog.dismiss();
                doCancelOrder(friendPosition);
                break;
        }
    }
    /*
     * 取消订单
     */
    private void doCancelOrder(final int position) {
        // Posts the token and the row's order code. On success it shows a toast and calls
        // initData, which reloads page one through its non-first branch once isFirstLoad has gone
        // false.
        stringRequest=new StringRequest(Request.Method.POST, url+"/app/order/so/cancelToBePaid",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("取消订单",s);
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            int status=jsonObject.getInt("status"),bizStatus=jsonObject.getInt("bizStatus");

                            if ((status==0) && (bizStatus==0)){
                                ToastTool.MyToast(ActivityDfk.this,"取消订单成功！");
                                // initData also sets currentPage back to 1, so load-more starts
                                // over from page two after a cancel.
                                initData();


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ActivityDfk.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> map=new HashMap<>();
                map.put("token",token);
                // The order code is taken from pageLists when Volley builds the body, so position
                // must still point at the same row then.
                map.put("orderCode",pageLists.get(position).getOrderCode());
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 上拉刷新加载更多设置监听
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Set in onResume, so every resume installs a fresh listener; both handlers read and write
        // the shared currentPage and totalPage.
        dfkPullToRefresh.setOnRefreshListener(new MyListener() { //刷新监听
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always restarts at page one, so the next load-more asks for page two.
                currentPage=1;
                //刷新初始化代码
                stringRequest=new StringRequest(Request.Method.POST, url+"/app/order/so/getList",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.v("查询订单详情",s);
                                try {
                                    JSONObject json=new JSONObject(s);
                                    int status=json.getInt("status"),bizStatus=json.getInt("bizStatus");

                                    if ((status==0) && (bizStatus==0)){
                                        OrderDetailsBean o;
                                        String data=json.getString("data");
                                        o=gson.fromJson(data,OrderDetailsBean.class);
                                        totalPage=o.getTotalPage();//总页数
                                        mCachePageLists=o.getPageList();
                                        pageLists.clear();
                                        pageLists.addAll(mCachePageLists);
                                        // isFirstLoad is not changed here, so a later initData
                                        // after a refresh-built adapter still takes its first-load
                                        // branch and builds a new adapter.
                                        if (adapter==null){
                                            addDataToListView();
                                        }else {
                                            adapter.notifyDataSetChanged();
                                        }
                                        mCachePageLists.clear();//清空缓存

                                        // The layout is told 0 on success; a bad status, bad JSON
                                        // and a network error each report 1.
                                        pullToRefreshLayout.refreshFinish(0);//请求成功！，调用此方法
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
                    public void onErrorResponse(VolleyError volleyError) {
                        pullToRefreshLayout.refreshFinish(1);//请求失败！
                        ToastTool.MyToast(ActivityDfk.this,"主人，网络出错啦！");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String,String> map=new HashMap<>();
                        map.put("token",token);
                        map.put("orderStatusCode","to_pay");//待付款OrderStatus
                        map.put("currentPage",currentPage+"");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The page is advanced before the check, and each failure path below subtracts one
                // so that the next pull asks for the same page. For example, with totalPage 3 and
                // currentPage 2, this requests page 3; if that fails, currentPage goes back to 2.
                currentPage++;
                // Once currentPage passes totalPage, no request is sent and the layout is told 2.
                if (currentPage <= totalPage) {

                    //还有下一页，加载更多
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/so/getList",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    Log.v("待付款分页", s);
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        int status = json.getInt("status"), bizStatus = json.getInt("bizStatus");

                                        if ((status == 0) && (bizStatus == 0)) {
                                            OrderDetailsBean o;
                                            String data = json.getString("data");
                                            o = gson.fromJson(data, OrderDetailsBean.class);

                                            totalPage = o.getTotalPage();//总页数
                                            mCachePageLists = o.getPageList();//获取当前页集合中的数据
                                            pageLists.addAll(mCachePageLists);//追加到数据集合
                                            adapter.notifyDataSetChanged();
                                            // Scrolls to the first newly added row. With 10 rows
                                            // shown and 10 added, the size is 20 and the selection
                                            // is 20 - 10 = 10. This must run before
                                            // mCachePageLists is cleared, or the subtraction would
                                            // give the last row instead.
                                            listView.setSelection(pageLists.size() - mCachePageLists.size());
                                            mCachePageLists.clear();//清空缓存

                                            pullToRefreshLayout.loadmoreFinish(0);//请求成功！

                                        } else {
                                            pullToRefreshLayout.loadmoreFinish(1);//请求失败！
                                            currentPage -= 1;
                                        }
                                    } catch (JSONException e) {
                                        pullToRefreshLayout.loadmoreFinish(1);//请求失败！
                                        currentPage -= 1;
                                        e.printStackTrace();
                                    }
                            }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(ActivityDfk.this, "主人，网络出错啦！");
                        pullToRefreshLayout.loadmoreFinish(1);//请求失败！
                        currentPage -= 1;
                    }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {

                            Map<String, String> map = new HashMap<>();
                            map.put("token", token);
                            map.put("orderStatusCode", "to_pay");//待付款OrderStatus
                            map.put("currentPage", currentPage+ "");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                }else {
                    //最后一页的提示
                    pullToRefreshLayout.loadmoreFinish(2);//没有数据了

                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(ActivityDfk.this,MainActivity.class);
        intent.putExtra("selectPager",2);
        startActivity(intent);
    }
}
