/*
 * Loads one return bill's details from the server, fills a fixed detail screen with them, and lets
 * the user cancel a return that is still pending. onCreate reads the bill code from the launching
 * Intent, the token from shared preferences and the base URL, then init binds the views and
 * initData posts the detail request. On success the parsed RefundOrderDetails is stored and
 * addDataToView renders it, saving statusCode, which later decides what the cancel control does in
 * onClick. Confirming in the dialog posts the cancel request, and a successful reply calls
 * initData again to reload the screen.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.seldavik.entity.RefundOrderDetails;
import com.seldavik.entity.SkuProperty;
import com.seldavik.entity.StatusList;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货详情
 */
public class ActivityThDetails extends Activity implements View.OnClickListener {

    /**
     * Visibility of these three sections is set only by addDataToView, according to the status
     * code.
     */
    private RelativeLayout refundApplyBack, refundApplySuccess, refundApplyCancel,refundRefuseReason;

    /**
     * tvSuccess shows the refund amount for payback states, and tvSuccessTitle is relabelled only
     * for payback_accept; btnCancel is a TextView used as a clickable cancel control.
     */
    private TextView tvSuccess, btnCancel, tvSuccessTitle;
    private ImageView refundApplyImg, refundApplyImg1, refundApplyImg2, refundApplyImg3, refundApplyImg4,
            productImg;

    /**
     * Connector bars between the four progress steps; each pair turns orange only when the status
     * entry for the step after it exists.
     */
    private TextView line1,line2,line3,line4,line5,line6;

    /**
     * Status, date and time fields for up to four progress steps, filled in order from the
     * server's status list.
     */
    private TextView tvStatus1, tvStatus2, tvStatus3, tvStatus4,
            tvDate1, tvDate2, tvDate3, tvDate4,
            tvTime1, tvTime2, tvTime3, tvTime4,
            tvReceiveName, tvReceivePhone, tvReceiveAddress, tvReceiveMark,
            tvProductName, tvProperty, tvBuyCounts, tvPrice, tvReturnReason,tvRefuseReason;

    private TextView tvProductAmount, tvOrderCode, tvOrderTime, tvTotalCount, tvTotalPrice,  tvPayMode, tvReturnMode;

    /**
     * statusCode is null until the first detail reply has been rendered, so a cancel click before
     * then matches no branch in onClick and does nothing.
     */
    private String returnBillCode, token, url, statusCode;

    /**
     * One queue per activity, shared by the detail request and the cancel request.
     */
    private RequestQueue requestQueue;
    /**
     * Reassigned by both initData and doCancel, so it only holds the most recently built request.
     */
    private StringRequest stringRequest;

