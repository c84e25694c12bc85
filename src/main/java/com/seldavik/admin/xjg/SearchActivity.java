/*
 * Shows a product search screen: the typed keyword is posted with the stored token and city id to
 * the server's goods-list endpoint, and the returned page of goods fills a pull-to-refresh list.
 * The sales and price headers re-run the same query sorted by that field, flipping between up and
 * down on each tap, and pulling up at the end of the list asks for the next page of whatever query
 * the flag field last recorded. All results live in the one searchProducts list that the adapter
 * shows; a new search or sort replaces its contents, a load-more appends to it, and each is
 * followed by notifying the adapter. The currentpage and totalpage fields are shared by every
 * request: new queries reset the page to 1, and load-more advances it and steps it back after a
 * failed status, unparsable JSON or a network error. Any edit to the text, or the delete button,
 * hides the results and resets both sort headers until the next search.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.seldavik.adapter.SearchListAdapter;
import com.seldavik.entity.SearchProduct;
import com.seldavik.entity.SearchProductData;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.toolkit.PullableListView;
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
 * The activity is its own click listener, text watcher and list item listener, so every button tap
 * goes through onClick by view id and every keystroke goes through onTextChanged.
 */
public class SearchActivity extends Activity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private RelativeLayout searchBack; //顶部返回键
    private RelativeLayout searchDelete; //清除按钮
    private RelativeLayout serachGo;  //开始搜索
    private RelativeLayout orderBySales; //按销量排序
    private RelativeLayout orderByPrice; //按价格排序
    private LinearLayout searchOrder; //搜索结果的排序按钮
    private EditText et_search; //编辑框
    private ImageView sUpImg; //销量排序向上箭头
    private ImageView sDownImg; //销量排序向下箭头
    private ImageView pUpImg; //价格排序向上箭头
    private ImageView pDownImg; //价格排序向下箭头
    private TextView tvSale; //销量
    private TextView tvPrice; //价格
    private TextView noResult; //没有内容时进行提示
    private ImageView searchDeleteImg; //输入时出现的删除图片
    private PullToRefreshLayout pullToRefreshLayout; //上拉加载刷新布局
    private String token; //口令
    /**
     * Holds one of "search", "saleUp", "saleDown", "priceUp" or "priceDown"; onClick sets it
     * before sending a query, and onLoadMore reads it to repeat the same sort for the next page.
     * It stays null until the first search or sort tap.
     */
    private String flag; //当前的搜索/排序方式，上拉加载时使用
    private boolean isSUp = false; //销量排序箭头是否是向上
    private boolean isPUp = false; //价格排序箭头是否是向上
    private boolean isFirstSearch = true; //是否是第一次进行搜索
    /**
     * Starts at 1 for every new search or sort; onLoadMore raises it before requesting and lowers
     * it again if that page cannot be loaded.
     */
    private int currentpage = 1; //当前页
    /**
     * Replaced from the totalPage of each successful response; onLoadMore compares the raised
     * currentpage against it to decide whether another page exists.
     */
    private int totalpage; //总页数
    /**
     * City id read once from preferences in onCreate and sent as selectedCityId with every
     * request.
     */
    private int selectCityId;
    /**
     * Read from preferences in onCreate (default -1) and only passed on to SearchListAdapter when
     * the adapter is built.
     */
    private int approveStatus;
    private PullableListView searchListView; //搜索结果的ListView
    private RequestQueue requestQueue; //请求队列
    private StringRequest seStringRequest; //搜索结果请求
    /**
     * One parser reused by all response handlers to turn the "data" JSON string into a
     * SearchProductData.
     */
    private Gson gson;
    private List<SearchProduct> searchProducts; //搜索结果
    /**
     * Holds only the page just parsed from a response, from the moment it is read until its items
     * are copied into searchProducts; each handler clears it right after the copy.
     */
    private List<SearchProduct> cacheProducts; //搜索结果缓存
    private SearchListAdapter adapter; //搜索结果的适配器
    /**
     * Base server address from Util.getUrl; every request in this class appends
     * /app/goods/getGoodsList to it.
     */
    private String url;
    private long time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the login token, selected city and approval status before building the UI, so that
        // they are ready when the first request builds its parameters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The casts assume the stored values have the same types as the defaults passed here: a
        // String for the token and ints for the city and approval status.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");  //获取口令
        selectCityId = (int) SharedPreferencesUtils.getParam(this, "selectedCityId", 0); //获取当前城市
        approveStatus = (int) SharedPreferencesUtils.getParam(this, "approveStatus", -1); //获取认证状态
        url = Util.getUrl(this);
        Log.v(">>>", "" + this.selectCityId);
        // One queue serves every request of this screen and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        // Both lists must exist before any handler runs, because even the search button clears
        // searchProducts before a request is sent.
        searchProducts = new ArrayList<>();
        cacheProducts = new ArrayList<>();
        init();
    }


    /**
     * Looks up every view of activity_search and registers this activity as the listener; it must
     * run after setContentView, or findViewById returns nothing to bind.
     */
    private void init() {
        searchBack = (RelativeLayout) findViewById(R.id.search_back);
        searchDelete = (RelativeLayout) findViewById(R.id.cate_delete);
        serachGo = (RelativeLayout) findViewById(R.id.search_go);
        orderBySales = (RelativeLayout) findViewById(R.id.order_rel);
        orderByPrice = (RelativeLayout) findViewById(R.id.price_rel);
        searchOrder = (LinearLayout) findViewById(R.id.search_order);
        et_search = (EditText) findViewById(R.id.et_search);
        noResult = (TextView) findViewById(R.id.search_noresult);
        tvSale = (TextView) findViewById(R.id.tv_xiaoliang);
        tvPrice = (TextView) findViewById(R.id.tv_jiage);
        searchDeleteImg = (ImageView) findViewById(R.id.search_delete_img);
        sUpImg = (ImageView) findViewById(R.id.iv_lup);
        sDownImg = (ImageView) findViewById(R.id.iv_ldown);
        pUpImg = (ImageView) findViewById(R.id.iv_rup);
        pDownImg = (ImageView) findViewById(R.id.iv_rdown);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.search_refresh_view);
        searchListView = (PullableListView) findViewById(R.id.search_content_view);
        // Tapping a row opens the goods detail for the item at that position in searchProducts
        // (see onItemClick).
        searchListView.setOnItemClickListener(this);
        searchBack.setOnClickListener(this);
        searchDelete.setOnClickListener(this);
        serachGo.setOnClickListener(this);
        orderBySales.setOnClickListener(this);
        orderByPrice.setOnClickListener(this);
        // Registers the TextWatcher callbacks below, so each change to the keyword hides the
        // current results.
        et_search.addTextChangedListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Installed on each resume; only onLoadMore is overridden here, so pulling up is the only
        // gesture this screen reacts to.
        pullToRefreshLayout.setOnRefreshListener(new MyListener() {
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // The page is raised before the check, so it already names the page being asked
                // for; for example, with currentpage 2 and totalpage 3 it becomes 3, which passes
                // the check and is requested.
                currentpage = currentpage + 1;
                Log.v(">>>>", ">>" + currentpage);
                // Because any edit hides the result list, the text read here is normally the
                // keyword that produced the results on screen.
                final String keyword = et_search.getText().toString();
                // With currentpage 4 and totalpage 3 no request is made and the else branch
                // reports the end of the list instead.
                if (currentpage <= totalpage) {
                    if ("search".equals(flag)) {
                        Log.v(">>>>", ">>这是搜索的上拉加载");
                        // Plain search page: sends token, city, page and keyword with no sort
                        // fields.
                        seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject json = new JSONObject(s);
                                    String data = json.getString("data");
                                    int status = json.getInt("status");
                                    int bizStatus = json.getInt("bizStatus");
                                    // A page counts as loaded only when both status and bizStatus
                                    // are 0; any other pair takes the failure path below.
                                    if (status == 0 && bizStatus == 0) {
                                        SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                        // totalpage is refreshed from each page, so a total that
                                        // changed on the server since the first page is picked up
                                        // here.
                                        totalpage = spd.getTotalPage();
                                        cacheProducts = spd.getGoodsList();
                                        searchProducts.addAll(cacheProducts);
                                        adapter.notifyDataSetChanged();
                                        // After addAll the list already holds the new page, so
                                        // subtracting its size gives the index of the first new
                                        // row: with 20 old items and 10 new ones, 30 - 10 = 20,
                                        // and the list scrolls to row 20.
                                        searchListView.setSelection(searchProducts.size() - cacheProducts.size());
                                        // This must come after setSelection, since clearing first
                                        // would make the subtraction above return the full list
                                        // size.
                                        cacheProducts.clear();
                                        // Finishes the load-more gesture with 0 on success; the
                                        // failure paths pass 1 and the past-last-page case passes
                                        // 2.
                                        pullToRefreshLayout.loadmoreFinish(0);
                                    } else {
                                        ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                        // Undoes the increment from the start of onLoadMore, so
                                        // the next pull asks for the same page again.
                                        currentpage -= 1;
                                        pullToRefreshLayout.loadmoreFinish(1);
                                    }


                                } catch (JSONException e) {
                                    // Unparsable JSON, or a missing data, status or bizStatus key,
                                    // also rolls the page back and ends the gesture with 1.
                                    currentpage -= 1;
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Network errors roll back the page the same way as a failed
                                // status, then show a toast.
                                currentpage -= 1;
                                pullToRefreshLayout.loadmoreFinish(1);
                                ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("token", token);
                                map.put("selectedCityId", "" + selectCityId);
                                map.put("currentPage", "" + currentpage);
                                map.put("goodsName", keyword);
                                return map;
                            }
                        };
                        requestQueue.add(seStringRequest);
                    } else if ("saleUp".equals(flag)) {
                        Log.v(">>>>", ">>这是销量升序的上拉加载");
                        seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.v("qqqq销量升序", s);
                                try {
                                    JSONObject json = new JSONObject(s);
                                    String data = json.getString("data");
                                    int status = json.getInt("status");
                                    int bizStatus = json.getInt("bizStatus");
                                    if (status == 0 && bizStatus == 0) {
                                        SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                        totalpage = spd.getTotalPage();
                                        cacheProducts = spd.getGoodsList();
                                        searchProducts.addAll(cacheProducts);
                                        // Here setSelection runs before notifyDataSetChanged; the
                                        // index is still the first new row because both lists
                                        // already hold their final sizes.
                                        searchListView.setSelection(searchProducts.size() - cacheProducts.size());
                                        adapter.notifyDataSetChanged();
                                        cacheProducts.clear();
                                        pullToRefreshLayout.loadmoreFinish(0);

                                    } else {
                                        ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                        currentpage -= 1;
                                        pullToRefreshLayout.loadmoreFinish(1);
                                    }


                                } catch (JSONException e) {
                                    currentpage -= 1;
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                currentpage -= 1;
                                pullToRefreshLayout.loadmoreFinish(1);
                                ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("token", token);
                                map.put("selectedCityId", "" + selectCityId);
                                map.put("currentPage", "" + currentpage);
                                map.put("goodsName", keyword);
                                // These two fields are the only difference between the sorted
                                // requests and the plain search one; the field name and the
                                // direction come from the branch.
                                map.put("sortKey", "salecount");
                                map.put("sortValue", "up");
                                return map;
                            }
                        };
                        requestQueue.add(seStringRequest);
                    } else if ("saleDown".equals(flag)) {
                        Log.v(">>>>", ">>这是销量降序的上拉加载");
                        seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.v("qqqq销量降序", s);
                                try {
                                    JSONObject json = new JSONObject(s);
                                    String data = json.getString("data");
                                    int status = json.getInt("status");
                                    int bizStatus = json.getInt("bizStatus");
                                    if (status == 0 && bizStatus == 0) {
                                        SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                        totalpage = spd.getTotalPage();
                                        cacheProducts = spd.getGoodsList();
                                        searchProducts.addAll(cacheProducts);
                                        adapter.notifyDataSetChanged();
                                        searchListView.setSelection(searchProducts.size() - cacheProducts.size());
                                        cacheProducts.clear();
                                        pullToRefreshLayout.loadmoreFinish(0);
                                    } else {
                                        ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                        currentpage -= 1;
                                        pullToRefreshLayout.loadmoreFinish(1);
                                    }


                                } catch (JSONException e) {
                                    currentpage -= 1;
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                currentpage -= 1;
                                pullToRefreshLayout.loadmoreFinish(1);
                                ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("token", token);
                                map.put("selectedCityId", "" + selectCityId);
                                map.put("currentPage", "" + currentpage);
                                map.put("goodsName", keyword);
                                map.put("sortKey", "salecount");
                                map.put("sortValue", "down");
                                return map;
                            }
                        };
                        requestQueue.add(seStringRequest);
                    } else if ("priceUp".equals(flag)) {
                        Log.v(">>>>", ">>这是价格升序的上拉加载");
                        seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.v("qqqq价格升序", s);
                                try {
                                    JSONObject json = new JSONObject(s);
                                    String data = json.getString("data");
                                    int status = json.getInt("status");
                                    int bizStatus = json.getInt("bizStatus");
                                    if (status == 0 && bizStatus == 0) {
                                        SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                        totalpage = spd.getTotalPage();
                                        cacheProducts = spd.getGoodsList();
                                        searchProducts.addAll(cacheProducts);
                                        adapter.notifyDataSetChanged();
                                        searchListView.setSelection(searchProducts.size() - cacheProducts.size());
                                        cacheProducts.clear();
                                        pullToRefreshLayout.loadmoreFinish(0);
                                    } else {
                                        ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                        currentpage -= 1;
                                        pullToRefreshLayout.loadmoreFinish(1);
                                    }


                                } catch (JSONException e) {
                                    currentpage -= 1;
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                currentpage -= 1;
                                pullToRefreshLayout.loadmoreFinish(1);
                                ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("token", token);
                                map.put("selectedCityId", "" + selectCityId);
                                map.put("currentPage", "" + currentpage);
                                map.put("goodsName", keyword);
                                map.put("sortKey", "price");
                                map.put("sortValue", "up");
                                return map;
                            }
                        };
                        requestQueue.add(seStringRequest);
                    } else if ("priceDown".equals(flag)) {
                        Log.v(">>>>", ">>这是价格降序的上拉加载");
                        seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.v("qqqq销量升序", s);
                                try {
                                    JSONObject json = new JSONObject(s);
                                    String data = json.getString("data");
                                    int status = json.getInt("status");
                                    int bizStatus = json.getInt("bizStatus");
                                    if (status == 0 && bizStatus == 0) {
                                        SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                        totalpage = spd.getTotalPage();
                                        cacheProducts = spd.getGoodsList();
                                        searchProducts.addAll(cacheProducts);
                                        adapter.notifyDataSetChanged();
                                        searchListView.setSelection(searchProducts.size() - cacheProducts.size());
                                        cacheProducts.clear();
                                        pullToRefreshLayout.loadmoreFinish(0);
                                    } else {
                                        ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                        currentpage -= 1;
                                        pullToRefreshLayout.loadmoreFinish(1);
                                    }


                                } catch (JSONException e) {
                                    currentpage -= 1;
                                    pullToRefreshLayout.loadmoreFinish(1);
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                currentpage -= 1;
                                pullToRefreshLayout.loadmoreFinish(1);
                                ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("token", token);
                                map.put("selectedCityId", "" + selectCityId);
                                map.put("currentPage", "" + currentpage);
                                map.put("goodsName", keyword);
                                map.put("sortKey", "price");
                                map.put("sortValue", "down");
                                return map;
                            }
                        };
                        requestQueue.add(seStringRequest);
                    }


                } else {
                    // The page is already past totalpage, so the gesture ends with 2 and nothing
                    // is requested.
                    pullToRefreshLayout.loadmoreFinish(2);
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回按钮
            case R.id.search_back:
                finish();
                break;
            //删除按钮
            case R.id.cate_delete:
                // Setting the text also fires onTextChanged, which hides the list and resets the
                // sort headers; the lines below perform the same reset here as well and hide the
                // delete icon.
                et_search.setText("");
                searchDeleteImg.setVisibility(View.GONE); //关闭删除图片
                pullToRefreshLayout.setVisibility(View.GONE);
                searchOrder.setVisibility(View.GONE);
                noResult.setText("");
                noResult.setVisibility(View.VISIBLE);
                isPUp = false;
                isSUp = false;
                tvSale.setTextColor(Color.rgb(175, 174, 174));
                tvPrice.setTextColor(Color.rgb(175, 174, 174));
                pUpImg.setImageResource(R.drawable.updefault);
                pDownImg.setImageResource(R.drawable.downdefault);
                sUpImg.setImageResource(R.drawable.updefault);
                sDownImg.setImageResource(R.drawable.downdefault);
                break;
            //搜索键
            case R.id.search_go:
                // Recorded first so that later load-more pulls repeat a plain, unsorted search.
                flag = "search";
                // Hides the soft keyboard so that the results are not covered; skipped if the
                // service is unavailable.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                final String keyword = et_search.getText().toString();
                // Resets paging and empties the shown list before the request is sent, so old
                // results vanish even if the request fails; the adapter is notified only if it has
                // been built.
                currentpage = 1;
                searchProducts.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // A new search starts unsorted, so both headers go back to grey and both arrows to
                // their default images.
                isPUp = false;
                isSUp = false;
                tvSale.setTextColor(Color.rgb(175, 174, 174));
                tvPrice.setTextColor(Color.rgb(175, 174, 174));
                pUpImg.setImageResource(R.drawable.updefault);
                pDownImg.setImageResource(R.drawable.downdefault);
                sUpImg.setImageResource(R.drawable.updefault);
                sDownImg.setImageResource(R.drawable.downdefault);
                // Only an exactly empty string is refused; a keyword made only of spaces is still
                // sent.
                if (!"".equals(keyword)) {
                    seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("搜索结果", s);
                            try {
                                JSONObject json = new JSONObject(s);
                                String data = json.getString("data");
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                // On success the list is cleared again before the copy, so a page
                                // that arrives after another change to the list still replaces it
                                // rather than adding to it.
                                if (status == 0 && bizStatus == 0) {
                                    SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                    totalpage = spd.getTotalPage();
                                    cacheProducts = spd.getGoodsList();
                                    searchProducts.clear();
                                    searchProducts.addAll(cacheProducts);
                                    cacheProducts.clear();
                                    // A non-empty page shows the list and the sort bar; an empty
                                    // one hides them and shows the no-results text instead.
                                    if (searchProducts.size() != 0) {
                                        pullToRefreshLayout.setVisibility(View.VISIBLE);
                                        searchOrder.setVisibility(View.VISIBLE);
                                        noResult.setVisibility(View.GONE);
                                        // The adapter is created only on the first search that
                                        // returns items; later searches change the same
                                        // searchProducts list and only notify it.
                                        if (isFirstSearch) {
                                            addDataToView();
                                            isFirstSearch = false;
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // With no results the sort bar is hidden again and both
                                        // sort headers are reset, so no sort can be tapped for an
                                        // empty query.
                                        pullToRefreshLayout.setVisibility(View.GONE);
                                        searchOrder.setVisibility(View.GONE);
                                        noResult.setText("没有搜索结果");
                                        noResult.setVisibility(View.VISIBLE);
                                        isPUp = false;
                                        isSUp = false;
                                        tvSale.setTextColor(Color.rgb(175, 174, 174));
                                        tvPrice.setTextColor(Color.rgb(175, 174, 174));
                                        pUpImg.setImageResource(R.drawable.updefault);
                                        pDownImg.setImageResource(R.drawable.downdefault);
                                        sUpImg.setImageResource(R.drawable.updefault);
                                        sDownImg.setImageResource(R.drawable.downdefault);
                                    }

                                } else {
                                    // A failed status only shows a toast; the list stays empty
                                    // from the clear above, and the page stays at 1.
                                    ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", token);
                            map.put("selectedCityId", "" + selectCityId);
                            map.put("currentPage", "" + currentpage);
                            map.put("goodsName", keyword);
                            return map;
                        }
                    };
                    requestQueue.add(seStringRequest);
                } else {
                    // No request is sent; the screen returns to its empty state with both sort
                    // headers reset.
                    ToastTool.MyToast(this, "您还未输入关键字！");
                    pullToRefreshLayout.setVisibility(View.GONE);
                    searchOrder.setVisibility(View.GONE);
                    noResult.setText("");
                    noResult.setVisibility(View.VISIBLE);

                    isPUp = false;
                    isSUp = false;
                    tvSale.setTextColor(Color.rgb(175, 174, 174));
                    tvPrice.setTextColor(Color.rgb(175, 174, 174));
                    pUpImg.setImageResource(R.drawable.updefault);
                    pDownImg.setImageResource(R.drawable.downdefault);
                    sUpImg.setImageResource(R.drawable.updefault);
                    sDownImg.setImageResource(R.drawable.downdefault);
                }

                break;
            // Sorts the current keyword by sales count. The sort bar becomes visible only after a
            // search has returned items, which is also when addDataToView first builds adapter.
            case R.id.order_rel:
                final String salesKeyword = et_search.getText().toString();
                // A new sort starts from the first page again, and its response replaces the list
                // instead of adding to it.
                currentpage = 1;

                // Only the price state is reset here, because isSUp still decides the direction of
                // this tap; the price header goes grey and the sales header orange.
                isPUp = false;
                tvSale.setTextColor(Color.rgb(236, 99, 25));
                tvPrice.setTextColor(Color.rgb(175, 174, 174));
                pUpImg.setImageResource(R.drawable.updefault);
                pDownImg.setImageResource(R.drawable.downdefault);
                // isSUp records the arrow that is currently shown: the first tap (false) asks for
                // up and sets it to true, the second asks for down and sets it to false. A tap on
                // price resets it, so the next sales tap starts at up again.
                if (isSUp) {
                    // Recorded so that load-more continues with the same descending sales order.
                    flag = "saleDown";
                    sUpImg.setImageResource(R.drawable.updefault);
                    sDownImg.setImageResource(R.drawable.down_selected);
                    isSUp = false;
                    seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("qqqq销量降序", s);
                            try {
                                JSONObject json = new JSONObject(s);
                                String data = json.getString("data");
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                // Unlike the search response, the sort responses do not change the
                                // visibility of the list or the no-results text; they only swap
                                // the list contents.
                                if (status == 0 && bizStatus == 0) {
                                    SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                    totalpage = spd.getTotalPage();
                                    cacheProducts = spd.getGoodsList();
                                    searchProducts.clear();
                                    searchProducts.addAll(cacheProducts);
                                    adapter.notifyDataSetChanged();
                                    cacheProducts.clear();

                                } else {
                                    ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", token);
                            map.put("selectedCityId", "" + selectCityId);
                            map.put("currentPage", "" + currentpage);
                            map.put("goodsName", salesKeyword);
                            map.put("sortKey", "salecount");
                            map.put("sortValue", "down");
                            return map;
                        }
                    };
                    requestQueue.add(seStringRequest);

                } else {
                    // Recorded so that load-more continues with the same ascending sales order.
                    flag = "saleUp";
                    sUpImg.setImageResource(R.drawable.up_selected);
                    sDownImg.setImageResource(R.drawable.downdefault);
                    isSUp = true;
                    seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("qqqq销量升序", s);
                            try {
                                JSONObject json = new JSONObject(s);
                                String data = json.getString("data");
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                if (status == 0 && bizStatus == 0) {
                                    SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                    totalpage = spd.getTotalPage();
                                    cacheProducts = spd.getGoodsList();
                                    searchProducts.clear();
                                    searchProducts.addAll(cacheProducts);
                                    adapter.notifyDataSetChanged();
                                    cacheProducts.clear();

                                } else {
                                    ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", token);
                            map.put("selectedCityId", "" + selectCityId);
                            map.put("currentPage", "" + currentpage);
                            map.put("goodsName", salesKeyword);
                            map.put("sortKey", "salecount");
                            map.put("sortValue", "up");
                            return map;
                        }
                    };
                    requestQueue.add(seStringRequest);

                }
                break;
            // Sorts the current keyword by price; it mirrors the sales case with the roles of
            // isSUp and isPUp swapped.
            case R.id.price_rel:
                final String priceKeyword = et_search.getText().toString();
                currentpage = 1;
                // Resets the sales direction, so the next sales tap starts at up; the price header
                // turns orange and the sales arrows return to their defaults.
                isSUp = false;
                tvPrice.setTextColor(Color.rgb(236, 99, 25));
                tvSale.setTextColor(Color.rgb(175, 174, 174));
                sUpImg.setImageResource(R.drawable.updefault);
                sDownImg.setImageResource(R.drawable.downdefault);
                // The same toggle as for sales: from false the request is priceUp, from true it is
                // priceDown, and isPUp flips each time.
                if (isPUp) {
                    flag = "priceDown";


                    pUpImg.setImageResource(R.drawable.updefault);
                    pDownImg.setImageResource(R.drawable.down_selected);
                    isPUp = false;
                    seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("qqqq价格降序", s);
                            try {
                                JSONObject json = new JSONObject(s);
                                String data = json.getString("data");
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                if (status == 0 && bizStatus == 0) {
                                    SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                    totalpage = spd.getTotalPage();
                                    cacheProducts = spd.getGoodsList();
                                    searchProducts.clear();
                                    searchProducts.addAll(cacheProducts);
                                    adapter.notifyDataSetChanged();
                                    cacheProducts.clear();

                                } else {
                                    ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", token);
                            map.put("selectedCityId", "" + selectCityId);
                            map.put("currentPage", "" + currentpage);
                            map.put("goodsName", priceKeyword);
                            map.put("sortKey", "price");
                            map.put("sortValue", "down");
                            return map;
                        }
                    };
                    requestQueue.add(seStringRequest);

                } else {
                    // Recorded so that load-more continues with the same ascending price order.
                    flag = "priceUp";


                    pUpImg.setImageResource(R.drawable.up_selected);
                    pDownImg.setImageResource(R.drawable.downdefault);
                    isPUp = true;
                    seStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getGoodsList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("qqqq价格升序", s);
                            try {
                                JSONObject json = new JSONObject(s);
                                String data = json.getString("data");
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                if (status == 0 && bizStatus == 0) {
                                    SearchProductData spd = gson.fromJson(data, SearchProductData.class);
                                    totalpage = spd.getTotalPage();
                                    cacheProducts = spd.getGoodsList();
                                    searchProducts.clear();
                                    searchProducts.addAll(cacheProducts);

                                    adapter.notifyDataSetChanged();
                                    cacheProducts.clear();

                                } else {
                                    ToastTool.MyToast(SearchActivity.this, "查询失败！");
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastTool.MyToast(SearchActivity.this, "主人，网络出错啦！");

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("token", token);
                            map.put("selectedCityId", "" + selectCityId);
                            map.put("currentPage", "" + currentpage);
                            map.put("goodsName", priceKeyword);
                            map.put("sortKey", "price");
                            map.put("sortValue", "up");
                            return map;
                        }
                    };
                    requestQueue.add(seStringRequest);
                }
                break;
        }
    }


    /**
     * Builds the adapter over searchProducts; it is called once, from the first search that
     * returns items, and later changes go through notifyDataSetChanged on that same list.
     */
    private void addDataToView() {
        adapter = new SearchListAdapter(this, searchProducts, approveStatus);
        searchListView.setAdapter(adapter);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs for each keystroke and for setText: it hides the result list and sort bar and resets
     * both sort directions, so stale results are never shown beside an edited keyword.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        pullToRefreshLayout.setVisibility(View.GONE);
        searchOrder.setVisibility(View.GONE);
        noResult.setText("");
        noResult.setVisibility(View.VISIBLE);

        isPUp = false;
        isSUp = false;
        tvSale.setTextColor(Color.rgb(175, 174, 174));
        tvPrice.setTextColor(Color.rgb(175, 174, 174));
        pUpImg.setImageResource(R.drawable.updefault);
        pDownImg.setImageResource(R.drawable.downdefault);
        sUpImg.setImageResource(R.drawable.updefault);
        sDownImg.setImageResource(R.drawable.downdefault);
        // The delete icon is shown only while the box holds text.
        if (s.length() > 0) {
            searchDeleteImg.setVisibility(View.VISIBLE);
        } else {
            searchDeleteImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, GoodsActivity.class);
        // The position is used directly as an index into searchProducts, the list that the adapter
        // was built on.
        intent.putExtra("goodsId", searchProducts.get(position).getGoodsId());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity goes away, so no further queued
        // requests are sent from this screen.
        requestQueue.stop();
        super.onDestroy();
    }
}
