/*
 * Lets the user attach up to three photos from the gallery or camera, enter a receiver's name,
 * phone, district and address with an optional remark, and post them all as an order. onCreate
 * reads the saved city ID and token and fetches that city's districts into myAreas. Tapping the
 * address field opens a bottom sheet, built by dealData, where the user steps from city to
 * district; this sets receiverGovAreaID and the address text. Photo results arrive in
 * onActivityResult, which appends a scaled Bitmap to bits and the source File to filelist, the
 * lists behind the grid and its viewer. Submitting validates the form in onClick, then commit()
 * Base64-encodes every bitmap and posts it with the fields, disabling the button while the request
 * is pending.
 */
package com.seldavik.admin.xjg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.tandong.bottomview.view.BottomView;
import com.seldavik.adapter.ChooseAreaGridAdapter;
import com.seldavik.adapter.ChooseAreaListAdapter;
import com.seldavik.adapter.PostingImageAdapter;
import com.seldavik.entity.MyArea;
import com.seldavik.toolkit.CustomProgress;
import com.seldavik.toolkit.NoScrollGridView;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick serves back, submit, add-photo, the
 * address field and the area sheet's close button.
 */
public class PhotoGraphActivity extends AppCompatActivity implements View.OnClickListener {
    private NoScrollGridView photoGridView;//网格布局上传图片
    private Button photoCommit;//提交订单
    private RelativeLayout photoBack;//返回
    private RelativeLayout photoAdd;//添加图片
    private EditText photoName;//收货人姓名
    private EditText photoPhoneNum;//收货人电话
    private EditText photoDetailAddress;//收货人详细地址
    private EditText photoBeiZhu;//备注说明
    private ImageView photoAddressImg; //地址箭头
    private TextView photoAddress; //地址

    private NoScrollGridView nsgv; //九宫格
    private LinearLayout close; //关了这个
    private ListView newAddressListView; //地址
    private BottomView bottomView; //底部View

    /**
     * Scaled previews of the chosen photos. Submit sends these bitmaps, not the files, and their
     * count is what caps adding at three.
     */
    public ArrayList<Bitmap> bits = null;//用来接收图片的
    public PostingImageAdapter adapter = null;
    public ArrayList<Boolean> isUploads = null;//判断是否上传？
    /**
     * Files behind the previews, appended together with bits so that a grid position selects the
     * same photo in both lists when the viewer opens.
     */
    public ArrayList<File> filelist = null; // 上传文件的集合

    /**
     * Set by the camera option just before the capture intent starts, and read back when request
     * code 2 returns.
     */
    private Uri outputFileUri;//拍照后图片路径

    private Dialog progressDialog;

    private String url; //当前所在网址
    /**
     * Read from preferences with 0 as its default, and sent both with the district lookup and with
     * the order.
     */
    private int cityId;//选中分站城市ID
    private String cityGovareaName; // 分站的区名字
    private String receiverName;//收货人姓名
    private String receiverPhone;//收货人电话
    /**
     * Stays 0 until a district row is chosen in the sheet; it is sent as receiverGovAreaID.
     */
    private long receiverGovAreaID;//收货人区域编号
    private String receiverGovAreaName;//收货人区域 名字
    private String receiverDetailsAddress;//收货人详细地址
    private String receiverArea; // 地区
    private String receiverBeiZhu;//备注说明
    private String path; //拍照保存路径
    private long time;//拍照时间
    private int checkedPosition;//选中item

    /**
     * District list for the selected city, replaced by the lookup response. When districts are
     * listed, row positions in lvList match its indices, which is how a tapped row maps to an ID.
     */
    private ArrayList<MyArea> myAreas = new ArrayList<>();
    private String token; //token
    private RequestQueue requestQueue;//Volley框架
    private StringRequest stringRequest; //字符串请求
    private Gson gson; //Gson转换类;
    /**
     * Holds the comma-joined Base64 photos for the order request; commit() empties it before
     * filling it.
     */
    private StringBuffer sb; // 存储的图片
    private ChooseAreaGridAdapter gridAdapter;
    private ChooseAreaListAdapter listAdapter;

