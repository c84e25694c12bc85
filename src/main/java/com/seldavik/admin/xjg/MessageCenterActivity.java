package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import com.seldavik.entity.AccountMessage;
import com.seldavik.entity.AccountMessageData;
import com.seldavik.entity.Promotation;
import com.seldavik.entity.PromotationData;
import com.seldavik.fragment.FragmentMaster;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:消息中心，可以查看消息
 */
public class MessageCenterActivity extends Activity implements View.OnClickListener {

    public static final int RESULT_CODE_CENTER = 120;                 //返回消息中心的结果码
    public static final int REQUEST_CODE_ACCOUNTDETAIL = 121;        //跳转账户消息的请求码
    public static final int REQUEST_CODE_NUMBERDETAIL = 122;       //跳转账号安全的请求码
    public static final int REQUEST_CODE_REGISTERDETAIL = 123;    //跳转注册认证
    public static final int REQUEST_CODE_INDENTDETAIL = 124;     //跳转订单详情


    private LinearLayout ll_promotionfavorable, ll_accountmessage, ll_accountnumber, ll_registauthentication, ll_indentmessage; //促销优惠，账户消息，账号安全，注册认证，订单消息
    private RelativeLayout rl_messagecenterfh;   //返回
    private TextView tv_cxmsg, tv_accountmsg, tv_registmsg, tv_indentmsg;  //促销优惠的信息，账户消息的信息，注册认证的信息，订单信息
    private TextView tv_promotime, tv_promocount, tv_acountmsg, tv_acounttime;         //促销优惠的时间，促销内容，账户消息的消息，账户消息的时间
    private TextView tv_numbertime, tv_numberacount, tv_registertime, tv_registeracount, tv_indenttime, tv_indentacount;   //账户安全的时间，账户安全的内容
    private TextView tv_accmsg;     //账户安全的消息
    private String url, token;
    private List<Promotation> list;
    private List<AccountMessage> listaccount;   //消息列表
    private int currentPage = 1;          // 当前页数
    private PromotationData promotationData;
    private AccountMessageData acountmessageData;
    private StringRequest centerRequest, promoRequest, accuntRequest, numberRequest, registRequest, indentRequest;
    private RequestQueue requestQueue;
    private Map<String, Integer> datamap;
    private int member,order,reg,account,preferen;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_ACCOUNTDETAIL== requestCode&&REQUEST_CODE_ACCOUNTDETAIL==resultCode) {    //账户消息
            loadUnreadCounts();
        }
        if (REQUEST_CODE_NUMBERDETAIL== requestCode&&REQUEST_CODE_NUMBERDETAIL==resultCode) {    //账户安全
            loadUnreadCounts();
        }
        if (REQUEST_CODE_REGISTERDETAIL== requestCode&&REQUEST_CODE_REGISTERDETAIL==resultCode) {    //注册认证
            loadUnreadCounts();
        }   if (REQUEST_CODE_INDENTDETAIL== requestCode&&REQUEST_CODE_INDENTDETAIL==resultCode) {    //订单消息
            loadUnreadCounts();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagecenter);
        token = (String) SharedPreferencesUtils.getParam(MessageCenterActivity.this, "token", "");
        url = Util.getUrl(MessageCenterActivity.this);
        requestQueue = Volley.newRequestQueue(MessageCenterActivity.this);
        list = new ArrayList<>();
        listaccount=new ArrayList<>();
        init();
        inDate();
         loadUnreadCounts();
    }
    //消息中心
    private  void loadUnreadCounts() {
        account=0;
        member=0;
        reg=0;
        order=0;
        centerRequest = new StringRequest(Request.Method.POST, url + "/app/msg/getUnreadCount", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    Gson gson = new Gson();
                    if (status != 1) {
                        String data = jsonObject.getString("data");
                        JSONObject jsondata = new JSONObject(data);
                        datamap = new HashMap<String, Integer>();
                        datamap = gson.fromJson(data, new TypeToken<Map<String, Integer>>() {
                        }.getType());
                        Set set = datamap.entrySet();
                        Iterator it = set.iterator();
                        while (it.hasNext()) {
                            Map.Entry me = (Map.Entry) it.next();
                            String key = (String) me.getKey();
                            if ("member".equals(me.getKey())) {
                                member = datamap.get("member");
                            } else if ("reg".equals(me.getKey())) {
                                reg = datamap.get("reg");
                            } else if ("order".equals(me.getKey())) {
                                order = datamap.get("order");
                            } else if ("account".equals(me.getKey())) {
                                account = datamap.get("account");
                            }
                            if ("".equals(member)) {
                                member = 0;
                            } else if ("".equals(reg)) {
                                reg = 0;
                            } else if ("".equals(order)) {
                                order = 0;
                            } else if ("".equals(account)) {
                                account = 0;
                            }
                            showUnreadCount(tv_accountmsg,account);
                            showUnreadCount(tv_accmsg,member);
                            showUnreadCount(tv_registmsg,reg);
                            showUnreadCount(tv_indentmsg,order);

                        }

                    } else {
                        Toast.makeText(MessageCenterActivity.this, "网络出错啦" , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.v("rrrrrr", e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // loding请求参数
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(centerRequest);
    }
    public  void  inDate(){
        //促销优惠
        promoRequest = new StringRequest(Request.Method.POST, url + "/app/msg/preferen/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("促销优惠",response);
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        promotationData = gson.fromJson(data, PromotationData.class);
                        list = promotationData.getPageList();
                        if (list.size() > 0) {
                            tv_promocount.setText(list.get(0).getPromIntro());
                            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                            Date date = df1.parse(list.get(0).getSendTime());
                            tv_promotime.setText(df.format(date).toString());
                        } else {
                            tv_promocount.setText("");
                            tv_promotime.setText("");
                        }
                    } else {
                        Toast.makeText(MessageCenterActivity.this, "网络出错了！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MessageCenterActivity.this, "出错了", Toast.LENGTH_SHORT).show();
            }
        }) {
            // loding请求参数
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                return map;
            }
        };
        requestQueue.add(promoRequest);
        //账户消息
        accuntRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("账户消息",response);
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        acountmessageData = gson.fromJson(data, AccountMessageData.class);
                        listaccount = acountmessageData.getMsgList();
                        if (listaccount.size() > 0) {
                            tv_acountmsg.setText(listaccount.get(0).getMsgContent());
                            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                            Date date = df1.parse(listaccount.get(0).getFormatSendTime());
                            tv_acounttime.setText(df.format(date).toString());

                        } else {

                            tv_acountmsg.setText("");
                            tv_acounttime.setText("");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // loding请求参数
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("msgCategory", "account");
                map.put("currentPage", currentPage + "");
                return map;
            }
        };
        requestQueue.add(accuntRequest);
        //账号安全
        numberRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("账户消息",response);
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        acountmessageData = gson.fromJson(data, AccountMessageData.class);
                        listaccount = acountmessageData.getMsgList();
                        if (listaccount.size() > 0) {
                            tv_numberacount.setText(listaccount.get(0).getMsgContent());
                            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                            Date date = df1.parse(listaccount.get(0).getFormatSendTime());
                            tv_numbertime.setText(df.format(date).toString());

                        } else {

                            tv_numberacount.setText("");
                            tv_numbertime.setText("");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // loding请求参数
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("msgCategory", "member");
                map.put("currentPage", currentPage + "");
                return map;
            }
        };
        requestQueue.add(numberRequest);
        //注册认证
        registRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("账户消息",response);
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        acountmessageData = gson.fromJson(data, AccountMessageData.class);
                        listaccount = acountmessageData.getMsgList();
                        if (listaccount.size() > 0) {
                            tv_registeracount.setText(listaccount.get(0).getMsgContent());
                            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                            Date date = df1.parse(listaccount.get(0).getFormatSendTime());
                            tv_registertime.setText(df.format(date).toString());

                        } else {

                            tv_registertime.setText("");
                            tv_registeracount.setText("");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // loding请求参数
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("msgCategory", "reg");
                map.put("currentPage", currentPage + "");
                return map;
            }
        };
        requestQueue.add(registRequest);
        //订单消息
        indentRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("账户消息",response);
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int bizStatus = jsonObject.getInt("bizStatus");
                    if (status == 0) {
                        String data = jsonObject.getString("data");

                        acountmessageData = gson.fromJson(data, AccountMessageData.class);
                        listaccount = acountmessageData.getMsgList();
                        if (listaccount.size() > 0) {
                            tv_indentacount.setText(listaccount.get(0).getMsgContent());
                            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                            Date date = df1.parse(listaccount.get(0).getFormatSendTime());
                            tv_indenttime.setText(df.format(date).toString());

                        } else {

                            tv_indenttime.setText("");
                            tv_indentacount.setText("");

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // loding请求参数
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("msgCategory", "order");
                map.put("currentPage", currentPage + "");
                return map;
            }
        };
        requestQueue.add(indentRequest);
    }

    /**
     * 设置消息数量提示信息的显示
     */
    public void showUnreadCount(TextView tv, int count) {
        if (count > 99) {
            tv.setVisibility(View.VISIBLE);
            tv.setText("99+");
        } else if (count > 0 && count <= 99) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(count));
        } else if (count == 0) {
            tv.setVisibility(View.GONE);
        }


    }

    //初始化
    private void init() {
        tv_cxmsg = (TextView) findViewById(R.id.tv_cxmsg);          //促销优惠提示
        tv_accountmsg = (TextView) findViewById(R.id.tv_accountmsg);    //账户消息提示
        tv_accmsg = (TextView) findViewById(R.id.tv_accmsg);            //账号安全提示
        tv_registmsg = (TextView) findViewById(R.id.tv_registmsg);      //注册认证提示
        tv_indentmsg = (TextView) findViewById(R.id.tv_indentmsg);       //订单消息提示
        tv_promotime = (TextView) findViewById(R.id.tv_promotime);      //促销优惠时间
        tv_promocount = (TextView) findViewById(R.id.tv_promocount);     //促销优惠内容
        tv_acountmsg = (TextView) findViewById(R.id.tv_acountmsg);       //账户消息的消息
        tv_acounttime = (TextView) findViewById(R.id.tv_acounttime);      //账户消息的时间
        tv_numbertime = (TextView) findViewById(R.id.tv_numbertime);
        tv_numberacount = (TextView) findViewById(R.id.tv_numberacount);
        tv_registertime = (TextView) findViewById(R.id.tv_registertime);
        tv_registeracount = (TextView) findViewById(R.id.tv_registeracount);
        tv_indenttime = (TextView) findViewById(R.id.tv_indenttime);               //订单消息
        tv_indentacount = (TextView) findViewById(R.id.tv_indentacount);             //订单消息！
        rl_messagecenterfh = (RelativeLayout) findViewById(R.id.rl_messagecenterfh);
        rl_messagecenterfh.setOnClickListener(this);
        ll_promotionfavorable = (LinearLayout) findViewById(R.id.ll_promotionfavorable);  //促销优惠
        ll_promotionfavorable.setOnClickListener(this);
        ll_accountmessage = (LinearLayout) findViewById(R.id.ll_accountmessage);    //账户消息
        ll_accountmessage.setOnClickListener(this);
        ll_accountnumber = (LinearLayout) findViewById(R.id.ll_accountnumber);      //账户安全
        ll_accountnumber.setOnClickListener(this);
        ll_registauthentication = (LinearLayout) findViewById(R.id.ll_registauthentication); //注册认证
        ll_registauthentication.setOnClickListener(this);
        ll_indentmessage = (LinearLayout) findViewById(R.id.ll_indentmessage);          //订单消息
        ll_indentmessage.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, FragmentMaster.class);
        setResult(RESULT_CODE_CENTER, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_messagecenterfh:
                Intent intent = new Intent(this, FragmentMaster.class);
                setResult(RESULT_CODE_CENTER, intent);
                finish();
                break;
            case R.id.ll_promotionfavorable:                      //促销优惠消息
                startActivity(new Intent(MessageCenterActivity.this, PromotionFavorableActivity.class));
                break;
            case R.id.ll_accountmessage:                //账户消息
                Intent accountintent = new Intent(this, AccountMessageActivity.class);
                startActivityForResult(accountintent, REQUEST_CODE_ACCOUNTDETAIL);
                break;
            case R.id.ll_accountnumber:                  //账户安全
                Intent numberintent = new Intent(this, AccountNumberActivity.class);
                startActivityForResult(numberintent, REQUEST_CODE_NUMBERDETAIL);
                break;
            case R.id.ll_registauthentication:            //注册认证
                Intent regisetintent = new Intent(this, RegistAuthentionActivity.class);
                startActivityForResult(regisetintent, REQUEST_CODE_REGISTERDETAIL);
                break;
            case R.id.ll_indentmessage:                         //订单消息
                Intent indentintent = new Intent(this, IntentmessageActivity.class);
                startActivityForResult(indentintent, REQUEST_CODE_INDENTDETAIL);
                break;
            default:
                break;
        }
    }
}
