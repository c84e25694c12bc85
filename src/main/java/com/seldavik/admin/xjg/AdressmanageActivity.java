/*
 * Shows the shipping addresses of the member whose token is stored, and lets the user delete one,
 * make one the default, edit one or add a new one. onCreate reads the token and the base url, then
 * initData posts to getList; the first successful reply builds the adapter through initList, and
 * later replies refill that same list in place. Delete and set-default each open a confirmation
 * dialog whose buttons route to onClick, which posts the receiverID at the remembered position and
 * reloads through initData on success. When started with "from" equal to "order", tapping a row
 * hands that address back to the caller as JSON.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldavik.adapter.AddressListAdapter;
import com.seldavik.entity.AddressDetails;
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
 * Acts as click listener both for its own back and new-address views and for the buttons of the
 * two confirmation dialogs, told apart by view id in onClick.
 */
public class AdressmanageActivity extends Activity implements View.OnClickListener {
    private RelativeLayout addressBack;
    private ListView addressListView;
    private TextView newShippingAddress;  //新建收货地址

    private RequestQueue requestQueue;
    private Gson gson;  //解析JSON
    private String token;
    private String url;
    /**
     * Decides whether a successful reply creates the adapter or only refreshes it; the adapter
     * stays null until the first successful load.
     */
    private boolean isFirstLoad = true;
    /**
     * After the first load this is the very list the adapter holds, so reloads must clear and
     * refill it rather than assign a new list, or the adapter would keep showing the old rows.
     */
    private List<AddressDetails> list;
    /**
     * Holds one reply's parsed rows only long enough to copy them into list.
     */
    private List<AddressDetails> cacheList;
    private AddressListAdapter adapter;
    private String from;
    private Dialog dialog;
    private Dialog dialogDefault;   //设为默认地址
    /**
     * Reused for every request (load, delete, set default); each action overwrites it before
     * queuing.
     */
    private StringRequest addressStringRequest;

    /**
     * Request codes tell onActivityResult whether NewAdressActivity was opened to create or to
     * edit.
     */
    private static final int REQUEST_CODE_NEW = 100;
    private static final int REQUEST_CODE_EDIT = 200;
    public static final int RESULT_CODE_BACK = 300;

    /**
     * Set when a dialog opens and read later in onClick's request params, so it must refer to the
     * row the user confirmed.
     */
    private int deletePosition;  //点击删除的位置
    private int setDefaultPosition;   //设置默认地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adressmanage);

        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        // Falls back to an empty token if none was stored; the server then decides how to answer.
        token = (String) SharedPreferencesUtils.getParam(this, "token","");
        url = Util.getUrl(this);
        from = getIntent().getStringExtra("from");

