/*
 * Collects a company's certification form (company name, contact person, phone, address) and up to
 * three qualification photos, then submits them in one Volley POST. onCreate reads the stored
 * token and base URL and builds the request queue. init then wires the views and photo grid, and
 * inDate fills in and locks or reopens the form according to the approval status passed in the
 * intent. Each camera or gallery result adds one entry to both bits and filelist, so the grid
 * shows bits while a grid tap opens the file at the same index. On submit, commit PNG-encodes each
 * bitmap to Base64 and joins them with commas into sb, which getParams sends as paperPicUrl.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.seldavik.adapter.CampostImageAdapter;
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业资质认证
 */
public class AptitudeverifyCompanyActivity extends Activity implements View.OnClickListener {

    private EditText etcamPanyName;
    private EditText etlinKman;
    private EditText etuserPhone;
    private EditText etcompanyAdress;
    private LinearLayout ll_camStatic;
    private Button btn_camSubmit;
    private RelativeLayout rlAptituCamfh;
    private RelativeLayout photo_add;
    private String enterName;
    private String contName;
    private String comAddress;
    private String conPhone;
    private StringRequest stringRequest;
    private RequestQueue requestQueue;
    private String token;
    private NoScrollGridView gv_comPhoto;
    /**
     * Built over the same bits list, so adding to bits and then calling notifyDataSetChanged is
     * enough to refresh the grid.
     */
    public CampostImageAdapter campostImageAdapter;

    private ArrayList<String> picStr;

    private String url;
    /**
     * Capped at three by the photo_add check in onClick, and at least one is required before
     * submit.
     */
    public ArrayList<Bitmap> bits = null;        //图片集合
    public ArrayList<Boolean> isUploads = null;  //判断图片有没有上传
    /**
     * Kept index-aligned with bits, because a grid tap at position n opens filelist.get(n).
     */
    public ArrayList<File> filelist = null;//文件集合
    /**
     * Shown in commit and dismissed on every response path, and again in onDestroy if still set.
     */
    private Dialog progressDialog;
    /**
     * Emptied and refilled on each commit, so a retry does not append to the previous upload's
     * images.
     */
    private StringBuffer sb;            //存放图片base64内容
    private Uri uri;
    private TextView tv_privilege;

