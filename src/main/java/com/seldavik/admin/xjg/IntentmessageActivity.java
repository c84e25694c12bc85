/*
 * Lists order-category messages page by page from the server's "/app/msg/common/getList" endpoint
 * and opens a detail screen for a tapped item. loadMessages fetches page currentPage. On the first
 * response it binds a fresh adapter to the returned list, and on later calls it replaces the list
 * contents in place. Pulling up in the refresh layout fetches the next page and appends it, and
 * both paths share currentPage and totalPage to decide which page each request sends. Returning
 * from the detail screen with result code 9 resets to page 1 and reloads, and leaving this screen
 * returns result 124 to the caller.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.seldavik.adapter.IndentMessageAdapter;
import com.seldavik.entity.AccountMessage;
import com.seldavik.entity.AccountMessageData;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.toolkit.PullableListView;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentmessageActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout rlAccountMessagefh;//返回按钮
	private PullableListView acountMessageListview;
	private PullToRefreshLayout acountMessageRefresh;
	
	private IndentMessageAdapter adapter;
	/**
	 * Read once in onCreate from shared preferences under "token", defaulting to an empty string,
	 * and sent with every list request.
	 */
	private String token;//访问服务器的凭证
	private RequestQueue requestQueue;
	/**
	 * 1-based page number sent as "currentPage". Each request's getParams reads it when Volley
	 * builds the body, so it must hold the wanted page before the request is queued.
	 */
	private int currentPage=1;
	/**
	 * Page count from the most recent successful response. It stays 0 until the first one arrives,
	 * so a load-more pull before then finds 2 > 0 and reports no more pages.
	 */
	private int totalPage;
	/**
	 * Chooses between rebinding the adapter, on the first successful response only, and refilling
	 * the existing list in place.
	 */
	private boolean isFirstLoad=true;
	private StringRequest stringRequest;
	/**
	 * Backing list shown by the adapter. After the first load it is the list object taken from the
	 * parsed response, and later loads mutate it rather than replace it so the adapter keeps
	 * seeing it.
	 */
	private List<AccountMessage> list; //消息列表
	/**
	 * Holds only the page just received. Its items are copied into list before it is cleared, so
	 * clearing it never empties what is displayed.
	 */
	private List<AccountMessage> refreshList; //加载列表
	private String url;
	public static final int REQUEST_CODE_INDENT=9;//页面跳转的requestCode
	public static final int RESULT_CADE_INDENT=124;//传回MessageCenterActivity页面的resultCode
	private TextView tv_accountnumber;
	private AccountMessageData acountmessageData;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the detail screen launched from an item click are handled. The reload
		// happens when that screen ends with result code 9, the same number as the request code,
		// and any other result leaves the list as it is.
		switch (requestCode) {
		case REQUEST_CODE_INDENT: //判断requestCode
			if (REQUEST_CODE_INDENT==resultCode) { //判断是否是本来的resultCode
				// Back to page 1 so the reload's in-place branch replaces the whole list with page
				// 1, dropping any appended pages.
				currentPage=1;
				loadMessages();
			}
			break;

		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountmessage);
		token=(String) SharedPreferencesUtils.getParam(this, "token", "");
		url=Util.getUrl(this);
		// Each screen creates its own queue, and onDestroy stops it.
		requestQueue=Volley.newRequestQueue(this);
		init(); //初始化控件和监听器
	}
	
	/**
	 * 初始化控件和监听器
	 */
	private void init() {
		rlAccountMessagefh=(RelativeLayout) this.findViewById(R.id.rl_accountMessagefh);
		rlAccountMessagefh.setOnClickListener(this);
		acountMessageListview=(PullableListView) this.findViewById(R.id.acountMessage_listview);
		acountMessageRefresh=(PullToRefreshLayout) this.findViewById(R.id.acountMessage_refresh);
		tv_accountnumber=(TextView) findViewById(R.id.tv_accountnumber);
		tv_accountnumber.setText("订单消息");
		list = new ArrayList<AccountMessage>();
		refreshList = new ArrayList<AccountMessage>();
		// The request is only queued here. Volley delivers its response on the main thread after
		// init has returned, by which time adapter below has been assigned.
		loadMessages();
		adapter = new IndentMessageAdapter(
				IntentmessageActivity.this.getApplicationContext(), list);
		acountMessageListview.setAdapter(adapter);
		acountMessageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent indentintent=new Intent(IntentmessageActivity.this,IndentmessagedetailActivity.class);
				// position indexes list, the same object the current adapter shows, so the tapped
				// row and the message id passed as "IndentID" match.
				indentintent.putExtra("IndentID",list.get(position).getMsgID());
				// Started for a result with request code 9 so onActivityResult can reload the list
				// when the detail screen reports back.
				startActivityForResult(indentintent, REQUEST_CODE_INDENT);
			}
		});
	}
	/**
	 * 请求消息列表数据
	 */
	private void loadMessages() {
		stringRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getList",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						Log.v("indentmsg",response);// 检查请求回来的json数据
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.getInt("status");
							int bizStatus = jsonObject.getInt("bizStatus");
							// A status other than 0 is dropped without any message. Only a
							// bizStatus other than 0 under status 0 shows a toast.
							if (status == 0) {
								if (bizStatus==0) {
									String data = jsonObject.getString("data");
									// data is the raw JSON text of the "data" field, which Gson
									// turns into the message list and page count.
									acountmessageData=gson.fromJson(data,AccountMessageData.class);
									if (isFirstLoad) {
										// This swaps in a new list object, so the adapter built in
										// init() still holds the old empty list.
										// addDataToView must rebind it.
										list=acountmessageData.getMsgList();
										totalPage=acountmessageData.getTotalPage();
										addDataToView();
										// Cleared only after a successful first parse, so a failed
										// first response leaves the next call on the rebind path.
										isFirstLoad=false;
									}else{
										// A reload starts again from page 1 (onActivityResult
										// resets currentPage), so the list holds page 1 again.
										refreshList = acountmessageData.getMsgList();
										totalPage=acountmessageData.getTotalPage();
										list.clear();
										list.addAll(refreshList);
										// Redraws the rows from the refilled contents, since the
										// adapter still holds this same list object.
										adapter.notifyDataSetChanged();
										refreshList.clear();
									}
								}else {
									Toast.makeText(IntentmessageActivity.this, "出错了！", Toast.LENGTH_SHORT).show();
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(IntentmessageActivity.this, "网络出错了", Toast.LENGTH_SHORT).show();
					}
				}

		){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("msgCategory", "order");
				params.put("currentPage", currentPage + "");
				return params;
			}

		};
		requestQueue.add(stringRequest);
	}
	
	/**
	 * 初始化数据（建立适配器）
	 */
	private void addDataToView() {
		// The adapter field is overwritten, so later notifyDataSetChanged calls reach this adapter
		// and the list it was built with.
		adapter = new IndentMessageAdapter(this.getApplicationContext(),list);
		acountMessageListview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		acountMessageRefresh.setOnRefreshListener(new MyListener() {
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page is incremented before the check and taken back when no request is sent
				// or the request fails. With totalPage 3 and currentPage 3, a pull makes it 4,
				// reports no more pages and makes it 3 again.
				currentPage=currentPage+1;
				// False when no response has set totalPage yet or the last page is already shown.
				if (currentPage<=totalPage) {
					stringRequest = new StringRequest(Request.Method.POST, url + "/app/msg/common/getList",
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									Gson gson = new Gson();
									Log.v("xiangqing",response);// 检查请求回来的json数据
									try {
										JSONObject jsonObject = new JSONObject(response);
										int status = jsonObject.getInt("status");
										int bizStatus = jsonObject.getInt("bizStatus");
										if (status == 0) {
											if (bizStatus==0) {
												String data = jsonObject.getString("data");
												acountmessageData=gson.fromJson(data,AccountMessageData.class);
												refreshList = acountmessageData.getMsgList();
												totalPage = acountmessageData.getTotalPage();
												// Appends the new page after the existing rows. With
												// 10 rows shown and 10 received, list becomes 20.
												list.addAll(refreshList);
												adapter.notifyDataSetChanged();
												// Scrolls to the first new row: 20 - 10 = 10, the
												// index just past the rows already shown. It must
												// run before refreshList.clear(), which would make
												// the offset list.size().
												acountMessageListview.setSelection(list.size()-refreshList.size()); //保持浏览到原来的位置
												refreshList.clear();	
												pullToRefreshLayout.loadmoreFinish(0);
											}else {
												pullToRefreshLayout.loadmoreFinish(1);
												// Each failure path (bizStatus, status, bad JSON,
												// network error) reports code 1 and takes the page
												// back, so the next pull asks for the same page
												// again.
												currentPage-=1;
												Toast.makeText(IntentmessageActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
											}
											
										}else {
											pullToRefreshLayout.loadmoreFinish(1);
											currentPage-=1;
										}
									} catch (JSONException e) {
										pullToRefreshLayout.loadmoreFinish(1);
										currentPage-=1;
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									pullToRefreshLayout.loadmoreFinish(1);
									currentPage-=1;
									Toast.makeText(IntentmessageActivity.this, "网络出错了", Toast.LENGTH_SHORT).show();
								}
							}

					){
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {

							Map<String, String> params = new HashMap<String, String>();
							params.put("token", token);
							params.put("msgCategory", "order");
							params.put("currentPage", currentPage + "");
							return params;
						}

					};
					requestQueue.add(stringRequest);
				}else {
					// 已经没有更多页
					pullToRefreshLayout.loadmoreFinish(2);
					currentPage-=1;
				}
				super.onLoadMore(pullToRefreshLayout);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatch threads so requests still queued are not processed once the
		// screen is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
	
	/**
	 *返回按钮
	 */
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(IntentmessageActivity.this,MessageCenterActivity.class);
		// Result 124 goes back to the caller with an Intent naming MessageCenterActivity. The back
		// row in onClick sends the same result, so both exits look alike to the caller.
		setResult(RESULT_CADE_INDENT, intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_accountMessagefh: //返回键
			Intent intent=new Intent(IntentmessageActivity.this,MessageCenterActivity.class);
			setResult(RESULT_CADE_INDENT, intent);
			finish();
			break;

		default:
			break;
		}
		
	}
	
	
}
