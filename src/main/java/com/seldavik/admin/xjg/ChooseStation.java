/*
 * Lists stations fetched from a fixed site endpoint and saves the one the user picks. A tap
 * compares the row's name with the saved cityName. If they differ, all saved preferences are
 * cleared and the new id, name and URL are written, with both first-use flags set to N. Outside
 * registration the tap opens MainActivity at page 0 and finishes this screen. With the register
 * extra "Y", the tap only unlocks the next button, which opens PersonRegisterActivity and passes
 * isPerson along.
 */
package com.seldavik.admin.xjg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldavik.adapter.StationAdapter;
import com.seldavik.entity.City;
import com.seldavik.util.SharedPreferencesUtils;
import com.seldavik.util.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseStation extends Activity {
	private RequestQueue requestQueue;
	private StringRequest stringRequest;
	private ListView stationList;
	private RelativeLayout stationBack;
	private TextView registerNext;
	/**
	 * Replaced by the parsed server list; the empty list from init only covers the time before the
	 * response arrives.
	 */
	private List<City> stations;
	private int cityId;
	private String cityName;
	private String isRegister,isPerson;
	private long time;
	/**
	 * Only a row tap in registration mode sets this, and until then the next button just shows a
	 * toast.
	 */
	private boolean canClickNext=false;
	private String siteUrl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosestation);
		Intent intent=getIntent();
		isRegister=intent.getStringExtra("register");
		isPerson=intent.getStringExtra("isPerson");
		requestQueue= Volley.newRequestQueue(this);
		// isRegister must be read before init, because init uses it to decide whether the next and
		// back controls are shown and wired.
		init();
		initData();
	}

	private void initData() {
		stringRequest=new StringRequest(Request.Method.POST, "https://www.station.example/app/base/getSites", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Gson gson=new Gson();
				try {
					JSONObject json=new JSONObject(s);
					int status= json.getInt("status");
					int bizStatus= json.getInt("bizStatus");
					json.getString("msg");
					Log.v("查询分站",s);
					if(status==0&&bizStatus==0){
						Log.v("aaaa","1111111");
						String data=json.getString("data");
						Log.v("aaaa",data);
						// The data field is deserialized by Gson into City objects. The item
						// listener is attached only after a successful load and reads from this
						// same list by position.
						stations = gson.fromJson(data, new TypeToken<List<City>>(){}.getType());
						Log.v("aaaa","size"+stations.size());
						stationList.setAdapter(new StationAdapter(ChooseStation.this,stations));
						stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
								cityId = stations.get(i).getSiteId();
								cityName = stations.get(i).getSiteName();
								siteUrl = stations.get(i).getSiteUrl();
								Log.v("城市Id", "" + cityId);
								String oldCityName = (String) SharedPreferencesUtils.getParam(ChooseStation.this,"cityName","");
								// Choosing the station that is already saved leaves every
								// preference alone, while a different station calls deleteAll
								// before the new values are written.
								if (!oldCityName.equals(cityName)){
									SharedPreferencesUtils.deleteAll(ChooseStation.this);
									// These writes come after deleteAll, so the flags and the new
									// station survive the wipe.
									SharedPreferencesUtils.setParam(ChooseStation.this,"firstUse","N");
									SharedPreferencesUtils.setParam(ChooseStation.this,"firstChooseStation","N");
									SharedPreferencesUtils.setParam(ChooseStation.this,"selectedCityId",cityId);
									SharedPreferencesUtils.setParam(ChooseStation.this,"cityName",cityName);
									SharedPreferencesUtils.setParam(ChooseStation.this,"siteUrl",siteUrl);
								}
								if ("Y".equals(isRegister)) {
									canClickNext=true;
								} else {
									Intent intent = new Intent(ChooseStation.this, MainActivity.class);
									intent.putExtra("selectPager", 0);
									startActivity(intent);
									finish();
								}
							}
						});
					}else{
						ToastTool.MyToast(ChooseStation.this,"加载数据失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastTool.MyToast(ChooseStation.this,"主人，网络出错啦！");
			}
		});
		requestQueue.add(stringRequest);
	}

	private void init() {
		stations = new ArrayList<>();
		stationList=(ListView)findViewById(R.id.station_list);
		stationBack=(RelativeLayout)findViewById(R.id.station_back);
		registerNext=(TextView)findViewById(R.id.register_next);
		if("Y".equals(isRegister)){
			registerNext.setVisibility(View.VISIBLE);
			registerNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!canClickNext){
						ToastTool.MyToast(ChooseStation.this,"请选择一个分站");
					}else{
						Intent intent=new Intent(ChooseStation.this,PersonRegisterActivity.class);
							// Any isPerson value other than Y or N is not passed on.
							if ("Y".equals(isPerson)){
								intent.putExtra("isPerson","Y");
							}else if ("N".equals(isPerson)){
								intent.putExtra("isPerson","N");
							}
						startActivity(intent);
					}
				}
			});

			// The back control is shown and wired only in registration mode; otherwise it keeps
			// whatever visibility the layout gives it.
			stationBack.setVisibility(View.VISIBLE);
			stationBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}


	}


}
