/*
 * Shows the details of one photo-based order application, identified by the "applyCode" intent
 * extra. onCreate reads the stored token and base URL, binds the views, then posts to
 * getApplyDetail. On success the first returned record is kept in photoOrderDetails, and
 * addDataToView fills the labels, derives the action button's text and enabled state from the
 * apply status code and the order status code, and binds the picture grid. The button's click
 * handler branches on the same two codes, so it acts only after a load has set them. It either
 * opens the linked order for payment or posts a cancel or delete request; on success that request
 * returns RESULT_CODE_QX to the caller and closes the screen.
 */
package com.seldavik.admin.xjg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.google.gson.reflect.TypeToken;
import com.kymjs.gallery.KJGalleryActivity;
import com.seldavik.adapter.PhotoDetailsGridAdapter;
import com.seldavik.entity.PhotoOrderDetails;
import com.seldavik.entity.PicApply;
import com.seldavik.toolkit.NoScrollGridView;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPhotoOrderDetails extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout podBack;
    private TextView tvStatus;
    private TextView tvReceiveName;
    private TextView tvReceivePhone;
    private TextView tvReceiveAddress;
    private TextView tvMessage;
    private TextView tvResult;
    private TextView btnPod;
    private NoScrollGridView podGridView;
    /**
     * Sent only with the detail request; the cancel and delete requests take the code from the
     * loaded record instead.
     */
    private String applyCode;
    private String token;
    private String url;
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private Gson gson;
    private PhotoOrderDetails photoOrderDetails;
    private PhotoDetailsGridAdapter adapter;
    /**
     * applyStatus and orderStatusCode are copied from the loaded record and read by both the
     * button setup and onClick; they stay null until a load succeeds, so until then onClick
     * matches none of its button branches.
     */
    private String applyStatus;
    private String orderStatusCode;
    /**
     * Result code set when a cancel or delete succeeds, so the screen that started this one can
     * tell the application changed.
     */
    public static final int RESULT_CODE_QX = 150;
    //查看大图
    private String[] imgUrls;
    private int choosePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returngoods);
        applyCode = getIntent().getStringExtra("applyCode");
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        // init must run before initData, because the response callback writes into the views that
        // init looks up.
        init();
        initData();
    }

    private void init() {
        podBack = (RelativeLayout) findViewById(R.id.rel_photo_order_details_back);
        tvStatus = (TextView) findViewById(R.id.tv_photo_order_details_status);
        tvReceiveName = (TextView) findViewById(R.id.tv_photo_order_details_receive_name);
        tvReceivePhone = (TextView) findViewById(R.id.tv_photo_order_details_receive_phone);
        tvReceiveAddress = (TextView) findViewById(R.id.tv_photo_order_details_receive_address);
        tvMessage = (TextView) findViewById(R.id.tv_photo_order_details_message);
        tvResult = (TextView) findViewById(R.id.tv_photo_order_details_result);
        btnPod = (TextView) findViewById(R.id.btn_photo_order_details);
        podGridView = (NoScrollGridView) findViewById(R.id.photo_order_details_gridView);
        podBack.setOnClickListener(this);
        btnPod.setOnClickListener(this);
    }

    private void initData() {
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/apply/getApplyDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("拍照订单详情", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when a key is missing or not numeric; the catch
                    // below only logs it, leaving the screen as laid out.
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    // Only a response with both codes zero counts as success; any other pair is
                    // ignored without a message.
                    if (status == 0 && bizStatus == 0) {
                        // The data field is parsed as a list, but only its first entry is shown;
                        // an empty list leaves the screen as laid out.
                        List<PhotoOrderDetails> photoOrderDetailsList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<PhotoOrderDetails>>() {
                        }.getType());
                        if (!photoOrderDetailsList.isEmpty()) {
                            photoOrderDetails = photoOrderDetailsList.get(0);
                            addDataToView();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure only a toast is shown, and the fields keep their layout
                // defaults.
                ToastTool.MyToast(ActivityPhotoOrderDetails.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded body of the POST.
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("applyCode", applyCode);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void addDataToView() {
        String status = "";
        applyStatus = photoOrderDetails.getApplyStatusCode();
        orderStatusCode = photoOrderDetails.getOrderStatusCode();
        // Apply status codes "1", "2" and "3" select the three review labels; any other code
        // leaves the status label empty.
        if ("1".equals(applyStatus)) {
            status = "订单待审核";
        } else if ("2".equals(applyStatus)) {
            status = "订单审核通过";
        } else if ("3".equals(applyStatus)) {
            status = "订单审核未通过";
        }
        String btnText = "";
        // Order status codes are tested first, so once an order exists its stage decides the
        // label. The apply-status fallbacks apply only while orderStatusCode is null: for example,
        // "3" with a null order code gives the delete label. "cancel" is labelled only when
        // applyStatus is "2"; otherwise the text stays empty.
        if ("to_pay".equals(orderStatusCode)) {
            btnText = "待付款";
        } else if ("paid".equals(orderStatusCode)) {
            btnText = "已付款";
        } else if ("receive".equals(orderStatusCode)) {
            btnText = "交易成功";
        } else if ("erp_pick_goods".equals(orderStatusCode)) {
            btnText = "准备拣货";
        } else if ("erp_out_store".equals(orderStatusCode)) {
            btnText = "已出库";
        } else if ("sign".equals(orderStatusCode)) {
            btnText = "已签收";
        } else if ("refuse_sign".equals(orderStatusCode)) {
            btnText = "拒绝签收";
        } else if ("1".equals(applyStatus) && orderStatusCode == null) {
            btnText = "取消订单";
        } else if ("2".equals(applyStatus) && orderStatusCode == null) {
            btnText = "待客服下单";
        } else if ("3".equals(applyStatus) && orderStatusCode == null) {
            btnText = "删除订单";
        } else if ("2".equals(applyStatus) && "cancel".equals(orderStatusCode)) {
            btnText = "订单已取消";
        }
        tvStatus.setText(status);
        tvReceiveName.setText(photoOrderDetails.getReceiverName());
        tvReceivePhone.setText(photoOrderDetails.getReceiverPhone());
        tvReceiveAddress.setText(photoOrderDetails.getReceiverAddress());
        tvMessage.setText(photoOrderDetails.getRefuseReason());
        tvResult.setText(photoOrderDetails.getDescription());
        // The button is shown only when a label was derived; otherwise its visibility stays as the
        // layout set it.
        if (!"".equals(btnText) && btnText != null) {
            btnPod.setText(btnText);
            btnPod.setVisibility(View.VISIBLE);
        }
        // Enabled for exactly the three cases onClick handles: to_pay, pending review with no
        // order, and rejected with no order. For example, "paid" shows its label but the button
        // stays disabled.
        if ("to_pay".equals(orderStatusCode)) {
            btnPod.setEnabled(true);
        } else if (orderStatusCode == null && "1".equals(applyStatus)) {
            btnPod.setEnabled(true);
        } else if (orderStatusCode == null && "3".equals(applyStatus)) {
            //删除订单
            btnPod.setEnabled(true);
        } else {
            btnPod.setEnabled(false);
        }
        // Held final so the click listener works on the same list the adapter displays.
        final List<PicApply> picApplies = photoOrderDetails.getPicApplyPicList();
        adapter = new PhotoDetailsGridAdapter(this, picApplies);
        podGridView.setAdapter(adapter);
        podGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each relative picture path is prefixed with the base URL. The gallery receives
                // every picture and opens at the tapped position.
                imgUrls = new String[picApplies.size()];
                for (int j = 0; j < picApplies.size(); j++) {
                    imgUrls[j] = url + picApplies.get(j).getPicUrl();
                }
                choosePosition = position;
                toGallery();
            }
        });
    }

    private void toGallery() {
        //点击跳转到画廊
        KJGalleryActivity.toGallery(this, choosePosition, imgUrls);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_photo_order_details_back:
                // Closes without setting a result, so the caller sees no change.
                finish();
                break;
            case R.id.btn_photo_order_details:
                // Branches mirror the enable rules in addDataToView. Pay opens the linked
                // order; a pending application is cancelled.
                if ("to_pay".equals(orderStatusCode)) {
                    // The order details screen receives the linked order code plus the "normal"
                    // value under "from".
                    Intent intent = new Intent(this, ActivityOrderDetails.class);
                    intent.putExtra("orderCode", photoOrderDetails.getOrderCode());
                    intent.putExtra("from", "normal");
                    startActivity(intent);
                } else if (orderStatusCode == null && "1".equals(applyStatus)) {
                    //取消订单
                    doCancel("/app/order/apply/cancel");
                } else if (orderStatusCode == null && "3".equals(applyStatus)) {
                    //删除订单
                    doDelete();
                }
                break;
        }
    }

    //取消订单
    private void doCancel(String path) {
        // Replaces the shared stringRequest field; the detail request already queued is
        // unaffected.
        stringRequest = new StringRequest(Request.Method.POST, url + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("取消订单", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    // A missing "msg" throws JSONException, which is only logged, so the screen
                    // stays open with no toast.
                    String msg = jsonObject.getString("msg");
                    if (status == 0 && bizStatus == 0) {
                        ToastTool.MyToast(ActivityPhotoOrderDetails.this, msg);
                        // The intent only carries the result data; setResult does not start
                        // ActivityPhotoOrder. The caller receives RESULT_CODE_QX when this screen
                        // finishes.
                        Intent intent = new Intent(ActivityPhotoOrderDetails.this, ActivityPhotoOrder.class);
                        setResult(RESULT_CODE_QX, intent);
                        finish();
                    } else {
                        ToastTool.MyToast(ActivityPhotoOrderDetails.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ActivityPhotoOrderDetails.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                // Reads the code from the record loaded by initData, so this request depends on a
                // successful detail load.
                map.put("applyCode", photoOrderDetails.getApplyCode());
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    //删除订单
    private void doDelete() {
        // The same request as doCancel, at the delete endpoint.
        doCancel("/app/order/apply/delete");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads of the queue created in onCreate.
        requestQueue.stop();
    }
}
