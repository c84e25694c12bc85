/*
 * Shows a paged list of the user's payment transactions between two dates, with a match count and
 * two money totals. onCreate reads the saved token and the server base URL, binds the views, fills
 * the date fields with 90 days ago and today, and posts the first query. Later queries come from
 * the search button, pull-to-refresh and load-more. Every query is a POST to the same
 * account-records path with transactType "payment", the token, the two dates and currentPage. Each
 * success replaces or appends rows in the one list the adapter displays, and currentPage and
 * totalPage, kept across calls, decide whether load-more may fetch another page.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.seldavik.adapter.RechargenoteAdapter;
import com.seldavik.entity.RechargeNote;
import com.seldavik.entity.RechargeNoteData;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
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
 * Handles its own clicks for the back area, both date fields and the search button; list row
 * clicks and pull gestures use anonymous listeners.
 */
public class ConsumptionnoteActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rechargeNoteBack;
    private PullToRefreshLayout rechargePullRefresh;
    private ListView rechargeNoteListView;
    private TextView tvTitle;
    private TextView tvConsumption;
    private TextView tvTopUpAmount;
    private TextView tvDataStart;
    private TextView tvDataStop;
    private TextView tvSearch;
    private TextView tvTotalCount;
    private TextView tvTotalAmount;
    private RechargeNoteData rechargeNoteData;
    private Gson gson;
    private RechargenoteAdapter adapter;
    /**
     * Page requested by the next query, starting at 1; refresh and search reset it, load-more
     * advances it and steps it back when that page fails.
     */
    private int currentPage;
    /**
     * Page count from the latest successful response; stays 0 until the first one arrives, so
     * load-more before then only reports the end-of-data state 2.
     */
    private int totalPage;
    private RequestQueue requestQueue;
    /**
     * Only the most recent request is kept here; each query builds a new one and overwrites this
     * field.
     */
    private StringRequest stringRequest;
    /**
     * Rows the adapter shows. Once the adapter exists, later responses change this list in place
     * with clear and addAll rather than reassigning it, so the adapter keeps seeing the same
     * object.
     */
    private List<RechargeNote> list = new ArrayList<RechargeNote> ();
    /**
     * Holds one response page just long enough to copy it into list; cleared afterwards.
     */
    private List<RechargeNote> cacheList = new ArrayList<RechargeNote>();
    private String token;
    private String url;
    /**
     * Today's date from onCreate, with month zero-based and day one-based as
     * android.text.format.Time gives them; used only to preselect the date pickers.
     */
    private int year,month,day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargenote);
        // Falls back to an empty string when no token is saved, so requests still send a token
        // field.
        token = (String) SharedPreferencesUtils.getParam(ConsumptionnoteActivity.this, "token","");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(ConsumptionnoteActivity.this);
        gson = new Gson();
        Time t = new Time();
        t.setToNow();
        year = t.year;
        month = t.month;
        day = t.monthDay;

        // init must run before initData because the request's getParams reads the date fields that
        // init fills.
        init();

        initData();

    }
    public void init(){
        rechargeNoteBack = (RelativeLayout) findViewById(R.id.rel_reChargeNoteBack);
        rechargePullRefresh = (PullToRefreshLayout) findViewById(R.id.note_pullToRefresh);
        rechargeNoteListView = (ListView) findViewById(R.id.rechargeNote_listView);
        tvTitle = (TextView) findViewById(R.id.tv_rechargeNoteTitle);
        tvConsumption = (TextView) findViewById(R.id.tv_rechargeName);
        tvTopUpAmount = (TextView) findViewById(R.id.tv_topUpSumMoney);
        tvDataStart = (TextView) findViewById(R.id.tv_dataStart);
        tvDataStop = (TextView) findViewById(R.id.tv_dataStop);
        tvSearch = (TextView) findViewById(R.id.btn_recharge_search);
        tvTotalCount = (TextView) findViewById(R.id.tv_totalCounts);
        tvTotalAmount = (TextView) findViewById(R.id.tv_totalAmount);

        // Both labels are set here in code rather than taken from the layout.
        tvTitle.setText("消费记录");
        tvConsumption.setText("消费总额：");

        rechargeNoteBack.setOnClickListener(this);
        tvDataStart.setOnClickListener(this);
        tvDataStop.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        //设置日期的默认时间
        tvDataStart.setText(daysAgoDate(90));
        tvDataStop.setText(daysAgoDate(0));


    }

    /**
     * 初始化数据
     */
    private void initData(){

        // The first load always asks for page 1.
        currentPage = 1;

        stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/bill/accountRecords", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("消费记录",response);
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    int bizStatus =  json.getInt("bizStatus");
                    // Both status codes must be 0; any other combination leaves the screen
                    // unchanged and shows no message.
                    if (status == 0 && bizStatus == 0) {
                        String data = json.getString("data");
                        rechargeNoteData = gson.fromJson(data, RechargeNoteData.class);
                        // Reassigns list to the parsed page before addDataToView builds the
                        // adapter around it, so the adapter and later in-place updates share this
                        // object.
                        list = rechargeNoteData.getRecordsList().getPageList();
                        addDataToView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show a toast and leave the current rows and totals in place.
                ToastTool.MyToast(ConsumptionnoteActivity.this, "主人，网络出错啦！");
            }
        }){
            // Parameters are read when Volley builds the request body, so the dates sent are
            // whatever the fields hold at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                map.put("transactType", "payment");
                map.put("token", token);
                map.put("startTime", tvDataStart.getText().toString());
                map.put("endTime", tvDataStop.getText().toString());
                map.put("currentPage",currentPage + "");

                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * 添加数据到控件中
     */
    private void addDataToView(){

        // Builds a new adapter on each call and sets the totals; doSearch and refresh call it only
        // while adapter is null, while the first load's response always calls it.
        tvTotalCount.setText(""+rechargeNoteData.getSelectCount());
        String ta = rechargeNoteData.getTransactAmount();
        String tt = rechargeNoteData.getTotalTransactions();
        // The server may send "-" instead of an amount, which is shown as is. Any other value is
        // parsed as a double and shown with two decimals, so "1234.5" becomes "￥1234.50".
        if("-".equals(ta)){
            tvTotalAmount.setText("￥"+ta);
        }else{
            tvTotalAmount.setText("￥"+formatNum(Double.parseDouble(ta)));
        }
        if("-".equals(tt)){
            tvTopUpAmount.setText("￥"+tt);
        }else{
            tvTopUpAmount.setText("￥"+formatNum(Double.parseDouble(tt)));
        }
        totalPage = rechargeNoteData.getRecordsList().getTotalPage();

        //布局数据
        adapter = new RechargenoteAdapter(ConsumptionnoteActivity.this,list,"N");
        rechargeNoteListView.setAdapter(adapter);
        // Row clicks open the details screen with the row's transaction bill id under the key
        // "orderCode" and "from" set to "normal"; position indexes list directly, so list must
        // match what the adapter shows.
        rechargeNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(ConsumptionnoteActivity.this, ActivityOrderDetails.class);
                intent.putExtra("orderCode", list.get(position).getTransactBillId());
                intent.putExtra("from","normal");
                startActivity(intent);
            }

        });

    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rel_reChargeNoteBack:
                finish();
                break;
            case R.id.tv_dataStart:
                   // The picker spans years 2000 to 2100; the confirmed value arrives as text in
                   // the "yyyy年M月d日" form parsed below.
                   AlertView alertView1 = new AlertView("", this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String date) {
                        // The pattern must match the picker's output exactly; text that fails to
                        // parse is only logged and the field keeps its old value.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                        try {
                            Date chooseDate = sdf.parse(date);
                            Date date1 = new Date();
                            // The parsed date is midnight of the chosen day, so today passes this
                            // strictly-earlier check and any later day is rejected with a toast.
                            if (chooseDate.getTime() < date1.getTime()) {
                                tvDataStart.setText(forMatDate(date));
                            }else{
                                ToastTool.MyToast(ConsumptionnoteActivity.this,"查询日期已超出范围！");
                            }
                            
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Picker positions are zero-based offsets: year minus 2000, the zero-based month
                // as is, and day minus 1, so the picker opens on today.
                alertView1.getYearView().setInitPosition(year - 2000);
                alertView1.getMonthView().setInitPosition(month);
                alertView1.getDayView().setInitPosition(day - 1);
                   alertView1.show();

                break;
            case R.id.tv_dataStop:
                    // Same flow as the start picker but writes the stop field; nothing here keeps
                    // the stop date on or after the start date.
                    AlertView alertView = new AlertView("", this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                        try {
                            Date chooseDate = sdf.parse(date);
                            Date date1 = new Date();
                            if (chooseDate.getTime() < date1.getTime()) {
                                tvDataStop.setText(forMatDate(date));
                            }else{
                                ToastTool.MyToast(ConsumptionnoteActivity.this,"查询日期已超出范围！");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                alertView.getYearView().setInitPosition(year - 2000);
                alertView.getMonthView().setInitPosition(month);
                alertView.getDayView().setInitPosition(day - 1);
                alertView.show();

                break;
            case R.id.btn_recharge_search:
                // Passes the dates shown now; doSearch captures them as final parameters, so later
                // edits to the fields do not change this request.
                doSearch(tvDataStart.getText().toString(),tvDataStop.getText().toString());
                break;

        }

    }

    /**
     * 按照起止日期查询数据
     */
    private void doSearch(final String startDate, final String stopDate){

        // Every search restarts at page 1, so load-more afterwards continues from this new result
        // set.
        currentPage = 1;
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/bill/accountRecords", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("fffff",response);
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    int bizStatus =  json.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        String data = json.getString("data");
                        rechargeNoteData = gson.fromJson(data, RechargeNoteData.class);
                        cacheList = rechargeNoteData.getRecordsList().getPageList();
                        //清空所有操作。
                        list.clear();
                        // Copies into the existing list instead of reassigning it, so an adapter
                        // built earlier sees the new rows after notifyDataSetChanged.
                        list.addAll(cacheList);
                        cacheList.clear();
                        // If no adapter exists yet because the first load has not returned,
                        // addDataToView builds it around list.
                        if (adapter == null) {
                            addDataToView();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Totals and totalPage are refreshed on every successful search, whether
                        // or not the adapter was just built.
                        tvTotalCount.setText(""+rechargeNoteData.getSelectCount());
                        String ta = rechargeNoteData.getTransactAmount();
                        String tt = rechargeNoteData.getTotalTransactions();
                        if("-".equals(ta)){
                            tvTotalAmount.setText("￥"+ta);
                        }else{
                            tvTotalAmount.setText("￥"+formatNum(Double.parseDouble(ta)));
                        }
                        if("-".equals(tt)){
                            tvTopUpAmount.setText("￥"+tt);
                        }else{
                            tvTopUpAmount.setText("￥"+formatNum(Double.parseDouble(tt)));
                        }
                        totalPage = rechargeNoteData.getRecordsList().getTotalPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastTool.MyToast(ConsumptionnoteActivity.this, "主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String,String>();
                map.put("transactType", "payment");
                map.put("token", token);
                map.put("startTime", startDate);
                map.put("endTime", stopDate);
                map.put("currentPage",currentPage + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 刷新和加载布局
     */
    @Override
    protected void onResume() {

        // Registered on each resume, replacing the previous listener, so the pull layout always
        // calls this one.
        rechargePullRefresh.setOnRefreshListener(new MyListener () {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

                // Refresh drops any loaded pages and starts again from page 1 with the dates
                // currently shown.
                currentPage = 1;

                stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/bill/accountRecords", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("fffff",response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.getInt("status");
                            int bizStatus =  json.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                String data = json.getString("data");
                                rechargeNoteData = gson.fromJson(data, RechargeNoteData.class);
                                cacheList = rechargeNoteData.getRecordsList().getPageList();
                                //清空所有操作。
                                list.clear();
                                list.addAll(cacheList);
                                cacheList.clear();
                                if (adapter == null) {
                                    addDataToView();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                tvTotalCount.setText(""+rechargeNoteData.getSelectCount());
                                String ta = rechargeNoteData.getTransactAmount();
                                String tt = rechargeNoteData.getTotalTransactions();
                                if("-".equals(ta)){
                                    tvTotalAmount.setText("￥"+ta);
                                }else{
                                    tvTotalAmount.setText("￥"+formatNum(Double.parseDouble(ta)));
                                }
                                if("-".equals(tt)){
                                    tvTopUpAmount.setText("￥"+tt);
                                }else{
                                    tvTopUpAmount.setText("￥"+formatNum(Double.parseDouble(tt)));
                                }
                                totalPage = rechargeNoteData.getRecordsList().getTotalPage();
                                // refreshFinish receives 0 on success and 1 when either status
                                // code is non-zero or the network call fails.
                                pullToRefreshLayout.refreshFinish(0);
                            } else {
                                pullToRefreshLayout.refreshFinish(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pullToRefreshLayout.refreshFinish(1);
                        ToastTool.MyToast(ConsumptionnoteActivity.this, "主人，网络出错啦！");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = new HashMap<String,String>();
                        map.put("transactType", "payment");
                        map.put("token", token);
                        map.put("startTime", tvDataStart.getText().toString());
                        map.put("endTime", tvDataStop.getText().toString());
                        map.put("currentPage",currentPage + "");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Advances before checking, so with totalPage 3 and currentPage 2 the request asks
                // for page 3; from currentPage 3 it becomes 4 and only the end state 2 is
                // reported.
                currentPage++;
                if(currentPage <= totalPage) {
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/bill/accountRecords", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("fffff", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                if (status == 0 && bizStatus == 0) {
                                    String data = json.getString("data");
                                    rechargeNoteData = gson.fromJson(data, RechargeNoteData.class);
                                    cacheList = rechargeNoteData.getRecordsList().getPageList();
                                    totalPage = rechargeNoteData.getRecordsList().getTotalPage();
                                    list.addAll(cacheList);
                                    // adapter is non-null here: totalPage rises above 0 only in
                                    // handlers that have already built the adapter, and this
                                    // branch runs only while currentPage is within totalPage.
                                    adapter.notifyDataSetChanged();
                                    // Scrolls to the first appended row: 20 rows plus a page of 10
                                    // gives size 30 and selection 20. It must run before
                                    // cacheList.clear(), after which the subtraction would give
                                    // 30.
                                    rechargeNoteListView.setSelection(list.size() - cacheList.size());
                                    cacheList.clear();
                                    pullToRefreshLayout.loadmoreFinish(0);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Steps back so the next load-more asks for the same failed
                                    // page again; a parse error or network failure does the same.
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
                            currentPage -= 1;
                            pullToRefreshLayout.loadmoreFinish(1);
                            ToastTool.MyToast(ConsumptionnoteActivity.this, "主人，网络出错啦！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("transactType", "payment");
                            map.put("token", token);
                            map.put("startTime", tvDataStart.getText().toString());
                            map.put("endTime", tvDataStop.getText().toString());
                            map.put("currentPage", currentPage + "");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                }else{
                    // Value 2 is passed when no further page exists, with no request sent.
                    rechargePullRefresh.loadmoreFinish(2);
                }
            }
        });

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed, so queued requests from this
        // screen are no longer processed.
        requestQueue.stop();
    }

    /**
     * 默认显示的是三个月的时间
     */
    public String daysAgoDate(int n) {  //返回n天前的日期
        Format f = new SimpleDateFormat("yyyy-MM-dd");
        Date   currdate = new   Date();
        // Works in whole seconds: now divided by 1000, minus n days of 86,400 seconds each, then
        // back to milliseconds. For n = 90 that subtracts 7,776,000 seconds; the int product
        // 86,400 × n stays in range only up to n = 24,855.
        long   time = (currdate.getTime() / 1000) - 60 * 60 * 24 *n;
        Date d2=new Date();
        d2.setTime(time * 1000);
        // Formats in the device's default time zone as yyyy-MM-dd, the form the server receives as
        // startTime and endTime.
        return f.format(d2);
    }

    /**
     * Converts picker text to the yyyy-MM-dd form, zero-padding month and day so 5 becomes 05;
     * returns null if the text does not match the picker pattern.
     */
    public String forMatDate(String date){
        String shortDatet = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        try {
            Date date2 = sdf.parse(date);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
             shortDatet = sdf1.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return shortDatet;
    }

    /**
     * 保留两位小数
     */
    public String formatNum(double price){
        // At least one integer digit and exactly two decimals with no grouping: 3.1 gives "3.10",
        // 0 gives "0.00", 1234567 gives "1234567.00". Rounding follows DecimalFormat's default
        // half-even mode.
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(price);

    }
}