    /**
     * gvList is the breadcrumb shown in the sheet's top grid (placeholder, city, district); lvList
     * holds the rows of the list below it.
     */
    private List<String> gvList = new ArrayList<>();
    private List<String> lvList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photograph);

        cityId = (int) SharedPreferencesUtils.getParam(this, "selectedCityId", 0);
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        url = Util.getUrl(this);
        this.requestQueue = Volley.newRequestQueue(this); // 创建一个请求队列
        gson = new Gson();
        sb = new StringBuffer();
        // init() binds views and listeners. initData() creates bits, filelist and isUploads and
        // starts the district request, so it must run before the adapter is built from bits on the
        // next line.
        init();
        initData();
        adapter = new PostingImageAdapter(PhotoGraphActivity.this, bits);
        photoGridView.setAdapter(adapter);
        //查看图片
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                String type = "image/*";
                // The grid position is used as an index into filelist, which is why every photo
                // result adds its file and its bitmap together.
                intent.setDataAndType(Uri.fromFile(filelist.get(position)), type);
                startActivity(intent);
            }
        });
    }

    /**
     * Creates the photo lists and posts cityId to getCityArea. The response fills myAreas and
     * cityGovareaName, which dealData reads later; until it arrives, myAreas stays empty and the
     * city name stays null.
     */
    private void initData() {

        isUploads = new ArrayList<Boolean>();
        bits = new ArrayList<Bitmap>();
        filelist = new ArrayList<File>();


        stringRequest = new StringRequest(Request.Method.POST, url + "/app/base/getCityArea", new Response.Listener<String>() {
            @Override
            public void onResponse(String info) {
                Log.v("根据分站城市获取省市", info);
                try {
                    JSONObject json = new JSONObject(info);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    Object data = json.get("data");
                    // Success needs both status and bizStatus to be 0. Status 0 with bizStatus 800
                    // sends the user to LoginActivity with isLoginOut "N"; any other pair is
                    // ignored.
                    if (status == 0 && bizStatus == 0) {
                        // org.json's JSONObject.NULL reports itself equal to null, so this test
                        // skips both a JSON null and an empty string in data.
                        if (!data.equals(null) && !"".equals(data)) {
                            Log.v("qqqqq",data.toString());
                            JSONObject jsonData = new JSONObject(data.toString());
                            String district = jsonData.getString("district");
                            cityGovareaName = jsonData.getString("cityGovareaName");
                            // district holds a JSON array, which Gson turns into a new MyArea list
                            // replacing the empty one the field started with.
                            myAreas = gson.fromJson(district, new TypeToken<ArrayList<MyArea>>() {
                            }.getType());
                            Log.v("qqq", "" + myAreas.size());
                        }
                    } else if (status == 0 && bizStatus == 800) {
                        Intent intent = new Intent(PhotoGraphActivity.this, LoginActivity.class);
                        intent.putExtra("isLoginOut", "N");
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.v("qqqq",e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastTool.MyToast(PhotoGraphActivity.this, "主人，网络出错啦！");
            }
        }) {

            // Volley sends these as the POST form body; cityId goes as its decimal text.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cityId", "" + cityId);
                return params;
            }
        };
        // 把字符串请求对象加入到请求队列中
        requestQueue.add(stringRequest);


    }

    /**
     * Binds the form views and routes four of them to onClick; the sheet's close button is wired
     * later, in dealData.
     */
    private void init() {
        photoGridView = (NoScrollGridView) findViewById(R.id.gv_photo);
        photoCommit = (Button) findViewById(R.id.photo_commit);
        photoBack = (RelativeLayout) findViewById(R.id.photo_back);
        photoAdd = (RelativeLayout) findViewById(R.id.photo_add);
        photoName = (EditText) findViewById(R.id.photo_name);
        photoPhoneNum = (EditText) findViewById(R.id.photo_phonenum);
        photoDetailAddress = (EditText) findViewById(R.id.photo_detail_address);
        photoBeiZhu = (EditText) findViewById(R.id.photo_beizhu);
        photoAddressImg = (ImageView) findViewById(R.id.photo_address_img);
        photoAddress = (TextView) findViewById(R.id.photo_address);

        photoAdd.setOnClickListener(this);
        photoBack.setOnClickListener(this);
        photoCommit.setOnClickListener(this);
        photoAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.photo_back:
                finish();  // 关闭当前这个界面
                break;

            // Fields are read as typed, with no trimming, so a name made of two spaces passes the
            // length check.
            case R.id.photo_commit:
                receiverName=photoName.getText().toString();
                receiverPhone=photoPhoneNum.getText().toString();
                receiverArea=photoAddress.getText().toString();
                receiverDetailsAddress=photoDetailAddress.getText().toString();
                receiverBeiZhu=photoBeiZhu.getText().toString();

                // Checks run in this order and stop at the first failure with a toast: at least
                // one photo, a name of 2 to 15 characters, a phone matching isPhoneNumber,
                // non-empty area text, an address of at least 5 characters, and a remark of at
                // most 200 characters (an empty remark is allowed). For example, a 4-character
                // address gives the address toast even if everything else is valid.
                if (bits.size()<1){
                    ToastTool.MyToast(PhotoGraphActivity.this,"至少上传一张图片！");
                }else{
                    // An empty name gets the same message as a one-character name.
                    if(!"".equals(receiverName)&&receiverName!=null){
                        if (receiverName!=null){
                            if(receiverName.length()<2){
                                ToastTool.MyToast(PhotoGraphActivity.this,"收货人姓名至少2个字符！");
                            }else if(receiverName.length()>15){
                                ToastTool.MyToast(PhotoGraphActivity.this,"收货人姓名至多15个字符！");
                            }else{
                                if(!"".equals(receiverPhone)&&receiverPhone!=null){
                                    if (receiverPhone!=null){
                                        if(!isPhoneNumber(receiverPhone)){
                                            ToastTool.MyToast(PhotoGraphActivity.this,"请填写一个正确的手机号码！");
                                        }else{
                                            if(!"".equals(receiverArea)&&receiverArea!=null){
                                                if (receiverArea!=null){
                                                    if (receiverDetailsAddress!=null&&!"".equals(receiverDetailsAddress)){
                                                        if(receiverDetailsAddress!=null){
                                                            if(receiverDetailsAddress.length()<5){
                                                                ToastTool.MyToast(PhotoGraphActivity.this, "详细地址至少5个字符！");
                                                            }else{
                                                                if(!"".equals(receiverBeiZhu)&&receiverBeiZhu!=null){
                                                                    if (receiverBeiZhu!=null){
                                                                        if (receiverBeiZhu.length()>200){
                                                                            ToastTool.MyToast(PhotoGraphActivity.this,"备注说明不能超过200字符！");
                                                                        }else{
                                                                            commit();
                                                                            // The button stays disabled until the order request
                                                                            // answers, so further taps cannot post the order
                                                                            // again in the meantime.
                                                                            photoCommit.setEnabled(false);
                                                                        }
                                                                    }
                                                                }else{
                                                                    // An empty remark skips the length check and submits
                                                                    // directly.
                                                                    commit();
                                                                    photoCommit.setEnabled(false);

                                                                }
                                                            }
                                                        }
                                                    }else{
                                                        ToastTool.MyToast(PhotoGraphActivity.this,"请填写详细地址！");
                                                    }
                                                }
                                            }else{
                                                ToastTool.MyToast(PhotoGraphActivity.this,"请选择收货地区！");
                                            }
                                        }
                                    }

                                }else{
                                    ToastTool.MyToast(PhotoGraphActivity.this,"请填写联系电话！");
                                }
                            }
                        }
                    }else{
                        ToastTool.MyToast(PhotoGraphActivity.this,"收货人姓名至少2个字符！");
                    }
                }
                break;
            case R.id.photo_add:
                // Example: with three photos already in bits the dialog is not shown, so this
                // button adds at most three photos.
                if (bits.size() < 3) {    //如果添加的图片小于3张的时候可以添加图片
                    showTypeDialog();
                } else {
                    ToastTool.MyToast(PhotoGraphActivity.this, "最多上传3张照片！");
                }
                break;
            // The close button exists only inside the sheet built below, so bottomView is already
            // set whenever this case runs.
            case R.id.choose_area_close:
                bottomView.dismissBottomView();
                break;
            case R.id.photo_address:
                // dealData() appends to both lists, so they are cleared before each new sheet
                // is built.
                lvList.clear();
                gvList.clear();
                // A new sheet is built on every tap; passing true lets a tap outside the sheet
                // close it.
                bottomView = new BottomView(this, R.style.BottomViewTheme_Transparent, R.layout.include_choose_area);
                bottomView.setAnimation(R.style.BottomToTopAnim);//添加动画，我这里是从底部向顶部弹出
                bottomView.showBottomView(true);//参数是指 点击空白处时是否消失
                dealData(bottomView);
                break;
            default:
                break;
        }
    }

    /**
     * 提交订单
     */
    private void commit() {

        // Shows the progress dialog, packs the photos into sb and posts the order. The response
        // listeners dismiss the dialog, and on a parsed answer or a network error they re-enable
        // the submit button.
        progressDialog = CustomProgress.show(PhotoGraphActivity.this, "正在上传", false, null);
        // Emptied first so a second submission does not carry the previous photos.
        sb.delete(0, sb.length());
        int size = bits.size();
        for (int i = 0; i < size; i++) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect, and each image is
                // sent at its preview size.
                bits.get(i).compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.close();
                byte[] buffer = baos.toByteArray();
                // DEFAULT flags put line breaks into the output, and these stay inside each entry
                // of the list.
                String photo = android.util.Base64.encodeToString(buffer, 0, buffer.length,
                        android.util.Base64.DEFAULT);
                // Commas go only between entries: three photos give "A,B,C" with no trailing
                // comma.
                if (i < (size - 1)) {
                    sb.append(photo + ",");
                } else {
                    sb.append(photo);
                    Log.v("图片", sb.toString());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        stringRequest = new StringRequest(Request.Method.POST, url + "/app/order/apply/add", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("提交手工单", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    // On success the app opens MainActivity with selectPager 2; any other status
                    // pair shows a failure toast.
                    if (status == 0 && bizStatus == 0) {
                        progressDialog.dismiss();  // 关闭上传时的等待进度对话框
                        ToastTool.MyToast(PhotoGraphActivity.this, "提交拍照订单成功！");
                        Intent intent = new Intent(PhotoGraphActivity.this, MainActivity.class);
                        intent.putExtra("selectPager", 2);
                        startActivity(intent);

                    } else {
                        progressDialog.dismiss();  // 关闭上传时的等待进度对话框
                        ToastTool.MyToast(PhotoGraphActivity.this, "提交拍照订单失败！");
                    }
                    photoCommit.setEnabled(true);
                } catch (JSONException e) {
                    progressDialog.dismiss();  // 关闭上传时的等待进度对话框
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();  // 关闭上传时的等待进度对话框
                photoCommit.setEnabled(true);
                ToastTool.MyToast(PhotoGraphActivity.this, "主人，网络出错啦！");
            }
        }) {

            // Volley builds this when it writes the body, after commit() returns, so it sends the
            // field values that onClick stored. picUrl carries the Base64 list itself.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("cityID", cityId + "");// 所选分站城市 ID
                params.put("receiverName", receiverName + ""); // 收件人姓名
                params.put("receiverPhone", receiverPhone); // 收件人手机
                params.put("receiverGovAreaID", "" + receiverGovAreaID); //收件人区域 ID
                params.put("receiverAddress", receiverDetailsAddress + ""); // 收件人详细地址
                params.put("description", receiverBeiZhu + ""); //说明备注
                params.put("picUrl", sb.toString());
                return params;
            }
        };
        // 把字符串请求对象加入到请求队列中
        requestQueue.add(stringRequest);

    }


    /**
     * 初始化 “选择地区" 的底部弹窗
     */
    private void dealData(final BottomView bottomView) {

        // Fills the sheet: the grid starts as placeholder and city, with the city checked, and the
        // list shows district names in myAreas order. Tapping grid position 0 goes back to city
        // level and position 1 drops a chosen district. A list tap advances a level according to
        // how many breadcrumb entries exist.
        nsgv = (NoScrollGridView) bottomView.getView().findViewById(R.id.choose_area_gridView);
        close = (LinearLayout) bottomView.getView().findViewById(R.id.choose_area_close);
        newAddressListView = (ListView) bottomView.getView().findViewById(R.id.choose_area_listView);
        close.setOnClickListener(this);
        gvList.add("请选择");
        // cityGovareaName comes from the lookup response and is null if that response has not
        // arrived.
        gvList.add(cityGovareaName);
        for (MyArea m : myAreas) {
            lvList.add(m.getGovAreaName());
        }

        gridAdapter = new ChooseAreaGridAdapter(PhotoGraphActivity.this, gvList);
        listAdapter = new ChooseAreaListAdapter(PhotoGraphActivity.this, lvList);
        nsgv.setAdapter(gridAdapter);
        newAddressListView.setAdapter(listAdapter);

        nsgv.setItemChecked(1, true);

        nsgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Back to the top level: the list shows only the city name and the breadcrumb only
                // the placeholder, so the next list tap lands in the size-1 branch below.
                if (position == 0) {
                    gvList.clear();
                    lvList.clear();
                    lvList.add(cityGovareaName);
                    gvList.add("请选择");
                    gridAdapter.notifyDataSetChanged();
                    listAdapter.notifyDataSetChanged();
                    newAddressListView.setItemChecked(checkedPosition, false);
                } else if (position == 1) {
                    // Acts only when a district is on the breadcrumb (size 3). It removes the
                    // district and scrolls the district list to the top.
                    if (position<gvList.size()-1){
                        gvList.remove(2);
                        gridAdapter.notifyDataSetChanged();
                        newAddressListView.setItemChecked(checkedPosition, false);
                        newAddressListView.smoothScrollToPosition(0); 
                    }
                }
            }
        });

        newAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The breadcrumb size gives the level. At size 1 the tapped row is the city; it is
                // appended and the list is refilled with districts.
                if (gvList.size() == 1) {
                    gvList.add(lvList.get(position));
                    lvList.clear();
                    for (MyArea m : myAreas) {
                        lvList.add(m.getGovAreaName());
                    }
                    gridAdapter.notifyDataSetChanged();
                    listAdapter.notifyDataSetChanged();
                    nsgv.setItemChecked(1, true);
                    newAddressListView.setItemChecked(position, false);
                } else if (gvList.size() == 2) {
                    gvList.add(lvList.get(position));
                    receiverGovAreaID = myAreas.get(position).getGovAreaID();  // 单独获取区域 ID;
                    Log.v("根据", receiverGovAreaID + ">>>");
                    gridAdapter.notifyDataSetChanged();
                    nsgv.setItemChecked(2, true);
                    // checkedPosition records the checked district row so it can be unchecked when the
                    // user goes back.
                    checkedPosition = position;
                    // A local buffer, separate from the field used by commit(). Entries after the
                    // placeholder are joined with no separator; for example, city "A" and district
                    // "B" give "AB".
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < gvList.size(); i++) {
                        if (i > 0) {
                            sb.append(gvList.get(i));
                        }
                    }
                    receiverGovAreaName = sb.toString();
                    photoAddress.setText(receiverGovAreaName);
                    photoAddress.setTextColor(Color.BLACK);
                    bottomView.dismissBottomView();
                } else if (gvList.size() == 3) {
                    gvList.remove(2);
                    gvList.add(lvList.get(position));
                    receiverGovAreaID = myAreas.get(position).getGovAreaID();  // 单独获取区域 ID;
                    Log.v("根据", receiverGovAreaID + "<<<<");
                    gridAdapter.notifyDataSetChanged();
                    checkedPosition = position;
                }
            }
        });
        

    }

    /**
     * Receives the results of the two requests started in showTypeDialog: code 1 for the gallery
     * and code 2 for the camera. A result other than RESULT_OK adds nothing.
     */
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        switch (requestCode) {
            case 1:                                                        //在相册返回处理
                if (resultCode == RESULT_OK) {
                    Uri uri = imageReturnIntent.getData();
                    // Resolves the content URI to a file path through MediaStore.
                    String abspath = getAbsoluteImagePath(uri);
                    // A picture with no file behind it (DATA is null) cannot be shown or sent.
                    if (abspath == null) {
                        ToastTool.MyToast(PhotoGraphActivity.this, "无法读取该图片！");
                        break;
                    }
                    File file = new File(abspath);
                    filelist.add(file);
                    isUploads.add(false);
                    // The preview is decoded downsampled toward 200 by 200, while the full file is
                    // kept in filelist for the viewer.
                    Bitmap bitmap = resizeImage2(abspath, 200, 200);
                    bits.add(bitmap);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // With a thumbnail in the "data" extra, that bitmap is used as is. Otherwise
                    // the image is read from the file passed as EXTRA_OUTPUT. Either way that file
                    // goes to filelist, at the bitmap's index, for the viewer.
                    if (imageReturnIntent != null && imageReturnIntent.getParcelableExtra("data") != null) {

                        Bitmap image = (Bitmap) imageReturnIntent.getParcelableExtra("data");
                        bits.add(image);
                        filelist.add(new File(outputFileUri.getPath()));
                        adapter.notifyDataSetChanged();
                       
                        Log.v("进入这里","进入这里1111");
                    } else {
                        Log.v("进入这里","进入这里2222");
                        BitmapFactory.Options faOptions = new BitmapFactory.Options();
                        //超过指定值就压缩，不超过就不压缩
                        faOptions.inJustDecodeBounds = true;

                        // This first pass, with inJustDecodeBounds set, only reads the dimensions
                        // into outWidth and outHeight and decodes no pixels.
                        BitmapFactory.decodeFile(outputFileUri.getPath(), faOptions);

                        int imagewidth = faOptions.outWidth;
                        int imageheight = faOptions.outHeight;

                        // Worked example: a 4000 by 3000 photo gives min(20, 15) = 15, which the
                        // decoder rounds down to the power of two 8, giving 500 by 375. A side
                        // under 200 gives 0, which the decoder treats as 1.
                        int scaleFactor = Math.min(imagewidth / 200,
                                imageheight / 200);

                        faOptions.inJustDecodeBounds = false;
                        faOptions.inSampleSize = scaleFactor;
                        faOptions.inPurgeable = true;

                        Bitmap bitmap = BitmapFactory.decodeFile(
                                outputFileUri.getPath(), faOptions);
                        File file = new File(outputFileUri.getPath());
                        filelist.add(file);
                        bits.add(bitmap);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Decodes the image at mImagePath downsampled so that it stays roughly no smaller than
     * outWidth by outHeight, using a bounds-only pass to pick the sample size.
     */
    public static Bitmap resizeImage2(String mImagePath, int outWidth, int outHeight) {
        //瘦身加载图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只去读图片的长宽大小
        BitmapFactory.decodeFile(mImagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        // The guard keeps sample size 1 when the bounds are unknown (width or height 0) or a
        // target is 0, since a zero target would divide by zero. Example: 1080 by 1920 scaled to
        // 200 by 200 gives min(5, 9) = 5, which the decoder uses as 4.
        if (width != 0 && height != 0 && outWidth != 0 && outHeight != 0) {
            options.inSampleSize = Math.min(width / outWidth, height / outHeight);
        }
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(mImagePath, options);
    }

    //从相册获取的uri
    protected String getAbsoluteImagePath(Uri uri) {
        // Reads the DATA column of the first row for the URI. That column holds a file path or
        // null, and the caller in onActivityResult handles null.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, // Which columns
                // to return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }


    /**
     * Shows a two-option dialog. Each option starts an activity for result with the request code
     * that onActivityResult switches on, then closes the dialog.
     */
    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoGraphActivity.this);
        final AlertDialog dialog = builder.create();
        View view = View.inflate(PhotoGraphActivity.this, R.layout.dialog_select_photo, null);
        TextView tv_select_gallery = (TextView) view.findViewById(R.id.tv_select_gallery);
        TextView tv_select_camera = (TextView) view.findViewById(R.id.tv_select_camera);
        tv_select_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                PhotoGraphActivity.this.startActivityForResult(intent1, 1);
                dialog.dismiss();
                
            }
        });
        tv_select_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is named by getCharacterAndNumber under DCIM on external storage, and
                // its URI is kept in outputFileUri for the result handler.
                File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", getCharacterAndNumber() + ".png");
                outputFileUri = Uri.fromFile(file);
                Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                PhotoGraphActivity.this.startActivityForResult(intent2, 2);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Returns the current local time as a 14-digit yyyyMMddHHmmss string, which serves as the
     * photo file name.
     */
    public String getCharacterAndNumber() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * 验证电话号码
     */
    public boolean isPhoneNumber(String mobiles) {
        // Matches 11 digits that start with 1, where the second digit is 3 to 9. For example
        // "13812345678" matches and "12812345678" does not.
        String phoneStyle  = "^1[3-9]\\d{9}$";
        Pattern p = Pattern.compile(phoneStyle);
        Matcher m = p.matcher(mobiles);
        // matches() needs the whole input to fit, so a number with spaces or a leading plus sign
        // fails.
        return m.matches();
    }

    /**
     * Dismissing the progress dialog avoids a leaked window if the activity ends during an upload.
     * Stopping the queue ends the Volley dispatchers created in onCreate.
     */
    @Override
    protected  void  onDestroy(){
        super.onDestroy();
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        requestQueue.stop();
    }

}
