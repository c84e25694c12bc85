/*
 * Shows one sub-member's orders with status code "receive" within a date range, fetched page by
 * page from the server's order list endpoint with Volley and parsed with Gson. onCreate reads the
 * sub-member id and type from the launching intent and the token from shared preferences, fills
 * both date fields with the last 90 days, then requests page 1. Four request paths send the same
 * parameters: the first load, the search button, pull-down refresh and pull-up load-more. On
 * success each of them writes totalPage and the two totals. After the first load, the other paths
 * refill the shared list in place and notify the adapter. Tapping a row opens the order-details
 * screen for a result, and a matching result code closes this screen too.
 */
package com.seldavik.admin.xjg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.limxing.library.AlertView;
import com.limxing.library.OnConfirmeListener;
import com.seldavik.adapter.ParentAndFriendNoteListAdapter;
import com.seldavik.entity.ParentAndFriendNote;
import com.seldavik.entity.ParentAndFriendNoteData;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back button, both date fields and the search button itself, choosing the
 * action by view id in onClick.
 */
public class ParentAndFriendNoteActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout rechargeNoteBack;
    /**
     * Only one of the two bottom bars is used here: init hides llRecharge and shows llParent.
     */
    private  LinearLayout llRecharge,llParent;
    private PullToRefreshLayout rechargePullRefresh;
    private ListView rechargeNoteListView;
    /**
     * tvDataStart and tvDataStop hold the range as yyyy-MM-dd text. That text is what gets sent as
     * startTime and endTime, so these two views are the query state as well as its display.
     */
    private TextView tvTitle,tvConsumption,tvTopUpAmount,tvDataStart,tvDataStop,tvSearch,tvTotalPrice;
    //声明网络请求队列
    private RequestQueue requestQueue;
    //声明自定义的网络请求对象类
    private StringRequest stringRequest;
    //声明Gson对象
    private Gson gson;
    //声明亲友账号订单记录对象
    private List<ParentAndFriendNote> parentAndFriendNotes,mCacheParentAndFriendNotes;
    //声明列表适配器
    private ParentAndFriendNoteListAdapter adapter;
    //声明当前页码，总页码，申明连接接口所需的参数
    private int currentPage,totalPage;
    /**
     * Today's date from onCreate, used only to place the picker wheels. month is zero-based as
     * android.text.format.Time gives it, so it serves as the wheel index directly, while day is
     * one-based and is lowered by one.
     */
    private int year,month,day;
    /**
     * totalAmount is shown in tvTopUpAmount and currentTotalAmount in tvTotalPrice, each after a ￥
     * sign. url is the server base from Util.getUrl, and every request appends the same order list
     * path to it.
     */
    private String token,totalAmount,currentTotalAmount,url;
    /**
     * Sent as subMemberId with every request. It comes from the intent extra, so it is null when
     * the launcher leaves that extra out.
     */
    private String subMemberId;
    //被查看人的类型
    private String subMemberType;

    /**
     * Request code for the order-details screen. onActivityResult closes this screen only when that
     * screen answers it with ActivityOrderDetails.RESULT_CODE_ORDER_DETAIL (both are 168).
     */
    public static final int REQUEST_CODE_PARENT=168;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargenote);
        Intent intent=getIntent();
        subMemberId=intent.getStringExtra("subMemberId");
        subMemberType=intent.getStringExtra("subMemberType");
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url=Util.getUrl(ParentAndFriendNoteActivity.this);
        // One queue serves every request on this screen. Volley sends the requests off the main
        // thread and delivers the listeners back on it, which is why the callbacks can touch views
        // directly.
        requestQueue = Volley.newRequestQueue(this);
        gson=new Gson();
        parentAndFriendNotes=new ArrayList<>();
        mCacheParentAndFriendNotes=new ArrayList<>();
        //得到系统的当前时间
        Time t = new Time();
        // Reads the device clock in the local time zone.
        t.setToNow();
        year = t.year;
        month = t.month;
        day = t.monthDay;

        // init must run first, because the getParams of initData reads the two date fields that
        // init fills.
        init();
        initData();
    }

    //初始化控件,默认进来为三个月前时间的数据
    private void init() {
        rechargeNoteBack=(RelativeLayout)findViewById(R.id.rel_reChargeNoteBack);
        llRecharge=(LinearLayout)findViewById(R.id.ll_recharge_bottom);
        llParent=(LinearLayout)findViewById(R.id.ll_parent_bottom);

        rechargePullRefresh=(PullToRefreshLayout)findViewById(R.id.note_pullToRefresh);
        rechargeNoteListView=(ListView)findViewById(R.id.rechargeNote_listView);

        tvTitle=(TextView)findViewById(R.id.tv_rechargeNoteTitle);
        tvConsumption=(TextView)findViewById(R.id.tv_rechargeName);
        tvTopUpAmount=(TextView)findViewById(R.id.tv_topUpSumMoney);
        tvDataStart=(TextView)findViewById(R.id.tv_dataStart);
        tvDataStop=(TextView)findViewById(R.id.tv_dataStop);
        tvSearch=(TextView)findViewById(R.id.btn_recharge_search);
        tvTotalPrice=(TextView)findViewById(R.id.tv_ll_parent_note_totalPrice);


        tvTitle.setText("订单记录");
        tvConsumption.setText("定单总额：");
        llRecharge.setVisibility(View.GONE);
        llParent.setVisibility(View.VISIBLE);
        rechargeNoteBack.setOnClickListener(this);
        tvDataStart.setOnClickListener(this);
        tvDataStop.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        // The default range is the 90 days up to today, already in the yyyy-MM-dd form the server
        // receives.
        tvDataStart.setText(daysAgoDate(90));
        tvDataStop.setText(daysAgoDate(0));
    }

    /**
     * Loads page 1 for the range in the date fields and, on success, builds the list view from it.
     * A response whose status or bizStatus is not 0 leaves the screen empty with no message. Only
     * a network error shows a toast.
     */
    private void initData() { currentPage=1;
        stringRequest=new StringRequest(Request.Method.POST, url+ "/app/order/so/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("亲友账号的订单列表",s);
                try {
                    JSONObject json=new JSONObject(s);
                    // A missing status or bizStatus makes getInt throw JSONException, which is
                    // only logged below.
                    int status=json.getInt("status");
                    int bizStatus=json.getInt("bizStatus");
                    if(status==0&&bizStatus==0){
                        ParentAndFriendNoteData  pafd=gson.fromJson(json.getString("data"), ParentAndFriendNoteData.class);
                        // The list reference is replaced here, before the adapter is built from it
                        // in addDataToView. Search, refresh and load-more then clear and refill
                        // this same list in place, so the list handed to the adapter stays the one
                        // being edited.
                        parentAndFriendNotes=pafd.getPageList();
                        totalPage =pafd.getTotalPage();
                        currentTotalAmount=pafd.getCurrentTotalAmount();
                        totalAmount=pafd.getTotalAmount();

                        //给界面的数字添加内容
                        addDataToView();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ParentAndFriendNoteActivity.this,"主人，网络出错啦！");

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<>();
                map.put("subMemberId",subMemberId);
                // Only orders with status code "receive" are requested, on every path in this
                // screen.
                map.put("orderStatusCode","receive");
                map.put("token",token);
                map.put("startTime",tvDataStart.getText().toString());
                map.put("endTime",tvDataStop.getText().toString());
                map.put("currentPage",currentPage+"");

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }



    //*******************************界面的一些显示********************

    //给界面的数字添加内容

    private void addDataToView() {
        // Writes both totals, then builds a new adapter over the current parentAndFriendNotes and
        // binds both row-click paths to it.
        tvTopUpAmount.setText("￥"+totalAmount);
        tvTotalPrice.setText("￥"+currentTotalAmount);

        // The adapter is only created here, by the first successful response (or by a search or
        // refresh while there is none). The other handlers only call notifyDataSetChanged on it.
        adapter=new ParentAndFriendNoteListAdapter(ParentAndFriendNoteActivity.this,parentAndFriendNotes);

        rechargeNoteListView.setAdapter(adapter);

        // The adapter's listener and the ListView item listener below do the same thing. Each
        // looks up the order by position in parentAndFriendNotes, so position must index that list
        // as the adapter shows it.
        adapter.setParentOnClickListener(new ParentAndFriendNoteListAdapter.ParentOnClickListener() {
            @Override
            public void listViewClick(int position) {

                Intent intent_order_detail=new Intent(ParentAndFriendNoteActivity.this, ActivityOrderDetails.class);
                intent_order_detail.putExtra("orderCode",parentAndFriendNotes.get(position).getOrderCode());
                // The order is identified only by orderCode, and subMemberType is passed along as
                // "from".
                intent_order_detail.putExtra("from",subMemberType);
                // Started for a result so that onActivityResult can close this screen as well when
                // the details screen answers with the matching code.
                startActivityForResult(intent_order_detail,REQUEST_CODE_PARENT);

            }
        });
        rechargeNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent_order_detail=new Intent(ParentAndFriendNoteActivity.this, ActivityOrderDetails.class);
                intent_order_detail.putExtra("orderCode",parentAndFriendNotes.get(position).getOrderCode());
                intent_order_detail.putExtra("from",subMemberType);
                startActivityForResult(intent_order_detail,REQUEST_CODE_PARENT);

            }
        });
    }

    //*******************************界面的一些显示********************


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_reChargeNoteBack:
                finish();
                break;
            case R.id.tv_dataStart:
                // Years 2000 to 2100 are offered. The listener expects the choice as text matching
                // yyyy年M月d日. Text that does not parse is only logged, and the field keeps its old
                // value.
                AlertView alertView1 = new AlertView("", ParentAndFriendNoteActivity.this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String result) {

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                        try {
                            Date chooseDate = sdf.parse(result);
                            // 当前时间
                            Date date = new Date();
                            // The chosen day parses to its midnight. So today passes, because its
                            // midnight is before now, and only future days are rejected with a
                            // toast.
                            if(chooseDate.getTime()<date.getTime()){
                                // Converts to yyyy-MM-dd, the same form daysAgoDate writes,
                                // so startTime and endTime always reach the server in one format.
                                tvDataStart.setText(forMatDate(result));
                            }else {

                                ToastTool.MyToast(ParentAndFriendNoteActivity.this, "查询日期已超出范围！");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                });
                // The wheels open on today. The year wheel starts at 2000, so the current year
                // sits at index year-2000; for example, 2000 is index 0.
                alertView1.getYearView().setInitPosition(year-2000);
                alertView1.getMonthView().setInitPosition(month);
                alertView1.getDayView().setInitPosition(day-1);
                alertView1.show();
                break;

            case R.id.tv_dataStop:
                AlertView alertView = new AlertView("", ParentAndFriendNoteActivity.this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String result) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                        try {
                            Date chooseDate = sdf.parse(result);
                            // 当前时间
                            Date date = new Date();
                            // Same rule as the start date: a picked day is kept only if its
                            // midnight is before now.
                            if(chooseDate.getTime()<date.getTime()){
                                // forMatDate cannot return null here, since result has just parsed
                                // with the same pattern.
                                tvDataStop.setText(forMatDate(result));
                            }else {

                                ToastTool.MyToast(ParentAndFriendNoteActivity.this, "查询日期已超出范围！");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                alertView.getYearView().setInitPosition(year-2000);
                alertView.getMonthView().setInitPosition(month);
                alertView.getDayView().setInitPosition(day-1);
                alertView.show();
                break;
            case R.id.btn_recharge_search:
                // Searches with the text in both fields at the moment of the tap.
                doSearch(tvDataStart.getText().toString(),tvDataStop.getText().toString());
                break;
        }
    }


    /**
     * Reloads page 1 for the given range and replaces the list contents in place, keeping the list
     * object the adapter already holds. If no adapter exists yet, because the first load failed or
     * has not answered, it builds one through addDataToView.
     */
    private void doSearch(final String startDate, final String stopDate) {
        // Resets paging so that a later load-more continues from page 2 of the new result.
        currentPage=1;
        stringRequest=new StringRequest(Request.Method.POST, url+ "/app/order/so/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("亲友账号的订单列表",s);
                try {
                    JSONObject json=new JSONObject(s);
                    int status=json.getInt("status");
                    int bizStatus=json.getInt("bizStatus");
                    if(status==0&&bizStatus==0){
                        ParentAndFriendNoteData  pafd=gson.fromJson(json.getString("data"), ParentAndFriendNoteData.class);
                        // The page goes into the cache list first and is then copied into
                        // parentAndFriendNotes, so the list object the adapter was built on is
                        // never swapped out.
                        mCacheParentAndFriendNotes=pafd.getPageList();
                        totalPage =pafd.getTotalPage();
                        currentTotalAmount=pafd.getCurrentTotalAmount();
                        totalAmount=pafd.getTotalAmount();
                        tvTopUpAmount.setText("￥"+totalAmount);
                        tvTotalPrice.setText("￥"+currentTotalAmount);

                        parentAndFriendNotes.clear();
                        parentAndFriendNotes.addAll(mCacheParentAndFriendNotes);
                        if(adapter==null){
                            addDataToView();
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        // Clears the page list this response produced. The rows already copied
                        // into parentAndFriendNotes stay where they are.
                        mCacheParentAndFriendNotes.clear();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ParentAndFriendNoteActivity.this,"主人，网络出错啦！");

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<>();
                map.put("subMemberId",subMemberId);
                map.put("orderStatusCode","receive");
                map.put("token",token);
                // The range comes from the arguments captured at the tap, while the other paths
                // read the date fields when the request is sent.
                map.put("startTime",startDate);
                map.put("endTime",stopDate);
                map.put("currentPage",currentPage+"");

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }


    @Override
    protected void onResume() {

        // Pull-down reloads page 1 and pull-up loads the next page. Both read the range from the
        // date fields, so a date that was picked but not searched is used by the next pull.
        rechargePullRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Reset before the request so that getParams sends page 1.
                currentPage=1;
                stringRequest=new StringRequest(Request.Method.POST, url+ "/app/order/so/getList", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("亲友账号的订单列表",s);
                        try {
                            JSONObject json=new JSONObject(s);
                            int status=json.getInt("status");
                            int bizStatus=json.getInt("bizStatus");
                            if(status==0&&bizStatus==0){
                                ParentAndFriendNoteData  pafd=gson.fromJson(json.getString("data"), ParentAndFriendNoteData.class);
                                mCacheParentAndFriendNotes=pafd.getPageList();
                                totalPage =pafd.getTotalPage();
                                currentTotalAmount=pafd.getCurrentTotalAmount();
                                totalAmount=pafd.getTotalAmount();
                                tvTopUpAmount.setText("￥"+totalAmount);
                                tvTotalPrice.setText("￥"+currentTotalAmount);

                                parentAndFriendNotes.clear();
                                parentAndFriendNotes.addAll(mCacheParentAndFriendNotes);
                                if(adapter==null){
                                    addDataToView();
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                                mCacheParentAndFriendNotes.clear();
                                // refreshFinish gets 0 on the success path and 1 on each failure
                                // path: a bad status, unparsable JSON or a network error. So the
                                // layout is finished whatever happens.
                                pullToRefreshLayout.refreshFinish(0);
                            }
                            else{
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
                        ToastTool.MyToast(ParentAndFriendNoteActivity.this,"主人，网络出错啦！");

                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map=new HashMap<>();
                        map.put("subMemberId",subMemberId);
                        map.put("orderStatusCode","receive");
                        map.put("token",token);
                        map.put("startTime",tvDataStart.getText().toString());
                        map.put("endTime",tvDataStop.getText().toString());
                        map.put("currentPage",currentPage+"");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The counter is raised before the request so that getParams sends the new page
                // number. It is lowered again on each failure path, so the next pull retries the
                // same page. Before any successful response, totalPage is 0: a pull moves from
                // page 1 to 2, the test 2<=0 fails, and the layout gets 2 with no request sent.
                currentPage++;
                if(currentPage<=totalPage){
                    stringRequest=new StringRequest(Request.Method.POST, url+ "/app/order/so/getList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("亲友账号的订单列表",s);
                            try {
                                JSONObject json=new JSONObject(s);
                                int status=json.getInt("status");
                                int bizStatus=json.getInt("bizStatus");
                                if(status==0&&bizStatus==0){
                                    ParentAndFriendNoteData  pafd=gson.fromJson(json.getString("data"), ParentAndFriendNoteData.class);
                                    mCacheParentAndFriendNotes=pafd.getPageList();
                                    totalPage =pafd.getTotalPage();
                                    currentTotalAmount=pafd.getCurrentTotalAmount();
                                    totalAmount=pafd.getTotalAmount();
                                    // Only tvTotalPrice is rewritten on this path. tvTopUpAmount
                                    // keeps its text even though totalAmount is updated.
                                    tvTotalPrice.setText("￥"+currentTotalAmount);

                                    // The list is cleared before the new page is added, so after a
                                    // load-more it holds only that page's rows.
                                    parentAndFriendNotes.clear();
                                    parentAndFriendNotes.addAll(mCacheParentAndFriendNotes);
                                    // The adapter exists here. Reaching this branch needs
                                    // totalPage of at least 2, and totalPage is set only by a
                                    // successful response. Every successful initData, search or
                                    // refresh leaves an adapter behind.
                                    adapter.notifyDataSetChanged();
                                    mCacheParentAndFriendNotes.clear();
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }else{
                                    pullToRefreshLayout.loadmoreFinish(1);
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
                            ToastTool.MyToast(ParentAndFriendNoteActivity.this,"主人，网络出错啦！");

                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map=new HashMap<>();
                            map.put("subMemberId",subMemberId);
                            map.put("orderStatusCode","receive");
                            map.put("token",token);
                            map.put("startTime",tvDataStart.getText().toString());
                            map.put("endTime",tvDataStop.getText().toString());
                            map.put("currentPage",currentPage+"");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                }else{
                    // 2 is passed when no page is left to load, and no request is made.
                    pullToRefreshLayout.loadmoreFinish(2);
                }

            }
        });
        super.onResume();
    }


    //“订单详情”界面返回指定结果时关闭本界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, including a plain back press on the details screen,
        // leaves this screen open.
        if(requestCode==REQUEST_CODE_PARENT&&resultCode==ActivityOrderDetails.RESULT_CODE_ORDER_DETAIL){
        finish();
        }
    }






    //days天前的日期，days=90时为3个月前
    public String daysAgoDate(int days) {

        // Works in whole seconds: it takes today's time in seconds, subtracts 86400 per day, then
        // turns the result back into milliseconds. For days=90 that subtracts 7,776,000 seconds.
        // 86400*days is int arithmetic, so days must stay at or below 24855 to avoid overflow. The
        // result is formatted in the device's default time zone.
        Format format = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        long time = today.getTime()/1000;
        time -= 86400*days;
        Date newDate = new Date();
        newDate.setTime(time*1000);
        return format.format(newDate);
    }


    //把时间格式规定为yyyy-MM-dd
    public String forMatDate(String date){
        // Turns picker text in the form yyyy年M月d日 into yyyy-MM-dd, so a single-digit month or day
        // gains a leading zero: month 3 becomes 03. Text that does not parse is logged, and null
        // is returned.
        String finalDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        try {
        Date d = sdf.parse(date);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        finalDate = sdf1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
       return finalDate;

    }


}
