/*
 * Home screen fragment that reads the stored site name, token, site id and base url from shared
 * preferences, then builds a product list whose header holds an advert carousel and a top-level
 * category grid. initData then posts up to four Volley POST requests: a site lookup (only when no
 * name is stored), the carousel adverts, the categories and the first page of hot products. Each
 * response reads status and bizStatus and, only when both are 0, builds a fresh adapter for its
 * view. A Timer posts messages to the handler, which advances the carousel unless a drag has
 * paused it. onResume adds pull-up paging that appends further hot-product pages, and a broadcast
 * receiver re-reads the preferences and runs initData again.
 */
package com.seldavik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.seldavik.adapter.HomePageGridAdapter;
import com.seldavik.adapter.HomePageListAdapter;
import com.seldavik.adapter.MyRollAdapter;
import com.seldavik.adapter.TestLoopAdapter;
import com.seldavik.admin.xjg.CateGoryActivity;
import com.seldavik.admin.xjg.ChooseStation;
import com.seldavik.admin.xjg.GoodsActivity;
import com.seldavik.admin.xjg.R;
import com.seldavik.admin.xjg.SearchActivity;
import com.seldavik.entity.City;
import com.seldavik.entity.HotProduct;
import com.seldavik.entity.HotProductData;
import com.seldavik.entity.ProductCateGoryFirst;
import com.seldavik.entity.Rollpicture;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页fragment
 */
public class FragmentHomepage extends Fragment implements View.OnClickListener {

    /**
     * Inflated in init and added as the list's header, so every product row sits one position
     * below its index in hotProducts.
     */
    private View headerView;
    //轮播图ViewPager
    private ViewPager rollviewPager;
    //ViewPager轮播图数据
    private List<View> list;
    //轮播图指示器
    private ImageView[] mIndicatorImgs;
    //轮播图Adapter
    private MyRollAdapter myAdapter;
    //热销商品数据源
    private List<HotProduct> hotProducts;
    //暂时缓存热销的数据
    private List<HotProduct> cachehotProducts;
    //热销商品适配器
    private HomePageListAdapter listAdapter;
    //轮播图数据源
    private List<Rollpicture> rollPictures;
    private List<Rollpicture> cachePictrues;
    /**
     * Replaced on each category response and handed to the grid adapter.
     */
    private List<ProductCateGoryFirst> productCateGoryFirsts;
    private List<ProductCateGoryFirst> cacheProductCateGoryFirsts;
    //首页头部一级类别适配器
    private HomePageGridAdapter homePageGridAdapter;

    private LinearLayout homepagerSiteName;
    private RelativeLayout homepageSearch;
    private ListView homepageListView;
    private GridView homepageGridView;

    private TestLoopAdapter testLoopAdapter;

