/*
 * Collects a refund request for one or several items of an order and posts it to the server.
 * onCreate reads the SKU list, the "Y"/"N" single-item flag and the default contact from the
 * launching Intent. init wires the views, and initData then fetches the station city name and its
 * districts in the background. The bottom-sheet area picker built by dealData shows that city and
 * those districts. onClick checks the form and hands off to submitRequest, which joins SKU ids and
 * counts into comma-separated strings and posts them with the token and order code; the picker and
 * the submit step share gvList, lvList, myAreas and the area text view.
 */
package com.seldavik.admin.xjg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.tandong.bottomview.view.BottomView;
import com.seldavik.adapter.ChooseAreaGridAdapter;
import com.seldavik.adapter.ChooseAreaListAdapter;
import com.seldavik.adapter.OrderDetailsListAdapter;
import com.seldavik.entity.MyArea;
import com.seldavik.entity.OrderDetails;
import com.seldavik.toolkit.NoScrollGridView;
import com.seldavik.toolkit.NoScrollListView;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款界面
 */
public class ApplyForRefundActivity extends AppCompatActivity implements View.OnClickListener {

    private OrderDetailsListAdapter adapter;
    private RelativeLayout applyRefundBack;//返回
    private RelativeLayout applyRefundSub;//减
    private RelativeLayout applyRefundAdd;
    private EditText applyRefundNum;//输入退货数量
    private EditText applyRefundReason;//退货原因
    private EditText tvApplyRefundName;//联系人
    private EditText tvApplyRefundPhone;//联系电话
    private TextView tvApplyRefundArea;//退货地址
    private EditText tvApplyRefundAddress;//具体地址
    private NoScrollListView listView;
    private LinearLayout linearLayout;
    private TextView tvApplyRefundProductName;//退货商品名字
    private TextView tvApplyRefundProperty;//退货商品的规格
    private TextView tvApplyRefundPrice;//商品价格
    private TextView tvApplyRefundBuyCounts;//购买数量
    private TextView tvApplyRefundMaxNum;//最大可退货数量
    private TextView btnApplySubmit;//提交
    /**
     * SKUs taken from the Intent; in single-item mode only index 0 is used, in multi-item mode
     * every entry is returned at its full buy count.
     */
    private List<OrderDetails.MOrderSku> orderSkus;

    private RequestQueue requestQueue;
    private StringRequest stringRequest;

    /**
     * Last value parsed from the quantity field by the plus or minus button, kept only between
     * parse and setText.
     */
    private int returnNum;//输入的退货数量
    private String orderCode;//订单编码
    private String url;
    private String token;
    /**
     * Quantity text read at submit time in single-item mode; submitRequest sends it unchanged as
     * returnCounts.
     */
    private String fundNum;//要退货的数量
    private int cityId;//城市ID
    private String receiveName;//联系人
    private String receivePhone;//联系电话
    private String receiveArea;//地区
    private String receiveAddress;//地址
    private String reason;//退货原因
    private String receiverGovAreaName;//用于显示地址
    /**
     * Set from myAreas at the same index as the clicked district row, which matches because lvList
     * is filled from myAreas in order.
     */
    private long receiverGovAreaID;//所选地区的ID

    /**
     * "Y" selects single-item mode and "N" multi-item mode; any other value makes submit do
     * nothing.
     */
    private String isSingle;//是否为单品退货
    private OrderDetails.MOrderSku mOrderSku;
    /**
     * City name from the getCityArea response; it is the second tab of the picker grid and the
     * first part of the displayed area text.
     */
    private String cityGovareaName;//获取到的省。

