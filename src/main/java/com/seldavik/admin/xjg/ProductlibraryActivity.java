/*
 * Shows the user's product library as three linked views: category tabs across the top, a vertical
 * list of subcategories for the chosen tab, and a paged, swipe-to-delete product list for the
 * chosen subcategory. On create, init binds the views, inData fetches the tabs, and selecting a
 * tab runs oneList, which fills the subcategory list and then calls loadSubList for row 0 to fetch
 * the first product page. The load-more listener set in onResume appends later pages, using the
 * pageIndex, totalPage and subcateposition that loadSubList leaves behind. searchProducts is
 * shared by the product adapter, the delete handler, item clicks and load-more, so each of them
 * reads or changes the same rows. The cart count label is fetched on create and again whenever the
 * cart-total broadcast arrives.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.seldavik.adapter.Librarydapter;
import com.seldavik.adapter.SubMylistviewAdapter;
import com.seldavik.entity.ProductCateGoryFirst;
import com.seldavik.entity.ProductLibrary;
import com.seldavik.entity.ProductList;
import com.seldavik.entity.Prolibry;
import com.seldavik.toolkit.ListSlideView;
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

/*
 * 产品库
 * */
public class ProductlibraryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private RelativeLayout rlProductlibraryfh;
    private ListView libraryListView;
    private ListSlideView librarySublistView;
    private TextView librarySubNotFound;
    private TabLayout libraryTablayout;
    /**
     * Registered in onCreate and unregistered in onDestroy; refreshes the cart count when the
     * cart-total action is broadcast.
     */
    private MyProReceiver receiver;
    private String token,url;
    private RequestQueue requestQueue;
    private Gson gson;

    private List<ProductCateGoryFirst> productCateGoryFirsts;
    private List<Prolibry> productCateGorySecond;
    private List<ProductLibrary> searchProducts, cacheSearchProducts;
    private ProductList productList;
    private SubMylistviewAdapter proListAdapter;
    private List<Map<String, Object>> list;
    /**
     * Index of the selected top tab, also the index into productCateGoryFirsts used to build
     * oneList's request.
     */
    private int catePosition = 0;
    /**
     * Tab index that onCreate copies into catePosition and that onTabReselected compares against;
     * as shown it is only read.
     */
    private int recordFirstPosition;
    private LinearLayout Librarygwc;
    private TextView tvLibrarygwc;
    private LinearLayout libraryListShow;
    private TextView librarynotFound;
    private Librarydapter libraryAdapter;
    /**
     * pageIndex is the 1-based page last requested, totalPage is derived from the server's item
     * count, and pageSize fixes 10 items per page in every product request.
     */
    private int pageIndex = 1, totalPage, pageSize = 10;
    private PullToRefreshLayout libraryPulltoRefreshLayout;

    /**
     * Each field holds only the most recent request of its kind and is replaced on every call.
     */
    private StringRequest oneStringRequest, oneSubStringRequest, tittleStringRequest, delectRequest, cartStringRequest;
    private ListSlideView lsv;
    private int subcateposition;
    /**
     * One-shot flag so the reselect path loads the subcategory list only the first time.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productlibrary);
        // The action string must match the one checked in MyProReceiver.onReceive.
        IntentFilter intentFilter = new IntentFilter("com.seldavik.main.carTotal");
        receiver = new MyProReceiver();
        registerReceiver(receiver, intentFilter);
        // Read with an empty default; every request below sends this token as a form field.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        // Set before inData so that the tab selected once the tabs arrive is the one at
        // recordFirstPosition.
        catePosition = recordFirstPosition;
        gson = new Gson();
        // init must run first, because the network callbacks started by inData and cartTotal write
        // into the views it looks up.
        init();
        inData();
        cartTotal();
    }

    /**
     * Posts the token to the cart total endpoint and shows the count in the cart label; any status
     * other than status 0 with bizStatus 0 shows a count of 0.
     */
    private void cartTotal() {
        cartStringRequest = new StringRequest(Request.Method.POST, url + "/app/cart/total", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    final int status = json.getInt("status");
                    final int bizStatus = json.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        int data = json.getInt("data");
                        tvLibrarygwc.setText("我的购物车("+data+")");
                    } else {
                        tvLibrarygwc.setText("我的购物车("+0+")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ProductlibraryActivity.this, "网络出错啦!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(cartStringRequest);
    }

    //一级分类标签
    private void inData() {
        // All lists are created before any request, so later callbacks and getParams never meet a
        // null list.
        productCateGoryFirsts = new ArrayList<>();
        productCateGorySecond = new ArrayList<>();
        searchProducts = new ArrayList<>();
        cacheSearchProducts = new ArrayList<>();
        tittleStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getTypeList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v(">>>>", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String data = jsonObject.getString("data");
                    // An empty data string is treated as an error and no tabs are built.
                    if ("".equals(data)) {
                        ToastTool.MyToast(ProductlibraryActivity.this, "请求出错!");
                    } else {
                        // Tabs are added in server order, so a tab's position equals its index in
                        // productCateGoryFirsts, which oneList relies on for fatherTypeID.
                        productCateGoryFirsts = gson.fromJson(data, new TypeToken<List<ProductCateGoryFirst>>() {
                        }.getType());
                        for (ProductCateGoryFirst p : productCateGoryFirsts) {
                            libraryTablayout.addTab(libraryTablayout.newTab().setText(p.getShortName()));
                        }
                        // The listener is attached after the tabs are added, and TabLayout selects
                        // the first added tab by itself, so selecting tab 0 below arrives as a
                        // reselect rather than a select; onTabReselected covers that case.
                        libraryTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                catePosition = tab.getPosition();
                                // Clears the subcategory rows and refreshes the old adapter, so
                                // the previous tab's rows vanish while oneList's request is
                                // pending.
                                productCateGorySecond.clear();
                                if (libraryAdapter != null) {
                                    libraryAdapter.notifyDataSetChanged();
                                }
                                oneList();
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                                // Loads only for the recordFirstPosition tab and only once; later
                                // reselects of any tab do nothing.
                                if (recordFirstPosition == tab.getPosition() && isFirst) {
                                    oneList();
                                    isFirst = false;
                                }
                            }
                        });
                        // Expects productCateGoryFirsts to have an entry at catePosition; this
                        // call triggers the first subcategory load.
                        libraryTablayout.getTabAt(catePosition).select();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ProductlibraryActivity.this, "网络出错啦!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("fatherTypeId", "0");
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(tittleStringRequest);
    }

    /**
     * Fetches the subcategories of the selected tab; on success, it rebuilds the left list and
     * chains into loadSubList(0).
     */
    private void oneList() {
        oneStringRequest = new StringRequest(Request.Method.POST, url + "/app/member/goodLibs/getGoodsType", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsono = new JSONObject(s);
                    int status = jsono.getInt("status");
                    int bizStatus = jsono.getInt("bizStatus");
                    String data = jsono.getString("data");
                    Log.v("mmmmmm", data);
                    // Only bizStatus decides success here, unlike cartTotal, which also checks
                    // status.
                    if (bizStatus == 0) {
                        // The server's empty JSON array "[]" is compared as text and switches to
                        // the not-found view.
                        if ("[]".equals(data)) {
                            libraryListShow.setVisibility(View.GONE);
                            librarynotFound.setVisibility(View.VISIBLE);
                        } else {
                            libraryListShow.setVisibility(View.VISIBLE);
                            librarynotFound.setVisibility(View.GONE);
                            productCateGorySecond = gson.fromJson(data, new TypeToken<List<Prolibry>>() {
                            }.getType());
                            // A new adapter is built on each load; row 0 is checked and its
                            // products are loaded, so the right list matches the highlighted row.
                            libraryAdapter = new Librarydapter(ProductlibraryActivity.this, productCateGorySecond);
                            libraryListView.setAdapter(libraryAdapter);
                            libraryListView.setItemChecked(0, true);
                            loadSubList(0);
                        }
                    } else {
                        ToastTool.MyToast(ProductlibraryActivity.this, "加载失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ProductlibraryActivity.this, "网络出错!");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                // Volley calls getParams when it builds the body, so catePosition is read at send
                // time, not when the request is created.
                map.put("fatherTypeID", productCateGoryFirsts.get(catePosition).getTypeId());
                return map;
            }
        };
        requestQueue.add(oneStringRequest);
    }


    //加载左侧竖向listview所选分类的商品
    private void loadSubList(final int i) {
        // Starts a fresh listing: page 1, remembers the subcategory for load-more, and empties the
        // shown rows before the request returns.
        pageIndex = 1;
        subcateposition = i;
        searchProducts.clear();
        if (proListAdapter != null) {
            proListAdapter.notifyDataSetChanged();
        }
        oneSubStringRequest = new StringRequest(Request.Method.POST, url + "/app/member/goodLibs/getGoodsList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("二级分类商品分页", s);
                // An empty body means the subcategory has no products, so the list is hidden and
                // the not-found message is shown.
                if (!"".equals(s) && null != s) {
                    libraryPulltoRefreshLayout.setVisibility(View.VISIBLE);
                    librarySubNotFound.setVisibility(View.GONE);
                    productList = gson.fromJson(s, ProductList.class);
                    // Rounds count / pageSize up; e.g. count 25 gives 25 % 10 = 5, so 25 / 10 + 1
                    // = 3 pages, while count 20 gives exactly 2.
                    totalPage = productList.getCount() % pageSize == 0 ? productList.getCount() / pageSize : productList.getCount() / pageSize + 1;
                    // searchProducts becomes the list returned by the parser, and the new adapter
                    // wraps that same list, so later addAll and remove calls change what the
                    // adapter shows.
                    searchProducts = productList.getData();
                    proListAdapter = new SubMylistviewAdapter(ProductlibraryActivity.this, searchProducts);
                    // The remove listener must be attached to each newly built adapter, or
                    // swipe-delete would stop working after a reload.
                    delete();
                    librarySublistView.setAdapter(proListAdapter);
                } else {
                    libraryPulltoRefreshLayout.setVisibility(View.GONE);
                    librarySubNotFound.setText("亲，您还未加入此类产品！");
                    librarySubNotFound.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ProductlibraryActivity.this, "网络出错!");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("pageIndex", pageIndex + "");
                map.put("pageSize", pageSize + "");
                // Uses the captured index i, so the request targets the subcategory passed in even
                // if subcateposition changes before sending.
                map.put("goodsTypeID", productCateGorySecond.get(i).getGoodsTypeID() + "");
                return map;
            }
        };
        requestQueue.add(oneSubStringRequest);
    }

    private void delete() {
        // Each swipe-delete posts the goods ID at the swiped position and, once the server reports
        // success for both status fields, updates the list locally.
        proListAdapter.setRemoveListener(new SubMylistviewAdapter.OnDeleteListener() {
            @Override
            public void onRemoveItem(final int position) {
                delectRequest = new StringRequest(Request.Method.POST, url + "/app/member/goodLibs/delete", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject delectObject = new JSONObject(s);
                            int status = delectObject.getInt("status");
                            int bizStatus = delectObject.getInt("bizStatus");
                            if (status == 0 && bizStatus == 0) {
                                // The row is removed only after the server confirms; on failure
                                // the list is unchanged and the item stays slid open.
                                searchProducts.remove(position);
                                librarySublistView.slideBack();
                                // When the last product is deleted, reloads both the checked
                                // subcategory and the subcategory list, since the emptied
                                // subcategory may no longer be returned.
                                if (searchProducts.size() == 0) {
                                    loadSubList(libraryListView.getCheckedItemPosition());
                                    oneList();
                                } else {
                                    proListAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(ProductlibraryActivity.this, "网络出错!");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<>();
                        map.put("token", token);
                        // Read when the body is built, which is before the success callback
                        // removes the row, so it still names the swiped product.
                        map.put("goodsID", searchProducts.get(position).getGoodsID() + "");
                        return map;
                    }
                };
                requestQueue.add(delectRequest);

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both lists, told apart by the parent view's id.
        switch (parent.getId()) {
            case R.id.library_listView:
                // A subcategory tap restarts paging at page 1 for that row.
                loadSubList(position);
                this.subcateposition=position;
                break;
            case R.id.library_sublistView:
                Intent intent = new Intent(ProductlibraryActivity.this, GoodsActivity.class);
                // Opens the product detail screen for the tapped row's goods ID.
                intent.putExtra("goodsId", searchProducts.get(position).getGoodsID());
                startActivity(intent);
                break;
        }
    }

    /**
     * Looks up every view and wires the back button, cart entry and both lists to this activity's
     * click handlers.
     */
    private void init() {
        Librarygwc = (LinearLayout) findViewById(R.id.ll_librarygwc);
        libraryListShow = (LinearLayout) findViewById(R.id.library_listShow);
        Librarygwc.setOnClickListener(this);
        libraryTablayout = (TabLayout) findViewById(R.id.library_tablayout);
        rlProductlibraryfh = (RelativeLayout) findViewById(R.id.rl_productlibraryfh);
        rlProductlibraryfh.setOnClickListener(this);
        libraryListView = (ListView) findViewById(R.id.library_listView);
        libraryListView.setOnItemClickListener(this);
        librarySublistView = (ListSlideView) findViewById(R.id.library_sublistView);
        librarySublistView.setOnItemClickListener(this);
        librarySubNotFound = (TextView) findViewById(R.id.library_sub_not_found);
        librarynotFound = (TextView) findViewById(R.id.library_not_found);
        tvLibrarygwc = (TextView) findViewById(R.id.tv_librarygwc);
        libraryPulltoRefreshLayout = (PullToRefreshLayout) findViewById(R.id.library_pulltoRefreshLayout);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reinstalled on every resume, replacing the previous listener; each pull requests the
        // next page of the current subcategory.
        libraryPulltoRefreshLayout.setOnRefreshListener(new MyListener() {
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Incremented before the check; e.g. with totalPage 3, pulls request pages 2 and
                // 3, and the next pull makes 4, which is beyond 3 and finishes with result 2.
                pageIndex++;
                Log.v("pageIndex", pageIndex + ">>>");
                Log.v("pageIndex", totalPage + ">>>");
                if (pageIndex <= totalPage) {
                    oneStringRequest = new StringRequest(Request.Method.POST, url + "/app/member/goodLibs/getGoodsList", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("二级分类商品分页", s);
                            if (!"".equals(s) && null != s) {
                                productList = gson.fromJson(s, ProductList.class);
                                // Recomputed from each response, so a change in the server's count
                                // moves the last page.
                                totalPage = productList.getCount() % pageSize == 0 ? productList.getCount() / pageSize : productList.getCount() / pageSize + 1;
                                cacheSearchProducts = productList.getData();
                                // New rows are appended to the shared list the adapter wraps;
                                // clearing the page list afterwards leaves the appended rows in
                                // place.
                                searchProducts.addAll(cacheSearchProducts);
                                // Scrolls to the first new row; e.g. 10 old plus 10 new rows gives
                                // position 20 - 10 = 10.
                                librarySublistView.setSelection(searchProducts.size() - cacheSearchProducts.size());
                                proListAdapter.notifyDataSetChanged();
                                cacheSearchProducts.clear();
                                pullToRefreshLayout.loadmoreFinish(0);
                            } else {
                                // An empty or null body ends the load-more with result 1 and keeps
                                // the rows already loaded; the next pull asks for the same page.
                                pageIndex -= 1;
                                pullToRefreshLayout.loadmoreFinish(1);
                                ToastTool.MyToast(ProductlibraryActivity.this, "加载失败!");
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Rolls the page number back on a network error, so the next pull
                            // retries the same page.
                            pageIndex -= 1;
                            pullToRefreshLayout.loadmoreFinish(1);
                            ToastTool.MyToast(ProductlibraryActivity.this, "网络出错啦!");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", token);
                            map.put("pageIndex", pageIndex + "");
                            map.put("pageSize", pageSize + "");
                            // Uses subcateposition, set by loadSubList, so pages continue the
                            // subcategory last loaded.
                            map.put("goodsTypeID", productCateGorySecond.get(subcateposition).getGoodsTypeID() + "");
                            return map;
                        }
                    };
                    requestQueue.add(oneStringRequest);
                } else {
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // The back area finishes this screen; the cart entry opens the shopping cart screen.
        switch (v.getId()) {
            case R.id.rl_productlibraryfh:
                finish();
                break;
            case R.id.ll_librarygwc:
                Intent intent = new Intent(ProductlibraryActivity.this, ShopCarActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        // Stops the queue's dispatchers, so queued requests are not run after the activity ends.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Inner class so it can call cartTotal on this activity; it checks the action before
     * refreshing the count.
     */
    class MyProReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.seldavik.main.carTotal")) {
                cartTotal();
            }
        }
    }
}
