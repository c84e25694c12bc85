/*
 * Lets the user create a new delivery address or edit an existing one, then posts it to the server
 * and returns a result code to the calling screen. onCreate reads the "type" extra ("new" or
 * "edit") and, in edit mode, a JSON "address" extra that init parses to prefill the form. initData
 * then fetches the selected city's name and district list in the background. Tapping the area row
 * opens a bottom sheet built by dealData, where a breadcrumb grid and a list let the user pick the
 * city and then a district, which sets receiverGovAreaID and the area text. Saving validates the
 * form in onClick and calls saveRequsest or modifyRequest by type, and each of these finishes the
 * activity only on a success response.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.seldavik.entity.AddressDetails;
import com.seldavik.entity.MyArea;
import com.seldavik.toolkit.NoScrollGridView;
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

/*
* 新增地址页面
* */
public class NewAdressActivity extends Activity implements View.OnClickListener{
    private RequestQueue requestQueue;
    private StringRequest stringRequest;
    private String url;
    private Gson gson;
    private TextView addressTitle,tvAddressValue,btn_Save;
    private EditText receiverName,receiverPhone,receiverDetailsAddress,receiverMark;
    /**
     * The re* fields are filled from the form in the save branch of onClick just before a request
     * is queued; the getParams overrides read them later, when Volley builds the request body.
     */
    private String reName,phoneNum,reAddress,cityGovareaName,reAddressDetail,reMark,mReceiverName,mReceiverPhone,mReceiverAddress;
    private RelativeLayout newAddressBack,newAddressChoose;
    private BottomView bottomView;
    private List<String> gvList = new ArrayList<>();
    private List<String> lvList = new ArrayList<>();
    private NoScrollGridView nsgv;
    private ChooseAreaGridAdapter gridAdapter;
    private ChooseAreaListAdapter listAdapter;
    /**
     * fatherID is stored from the city lookup response; mReceiverGovAreaID keeps the ID from the
     * edited address.
     */
    private long fatherID,mReceiverGovAreaID;
    /**
     * receiverGovAreaID is the area ID sent on add and update; it stays 0 in new mode until a
     * district is picked.
     */
    private long  receiverGovAreaID;
    private String receiverGovAreaName,type,token;
    private int cityId;
    private ListView newAddressListView;
    /**
     * Filled by the initData response and read by dealData. Its order matches lvList, so a list
     * row position also indexes the matching MyArea.
     */
    private ArrayList<MyArea> myAreas =new ArrayList<>();;
    /**
     * selectedPosition remembers the district row last picked so later grid taps can uncheck it;
     * it persists across picker openings.
     */
    private int  selectedPosition,receiverID;
    private LinearLayout close;
    private String mContractNum,mReceiverGovAreaName;
    private String address;
    /**
     * Result codes passed to setResult after a successful add (100) or update (200), so the caller
     * can tell which operation finished.
     */
    public static final int RESULT_CODE_NEW = 100;
    public static final int RESULT_CODE_EDIT = 200;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_newaddadress);

        // The selected city ID defaults to 0 when nothing was stored; it is the only parameter of
        // the city lookup.
        cityId=(int) SharedPreferencesUtils.getParam(NewAdressActivity.this,"selectedCityId",0);
        Intent intent = getIntent();
        address = intent.getStringExtra("address");
        type = intent.getStringExtra("type");
        requestQueue = Volley.newRequestQueue(this);
        // The Gson instance must exist before init() runs, because edit mode parses the
        // "address" extra with it. The token and url must also be read before initData() or any
        // save sends a request.
        gson=new Gson();
        token=(String)SharedPreferencesUtils.getParam(this,"token","");
        url = Util.getUrl(this);
        init();
        initData();

    }

    /**
     * Asynchronously posts cityId to getCityArea. On success it sets cityGovareaName and replaces
     * myAreas; until that response arrives, the picker has no districts to list and its city crumb
     * holds no name.
     */
    private void initData() {
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/base/getCityArea",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("根据分站城市获取省市", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Object rawData = jsonObject.get("data");
                            // Skips parsing when data is JSON null or an empty string, leaving the
                            // earlier city name and district list in place. A missing "data" key
                            // or a malformed value throws JSONException, which is only logged.
                            if (!rawData.equals(null)&&!"".equals(rawData)){
                                Log.v("qqqqq",rawData.toString());
                                JSONObject data = new JSONObject(rawData.toString());
                                fatherID = data.getLong("fatherID");
                                cityGovareaName = data.getString("cityGovareaName");

                                String districtStr = data.getString("district");
                                // The "district" value is a JSON array string that Gson maps to a
                                // list of MyArea, each giving a name and an area ID.
                                myAreas = gson.fromJson(districtStr, new TypeToken<ArrayList<MyArea>>() {
                                }.getType());
                                Log.v("qqq",""+myAreas.size());
                             }
                            }catch (JSONException e){
                                e.printStackTrace();
                                Log.v("qqqq",e.getMessage());
                            }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only shows a toast, so the picker stays without
                        // districts.
                        ToastTool.MyToast(NewAdressActivity.this,"主人,网络出错啦！");
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                map.put("cityId",""+cityId);
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Binds the form views and click handlers, then sets the title by type. Any type other than
     * "new" or "edit" leaves the title and fields as the layout defines them, and pressing save
     * then queues no request.
     */
    private void init() {
        newAddressBack = (RelativeLayout) findViewById(R.id.new_address_back);
        newAddressChoose = (RelativeLayout) findViewById(R.id.new_address_choose);
        tvAddressValue = (TextView)findViewById(R.id.new_address_choose_value);
        btn_Save = (TextView)findViewById(R.id.btn_save);
        receiverName = (EditText)findViewById(R.id.new_address_peopleName);
        receiverPhone =(EditText)findViewById(R.id.new_address_phoneNum);
        receiverDetailsAddress =(EditText)findViewById(R.id.new_address_detail);
        receiverMark = (EditText)findViewById(R.id.new_address_mark);
        addressTitle = (TextView)findViewById(R.id.new_address_title);

        newAddressBack.setOnClickListener(this);
        newAddressChoose.setOnClickListener(this);
        btn_Save.setOnClickListener(this);

        if ("new".equals(type)) {
            addressTitle.setText("新增收货地址");
        }else if ("edit".equals(type)){
            addressTitle.setText("编辑收货地址");
            // In edit mode receiverID and receiverGovAreaID come from the passed address and are
            // sent back on update; picking an area in the picker replaces receiverGovAreaID.
            AddressDetails addressDetails = gson.fromJson(address, AddressDetails.class);
            receiverName.setText(addressDetails.getReceiverName());
            receiverPhone.setText(addressDetails.getReceiverPhone());
            tvAddressValue.setText(addressDetails.getReceiverGovAreaName());
            tvAddressValue.setTextColor(Color.BLACK);
            receiverDetailsAddress.setText(addressDetails.getReceiverAddress());
            receiverMark.setText(addressDetails.getContractNum());
            receiverID = addressDetails.getReceiverID();
            mReceiverGovAreaID = addressDetails.getReceiverGovAreaID();
            receiverGovAreaID = mReceiverGovAreaID;

        }
    }

    @Override
    public void onClick(View v) {
        // The back button, area row, save button and sheet close button all route here; any other
        // id does nothing.
        switch (v.getId()){
            case R.id.new_address_back:
                finish();
                break;
            case R.id.new_address_choose: //选择地区
                // Both lists are cleared because dealData appends to them. Reopening without
                // clearing would repeat every entry. A new BottomView is built on each open.
                lvList.clear();
                gvList.clear();
                bottomView = new BottomView(this, R.style.BottomViewTheme_Transparent, R.layout.include_choose_area);
                bottomView.setAnimation(R.style.BottomToTopAnim);
                bottomView.showBottomView(true);
                dealData(bottomView);
                break;
            case R.id.btn_save: //检测数据，争取上传服务器
                reName = receiverName.getText().toString();
                phoneNum = receiverPhone.getText().toString();
                reAddress = tvAddressValue.getText().toString();
                reAddressDetail = receiverDetailsAddress.getText().toString();
                reMark = receiverMark.getText().toString();

                // Validation runs in the order name, phone, area, detail, and stops at the first
                // failure with a toast; each break leaves the switch. The name must be 2 to 15
                // characters, so "Li" passes and a 16-character name fails; an empty name gets the
                // same too-short message.
                if (reName!= null&&!"".equals(reName)){
                    if (reName!=null&&reName.length()<2){
                        ToastTool.MyToast(NewAdressActivity.this,"收货人姓名至少2个字符！");
                        break;
                    }else if (reName!=null&&reName.length()>15){
                        ToastTool.MyToast(NewAdressActivity.this,"收货人姓名至多15个字符！");
                        break;
                    }else {
                        if (phoneNum!=null&&!"".equals(phoneNum)){
                            if (phoneNum!=null&&!isPhoneNumber(phoneNum)){
                                ToastTool.MyToast(NewAdressActivity.this,"请填写一个正确的手机号码");
                                break;
                            }else {
                                // reAddress is the text shown in the area row, which the picker or
                                // the edit prefill sets; it is also sent as receiverGovAreaName.
                                if (reAddress!=null&&!"".equals(reAddress)){
                                    if (reAddress!=null){
                                        if (reAddressDetail!=null&&!"".equals(reAddressDetail)) {
                                            // A detail address of 4 characters is rejected; 5 or
                                            // more moves on to the request chosen by type.
                                            if (reAddressDetail.length() < 5) {
                                                ToastTool.MyToast(NewAdressActivity.this, "详细地址至少5个字符！");
                                                break;
                                            } else {
                                                if ("new".equals(type)){
                                                    saveRequsest();
                                                }else if ("edit".equals(type)){
                                                    modifyRequest();
                                                }
                                            }
                                        }else {
                                            ToastTool.MyToast(NewAdressActivity.this,"请填写详细地址！");
                                            break;
                                        }
                                    }
                                }else {
                                    ToastTool.MyToast(NewAdressActivity.this,"请选择地区！");
                                    break;
                                }
                            }
                        }else{
                            ToastTool.MyToast(NewAdressActivity.this,"请填写联系电话");
                            break;
                        }
                    }
                }else {
                    ToastTool.MyToast(NewAdressActivity.this, "收货人姓名至少2个字符！");
                    break;
                }
                break;
            // This id only gets a listener inside dealData, so bottomView is set whenever this
            // case runs.
            case R.id.choose_area_close:
                    bottomView.dismissBottomView();
                    break;


        }
    }

    /**
     * Posts an update keyed by receiverID from the edited address. Only a response with status 0
     * and bizStatus 0 shows the server msg, sets RESULT_CODE_EDIT and finishes; any other status
     * leaves the screen open without a message.
     */
    private void modifyRequest() {
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/member/recGoodsAddr/update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("修改", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            int bizStatus = jsonObject.getInt("bizStatus");
                            String msg = jsonObject.getString("msg");
                            if (status==0&&bizStatus==0){
                                ToastTool.MyToast(NewAdressActivity.this,msg);
                                // The intent carries no extras; setResult only hands it back to
                                // the activity that started this one and does not launch the named
                                // class.
                                Intent intent = new Intent(NewAdressActivity.this,AdressmanageActivity.class);
                                setResult(RESULT_CODE_EDIT,intent);
                                NewAdressActivity.this.finish();
                             }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastTool.MyToast(NewAdressActivity.this, "主人，网络出错啦！");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map =new HashMap<>();
                map.put("token",token);
                map.put("receiverID",""+receiverID);
                map.put("receiverName",reName);
                map.put("receiverPhone",phoneNum);
                map.put("receiverGovAreaID",""+receiverGovAreaID);
                // The detail text goes out as receiverAddress, the area row text as
                // receiverGovAreaName, and the remark field as contractNum; edit mode prefills
                // that remark field from contractNum.
                map.put("receiverAddress",reAddressDetail);
                map.put("receiverGovAreaName",reAddress);
                map.put("contractNum",reMark);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same flow as modifyRequest but for a new address: no receiverID is sent and RESULT_CODE_NEW
     * is returned on success.
     */
    private void saveRequsest() {
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/member/recGoodsAddr/add",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("保存地址", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            int bizStatus = jsonObject.getInt("bizStatus");
                            String msg = jsonObject.getString("msg");
                            if (status==0&&bizStatus==0){
                                ToastTool.MyToast(NewAdressActivity.this,msg);
                                Intent intent = new Intent(NewAdressActivity.this,AdressmanageActivity.class);
                                setResult(RESULT_CODE_NEW,intent);
                                NewAdressActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastTool.MyToast(NewAdressActivity.this, "主人，网络出错啦！");
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map =new HashMap<>();
                map.put("token",token);
                map.put("receiverName",reName);
                map.put("receiverPhone",phoneNum);
                map.put("receiverGovAreaID",""+receiverGovAreaID);
                map.put("receiverAddress",reAddressDetail);
                map.put("receiverGovAreaName",reAddress);
                map.put("contractNum",reMark);
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Wires the freshly inflated bottom sheet. gvList is the breadcrumb grid: index 0 is the "请选择"
     * prompt, index 1 the city and index 2 the chosen district. lvList holds the rows the user can
     * pick at the current level. Both start from the data initData loaded, so the sheet opens at
     * district level.
     */
    private void dealData(BottomView bottomView) {
            nsgv = (NoScrollGridView)bottomView.getView().findViewById(R.id.choose_area_gridView);
            close=(LinearLayout)bottomView.getView().findViewById(R.id.choose_area_close);
            newAddressListView = (ListView)bottomView.getView().findViewById(R.id.choose_area_listView);
            close.setOnClickListener(this);

            //数据处理
        gvList.add("请选择");
        // If the city lookup has not returned yet, this crumb is null and the list below stays
        // empty.
        gvList.add(cityGovareaName);
        /*传listView数据*/
        for (MyArea myArea:myAreas){
            // Each district's name becomes a row; its ID stays in myAreas at the same index.
            lvList.add(myArea.getGovAreaName());
        }

        gridAdapter = new ChooseAreaGridAdapter(this,gvList);
        listAdapter = new ChooseAreaListAdapter(this,lvList);
        nsgv.setAdapter(gridAdapter);
        newAddressListView.setAdapter(listAdapter);
        // Marks the city crumb as the current level, matching the district list shown below it.
        nsgv.setItemChecked(1,true);
        nsgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the prompt crumb goes back to city level: the grid keeps only the prompt
                // and the list shows the single city name.
                if (position ==0){
                    gvList.clear();
                    lvList.clear();
                    lvList.add(cityGovareaName);
                    gvList.add("请选择");
                    gridAdapter.notifyDataSetChanged();
                    listAdapter.notifyDataSetChanged();
                    newAddressListView.setItemChecked(selectedPosition, false);

                }else if (position == 1) {
                    // With position 1 this holds only when a district crumb exists (size 3), for
                    // example ["请选择", city, district]; removing index 2 returns to district choice
                    // without rebuilding the list.
                    if (position < gvList.size() - 1) {
                        gvList.remove(2);
                        gridAdapter.notifyDataSetChanged();
                        newAddressListView.setItemChecked(selectedPosition, false);
                        newAddressListView.smoothScrollToPosition(0);
                    }
                }
            }
        });
        newAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid size tells the current level. Size 1 means city level: the tapped row
                // (the only one, the city) becomes crumb 1 and the list is refilled with the
                // districts.
                if (gvList.size() == 1) {
                    gvList.add(lvList.get(position));
                    lvList.clear();
                    for (MyArea myArea : myAreas) {
                        lvList.add(myArea.getGovAreaName());
                    }
                    gridAdapter.notifyDataSetChanged();
                    listAdapter.notifyDataSetChanged();
                    nsgv.setItemChecked(1, true); // 刚展开的省份设为选中项.
                    // The tapped row is unchecked because the same ListView now shows districts at
                    // those positions.
                    newAddressListView.setItemChecked(position, false);
                }else if (gvList.size() == 2) {  // 已到市一级.
                    gvList.add(lvList.get(position));
                    // The row position indexes myAreas directly because lvList was filled from
                    // myAreas in the same order.
                    receiverGovAreaID = myAreas.get(position).getGovAreaID();
                    Log.v("根据",receiverGovAreaID+">>>");
                    gridAdapter.notifyDataSetChanged();
                    nsgv.setItemChecked(2, true); // 刚展开的城市设为选中项.
                    selectedPosition = position;

                    // Joins the crumbs after the prompt with no separator, so ["请选择", "A市", "B区"]
                    // gives "A市B区", which becomes the area row text and, through it, the
                    // receiverGovAreaName sent on save.
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < gvList.size(); i++) {
                        if (i > 0) buffer.append(gvList.get(i));
                    }
                    receiverGovAreaName = buffer.toString();

                    tvAddressValue.setText(receiverGovAreaName);
                    tvAddressValue.setTextColor(Color.BLACK);
                    // Closing the sheet ends this pick; the next tap on the area row builds a new
                    // sheet from fresh lists.
                    bottomView.dismissBottomView();
                }else if (gvList.size() == 3) {  // 已到县一级.
                    // Replaces the district crumb, the area ID and selectedPosition with the new
                    // row, keeping the sheet open.
                    gvList.remove(2);
                    gvList.add(lvList.get(position));
                    receiverGovAreaID = myAreas.get(position).getGovAreaID();
                    Log.v("根据",receiverGovAreaID+"<<<<");
                    gridAdapter.notifyDataSetChanged();
                    selectedPosition = position;
                }
            }
        });
    }

    /**
     * <li>功能描述：判断输入的是否为手机
     * @param mobiles
     * @return boolean
     */
    public boolean isPhoneNumber(String mobiles) {
        // Whole-string match: 11 digits, starting with 1, second digit 3 to 9. For example,
        // "13812345678" passes, while "12812345678" and a 10-digit number fail. The argument must
        // not be null, because matcher() needs a string; the caller checks for null first.
        String phoneStyle = "^1[3-9]\\d{9}$";
        Pattern pattern = Pattern.compile(phoneStyle);
        Matcher matcher = pattern.matcher(mobiles);
        return  matcher.matches();
    }
}
