/*
 * Runs the order confirmation screen, from receiving the chosen cart products to posting the
 * order. onCreate reads the products and an optional default-address JSON from the intent, then
 * runs init (view lookup), bindListener (click handlers and today's date) and initData (address
 * display, product list and a first freight request), in that order. The freight, fast-delivery
 * and submit requests all go through one Volley queue and share the comma-joined skuIds/buyCounts
 * buffers, which countSkuIdAndBuyCounts rebuilds before the freight and fast-delivery requests.
 * Each freight or charge response calls showCount to redraw the total. Picking an address in
 * AdressmanageActivity returns through onActivityResult, which requests freight again and allows
 * submitting.
 */
package com.seldavik.admin.xjg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.seldavik.adapter.OrderListAdapter;
import com.seldavik.entity.AddressDetails;
import com.seldavik.entity.FlagShopCarProduct;
import com.seldavik.toolkit.NoScrollListView;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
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
 * 确定订单
 */

public class OrderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once in onCreate; every request built on this screen is added to this queue.
     */
    private RequestQueue requestQueue;
    /**
     * Reused for the freight, fast-delivery and submit requests, so it only refers to whichever
     * request was built most recently.
     */
    private StringRequest stringRequest;

    private RelativeLayout orderBack;
    /**
     * Placeholder row shown while no address is known; initData and onActivityResult show either
     * it or the orderAddress details row and hide the other.
     */
    private RelativeLayout orderTxshdz;
    private LinearLayout orderAddress;
    private RelativeLayout nomal;
    private RelativeLayout fast;
    private RelativeLayout delay;
    private TextView mOrderLxr;
    private TextView mOrderPhone;
    private TextView mOrderAddress;
    private TextView mOrderMark;
    private TextView mOrderConstruction;
    private TextView mOrderChooseTime;
    private TextView mOrderPolicy;
    private TextView mOrderNomal;
    private TextView mOrderFast;
    private TextView mOrderDelay;
    private TextView mOrderChooseTimeSend;
    private TextView mOrderFreight;
    private TextView mOrderOtherCost;
    private TextView mOrderCount;
    private TextView mOrderTotal;
    private TextView mOrderSubmit;

    private EditText orderMessage;//留言


    private Gson gson;

    private NoScrollListView orderLv;
    private ScrollView scrollView;
    private OrderListAdapter adapter;

    /**
     * Inverted flag: true means construction is not booked. The construction button flips it, and
     * submit sends "booking" only when it is false.
     */
    private boolean needConstruction = true;

    /**
     * Supplies the adapter, the request buffers and the totals, so all three describe the same
     * products in the same order.
     */
    private List<FlagShopCarProduct> shopCarProducts;
    private List<FlagShopCarProduct> selectProducts;
    /**
     * Comma-joined SKU ids, kept position-aligned with buyCounts so the i-th id pairs with the
     * i-th count.
     */
    private StringBuffer skuIds = new StringBuffer();
    private StringBuffer buyCounts = new StringBuffer();


    private String token;
    private String url;
    private String userType;
    private String defaultAddress;//默认地址

    /**
     * Extra cost of fast delivery: set from the fast-delivery response, reset to 0 by normal and
     * delayed delivery, and added into the total by showCount.
     */
    private double fastDeliveryCharge;
    /**
     * Set from the getFreight response; forced to 0 when delivery is unsupported or the status is
     * unexpected.
     */
    private double freight;//运费
    private double totalPrice;//总计

    /**
     * Filled from android.text.format.Time, so month is zero-based; year, month and day seed the
     * date pickers' start positions.
     */
    private int year;//选择当前年
    private int month;//选择当前月
    private int day;//选择当前日
    /**
     * Today as "yyyy年M月d日": the starting text of both date fields and the lower bound for the
     * construction date.
     */
    private String mDate;
    private long time;

    /**
     * Matched in onActivityResult to tell the address manager's result apart from any other.
     */
    private static final int REQUEST_CODE = 300;
    /**
     * Area id sent to the freight request; it stays 0 until a default or chosen address supplies
     * it.
     */
    private long receiverGovAreaID;
    private int receiverId;

    /**
     * Sent as-is at submit; the delivery buttons set it to "normal", "fast" or "later".
     */
    private String receiveTimeKind = "normal";//延时不送应还是正常快递、
    /**
     * Becomes true only after an address was parsed in initData or returned in onActivityResult;
     * submit checks it.
     */
    private boolean canCommit;//是否可以提交


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingdan);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        shopCarProducts = new ArrayList<FlagShopCarProduct>();
        Intent intent = getIntent();
        // The caller must pass "selectProducts", because countSkuIdAndBuyCounts, the adapter and
        // showCount all iterate this list.
        shopCarProducts = (List<FlagShopCarProduct>) intent.getSerializableExtra("selectProducts");
        // May be null or empty; initData treats both as "no address yet".
        defaultAddress = intent.getStringExtra("defaultAddress");
        // Read with "" as default; token goes into every request, and userType chooses the screen
        // opened after a successful submit.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        userType = (String) SharedPreferencesUtils.getParam(this, "userType", "");
        url = Util.getUrl(this);
        // init must run before bindListener and initData, which use the views it looks up;
        // initData runs last because it fills those views and starts the freight request.
        init();
        bindListener();
        initData();
    }

    private void init() {
        orderBack = (RelativeLayout) findViewById(R.id.order_back);
        orderTxshdz = (RelativeLayout) findViewById(R.id.order_txshdz_rel);
        orderAddress = (LinearLayout) findViewById(R.id.order_address_rel);
        nomal = (RelativeLayout) findViewById(R.id.order_nomal);
        fast = (RelativeLayout) findViewById(R.id.order_fast);
        delay = (RelativeLayout) findViewById(R.id.order_delay);
        orderLv = (NoScrollListView) findViewById(R.id.order_listView);
        scrollView = (ScrollView) findViewById(R.id.order_scrollView);

        mOrderLxr = (TextView) findViewById(R.id.tv_order_lxr);
        mOrderPhone = (TextView) findViewById(R.id.tv_order_phone);
        mOrderAddress = (TextView) findViewById(R.id.tv_order_address);
        mOrderMark = (TextView) findViewById(R.id.tv_order_mark);
        mOrderConstruction = (TextView) findViewById(R.id.tv_order_Construction);
        mOrderChooseTime = (TextView) findViewById(R.id.tv_order_chooseTime);
        mOrderPolicy = (TextView) findViewById(R.id.tv_order_policy);
        mOrderNomal = (TextView) findViewById(R.id.tv_order_nomal);
        mOrderFast = (TextView) findViewById(R.id.tv_order_fast);
        mOrderDelay = (TextView) findViewById(R.id.tv_order_delay);
        mOrderChooseTimeSend = (TextView) findViewById(R.id.tv_order_chooseTime_send);
        mOrderFreight = (TextView) findViewById(R.id.tv_order_freight);
        mOrderOtherCost = (TextView) findViewById(R.id.tv_order_otherCost);
        mOrderCount = (TextView) findViewById(R.id.tv_order_count);
        mOrderTotal = (TextView) findViewById(R.id.tv_order_total);
        mOrderSubmit = (TextView) findViewById(R.id.btn_order_submit);
        orderMessage = (EditText) findViewById(R.id.et_order_message);
    }

    private void bindListener() {
        orderBack.setOnClickListener(this);
        orderAddress.setOnClickListener(this);
        orderTxshdz.setOnClickListener(this);
        mOrderConstruction.setOnClickListener(this);
        mOrderChooseTime.setOnClickListener(this);
        mOrderPolicy.setOnClickListener(this);
        nomal.setOnClickListener(this);
        fast.setOnClickListener(this);
        delay.setOnClickListener(this);
        mOrderChooseTimeSend.setOnClickListener(this);
        mOrderSubmit.setOnClickListener(this);
        // Both date fields stay inactive and grey until construction or delayed delivery is
        // selected.
        mOrderChooseTime.setEnabled(false);
        mOrderChooseTimeSend.setEnabled(false);
        mOrderChooseTime.setTextColor(Color.rgb(109, 109, 109));
        mOrderChooseTimeSend.setTextColor(Color.rgb(109, 109, 109));

        //获得当前日期时间
        Time t = new Time();
        // Only year, zero-based month and monthDay are read, to seed the pickers.
        t.setToNow(); // 取得当前系统时间, 修改当前时间到系统当前时间

        year = t.year;
        month = t.month;
        day = t.monthDay;
        Log.v("日期", day + "");

        Date date = new Date();
        // The same pattern parses picker results and both date fields at submit, so all of them
        // must keep this exact format.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        mDate = sdf.format(date);
        mOrderChooseTime.setText(mDate);
        mOrderChooseTimeSend.setText(mDate);
    }

    private void initData() {
        // The null check comes after equals, which is fine because "".equals(null) returns false
        // instead of throwing.
        if (!"".equals(defaultAddress) && defaultAddress != null) {
            try {
                // A missing key throws JSONException, which is only printed; canCommit then stays
                // false, so submit asks for an address.
                JSONObject jsonData = new JSONObject(defaultAddress);
                receiverId = jsonData.getInt("receiverID");
                String receiverName = jsonData.getString("receiverName");
                String receiverPhone = jsonData.getString("receiverPhone");
                String receiverGovAreaName = jsonData.getString("receiverGovAreaName");
                String receiverAddress = jsonData.getString("receiverAddress");
                String contractNum = jsonData.getString("contractNum");
                receiverGovAreaID = jsonData.getLong("receiverGovAreaID");
                Log.v("查询", receiverGovAreaID + "");
                mOrderLxr.setText(receiverName);
                mOrderPhone.setText(receiverPhone);
                mOrderAddress.setText(receiverGovAreaName + receiverAddress);
                mOrderMark.setText(contractNum);
                // With an address known, swap the "add address" row for the details row.
                orderTxshdz.setVisibility(View.GONE);
                orderAddress.setVisibility(View.VISIBLE);
                canCommit = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            orderTxshdz.setVisibility(View.VISIBLE);
            orderAddress.setVisibility(View.GONE);
            canCommit = false;
        }
        adapter = new OrderListAdapter(OrderActivity.this, shopCarProducts);
        orderLv.setAdapter(adapter);
        // Starts the page at the top; making the list unfocusable keeps it from taking focus.
        scrollView.smoothScrollTo(0, 0);
        orderLv.setFocusable(false);
        // Runs even without an address, in which case the area id sent is 0.
        selectFreight();
    }

    private void selectFreight() {
        // getParams reads the buffers when Volley sends the request, so they are rebuilt first.
        countSkuIdAndBuyCounts();
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/getFreight",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("查询运费", s);
                        try {
                            JSONObject json = new JSONObject(s);
                            int status = json.getInt("status");
                            int bizStatus = json.getInt("bizStatus");
                            Object data = json.get("data");
                            // status and bizStatus both 0 means freight is known; bizStatus 2
                            // means no delivery to this area and disables submit; any other status
                            // sets freight to 0 and leaves the button as it is.
                            if (status == 0 && bizStatus == 0) {
                                // data is turned into text and parsed again, so it works whether
                                // the server sends an object or a JSON string.
                                JSONObject jsonData = new JSONObject(data.toString());
                                freight = jsonData.getDouble("freight");
                                mOrderFreight.setText("￥" + formatNum(freight));
                                mOrderSubmit.setBackgroundResource(R.color.tagerine);
                                mOrderSubmit.setText("提交订单");
                                mOrderSubmit.setEnabled(true);
                                showCount(shopCarProducts);
                            } else if (status == 0 && bizStatus == 2) {
                                freight = 0;
                                mOrderFreight.setText("￥" + formatNum(freight));
                                // Greys out and disables the button, which blocks submit even when
                                // canCommit is true.
                                mOrderSubmit.setBackgroundResource(R.color.gray1);
                                mOrderSubmit.setText("不支持配送");
                                mOrderSubmit.setEnabled(false);
                                showCount(shopCarProducts);
                            } else {
                                freight = 0;
                                mOrderFreight.setText("￥" + formatNum(freight));
                                showCount(shopCarProducts);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures only show a toast; freight and the total keep their previous
                // values.
                ToastTool.MyToast(OrderActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", token);
                map.put("receiverGovAreaId", receiverGovAreaID + "");
                map.put("skuIds", skuIds.toString());
                map.put("buyCounts", buyCounts.toString());
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * 在产品列表中拼接产品编号和购物数量
     */
    private void countSkuIdAndBuyCounts() {
        // Cleared first so repeated calls do not append onto earlier ids.
        skuIds.delete(0, skuIds.length());
        buyCounts.delete(0, buyCounts.length());
        int size = shopCarProducts.size();
        for (int i = 0; i < size; i++) {
            // A comma follows every item except the last. For SKUs 11, 12, 13 bought 2, 1, 5 times
            // this gives "11,12,13" and "2,1,5"; an empty list leaves both empty.
            if (i < size - 1) {
                skuIds.append(shopCarProducts.get(i).getShopCarProduct().getSkuId() + ",");
                buyCounts.append(shopCarProducts.get(i).getShopCarProduct().getBuyCount() + ",");
            } else {
                skuIds.append(shopCarProducts.get(i).getShopCarProduct().getSkuId());
                buyCounts.append(shopCarProducts.get(i).getShopCarProduct().getBuyCount());
            }

        }
    }

    /**
     * 清空所有配送方式的背景
     */
    private void clearAll() {
        // Resets all three delivery buttons to the unselected look; each delivery case then
        // highlights only its own button.
        mOrderNomal.setBackgroundResource(R.drawable.shsjdefault);
        mOrderFast.setBackgroundResource(R.drawable.shsjdefault);
        mOrderDelay.setBackgroundResource(R.drawable.shsjdefault);

        mOrderNomal.setTextColor(Color.rgb(109, 109, 109));
        mOrderFast.setTextColor(Color.rgb(109, 109, 109));
        mOrderDelay.setTextColor(Color.rgb(109, 109, 109));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        AlertView alertDate;
        switch (v.getId()) {
            case R.id.order_back: //退出订单页面
                finish();
                break;
            case R.id.order_txshdz_rel: //添加收货地址
                intent = new Intent(OrderActivity.this, AdressmanageActivity.class);
                intent.putExtra("from", "order");
                startActivityForResult(intent, REQUEST_CODE);
                break;
            // Both address rows open the address manager for a result with from=order, so adding
            // and editing return the same way.
            case R.id.order_address_rel: //编辑收货地址
                intent = new Intent(OrderActivity.this, AdressmanageActivity.class);
                intent.putExtra("from", "order");
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.tv_order_Construction: //需要施工
                // The first click books construction and enables its date field; the next click
                // undoes both.
                if (needConstruction) {
                    mOrderConstruction.setBackgroundResource(R.drawable.shsjselected);
                    mOrderConstruction.setTextColor(Color.rgb(236, 99, 25));
                    mOrderChooseTime.setTextColor(Color.rgb(236, 99, 25));
                    mOrderChooseTime.setEnabled(true);
                    needConstruction = false;
                } else {
                    mOrderConstruction.setBackgroundResource(R.drawable.shsjdefault);
                    mOrderConstruction.setTextColor(Color.rgb(109, 109, 109));
                    mOrderChooseTime.setTextColor(Color.rgb(109, 109, 109));
                    mOrderChooseTime.setEnabled(false);
                    needConstruction = true;
                }
                break;
            case R.id.tv_order_chooseTime: //选择日期
                // The picker covers 2000 to 2100, and its result is parsed with the same pattern
                // as mDate.
                alertDate = new AlertView("施工日期", OrderActivity.this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String result) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                        Date endDate = null;
                        Date mdate = null;
                        try {
                            endDate = sdf.parse(result);
                            mdate = sdf.parse(mDate);
                            // Both dates parse to midnight, so today itself passes and only
                            // earlier days are rejected, leaving the field unchanged.
                            if (endDate.getTime() < mdate.getTime()) {
                                ToastTool.MyToast(OrderActivity.this, "施工日期不能早于今天！");
                            } else {
                                mOrderChooseTime.setText(result);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Picker positions are indexes: the year is offset from 2000 (2000 is position 0),
                // the month is already zero-based, and the day index starts at 0 for day 1.
                alertDate.getYearView().setInitPosition(year - 2000);
                alertDate.getMonthView().setInitPosition(month);
                alertDate.getDayView().setInitPosition(day - 1);
                alertDate.show();
                break;
            case R.id.tv_order_policy: //施工条款
                intent = new Intent(OrderActivity.this, Activity_shbz.class);
                intent.putExtra("from", "order");
                startActivity(intent);
                break;
            // Normal delivery drops any fast charge, redraws the total and disables the
            // delayed-delivery date.
            case R.id.order_nomal: //常规快递
                clearAll();
                receiveTimeKind = "normal";
                fastDeliveryCharge = 0;
                mOrderOtherCost.setText("￥" + formatNum(fastDeliveryCharge));
                showCount(shopCarProducts);
                mOrderNomal.setBackgroundResource(R.drawable.shsjselected);
                mOrderNomal.setTextColor(Color.rgb(236, 99, 25));
                mOrderChooseTimeSend.setTextColor(Color.rgb(109, 109, 109));
                mOrderChooseTimeSend.setEnabled(false);
                break;
            // Fast delivery gets its charge from the server; the total changes only when that
            // response succeeds, and until then fastDeliveryCharge keeps its current value.
            case R.id.order_fast: //加急快递
                clearAll();
                receiveTimeKind = "fast";
                mOrderFast.setBackgroundResource(R.drawable.shsjselected);
                mOrderFast.setTextColor(Color.rgb(236, 99, 25));
                mOrderChooseTimeSend.setTextColor(Color.rgb(109, 109, 109));
                mOrderChooseTimeSend.setEnabled(false);
                countSkuIdAndBuyCounts();
                // This request sends only the token and buffers, without the address area.
                stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/toAdd",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.v("查询加急费用", s);
                                try {
                                    JSONObject json = new JSONObject(s);
                                    int status = json.getInt("status");
                                    int bizStatus = json.getInt("bizStatus");
                                    Log.v("查询加急费用", "123");
                                    if (status == 0 && bizStatus == 0) {
                                        Object data = json.get("data");
                                        // The charge is parsed only when data is present and not
                                        // empty; otherwise the charge and total stay as they are.
                                        if (!"".equals(data) && data != null) {
                                            JSONObject jsonData = new JSONObject(data.toString());
                                            fastDeliveryCharge = jsonData.getDouble("fastDeliveryCharge");
                                            mOrderOtherCost.setText("￥" + formatNum(fastDeliveryCharge));
                                            showCount(shopCarProducts);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.v("查询加急费用", e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(OrderActivity.this, "主人，网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("token", token);
                        map.put("skuIds", skuIds.toString());
                        map.put("buyCounts", buyCounts.toString());
                        return map;
                    }
                };
                requestQueue.add(stringRequest);
                break;
            case R.id.order_delay: //延时不送
                clearAll();
                // "later" is the kind sent for delayed delivery, and only this option enables the
                // delayed-delivery date field.
                receiveTimeKind = "later";
                fastDeliveryCharge = 0;
                mOrderOtherCost.setText("￥" + formatNum(fastDeliveryCharge));
                showCount(shopCarProducts);
                mOrderDelay.setBackgroundResource(R.drawable.shsjselected);
                mOrderDelay.setTextColor(Color.rgb(236, 99, 25));
                mOrderChooseTimeSend.setTextColor(Color.rgb(236, 99, 25));
                mOrderChooseTimeSend.setEnabled(true);
                break;
            case R.id.tv_order_chooseTime_send: //延时送日期
                alertDate = new AlertView("延时送日期", OrderActivity.this, 2000, 2100, new OnConfirmeListener() {
                    @Override
                    public void result(String result) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                        Date endDate = null;
                        try {
                            endDate = sdf.parse(result);
                            Date mdate = new Date();
                            long mdateTime = mdate.getTime();
                            // lastTime is in seconds: the current time in seconds plus 30 days
                            // (2,592,000 s). The checks below multiply it by 1000 to compare in
                            // milliseconds.
                            long lastTime = mdateTime / 1000 + 30 * 24 * 60 * 60;
                            long endTime = endDate.getTime();/*毫秒*/
                            Log.v("时间毫秒数：", mdateTime + "");
                            Log.v("时间毫秒数：", lastTime + "");
                            Log.v("时间毫秒数：", endTime + "");
                            // endTime is midnight of the picked day and mdateTime is the current
                            // instant, so picking today's date also takes this branch.
                            if (endTime < mdateTime) {
                                ToastTool.MyToast(OrderActivity.this, "延时送日期不能早于今天！");
                            } else if (endTime <= lastTime * 1000 && (endTime > mdateTime)) {
                                mOrderChooseTimeSend.setText(result);
                            } else {
                                // A date past the limit is replaced by now plus 30 days, formatted
                                // in the same pattern, and a toast says so.
                                mOrderChooseTimeSend.setText(sdf.format(lastTime * 1000));
                                ToastTool.MyToast(OrderActivity.this, "亲，最多延时一个月哦！");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                alertDate.getYearView().setInitPosition(year - 2000);
                alertDate.getMonthView().setInitPosition(month);
                alertDate.getDayView().setInitPosition(day - 1);
                alertDate.show();
                break;
            case R.id.btn_order_submit: //提交订单
                // Without an address, only a toast is shown and no request is made.
                if (canCommit) {
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/add",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.v("提交订单", response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        int status = jsonObject.getInt("status");
                                        int bizStatus = jsonObject.getInt("bizStatus");
                                        if (status == 0 && bizStatus == 0) {
                                            String data = jsonObject.getString("data");
                                            JSONObject jsonData = new JSONObject(data);
                                            String orderCode = jsonData.getString("orderCode");
                                            String orderPayAmount = jsonData.getString("orderPayAmount");
                                            // userType "2" opens the success screen, while "0" or
                                            // "1" opens the checkout with the order code and
                                            // amount; for any other value the screen stays open.
                                            if ("2".equals(userType)) {
                                                Intent intent = new Intent(OrderActivity.this, ActivityAttachSuccess.class);
                                                startActivity(intent);
                                                finish();
                                            } else if ("0".equals(userType) || "1".equals(userType)) {
                                                Intent intent = new Intent(OrderActivity.this, CheckStandActivity.class);
                                                intent.putExtra("orderCode", orderCode);
                                                intent.putExtra("orderPayAmount", orderPayAmount);
                                                startActivity(intent);
                                                finish();
                                            }
                                        } else {
                                            ToastTool.MyToast(OrderActivity.this, "提交订单失败！");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastTool.MyToast(OrderActivity.this, "主人，网络出错啦！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", token);
                            // Uses different parameter names than the freight request but the same
                            // buffers, as last rebuilt by a freight or fast-delivery request.
                            map.put("skuID", skuIds.toString());
                            map.put("skuNum", buyCounts.toString());
                            map.put("payMode", "balance");
                            if (!needConstruction) {
                                map.put("isBookingWork", "booking");
                            } else {
                                map.put("isBookingWork", "notbooking");
                            }

                            // Both date fields are parsed and sent as yyyy-MM-dd every time,
                            // whether or not construction or delayed delivery was chosen.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
                            Date bookingWorkDay = null;
                            Date delayDay = null;
                            try {
                                bookingWorkDay = sdf.parse(mOrderChooseTime.getText().toString());
                                delayDay = sdf.parse(mOrderChooseTimeSend.getText().toString());
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                OrderActivity.this.bookingWorkDate = sdf1.format(bookingWorkDay);
                                OrderActivity.this.delayDate = sdf1.format(delayDay);
                            } catch (ParseException e) {
                                // On a parse failure, bookingWorkDate and delayDate keep their
                                // earlier values, which are null before the first successful
                                // parse.
                                e.printStackTrace();
                            }
                            map.put("bookingWorkDate", OrderActivity.this.bookingWorkDate);
                            map.put("receiveTimeKind", receiveTimeKind);
                            map.put("delayDate", OrderActivity.this.delayDate);

                            map.put("memberWords", orderMessage.getText().toString());
                            map.put("receiverID", receiverId + "");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                } else {
                    ToastTool.MyToast(OrderActivity.this, "请填写收货地址！");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Written inside the submit request's getParams and read right after for the parameter map.
     */
    private String bookingWorkDate;
    private String delayDate;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the address manager's back result is handled; its "address" extra is JSON mapped
        // onto AddressDetails.
        if (requestCode == REQUEST_CODE && resultCode == AdressmanageActivity.RESULT_CODE_BACK) {
            AddressDetails addressDetails = gson.fromJson(data.getExtras().getString("address"), AddressDetails.class);
            orderTxshdz.setVisibility(View.GONE);
            orderAddress.setVisibility(View.VISIBLE);
            receiverId = addressDetails.getReceiverID();
            receiverGovAreaID = addressDetails.getReceiverGovAreaID();
            // The area id is set just above, so the freight request sent here reads the new area
            // when Volley calls getParams.
            selectFreight();
            String lxr = addressDetails.getReceiverName();
            String phone = addressDetails.getReceiverPhone();
            String address = addressDetails.getReceiverGovAreaName() + addressDetails.getReceiverAddress();
            String mark = addressDetails.getContractNum();
            mOrderLxr.setText(lxr);
            mOrderPhone.setText(phone);
            mOrderAddress.setText(address);
            mOrderMark.setText(mark);
            // Any returned address allows submit, whether or not initData parsed one.
            canCommit = true;
        }
    }


    /**
     * 将价格格式化为两位小数
     */
    public String formatNum(double price) {
        //定义格式，格式后面的0的位数决定你要精确到小数点后几位。
        DecimalFormat df = new DecimalFormat("######0.00");
        // Always two decimals and at least one integer digit: 5 becomes "5.00", 0.5 becomes
        // "0.50", and 3.14159 becomes "3.14".
        return df.format(price);
    }


    /**
     * 计算并显示购物数量和总价
     */
    private void showCount(List<FlagShopCarProduct> shopCarProducts) {
        // The total is freight plus fast charge plus the sum of memberPrice × buyCount. With
        // freight 10, charge 5 and items 20×2 and 7.5×1, it is 10+5+40+7.5 = 62.5, shown as
        // "￥62.50".
        totalPrice = freight + fastDeliveryCharge;
        for (FlagShopCarProduct f : shopCarProducts) {
            totalPrice = totalPrice + (f.getShopCarProduct().getMemberPrice() *
                    (f.getShopCarProduct().getBuyCount()));
        }
        // Shows the number of product lines, not the sum of quantities: 2 in the example above.
        mOrderCount.setText(shopCarProducts.size() + "");
        mOrderTotal.setText("￥" + formatNum(totalPrice));
    }

}
