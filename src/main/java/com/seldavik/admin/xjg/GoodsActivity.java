/*
 * Shows one goods item fetched from the server by the goodsId extra, and lets a signed-in user
 * choose a SKU in a bottom sheet and add it to the cart. onCreate registers the cart-count
 * receiver and reads token, city and approval status from shared preferences. It then binds views
 * in init and posts the detail request in initdate. That response fills pros, propertyNames,
 * skuProducts and picUrls, which the picture pager and the sheet read later. The sheet's choose
 * listener keeps the selection in tagPositions and in the tab flags inside pros, and looks up sku
 * once every row has a value; the confirm button sends that SKU to the cart endpoint, while
 * cartTotal refreshes the badge at start, after a successful add and on each carTotal broadcast.
 */
package com.seldavik.admin.xjg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tandong.bottomview.view.BottomView;
import com.seldavik.adapter.GoodsPagerAdapter;
import com.seldavik.adapter.GoodsPropertyDetailAdapter;
import com.seldavik.adapter.GoodsPropertyListAdapter;
import com.seldavik.entity.Prop;
import com.seldavik.entity.PropertyTab;
import com.seldavik.entity.SkuProduct;
import com.seldavik.entity.SkuProductData;
import com.seldavik.entity.SkuProperty;
import com.seldavik.toolkit.NoScrollListView;
import com.seldavik.util.KeyboardChangeListener;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods detail page. It loads one goods item by goodsId and shows its pictures and price. A bottom
 * sheet lets the user pick one value per property, match a SKU and add it to the cart. The cart
 * badge follows the "com.seldavik.main.carTotal" broadcast.
 */