    private String userType;
    private String enterpriseName;
    private String companyAddress;
    private String contacterName;
    private String contacterPhone;
    private TextView tv_companyshzt;
    /**
     * inDate acts on "apply", "accept" and "refuse"; any other value leaves the form editable with
     * the submit button shown.
     */
    private String  approveStatusCode;
    /**
     * 拍照的照片存储位置
     */
    private Uri outputFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aptitudeverifycompany);
        // Falls back to "" when no token is stored; the value is sent as the "token" form field.
        token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        // Base address; commit appends the submit endpoint path to it.
        url = Util.getUrl(AptitudeverifyCompanyActivity.this);
        requestQueue = Volley.newRequestQueue(this);
        sb=new StringBuffer();

        // init must run before inDate, since inDate writes into the views that init looks up.
        init();
        inDate();
    }

    private void inDate() {
        Intent intent = getIntent();
        contacterName = intent.getStringExtra("contacterName");
        contacterPhone = intent.getStringExtra("contacterPhone");
        enterpriseName = intent.getStringExtra("enterpriseName");
        companyAddress = intent.getStringExtra("companyAddress");
        userType = intent.getStringExtra("userType");


        approveStatusCode = intent.getStringExtra("approveStatusCode");

        // Prefill happens only when none of the four extras is the empty string; an absent extra
        // is null, and "".equals(null) is false, so a null also passes this check.
        if(!"".equals(companyAddress)&&!"".equals(enterpriseName)&&!"".equals(contacterPhone)&&!"".equals(contacterName)) {
            etcamPanyName.setText(enterpriseName);
            etlinKman.setText(contacterName);
            etuserPhone.setText(contacterPhone);
            etcompanyAdress.setText(companyAddress);

            // Pending review: the submit button is hidden, the status row shows, and all fields
            // plus the photo adder are locked.
            if ("apply".equals(approveStatusCode)) {
                btn_camSubmit.setVisibility(View.GONE);
                ll_camStatic.setVisibility(View.VISIBLE);
                tv_companyshzt.setText("审核中");
                etcamPanyName.setEnabled(false);
                etlinKman.setEnabled(false);
                etuserPhone.setEnabled(false);
                etcompanyAdress.setEnabled(false);
                photo_add.setClickable(false);
            } else if ("accept".equals(approveStatusCode)) {
                btn_camSubmit.setVisibility(View.GONE);
                ll_camStatic.setVisibility(View.VISIBLE);
                tv_companyshzt.setText("审核通过");
                tv_companyshzt.setTextColor(Color.parseColor("#ec6319"));
                etcamPanyName.setEnabled(false);
                etlinKman.setEnabled(false);
                etuserPhone.setEnabled(false);
                etcompanyAdress.setEnabled(false);
                photo_add.setClickable(false);
            }else if ("refuse".equals(approveStatusCode)) {
                ll_camStatic.setVisibility(View.VISIBLE);
                tv_companyshzt.setText("审核不通过");
                btn_camSubmit.setVisibility(View.VISIBLE);
                btn_camSubmit.setText("重新提交审核");
            }
        }
    }

    /**
     *
     * 控件初实化
     */
    private void init() {
        // The lists are created before the adapter at the end of init, which takes bits by
        // reference.
        isUploads = new ArrayList<>();
        bits = new ArrayList<>();
        filelist = new ArrayList<>();

        tv_companyshzt= (TextView) findViewById(R.id.tv_companyshzt);
        etcamPanyName = (EditText) findViewById(R.id.et_campanyName);
        etlinKman = (EditText)findViewById(R.id.et_linkman);
        etuserPhone = (EditText) findViewById(R.id.et_userPhone);
        etcompanyAdress = (EditText) findViewById(R.id.et_companyAdress);
        gv_comPhoto = (NoScrollGridView) findViewById(R.id.gv_comPhoto);
        photo_add = (RelativeLayout) findViewById(R.id.photo_add);
        ll_camStatic = (LinearLayout)findViewById(R.id.ll_camStatic);
        btn_camSubmit = (Button)findViewById(R.id.btn_camSubmit);
        rlAptituCamfh = (RelativeLayout) findViewById(R.id.rl_aptitucamfh);

        tv_privilege = (TextView) findViewById(R.id.tv_privilege);
        tv_privilege.setOnClickListener(this);
        photo_add.setOnClickListener(this);
        btn_camSubmit.setOnClickListener(this);
        rlAptituCamfh.setOnClickListener(this);

        campostImageAdapter = new CampostImageAdapter(this, bits);
        gv_comPhoto.setAdapter(campostImageAdapter);
        gv_comPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                String type = "image/*";
                intent.setDataAndType(Uri.fromFile(filelist.get(position)), type);
                startActivity(intent);
            }
        });
    }



    /**
     * 验证手机号码
     *
     * @param mobiles
     * @return
     */
    public boolean isPhoneNumber(String mobiles) {
        // The whole string must be 11 digits, starting with 1 and then a digit from 3 to 9; spaces
        // or a country prefix fail.
        String phoneStyle = "^1[3-9]\\d{9}$";
        // For example, "13812345678" matches, while "12812345678" fails on the second digit.
        Pattern p = Pattern.compile(phoneStyle);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_aptitucamfh:
                Intent it = new Intent(this, AcoutmanageActivity.class);
                // The back row only closes this screen with finish().
                finish();
                break;
            case R.id.tv_privilege:
                Intent priviintent=new Intent(this, PrivilegeActivity.class);
                // userType comes from the launching intent and may be null if that extra was not
                // set.
                priviintent.putExtra("userType",userType);
                startActivity(priviintent);
                break;
            case R.id.photo_add:
                //选择拍照或相册，最多3张
                if(bits.size()< 3) {
                    // The dialog's choices come back through onActivityResult with request code 1
                    // (gallery) or 2 (camera).
                    showTypeDialog();
                }else{
                    ToastTool.MyToast(this, "最多上传3张照片");
                }
                break;
            // Checks run in order and the first failure shows its toast and stops. For example, a
            // contact name "A" passes the empty check but fails the length check at two
            // characters, so the phone is never tested.
            case R.id.btn_camSubmit:
                enterName = etcamPanyName.getText().toString();
                contName = etlinKman.getText().toString();
                comAddress = etcompanyAdress.getText().toString();
                conPhone = etuserPhone.getText().toString();
                if(!"".equals(enterName)){
                    if(!"".equals(contName)){
                        if(contName.length()>=2){
                            if(isPhoneNumber(conPhone)){
                                if(!"".equals(comAddress)){
                                    if(bits.size()>=1) {
                                        commit();
                                        // Disabled right after the request is queued so it cannot
                                        // be sent twice; commit's failure paths turn it back on.
                                        btn_camSubmit.setEnabled(false);
                                    }else{
                                        ToastTool.MyToast(this, "请至少上传一张资质照片");
                                    }
                                }else{
                                    ToastTool.MyToast(this, "请填写公司详细地址");
                                }
                            }else{
                                ToastTool.MyToast(this, "请填写正确的手机号码");
                            }
                        }else{
                            ToastTool.MyToast(this, "最少两位用户名");
                        }
                    }else{
                        ToastTool.MyToast(this, "请填写用户名");
                    }
                }else{
                    ToastTool.MyToast(this, "请填写公司名称");
                }
            default:
                break;

        }

    }

    /**
     * 请求网络
     */
    private void commit() {
        // Clearing first matters after a failed submit, since sb still holds the earlier Base64
        // text.
        sb.delete( 0 , sb.length() );
        int size = bits.size();

        // With two bitmaps the result is "A,B": a comma goes after each image except the last, so
        // there is no trailing separator.
        for(int i = 0 ; i < size ; i++){
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
                bits.get(i).compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.close();
                byte[] buffer = baos.toByteArray();
                // A flags value of 0 is Base64.DEFAULT, which inserts line breaks into long
                // output; each image's string can therefore contain newlines but never a comma.
                String photo = Base64.encodeToString(buffer, 0, buffer.length, 0);

                if(i < size - 1){
                    sb.append(photo+",");
                }else{
                    sb.append(photo);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Shown before the request is queued; the success, failure and error branches below each
        // dismiss it.
        progressDialog = CustomProgress.show(this, "正在上传", false, null);
        stringRequest = new StringRequest(Request.Method.POST, url + "/app/member/corp/certify/submit", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.v("提交资质", s);
                try {
                    JSONObject json = new JSONObject(s);
                    // The value is discarded, but a missing "data" key throws JSONException and so
                    // sends the response to the failure branch.
                    json.getString("data");
                    String msg = json.getString("msg");
                    Log.v("信息",msg);
                    int status = json.getInt("status");
                    int bizStatus = json.getInt("bizStatus");
                    // Success needs both status and bizStatus to be 0; any other pair is treated
                    // as a failed submit.
                    if(status == 0 && bizStatus == 0){
                        progressDialog.dismiss();
                        // On success the form is put into the same locked state that inDate uses
                        // for "apply", keeping the submitted values on screen.
                        ll_camStatic.setVisibility(View.VISIBLE);

                        etcamPanyName.setEnabled(false);
                        etcamPanyName.setText(enterName);
                        etlinKman.setEnabled(false);
                        etlinKman.setText(contName);
                        etcompanyAdress.setEnabled(false);
                        etcompanyAdress.setText(comAddress);
                        etuserPhone.setEnabled(false);
                        etuserPhone.setText(conPhone);
                        btn_camSubmit.setVisibility(View.GONE);

                        ToastTool.MyToast(AptitudeverifyCompanyActivity.this,msg);
                        // Opens MainActivity with selectPager 3 after a successful submit; this
                        // screen is not finished here.
                        Intent it = new Intent(AptitudeverifyCompanyActivity.this, MainActivity.class);
                        it.putExtra("selectPager",3);
                        startActivity(it);
                    }else{
                        progressDialog.dismiss();
                        // Re-enabled so the user can retry after a server-side rejection.
                        btn_camSubmit.setEnabled(true);
                        ToastTool.MyToast(AptitudeverifyCompanyActivity.this, "提交失败！");
                    }
                } catch (JSONException e) {
                    // Unparseable JSON or a missing key is reported as the same failure as a
                    // rejected submit.
                    progressDialog.dismiss();
                    btn_camSubmit.setEnabled(true);
                    ToastTool.MyToast(AptitudeverifyCompanyActivity.this, "提交失败！");
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP errors also dismiss the dialog and re-enable the button so the
                // request can be resent.
                progressDialog.dismiss();
                btn_camSubmit.setEnabled(true);
                ToastTool.MyToast(AptitudeverifyCompanyActivity.this, "主人，网络出错啦！");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("contacterName", contName);
                map.put("token", token);
                map.put("enterpriseName", enterName);
                map.put("contacterPhone", conPhone);
                map.put("companyAddress", comAddress);
                map.put("paperPicUrl", sb.toString());
                return map;
            }
        };
        // The request runs asynchronously; its results come back through the two listeners above.
        requestQueue.add(stringRequest);
    }



    /**
     * 选择拍照或相册的弹出列表
     */
    private void showTypeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created before the click listeners are set so each listener can dismiss it
        // after starting its intent.
        final AlertDialog dialog = builder.create();
        View view = View.inflate(this, R.layout.dialog_select_photo, null);
        TextView tv_select_gallery = (TextView) view.findViewById(R.id.tv_select_gallery);
        TextView tv_select_camera = (TextView) view.findViewById(R.id.tv_select_camera);
        tv_select_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在相册中选取
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 is handled by the gallery branch of onActivityResult.
                startActivityForResult(intent1, 1);
                dialog.dismiss();
            }
        });
        tv_select_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp name changes each second, so two shots taken in the same second
                // would share one file name under DCIM.
                File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", getCharacterAndNumber() + ".png");
                // Stored in a field because the camera branch of onActivityResult reads it back to
                // find the photo.
                outputFileUri = Uri.fromFile(file);
                Intent intent2 = new Intent("android.media.action.IMAGE_CAPTURE");
                intent2.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Request code 2 is handled by the camera branch of onActivityResult.
                startActivityForResult(intent2, 2);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }


    /**
     * 以时间为名称存放以免重复
     *
     * @return
     */
    public String getCharacterAndNumber() {
        // Produces 14 digits: four-digit year, then month, day, hour, minute and second, each two
        // digits.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
    /**
     * 得到缩小的图片对象
     *
     */
    public static Bitmap resizeImage2(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        // 计算缩放比例
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A sample size of 1 keeps full size when the bounds or the target are zero.
        options.inSampleSize = 1;
        //尺寸有效时才计算，避免除以零
        if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
            // Example: a 3000x2000 image with a 200x200 target gives min(15, 10) = 10, which the
            // decoder rounds down to a power of two, 8. An image smaller than the target gives 0,
            // which the decoder treats as 1.
            options.inSampleSize = Math.min(outWidth / width, outHeight / height);
        }
        // The second decode uses the same options object, now with the sample size set, and
        // returns the pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {
            case 1:
                //从相册获取
                if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // Looks the path up through the MediaStore DATA column for the returned content
                // URI.
                String    abspath = getAbsoluteImagePath(uri);
                    // A picture with no file behind it (DATA is null) cannot be shown or sent.
                    if (abspath == null) {
                        ToastTool.MyToast(this, "无法读取该图片！");
                        break;
                    }
                    File file=new File(abspath);
                    filelist.add(file);
                    isUploads.add(false);
                // Scaled with a 200x200 target so that bitmaps held in memory and later
                // PNG-encoded stay small.
                Bitmap     bitmap = resizeImage2(abspath, 200, 200);
                    bits.add(bitmap);
                   campostImageAdapter.notifyDataSetChanged();//更新
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                // The camera branch relies on outputFileUri, which was set just before the capture
                // intent was sent.
                if(data != null && data.getParcelableExtra("data") != null) {
                    // A result with a bitmap in its "data" extra shows that bitmap; the file named
                    // by outputFileUri goes to filelist at its index, for the viewer.
                    Bitmap b = (Bitmap) data.getParcelableExtra("data");
                    bits.add(b);
                    filelist.add(new File(outputFileUri.getPath()));
                    campostImageAdapter.notifyDataSetChanged();
                }else{
                        // Without that bitmap the photo is read back from the file named by
                        // outputFileUri, decoded once for bounds and once scaled.
                        BitmapFactory.Options faOptions = new BitmapFactory.Options();
                        faOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(outputFileUri.getPath(), faOptions);
                        int imagewidth = faOptions.outWidth;
                        int imageheight = faOptions.outHeight;
                        // Example: a 4000x3000 photo gives min(20, 15) = 15, which the decoder
                        // rounds down to 8. A photo smaller than 200 on either side gives 0, which
                        // the decoder treats as 1.
                        int scaleFactor = Math.min(imagewidth/200,imageheight/200);
                        faOptions.inJustDecodeBounds = false;
                        faOptions.inSampleSize = scaleFactor;
                        faOptions.inPurgeable = true;
                        Bitmap b = BitmapFactory.decodeFile(outputFileUri.getPath(), faOptions);
                    File file=new File(outputFileUri.getPath());
                    filelist.add(file);
                    bits.add(b);
                    campostImageAdapter.notifyDataSetChanged();
                }
                }

                break;
            default:
                break;
        }
        }

    /**
     * Returns the file path for a gallery URI by reading the DATA column of the first row the
     * content resolver gives back.
     */
    protected String getAbsoluteImagePath(Uri uri) {


        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj,  // Which columns to return
                null,       // WHERE clause; which rows to return (all rows)
                null,       // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
        // column.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);


        cursor.moveToFirst();
        return cursor.getString(column_index);
    }




    @Override
    protected void onDestroy() {
        // Dismissing here keeps an upload dialog from outliving the activity's window.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        // Stopping the queue halts its dispatchers, so requests still waiting are not sent after
        // the screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }


}