        // init must run first because it creates the list fields and looks up the views that the
        // reply handler and bingListener use.
        init();
        initData();
        bingListener();

    }

    private void init(){
        addressListView = (ListView) findViewById(R.id.address_listView);
        newShippingAddress = (TextView) findViewById(R.id.btn_newAddress) ;
        addressBack = (RelativeLayout) findViewById(R.id.address_back);
        list = new ArrayList<>();
        cacheList = new ArrayList<>();
    }

    private void initData(){
        // Loads the address list by POSTing the token as a form field; the reply arrives later on
        // the main thread.
        addressStringRequest = new StringRequest(Request.Method.POST,url+ "/app/member/recGoodsAddr/getList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.v("地址",s);

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int status = jsonObject.getInt("status");
                            int bizStatus = jsonObject.getInt("bizStatus");
                            Object data = jsonObject.get("data");
                            // Both codes must be 0 for success. Any other pair is shown as "no
                            // address yet", and the rows of an earlier load are emptied.
                            if (status == 0 && bizStatus == 0){
                                if (data != null){
                                    // data is reparsed from its text form, and pageList is read as
                                    // a string that Gson then turns into AddressDetails objects.
                                    JSONObject pageListJO = new JSONObject(data.toString());
                                    String pageListStr = pageListJO.getString("pageList");

                                    if (isFirstLoad){

                                        // First success: list is replaced by Gson's result and
                                        // that same object is given to the new adapter.
                                        list = gson.fromJson(pageListStr, new TypeToken<List<AddressDetails>>(){}.getType());
                                        initList(list);

                                        isFirstLoad = false;

                                    }else{

                                        // Later loads copy into the existing list so the adapter
                                        // sees the change; cacheList is emptied afterwards because
                                        // its rows now live in list.
                                        cacheList = gson.fromJson(pageListStr, new TypeToken<List<AddressDetails>>(){}.getType());
                                        list.clear();
                                        list.addAll(cacheList);
                                        adapter.notifyDataSetChanged();
                                        cacheList.clear();

                                    }

                                }
                            }else{
                                list.clear();
                                // adapter is still null if no load has succeeded yet, so only
                                // notify when one exists.
                                if (adapter != null){
                                    adapter.notifyDataSetChanged();
                                }
                                ToastTool.MyToast(AdressmanageActivity.this, "您还未添加地址！");
                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing key is only logged: the rows stay as
                            // they were and no toast appears.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure the current rows are kept and only a toast is shown.
                ToastTool.MyToast(AdressmanageActivity.this, "主人,网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(addressStringRequest);
    }

    /**
     * The parameter hides the field, but it is the same object, which later loads mutate in place,
     * so doEdit and row taps always read the current rows.
     */
    private void initList(final List<AddressDetails> list){
        adapter = new AddressListAdapter(AdressmanageActivity.this,list);
        addressListView.setAdapter(adapter);

        adapter.setDoSthListener(new AddressListAdapter.DoSthListener() {
            @Override
            public void doDelete(int position) {
                // Remembered for the alert_qd branch of onClick, which builds the delete request
                // for this row.
                deletePosition = position;
                //创建提示Dialog
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(AdressmanageActivity.this);
                View mView = LayoutInflater.from(AdressmanageActivity.this).inflate(R.layout.alert_shop_car, null);
                final Button btn_qd = (Button) mView.findViewById(R.id.alert_qd);
                final Button btn_qx = (Button) mView.findViewById(R.id.alert_qx);
                TextView view = (TextView) mView.findViewById(R.id.tv_alert_title);
                TextView tv_content = (TextView) mView.findViewById(R.id.tv_alert_content);
                tv_content.setText("是否确认删除地址？");
                // Both buttons go to the activity's onClick, where their ids select dismiss or
                // delete.
                btn_qd.setOnClickListener(AdressmanageActivity.this);
                btn_qx.setOnClickListener(AdressmanageActivity.this);
                mBuilder.setView(mView);
                mBuilder.setCancelable(false); // 点击对话框外部是否取消显示
                mBuilder.create();
                // Kept so onClick can dismiss this exact dialog when either button is pressed.
                dialog = mBuilder.show();

            }

            @Override
            public void doEdit(int position) {
                // The row is sent as JSON with type "edit"; a matching result code in
                // onActivityResult triggers a reload.
                String addressStr = gson.toJson(list.get(position));
                Intent intent = new Intent(AdressmanageActivity.this,NewAdressActivity.class);
                intent.putExtra("address",addressStr);
                intent.putExtra("type","edit");
                startActivityForResult(intent,REQUEST_CODE_EDIT);
            }

            @Override
            public void doSetDefault(int position) {
                // Read by the alert_receive_qd branch of onClick when the set-default request is
                // built.
                setDefaultPosition = position;
                //创建提示Dialog
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(AdressmanageActivity.this);
                View mView = LayoutInflater.from(AdressmanageActivity.this).inflate(R.layout.alert_receive_product, null);
                final Button btn_qd = (Button) mView.findViewById(R.id.alert_receive_qd);
                final Button btn_qx = (Button) mView.findViewById(R.id.alert_receive_qx);
                TextView view = (TextView) mView.findViewById(R.id.tv_alert_receive_title);
                TextView tv_content = (TextView) mView.findViewById(R.id.tv_alert_receive_content);
                view.setText("确认");
                tv_content.setText("是否设为默认地址？");
                btn_qd.setOnClickListener(AdressmanageActivity.this);
                btn_qx.setOnClickListener(AdressmanageActivity.this);
                mBuilder.setView(mView);
                mBuilder.setCancelable(false); // 点击对话框外部是否取消显示
                mBuilder.create();
                dialogDefault = mBuilder.show();
            }
        });

        // Rows become selectable only when opened from an order; since initList runs once, this
        // listener is attached once.
        if ("order".equals(from)){
            addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String addressStr = gson.toJson(list.get(position));
                    Intent intent = new Intent(AdressmanageActivity.this,OrderActivity.class);
                    intent.putExtra("address",addressStr);
                    // The result intent only carries the address extra back to the caller; its
                    // target class plays no part in delivering the result.
                    setResult(RESULT_CODE_BACK,intent);
                    finish();
                }
            });
        }

    }

    private void bingListener(){

        addressBack.setOnClickListener(this);
        newShippingAddress.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.address_back:
                finish();
                break;

            case R.id.btn_newAddress:
                Intent intent = new Intent(AdressmanageActivity.this,NewAdressActivity.class);
                intent.putExtra("type","new");
                startActivityForResult(intent,REQUEST_CODE_NEW);
                break;

            case R.id.alert_qx:
                dialog.dismiss();
                break;

            case R.id.alert_qd:
                // The dialog closes at once; on success the server's msg is toasted and the list
                // reloaded, while any other status shows nothing.
                dialog.dismiss();

                addressStringRequest = new StringRequest(Request.Method.POST,url+"/app/member/recGoodsAddr/del",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                Log.v("删除地址",s);
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    int status = jsonObject.getInt("status");
                                    int bizStatus = jsonObject.getInt("bizStatus");
                                    String msg = jsonObject.getString("msg");
                                    if (status == 0 && bizStatus == 0){
                                        Toast.makeText(AdressmanageActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        initData();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(AdressmanageActivity.this, "主人,网络出错啦！");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = new HashMap<>();
                        map.put("token", token);
                        // The position is read when Volley asks for the params, and the numeric id
                        // is turned into a string by appending an empty string.
                        map.put("receiverID", list.get(deletePosition).getReceiverID() + "");
                        return map;
                    }
                };
                requestQueue.add(addressStringRequest);

                break;
            case R.id.alert_receive_qx:
                dialogDefault.dismiss();
                break;
            case R.id.alert_receive_qd:
                // Success reloads the list so the new default shows; no message is shown either
                // way except on a network error.
                dialogDefault.dismiss();

                addressStringRequest = new StringRequest(Request.Method.POST,url+"/app/member/recGoodsAddr/setDefault",
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String s) {
                                Log.v("设置默认地址",s);

                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    int status = jsonObject.getInt("status");
                                    int bizStatus = jsonObject.getInt("bizStatus");

                                    if (status == 0 && bizStatus == 0){

                                        initData();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastTool.MyToast(AdressmanageActivity.this, "主人,网络出错啦！");
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> map = new HashMap<>();
                        map.put("token", token);
                        map.put("receiverID", list.get(setDefaultPosition).getReceiverID() + "");
                        return map;
                    }
                };
                requestQueue.add(addressStringRequest);

                break;
        }
    }

    /**
     * Nothing is reloaded here; fresh data comes only from initData calls in onCreate, after a
     * delete or set-default, and in onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Reloads only when NewAdressActivity returns its matching result code, so leaving that screen
     * without saving keeps the current rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_NEW){
            if (resultCode == NewAdressActivity.RESULT_CODE_NEW){
                initData();
            }
        }else if (requestCode == REQUEST_CODE_EDIT){
            if (resultCode == NewAdressActivity.RESULT_CODE_EDIT){
                initData();
            }
        }
    }
}