    private BottomView bottomView;
    private Gson gson;
    /**
     * Starts empty so dealData can loop over it before the network response arrives; initData
     * replaces it with the parsed district list.
     */
    private ArrayList<MyArea> myAreas=new ArrayList<>();
    private NoScrollGridView nsgv;
    private ListView newAddressListView;
    /**
     * Breadcrumb shown in the picker grid: index 0 is "请选择", index 1 the city, index 2 the chosen
     * district. Its size picks the branch taken by a list click.
     */
    private List<String> gvList = new ArrayList<>();
    /**
     * Rows of the picker list: the district names from myAreas, or only the city name after the
     * first tab is tapped.
     */
    private List<String> lvList = new ArrayList<>();
    private ChooseAreaGridAdapter gridAdapter;//选择地址GridView的适配器
    private ChooseAreaListAdapter listAdapter;//选择地址ListView的适配器
    private LinearLayout close;
    /**
     * Row index of the last chosen district in the picker list, used to clear that row's checked
     * state when going back.
     */
    private int checkedPosition;//用于更新lv

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_refund);
        // One queue for the activity, shared by the area request and the submit request.
        requestQueue = Volley.newRequestQueue(ApplyForRefundActivity.this);
        gson=new Gson();

        Intent intent = getIntent();
        orderSkus = new ArrayList<>();
        // The empty list is replaced by the Intent's "orderSku" extra, cast without a check to a
        // list of MOrderSku.
        orderSkus = (List<OrderDetails.MOrderSku>) intent.getSerializableExtra("orderSku");
        isSingle = intent.getStringExtra("isSingle");//判断是否是针对单个商品申请退款
        receiveName = intent.getStringExtra("receiveName");
        receivePhone = intent.getStringExtra("receivePhone");
        orderCode=intent.getStringExtra("orderCode");
        token= (String) SharedPreferencesUtils.getParam(ApplyForRefundActivity.this,"token","");
        // Both lookups pass a default (empty token, city 0), and the casts match those default
        // types.
        cityId= (Integer) SharedPreferencesUtils.getParam(ApplyForRefundActivity.this,"selectedCityId",0);
        url= Util.getUrl(ApplyForRefundActivity.this);
        receiveAddress=intent.getStringExtra("receiveAddress");

        // init reads mOrderSku's buy count for the limit text, so it must be set before init runs.
        if ("Y".equals(isSingle)){
            mOrderSku = orderSkus.get(0);
        }
        // initData answers asynchronously; if the picker is opened before the reply, it is built
        // from whatever myAreas and cityGovareaName hold at that moment.
        init();
        initData();
    }

    /**
     * 获取分站城市名称及其下属地区
     */
    private void initData(){
        // POSTs the cityId form field; the reply's "data" carries a "cityGovareaName" string and a
        // "district" JSON array.
        stringRequest=new StringRequest(Request.Method.POST, url+"/app/base/getCityArea", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("根据分站城市获取省市",response);
                try {
                    Object o=new JSONObject(response).get("data");
                    // Parsing happens only when "data" is present and is not an empty string;
                    // otherwise myAreas keeps its previous content.
                    if (!o.equals(null)&&!"".equals(o)) {
                        Log.v("qqqqq", o.toString());
                        JSONObject jsonObject = new JSONObject(o.toString());
                        String district = jsonObject.getString("district");
                        cityGovareaName = jsonObject.getString("cityGovareaName");
                        // The TypeToken keeps the generic element type, which a plain class
                        // literal would lose to erasure.
                        myAreas = gson.fromJson(district, new TypeToken<ArrayList<MyArea>>() {
                        }.getType());
                        Log.v("qqq",""+myAreas.size());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.v("qqqq",e.getMessage());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only shows a toast; no retry is made.
                ToastTool.MyToast(ApplyForRefundActivity.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map= new HashMap<>();
                map.put("cityId",cityId+"");
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * 控件的初始化
     */
    private void init() {
        applyRefundBack = (RelativeLayout) findViewById(R.id.rel_apply_refund_back);
        applyRefundSub = (RelativeLayout) findViewById(R.id.rel_apply_refund_sub);
        applyRefundAdd = (RelativeLayout) findViewById(R.id.rel_apply_refund_add);
        applyRefundNum = (EditText) findViewById(R.id.apply_refund_num);
        applyRefundReason = (EditText) findViewById(R.id.apply_refund_receive_reason);
        //联系人信息
        tvApplyRefundName = (EditText) findViewById(R.id.tv_apply_refund_receive_name);
        tvApplyRefundPhone = (EditText) findViewById(R.id.tv_apply_refund_receive_phone);
        tvApplyRefundArea = (TextView) findViewById(R.id.tv_apply_refund_receive_area);
        tvApplyRefundAddress = (EditText) findViewById(R.id.tv_apply_refund_receive_address);
        listView = (NoScrollListView) findViewById(R.id.apply_refund_listView);
        linearLayout = (LinearLayout) findViewById(R.id.apply_refund_single_product);

        tvApplyRefundMaxNum = (TextView) findViewById(R.id.tv_apply_refund_MaxNum);
        //退货提交数据
        btnApplySubmit = (TextView) findViewById(R.id.btn_apply_refund_submit);


        //绑定事件
        applyRefundBack.setOnClickListener(this);
        applyRefundSub.setOnClickListener(this);
        applyRefundAdd.setOnClickListener(this);
        btnApplySubmit.setOnClickListener(this);
        tvApplyRefundArea.setOnClickListener(this);


        // The list shows every SKU passed in, in both modes.
        adapter = new OrderDetailsListAdapter(ApplyForRefundActivity.this, orderSkus);
        listView.setAdapter(adapter);

        // Only single-item mode shows the quantity row and installs the focus and limit logic.
        if ("Y".equals(isSingle)) {//单品退货
            linearLayout.setVisibility(View.VISIBLE);//显示单品退货数量区域

            tvApplyRefundMaxNum.setText("最多可退" + mOrderSku.getBuyCount() + "件商品");

            // When the quantity field loses focus, an empty value or "0" becomes "1"; larger
            // values, even above the limit, are left for the submit check.
            applyRefundNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    String s=applyRefundNum.getText().toString();
                    if (!hasFocus){
                        if ("".equals(s)||"0".equals(s)){
                            applyRefundNum.setText(1+"");
                        }
                    }
                }
            });
        }
        //填充默认联系人信息
        tvApplyRefundName.setText(receiveName);
        tvApplyRefundPhone.setText(receivePhone);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_apply_refund_back://返回按钮
                finish();
                break;

            // Minus steps down but never below 1: for example, "3" becomes "2", while "1" and an
            // empty field both become "1".
            case R.id.rel_apply_refund_sub://减
                String string = applyRefundNum.getText().toString();
                if (!"".equals(string)){
                    returnNum = Integer.parseInt(string);
                    if (returnNum > 1)//不小于1
                        applyRefundNum.setText(""+(returnNum - 1));
                    else
                        applyRefundNum.setText("1");
                }else {
                    applyRefundNum.setText("1");
                }

                break;

            // Plus steps up only while below the buy count: with a buy count of 5, "2" becomes
            // "3", and "5" or "0" becomes "1".
            case R.id.rel_apply_refund_add://加
                String s1 = applyRefundNum.getText().toString();
                if (!"".equals(s1)){
                    returnNum = Integer.parseInt(s1);
                    if (returnNum < mOrderSku.getBuyCount() && returnNum >= 1)
                        applyRefundNum.setText(""+(returnNum + 1));
                    else
                        applyRefundNum.setText("1");
                }else {
                    applyRefundNum.setText("1");
                }
                break;

            case R.id.tv_apply_refund_receive_area://弹出地址选择框

                // Both lists are cleared because dealData appends to them again each time the
                // picker opens.
                lvList.clear();
                gvList.clear();
                // A fresh sheet is built each time, so dealData looks up its views and sets its
                // listeners again.
                bottomView= new BottomView(ApplyForRefundActivity.this,R.style.BottomViewTheme_Transparent,R.layout.include_choose_area);
                bottomView.setAnimation(R.style.BottomToTopAnim);
                bottomView.showBottomView(true);
                dealData(bottomView);//处理相关逻辑

                break;

            case R.id.btn_apply_refund_submit://提交按钮

                // Reads every field; the area text is the one written by the picker, and reason is
                // later sent as returnReason.
                reason = applyRefundReason.getText().toString();
                receiveName = tvApplyRefundName.getText().toString();
                receivePhone = tvApplyRefundPhone.getText().toString();
                receiveArea = tvApplyRefundArea.getText().toString();
                receiveAddress = tvApplyRefundAddress.getText().toString();
                // Checks run in the order name, phone present, phone format, area, address,
                // reason, quantity; the first failure shows a toast and break leaves the switch,
                // so the later checks are skipped.
                if ("Y".equals(isSingle)) {//单品退货
                    fundNum = applyRefundNum.getText().toString();

                    if ("".equals(receiveName)||receiveName==null){
                        ToastTool.MyToast(ApplyForRefundActivity.this,"联系人不能为空！");
                        break;
                    }

                    if (receiveName!=null){
                        if ("".equals(receivePhone)||receivePhone==null){
                            ToastTool.MyToast(ApplyForRefundActivity.this,"手机号不能为空！");
                            break;
                        }
                        if (receivePhone!=null){
                            if (!isPhoneNumber(receivePhone)){
                                ToastTool.MyToast(ApplyForRefundActivity.this,"请填写正确的手机号码！");
                                break;
                            }

                            if ("".equals(receiveArea)||receiveArea==null){
                                ToastTool.MyToast(ApplyForRefundActivity.this,"请选择地区！");
                                break;
                            }
                            if (receiveArea!=null){
                                if ("".equals(receiveAddress)||receiveAddress==null){
                                    ToastTool.MyToast(ApplyForRefundActivity.this,"请填写地址！");
                                    break;
                                }
                                if (receiveAddress!=null){
                                    if ("".equals(reason)||reason==null){
                                        ToastTool.MyToast(ApplyForRefundActivity.this,"请填写退货原因！");
                                        break;
                                    }
                                    if (reason!=null){
                                        if ("".equals(fundNum)||fundNum==null){
                                            ToastTool.MyToast(ApplyForRefundActivity.this,"请选择退货的数量！");
                                            break;
                                        }
                                        if (fundNum!=null){
                                            // The quantity must lie in 1..buyCount: with a buy
                                            // count of 3, "3" submits and "4" shows the
                                            // out-of-range toast.
                                            int nums=Integer.parseInt(fundNum);
                                            if (nums > 0 && nums <= mOrderSku.getBuyCount()) {
                                                submitRequest();//这里提交
                                            }else
                                                ToastTool.MyToast(ApplyForRefundActivity.this,"退货的数量已超出范围，请重新确认！");
                                        }
                                    }

                                }
                            }

                        }
                    }



                }else if ("N".equals(isSingle)){//多品退货

                    if ("".equals(receiveName)||receiveName==null){
                        ToastTool.MyToast(ApplyForRefundActivity.this,"联系人不能为空！");
                        break;
                    }

                    if (receiveName!=null){
                        if ("".equals(receivePhone)||receivePhone==null){
                            ToastTool.MyToast(ApplyForRefundActivity.this,"手机号不能为空！");
                            break;
                        }
                        if (receivePhone!=null){
                            if (!isPhoneNumber(receivePhone)){
                                ToastTool.MyToast(ApplyForRefundActivity.this,"请填写正确的手机号码！");
                                break;
                            }

                            if ("".equals(receiveArea)||receiveArea==null){
                                ToastTool.MyToast(ApplyForRefundActivity.this,"请选择地区！");
                                break;
                            }
                            if (receiveArea!=null){
                                if ("".equals(receiveAddress)||receiveAddress==null){
                                    ToastTool.MyToast(ApplyForRefundActivity.this,"请填写地址！");
                                    break;
                                }
                                if (receiveAddress!=null){
                                    if ("".equals(reason)||reason==null){
                                        ToastTool.MyToast(ApplyForRefundActivity.this,"请填写退货原因！");
                                        break;
                                    }
                                    if (reason!=null){
                                        submitRequest();//这里提交
                                    }
                                }
                            }

                        }
                    }


                }
                break;

            // The picker's close area; dealData registers this activity as its listener.
            case R.id.choose_area_close:
                bottomView.dismissBottomView();
                break;
        }

    }

    /**
     * 处理地址相关逻辑
     * @param bottomView 弹窗视图
     */
    private void dealData(final BottomView bottomView) {

        // The views are looked up in the sheet's own view, not the activity layout.
        nsgv= (NoScrollGridView) bottomView.getView().findViewById(R.id.choose_area_gridView);
        close= (LinearLayout) bottomView.getView().findViewById(R.id.choose_area_close);
        newAddressListView= (ListView) bottomView.getView().findViewById(R.id.choose_area_listView);


        close.setOnClickListener(this);


        // The grid starts as ["请选择", city] and the list starts with every district, so the first
        // list tap takes the size-2 branch.
        gvList.add("请选择");
        gvList.add(cityGovareaName);
        for (MyArea m:myAreas){
            lvList.add(m.getGovAreaName());
        }
        gridAdapter = new ChooseAreaGridAdapter(ApplyForRefundActivity.this,gvList);
        listAdapter = new ChooseAreaListAdapter(ApplyForRefundActivity.this,lvList);
        nsgv.setAdapter(gridAdapter);
        newAddressListView.setAdapter(listAdapter);

        // Marks the city tab as the current step.
        nsgv.setItemChecked(1,true);

        nsgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The first tab resets the grid to ["请选择"] and the list to the city name alone, so
                // the next list tap takes the size-1 branch.
                if (i==0){
                    gvList.clear();
                    lvList.clear();
                    lvList.add(cityGovareaName);
                    gvList.add("请选择");
                    gridAdapter.notifyDataSetChanged();
                    listAdapter.notifyDataSetChanged();
                    // checkedPosition is the row of the last chosen district. It is unchecked so the
                    // row does not stay highlighted after going back.
                    newAddressListView.setItemChecked(checkedPosition,false);

                }else if (i==1&&i<gvList.size()-1){
                    gvList.remove(2);
                    gridAdapter.notifyDataSetChanged();
                    newAddressListView.setItemChecked(checkedPosition,false);
                    newAddressListView.smoothScrollToPosition(0);
                }
            }
        });
        newAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Size 1 means the city row was picked: the grid becomes ["请选择", city] again and
                // the list is refilled with the districts.
                if (gvList.size()==1){
                    gvList.add(lvList.get(i));
                    lvList.clear();
                    for (MyArea m:myAreas){
                        lvList.add(m.getGovAreaName());
                    }
                    gridAdapter.notifyDataSetChanged();
                    listAdapter.notifyDataSetChanged();
                    nsgv.setItemChecked(1,true);
                    newAddressListView.setItemChecked(i,false);

                }else if (gvList.size()==2){
                    gvList.add(lvList.get(i));
                    receiverGovAreaID=myAreas.get(i).getGovAreaID();
                    Log.v("根据",receiverGovAreaID+">>>");
                    gridAdapter.notifyDataSetChanged();
                    nsgv.setItemChecked(2,true);
                    checkedPosition=i;
                    // Joins the grid from index 1 on, without a separator, so ["请选择", "CityA",
                    // "DistB"] gives "CityADistB"; this becomes the area text before the sheet
                    // closes.
                    StringBuffer buffer=new StringBuffer();
                    for (int j=0;j<gvList.size();j++){
                        if (j>0)
                          buffer.append(gvList.get(j));
                    }
                    receiverGovAreaName=buffer.toString();
                    tvApplyRefundArea.setText(receiverGovAreaName);
                    bottomView.dismissBottomView();
                }else if (gvList.size()==3){
                    gvList.remove(2);
                    gvList.add(lvList.get(i));
                    receiverGovAreaID=myAreas.get(i).getGovAreaID();
                    Log.v("根据",receiverGovAreaID+"<<<<");
                    gridAdapter.notifyDataSetChanged();
                    checkedPosition=i;
                }
            }
        });
    }


    /**
     * 提交退货申请
     */
    private void submitRequest() {

        // Final buffers, so the anonymous getParams below can read them when Volley sends the
        // request.
        final StringBuffer skuIds = new StringBuffer();
        final StringBuffer returnCounts = new StringBuffer();
        int size = orderSkus.size();

        // Single-item mode sends the first SKU with the typed quantity.
        if ("Y".equals(isSingle)) {//单品
            skuIds.append(orderSkus.get(0).getSkuId());
            returnCounts.append(fundNum);
        } else if ("N".equals(isSingle)) {//多品
            // Multi-item mode joins every SKU with a comma only between entries: SKUs 11 (bought
            // 2) and 12 (bought 1) give skuIds "11,12" and returnCounts "2,1".
            for (int i = 0; i < size; i++) {
                OrderDetails.MOrderSku mo = orderSkus.get(i);
                if (i < size - 1) {
                    skuIds.append(mo.getSkuId() + ",");
                    returnCounts.append(mo.getBuyCount() + ",");
                } else {
                    skuIds.append(mo.getSkuId());
                    returnCounts.append(mo.getBuyCount());
                }
            }
        }

        stringRequest=new StringRequest(Request.Method.POST, url+"/app/order/ro/submit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("申请退货",response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    int status=jsonObject.getInt("status");
                    int bizStatus=jsonObject.getInt("bizStatus");
                    String msg = jsonObject.getString("msg");
                    // Success requires both status and bizStatus to be 0; it shows the server
                    // message and opens MainActivity, and any other pair only shows the message.
                    if (status==0&&bizStatus==0){
                        ToastTool.MyToast(ApplyForRefundActivity.this,msg);
                        Intent intent=new Intent(ApplyForRefundActivity.this,MainActivity.class);
                        startActivity(intent);
                    }else {
                        ToastTool.MyToast(ApplyForRefundActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(ApplyForRefundActivity.this,"主人，网络出错啦！");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when the request is sent, so the contact fields are read from
                // the views at that time; the pickup way is always "merchantPick".
                Map<String,String> map=new HashMap<>();
                map.put("token",token);
                map.put("orderCode",orderCode);
                map.put("skuIds",skuIds.toString());
                map.put("returnCounts",returnCounts.toString());
                map.put("returnReason",reason);
                map.put("skuBackWay","merchantPick");
                map.put("receiverName",tvApplyRefundName.getText().toString());
                map.put("receiverPhone",tvApplyRefundPhone.getText().toString());
                // The area text and the detailed address are joined without a separator.
                map.put("receiverAddress",tvApplyRefundArea.getText().toString()+ tvApplyRefundAddress.getText().toString());

                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * 正则表达式匹配手机号
     * @param mobiles 输入的手机号
     * @return true or false
     */
    public boolean isPhoneNumber(String mobiles) {
        // Matches exactly 11 digits, starting with 1 and then a digit from 3 to 9. For example,
        // 13800000000 passes and 12800000000 fails.
        String phoneStyle = "^1[3-9]\\d{9}$";
        Pattern p = Pattern.compile(phoneStyle);
        Matcher m = p.matcher(mobiles);
        // matches() needs the whole string to fit the pattern, so a number with surrounding spaces
        // fails.
        return m.matches();
    }
}
