/*
 * Shows a two-level product category browser. Tabs come from a JSON list of top categories passed
 * in the starting intent; the tab picks a list of second-level categories, and the chosen
 * second-level row picks a paged product list. Selecting a tab posts its type id to the type-list
 * endpoint. The reply replaces the second-level list and loads the products of its first row
 * through loadSubList, and pulling up on the product list fetches and appends the next page.
 * currentPage, totalPage and subCatePosition are shared between loadSubList and the load-more
 * handler, so switching category restarts paging at page 1. A broadcast receiver and onCreate keep
 * a cart count label current whenever a non-empty token is stored in preferences.
 */
package com.seldavik.admin.xjg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.google.gson.reflect.TypeToken;
import com.seldavik.adapter.CateGoryAdapter;
import com.seldavik.adapter.CateSearchListAdapter;
import com.seldavik.entity.ProductCateGoryFirst;
import com.seldavik.entity.SearchProduct;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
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
 * Every view click and both list views' item clicks come back to this one object, which dispatches
 * on the view id in onClick and onItemClick. All network work goes through the single Volley queue
 * created in onCreate and stopped in onDestroy.
 */
public class CateGoryActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String token;
    private long time;
    /**
     * City id sent with every goods-list request; it is 0 when none is stored in preferences.
     */
    private int selectedCityId;
    /**
     * Handed to the product list adapter; it is -1 when no value is stored.
     */
    private int approveStatus;
    private RequestQueue requestQueue;
    /**
     * Holds the latest type-list or load-more request; assigning a new one only replaces the
     * reference, and the earlier request stays queued.
     */
    private StringRequest cateStringRequest;
    /**
     * Shared by loadSubList and carTotal to hold whichever of their requests was built last.
     */
    private StringRequest cateSubStringRequest;
    private Gson gson;
    private String url;

    /**
     * Index of the selected top-level tab; onTabSelected's getParams uses it to pick the
     * fatherTypeId.
     */
    private int catePosition;
    private RelativeLayout cateBack;//返回
    private RelativeLayout cateSearch;//搜索框
    private RelativeLayout cateSearchDel;//删除搜索框
    private RelativeLayout cateSearchGo;//搜索
    private RelativeLayout cateCar;//购物车
    private TabLayout tabLayout;
    private PullToRefreshLayout pullToRefreshLayout;
    private LinearLayout cateListShow;
    private ImageView cateDelImg;
    private TextView cateEtSearch;
    private TextView CateCarNum;
    private TextView CateNotFound;
    private TextView CateSubNotFound;
    private ListView cateListView; //一级listview
    private ListView cateSubListView;//二级listview
    private List<ProductCateGoryFirst> productCateGoryFirsts;
    private List<ProductCateGoryFirst> productCateGorySecond;
    private List<SearchProduct> searchProducts;
    private CateGoryAdapter cateGoryAdapter;
    private CateSearchListAdapter searchListAdapter;
    /**
     * Raw JSON array of top-level categories taken from the starting intent and parsed once in
     * initDate.
     */
    private String cateData;
    /**
     * Starting tab index, kept apart from catePosition so the reselect handler can recognise the
     * tab the screen opened on.
     */
    private int recordFirstPosition;
    /**
     * Page count from the last goods-list reply; load more stops asking once currentPage passes
     * it.
     */
    private int totalPage;
    /**
     * Page last requested for the current second-level row; loadSubList resets it to 1, and it is
     * sent as the currentPage parameter.
     */
    private int currentPage =1;
    /**
     * Holds one fetched page while its items are appended to searchProducts; its size is then used
     * to scroll to the first new row.
     */
    private List<SearchProduct> cacheSearchProducts;
    /**
     * Second-level row whose products are shown; load more reads it to choose goodsTypeId.
     */
    private int subCatePosition;
    /**
     * Stays true until the reselect handler has loaded the starting tab once.
     */
    private boolean isFirst=true;
    private MyCateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cate_gory_activity);
        //实例化自定义广播
        IntentFilter intentFilter = new IntentFilter("com.seldavik.main.carTotal");
        // The receiver stays registered until onDestroy, so this action broadcast from elsewhere
        // refreshes the cart label for as long as the screen exists.
        receiver = new MyCateReceiver();
        this.registerReceiver(receiver, intentFilter);
        Intent intent1 = getIntent();
        // cateData must be a JSON array that matches ProductCateGoryFirst, and catePosition
        // (default 0) must be an index into it; otherwise the tab lookup in initDate fails.
        cateData = intent1.getStringExtra("cateData");
        catePosition = intent1.getIntExtra("catePosition", 0);
        recordFirstPosition = catePosition;
        // Preference values are cast directly, so each stored key must hold the same type as its
        // default.
        selectedCityId = (int) SharedPreferencesUtils.getParam(this, "selectedCityId", 0);
        approveStatus = (int) SharedPreferencesUtils.getParam(this, "approveStatus", -1);
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        // init must run first, because initDate selects a tab, and the request callbacks that
        // follow write to the views bound in init.
        init();
        initDate();
    }

    /**
     * Builds one tab per top-level category, attaches the tab listener, then selects the starting
     * tab, which starts the first second-level load. The lists are created before any callback can
     * clear or append to them; productCateGoryFirsts is then replaced by the parsed array.
     */
    private void initDate() {
        productCateGoryFirsts = new ArrayList<>();
        productCateGorySecond = new ArrayList<>();
        searchProducts = new ArrayList<>();
        cacheSearchProducts = new ArrayList<>();
        productCateGoryFirsts = gson.fromJson(cateData, new TypeToken<List<ProductCateGoryFirst>>() {
        }.getType());
        // Tabs are added before the listener exists, so when TabLayout selects the first added tab
        // on its own, no callback fires.
        for (ProductCateGoryFirst p : productCateGoryFirsts) {
            tabLayout.addTab(tabLayout.newTab().setText(p.getShortName()));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Stored before the request is built because getParams runs when Volley sends the
                // request and reads catePosition at that moment.
                catePosition = tab.getPosition();
                //点击tab时清空productCateGorySecond数据
                productCateGorySecond.clear();
                // The null check covers the first selection, when no second-level adapter exists
                // yet.
                if (cateGoryAdapter != null) {
                    cateGoryAdapter.notifyDataSetChanged();
                }
                //这个步骤与下文一样，都是加载商品分类界面的listview
                //二级数据请求开始
                cateStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getTypeList", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("商品二级分类", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            int bizStatus = jsonObject.getInt("bizStatus");
                            String data = jsonObject.getString("data");
                            // Both status and bizStatus must be 0, or a toast is shown. An empty
                            // array arrives as the text "[]", and that string comparison decides
                            // between showing the list and the not-found message.
                            if (status == 0 && bizStatus == 0) {
                                //请求成功后，对页面数据进行处理
                                if(!"[]".equals(data)){
                                    //data有数据时展示二级分类
                                    cateListShow.setVisibility(View.VISIBLE);
                                    CateNotFound.setVisibility(View.GONE);
                                    // A new list object and a new adapter replace the old ones
                                    // instead of refilling them.
                                    productCateGorySecond = gson.fromJson(data,new TypeToken<List<ProductCateGoryFirst>>() {}.getType());
                                    cateGoryAdapter = new CateGoryAdapter(CateGoryActivity.this, productCateGorySecond);
                                    cateListView.setAdapter(cateGoryAdapter);
                                    //设置一个item选中变色
                                    cateListView.setItemChecked(0, true);
                                    // Row 0 is checked and its products are requested at once, so
                                    // the product column fills without a tap after each successful
                                    // tab switch.
                                    loadSubList(0);
                                }else{
                                    //无数据时页面无数据
                                    cateListShow.setVisibility(View.GONE);
                                    CateNotFound.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastTool.MyToast(CateGoryActivity.this, "加载失败！");
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the views keep the state the
                            // clearing above left them in.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastTool.MyToast(CateGoryActivity.this, "主人，网络出错啦！");

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        // fatherTypeId is the type id of the selected top-level category.
                        map.put("fatherTypeId", productCateGoryFirsts.get(catePosition).getTypeId());
                        return map;
                    }
                };
                requestQueue.add(cateStringRequest);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Selecting the starting tab reaches this handler instead of onTabSelected when that
            // tab is already selected, as index 0 is after addTab. The check lets that case load
            // its second-level list once. If the starting tab was not already selected, isFirst
            // stays true until the user first reselects that tab, which then reloads it once;
            // after that, reselecting does nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //判断当前进入的tab位置不变，且此处第一次进入界面
                if (recordFirstPosition == tab.getPosition() && isFirst) {
                    cateStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getTypeList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("商品二级分类", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                int bizStatus = jsonObject.getInt("bizStatus");
                                String data = jsonObject.getString("data");
                                // Here success depends on bizStatus alone, unlike onTabSelected.
                                if (bizStatus == 0) {
                                    //请求成功后，对页面数据进行处理
                                    if(!"[]".equals(data)){
                                        //data有数据时展示二级分类
                                        cateListShow.setVisibility(View.VISIBLE);
                                        CateNotFound.setVisibility(View.GONE);
                                        productCateGorySecond = gson.fromJson(data,new TypeToken<List<ProductCateGoryFirst>>() {}.getType());
                                        cateGoryAdapter = new CateGoryAdapter(CateGoryActivity.this, productCateGorySecond);
                                        cateListView.setAdapter(cateGoryAdapter);
                                        //设置第一条选中变色
                                        cateListView.setItemChecked(0, true);
                                        //此时，同时加载后面与之对应的商品
                                        loadSubList(0);
                                    }else{
                                        //无数据时页面无数据
                                        cateListShow.setVisibility(View.GONE);
                                        CateNotFound.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ToastTool.MyToast(CateGoryActivity.this, "加载失败！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastTool.MyToast(CateGoryActivity.this, "主人，网络出错啦！");

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            // recordFirstPosition equals the reselected tab's index whenever this
                            // branch runs.
                            map.put("fatherTypeId", productCateGoryFirsts.get(recordFirstPosition).getTypeId());
                            return map;
                        }
                    };
                    requestQueue.add(cateStringRequest);
                    // Cleared as soon as the request is queued, not when it succeeds, so
                    // reselecting never retries a failed first load.
                    isFirst = false;
                }
            }
        });
        //实现默认选中的tab
        final TabLayout.Tab tab = tabLayout.getTabAt(catePosition);
        // Example: with catePosition 2, tab 0 is already selected from addTab, so select fires
        // onTabSelected for tab 2; with catePosition 0, it fires onTabReselected instead.
        tab.select();
        Log.v("距离", ">>>");
        // The cart count is requested only when the stored token is non-empty.
        if (!"".equals(token) && token != null) {
            carTotal();
        }
    }

    //加载该二级下的所有对应商品
    private void loadSubList(final int i) {
        // Loads page 1 of products for second-level row i. Resetting currentPage and clearing
        // searchProducts before the request means the old products disappear while it runs, and
        // the next load more asks for page 2.
        Log.v("二级", i + "");
        currentPage =1;
        subCatePosition = i;
        searchProducts.clear();
        if (searchListAdapter != null) {
            searchListAdapter.notifyDataSetChanged();
        }
        cateSubStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("二级", i + "");
                Log.v("二级分类商品", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    String data = jsonObject.getString("data");
                    if (status == 0 && bizStatus == 0) {
                        //请求成功后，对页面数据进行处理
                        JSONObject json = new JSONObject(data);
                        // totalPage is stored before the empty check, so even an empty category
                        // sets the bound for later load-more attempts.
                        totalPage = json.getInt("totalPage");
                        String goodsList = json.getString("goodsList");
                        if(!"[]".equals(goodsList)){
                            //data有数据时展示二级分类
                            pullToRefreshLayout.setVisibility(View.VISIBLE);
                            CateSubNotFound.setVisibility(View.GONE);
                            // searchProducts is replaced by the parsed list and given to a new
                            // adapter; load more later appends to this same list object.
                            searchProducts = gson.fromJson(goodsList, new TypeToken<List<SearchProduct>>() {
                            }.getType());
                            searchListAdapter = new CateSearchListAdapter(CateGoryActivity.this, searchProducts, approveStatus);
                            cateSubListView.setAdapter(searchListAdapter);
                        }else{
                            //无数据时页面无数据
                            pullToRefreshLayout.setVisibility(View.GONE);
                            // An empty first page hides the whole pull-to-refresh area and shows
                            // this message in its place.
                            CateSubNotFound.setText("亲，此类商品还未上架哦！");
                            CateSubNotFound.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ToastTool.MyToast(CateGoryActivity.this, "加载失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastTool.MyToast(CateGoryActivity.this, "主人，网络出错啦！");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("selectedCityId", selectedCityId + "");
                map.put("currentPage", currentPage + "");
                // i comes from the caller, so it must still be a valid index into
                // productCateGorySecond when the request is sent.
                map.put("goodsTypeId", productCateGorySecond.get(i).getTypeId() + "");
                return map;
            }
        };
        requestQueue.add(cateSubStringRequest);
    }

    //购物车数量
    private void carTotal() {
        // Posts the token to the cart total endpoint and writes the returned count into the cart
        // label. Any non-zero status shows a count of 0.
        cateSubStringRequest = new StringRequest(Request.Method.POST, url + "/app/cart/total", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("购物车数量", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        //请求成功后，对页面数据进行处理
                        int data = jsonObject.getInt("data");
                        CateCarNum.setText("我的购物车(" + data + ")");
                    } else {
                        CateCarNum.setText("我的购物车(0)");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the label keeps its previous text.
                ToastTool.MyToast(CateGoryActivity.this, "主人，网络出错啦！");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(cateSubStringRequest);

    }

    /**
     * Binds each view by id and sends every click and item click to this activity.
     */
    private void init() {
        tabLayout = (TabLayout) findViewById(R.id.cate_tablayout);
        cateBack = (RelativeLayout) findViewById(R.id.cate_back);
        cateSearch = (RelativeLayout) findViewById(R.id.cate_search);
        cateSearchDel = (RelativeLayout) findViewById(R.id.cate_delete);
        cateSearchGo = (RelativeLayout) findViewById(R.id.cate_go);
        cateCar = (RelativeLayout) findViewById(R.id.cate_car_rel);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.cate_pulltoRefreshLayout);
        cateListShow = (LinearLayout) findViewById(R.id.cate_listShow);
        cateDelImg = (ImageView) findViewById(R.id.cate_delete_img);
        cateEtSearch = (TextView) findViewById(R.id.cate_et_search);
        CateCarNum = (TextView) findViewById(R.id.tv_cate_car_num);
        CateNotFound = (TextView) findViewById(R.id.cate_not_found);
        CateSubNotFound = (TextView) findViewById(R.id.cate_sub_not_found);
        cateListView = (ListView) findViewById(R.id.cate_listView);
        cateSubListView = (ListView) findViewById(R.id.cate_sublistView);
        cateListView.setOnItemClickListener(this);
        cateSubListView.setOnItemClickListener(this);
        cateBack.setOnClickListener(this);
        cateSearch.setOnClickListener(this);
        cateSearchDel.setOnClickListener(this);
        cateSearchGo.setOnClickListener(this);
        cateCar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cate_back:
                finish();
                break;
            case R.id.cate_delete:
                // Only hides the delete icon and empties the text; no search is run.
                cateDelImg.setVisibility(View.GONE);
                cateEtSearch.setText("");
                break;
            case R.id.cate_go:
            // The go button and the search box both open SearchActivity.
            case R.id.cate_search:
                Intent intent = new Intent(CateGoryActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.cate_car_rel:
                // With no stored token the cart button opens LoginActivity with isLoginOut set to
                // "N"; otherwise it opens the cart screen.
                if ("".equals(token) || token == null) {
                    Intent intentCar = new Intent(this, LoginActivity.class);
                    intentCar.putExtra("isLoginOut", "N");
                    startActivity(intentCar);
                } else {
                    Intent intentCar = new Intent(this, ShopCarActivity.class);
                    startActivity(intentCar);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The load-more listener is set again on every resume.
        super.onResume();
        //上拉加载下拉刷新
        pullToRefreshLayout.setOnRefreshListener(new MyListener() {

            @Override
            //加载更多
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The page is advanced before the bounds check. Example: with totalPage 3 and
                // currentPage 3, the pull makes it 4, which fails the check and finishes with code
                // 2 and no request; on that path currentPage is not stepped back.
                currentPage++;
                Log.v("currentPage", currentPage + ">>>");
                if (currentPage<=totalPage){
                    cateStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.v("二级分类商品分页", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                int bizStatus = jsonObject.getInt("bizStatus");
                                String data = jsonObject.getString("data");
                                // Success here depends on bizStatus alone.
                                if (bizStatus == 0) {
                                    //请求成功后，对页面数据进行处理
                                    JSONObject json = new JSONObject(data);
                                    // totalPage is refreshed from each page, so the bound can
                                    // change while the user keeps paging.
                                    totalPage = json.getInt("totalPage");
                                    String goodsList = json.getString("goodsList");
                                    if(!"[]".equals(goodsList)){
                                        cacheSearchProducts = gson.fromJson(goodsList, new TypeToken<List<SearchProduct>>() {
                                        }.getType());
                                        // Items are appended to searchProducts, the list given to
                                        // the current adapter, which is then notified instead of
                                        // replaced.
                                        for (SearchProduct p : cacheSearchProducts) {
                                            searchProducts.add(p);
                                        }
                                        //加载完成之后刷新数据显示，否则更新将不会显示更新后的数据
                                        cateSubListView.setSelection(searchProducts.size() - cacheSearchProducts.size());
                                        searchListAdapter.notifyDataSetChanged();
                                        cacheSearchProducts.clear();
                                        // Code 0 is used after a page was appended; 2 is used when
                                        // the page is empty or past totalPage, and 1 on failure.
                                        pullToRefreshLayout.loadmoreFinish(0);
                                    }else{
                                        pullToRefreshLayout.loadmoreFinish(2);
                                    }
                                }else {
                                    // A failed page finishes with code 1. currentPage goes back,
                                    // so the next pull asks for the same page again.
                                    currentPage-=1;
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    ToastTool.MyToast(CateGoryActivity.this, "加载失败！");
                                }
                            } catch (JSONException e) {
                                // A malformed reply rolls currentPage back the same way as a
                                // failed status.
                                currentPage-=1;
                                pullToRefreshLayout.loadmoreFinish(1);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors take the same rollback path.
                            currentPage-=1;
                            pullToRefreshLayout.loadmoreFinish(1);
                            ToastTool.MyToast(CateGoryActivity.this, "主人，网络出错啦！");

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", token);
                            map.put("selectedCityId", selectedCityId + "");
                            map.put("currentPage", currentPage + "");
                            // Uses subCatePosition rather than a captured index, so the next page
                            // is fetched for whichever second-level row loadSubList last loaded.
                            map.put("goodsTypeId", productCateGorySecond.get(subCatePosition).getTypeId() + "");
                            return map;
                        }
                    };
                    requestQueue.add(cateStringRequest);
                }else {
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }
        });
    }

    //ListView点击事件
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // Both list views share this handler, and the adapter view's id tells which one was
        // tapped.
        switch (adapterView.getId()) {
            case R.id.cate_listView:
                Log.v("二级", "第" + i + "个item选中");
                // A tap on a second-level row reloads the product column from page 1.
                loadSubList(i);
                subCatePosition = i;
                break;
            case R.id.cate_sublistView:
                Intent intent = new Intent(CateGoryActivity.this, GoodsActivity.class);
                // Row i indexes searchProducts, which holds every page loaded so far, so rows from
                // appended pages map to their own products.
                intent.putExtra("goodsId", searchProducts.get(i).getGoodsId());
                startActivity(intent);
                break;
            default:
                break;
        }

    }
    //注销自定义广播
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Stopping the queue halts its dispatcher
        // threads, so no more requests from this screen are processed.
        unregisterReceiver(receiver);
        requestQueue.stop();
        super.onDestroy();
    }
    /**
     * Refreshes the cart count label each time the action registered in onCreate is received.
     */
    class MyCateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取Action
            String action = intent.getAction();
            if (action.equals("com.seldavik.main.carTotal")) {
                carTotal();//显示商品数量
            }
        }
    }
}
