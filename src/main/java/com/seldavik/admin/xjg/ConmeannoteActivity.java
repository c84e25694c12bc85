/*
 * Shows a paged list of payment records fetched from the server for a chosen date range, with
 * totals above the list. onCreate reads the token and base URL and sets the range to 90 days ago
 * through today. It then posts the first page. The search button and pull-to-refresh reload page 1
 * and replace the list contents, while load-more appends the next page. All request paths post the
 * same form fields and share the list, adapter, currentPage and totalPage fields. Each success
 * response is decoded with Gson into a MasterBeanNoteData that feeds the totals.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.limxing.library.AlertView;
import com.limxing.library.OnConfirmeListener;
import com.seldavik.adapter.ConmeannoteAdapter;
import com.seldavik.entity.MasterBeanNote;
import com.seldavik.entity.MasterBeanNoteData;
import com.seldavik.toolkit.MyListener;
import com.seldavik.toolkit.PullToRefreshLayout;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;
import com.seldavik.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the back button, both date fields and the search button, told apart by
 * view id.
 */
public class ConmeannoteActivity extends Activity implements View.OnClickListener{

	private RelativeLayout rechargeNoteBack;
	private ListView rechargeNoteListView;
	private TextView tvTitle;
	private TextView tvConsumption;
	private TextView tvJd;
	private TextView tvTopUpAmount;
	private TextView tvDataStart;
	private TextView tvDataStop;
	private TextView tvSearch;
	private TextView tvTotalCount;
	private TextView tvTotalAmount;
	private PullToRefreshLayout rechargePullRefresh;


	/**
	 * Read once in onCreate and sent as a form field with every request; url is the base address
	 * that the endpoint path is appended to.
	 */
	private String token;
	private String url;
	private RequestQueue requestQueue;
	private StringRequest stringRequest;
	/**
	 * Today's date, captured once in onCreate to preset the pickers; month is zero-based as Time
	 * gives it and day is one-based, which is why the pickers use month directly but day minus
	 * one.
	 */
	private int year;
	private int month;
	private int day;
	private Gson gson;
	/**
	 * Latest decoded response; the totals and totalPage are read from it after each success.
	 */
	private MasterBeanNoteData masterBeanNoteData;
	private ConmeannoteAdapter adapter;
	/**
	 * currentPage is one-based and reset to 1 by every full reload; totalPage comes from the last
	 * successful response and caps load-more.
	 */
	private int currentPage;
	private int totalPage;

