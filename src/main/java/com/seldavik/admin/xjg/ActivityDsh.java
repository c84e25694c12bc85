/*
 * Shows the orders awaiting receipt for the saved token in a paged pull-to-refresh list, and lets
 * the user confirm receipt of one. onCreate reads the saved token and base URL, then initData
 * posts a first-page request to the getList endpoint; its reply fills pageLists and builds the
 * adapter. The refresh and load-more callbacks installed in onResume post the same request with
 * currentPage reset to 1 or advanced by one, replacing or extending pageLists. A row's receive
 * action records receivePosition and opens a dialog whose buttons come back through onClick, where
 * confirming posts the order code and then reloads the first page.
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

/**
 * The activity is the click listener for the back row and both dialog buttons, so onClick tells
 * them apart by view id.
 */
public class ActivityDsh extends Activity implements View.OnClickListener{
    private RelativeLayout dshBack;
    private TextView dshTitle;
    private PullToRefreshLayout dshPullToRefresh;
    private RefreshAndLoadMoreListView listView;
    private String token;
    private String url;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private Gson gson;
    private IndentAdapter adapter;
    /**
     * Rows the adapter displays. After a first load it is the list taken from the parsed reply;
     * refreshes and pages change its contents in place rather than reassigning it, so the adapter
     * built on it keeps seeing the rows.
     */
    private List<OrderDetailsBean.PageList> pageLists;
    /**
     * Holds one reply's rows only long enough to copy them into pageLists, and is cleared right
     * after each copy.
     */
    private List<OrderDetailsBean.PageList> mCachePageLists;
    //    分页
    private int currentPage,totalPage;
    /**
     * Row index of the order whose receive button was tapped last; the confirm request's getParams
     * reads it to pick the order code.
     */
    private int receivePosition;
    /**
     * The open confirm-receipt dialog, dismissed by either of its buttons in onClick.
     */
    private Dialog dialog;
    /**
     * Starts true and no shown code sets it false, so every initData reply takes the first-load
     * branch, replacing pageLists and building a new adapter.
     */
    private boolean isFirstLoad=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfk);
        // Read once here; every request below sends this value, so a token saved later is not
        // picked up until the activity is created again.
        token= (String) SharedPreferencesUtils.getParam(this,"token","");
        url= Util.getUrl(this);
        // One queue serves every request this activity sends.
        requestQueue= Volley.newRequestQueue(this);
        gson=new Gson();
        pageLists=new ArrayList<>();
        mCachePageLists=new ArrayList<>();
        init();
        // init must run first, because initData's reply path calls addDataToListView, which uses
        // listView.
        initData();
    }

    private void init() {
        dshPullToRefresh= (PullToRefreshLayout) findViewById(R.id.dfk_pullRefresh);
        dshBack= (RelativeLayout) findViewById(R.id.rel_dfk_back);
        dshTitle= (TextView) findViewById(R.id.tv_dfk_title);
        listView= (RefreshAndLoadMoreListView) findViewById(R.id.dfk_listView);
        dshBack.setOnClickListener(this);
        dshTitle.setText("待收货");
        dshBack.setOnClickListener(this);
    }

    private void initData() {
        // Resets paging to the first page; getParams reads currentPage when Volley builds the
        // request body, not at this point.
        currentPage=1;
        stringRequest=new StringRequest(Request.Method.POST, url + "/app/order/so/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("待收货订单列表",s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int status=jsonObject.getInt("status");
                    int bizStatus=jsonObject.getInt("bizStatus");
                    // Both status and bizStatus must be 0; any other reply leaves the list
                    // untouched and shows nothing, and a reply missing either key throws
                    // JSONException, which is only printed.
                    if (status==0&&bizStatus==0){
                        String data=jsonObject.getString("data");

                        OrderDetailsBean orderDetailsBean=gson.fromJson(data,OrderDetailsBean.class);

                        // The else branch copies into the existing list and notifies the adapter,
                        // so it depends on an adapter having been built earlier.
                        if (isFirstLoad){
                            pageLists=orderDetailsBean.getPageList();
                            //        分页
                            totalPage=orderDetailsBean.getTotalPage();
                            addDataToListView();
                        }else{
                            mCachePageLists=orderDetailsBean.getPageList();
                            totalPage=orderDetailsBean.getTotalPage();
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
                // A network failure shows only a toast; the list keeps whatever rows it had.
                ToastTool.MyToast(ActivityDsh.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("token",token);
                map.put("currentPage",currentPage+"");
                map.put("orderStatusCode","to_receive");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void addDataToListView() {
        // A new adapter over pageLists on each call, with an empty third argument; setAdapter
        // replaces any adapter the list view had before.
        adapter=new IndentAdapter(this,pageLists,"");
        listView.setAdapter(adapter);

        // Of the adapter's callbacks, only receive and listClick act; cancel, pay and friendCancel
        // do nothing on this screen.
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
                // Kept for the confirm request, which is built later in onClick once the user
                // presses the submit button.
                receivePosition=position;
                AlertDialog.Builder builder=new AlertDialog.Builder(ActivityDsh.this);
                View v= LayoutInflater.from(ActivityDsh.this).inflate(R.layout.alert_receive_product,null);
                TextView title= (TextView) v.findViewById(R.id.tv_alert_receive_title);
                TextView content= (TextView) v.findViewById(R.id.tv_alert_receive_content);
                Button btnCancel= (Button) v.findViewById(R.id.alert_receive_qx);
                Button btnSubmit= (Button) v.findViewById(R.id.alert_receive_qd);
                title.setText("确认收货");
                content.setText("是否要收货？");
                // Both buttons use the activity as their listener, so their taps arrive in onClick
                // by view id.
                btnCancel.setOnClickListener(ActivityDsh.this);
                btnSubmit.setOnClickListener(ActivityDsh.this);
                builder.setView(v);
                builder.create();
                // show() creates and displays the dialog and returns it; keeping it lets onClick
                // dismiss it.
                dialog= builder.show();
            }

            @Override
            public void listClick(int position) {
                Intent intent=new Intent(ActivityDsh.this,ActivityOrderDetails.class);
                // Opens the details screen for the tapped order with the same extras the whole-row
                // click below sends.
                intent.putExtra("orderCode",pageLists.get(position).getOrderCode());
                intent.putExtra("from","normal");
                startActivity(intent);
            }
        });
        // Whole-row taps open the same details screen as listClick, indexing pageLists by the
        // clicked position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(ActivityDsh.this,ActivityOrderDetails.class);
                intent.putExtra("orderCode",pageLists.get(i).getOrderCode());
                intent.putExtra("from","normal");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        // The refresh listener is installed on every resume. Its callbacks write into the adapter
        // built by addDataToListView, which a refresh also calls while the first load has built
        // none.
        dshPullToRefresh.setOnRefreshListener(new MyListener() {
            // The layout parameter is final so the reply and error callbacks can report back to
            // it.
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
//                刷新
                currentPage=1;
                // Same request as initData, but the reply always copies into pageLists in place
                // and reports its outcome to the layout.
                stringRequest= new StringRequest(Request.Method.POST, url + "/app/order/so/getList", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("待收货订单列表",s);
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            int status=jsonObject.getInt("status");
                            int bizStatus=jsonObject.getInt("bizStatus");
                            if (status==0&&bizStatus==0){
                                String data=jsonObject.getString("data");
                                OrderDetailsBean orderDetailsBean=gson.fromJson(data,OrderDetailsBean.class);
                                mCachePageLists=orderDetailsBean.getPageList();
                                totalPage=orderDetailsBean.getTotalPage();
                                // Clearing then adding keeps pageLists the same list object the
                                // adapter holds.
                                pageLists.clear();
                                pageLists.addAll(mCachePageLists);
                                // A refresh can arrive before any successful first load, so the
                                // adapter is built here if it is still missing.
                                if (adapter==null){
                                    addDataToListView();
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                                // Clearing the cache after addAll leaves pageLists unaffected,
                                // since addAll copied the element references.
                                mCachePageLists.clear();
                                // 0 is passed on success; every failure path here, a bad status,
                                // malformed JSON or a network error, passes 1.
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
                        ToastTool.MyToast(ActivityDsh.this, "主人，网络出错啦！");
                    }
                }){

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map=new HashMap<>();
                        map.put("token",token);
                        map.put("currentPage",currentPage+"");
                        map.put("orderStatusCode","to_receive");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);

            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
//                加载更多
                currentPage+=1;
                // currentPage is already advanced, so with totalPage 3 and three pages shown it is
                // now 4, no request goes out, and the layout is given 2 instead.
                if (currentPage<=totalPage) {
                    stringRequest= new StringRequest(Request.Method.POST, url + "/app/order/so/getList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("待收货订单列表分页",s);
                            try {
                                JSONObject jsonObject=new JSONObject(s);
                                int status=jsonObject.getInt("status");
                                int bizStatus=jsonObject.getInt("bizStatus");
                                if (status==0&&bizStatus==0){
                                    String data=jsonObject.getString("data");
                                    OrderDetailsBean orderDetailsBean=gson.fromJson(data,OrderDetailsBean.class);
                                    mCachePageLists=orderDetailsBean.getPageList();
                                    // totalPage is taken again from each reply, so the paging
                                    // limit follows the server's latest count.
                                    totalPage=orderDetailsBean.getTotalPage();
                                    // Appends rather than replaces, so earlier pages stay in the
                                    // list.
                                    pageLists.addAll(mCachePageLists);
                                    adapter.notifyDataSetChanged();
                                    // Scrolls to the first newly added row, which needs
                                    // mCachePageLists still full: with 10 rows shown and 10 added,
                                    // size is 20 and the selection is index 10.
                                    listView.setSelection(pageLists.size() - mCachePageLists.size());
                                    mCachePageLists.clear();
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }else{
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    // Undoes the advance so the next load-more asks for the same
                                    // page again; the JSON and network failure paths below do the
                                    // same.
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
                            ToastTool.MyToast(ActivityDsh.this, "主人，网络出错啦！");
                        }
                    }){

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> map=new HashMap<>();
                            map.put("token",token);
                            map.put("currentPage",currentPage+"");
                            map.put("orderStatusCode","to_receive");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                }else{
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }
        });
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Three ids are handled: the back row, the dialog's cancel button and its confirm button;
        // other ids fall through with no effect.
        switch (view.getId()){
            case R.id.rel_dfk_back:
                Intent intent=new Intent(ActivityDsh.this,MainActivity.class);
                // selectPager 2 is sent to MainActivity, the same extra onBackPressed sends.
                intent.putExtra("selectPager",2);
                startActivity(intent);
                break;
            case R.id.alert_receive_qx:
                dialog.dismiss();
                break;
            case R.id.alert_receive_qd:
                // The dialog is dismissed before the request is sent, so a failed confirmation is
                // reported only by a toast.
                dialog.dismiss();
                stringRequest=new StringRequest(Request.Method.POST, url + "/app/order/so/confirmRecGoods", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("确认收货",s);
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            int status=jsonObject.getInt("status");
                            int bizStatus=jsonObject.getInt("bizStatus");
                            // msg is required; a reply without it throws JSONException and no
                            // toast appears, even on success.
                            String msg=jsonObject.getString("msg");
                            if (status==0&&bizStatus==0){
                                ToastTool.MyToast(ActivityDsh.this,msg);
                                // On success the list is fetched again through initData, which
                                // resets currentPage to 1 and, with isFirstLoad still true, builds
                                // a fresh adapter over the first page only.
                                initData();
                            }else{
                                ToastTool.MyToast(ActivityDsh.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(ActivityDsh.this,"主人，网络出错啦！");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map=new HashMap<>();
                        map.put("token",token);
                        // The order code is looked up by receivePosition when Volley builds the
                        // body, from pageLists as it stands then.
                        map.put("orderCode",pageLists.get(receivePosition).getOrderCode());
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no super call the default back action does not run; MainActivity is started
        // instead, with the same extra as the back row.
        Intent intent=new Intent(ActivityDsh.this,MainActivity.class);
        intent.putExtra("selectPager",2);
        startActivity(intent);
    }
}
