/*
 * Shows a paged list of income records for a date range and keeps its summary figures up to date.
 * All data comes from one POST endpoint (getIncomeRecords) sent through Volley. onCreate reads the
 * token and base URL, captures today's date for the pickers, sets up the views with a default
 * 90-day range, then requests page 1. The search button, pull-to-refresh and load-more send the
 * same request, with parameters read from the two date TextViews when Volley builds the body. They
 * share `list` (the adapter's backing list, refilled in place after the first load),
 * `currentPage`, `totalPage` and the summary TextViews, which each successful response overwrites.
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
import com.seldavik.adapter.IncomenoteAdapter;
import com.seldavik.entity.MasterBeanNote;
import com.seldavik.entity.MasterBeanNoteData;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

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
 * Description: 收入记录
 */
public class IncomenoteActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rechargeNoteBack;
    private PullToRefreshLayout rechargePullRefresh;
    private ListView rechargeNoteListView;
    private IncomenoteAdapter adapter;
    private MasterBeanNoteData masterBeanNoteData;
    /**
     * Backing list handed to the adapter; initData replaces this reference, while search, refresh
     * and load-more mutate the same object so notifyDataSetChanged sees the change.
     */
    private List<MasterBeanNote> list = new ArrayList<>();
    /**
     * Holds the page just parsed from a response; its items are copied into list and it is then
     * cleared.
     */
    private List<MasterBeanNote> cacheList = new ArrayList<>();
    private TextView tvTitle;
    private TextView tvTopUpAmount;
    private TextView tvDataStart;
    private TextView tvDataStop;
    private TextView tvConsumption;
    private TextView tvSearch;
    private TextView tvTotalCount;
    private TextView tvTotalAmount;
    private TextView tvJd;
    /**
     * 1-based page number sent as "currentPage"; reset to 1 by initData, search and refresh,
     * incremented by load-more and decremented again when that load fails.
     */
    private int currentPage;
    /**
     * Page count from the last successful response; stays 0 until one arrives, so an early
     * load-more sees 2 > 0 and reports no more data without sending.
     */
    private int totalPage;
    private String token;
    private String url;
    private Gson gson;
    private RequestQueue requestQueue;
    /**
     * Reassigned by every request method, so it only ever refers to the most recently created
     * request.
     */
    private StringRequest stringRequest;
    /**
     * Today's date captured in onCreate as Time fields: month is 0-11 and day is 1-31; both feed
     * the picker wheels' start positions.
     */
    private int year;
    private int month;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargenote);
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();

        // Time.setToNow uses local time, so the 0-based month can go straight into the month wheel
        // index while day needs day - 1.
        Time t = new Time();
        t.setToNow();//系统时间
        year = t.year;
        month = t.month;
        day = t.monthDay;

        // init must run before initData because the request's getParams reads tvDataStart and
        // tvDataStop, which init looks up and fills with the default range.
        init();
        initData();


    }


    private void init() {
        rechargeNoteBack = (RelativeLayout) findViewById(R.id.rel_reChargeNoteBack);
        rechargePullRefresh = (PullToRefreshLayout) findViewById(R.id.note_pullToRefresh);
        rechargeNoteListView = (ListView) findViewById(R.id.rechargeNote_listView);
        tvTitle = (TextView) findViewById(R.id.tv_rechargeNoteTitle);
        tvConsumption = (TextView) findViewById(R.id.tv_rechargeName);
        tvJd = (TextView) findViewById(R.id.tv_rechargeJd);
        tvTopUpAmount = (TextView) findViewById(R.id.tv_topUpSumMoney);
        tvDataStart = (TextView) findViewById(R.id.tv_dataStart);
        tvDataStop = (TextView) findViewById(R.id.tv_dataStop);
        tvSearch = (TextView) findViewById(R.id.btn_recharge_search);
        tvTotalCount = (TextView) findViewById(R.id.tv_totalCounts);
        tvTotalAmount = (TextView) findViewById(R.id.tv_totalAmount);
        tvTitle.setText("收入记录");
        tvConsumption.setText("收入总额：");
        tvJd.setVisibility(View.VISIBLE);

        rechargeNoteBack.setOnClickListener(this);
        tvDataStart.setOnClickListener(this);
        tvDataStop.setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        // Default range ends today and starts 90 days earlier, both as yyyy-MM-dd, which is the
        // form the date pickers also write back.
        tvDataStart.setText(daysAgoDate(90));
        tvDataStop.setText(daysAgoDate(0));

    }


    /**
     * First load of page 1. The adapter is created here, or by the first search or refresh that
     * succeeds when this load has not.
     */
    private void initData() {

        currentPage = 1;


        // Volley delivers both listeners on the main thread, so the views can be updated directly
        // inside them.
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/payment/jd/getIncomeRecords", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                Log.v("mmmmm", s);

                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    int bizStatus = object.getInt("bizStatus");
                    // Data is used only when both status and bizStatus are 0; any other reply is
                    // ignored and the list stays without an adapter until a search or refresh
                    // succeeds.
                    if (status == 0 && bizStatus == 0) {
                        String data = object.getString("data");
                        masterBeanNoteData = gson.fromJson(data, MasterBeanNoteData.class);
                        // The parsed page list itself becomes the adapter's list, so later
                        // in-place clear and addAll calls act on this object.
                        list = masterBeanNoteData.getRecordsList().getPageList();
                        tvTopUpAmount.setText(masterBeanNoteData.getJdTotalTransactions() + "");
                        tvTotalCount.setText(masterBeanNoteData.getSelectCount() + "");
                        tvTotalAmount.setText(masterBeanNoteData.getTransactJDCount() + "个");
                        // Recorded so load-more knows when the last page has been reached.
                        totalPage = masterBeanNoteData.getRecordsList().getTotalPage();
                        adapter = new IncomenoteAdapter(IncomenoteActivity.this, list);
                        rechargeNoteListView.setAdapter(adapter);


                    }

                } catch (JSONException e) {
                    // A malformed body or a missing status, bizStatus or data key ends here; the
                    // exception is only printed and the screen is unchanged.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(IncomenoteActivity.this, "主人，网络出错啦！");
            }
        }) {
            // Volley calls getParams when it builds the body, so the dates and page are read at
            // send time rather than when the request object was created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                map.put("transactType", "income");
                map.put("token", token);
                map.put("startTime", tvDataStart.getText().toString());
                map.put("endTime", tvDataStop.getText().toString());
                map.put("currentPage", currentPage + "");
                return map;
            }
        };

        requestQueue.add(stringRequest);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rel_reChargeNoteBack:
                finish();
                break;

            case R.id.tv_dataStart:


                // The year wheel's index is the year minus 2000, matching the 2000 passed here.
                // The callback gets the chosen date as text in the pattern yyyy年M月d日.
                AlertView alertView2 = new AlertView("", IncomenoteActivity.this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String data) {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月d日");
                        Date chooseDate = null;
                        try {
                            chooseDate = simpleDateFormat.parse(data);
                            Date date = new Date();
                            // The parsed date is midnight local time, so today passes (midnight is
                            // before now) and any later day is rejected with a toast, leaving the
                            // start text unchanged.
                            if (chooseDate.getTime() < date.getTime()) {
                                // forMatDate turns the picker text into zero-padded yyyy-MM-dd,
                                // the same form daysAgoDate produced for the default.
                                tvDataStart.setText(forMatDate(data));
                            } else {
                                ToastTool.MyToast(IncomenoteActivity.this, "查询日期已超出范围！");


                            }


                        } catch (ParseException e) {
                            // Text that does not parse leaves the start date as it was.
                            e.printStackTrace();
                        }


                    }
                });
                // Opens the wheels on today's date: year index year - 2000, month index the
                // 0-based month, day index monthDay - 1.
                alertView2.getYearView().setInitPosition(year - 2000);
                alertView2.getMonthView().setInitPosition(month);
                alertView2.getDayView().setInitPosition(day - 1);
                alertView2.show();

                break;


            case R.id.tv_dataStop:
                AlertView alertView3 = new AlertView("", IncomenoteActivity.this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String data) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月d日");
                        Date chooseDate = null;
                        try {
                            chooseDate = simpleDateFormat.parse(data);
                            Date date = new Date();
                            // Same rule as the start picker: only dates before now (today
                            // included) replace the stop date.
                            if (chooseDate.getTime() < date.getTime()) {
                                tvDataStop.setText(forMatDate(data));
                            } else {
                                ToastTool.MyToast(IncomenoteActivity.this, "查询日期已超出范围！");
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                alertView3.getYearView().setInitPosition(year - 2000);
                alertView3.getMonthView().setInitPosition(month);
                alertView3.getDayView().setInitPosition(day - 1);
                alertView3.show();
                break;


            case R.id.btn_recharge_search:
                // Only the click reaches doSearch here; the request it sends reads both dates from
                // the TextViews again when its body is built.
                doSearch(tvDataStart.getText().toString(), tvDataStop.getText().toString());

                break;


        }

    }


    /**
     * Reloads page 1 for the current date range and replaces the list contents in place, keeping
     * the existing adapter (or creating it if the first load failed).
     */
    private void doSearch(String startDate, String stopDate) {

        // Resetting to 1 makes a later load-more continue with page 2 of the new range.
        currentPage = 1;
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/payment/jd/getIncomeRecords", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                Log.v("mmmmm", s);

                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    int bizStatus = object.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        String data = object.getString("data");
                        masterBeanNoteData = gson.fromJson(data, MasterBeanNoteData.class);
                        cacheList = masterBeanNoteData.getRecordsList().getPageList();
                        // Clearing and refilling list, rather than reassigning it, keeps the
                        // adapter built in initData pointing at current data.
                        list.clear();
                        list.addAll(cacheList);
                        cacheList.clear();
                        // The adapter is still null if the first load never succeeded, so it is
                        // created here on first success.
                        if (adapter == null) {
                            adapter = new IncomenoteAdapter(IncomenoteActivity.this, list);
                            rechargeNoteListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        tvTopUpAmount.setText(masterBeanNoteData.getJdTotalTransactions() + "");
                        tvTotalCount.setText(masterBeanNoteData.getSelectCount() + "");
                        tvTotalAmount.setText(masterBeanNoteData.getTransactJDCount() + "个");
                        // Replaced with the new range's page count so load-more stops at the right
                        // page.
                        totalPage = masterBeanNoteData.getRecordsList().getTotalPage();


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(IncomenoteActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                map.put("transactType", "income");
                map.put("token", token);
                map.put("startTime", tvDataStart.getText().toString());
                map.put("endTime", tvDataStop.getText().toString());
                map.put("currentPage", currentPage + "");
                return map;
            }
        };

        requestQueue.add(stringRequest);

    }


    @Override
    protected void onResume() {
        // Installed on every resume and replaces the previous listener. Refresh reloads page 1
        // like doSearch. Load-more appends the next page; both report their outcome back to the
        // layout.
        rechargePullRefresh.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always restarts at page 1, discarding any pages appended by load-more.
                currentPage = 1;
                stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/payment/jd/getIncomeRecords", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("mmmmm", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            int status = object.getInt("status");
                            int bizStatus = object.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                String data = object.getString("data");
                                masterBeanNoteData = gson.fromJson(data, MasterBeanNoteData.class);
                                cacheList = masterBeanNoteData.getRecordsList().getPageList();
                                list.clear();
                                list.addAll(cacheList);
                                cacheList.clear();
                                if (adapter == null) {
                                    adapter = new IncomenoteAdapter(IncomenoteActivity.this, list);
                                    rechargeNoteListView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                tvTopUpAmount.setText(masterBeanNoteData.getJdTotalTransactions() + "");
                                tvTotalCount.setText(masterBeanNoteData.getSelectCount() + "");
                                tvTotalAmount.setText(masterBeanNoteData.getTransactJDCount() + "个");
                                totalPage = masterBeanNoteData.getRecordsList().getTotalPage();
                                // refreshFinish is told 0 after a successful reload and 1 when the
                                // status check or the network fails.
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
                    public void onErrorResponse(VolleyError volleyError) {
                        pullToRefreshLayout.refreshFinish(1);
                        ToastTool.MyToast(IncomenoteActivity.this, "主人，网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("transactType", "income");
                        map.put("token", token);
                        map.put("startTime", tvDataStart.getText().toString());
                        map.put("endTime", tvDataStop.getText().toString());
                        map.put("currentPage", currentPage + "");
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Incremented before the check: with currentPage 3 and totalPage 3 it becomes 4,
                // no request is sent and the layout is told 2, meaning there is no more data.
                currentPage++;
                if (currentPage <= totalPage) {
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/account/payment/jd/getIncomeRecords", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("mmmmm", s);
                            try {
                                JSONObject object = new JSONObject(s);
                                int status = object.getInt("status");
                                int bizStatus = object.getInt("bizStatus");
                                if (status == 0 && bizStatus == 0) {
                                    String data = object.getString("data");
                                    masterBeanNoteData = gson.fromJson(data, MasterBeanNoteData.class);
                                    cacheList = masterBeanNoteData.getRecordsList().getPageList();
                                    // Taken again from each page, so the bound follows the
                                    // server's latest count.
                                    totalPage = masterBeanNoteData.getRecordsList().getTotalPage();
                                    // New items are appended after the existing ones and the
                                    // adapter is told to redraw.
                                    list.addAll(cacheList);
                                    adapter.notifyDataSetChanged();
                                    // Scrolls to the first new item: with 10 items already shown
                                    // and 10 added, size 20 - 10 selects position 10. This needs
                                    // cacheList's size, so it must come before the clear below.
                                    rechargeNoteListView.setSelection(list.size() - cacheList.size());
                                    cacheList.clear();
                                    pullToRefreshLayout.loadmoreFinish(0);

                                } else {
                                    // Rolling back the counter on a rejected, malformed or failed
                                    // reply makes the next load-more ask for the same page again.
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
                            ToastTool.MyToast(IncomenoteActivity.this, "主人，网络出错啦！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("transactType", "income");
                            map.put("token", token);
                            map.put("startTime", tvDataStart.getText().toString());
                            map.put("endTime", tvDataStop.getText().toString());
                            map.put("currentPage", currentPage + "");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                } else {
                    // Code 2 tells the layout the last page was already loaded.
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }
        });
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the cache and network dispatchers that newRequestQueue started in onCreate.
        requestQueue.stop();
    }


    /**
     * Works in whole seconds: now in milliseconds / 1000, minus i days of 86400 s, back to
     * milliseconds, then formatted in the default time zone. For example, i = 90 subtracts
     * 7,776,000 s. 60*60*24*i is int arithmetic before widening, so it is exact only for i up to
     * 24855.
     */
    public String daysAgoDate(int i) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();

        //把Date类型转为秒
        long seconds = date.getTime() / 1000;

        //往前推 i 天的秒数
        long agoSeconds = seconds - 60 * 60 * 24 * i;
        //把long转为date类
        Date date2 = new Date();
        date2.setTime(agoSeconds * 1000);
        //转为String
        return simpleDateFormat.format(date2);
    }


    /**
     * Converts yyyy年M月d日 text to zero-padded yyyy-MM-dd. It returns null when parsing fails, but
     * both callers pass text they have already parsed with the same pattern.
     */
    public String forMatDate(String dateSS) {
        String dateS = null;
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy年M月d日");
        try {
            Date date1 = simpleDateFormat1.parse(dateSS);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            dateS = simpleDateFormat2.format(date1);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateS;

    }


}