    //存储站点Name
    private String siteName;
    //轮播图计时器
    private Timer timer;
    /**
     * Created on each view creation and stopped in onDestroy; every request in this fragment goes
     * through it.
     */
    private RequestQueue requestQueue;
    private StringRequest rollStringRequest;
    private StringRequest gridStringRequest;
    /**
     * Holds both the first-page request from initData and each load-more request from onResume, so
     * it always refers to the most recent one.
     */
    private StringRequest stringRequest;
    private StringRequest siteStringRequest;
    private String token;
    /**
     * 0 when no city has been chosen; it is sent as "cityId" to the site lookup and as "cityID" to
     * the hot-product requests.
     */
    private int siteId;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Base address for the carousel, category and hot-product requests; the site lookup uses its
     * own absolute address instead.
     */
    private String url;
    private Gson gson;
    /**
     * 1-based page of hot products: reset to 1 by initData, raised before each load-more and
     * lowered again when that load fails.
     */
    private int currentPage;
    /**
     * Taken from each hot-product response; it stays 0 until the first one arrives, so a load-more
     * before then sends no request.
     */
    private int totalPage;
    /**
     * Passed to the list adapter and saved to preferences under "approveStatus".
     */
    private int approveStatus;
    private MyReceiver receiver;
    private TextView tvSiteName;
    //数据是否已发起加载
    private boolean isLoadStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("FRAGMENT", ">>1");
        // The root is inflated without a parent, and the carousel and category grid live in a
        // separate header view (headerView) that init() attaches to the list.
        View view = inflater.inflate(R.layout.main_framlayout, null);
        // An empty stored name makes initData fetch the site from the server.
        siteName = (String) SharedPreferencesUtils.getParam(getActivity(), "cityName", "");
        token = (String) SharedPreferencesUtils.getParam(getActivity(), "token", "");
        siteId = (Integer) SharedPreferencesUtils.getParam(getActivity(), "selectedCityId", 0);
        url = Util.getUrl(getActivity());
        hotProducts = new ArrayList<>();
        cachehotProducts = new ArrayList<>();
        rollPictures = new ArrayList<>();
        cachePictrues = new ArrayList<>();
        productCateGoryFirsts = new ArrayList<>();
        cacheProductCateGoryFirsts = new ArrayList<>();
        list = new ArrayList<>();
        requestQueue = Volley.newRequestQueue(getActivity());
        gson = new Gson();
        // This action string must match the check in MyReceiver.onReceive, or the refresh is
        // ignored.
        IntentFilter intentFilter = new IntentFilter("com.seldavik.homepage.refresh");
        // Registered on the fragment's first view only and removed in onDestroy on the same
        // activity, so a recreated view adds no second receiver; the two calls must stay paired.
        if (receiver == null) {
            receiver = new MyReceiver();
            getActivity().registerReceiver(receiver, intentFilter);
        }
        // Placeholder timer, so the carousel callback can always call cancel() before scheduling a
        // new one. A recreated view keeps the running timer for that callback to cancel.
        if (timer == null) timer = new Timer();
        // init must run first, because initData and its response callbacks write into views that
        // init looks up.
        init(view);
        initData();
        return view;
    }

    /**
     * Fires all home-page requests; it runs on view creation and again on each refresh broadcast.
     * Responses arrive on the main thread in any order, and each writes only to its own fields and
     * views.
     */
    private void initData() {
        // A null name fails the second test and falls to the else branch, as an empty name does.
        if (!"".equals(siteName) && siteName != null) {
            tvSiteName.setText(siteName);
        } else {
            Log.v("查询单个分站", siteName);
            // Posts token and cityId; on success the parsed City's name is shown and saved to
            // preferences, so the next view creation skips this request.
            siteStringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/app/base/getSite", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.v("查询单个分站", s);
                    try {
                        JSONObject json = new JSONObject(s);
                        // getInt throws JSONException when the key is missing; that is caught
                        // below and only printed, so the name stays unset.
                        int status = json.getInt("status");
                        int bizStatus = json.getInt("bizStatus");
                        if (status == 0 && bizStatus == 0) {
                            String data = json.getString("data");
                            City c = gson.fromJson(data, City.class);
                            siteName = c.getSiteName();
                            SharedPreferencesUtils.setParam(getActivity(), "cityName", siteName);
                            tvSiteName.setText(siteName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("token", token);
                    map.put("cityId", siteId + "");
                    return map;
                }
            };
            requestQueue.add(siteStringRequest);
        }

        // No getParams override, so the carousel request posts no form fields.
        rollStringRequest = new StringRequest(Request.Method.POST, url + "/app/advert/getListForIndex", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("请求轮播图", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if (status == 0 && bizStatus == 0) {
                        String data = json.getString("data");
                        // Replacing rollPictures here lets MyRollListener.onPageSelected use the
                        // new picture count for its modulo.
                        rollPictures = gson.fromJson(data, new TypeToken<List<Rollpicture>>() {
                        }.getType());
                        Log.v("aaaa", rollPictures.size() + "");
                        // Sized to the picture count but empty until initIndicator fills it, so
                        // initIndicator must run before any page change reads the array.
                        mIndicatorImgs = new ImageView[rollPictures.size()];
                        Log.v("aaaa", mIndicatorImgs.length + "");
                        // A new list for the new adapter: a reload after a site change does not
                        // keep the earlier pictures' views, which the earlier adapter still holds.
                        list = new ArrayList<>();
                        // One inflated page view per picture; for example, 3 pictures give 3 views
                        // and 3 indicator dots.
                        for (int i = 0; i < rollPictures.size(); i++) {
                            list.add(LayoutInflater.from(getActivity()).inflate(R.layout.view_pager_item, null));
                        }
                        myAdapter = new MyRollAdapter(getActivity(), list, rollPictures);
                        rollviewPager.setAdapter(myAdapter);
                        // The indicator container sits in headerView, not in the fragment root.
                        initIndicator(headerView);
                        // Stops the placeholder timer or an earlier carousel timer, so a reload
                        // does not leave two timers advancing the pager. A new Timer follows
                        // because a cancelled Timer cannot schedule again.
                        timer.cancel();
                        timer = new Timer();
                        // First tick after 2000 ms, then one every 5000 ms. The task runs on the
                        // timer's thread, so it only posts message 291, and the handler moves the
                        // pager on the main thread.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(291);
                            }
                        }, 2000L, 5000L);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
            }
        });
        requestQueue.add(rollStringRequest);


        // fatherTypeId "0" asks for the top-level categories.
        gridStringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getTypeList", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("商品分类信息", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    // data is read before the status check, so a response without it throws, is
                    // caught, and shows no toast.
                    String data = json.getString("data");
                    if (status == 0 && bizStatus == 0) {
                        productCateGoryFirsts = gson.fromJson(data, new TypeToken<List<ProductCateGoryFirst>>() {
                        }.getType());
                        // The raw JSON string goes along with the parsed list so that a grid click
                        // can pass it on to CateGoryActivity.
                        addDataToGridView(data);
                    } else {
                        ToastTool.MyToast(getActivity(), "请求出错!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("fatherTypeId", "0");
                return map;
            }
        };
        requestQueue.add(gridStringRequest);

        // getParams reads currentPage when Volley builds the body, so this reset must happen
        // before the request is queued.
        currentPage = 1;
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getListHot", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("热销商品", s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    String data = json.getString("data");
                    if (status == 0 && bizStatus == 0) {
                        HotProductData hpd = gson.fromJson(data, HotProductData.class);
                        totalPage = hpd.getTotalPage();
                        approveStatus = hpd.getApproveStatus();
                        // Replaces the list wholesale. The adapter built next holds this same list
                        // object, which load-more later appends to.
                        hotProducts = hpd.getHotsList();
                        SharedPreferencesUtils.setParam(getActivity(), "approveStatus", approveStatus);
                        addDataToView();
                    } else {
                        ToastTool.MyToast(getActivity(), "加载数据出错啦！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("cityID", siteId + "");
                map.put("currentPage", currentPage + "");
                return map;
            }
        };
        requestQueue.add(stringRequest);
        isLoadStarted = true;
    }

    /**
     * Builds a new grid adapter on each category response. A click passes the whole category JSON
     * and the tapped position, so the position must index the same list the JSON describes.
     */
    private void addDataToGridView(final String data) {
        homePageGridAdapter = new HomePageGridAdapter(getActivity(), productCateGoryFirsts);
        homepageGridView.setAdapter(homePageGridAdapter);
        homepageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CateGoryActivity.class);
                intent.putExtra("cateData", data);
                intent.putExtra("catePosition", position);
                startActivity(intent);
            }
        });
    }

    /**
     * 添加数据到首页
     */
    private void addDataToView() {
        // The adapter shares hotProducts, so load-more's addAll followed by notifyDataSetChanged
        // shows the new rows without a new adapter.
        listAdapter = new HomePageListAdapter(getActivity(), hotProducts, approveStatus);
        homepageListView.setAdapter(listAdapter);
        homepageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsActivity.class);
                // Subtracts 1 for the header at list position 0; for example, tapping the first
                // product gives position 1, which maps to index 0.
                intent.putExtra("goodsId", hotProducts.get(position - 1).getGoodsId());
                startActivity(intent);
            }
        });
    }

    //初始化各组件
    private void init(View view) {
        this.homepagerSiteName = (LinearLayout) view.findViewById(R.id.home_page_siteName);
        this.homepageSearch = (RelativeLayout) view.findViewById(R.id.home_page_search);
        this.homepageListView = (ListView) view.findViewById(R.id.content_view);
        this.tvSiteName = (TextView) view.findViewById(R.id.tv_home_page_siteName);
        // Inflated with no parent; it gets its layout only once addHeaderView attaches it to the
        // list.
        this.headerView = LayoutInflater.from(getActivity()).inflate(R.layout.homepager_head, null);
        if (!"".equals(siteName) && siteName != null) {
            tvSiteName.setText(siteName);
        }
        homepagerSiteName.setOnClickListener(this);
        homepageSearch.setOnClickListener(this);
        rollviewPager = (ViewPager) headerView.findViewById(R.id.roll_view_pager);
        homepageGridView = (GridView) headerView.findViewById(R.id.home_head_gridview);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        // The header is added here, before any adapter is set on the list, which happens later in
        // addDataToView.
        homepageListView.addHeaderView(headerView);
        rollviewPager.setOnPageChangeListener(new MyRollListener());
    }

    /**
     * 页面加载完毕后，添加上拉加载监听
     */
    @Override
    public void onResume() {
        // Sets the refresh listener on each resume, replacing the one from the previous resume.
        // Pull-down refresh does nothing; only pull-up loads more.
        super.onResume();
        pullToRefreshLayout.setOnRefreshListener(new MyListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Increments before the check; for example, with totalPage 3 and currentPage 3 the
                // page becomes 4, which is past the end, so the else branch finishes with code 2
                // and sends no request.
                currentPage++;
                if (currentPage <= totalPage) {
                    Log.v("aaaa", currentPage + "........");
                    stringRequest = new StringRequest(Request.Method.POST, url + "/app/goods/getListHot", new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.v("热销商品", s);
                            try {
                                JSONObject json = new JSONObject(s);
                                int status = json.getInt("status");
                                int bizStatus = json.getInt("bizStatus");
                                String data = json.getString("data");
                                if (status == 0 && bizStatus == 0) {
                                    HotProductData hpd = gson.fromJson(data, HotProductData.class);
                                    totalPage = hpd.getTotalPage();
                                    // The new page goes into the cache list, is copied into
                                    // hotProducts by addAll, and the cache is then cleared. This
                                    // leaves hotProducts holding the rows and the cache empty.
                                    cachehotProducts = hpd.getHotsList();
                                    hotProducts.addAll(cachehotProducts);
                                    listAdapter.notifyDataSetChanged();
                                    cachehotProducts.clear();
                                    pullToRefreshLayout.loadmoreFinish(0);
                                } else {
                                    ToastTool.MyToast(getActivity(), "加载数据出错啦！");
                                    // Rolls the page back so the next pull asks for the same page
                                    // again; 1 is the finish code used on every failure path.
                                    currentPage -= 1;
                                    pullToRefreshLayout.loadmoreFinish(1);
                                }
                            } catch (JSONException e) {
                                // A malformed response also rolls the page back and ends the load
                                // as a failure.
                                currentPage -= 1;
                                pullToRefreshLayout.loadmoreFinish(1);
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A network error is handled like the other failures: the page rolls
                            // back and the load finishes with code 1.
                            currentPage -= 1;
                            pullToRefreshLayout.loadmoreFinish(1);
                            ToastTool.MyToast(getActivity(), "主人，网络出错啦！");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", token);
                            map.put("cityID", siteId + "");
                            map.put("currentPage", currentPage + "");
                            return map;
                        }
                    };
                    requestQueue.add(stringRequest);
                } else {
                    pullToRefreshLayout.loadmoreFinish(2);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Site-name and search taps open their screens; other views do nothing.
        switch (v.getId()) {
            //分站选择跳转
            case R.id.home_page_siteName:
                Intent intent1 = new Intent(getActivity(), ChooseStation.class);
                startActivity(intent1);
                break;
            //搜索按钮监听
            case R.id.home_page_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the indicator dots in step with the carousel and sends the pause and resume messages
     * to the handler.
     */
    private class MyRollListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Returns early when there are no pictures; this also avoids a modulo by zero on the
            // next line.
            if (rollPictures.size() == 0 || rollPictures.size() == 0) {
                return;
            }
            // Maps the pager position onto a picture; for example, with 3 pictures, position 7
            // gives indicator 1.
            int cur_position = position % rollPictures.size();
            // Resets every dot, then highlights only the current one.
            for (int i = 0; i < mIndicatorImgs.length; i++) {
                mIndicatorImgs[i].setBackgroundResource(R.drawable.indicator);
            }
            mIndicatorImgs[cur_position].setBackgroundResource(R.drawable.indicator_selected);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Auto-advance pauses while the user drags and resumes on any other state.
            if (ViewPager.SCROLL_STATE_DRAGGING == state)
                handler.sendEmptyMessage(564);
            else
                handler.sendEmptyMessage(837);
        }
    }

    //控制轮播图自动滚动，拖动时暂停
    private Handler handler = new Handler() {
        // Set only by the drag messages; while true, advance ticks are dropped rather than queued.
        private boolean mIsPause = false;

        @Override
        public void handleMessage(android.os.Message msg) {
            // 291 comes from the timer and advances one page; 564 and 837 come from
            // onPageScrollStateChanged.
            if (msg.what == 291) {
                if (!mIsPause)
                    rollviewPager.setCurrentItem(rollviewPager.getCurrentItem() + 1);
            } else if (msg.what == 564)
                mIsPause = true;
            else if (msg.what == 837)
                mIsPause = false;
        }

    };

    /**
     * 初始化指示器
     *
     * @param contentView 指示器所在的视图
     */
    private void initIndicator(View contentView) {
        // Clears the container first, so a reload replaces the dots instead of adding a second row
        // of them.
        ViewGroup views = (ViewGroup) contentView.findViewById(R.id.indicator);
        views.removeAllViews();
        for (int i = 0; i < mIndicatorImgs.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            // The int constructor takes pixels, so each dot is 20 by 20 px with 10 px side and 20
            // px top and bottom margins.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.setMargins(10, 20, 10, 20);
            imageView.setLayoutParams(layoutParams);
            mIndicatorImgs[i] = imageView;
            // The first dot starts selected; after that, onPageSelected updates the dots.
            if (i == 0) {
                mIndicatorImgs[i].setBackgroundResource(R.drawable.indicator_selected);
            } else {
                mIndicatorImgs[i].setBackgroundResource(R.drawable.indicator);
            }
            views.addView(mIndicatorImgs[i]);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreateView, stops the carousel ticks and stops
        // the queue from dispatching further requests.
        getActivity().unregisterReceiver(receiver);
        timer.cancel();
        requestQueue.stop();
    }
    // 接收选择站点后的刷新广播，重新读取站点信息并加载数据
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the refresh action set up in onCreateView is handled.
            if (intent.getAction().equals("com.seldavik.homepage.refresh")) {
                Log.v("进入homepage", "homepage");
                // The preferences are re-read before initData so that its requests carry the newly
                // chosen site; an empty cityName makes initData fetch the site name again.
                siteId = (Integer) SharedPreferencesUtils.getParam(getActivity(), "selectedCityId", 0);
                token = (String) SharedPreferencesUtils.getParam(getActivity(), "token", "");
                siteName = (String) SharedPreferencesUtils.getParam(getActivity(), "cityName", "");
                url = Util.getUrl(getActivity());
                Log.v("城市Id", siteId + "");
                // 更新其他需要更新的数据。
                initData();
            }
        }
    }
}