public class GoodsActivity extends AppCompatActivity implements View.OnClickListener,ViewPager.OnPageChangeListener,
        KeyboardChangeListener.KeyBoardListener {
    private RelativeLayout goodsBack,goodsGwc,goodsYrcpk;
    private RelativeLayout addToCar;
    private TextView bottomGoodsHyj,bottomGoodsKuCun,bottomGoodsName,bottomGoodsSub,bottomGoodsAdd,goodsBtnQd;
    private TextView bottomGoodsHasChoose;
    private TextView goodsName,goodsXl,goodsSpmc,goodsQtsm;
    private TextView goodsCarNum;
    private LinearLayout goodsClose;
    private TextView ivNum,goodsHyj,goodsScj,tvHyj,tvScj,goodsJd;
    /**
     * Row and tag of the previous choose callback; the listener compares a new row with
     * olderPositon1 to tell a change inside the same row from a move to another row.
     */
    private int olderPositon1 = 0, olderPositon2 = 0;
    private String brandName,goodsDetail,goodsN;
    private EditText et_num;
    /**
     * Last quantity parsed by the plus and minus buttons; when the box is empty they reuse this
     * earlier value instead of parsing.
     */
    private int buyNum;
    private ImageLoader imageLoader;
    private NoScrollListView noScrollListView;
    private ListView listView;
    private List<Prop> pros;
    private RequestQueue requestQueue;
    private Gson gson;
    private ScrollView scrollView;
    private List<SkuProduct> skuProducts;
    private List<PropertyTab> propertyTabs;
    /**
     * For each property name, in propertyNames order, the values found among chooseSkuProducts;
     * cleared and rebuilt on every choose callback.
     */
    private List<List<String>> hasProducts;
    private GoodsPropertyListAdapter adapter;
    /**
     * SKUs holding the most recently clicked value under any property; a SKU is added once per
     * matching property, so it can appear more than once.
     */
    private List<SkuProduct> chooseSkuProducts;
    private BottomView bottomView;
    private GoodsPagerAdapter goodsPagerAdapter;
    private StringRequest goodsStringRequest,addToCarStringRequest,yrcpKStringRequest;
    /**
     * True until the first add-to-cart tap; that first tap keeps skuProduct as the first SKU of
     * the detail response.
     */
    private boolean isFirstOpen = true;
    private ImageView bottomImg;
    private long time;
    private List<String> propertyNames,picUrls;
    private KeyboardChangeListener mKeyboardChangeListener;
    private ArrayList<View> views;
    /**
     * Text shown in the sheet and toasted by confirm: the choose prefix plus the names of rows
     * still unchosen, or, once all rows are chosen, the other prefix plus the chosen values.
     */
    private StringBuffer sb;
    private MyGoodsReceiver receiver;
    private int goodsId;
    /**
     * First SKU of the detail response, replaced by sku on later sheet openings; it sets the
     * sheet's starting price, stock and image and bounds the quantity check on focus loss.
     */
    private SkuProduct skuProduct;
    private String token;
    private int approveStatus;
    private String url;
    private int selectedCityId;
    /**
     * Maps a property row index in pros to the chosen tag index in that row; its size equal to
     * propertyNames.size() is the test for a complete selection.
     */
    private Map<Integer,Integer> tagPositions;
    private int storeAmount;
    private int saleAmount;
    /**
     * SKU matching the full selection, or null while the selection is incomplete or matches
     * nothing; for goods without properties it is the first SKU as soon as the detail arrives.
     */
    private SkuProduct sku;
    private LinearLayout goodsIsShowJd;
    private ViewPager childViewPager;
    private ImageView jdImg;
    private String from;
    private String isDiscount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);

        //注册广播
        IntentFilter intentFilter = new IntentFilter("com.seldavik.main.carTotal");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        receiver = new MyGoodsReceiver();
        registerReceiver(receiver,intentFilter);
        // Without the extra, goodsId is 0 and that value is still sent to the detail endpoint.
        goodsId = getIntent().getIntExtra("goodsId",0);
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        // The casts rely on the preferences being stored as Integer; the default -1 for approval
        // status matches neither price branch, so no price text is set in that case.
        selectedCityId = (int) SharedPreferencesUtils.getParam(this,"selectedCityId",0);
        approveStatus = (int) SharedPreferencesUtils.getParam(this,"approveStatus",-1);
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        // imageLoader pairs the queue with the in-memory cache below; the pager's NetworkImageView
        // pages load through it.
        imageLoader = new ImageLoader(requestQueue,new BitmapCache());
        // init must run before initdate because the response callbacks write into the views that
        // init binds.
        init();
        initdate();
    }

    //数据缓存
    public class BitmapCache implements ImageLoader.ImageCache {
        /**
         * Least recently used bitmaps are evicted once the summed sizes pass the limit set in the
         * constructor.
         */
        private LruCache<String, Bitmap> mCache;
        public BitmapCache(){
            // The limit is in bytes because sizeOf returns bytes: a 1080x1920 ARGB_8888 bitmap has
            // 4320 row bytes times 1920 rows, 8,294,400 bytes, so only one such image fits.
            int maxSize = 10*1024*1024;
            mCache = new LruCache<String, Bitmap>(maxSize){
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes()*value.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String s) {
            // A miss returns null, and ImageLoader then fetches the image over the network and
            // stores it through putBitmap.
            return mCache.get(s);
        }

        @Override
        public void putBitmap(String s, Bitmap bitmap) {
            mCache.put(s,bitmap);
        }
    }
    private void init(){
        goodsBack = (RelativeLayout) findViewById(R.id.goods_back);
        goodsGwc = (RelativeLayout) findViewById(R.id.goods_gwc);
        goodsYrcpk = (RelativeLayout) findViewById(R.id.goods_yrcpk);
        goodsIsShowJd = (LinearLayout) findViewById(R.id.ll_goods_details_isShowJd);
        goodsBack.setOnClickListener(this);
        goodsGwc.setOnClickListener(this);
        goodsYrcpk.setOnClickListener(this);
        addToCar = (RelativeLayout) findViewById(R.id.goods_add_to_car);
        addToCar.setOnClickListener(this);
        jdImg = (ImageView) findViewById(R.id.iv_jd);
        ivNum = (TextView) findViewById(R.id.iv_num);
        goodsName = (TextView) findViewById(R.id.goods_name);
        tvHyj = (TextView) findViewById(R.id.tv_goods_hyj);
        tvScj = (TextView) findViewById(R.id.tv_goods_scj);
        goodsHyj = (TextView) findViewById(R.id.goods_hyj);
        goodsScj = (TextView) findViewById(R.id.goods_scj);
        goodsJd = (TextView) findViewById(R.id.goods_jd);
        goodsXl = (TextView) findViewById(R.id.goods_xl);
        goodsSpmc = (TextView) findViewById(R.id.goods_spmc);
        goodsQtsm = (TextView) findViewById(R.id.goods_qtsm);
        childViewPager = (ViewPager) findViewById(R.id.iv_picture);
        goodsCarNum = (TextView) findViewById(R.id.goods_car_num);
        noScrollListView = (NoScrollListView) findViewById(R.id.goods_properties_listview);
        scrollView = (ScrollView) findViewById(R.id.goods_details_scrollView);
        // Reports keyboard show and hide to onKeyboardChange, which uses it to drop focus from the
        // quantity box.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
    }
    private void initdate(){
        // The lists start empty before the request is sent, so the sheet and confirm code see zero
        // sizes, not null, if the response has not arrived.
        pros = new ArrayList<>();
        skuProducts = new ArrayList<>();
        chooseSkuProducts = new ArrayList<>();
        propertyNames = new ArrayList<>();
        hasProducts = new ArrayList<>();
        tagPositions = new HashMap<>();
        picUrls = new ArrayList<>();
        sb = new StringBuffer();
        //商品详情
        goodsStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("商品详情", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    // Only status 0 with bizStatus 0 fills the page; bizStatus 800 opens login,
                    // and any other pair leaves the page unfilled without a message.
                    if (status == 0 && bizStatus == 0) {
                        String data = jsonObject.getString("data");
                        SkuProductData spd = gson.fromJson(data, SkuProductData.class);
                        // The code below reads skuProducts.get(0), so the response must hold at
                        // least one SKU.
                        skuProducts = spd.getSkuList();
                        Log.v("商品详情", skuProducts.size() + "");
                        brandName = spd.getBrandName();
                        goodsDetail = spd.getGoodsDetail();
                        goodsName.setText(spd.getGoodsName());
                        skuProduct = skuProducts.get(0);
                        //审核状态
                        if (approveStatus == 0){
                            tvScj.setVisibility(View.VISIBLE);
                            goodsHyj.setText("￥" + formatNum(skuProduct.getMarketPrice()));
                        }
                        else if (1 == approveStatus){
                            SpannableString msp=new SpannableString("售价:￥"+formatNum(skuProduct.getMarketPrice()));
                            // The strike covers the whole string, prefix included, from index 0 to
                            // its length.
                            msp.setSpan(new StrikethroughSpan(), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            goodsScj.setText(msp);
                            goodsScj.setVisibility(View.VISIBLE);
                            tvHyj.setVisibility(View.VISIBLE);
                            goodsHyj.setText("￥" + formatNum(skuProduct.getMemberPrice()));
                        }
                        //是否显示匠豆
                        String isShowJd = spd.getIsShowJd();
                        // A value other than YES or NO leaves the layout's visibility as the XML
                        // declares it.
                        if ("NO".equals(isShowJd)){
                            goodsIsShowJd.setVisibility(View.GONE);
                        }else if ("YES".equals(isShowJd)){
                            goodsJd.setText("购买可获得匠豆"+skuProduct.getGiveJDCount()+"个");
                            goodsIsShowJd.setVisibility(View.VISIBLE);
                        }
                        goodsXl.setText("月销量" + skuProduct.getSaleAmount()+ "笔");
                        // Pictures and property names come from the first SKU only; the pager
                        // keeps these pictures whichever SKU is chosen later.
                        picUrls = skuProducts.get(0).getPicUrls();
                        for (SkuProperty skuProperty : skuProducts.get(0).getSkuProperty()) {
                            propertyNames.add(skuProperty.getPropertyName());
                        }
                        // A goods without properties has nothing to choose: its one SKU is the
                        // one that confirm adds.
                        if (propertyNames.size() == 0) sku = skuProduct;
                        Log.v("sku", propertyNames.toString());
                        // With properties Color and Size the prompt becomes the prefix followed by
                        // "Color Size ".
                        sb.append("请选择：");
                        for (String name : propertyNames) sb.append(name + " ");
                        // Entry k of the property list is read with the k-th property name of the
                        // first SKU, so the server's list must follow that SKU's property order
                        // and have no more entries than it has properties.
                        List<Map<String, List<String>>> mapList = spd.getPropertyList();
                        int size = mapList.size();
                        for (int k = 0; k < size; k++) {
                            Map<String, List<String>> map = mapList.get(k);
                            List<String> shuxing = map.get(propertyNames.get(k));
                            propertyTabs = new ArrayList<>();
                            for (String str : shuxing) {
                                // 属性值
                                propertyTabs.add(new PropertyTab(1, str));
                            }
                            // Row k of pros lines up with index k of propertyNames and
                            // hasProducts, which the choose listener relies on when it indexes all
                            // three by row.
                            pros.add(new Prop(propertyNames.get(k), propertyTabs));
                        }
                        goodsSpmc.setText(brandName);
                        // The detail list and the sheet's adapter share these Prop objects, so
                        // flags set in the sheet change the same tabs.
                        noScrollListView.setAdapter(new GoodsPropertyDetailAdapter(GoodsActivity.this, pros));
                        scrollView.smoothScrollTo(0, 0);
                        noScrollListView.setFocusable(false);
                        goodsQtsm.setText(goodsDetail);
                        // The counter starts on the first picture, e.g. "1/4" for four pictures;
                        // onPageSelected updates it.
                        ivNum.setText("1/" + picUrls.size());
                        // initViews fills views, so it must run before the pager adapter is built
                        // from it.
                        initViews();
                        goodsPagerAdapter = new GoodsPagerAdapter(views);
                        childViewPager.setAdapter(goodsPagerAdapter);
                        childViewPager.addOnPageChangeListener(GoodsActivity.this);
                    }else if (status == 0 && bizStatus == 800){
                        // The same login intent is used by the taps below when no token is stored.
                        Intent intent = new Intent(GoodsActivity.this,LoginActivity.class);
                        intent.putExtra("isLoginOut","N");
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(GoodsActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Every value goes as a form field string; ints are turned into text by
                // concatenation with "".
                Map<String,String> map = new HashMap<String, String>();
                map.put("token",token);
                map.put("goodsId",goodsId+"");
                map.put("selectedCityId",selectedCityId+"");
                return map;
            }
        };
        requestQueue.add(goodsStringRequest);
        // The badge is only requested with a non-empty token; otherwise it shows (0) without
        // calling the server.
        if (!"".equals(token)&&token!=null){
            cartTotal();
        }else {
            goodsCarNum.setText("(0)");
        }
    }
    //购物车数量
    private void cartTotal(){
        // Reuses the goodsStringRequest field; the detail request is already in the queue, which
        // keeps its own reference, so overwriting the field does not cancel it.
        goodsStringRequest = new StringRequest(Request.Method.POST, url+"/app/cart/total", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("购物车数量",s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    // Any other status pair shows (0); a network error keeps the previous badge
                    // text and shows a toast instead.
                    if (status == 0 && bizStatus == 0){
                        int data = json.getInt("data");
                        goodsCarNum.setText("("+data+")");
                    }else {
                        goodsCarNum.setText("(0)");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(GoodsActivity.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("token",token);
                return map;
            }
        };
        requestQueue.add(goodsStringRequest);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.goods_back:
                finish();
                break;
            case R.id.goods_yrcpk:
                // Without a token this opens login; with one, the server's msg is toasted whatever
                // status comes back.
                if (!"".equals(token)){
                    yrcpKStringRequest = new StringRequest(Request.Method.POST, url+"/app/member/goodLibs/add", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("移入产品库",s);
                            try {
                                JSONObject json = new JSONObject(s);
                                int bizStatus = json.getInt("bizStatus");
                                int status = json.getInt("status");
                                String msg = json.getString("msg");
                                ToastTool.MyToast(GoodsActivity.this,msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastTool.MyToast(GoodsActivity.this,"主人，网络出错啦！");
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String,String> map = new HashMap<>();
                            map.put("goodsID",""+goodsId);
                            map.put("token",token);
                            return map;
                        }
                    };
                    requestQueue.add(yrcpKStringRequest);
                }else {
                    Intent intent = new Intent(this,LoginActivity.class);
                    intent.putExtra("isLoginOut","N");
                    startActivity(intent);
                }
                break;
            case R.id.goods_gwc:
                if (!"".equals(token)){
                    Intent intent = new Intent(this,ShopCarActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this,LoginActivity.class);
                    intent.putExtra("isLoginOut","N");
                    startActivity(intent);
                }
                break;
            case R.id.goods_add_to_car:
                // Each tap builds a new BottomView and calls dealData, which inflates a fresh
                // footer and adapter, while pros, tagPositions, sb and sku keep their values, so
                // earlier choices carry into the new sheet.
                if (!"".equals(token)){
                    if (isFirstOpen){ //第一次点击获取默认的规格
                        isFirstOpen = false;
                    }else {//第二次就要用到用户选择的规格商品了
                        // If no full selection has matched, skuProduct keeps its previous value.
                        if (sku != null) skuProduct = sku;
                    }
                    bottomView = new BottomView(GoodsActivity.this, R.style.BottomViewTheme_Transparent, R.layout.goods_details_choose_type);
                    bottomView.setAnimation(R.style.BottomToTopAnim);
                    bottomView.showBottomView(true);
                    // skuProduct is only null before the detail response arrives; the sheet then
                    // opens with no price, stock, image or listeners.
                    if (skuProduct != null){
                        dealData(bottomView);
                    }
                }else {
                    Intent intent = new Intent(this,LoginActivity.class);
                    intent.putExtra("isLoginOut","N");
                    startActivity(intent);
                }
                break;
            // Dismissing only hides the sheet; the selection fields stay as they are for the next
            // opening.
            case R.id.goods_details_product_close: //关闭规格对话框
                bottomView.dismissBottomView();
                break;
            case R.id.goods_details_product_qd:
                // An incomplete selection toasts sb, which lists the missing property names; goods
                // without properties have 0 on both sides and go straight to the sku check.
                if (tagPositions.size()!=propertyNames.size()){
                    if (tagPositions.size() == 0){
                        ToastTool.MyToast(GoodsActivity.this,sb.toString());
                    }else {
                        ToastTool.MyToast(GoodsActivity.this,sb.toString());
                    }
                }else if (sku == null){
                    // Every row is chosen, but no SKU has that combination.
                    ToastTool.MyToast(GoodsActivity.this,"亲，此规格暂无商品哦！");
                }else {
                    // num is the box's text as it stands at the tap and is sent unchanged as
                    // collectCount.
                    final String num = et_num.getText().toString();
                    final int skuId = sku.getSkuId();
                    addToCarStringRequest = new StringRequest(Request.Method.POST, url+"/app/cart/add", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("加入购物车", s);
                            try {
                                JSONObject json = new JSONObject(s);
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                String msg = json.getString("msg");
                                // On success the badge is refreshed directly and the broadcast is
                                // sent; this activity's own receiver listens for that action, so
                                // it requests the total once more. The msg toast and dismissal
                                // happen on failure too.
                                if (status == 0 && bizStatus == 0) {
                                    cartTotal();
                                    //发送广播
                                    Intent intent = new Intent();
                                    intent.setAction("com.seldavik.main.carTotal");
                                    sendBroadcast(intent);
                                }
                                ToastTool.MyToast(GoodsActivity.this, msg);
                                bottomView.dismissBottomView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastTool.MyToast(GoodsActivity.this, "主人，网络出错啦！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("skuId", "" + skuId);
                            map.put("collectCount", num);
                            map.put("token", token);
                            return map;
                        }
                    };
                    requestQueue.add(addToCarStringRequest);
                }
                break;
            case R.id.tv_goods_chooseType_sub://减商品数
                String s = et_num.getText().toString();
                // An empty box leaves buyNum at its earlier value; the minus step never goes below
                // 1, so 2 becomes 1 and 1 stays 1.
                if (!"".equals(s)){
                    buyNum = Integer.parseInt(s);
                }
                if (buyNum > 1)et_num.setText(buyNum - 1 + "");
                break;
            case R.id.tv_goods_chooseType_add://加商品数
                String numStr = et_num.getText().toString();
                if (!"".equals(numStr)){
                    buyNum = Integer.parseInt(numStr);
                }
                // With a matched SKU the quantity stops at that SKU's stock. Without one (before a
                // full selection, or one that matches none) there is no upper bound.
                if (sku != null){
                    // With stock 5, a box of 4 becomes 5 while 5 shows the toast and stays; a box
                    // of 0 also fails the lower bound and toasts.
                    if (buyNum >= 1 && buyNum < sku.getStoreAmount())et_num.setText(buyNum + 1 + "");
                    else {
                        ToastTool.MyToast(this,"商品已超出范围");
                    }
                }else {
                    et_num.setText(buyNum + 1 + "");
                }
                break;
        }
    }
    private void dealData(BottomView bottomView) {
        // The footer with the quantity controls is inflated anew on each call and attached to the
        // list further down; its buttons report to this activity's onClick.
        View v = LayoutInflater.from(this).inflate(R.layout.goods_details_footer, null);
        bottomImg = (ImageView) bottomView.getView().findViewById(R.id.goods_details_product_img);
        listView = (ListView) bottomView.getView().findViewById(R.id.goods_details_property_listView1);
        bottomGoodsSub = (TextView) v.findViewById(R.id.tv_goods_chooseType_sub);
        bottomGoodsAdd = (TextView) v.findViewById(R.id.tv_goods_chooseType_add);
        et_num = (EditText) v.findViewById(R.id.et_goods_details_chooseType);
        bottomGoodsHyj = (TextView)  bottomView.getView().findViewById(R.id.goods_details_product_price);
        bottomGoodsKuCun = (TextView)  bottomView.getView().findViewById(R.id.goods_details_product_kucun);
        bottomGoodsHasChoose = (TextView)  bottomView.getView().findViewById(R.id.tv_goods_details_choose);
        goodsBtnQd = (TextView)  bottomView.getView().findViewById(R.id.goods_details_product_qd);
        goodsClose = (LinearLayout) bottomView.getView().findViewById(R.id.goods_details_product_close);
        goodsBtnQd.setOnClickListener(this);
        goodsClose.setOnClickListener(this);
        bottomGoodsSub.setOnClickListener(this);
        bottomGoodsAdd.setOnClickListener(this);
        // The same approval rule as the detail page, but the sheet shows a single price.
        if (approveStatus == 0){
            if (skuProduct!= null){
                bottomGoodsHyj.setText("￥" + formatNum(skuProduct.getMarketPrice()));
            }
        }else if (1 == approveStatus){
            if (skuProduct!= null){
                bottomGoodsHyj.setText("￥" + formatNum(skuProduct.getMemberPrice()));
            }
        }
        // The sheet image is skuProduct's first picture path prefixed with the base url, so its
        // picture list must not be empty.
        Glide.with(this).load(url + skuProduct.getPicUrls().get(0)).centerCrop().placeholder(R.drawable.icon_srjl).error(R.drawable.icon_srjl).into(bottomImg);
        bottomGoodsKuCun.setText("库存"+skuProduct.getStoreAmount()+"件");
        // Shows sb as it stands: the initial prompt, or the text left by choices in an earlier
        // opening.
        bottomGoodsHasChoose.setText(sb.toString());
        et_num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                String num = et_num.getText().toString();
                // Runs when the box loses focus, for example after onKeyboardChange clears it:
                // empty, "0" or more than skuProduct's stock resets the box to "1" with a toast,
                // so with stock 5 a typed 7 becomes 1.
                if (!hasFocus){
                    if ("".equals(num)){
                        ToastTool.MyToast(GoodsActivity.this,"商品数量已超出范围！");
                        et_num.setText("1");
                    }else {
                        if ("0".equals(num)){
                            ToastTool.MyToast(GoodsActivity.this,"商品数量已超出范围！");
                            et_num.setText("1");
                        }else {
                            if (Integer.parseInt(num)>skuProduct.getStoreAmount()){
                                ToastTool.MyToast(GoodsActivity.this,"商品数量已超出范围！");
                                et_num.setText("1");
                            }
                        }
                    }

                }
            }
        });
        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = charSequence.toString();
                if (!"".equals(text)){
                    // Quantities of 1 or less give the minus button the lighter shade, higher ones
                    // the darker shade.
                    if ((Integer.parseInt(charSequence.toString()))<=1){
                        bottomGoodsSub.setBackgroundColor(Color.rgb(248,247,247));
                    }else {
                        bottomGoodsSub.setBackgroundColor(Color.rgb(242,241,241));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The footer is added before setAdapter, the order older ListView versions require for
        // footers.
        listView.addFooterView(v);
        adapter = new GoodsPropertyListAdapter(GoodsActivity.this, pros);
        listView.setAdapter(adapter);
        // row indexes pros and tag indexes that row's tabs; flag 2 marks the chosen tag, 1 a
        // selectable one and 0 one no SKU with the clicked value has.
        adapter.setOnChooseListener(new GoodsPropertyListAdapter.OnChooseListener() {
            @Override
            public void onItemChoose(int row, int tag) {
                // 添加选中的字段进去
                hasProducts.clear();
                chooseSkuProducts.clear();
                // A click in the same row as last time resets the old tag to 1 and drops the row,
                // which is re-added below; row 0 tag 1 then row 0 tag 2 leaves tagPositions as
                // {0=2}.
                if (olderPositon1 == row) {
                    pros.get(olderPositon1).getTabs().get(olderPositon2).setFlag(1);
                    if (tagPositions.size() != 0){
                        tagPositions.remove(olderPositon1);
                    }

                } else {
                    // A click in another row first resets that row's earlier choice, if any, so
                    // each row keeps one flag 2.
                    if (tagPositions.get(row) != null){
                        pros.get(row).getTabs().get(tagPositions.get(row)).setFlag(1);
                    }
                }
                pros.get(row).getTabs().get(tag).setFlag(2);
                tagPositions.put(row, tag);
                Log.v("sku", tagPositions.toString());
                Log.v("sku", pros.get(row).getTabs().get(tag).getFlag() + "");
                String typeName = pros.get(row).getTabs().get(tag).getTypeName();
                Log.v("sku", typeName);
                // Collects every SKU having the clicked value at any property position.
                for (int j = 0; j < skuProducts.size(); j++) {
                    List<SkuProperty> skuProperties = skuProducts.get(j).getSkuProperty();
                    for (int i = 0; i < skuProperties.size(); i++) {
                        if (skuProperties.get(i).getPropertyValue().equals(typeName)) {
                            chooseSkuProducts.add(skuProducts.get(j));
                        }
                    }
                }
                // 遍历chooseSkuProducts
                for (String str : propertyNames) {
                    List<String> stringList = new ArrayList<>();
                    for (int i = 0; i < chooseSkuProducts.size(); i++) {
                        for (int j = 0; j < propertyNames.size(); j++) {
                            if (chooseSkuProducts.get(i).getSkuProperty().get(j).getPropertyName()
                                    .equals(str)) {
                                stringList.add(chooseSkuProducts.get(i).getSkuProperty().get(j)
                                        .getPropertyValue());
                            }
                        }
                    }
                    hasProducts.add(stringList);
                }
                Log.v("sku", hasProducts.toString());
                // Every other row is recomputed: tags found in hasProducts become 1, or 2 if
                // chosen in that row, and the rest 0; in the example above a Size tag L would
                // become 0 while S and M stay selectable.
                for (int i = 0; i < pros.size(); i++) {
                    if (row != i) {
                        for (int j = 0; j < pros.get(i).getTabs().size(); j++) {
                            boolean isEx = hasProducts.get(i).contains(pros.get(i).getTabs().get(j).getTypeName());
                            if (isEx) {
                                Log.v("sku", pros.get(i).getTabs().get(j).getTypeName());
                                if (tagPositions.get(i) != null && tagPositions.get(i)==j){
                                    pros.get(i).getTabs().get(j).setFlag(2);
                                }else {
                                    pros.get(i).getTabs().get(j).setFlag(1);
                                }

                            } else {
                                // 设置该属性的flag为0
                                pros.get(i).getTabs().get(j).setFlag(0);
                            }
                        }
                    }
                }
                // 恢复上一次所选属性标签的选中状态
                if (tagPositions.get(olderPositon1) != null){
                    pros.get(olderPositon1).getTabs().get(tagPositions.get(olderPositon1)).setFlag(2);
                }
                olderPositon1 = row;
                olderPositon2 = tag;
                // With Color chosen out of Color and Size, the prompt becomes the choose prefix
                // followed by "Size ".
                if (tagPositions.size() != propertyNames.size()) {
                    sb.delete(0,sb.length());
                    sb.append("请选择：");
                    List<String> slist = new ArrayList<>();
                    for (Integer k : tagPositions.keySet()) {
                        slist.add(propertyNames.get(k));
                    }
                    for (String str : propertyNames) {
                        if (!slist.contains(str)){
                            sb.append(str + " ");
                        }
                    }
                    bottomGoodsHasChoose.setText(sb.toString());
                } else {
                    sb.delete(0,sb.length());
                    sb.append("已选择：");
                    // 属性都已选中
                    for (int k : tagPositions.keySet()) {
                        sb.append(pros.get(k).getTabs().get(tagPositions.get(k)).getTypeName() + " ");
                    }
                    bottomGoodsHasChoose.setText(sb.toString());
                    int c = tagPositions.size();
                    StringBuffer sbSkuTxt = new StringBuffer();
                    StringBuffer allTxt=new StringBuffer();
                    // Joins the chosen values of rows 0 to c-1 without a separator, e.g. "Red" and
                    // "M" give "RedM", and each SKU's first c property values are joined the same
                    // way for the comparison.
                    for(int k=0;k<tagPositions.size();k++){
                        allTxt.append(pros.get(k).getTabs().get(tagPositions.get(k)).getTypeName());
                    }
                    Log.v(">>>>",allTxt.toString());
                    // No break, so if several SKUs match, the last one becomes sku. With no match
                    // sku stays null, so an earlier combination's SKU is not the one added.
                    sku = null;
                    for (SkuProduct product : skuProducts) {
                        sbSkuTxt.delete(0,sbSkuTxt.length());
                        for (int k = 0; k < c; k++) {
                            sbSkuTxt.append(product.getSkuProperty().get(k).getPropertyValue());
                        }
                        if (sbSkuTxt.toString().equals(allTxt.toString())) {
                            sku = product;
                            Log.v(">>>>",sku.getSkuId()+"");
                            // On a match, stock, monthly sales, the prices on both sheet and page,
                            // and the sheet image all follow that SKU.
                            final int storeNum = sku.getStoreAmount();
                            bottomGoodsKuCun.setText("库存"+storeNum+"件");
                            goodsXl.setText("月销量" + sku.getSaleAmount() + "笔");
                            //审核状态
                            if (approveStatus == 0){
                                bottomGoodsHyj.setText("￥" + formatNum(sku.getMarketPrice()));
                                goodsHyj.setText("￥" + formatNum(sku.getMarketPrice()));
                            }
                            else if (1 == approveStatus){
                                bottomGoodsHyj.setText("￥" + formatNum(sku.getMemberPrice()));
                                goodsHyj.setText("￥" + formatNum(sku.getMemberPrice()));
                                SpannableString msp=new SpannableString("售价:￥"+formatNum(sku.getMarketPrice()));
                                msp.setSpan(new StrikethroughSpan(), 0, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                goodsScj.setText(msp);
                            }
                            Glide.with(GoodsActivity.this).load(url+sku.getPicUrls().get(0)).centerCrop().placeholder(R.drawable.backdefault).error(R.drawable.backdefault)
                                    .into(bottomImg);
                            // The quantity is clamped to the new stock, so 8 with stock 3 becomes
                            // 3, and an empty box becomes 1.
                            String s = et_num.getText().toString();
                            if (!"".equals(s) && s != null){
                                if (Integer.parseInt(et_num.getText().toString()) > storeNum){
                                    et_num.setText(storeNum+"");
                                }
                            }else {
                                et_num.setText("1");
                            }
                        }
                    }
                }
                // Notifies the adapter so the list redraws every tab with its new flag.
                adapter.notifyDataSetChanged();
            }
        });
    }
    //商品图片滑动监听
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        setTextNum(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
    //商品图片提示
    private void setTextNum(int position){
        // Positions outside the picture list are ignored; position 2 of four pictures shows "3/4".
        if (position  >= 0 && position <= picUrls.size()-1){
            ivNum.setText((position+1)+"/"+picUrls.size());
        }
    }

    //键盘收起时清除输入框焦点
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Clearing focus fires the quantity box's focus listener, which validates the typed
        // number.
        if (isShow == false) {
            et_num.clearFocus();
        }
    }
    //商品图片处理
    private void initViews(){
        views = new ArrayList<>();
        // One page per picture path; each image is stretched with FIT_XY to fill its page and
        // shows the default image while loading and on error.
        for (int i = 0;i < picUrls.size(); i++){
            LinearLayout linearLayout = new LinearLayout(this);
            NetworkImageView imageView = new NetworkImageView(this);
            imageView.setImageUrl(url+picUrls.get(i),imageLoader);
            imageView.setDefaultImageResId(R.drawable.backdefault);
            imageView.setErrorImageResId(R.drawable.backdefault);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(imageView, params);
            views.add(linearLayout);
        }
    }
    public String formatNum(double price) {
        // Always two decimals and at least one integer digit, no grouping: 5 gives "5.00", 0.456
        // gives "0.46", 1234.5 gives "1234.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        return df.format(price);
    }
    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and halts the queue's dispatchers before
        // the activity goes away.
        unregisterReceiver(receiver);
        requestQueue.stop();
        super.onDestroy();
    }
    //广播
    class MyGoodsReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action, including the one this activity sends after a
            // successful add, refreshes the badge.
            if (intent.getAction().equals("com.seldavik.main.carTotal")){
                cartTotal();
            }
        }
    }
}