    private Gson gson;
    private RefundOrderDetails refundOrderDetails;
    /**
     * Dialog from the last confirmation shown; the alert_qx and alert_qd cases dismiss it, so
     * those clicks depend on it having been shown first.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refundapply);

        // Both the detail and the cancel request send this code, so the caller must put it in the
        // Intent.
        returnBillCode = getIntent().getStringExtra("returnBillCode");
        // Falls back to an empty string when no token is stored; that value is still sent with
        // each request.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);

        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();

        // init must run before initData, because the response callback writes into the views that
        // init looks up.
        init();
        initData();
    }

    /**
     * Binds every view once; only the back row and the cancel control get listeners here, the
     * dialog buttons get theirs when the dialog is built.
     */
    private void init() {

        refundApplyBack = (RelativeLayout) findViewById(R.id.rel_refund_apply_back);
        refundApplySuccess = (RelativeLayout) findViewById(R.id.rel_refund_apply_success); //显示实退、应退
        refundApplyCancel = (RelativeLayout) findViewById(R.id.rel_refund_apply_cancel); //显示取消退货按钮
        refundRefuseReason = (RelativeLayout) findViewById(R.id.rel_indent_refuseReason);

        tvSuccess = (TextView) findViewById(R.id.tv_refund_apply_returnMoney);
        btnCancel = (TextView) findViewById(R.id.btn_refund_apply_cancel);
        tvSuccessTitle = (TextView) findViewById(R.id.textView65);

        refundApplyImg = (ImageView) findViewById(R.id.refund_apply_img);
        refundApplyImg1 = (ImageView) findViewById(R.id.refund_apply_img1);
        refundApplyImg2 = (ImageView) findViewById(R.id.refund_apply_img2);
        refundApplyImg3 = (ImageView) findViewById(R.id.refund_apply_img3);
        refundApplyImg4 = (ImageView) findViewById(R.id.refund_apply_img4);
        productImg = (ImageView) findViewById(R.id.frag_order_img);

        line1 = (TextView) findViewById(R.id.tv_refund_apply_line1);
        line2 = (TextView) findViewById(R.id.tv_refund_apply_line2);
        line3 = (TextView) findViewById(R.id.tv_refund_apply_line3);
        line4 = (TextView) findViewById(R.id.tv_refund_apply_line4);
        line5 = (TextView) findViewById(R.id.tv_refund_apply_line5);
        line6 = (TextView) findViewById(R.id.tv_refund_apply_line6);


        tvStatus1 = (TextView) findViewById(R.id.tv_refund_status1);
        tvStatus2 = (TextView) findViewById(R.id.tv_refund_status2);
        tvStatus3 = (TextView) findViewById(R.id.tv_refund_status3);
        tvStatus4 = (TextView) findViewById(R.id.tv_refund_status4);

        tvDate1 = (TextView) findViewById(R.id.tv_refund_date1);
        tvDate2 = (TextView) findViewById(R.id.tv_refund_date2);
        tvDate3 = (TextView) findViewById(R.id.tv_refund_date3);
        tvDate4 = (TextView) findViewById(R.id.tv_refund_date4);

        tvTime1 = (TextView) findViewById(R.id.tv_refund_time1);
        tvTime2 = (TextView) findViewById(R.id.tv_refund_time2);
        tvTime3 = (TextView) findViewById(R.id.tv_refund_time3);
        tvTime4 = (TextView) findViewById(R.id.tv_refund_time4);

        tvReceiveName = (TextView) findViewById(R.id.tv_refund_apply_receiverName);
        tvReceivePhone = (TextView) findViewById(R.id.tv_refund_apply_receiverPhone);
        tvReceiveAddress = (TextView) findViewById(R.id.tv_refund_apply_receiverAddress);
        tvReceiveMark = (TextView) findViewById(R.id.tv_refund_apply_receiverMark);

        tvProductName = (TextView) findViewById(R.id.frag_order_product_name);
        tvProperty = (TextView) findViewById(R.id.frag_order_property);
        tvBuyCounts = (TextView) findViewById(R.id.frag_order_buy_counts);
        tvPrice = (TextView) findViewById(R.id.frag_order_price);
        tvProductAmount = (TextView) findViewById(R.id.tv_refund_apply_productAmount);
        tvPayMode = (TextView) findViewById(R.id.tv_refund_apply_payMode);
        tvReturnMode = (TextView) findViewById(R.id.tv_refund_apply_refundMode);
        tvReturnReason = (TextView) findViewById(R.id.tv_refund_apply_reason);
        tvRefuseReason = (TextView) findViewById(R.id.tv_refund_refuse_reason);

        tvOrderCode = (TextView) findViewById(R.id.tv_refund_apply_orderCode);
        tvOrderTime = (TextView) findViewById(R.id.tv_refund_apply_orderTime);
        tvTotalCount = (TextView) findViewById(R.id.tv_refund_apply_productCounts);
        tvTotalPrice = (TextView) findViewById(R.id.tv_refund_apply_totalPrice);

        refundApplyBack.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Posts token and returnBillCode to the detail endpoint; Volley delivers the reply on the main
     * thread, so addDataToView can update views directly. It runs again after a successful cancel,
     * re-rendering over the existing views.
     */
    private void initData() {
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/ro/getDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("退货详情", s);
                        JSONObject json;
                        try {
                            json = new JSONObject(s);
                            // Both status and bizStatus must be 0; any other pair leaves the
                            // screen as it was with no message, and a missing key throws a
                            // JSONException that is only printed.
                            int status = json.getInt("status");
                            int bizStatus = json.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                // The data field is itself read as a JSON string and mapped by
                                // Gson onto the detail entity.
                                refundOrderDetails = gson.fromJson(json.getString("data"), RefundOrderDetails.class);
                                addDataToView();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures only show a generic toast; nothing is retried.
                        ToastTool.MyToast(ActivityThDetails.this,"主人，网络出错啦！");
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                map.put("returnBillCode",returnBillCode);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Expects refundOrderDetails to be set; the status list and SKU property list are iterated
     * directly, so both must be non-null in the reply.
     */
    private void addDataToView() {
        statusCode = refundOrderDetails.getStatusCode();
        // Several codes share one image: return_accept, payback_accept and instore all use
        // pic_tgsh, return_refuse and payback_refuse both use pic_wtg, and any unknown code falls
        // back to bg_sp.
        int id = 0;

        if ("payback".equals(statusCode)){
            id = R.drawable.pic_tkcg;
        }else if ("return_accept".equals(statusCode)){
            id = R.drawable.pic_tgsh;
        }else if ("apply".equals(statusCode)){
            id = R.drawable.pic_dsh;
        }else if ("return_refuse".equals(statusCode)){
            id = R.drawable.pic_wtg;
        }else if ("cancel".equals(statusCode)){
            id = R.drawable.pic_thqx;
        }else if ("payback_accept".equals(statusCode)){
            id = R.drawable.pic_tgsh;
        }else if ("payback_refuse".equals(statusCode)){
            id = R.drawable.pic_wtg;
        }else if ("instore".equals(statusCode)){
            id = R.drawable.pic_tgsh;
        }else {
            id = R.drawable.bg_sp;
        }
        refundApplyImg.setImageResource(id); //订单状态

        // apply shows the cancel section, payback and payback_accept show the amount block
        // (payback keeps the layout's label), and cancel hides the cancel section; other codes
        // leave visibility unchanged, so a reload that returns cancel hides a section an earlier
        // apply render had shown.
        if ("apply".equals(statusCode)){
            refundApplyCancel.setVisibility(View.VISIBLE);
        }else if ("payback".equals(statusCode)){
            tvSuccess.setText("￥" +refundOrderDetails.getPaybackApplyAmount());
            refundApplySuccess.setVisibility(View.VISIBLE);
        }else if ("payback_accept".equals(statusCode)){
            tvSuccessTitle.setText("应退金额：");
            tvSuccess.setText("￥" +refundOrderDetails.getPaybackApplyAmount());
            refundApplySuccess.setVisibility(View.VISIBLE);
        }else if ("cancel".equals(statusCode)){
            refundApplyCancel.setVisibility(View.GONE);
        }

        // Only the first four entries are drawn and extras are ignored; entry i fills step i+1,
        // marks its dot red and, from the second entry on, colours the two bars leading to it.
        List<StatusList> statusList = refundOrderDetails.getStatusList();
        int size = statusList.size();
        for (int i = 0; i < size; i++) {
            if (i == 0){
                StatusList s = statusList.get(i);
                String date = s.getReturnStatusTime();
                // The part before the first space goes to the date field and the part after it to
                // the time field, so returnStatusTime must contain a space for index 1 to exist.
                String[] dateAndTime = date.split(" ");
                tvStatus1.setText(s.getReturnStatusDetail());
                tvDate1.setText(dateAndTime[0]);
                tvTime1.setText(dateAndTime[1]);
                refundApplyImg1.setImageResource(R.drawable.pic_lc_red);
            }else if (i == 1){
                StatusList s = statusList.get(i);
                String date = s.getReturnStatusTime();
                String status = s.getReturnStatusDetail();
                String[] dateAndTime = date.split(" ");
                // Text before the 【 marker becomes the step label; if the marker is present the
                // split yields more than one part, so the full detail, marker included, is shown
                // as the refusal reason. For a detail of the form A【B】 the parts are A and B】, the
                // label is A and the reason is the whole A【B】.
                String[] statusParts = status.split("【");
                tvStatus2.setText(statusParts[0]);
                tvDate2.setText(dateAndTime[0]);
                tvTime2.setText(dateAndTime[1]);
                refundApplyImg2.setImageResource(R.drawable.pic_lc_red);
                line1.setBackgroundColor(Color.rgb(236, 99, 25));
                line2.setBackgroundColor(Color.rgb(236, 99, 25));
                if (statusParts.length != 1){
                    tvRefuseReason.setText(status);
                    refundRefuseReason.setVisibility(View.VISIBLE);
                    tvRefuseReason.setVisibility(View.VISIBLE);
                }
            }else if (i == 2){
                StatusList s = statusList.get(i);
                String date = s.getReturnStatusTime();
                String status = s.getReturnStatusDetail();
                String[] dateAndTime = date.split(" ");
                // Same handling as step 2; if both steps carry the marker, this step's text
                // replaces the earlier reason because both write the same field.
                String[] statusParts = status.split("【");
                tvStatus3.setText(statusParts[0]);
                tvDate3.setText(dateAndTime[0]);
                tvTime3.setText(dateAndTime[1]);
                refundApplyImg3.setImageResource(R.drawable.pic_lc_red);
                line3.setBackgroundColor(Color.rgb(236, 99, 25));
                line4.setBackgroundColor(Color.rgb(236, 99, 25));
                if (statusParts.length != 1) {
                    tvRefuseReason.setText(status);
                    refundRefuseReason.setVisibility(View.VISIBLE);
                    tvRefuseReason.setVisibility(View.VISIBLE);
                }
            }else if (i == 3){
                // Step 4 shows its detail unsplit, so a marker here never reveals the refusal
                // section.
                StatusList s = statusList.get(i);
                String date = s.getReturnStatusTime();
                String[] dateAndTime = date.split(" ");
                tvStatus4.setText(s.getReturnStatusDetail());
                tvDate4.setText(dateAndTime[0]);
                tvTime4.setText(dateAndTime[1]);
                refundApplyImg4.setImageResource(R.drawable.pic_lc_red);
                line5.setBackgroundColor(Color.rgb(236, 99, 25));
                line6.setBackgroundColor(Color.rgb(236, 99, 25));
            }
        }

        tvReceiveName.setText(refundOrderDetails.getReceiverName());
        tvReceivePhone.setText(refundOrderDetails.getReceiverPhone());
        tvReceiveAddress.setText(refundOrderDetails.getReceiverAddress());
        // The mark field is filled from the contract number.
        tvReceiveMark.setText(refundOrderDetails.getContractNum());

        // The image path is appended to the base URL, so getFirstPic is expected to be relative;
        // backdefault shows while loading and when loading fails.
        Glide.with(this) //产品图片
                .load(url + refundOrderDetails.getFirstPic())
                .centerCrop()
                .placeholder(R.drawable.backdefault)
                .error(R.drawable.backdefault)
                .into(productImg);

        tvProductName.setText(refundOrderDetails.getGoodsName());

        // Each property becomes name:value followed by a semicolon, so colour red and size L give
        // "colour:red;size:L;" with a trailing semicolon.
        StringBuffer sb = new StringBuffer();
        List<SkuProperty> skuProperties = refundOrderDetails.getSkuProperty();
        for (SkuProperty sp : skuProperties) {
            sb.append(sp.getPropertyName() + ":" + sp.getPropertyValue() + ";");
        }
        tvProperty.setText(sb.toString());

        tvBuyCounts.setText("x" + refundOrderDetails.getSkuCount());
        tvPrice.setText("￥"+refundOrderDetails.getSkuUnitPrice());
        // paybackApplyAmount also feeds the total price and, in payback states, the success
        // amount.
        tvProductAmount.setText("￥" + refundOrderDetails.getPaybackApplyAmount());

        // Literal-first equals keeps a null pay mode from throwing; null or unknown modes leave
        // the field empty.
        String payMode = refundOrderDetails.getPayMode();
        String payModeText = "";
        if ("alipay".equals(payMode)){
            payModeText = "支付宝支付";
        }else if ("wechat".equals(payMode)){
            payModeText = "微信支付";
        }else if ("balance".equals(payMode)){
            payModeText = "余额支付";
        }else if ("jd".equals(payMode)){
            payModeText = "匠豆支付";
        }else if ("when_receive".equals(payMode)){
            payModeText = "货到付款";
        }

        tvPayMode.setText(payModeText);

        // Same pattern as the pay mode: null or unknown return ways show an empty field.
        String backMode = refundOrderDetails.getSkuBackWay();
        String backModeText = "";
        if ("merchantPick".equals(backMode)){
            backModeText = "上门取货";
        }else if ("customerDelivery".equals(backMode)){
            backModeText = "送货至仓库";
        }
        tvReturnMode.setText(backModeText);
        tvReturnReason.setText(refundOrderDetails.getReturnReason());
        tvOrderCode.setText(refundOrderDetails.getOrderCode());
        tvOrderTime.setText(refundOrderDetails.getReturnBillCode());
        // Concatenating with "" turns the count into text, so setText shows it as a string rather
        // than reading a numeric count as a resource id.
        tvTotalCount.setText(refundOrderDetails.getSkuCount()+"");
        tvTotalPrice.setText("￥" + refundOrderDetails.getPaybackApplyAmount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_refund_apply_back:
                finish();
                break;
            case R.id.btn_refund_apply_cancel:
                if ("apply".equals(statusCode)){
                    AlertDialog.Builder build = new AlertDialog.Builder(this);
                    // Inflated with no parent because the AlertDialog supplies the container once
                    // the view is set.
                    final View view = LayoutInflater.from(this).inflate(R.layout.alert_shop_car, null);
                    TextView title = (TextView) view.findViewById(R.id.tv_alert_title);
                    TextView content = (TextView) view.findViewById(R.id.tv_alert_content);
                    Button btnCancel = (Button) view.findViewById(R.id.alert_qx);
                    Button btnSubmit = (Button) view.findViewById(R.id.alert_qd);

                    title.setText("确认取消");
                    content.setText("是否要取消退货？");
                    btnCancel.setOnClickListener(this);
                    btnSubmit.setOnClickListener(this);

                    build.setView(view);
                    build.create();
                    // The dialog from create() is discarded; show() builds and shows its own, and
                    // that is the one stored for dismissing.
                    dialog = build.show();

                }else if ("cancel".equals(statusCode)){
                    doApply();
                }

                break;
            case R.id.alert_qx:
                dialog.dismiss();
                break;
            case R.id.alert_qd:
                // doCancel only enqueues the request, so the dialog closes at once without waiting
                // for the reply.
                doCancel();
                dialog.dismiss();
                break;
        }
    }

    private void doApply() {
    }

    /**
     * Posts the same token and bill code to the cancel endpoint; on success it shows the server's
     * message and reloads the details, while a JSON problem is only printed.
     */
    private void doCancel() {
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/ro/cancel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("取消退货",s);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(s);
                            int status = json.getInt("status");
                            int bizStatus = json.getInt("bizStatus");
                            // msg is read before the status check, so a reply without it throws
                            // even when status or bizStatus is non-zero.
                            String msg = json.getString("msg");
                            if (status == 0 && bizStatus == 0){
                                ToastTool.MyToast(ActivityThDetails.this,msg);
                                initData();  //刷新退货详情页面
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(ActivityThDetails.this,"主人，网络出错啦！");
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token",token);
                map.put("returnBillCode",returnBillCode);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

}