	/**
	 * The list the adapter shows and that item clicks index into; after the first load it is the
	 * list Gson produced, and later loads clear and refill it in place so the adapter sees the
	 * change.
	 */
	private List<MasterBeanNote> list=new ArrayList<>();
	/**
	 * Holds a freshly decoded page only long enough to copy it into list.
	 */
	private List<MasterBeanNote> cacheList=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rechargenote);

		token=(String)SharedPreferencesUtils.getParam(this,"token","");
		url= Util.getUrl(this);
		requestQueue= Volley.newRequestQueue(this);
		gson=new Gson();
		Time t=new Time();
		t.setToNow();
		year=t.year;
		month=t.month;
		day=t.monthDay;
		// init must run before initData because the request's parameters are read from the date
		// TextViews that init fills.
		init();
		initData();

	}

	private void init(){
		rechargeNoteBack= (RelativeLayout) findViewById(R.id.rel_reChargeNoteBack);
		rechargePullRefresh= (PullToRefreshLayout) findViewById(R.id.note_pullToRefresh);
		rechargeNoteListView= (ListView) findViewById(R.id.rechargeNote_listView);
		tvTitle= (TextView) findViewById(R.id.tv_rechargeNoteTitle);
		tvConsumption= (TextView) findViewById(R.id.tv_rechargeName);
		tvJd= (TextView) findViewById(R.id.tv_rechargeJd);
		tvTopUpAmount= (TextView) findViewById(R.id.tv_topUpSumMoney);
		tvDataStart= (TextView) findViewById(R.id.tv_dataStart);
		tvDataStop= (TextView) findViewById(R.id.tv_dataStop);
		tvSearch= (TextView) findViewById(R.id.btn_recharge_search);
		tvTotalCount= (TextView) findViewById(R.id.tv_totalCounts);
		tvTotalAmount= (TextView) findViewById(R.id.tv_totalAmount);
		// The shared recharge layout is relabelled for consumption records and the tvJd view is
		// made visible.
		tvTitle.setText("消费记录");
		tvConsumption.setText("消费总数：");
		tvJd.setVisibility(View.VISIBLE);
		rechargeNoteBack.setOnClickListener(this);
		tvDataStart.setOnClickListener(this);
		tvDataStop.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		// Default range runs from 90 days before now through today, both in yyyy-MM-dd, the format
		// the server receives.
		tvDataStart.setText(daysAgoDate(90));
		tvDataStop.setText(daysAgoDate(0));
	}

	private void initData(){
		currentPage=1;
		stringRequest=new StringRequest(Request.Method.POST, url + "/app/account/payment/jd/getIncomeRecords",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.v("mmmmm",s);
						try {
							JSONObject obj=new JSONObject(s);
							int status=obj.getInt("status");
							int bizStatus=obj.getInt("bizStatus");
							// Both codes must be zero; any other values leave the screen unchanged
							// with no message.
							if (status==0&&bizStatus==0){

								String data=obj.getString("data");
								masterBeanNoteData=gson.fromJson(data,MasterBeanNoteData.class);
								// list is replaced by the response's page list, so the adapter
								// built next shows it directly.
								list=masterBeanNoteData.getRecordsList().getPageList();
								addDataToView();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network failure only a toast is shown; nothing is retried.
				ToastTool.MyToast(ConmeannoteActivity.this, "主人，网络出错啦！");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				map.put("transactType","payment");
				map.put("token",token);
				map.put("startTime",tvDataStart.getText().toString());
				map.put("endTime",tvDataStop.getText().toString());
				map.put("currentPage",currentPage+"");
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	private void addDataToView(){
		// Fills the three totals and totalPage, then binds a new adapter to list; the click
		// handler reads list at click time and opens order details with that row's bill id as
		// orderCode.
		tvTopUpAmount.setText(masterBeanNoteData.getJdTotalTransactions()+"");
		tvTotalCount.setText(masterBeanNoteData.getSelectCount()+"");
		tvTotalAmount.setText(masterBeanNoteData.getTransactJDCount()+"个");
		totalPage=masterBeanNoteData.getRecordsList().getTotalPage();
		adapter=new ConmeannoteAdapter(this,list);
		rechargeNoteListView.setAdapter(adapter);
		rechargeNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent=new Intent(ConmeannoteActivity.this,ActivityOrderDetails.class);
				intent.putExtra("orderCode",list.get(i).getTransactBillId());
				intent.putExtra("from","normal");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rel_reChargeNoteBack:
				finish();
				break;
			case R.id.tv_dataStart:
				// The picker spans the years 2000 to 2100; its result is parsed with the yyyy年M月d日
				// pattern and accepted only if that day's midnight is before now, so today passes
				// and any later day is rejected with a toast.
				AlertView alertView1=new AlertView("",this, 2000, 2100, new OnConfirmeListener() {
					@Override
					public void result(String data) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy年M月d日");
						try {
							Date date1 = sdf.parse(data);
							Date date=new Date();
							if (date1.getTime()<date.getTime()){
								tvDataStart.setText(forMatDate(data));
							}else {
								ToastTool.MyToast(ConmeannoteActivity.this,"查询日期已超出范围！");
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
				// The year wheel index is an offset from 2000, so the year 2000 sits at index 0.
				alertView1.getYearView().setInitPosition(year-2000);
				alertView1.getMonthView().setInitPosition(month);
				alertView1.getDayView().setInitPosition(day-1);
				alertView1.show();
				break;
			case R.id.tv_dataStop:
				AlertView alertView =new AlertView("",this, 2000, 2100, new OnConfirmeListener() {
					@Override
					public void result(String data) {
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy年M月d日");
						try {
							Date date1 = sdf.parse(data);
							Date date=new Date();
							if (date1.getTime()<date.getTime()){
								tvDataStop.setText(forMatDate(data));
							}else {
								ToastTool.MyToast(ConmeannoteActivity.this,"查询日期已超出范围！");
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
				alertView.getYearView().setInitPosition(year-2000);
				alertView.getMonthView().setInitPosition(month);
				alertView.getDayView().setInitPosition(day-1);
				alertView.show();
				break;
			case R.id.btn_recharge_search:
				doSearch();
				break;
		}

	}

	private void doSearch(){
		// Search always restarts at page 1 using whatever the date fields now show.
		currentPage=1;
		stringRequest=new StringRequest(Request.Method.POST, url + "/app/account/payment/jd/getIncomeRecords",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.v("mmmmm",s);
						try {
							JSONObject obj=new JSONObject(s);
							int status=obj.getInt("status");
							int bizStatus=obj.getInt("bizStatus");
							if (status==0&&bizStatus==0){

								String data=obj.getString("data");
								masterBeanNoteData=gson.fromJson(data,MasterBeanNoteData.class);
								cacheList=masterBeanNoteData.getRecordsList().getPageList();
								// clear and addAll keep the same list object the adapter holds, so
								// notifyDataSetChanged is enough; clearing cacheList afterwards
								// empties the decoded page list, not list.
								list.clear();
								list.addAll(cacheList);
								cacheList.clear();
								// If no earlier load succeeded, there is no adapter yet, so one is
								// built here.
								if (adapter==null){
									addDataToView();
								}else {
									adapter.notifyDataSetChanged();
								}
								// The totals and totalPage are set here as well because the
								// notifyDataSetChanged branch does not touch them.
								tvTopUpAmount.setText(masterBeanNoteData.getJdTotalTransactions()+"");
								tvTotalCount.setText(masterBeanNoteData.getSelectCount()+"");
								tvTotalAmount.setText(masterBeanNoteData.getTransactJDCount()+"个");
								totalPage=masterBeanNoteData.getRecordsList().getTotalPage();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastTool.MyToast(ConmeannoteActivity.this, "主人，网络出错啦！");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				map.put("transactType","payment");
				map.put("token",token);
				map.put("startTime",tvDataStart.getText().toString());
				map.put("endTime",tvDataStop.getText().toString());
				map.put("currentPage",currentPage+"");
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}

	@Override
	protected void onResume() {
		// The listener is installed on each resume; refresh repeats the search steps and reports
		// to the layout with 0 on success and 1 on non-zero status codes or a network error.
		rechargePullRefresh.setOnRefreshListener(new MyListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				currentPage=1;
				stringRequest=new StringRequest(Request.Method.POST, url + "/app/account/payment/jd/getIncomeRecords",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String s) {
								try {
									JSONObject obj=new JSONObject(s);
									int status=obj.getInt("status");
									int bizStatus=obj.getInt("bizStatus");
									if (status==0&&bizStatus==0){

										String data=obj.getString("data");
										masterBeanNoteData=gson.fromJson(data,MasterBeanNoteData.class);
										cacheList=masterBeanNoteData.getRecordsList().getPageList();
										list.clear();
										list.addAll(cacheList);
										cacheList.clear();
										if (adapter==null){
											addDataToView();
										}else {
											adapter.notifyDataSetChanged();
										}
										tvTopUpAmount.setText(masterBeanNoteData.getJdTotalTransactions()+"");
										tvTotalCount.setText(masterBeanNoteData.getSelectCount()+"");
										tvTotalAmount.setText(masterBeanNoteData.getTransactJDCount()+"个");
										totalPage=masterBeanNoteData.getRecordsList().getTotalPage();
										pullToRefreshLayout.refreshFinish(0);
									}else {
										pullToRefreshLayout.refreshFinish(1);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						pullToRefreshLayout.refreshFinish(1);
						ToastTool.MyToast(ConmeannoteActivity.this, "主人，网络出错啦！");
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String,String> map=new HashMap<>();
						map.put("transactType","payment");
						map.put("token",token);
						map.put("startTime",tvDataStart.getText().toString());
						map.put("endTime",tvDataStop.getText().toString());
						map.put("currentPage",currentPage+"");
						return map;
					}
				};
				requestQueue.add(stringRequest);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// The page number is advanced before the request, and each failure path steps it
				// back so the next attempt asks for the same page. For example, with totalPage 3
				// and currentPage 3 it becomes 4, the check fails and loadmoreFinish(2) reports
				// that no pages remain.
				currentPage+=1;
				if (currentPage<=totalPage){
					stringRequest=new StringRequest(Request.Method.POST, url + "/app/account/payment/jd/getIncomeRecords",
							new Response.Listener<String>() {
								@Override
								public void onResponse(String s) {
									try {
										JSONObject obj=new JSONObject(s);
										int status=obj.getInt("status");
										int bizStatus=obj.getInt("bizStatus");
										if (status==0&&bizStatus==0){

											String data=obj.getString("data");
											masterBeanNoteData=gson.fromJson(data,MasterBeanNoteData.class);
											cacheList=masterBeanNoteData.getRecordsList().getPageList();
											list.addAll(cacheList);
											// This needs the adapter from an earlier successful
											// load, since there is no null check here.
											adapter.notifyDataSetChanged();
											// The selection is computed before cacheList is
											// cleared: with 20 rows and a new page of 10, list
											// holds 30 and the selection goes to row 20, the first
											// new row.
											rechargeNoteListView.setSelection(list.size()-cacheList.size());
											cacheList.clear();
											// totalPage is refreshed from every page, so the cap
											// follows the server's latest count.
											totalPage=masterBeanNoteData.getRecordsList().getTotalPage();
											pullToRefreshLayout.loadmoreFinish(0);
										}else {
											currentPage-=1;
											pullToRefreshLayout.loadmoreFinish(1);
										}

									} catch (JSONException e) {
										currentPage-=1;
										pullToRefreshLayout.loadmoreFinish(1);
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							currentPage-=1;
							pullToRefreshLayout.loadmoreFinish(1);
							ToastTool.MyToast(ConmeannoteActivity.this, "主人，网络出错啦！");
						}
					}){
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String,String> map=new HashMap<>();
							map.put("transactType","payment");
							map.put("token",token);
							map.put("startTime",tvDataStart.getText().toString());
							map.put("endTime",tvDataStop.getText().toString());
							map.put("currentPage",currentPage+"");
							return map;
						}
					};
					requestQueue.add(stringRequest);
				}else {
					// no more pages to load
					pullToRefreshLayout.loadmoreFinish(2);
				}
			}
		});
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps pending requests from being dispatched after the screen is
		// gone.
		requestQueue.stop();
	}

	/**
	 * Works in whole seconds: the current time in milliseconds is divided by 1000, 86,400 seconds
	 * are subtracted per day, and the result is multiplied back by 1000, which drops the
	 * sub-second part. For example, day 90 subtracts 7,776,000 seconds. The result is formatted as
	 * yyyy-MM-dd in the default time zone.
	 */
	public String daysAgoDate(int day) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date curData = new Date();
		long oneMountBefore = curData.getTime() / 1000 - 24 * 60 * 60 * day;
		Date oneMouthbeforDate = new Date();
		oneMouthbeforDate.setTime(oneMountBefore * 1000);
		return simpleDateFormat.format(oneMouthbeforDate);
	}
	/**
	 * Converts picker text in yyyy年M月d日 form to yyyy-MM-dd, padding month and day to two digits,
	 * so month 3 and day 5 become 03 and 05; it returns null if the text doesn't parse.
	 */
	public String forMatDate(String data) {
		String result = null;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年M月d日");
		try {
			Date date = sdf.parse(data);
			SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
			result= sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}
}
