/*
 * Shows the cart of the user whose token is stored as a paged, swipe-to-delete list, where rows
 * can be ticked, have their quantity changed, be checked out, be moved to a product library or be
 * deleted. onCreate binds the views and calls sendRequest, which loads page 1, and pull-up loading
 * in onLoadMore appends later pages to the same list. Every row lives in flagShopCarProducts,
 * which the adapter displays and which is only ever changed in place. Ticks and count changes come
 * back through adapter callbacks into updateCheckAll and showCount, which rebuild
 * checkShopCarProducts and the total. Each server call is a Volley POST carrying the token, and
 * the code reads status and bizStatus from the JSON reply.
 */
package com.seldavik.admin.xjg;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.seldavik.adapter.SlideViewAdapter;
import com.seldavik.entity.FlagShopCarProduct;
import com.seldavik.entity.ShopCarProduct;
import com.seldavik.toolkit.ListSlideView;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the toolbar buttons and also for the buttons inside
 * both confirmation dialogs, so every click arrives in onClick and is routed by view id.
 */
public class ShopCarActivity extends AppCompatActivity implements View.OnClickListener {
    private ListSlideView lsv;// 购物车商品
    private RelativeLayout shopCarBack;// 购物车返回
    private RelativeLayout shopCarEdit;// 编辑全部
    private RelativeLayout shopCarCheckAll;// 选择全部
    private ImageView shopCarImg;
    private LinearLayout shopCarCount;// 结算
    private RelativeLayout shopCarYrcpk;// 移入产品库
    private RelativeLayout shopCarDelete;// 删除
    private LinearLayout jieSuan;
    private LinearLayout shanChu;
    private LinearLayout shopCarDetails;
    /**
     * Holds whichever confirmation dialog was shown last, so the matching cancel or confirm case
     * in onClick can dismiss it.
     */
    private Dialog dialog;
    private Gson gson;
    private PullToRefreshLayout pullToRefreshLayout;
    private RequestQueue requestQueue;
    private StringRequest shopCarStringRequest;
    private StringRequest addressStringRequest;
    private StringRequest deleteStringRequest;
    private SlideViewAdapter adapter;
    private TextView tvEditAll;
    private TextView tvJieSuan;
    private TextView tvHeji;
    private TextView shopCarNoProduct;
    /**
     * True while the bottom bar shows the checkout strip; false while it shows the delete strip.
     */
    private boolean isEditAll = true;
    /**
     * True means the next tap on select-all ticks every row; false means it clears them. It is
     * always the opposite of whether the icon currently shows selected.
     */
    private boolean isCheckAll = true;
    private boolean isPiLiang = false;
    /**
     * Index of the row whose swipe-delete was tapped, saved by the remove listener and read later,
     * when the single-delete request builds its body and when its reply arrives.
     */
    private int deletePosition;
    private int totalCount;
    /**
     * Page count reported by the last successful list reply; onLoadMore stops asking once
     * currentPage would go past it.
     */
    private int totalPage;
    /**
     * The last page that has been loaded or is being loaded; sendRequest resets it to 1.
     */
    private int currentPage;
    private long time;
    private String token;
    private String url;
    private String defaultAddress;
    /**
     * Holds one later page parsed in onLoadMore, only long enough to wrap its products and work
     * out the scroll position.
     */
    private List<ShopCarProduct> cacheShopCarProducts;
    /**
     * Products parsed from page 1, before they are wrapped with a tick flag.
     */
    private List<ShopCarProduct> shopCarProducts;
    /**
     * The adapter's backing list, one tick flag plus product per row. Code mutates it with clear,
     * add and remove and then notifies the adapter; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<FlagShopCarProduct> flagShopCarProducts;
    /**
     * The ticked rows, rebuilt from flagShopCarProducts by getCheckProduct before each use; its
     * entries are the same objects as in the backing list.
     */
    private List<FlagShopCarProduct> checkShopCarProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshopcar);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        // The token falls back to an empty string when none is stored, and is sent as-is with
        // every request.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        // Views must be bound before initData, because initData hands the adapter to lsv and the
        // list reply writes to the empty-state and detail views.
        init();
        initData();
    }

    private void initData() {
        shopCarProducts = new ArrayList<>();
        flagShopCarProducts = new ArrayList<>();
        cacheShopCarProducts = new ArrayList<>();
        checkShopCarProducts = new ArrayList<>();
        // The adapter receives the flagShopCarProducts instance itself, which is why the rest of
        // the class only changes that list in place.
        adapter = new SlideViewAdapter(this, flagShopCarProducts);
        lsv.setAdapter(adapter);
        sendRequest();
    }

    private void sendRequest() {
        // Resets paging so that later pull-up loads continue from page 2.
        currentPage = 1;
        // Empties the visible list at once, so old rows are not shown while page 1 is loading and
        // the new page does not get appended after them.
        flagShopCarProducts.clear();
        adapter.notifyDataSetChanged();
        shopCarProducts.clear();
        // Fetches page 1 of the cart. If the parse or the status check fails, the lists stay empty
        // and no rows are shown.
        shopCarStringRequest = new StringRequest(Request.Method.POST, url + "/app/cart/getGoodsList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("购物车列表", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    String data = json.getString("data");
                    if (status == 0 && bizStatus == 0) {
                        JSONObject jsonData = new JSONObject(data);
//                        总条数
                        totalCount = jsonData.getInt("totalCount");
//                        总页数
                        totalPage = jsonData.getInt("totalPage");
                        String pageList = jsonData.getString("pageList");
                        // Only the exact text of an empty JSON array counts as an empty cart; any
                        // other pageList text goes down the parsing path.
                        if ("[]".equals(pageList)) {
                            shopCarNoProduct.setVisibility(View.VISIBLE);
                            shopCarDetails.setVisibility(View.GONE);
                        } else {
                            shopCarNoProduct.setVisibility(View.GONE);
                            shopCarDetails.setVisibility(View.VISIBLE);
                            // This assigns a new list, which is allowed because the adapter does
                            // not hold shopCarProducts. Each product is wrapped unticked, and
                            // updateCheckAll then sets the select-all icon from those flags.
                            shopCarProducts = gson.fromJson(pageList, new TypeToken<List<ShopCarProduct>>() {
                            }.getType());
                            for (ShopCarProduct sp : shopCarProducts) {
                                flagShopCarProducts.add(new FlagShopCarProduct(false, sp));
                            }
                            // On a fresh load every flag is false, so with one or more rows this
                            // shows the unselected icon and sets isCheckAll to true.
                            updateCheckAll();
                            showCount();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ShopCarActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                // This request always asks for page 1; later pages come from the separate request
                // built in onLoadMore.
                map.put("currentPage", "" + 1);
                return map;
            }
        };
        requestQueue.add(shopCarStringRequest);
    }

    private void init() {
        // Looks up each view by id and registers this activity as the click listener on the six
        // toolbar and bottom-bar controls.
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.shop_car_pullToRefreshLayout);
        lsv = (ListSlideView) findViewById(R.id.lv_indent);
        shopCarBack = (RelativeLayout) findViewById(R.id.shop_car_top_back);
        shopCarEdit = (RelativeLayout) findViewById(R.id.shop_car_editAll);
        shopCarCheckAll = (RelativeLayout) findViewById(R.id.shop_car_check_all);
        shopCarCount = (LinearLayout) findViewById(R.id.shop_car_count);
        shopCarYrcpk = (RelativeLayout) findViewById(R.id.shop_car_yrcpk);
        shopCarDelete = (RelativeLayout) findViewById(R.id.shop_car_delete);
        shopCarImg = (ImageView) findViewById(R.id.shop_car_check_all_img);
        shopCarBack.setOnClickListener(this);
        shopCarEdit.setOnClickListener(this);
        shopCarCheckAll.setOnClickListener(this);
        shopCarCount.setOnClickListener(this);
        shopCarYrcpk.setOnClickListener(this);
        shopCarDelete.setOnClickListener(this);
        // jieSuan holds the checkout strip and shanChu the delete strip; the edit toggle in
        // onClick shows one and hides the other.
        jieSuan = (LinearLayout) findViewById(R.id.shop_car_jiesuan_lin);
        shanChu = (LinearLayout) findViewById(R.id.shop_car_shanchu_lin);
        shopCarDetails = (LinearLayout) findViewById(R.id.shop_car_details);
        tvEditAll = (TextView) findViewById(R.id.shop_car_edit);
        tvJieSuan = (TextView) findViewById(R.id.shop_car_jiesuan);
        tvHeji = (TextView) findViewById(R.id.shop_car_heji);
        shopCarNoProduct = (TextView) findViewById(R.id.shop_car_noProduct);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//            编辑全部
            case R.id.shop_car_editAll:
                // Switches the bottom bar between checkout mode and edit mode. Row ticks are kept
                // across the switch, so rows selected before entering edit mode are the ones
                // delete and move-to-library act on.
                if (isEditAll) {
                    tvEditAll.setText("完成");
                    isEditAll = false;
                    jieSuan.setVisibility(View.GONE);
                    shanChu.setVisibility(View.VISIBLE);
                } else {
                    tvEditAll.setText("编辑全部");
                    isEditAll = true;
                    jieSuan.setVisibility(View.VISIBLE);
                    shanChu.setVisibility(View.GONE);
                }
                break;
//            返回
            case R.id.shop_car_top_back:
                finish();
                break;
//            全选
            case R.id.shop_car_check_all:
                // isCheckAll true means this tap selects every row. Afterwards it flips so the
                // next tap clears them. updateCheckAll keeps the flag in line when rows are ticked one
                // at a time.
                if (isCheckAll) {
                    shopCarImg.setImageResource(R.drawable.button_selected);
                    for (int i = 0; i < flagShopCarProducts.size(); i++) {
                        flagShopCarProducts.get(i).setMflag(true);
                    }
                    // The total is recalculated before isCheckAll flips, so it already counts
                    // every row as ticked.
                    showCount();
                    isCheckAll = false;
                } else {
                    shopCarImg.setImageResource(R.drawable.button_qx);
                    for (int i = 0; i < flagShopCarProducts.size(); i++) {
                        flagShopCarProducts.get(i).setMflag(false);
                    }
                    showCount();
                    isCheckAll = true;
                }
                // The rows redraw from the changed flags only after this notify.
                adapter.notifyDataSetChanged();
                break;
//            结算
            case R.id.shop_car_count:
                // Refreshes checkShopCarProducts from the current ticks so that checkout sends
                // exactly the rows ticked now.
                getCheckProduct();
                if (checkShopCarProducts.size() == 0) {
                    ToastTool.MyToast(this, "亲，您还未选择需要结算的商品哦！");
                } else {
                    Intent intent = new Intent(this, OrderActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the list of ticked rows, each holding its product with the buyCount
                    // set in this screen, to the order screen.
                    bundle.putSerializable("selectProducts", (Serializable) checkShopCarProducts);
                    intent.putExtras(bundle);
                    // defaultAddress is null until the address request started in onResume returns
                    // data, and empty when the server reports bizStatus 1.
                    intent.putExtra("defaultAddress", defaultAddress);
                    startActivity(intent);
                }
                break;
//            移入产品库
            case R.id.shop_car_yrcpk:
                getCheckProduct();
                if (checkShopCarProducts.size() == 0) {
                    ToastTool.MyToast(this, "您还未选择商品！");
                } else {
                    // Joins the goods ids of the ticked rows with commas and no trailing comma:
                    // ticked ids 12, 15 and 20 become "12,15,20".
                    StringBuffer sb = new StringBuffer();
                    int size = checkShopCarProducts.size();
                    for (int i = 0; i < size; i++) {
                        if (i < size - 1) {
                            sb.append(checkShopCarProducts.get(i).getShopCarProduct().getGoodsId() + ",");
                        } else {
                            sb.append(checkShopCarProducts.get(i).getShopCarProduct().getGoodsId());
                        }
                    }
                    // Reuses the shopCarStringRequest field. The reply only shows the server's msg
                    // text as a toast, whatever the status, and leaves the list and ticks as they
                    // were.
                    shopCarStringRequest = new StringRequest(Request.Method.POST, url + "/app/member/goodLibs/add", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("批量加入产品库", s);
                            try {
                                JSONObject json = new JSONObject(s);
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                String msg = json.getString("msg");
                                ToastTool.MyToast(ShopCarActivity.this, msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastTool.MyToast(ShopCarActivity.this, "主人，网络出错啦！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", token);
                            // The anonymous request reads sb when Volley builds the body; sb is
                            // never reassigned, so the captured reference stays valid.
                            map.put("goodsID", sb.toString());
                            return map;
                        }
                    };
                    requestQueue.add(shopCarStringRequest);
                }
                break;
//            删除
            case R.id.shop_car_delete:
                // Takes a snapshot of the ticked rows here; the confirm case later uses this same
                // snapshot, both for the skuIds it sends and for the rows it removes.
                getCheckProduct();
                if (checkShopCarProducts.size() == 0) {
                    ToastTool.MyToast(this, "您还未选择商品！");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View view = LayoutInflater.from(this).inflate(R.layout.alert_shop_car, null);
                    Button btn_qd = (Button) view.findViewById(R.id.alert_qd);
                    Button btn_qx = (Button) view.findViewById(R.id.alert_qx);
                    TextView tvContent = (TextView) view.findViewById(R.id.tv_alert_content);
                    // The prompt shows the count of that snapshot, for example three ticked rows
                    // give a question about deleting 3 items.
                    tvContent.setText("是否删除" + checkShopCarProducts.size() + "个商品？");
                    // Both buttons send their clicks back to this activity, which handles them in
                    // the alert_qd and alert_qx cases below.
                    btn_qd.setOnClickListener(this);
                    btn_qx.setOnClickListener(this);
                    builder.setView(view);
                    builder.setCancelable(true);
                    builder.create();
                    // show() returns the dialog that is now on screen, and it is kept in the field
                    // so either button can dismiss it.
                    dialog = builder.show();
                }
                break;
//            取消
            case R.id.alert_qx:
                dialog.dismiss();
                break;
//            确定
            case R.id.alert_qd:
                dialog.dismiss();
                // Builds a comma-joined list of skuIds, not goods ids, for the cart delete
                // endpoint, in the same way as the move-to-library case.
                StringBuffer sb = new StringBuffer();
                int size = checkShopCarProducts.size();
                for (int i = 0; i < size; i++) {
                    if (i < size - 1) {
                        sb.append(checkShopCarProducts.get(i).getShopCarProduct().getSkuId() + ",");
                    } else {
                        sb.append(checkShopCarProducts.get(i).getShopCarProduct().getSkuId());
                    }
                }
                deleteStringRequest = new StringRequest(Request.Method.POST, url + "/app/cart/delete", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("批量删除", s);
                        try {
                            JSONObject json = new JSONObject(s);
                            int status = json.getInt("status");
                            int bizStatus = json.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                Intent intent = new Intent();
                                intent.setAction("com.seldavik.main.carTotal");
                                // Sends a broadcast with this action after the server confirms the
                                // delete, so receivers registered for it elsewhere in the app can
                                // refresh.
                                sendBroadcast(intent);
                                // Copies the rows and then refills the same list instance with
                                // only the rows that were not deleted. Each entry in
                                // checkShopCarProducts is the same object taken from this list, so
                                // contains finds it. For example, rows A, B and C with B ticked
                                // leave A and C.
                                List<FlagShopCarProduct> clones = new ArrayList<>();
                                clones.addAll(flagShopCarProducts);
                                flagShopCarProducts.clear();
                                for (FlagShopCarProduct f : clones) {
                                    boolean isExists = checkShopCarProducts.contains(f);
                                    if (!isExists) {
                                        flagShopCarProducts.add(f);
                                    }
                                }
                                // An empty page does not mean the cart is empty, because more
                                // pages may exist on the server, so page 1 is fetched again and
                                // the empty-state view is chosen from that reply.
                                if (flagShopCarProducts.size() == 0) {
//                                    如果做完删除,集合的长度=0,就再重新获取数据
                                    sendRequest();
                                } else {
                                    // Only unticked rows remain here, so this shows the unselected
                                    // icon and the total becomes zero items.
                                    updateCheckAll();
                                    showCount();
                                    adapter.notifyDataSetChanged();
                                }
                                ToastTool.MyToast(ShopCarActivity.this, "商品删除成功！");
                            } else {
                                // On a server-side failure the list and the ticks stay as they
                                // were, so the user can retry with the same selection.
                                ToastTool.MyToast(ShopCarActivity.this, "删除失败，请重试！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(ShopCarActivity.this, "主人，网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("token", token);
                        map.put("skuId", sb.toString());
                        return map;
                    }
                };
                requestQueue.add(deleteStringRequest);
                break;
//            删除单个商品(取消)
            case R.id.alert_receive_qx:
                // Cancel on the single-item dialog that the swipe remove listener opens in
                // onResume.
                dialog.dismiss();
                break;
//            删除单个商品(确定)
            case R.id.alert_receive_qd:
                dialog.dismiss();
                // Deletes only the row at deletePosition. Unlike the batch delete, a failed status
                // gives no message and the row stays in place.
                deleteStringRequest = new StringRequest(Request.Method.POST, url + "/app/cart/delete", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("商品删除", s);
                        try {
                            JSONObject jsonDelete = new JSONObject(s);
                            int status = jsonDelete.getInt("status");
                            int bizStatus = jsonDelete.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                Intent intent = new Intent();
                                intent.setAction("com.seldavik.main.carTotal");
                                sendBroadcast(intent);
                                ToastTool.MyToast(ShopCarActivity.this, "商品已成功删除！");
                                // Closes the swiped-open row before its item is removed, so the
                                // open state does not carry over to the row that moves into that
                                // slot.
                                lsv.slideBack();
                                // Removing by index relies on deletePosition still pointing at the
                                // same row as when the body was built; the skuId was read from
                                // that index before the request was sent.
                                flagShopCarProducts.remove(deletePosition);
                                if (flagShopCarProducts.size() == 0) {
//                                    如果做完删除,集合的长度=0,就再重新获取数据
                                    sendRequest();
                                } else {
                                    adapter.notifyDataSetChanged();
                                    // The removed row may have been the only unticked one, so the
                                    // select-all icon and the total are recomputed.
                                    updateCheckAll();
                                    showCount();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(ShopCarActivity.this, "主人，网络出错啦！");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("token", token);
                        // Reads the skuId when Volley builds the body, from the row still present
                        // at deletePosition, because the row is only removed once the reply
                        // arrives.
                        map.put("skuId", flagShopCarProducts.get(deletePosition).getShopCarProduct().getSkuId() + "");
                        return map;
                    }
                };
                requestQueue.add(deleteStringRequest);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the default delivery address on every resume, so an address added or changed on
        // another screen is picked up when the user comes back here.
        addressStringRequest = new StringRequest(Request.Method.POST, url + "/app/member/rcvAddress/getDefaultAddr", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("请求默认收货地址", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    // bizStatus 1 with status 0 clears the address to an empty string; any other
                    // combination, or a parse error, leaves the previous value.
                    if (status == 0 && bizStatus == 1) {
                        defaultAddress = "";
                    } else if (status == 0 && bizStatus == 0) {
                        String data = json.getString("data");
                        // The data text is stored unparsed and passed to the order screen as it
                        // is; an empty data string keeps the earlier value.
                        if (!"".equals(data) && data != null) {
                            defaultAddress = data;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ShopCarActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(addressStringRequest);
        // The adapter listeners are set here instead of in onCreate; the adapter already exists
        // because initData ran in onCreate.
        adapter.setRemoveListener(new SlideViewAdapter.OnRemoveListener() {
            @Override
            public void onRemoveItem(int position) {
                deletePosition = position;
                // Saves the row index before the dialog opens, because the confirm click comes
                // back later through onClick and has only this field to go on.
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopCarActivity.this);
                View view = LayoutInflater.from(ShopCarActivity.this).inflate(R.layout.alert_receive_product, null);
                Button btn_qd = (Button) view.findViewById(R.id.alert_receive_qd);
                Button btn_qx = (Button) view.findViewById(R.id.alert_receive_qx);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_alert_receive_title);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_alert_receive_content);
                tvTitle.setText("提示");
                tvContent.setText("是否删除该商品？删除后无法恢复！");
//                确定
                btn_qd.setOnClickListener(ShopCarActivity.this);
//                取消
                btn_qx.setOnClickListener(ShopCarActivity.this);
                builder.setView(view);
                builder.setCancelable(true);
                builder.create();
                dialog = builder.show();
            }
        });
        adapter.setChooseListener(new SlideViewAdapter.OnChooseListener() {
            @Override
            public void onChoose(boolean choose) {
                // Any tick change on a row recomputes the select-all icon and the total, whether
                // the row was ticked or unticked.
                if (choose) {
                    updateCheckAll();
                    showCount();
                } else {
                    updateCheckAll();
                    showCount();
                }
            }
        });

        adapter.setModifyCountInterface(new SlideViewAdapter.ModifyCountInterface() {
            @Override
            public void doIncrease(int position, View showCountView, boolean isChecked) {
                // Only ticked rows add to the total, so the total is recomputed only when the
                // changed row is ticked; an unticked row just updates its count.
                if (isChecked) {
                    Log.v("+++++", "增加");
                    FlagShopCarProduct f = flagShopCarProducts.get(position);
                    int count = f.getShopCarProduct().getBuyCount();
                    count++;
                    // The count cannot go above the product's storeAmount. With buyCount 3 and
                    // storeAmount 3, the attempt to reach 4 fails, the count stays at 3 and a
                    // toast is shown.
                    if (count <= f.getShopCarProduct().getStoreAmount()) {
                        // The new count lives only in the in-memory product; no request is sent
                        // from here. It is what showCount and the checkout intent use.
                        f.getShopCarProduct().setBuyCount(count);
                        ((TextView) showCountView).setText(count + "");
                        adapter.notifyDataSetChanged();
                        showCount();
                    } else {
                        ToastTool.MyToast(ShopCarActivity.this, "商品已超出范围！");
                    }
                } else {
                    Log.v("+++++", "未选中增加");
                    FlagShopCarProduct f = flagShopCarProducts.get(position);
                    int count = f.getShopCarProduct().getBuyCount();
                    count++;
                    if (count <= f.getShopCarProduct().getStoreAmount()) {
                        f.getShopCarProduct().setBuyCount(count);
                        ((TextView) showCountView).setText(count + "");
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastTool.MyToast(ShopCarActivity.this, "商品已超出范围！");
                    }
                }

            }

            @Override
            public void doDecrease(int position, View showCountView, boolean isChecked) {
                if (isChecked) {
                    Log.v("+++++", "减少");
                    FlagShopCarProduct f = flagShopCarProducts.get(position);
                    int count = f.getShopCarProduct().getBuyCount();
                    count--;
                    // The count never goes below 1. With buyCount 1, a decrease gives 0, which is
                    // set back to 1 with a toast, so the value stored in the product stays
                    // unchanged.
                    if (count <= 0) {
                        count = 1;
                        f.getShopCarProduct().setBuyCount(count);
                        ((TextView) showCountView).setText(count + "");
                        ToastTool.MyToast(ShopCarActivity.this, "亲，商品不能再少了哦！");
                    } else {
                        f.getShopCarProduct().setBuyCount(count);
                        ((TextView) showCountView).setText(count + "");
                    }
                    adapter.notifyDataSetChanged();
                    showCount();
                } else {
                    FlagShopCarProduct f = flagShopCarProducts.get(position);
                    int count = f.getShopCarProduct().getBuyCount();
                    count--;
                    if (count <= 0) {
                        count = 1;
                        f.getShopCarProduct().setBuyCount(count);
                        ((TextView) showCountView).setText(count + "");
                        ToastTool.MyToast(ShopCarActivity.this, "亲，商品不能再少了哦！");
                    } else {
                        f.getShopCarProduct().setBuyCount(count);
                        ((TextView) showCountView).setText(count + "");
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void doModify(boolean isChecked) {
                // Called when a count changes in some other way inside the adapter; only a ticked
                // row changes the total, so only then is it recomputed.
                if (isChecked) {
                    showCount();
                }
            }
        });
        pullToRefreshLayout.setOnRefreshListener(new MyListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page number is raised before the range check. Every failure path lowers it
                // again, so the next pull asks for the same page once more.
                currentPage += 1;
                // With totalPage 3, pulls ask for pages 2 and 3, and the next pull raises
                // currentPage to 4 and goes to the else branch without sending a request.
                if (currentPage <= totalPage) {
                    shopCarStringRequest = new StringRequest(Request.Method.POST, url + "/app/cart/getGoodsList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject json = new JSONObject(s);
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                String data = json.getString("data");
                                if (status == 0 && bizStatus == 0) {
                                    JSONObject jsonData = new JSONObject(data);
//                        总条数
                                    totalCount = jsonData.getInt("totalCount");
//                        总页数
                                    totalPage = jsonData.getInt("totalPage");
                                    String pageList = jsonData.getString("pageList");
                                    if ("[]".equals(pageList)) {
                                        // Code 0 is passed on both success paths, including an
                                        // empty page; code 1 is passed on every failure path and
                                        // code 2 when no page is left.
                                        pullToRefreshLayout.loadmoreFinish(0);
                                    } else {
                                        cacheShopCarProducts = gson.fromJson(pageList, new TypeToken<List<ShopCarProduct>>() {
                                        }.getType());
                                        for (ShopCarProduct sp : cacheShopCarProducts) {
                                            // New rows start unticked, so after appending,
                                            // select-all is no longer shown as selected even if
                                            // every earlier row was ticked.
                                            flagShopCarProducts.add(new FlagShopCarProduct(false, sp));
                                        }
                                        updateCheckAll();
                                        showCount();
                                        adapter.notifyDataSetChanged();
                                        // Scrolls to the first newly appended row: with 10 rows
                                        // already shown and 10 more arriving, the size is 20 and
                                        // the selection goes to index 10. This must run before the
                                        // cache is cleared, because it uses the cache size.
                                        lsv.setSelection(flagShopCarProducts.size() - cacheShopCarProducts.size());
                                        cacheShopCarProducts.clear();
                                        pullToRefreshLayout.loadmoreFinish(0);
                                    }
                                } else {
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
                            ToastTool.MyToast(ShopCarActivity.this, "主人，网络出错啦！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", token);
                            // Reads the currentPage field when the body is built, not a copy, so
                            // the page sent is the one set at the top of onLoadMore.
                            map.put("currentPage", "" + currentPage);
                            return map;
                        }
                    };
                    requestQueue.add(shopCarStringRequest);
                } else {
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }
        });
    }

    // 统计一共选取的产品数量和计算总额
    private void showCount() {
        // Rebuilds the ticked list first, so the count and total always match the current flags,
        // and any caller can rely on checkShopCarProducts being fresh afterwards.
        getCheckProduct();
        double totalPrice = 0;
        for (FlagShopCarProduct f : checkShopCarProducts) {
            // Each ticked row adds memberPrice times buyCount: two of an item at 12.5 plus one at
            // 3 gives 28.0.
            totalPrice += f.getShopCarProduct().getMemberPrice() * f.getShopCarProduct().getBuyCount();
        }
        // "#0.00" always shows two decimals and at least one integer digit, so 28.0 shows as 28.00
        // and an empty selection shows as 0.00.
        DecimalFormat df = new DecimalFormat("#0.00");
        // The checkout label shows the number of ticked rows, not the sum of their quantities.
        tvJieSuan.setText("结算(" + checkShopCarProducts.size() + ")");
        tvHeji.setText("￥" + df.format(totalPrice));
    }

    //    判断是否是全选
    private void updateCheckAll() {
        // Counts the ticked rows and compares the count with the row count. With no rows, 0 equals
        // 0, so the icon shows selected and the next tap on select-all would clear the (empty)
        // list.
        int i = 0;
        for (FlagShopCarProduct fscp : flagShopCarProducts) {
            if (fscp.isMflag()) {
                i++;
            }
        }
        if (i == flagShopCarProducts.size()) {
            shopCarImg.setImageResource(R.drawable.button_selected);
            // Setting isCheckAll to false makes the next select-all tap clear the ticks, keeping
            // the flag in line with the icon.
            isCheckAll = false;
        } else {
            shopCarImg.setImageResource(R.drawable.button_qx);
            isCheckAll = true;
        }
    }

    //    得到选中的商品
    private void getCheckProduct() {
        // Clears and refills the same list instance instead of making a new one.
        checkShopCarProducts.clear();
        for (FlagShopCarProduct fscp : flagShopCarProducts) {
            if (fscp.isMflag()) {
                checkShopCarProducts.add(fscp);
            }
        }
    }

}
