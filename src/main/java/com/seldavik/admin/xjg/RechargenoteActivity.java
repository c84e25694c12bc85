/*
 * Shows a paged list of income account records between two dates, along with a record count and
 * two money totals. onCreate reads the saved token and base URL, fills the date fields with a
 * default range from 90 days ago to today, and posts the first page. Each response is checked
 * through its status and bizStatus fields, then parsed with Gson into RechargeNoteData. The first
 * successful load builds the adapter over the shared list. Search and pull-to-refresh reload page
 * 1 and replace the rows in place, while load-more appends the next page; all of these post to the
 * same endpoint and keep currentPage and totalPage in step.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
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
 * Acts as its own click listener: init registers it on the back button, both date fields and the
 * search button, and onClick dispatches on the view id.
 */
public class RechargenoteActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rechargeNoteBack;
    private TextView tvTopUpAmount;
    private TextView tvSearch;
    private TextView tvDataStart;
    private TextView tvDataStop;
    private TextView tvTotalCount;
    private TextView tvTotalAmount;
    /**
     * Holds the page just parsed by search, refresh or load-more; it is copied into list and then
     * cleared, so it never keeps rows between loads.
     */
    private List<RechargeNote> cacheList = new ArrayList<>();
    /**
     * Rows the adapter displays; a successful load-more grows it by one page, while search and
     * refresh empty it and refill it with page 1.
     */
    private List<RechargeNote> list = new ArrayList<>();
    private String token;
    /**
     * Today's date, captured once in onCreate and used only to preset the picker wheels; month is
     * zero-based as Time gives it, and day is the 1-based day of the month.
     */
    private int year;
    private int month;
    private int day;
    private ListView rechargeNoteListView;
    private RechargeNoteData rechargeNoteData;
    private Gson gson;
    private String url;
    private StringRequest stringRequest;
    private RequestQueue requestQueue;
    private RechargenoteAdapter adapter;
    private PullToRefreshLayout rechargePullRefresh;
    /**
     * The 1-based page number sent as currentPage; each first-page load sets it to 1, load-more
     * raises it, and a failed load-more lowers it again.
     */
    private int currentPage;
    /**
     * Page count from the latest successful response; it stays 0 until one arrives, so a load-more
     * before that goes from page 1 to 2, finds 2 > 0, and ends with code 2.
     */
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargenote);
        // Falls back to an empty string when no token was saved; every request sends it as the
        // token parameter.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        //获得当前时间
        Time t = new Time();
        // The date is read once here, so the pickers open at the day the screen was created even
        // if it stays open past midnight.
        t.setToNow(); // 取得系统时间。
        year = t.year;
        month = t.month;
        day = t.monthDay;
        // init must run before initData because the response handler writes into the views and
        // list that init looks up.
        init();
        initData();
    }

    private void initData() {
        currentPage = 1;
        // First load of page 1, using the default dates that init wrote into the two fields.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/bill/accountRecords", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("fffff", s);
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                    // getInt throws JSONException when a field is missing or not a number; the
                    // catch below only logs it, so the screen stays empty.
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    // A response is used only when both codes are 0; any other combination is
                    // dropped without a message.
                    if (status == 0 && bizStatus == 0) {
                        String data = json.getString("data");
                        rechargeNoteData = gson.fromJson(data, RechargeNoteData.class);
                        // Assigning the list is fine here because the adapter is built afterwards,
                        // in addDataToView. Later loads must mutate this list instead.
                        list = rechargeNoteData.getRecordsList().getPageList();
                        addDataToView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                    ToastTool.MyToast(RechargenoteActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("transactType", "income");
                map.put("token", token);
                map.put("startTime", tvDataStart.getText().toString());
                map.put("endTime", tvDataStop.getText().toString());
                map.put("currentPage", currentPage+ "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void addDataToView() {
        // Fills the count and both totals, then records totalPage so that load-more knows where to
        // stop.
        tvTotalCount.setText(rechargeNoteData.getSelectCount() + "");
        Log.v("余额",rechargeNoteData.getTransactAmount());
        Log.v("余额",rechargeNoteData.getTotalTransactions());
        String ta = rechargeNoteData.getTransactAmount();
        String tt =  rechargeNoteData.getTotalTransactions();
        // A "-" value is shown unchanged after the currency sign; any other value must parse as a
        // double and is printed with two decimals, so "1234.5" shows as "￥1234.50".
        if ("-".equals(ta)){
            tvTotalAmount.setText("￥"+ta);
        }else{
            tvTotalAmount.setText("￥"+formatNum(Double.parseDouble(ta)));
        }
        if ("-".equals(tt)){
            tvTopUpAmount.setText("￥"+tt);
        }else{
            tvTopUpAmount.setText("￥"+formatNum(Double.parseDouble(tt)));
        }
        totalPage = rechargeNoteData.getRecordsList().getTotalPage();
        // The adapter wraps the same list object that the other loaders later clear, refill or
        // extend before calling notifyDataSetChanged.
        adapter = new RechargenoteAdapter(this, list,"Y");
        rechargeNoteListView.setAdapter(adapter);
    }

    private void init() {
        rechargeNoteBack = (RelativeLayout) findViewById(R.id.rel_reChargeNoteBack);
        rechargePullRefresh = (PullToRefreshLayout) findViewById(R.id.note_pullToRefresh);
        rechargeNoteListView = (ListView) findViewById(R.id.rechargeNote_listView);
        tvTopUpAmount = (TextView) findViewById(R.id.tv_topUpSumMoney);
        tvDataStart = (TextView) findViewById(R.id.tv_dataStart);
        tvDataStop = (TextView) findViewById(R.id.tv_dataStop);
        tvSearch = (TextView) findViewById(R.id.btn_recharge_search);
        tvTotalCount = (TextView) findViewById(R.id.tv_totalCounts);
        tvTotalAmount = (TextView) findViewById(R.id.tv_totalAmount);

        rechargeNoteBack.setOnClickListener(this);
        tvDataStart.setOnClickListener(this);
        tvDataStop.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        // Default range: 90 days before today through today, both as yyyy-MM-dd strings, which is
        // the format the request sends.
        tvDataStart.setText(daysAgoDate(90));
        tvDataStop.setText(daysAgoDate(0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_reChargeNoteBack:
                finish();
                break;
            case R.id.tv_dataStart:
                // The picker covers the years 2000 to 2100, and its year wheel is indexed from
                // 2000.
                final AlertView alertView1 = new AlertView("", this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String s) {
                        // 只接受早于当前时间的日期
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                        // The parsed date is local midnight of the chosen day, so today passes the
                        // check because its midnight is already past, while any later day is
                        // rejected with a toast.
                        Date chooseDate;
                        try {
                            chooseDate = sdf.parse(s);
                            Date date = new Date();
                            if (chooseDate.getTime() < date.getTime()){
                                // The picker text is rewritten as yyyy-MM-dd so it matches the
                                // default values and the format the server receives.
                                tvDataStart.setText(forMatDate(s));
                            }else{
                                ToastTool.MyToast(RechargenoteActivity.this, "查询日期已超出范围！");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The wheel indexes come from today: year - 2000 for the year, the zero-based
                // month as is, and day - 1 for the 1-based day of the month.
                alertView1.getYearView().setInitPosition(year - 2000);
                alertView1.getMonthView().setInitPosition(month);
                alertView1.getDayView().setInitPosition(day - 1);
                alertView1.show();
                break;
            case R.id.tv_dataStop:
                final AlertView alertView = new AlertView("", this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String s) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                        // 只接受早于当前时间的日期
                        Date chooseDate;
                        try {
                            chooseDate = sdf.parse(s);
                            Date date = new Date();
                            if (chooseDate.getTime() < date.getTime()){
                                // Same check as for the start field; the two dates are not
                                // compared with each other, so the search sends whatever range the
                                // fields hold.
                                tvDataStop.setText(forMatDate(s));
                            }else{
                                ToastTool.MyToast(RechargenoteActivity.this, "查询日期已超出范围！");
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
                // Passes the current text of both fields; doSearch keeps these strings instead of
                // reading the views again when the request is sent.
                doSearch(tvDataStart.getText().toString(), tvDataStop.getText().toString());
                break;
        }
    }

    private void doSearch(final String startDate, final String stopDate) {
        // Resets to page 1 so that a later load-more continues from page 2 of the new range.
        currentPage = 1;
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/bill/accountRecords", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("fffff", s);
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        String data = json.getString("data");
                        rechargeNoteData = gson.fromJson(data, RechargeNoteData.class);
                        // The new page replaces the old rows: list is cleared and refilled rather
                        // than reassigned, so an existing adapter keeps pointing at it, and
                        // clearing the parsed page afterwards leaves the copied rows untouched.
                        cacheList = rechargeNoteData.getRecordsList().getPageList();
                        list.clear();
                        list.addAll(cacheList);
                        cacheList.clear();
                        // The adapter is only created in addDataToView, which this search
                        // calls when the first initData response did not succeed.
                        if (adapter == null) {
                            addDataToView();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // When the adapter already exists, these lines are the only place where
                        // the summary and totalPage are updated; when addDataToView ran instead,
                        // they set the same values again.
                        tvTotalCount.setText(rechargeNoteData.getSelectCount() + "");
                        String ta = rechargeNoteData.getTransactAmount();
                        String tt =  rechargeNoteData.getTotalTransactions();
                        if ("-".equals(ta)){
                            tvTotalAmount.setText("￥"+ta);
                        }else{
                            tvTotalAmount.setText("￥"+formatNum(Double.parseDouble(ta)));
                        }
                        if ("-".equals(tt)){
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
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(RechargenoteActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("transactType", "income");
                map.put("token", token);
                // Uses the final strings captured at click time, so edits to the fields after the
                // click do not change this request.
                map.put("startTime", startDate);
                map.put("endTime", stopDate);
                map.put("currentPage", currentPage+ "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        // Installed on every resume, replacing the listener from the previous resume; refresh
        // reloads page 1 of the current field dates, and load-more fetches the next page.
        rechargePullRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Refresh starts from page 1, so the list goes back to the first page even after
                // several load-mores.
                currentPage = 1;
                stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/bill/accountRecords", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("fffff", s);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(s);
                            int status = json.getInt("status");
                            int bizStatus = json.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                String data = json.getString("data");
                                rechargeNoteData = gson.fromJson(data, RechargeNoteData.class);
                                cacheList = rechargeNoteData.getRecordsList().getPageList();
                                list.clear();
                                list.addAll(cacheList);
                                cacheList.clear();
                                if (adapter == null) {
                                    addDataToView();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                tvTotalCount.setText(rechargeNoteData.getSelectCount() + "");
                                String ta = rechargeNoteData.getTransactAmount();
                                String tt =  rechargeNoteData.getTotalTransactions();
                                if ("-".equals(ta)){
                                    tvTotalAmount.setText("￥"+ta);
                                }else{
                                    tvTotalAmount.setText("￥"+formatNum(Double.parseDouble(ta)));
                                }
                                if ("-".equals(tt)){
                                    tvTopUpAmount.setText("￥"+tt);
                                }else{
                                    tvTopUpAmount.setText("￥"+formatNum(Double.parseDouble(tt)));
                                }
                                totalPage = rechargeNoteData.getRecordsList().getTotalPage();
                                // The layout is told 0 only after a successful parse; a non-zero
                                // status or a network error passes 1.
                                pullToRefreshLayout.refreshFinish(0);
                            }else{
                                pullToRefreshLayout.refreshFinish(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pullToRefreshLayout.refreshFinish(1);
                        ToastTool.MyToast(RechargenoteActivity.this, "主人，网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("transactType", "income");
                        map.put("token", token);
                        map.put("startTime", tvDataStart.getText().toString());
                        map.put("endTime", tvDataStop.getText().toString());
                        map.put("currentPage", currentPage+ "");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The page is raised before the request so that getParams sends the new number,
                // and every failure path lowers it again. For example, with currentPage 2 and
                // totalPage 3 the request asks for page 3, and if it fails currentPage goes back
                // to 2 so the next pull asks for page 3 again.
                currentPage += 1;
                if(currentPage <= totalPage) {
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/bill/accountRecords", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("fffff", s);
                            JSONObject json = null;
                            try {
                                json = new JSONObject(s);
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                if (status == 0 && bizStatus == 0) {
                                    String data = json.getString("data");
                                    rechargeNoteData = gson.fromJson(data, RechargeNoteData.class);
                                    cacheList = rechargeNoteData.getRecordsList().getPageList();
                                    // totalPage is read again from each page's response, so the
                                    // stop condition follows the latest count the server reports.
                                    totalPage = rechargeNoteData.getRecordsList().getTotalPage();
                                    list.addAll(cacheList);
                                    adapter.notifyDataSetChanged();
                                    // Scrolls to the first appended row, which is why this runs
                                    // before cacheList is cleared. For example, 10 existing rows
                                    // plus a page of 10 give 20 rows, and the selection lands on
                                    // position 10.
                                    rechargeNoteListView.setSelection(list.size() - cacheList.size());
                                    cacheList.clear();
                                    pullToRefreshLayout.loadmoreFinish(0);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // The server refused the page, so the counter goes back and
                                    // the same page is requested on the next pull.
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
                            ToastTool.MyToast(RechargenoteActivity.this, "主人，网络出错啦！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("transactType", "income");
                            map.put("token", token);
                            map.put("startTime", tvDataStart.getText().toString());
                            map.put("endTime", tvDataStop.getText().toString());
                            map.put("currentPage", currentPage+ "");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                } else {
                    // No page is left to fetch, so no request is made and code 2 is passed to the
                    // layout.
                    rechargePullRefresh.loadmoreFinish(2);
                }
            }
        });
        // The listener is set before super.onResume is called.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads, so requests still waiting in it are no
        // longer processed after the screen is gone.
        requestQueue.stop();
    }

    /* 算出今日往前 day 天的日期 */
    public String daysAgoDate(int day) {
        Format f = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        // Works in whole seconds, subtracting 86400 per day, so 90 days removes 7,776,000 seconds;
        // dropping the milliseconds does not change the printed date. The product is int
        // arithmetic, which holds for the 0 and 90 used here.
        long date = (d.getTime() / 1000) - 86400 * day;// 往前减去x天【今天就是减去0天】。
        d.setTime(date * 1000L);
        return f.format(d);
    }

    public String forMatDate(String datastr) {
        // Turns picker text such as a day written as year年3月5日 into year-03-05; it returns null if
        // the text does not match the picker pattern.
        String toDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        try {
            Date d = sdf.parse(datastr);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            toDate = sdf1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return toDate;
    }

    public String formatNum(double v_Number) {
        DecimalFormat df;
        // At least one integer digit, exactly two decimals and no grouping, with DecimalFormat's
        // default half-even rounding: 1234.5 gives "1234.50" and 0.125 gives "0.12".
        df = new DecimalFormat("######0.00");
        return df.format(v_Number);
    }
}
