/*
 * Runs the app's main screen: a four-page ViewPager of fragments, a bottom tab bar that drives it,
 * and a cart-count badge kept up to date from the server. onCreate reads the saved token and base
 * URL, creates the Volley queue and registers a receiver, then builds the pager (manage) and binds
 * the tab bar (init), which also fetches the cart count. Tab taps go through select, which
 * highlights a tab, moves the pager and broadcasts a refresh to the page when the tab differs from
 * clickPosition. onNewIntent rereads the token, refetches the cart count and user type, and can
 * jump to a page given by the selectPager extra.
 */
package com.seldavik.admin.xjg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.seldavik.adapter.ViewpagerAdapter;
import com.seldavik.fragment.FragmentHomepage;
import com.seldavik.fragment.FragmentIndent;
import com.seldavik.fragment.FragmentMaster;
import com.seldavik.fragment.FragmentShopcar;
import com.seldavik.util.ExitApplication;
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
 * 主页的布局，显示主界面信息
 */

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout ll_homepage,ll_shopcar,ll_indent,ll_master,ll_phoneindent;
    private TextView tv_homepage,tv_shopcar,tv_indent,tv_master,tvMainJb;
    private ImageView iv_homepage,iv_shopcar,iv_indent,iv_master;
    /**
     * tagerine and black hold the highlight and normal tab colors loaded in init; clickPosition
     * holds the last tab selected, so a repeated tap on the same tab sends no refresh broadcast.
     */
    private int tagerine,black,selectPager,clickPosition;
    private ViewPager vp;
    private List<Fragment> list;
    /**
     * token comes from shared preferences with "" as its default, and an empty or null token is
     * treated as logged out by select and onClick.
     */
    private String userType,token,url;
    /**
     * Shared by carTotal and saveUserType; each call overwrites it before adding the new request
     * to the queue.
     */
    private StringRequest stringRequest;
    private RequestQueue requestQueue;
    /**
     * Time of the last back press that showed the exit toast, compared against a 2000 ms window in
     * onBackPressed.
     */
    private long time;
    private MyMainReceiver receiver;//接收刷新页面的广播


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers this activity with ExitApplication so that the exit() call in onBackPressed
        // can close it.
        ExitApplication.getInstance().addActivity(this);
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url = Util.getUrl(this);
        requestQueue = Volley.newRequestQueue(this);
        // The receiver registered here is unregistered in onDestroy; its broadcasts trigger
        // carTotal.
        IntentFilter filter = new  IntentFilter("com.seldavik.main.carTotal");  //注册广播
        receiver = new MyMainReceiver();
        registerReceiver(receiver,filter);
        // url and requestQueue must be set before init, because init ends with a carTotal request
        // that uses both.
        manage();
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resetting to 0 makes the next tap on tabs 1 to 3 send a refresh broadcast, even if the
        // jump below lands on one of them.
        clickPosition = 0;//更改点击位置
        // Rereads the token so that requests and the login checks in select use the value saved
        // since onCreate.
        token = (String) SharedPreferencesUtils.getParam(this,"token","");
        url = Util.getUrl(this);
        carTotal();
        saveUserType();//保存用户类型
        // -1 is the default when the extra is absent.
        selectPager = intent.getIntExtra("selectPager",-1);
        Log.v("selectPager",selectPager+"");
        // Only 0, 2 and 3 are handled, and without the token check that select makes; 1 or any
        // other value leaves the page and highlight unchanged. Each handled branch sends its
        // refresh broadcast unconditionally.
        if(selectPager != -1){//-1表示默认
            if(selectPager == 0){
                clearAll();
                iv_homepage.setImageResource(R.drawable.syh);
                tv_homepage.setTextColor(tagerine);
                vp.setCurrentItem(selectPager);
                Intent intent1 = new Intent();  //刷新首页
                intent1.setAction("com.seldavik.homepage.refresh");
                sendBroadcast(intent1);
            }else if(2 == selectPager) {
                clearAll();
                iv_indent.setImageResource(R.drawable.zdh);
                tv_indent.setTextColor(tagerine);
                vp.setCurrentItem(selectPager);
                Intent intent1 = new Intent();  //刷新订单页面
                intent1.setAction("com.seldavik.indent.refresh");
                sendBroadcast(intent1);
            }else if(3 == selectPager){
                clearAll();
                iv_master.setImageResource(R.drawable.meh);
                tv_master.setTextColor(tagerine);
                vp.setCurrentItem(selectPager);
                Intent intent1 = new Intent();  //刷新个人中心页面
                intent1.setAction("com.seldavik.master.refresh");
                sendBroadcast(intent1);
            }
        }
    }
    //保存用户类型
    private void saveUserType(){
        // POSTs the token to the myInfo endpoint; on status 0 and bizStatus 0, the data field is
        // parsed as a JSON object and its userType is saved to shared preferences. Malformed JSON
        // only prints a stack trace, and network errors show a toast.
        stringRequest = new StringRequest(Request.Method.POST,url+"/app/member/personal/myInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if(status==0&&bizStatus==0){
                        String data = json.getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        userType = jsonData.getString("userType");
                        Log.v("userType",userType);
                        SharedPreferencesUtils.setParam(MainActivity.this,"userType",userType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastTool.MyToast( MainActivity.this, "主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The token is sent as a form parameter, read from the field when Volley builds
                // the request body.
                Map<String,String> params = new HashMap<>();
                params.put("token",token);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void manage(){
        vp = (ViewPager) findViewById(R.id.vp);
        // With four pages, a limit of 3 keeps every fragment alive beside the current one.
        vp.setOffscreenPageLimit(3);//缓存3个页面
        FragmentManager fm = getSupportFragmentManager();
        list = new ArrayList<>();
        FragmentHomepage fragment1 = new FragmentHomepage();//创建首页页面
        FragmentShopcar fragment2 = new FragmentShopcar();//创建购物车页面
        FragmentIndent fragment3 = new FragmentIndent();//创建订单页面
        FragmentMaster fragment4 = new FragmentMaster();
        // The order of the list fixes the page indices: 0 home, 1 shopping cart, 2 orders, 3 the
        // FragmentMaster page. select and onNewIntent depend on these indices.
        list.add(fragment1);
        list.add(fragment2);
        list.add(fragment3);
        list.add(fragment4);
        vp.setAdapter(new ViewpagerAdapter(fm, list));
        // All callbacks are empty, so swiping to a page does not change the tab highlight or
        // clickPosition.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//页面滑动事件监听
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private void init(){
        tagerine = getResources().getColor(R.color.tagerine);
        black = getResources().getColor(R.color.black);
        ll_homepage = (LinearLayout) findViewById(R.id.ll_homepage);
        ll_shopcar = (LinearLayout) findViewById(R.id.ll_shopcar);
        ll_indent = (LinearLayout) findViewById(R.id.ll_indent);
        ll_master = (LinearLayout) findViewById(R.id.ll_master);
        tvMainJb = (TextView) findViewById(R.id.tv_main_jb);
        tv_homepage = (TextView) findViewById(R.id.tv_homepage);
        tv_shopcar = (TextView) findViewById(R.id.tv_shopcar);
        tv_indent = (TextView) findViewById(R.id.tv_indent);
        tv_master = (TextView) findViewById(R.id.tv_master);
        iv_homepage = (ImageView) findViewById(R.id.iv_homepage);
        iv_shopcar = (ImageView) findViewById(R.id.iv_shopcar);
        iv_indent = (ImageView) findViewById(R.id.iv_indent);
        iv_master = (ImageView) findViewById(R.id.iv_master);
        ll_homepage.setOnClickListener(this);
        ll_shopcar.setOnClickListener(this);
        ll_indent.setOnClickListener(this);
        ll_master.setOnClickListener(this);
        // The home tab starts highlighted to match page 0, which the pager shows first.
        iv_homepage.setImageResource(R.drawable.syh);//首页高亮
        tv_homepage.setTextColor(tagerine);
        ll_phoneindent = (LinearLayout) findViewById(R.id.ll_phoneindent);
        // ll_phoneindent is not a pager tab; onClick sends it to the login or PhotoGraphActivity
        // screen.
        ll_phoneindent.setOnClickListener(this);
        carTotal();
    }
    //获取购物车数量
    private void carTotal(){
        // POSTs the token to the cart total endpoint and shows the returned count on the tvMainJb
        // badge.
        stringRequest = new StringRequest(Request.Method.POST,url+"/app/cart/total", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("购物车数量",response);
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    if(status==0&&bizStatus==0){
                        int count = json.getInt("data");
                        // A count from 1 to 99 is shown as is (5 shows "5"), 0 hides the badge,
                        // and any other value, such as 150, shows "99+".
                        if(count < 100&&count > 0){
                            tvMainJb.setText(""+count);
                            tvMainJb.setVisibility(View.VISIBLE);
                        }else if(count == 0){
                            tvMainJb.setVisibility(View.GONE);
                        }else{
                            tvMainJb.setText("99+");
                            tvMainJb.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // A non-zero status or bizStatus hides the badge, while a network error
                        // leaves it as it was and shows a toast.
                        tvMainJb.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast( MainActivity.this, "主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("token",token);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Every click goes through select first; select ignores ids it does not list, such as
        // ll_phoneindent.
        select(v.getId());
        switch (v.getId()){
            case R.id.ll_phoneindent:
                // With no token, LoginActivity opens with isLoginOut set to "N"; otherwise
                // PhotoGraphActivity opens.
                if("".equals(token)||token==null){
                    Intent intent = new Intent(this,LoginActivity.class);
                    intent.putExtra("isLoginOut","N");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this,PhotoGraphActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    //选中第几项
    public void setItem(int item){
        // Moves the pager only; the tab highlight and clickPosition stay as they were.
        vp.setCurrentItem(item);
    }
    //清除高亮显示
    public void clearAll(){
        iv_homepage.setImageResource(R.drawable.syb);
        iv_shopcar.setImageResource(R.drawable.scb);
        iv_indent.setImageResource(R.drawable.zdb);
        iv_master.setImageResource(R.drawable.meb);
        tv_homepage.setTextColor(black);
        tv_shopcar.setTextColor(black);
        tv_indent.setTextColor(black);
        tv_master.setTextColor(black);
    }
    //高亮显示点击项
    public void select(int i){
        // Each branch accepts either a tab layout's view id or a page index from 0 to 3, so
        // callers can pass either one.
        switch (i){
            case R.id.ll_homepage:
            case 0:
                clearAll();
                clickPosition = 0;
                iv_homepage.setImageResource(R.drawable.syh);
                tv_homepage.setTextColor(tagerine);
                vp.setCurrentItem(0);
                break;
            case R.id.ll_shopcar:
            case 1:
                // Without a token, tabs 1 to 3 open the login screen and leave the current page,
                // highlight and clickPosition unchanged.
                if("".equals(token)||token==null){
                    Intent intent = new Intent(this,LoginActivity.class);
                    intent.putExtra("isLoginOut","N");
                    startActivity(intent);
                }else{
                    clearAll();
                    iv_shopcar.setImageResource(R.drawable.sch);
                    tv_shopcar.setTextColor(tagerine);
                    vp.setCurrentItem(1);
                    // The refresh broadcast goes out only when switching from another tab: tapping
                    // the cart tab twice in a row sends it once.
                    if(clickPosition != 1) {
                        Intent intent1 = new Intent();  //刷新购物车页面
                        intent1.setAction("com.seldavik.shopCar.refresh");
                        sendBroadcast(intent1);
                    }
                    clickPosition = 1;
                }
                break;
            case R.id.ll_indent:
            case 2:
                if("".equals(token)||token==null){
                    Intent intent = new Intent(this,LoginActivity.class);
                    intent.putExtra("isLoginOut","N");
                    startActivity(intent);
                }else{
                    clearAll();
                    iv_indent.setImageResource(R.drawable.zdh);
                    tv_indent.setTextColor(tagerine);
                    vp.setCurrentItem(2);
                    if(clickPosition != 2) {
                        Intent intent1 = new Intent();  //刷新订单页面
                        intent1.setAction("com.seldavik.indent.refresh");
                        sendBroadcast(intent1);
                    }
                    clickPosition = 2;
                }
                break;
            case R.id.ll_master:
            case 3:
                if("".equals(token)||token==null){
                    Intent intent = new Intent(this,LoginActivity.class);
                    intent.putExtra("isLoginOut","N");
                    startActivity(intent);
                }else{
                    clearAll();
                    iv_master.setImageResource(R.drawable.meh);
                    tv_master.setTextColor(tagerine);
                    vp.setCurrentItem(3);
                    if(clickPosition != 3) {
                        Intent intent1 = new Intent();  //刷新个人中心页面
                        intent1.setAction("com.seldavik.master.refresh");
                        sendBroadcast(intent1);
                    }
                    clickPosition = 3;
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // time starts at 0, so the first press always shows the toast; a second press within 2000
        // ms exits, and a slower one restarts the window.
        if(System.currentTimeMillis() - time > 2000) {
            time = System.currentTimeMillis();
            ToastTool.MyToast( MainActivity.this, "再按一次退出程序");
        } else {
            ExitApplication.getInstance().exit();
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Lets other screens update the cart badge by broadcasting the carTotal action, which this
     * receiver answers with a new carTotal request.
     */
    class MyMainReceiver extends  BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.seldavik.main.carTotal")) {
                carTotal();
            }
        }
    }
}
