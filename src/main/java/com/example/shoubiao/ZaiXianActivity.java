/*
 * Shows a device's location on a Baidu map, with its address and time in text views, and runs a
 * locate-then-poll cycle to refresh it. onCreate first shows cached coordinates, address and time
 * from SharedPreferenceUtil, or centres on the last GPS fix, and then posts LASTMAP for the last
 * known record. The map button posts NEWMAP, and its reply reaches hand_zaixian_newmap through the
 * Handler, which schedules poll_newmap. Poll replies go through the same Handler to
 * hand_poll_newmap, which reschedules or ends the cycle. The callbacks share curLan/curLon, the
 * two polling counters and the "sendTime" business data, which poll_newmap sends as locateTime.
 */
package com.example.shoubiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SharedPreferenceUtil;
import com.example.shoubiao.util.SysApplication;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线
 */
@SuppressLint("ShowToast")
public class ZaiXianActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ZaiXianActivity";
	private ImageView back,baobei,set,call, newmap;
	private TextView title;
	private ProgressBar mProgressBar;
	private FinalHttp fh1,fh2;
	/**
	 * POLL_URL and ZAIXIAN_URL are built when the instance is created, from the Model constants as
	 * they stand then.
	 */
	private String POLL_URL = Model.HTTPURL + Model.POLLNEWMAP;// 轮询
	private String ZAIXIAN_URL = Model.HTTPURL + Model.NEWMAP;// 最新定位
	private AjaxParams params1, params2;
	private TextView date, addr;
	private String imei,imei2, locateTime, sendtime;
	private BaiduMap mBaiduMap;
	private LocationManager locManager;
	private LocationListener gpsListener;
	private String address;
	private Location location;
	private MapView mapView;
	private Marker marker;
	private RelativeLayout tag_Layout;
	private SDKReceiver mReceiver;
	/**
	 * Coordinates last shown on the map. initMarker redraws from them, and every path that changes
	 * them also saves them to preferences for the next launch.
	 */
	private double curLan = 0;
	private double curLon = 0;
	ClientContextManager manager;
	public static final int MSG_zaixuan_rsp = 0;
	public static final int MSG_poll_rsp = 1;
	public static final int MSG_poll_fail_rsp = 2;
	public static final int MSG_poll_success_rsp = 3;
	/**
	 * Counts poll requests in the current cycle. poll_newmap increments it before posting, so it
	 * includes the request whose reply is being handled.
	 */
	private int pollingCouter = 0;
	/**
	 * Counts 2000 replies in the current cycle; the cycle ends when it reaches 3.
	 */
	private int pollingCouterSuccess = 0;
	/**
	 * With all-5000 replies, retries continue while pollingCouter < 30, so at most 30 poll
	 * requests go out: the 30th reply sees pollingCouter == 30 and stops.
	 */
	public static final int LunXunCount = 30;
	/**
	 * Delay in ms before each poll, including the first one after the locate reply. Thirty polls
	 * therefore span at least about 90 s.
	 */
	public static final int LunXunDelay = 3000;
	/**
	 * Created on the main thread, so every response handled here touches views on that thread.
	 * onDestroy sets it to null, and each callback checks it before posting.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_zaixuan_rsp:
			case MSG_poll_rsp:
				try {
					if (msg.what == MSG_zaixuan_rsp) {
						Log.i(TAG, "handleMessage  定位API返回:");
						hand_zaixian_newmap(msg.obj);
					} else if (msg.what == MSG_poll_rsp) {
						Log.i(TAG, "handleMessage  轮询API返回:");
						hand_poll_newmap(msg.obj);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
				}
				break;
			// Both poll outcomes lead to the same next request; the two codes only tell the
			// delayed messages apart in the logs.
			case MSG_poll_fail_rsp:
			case MSG_poll_success_rsp:
				try {
					Log.i(TAG, "handleMessage  重新开始轮询:");
					poll_newmap();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		
		Log.i(TAG, "--------------------------进入地图-------------------------------------");
		// Runs before setContentView because the inflated layout contains the MapView, which needs
		// the SDK set up first.
		SDKInitializer.initialize(getApplicationContext());
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不要标题
		setContentView(R.layout.activity_zaixian);
		init();
		initmap();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		
		// Must be set before getdate, which reads "imei" through it.
		manager = ClientContextManager.getManager(this);
		
		getdate();
	}

	/**
	 * 显示初始化的地图
	 */
	private void getdate() {
		// 显示上一次更新的坐标地图
		String lan = SharedPreferenceUtil.getInstance(this).loadCurLan();
		// Both values come back as strings; if either is null, getdate falls through to the GPS
		// branch.
		String lon = SharedPreferenceUtil.getInstance(this).loadCurLon();
		Log.i(TAG, "=======lan:"+lan+"lon"+lon);
		// With cached coordinates, a marker is drawn. Without them, only the camera is moved, to
		// the last GPS fix if there is one.
		if ((lan != null) && (lon != null)) {
			curLan = Double.valueOf(lan);
			curLon = Double.valueOf(lon);
			initMarker(curLan, curLon);
		} else {
			// 第一次使用
			Location location_map = GPS();
			if (location_map != null && !location_map.equals("")) {
				initmap_GPS(location_map);
			}
		}
		// 显示上一次的定位记录
		String address = SharedPreferenceUtil.getInstance(this).loadAddr();
		// Cached text is shown only when both address and time exist, so that mdate always gets a
		// time string.
		String sendtime = SharedPreferenceUtil.getInstance(this).loadTime();
		if ((address != null) && (sendtime != null)) {
			minit(address, sendtime);
		}
		//默认显示最后一次在线地址
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The LASTMAP request runs even when cached data was shown, and its reply overwrites the
		// text and marker.
		String imei = (String) manager.getContext().getBusinessData("imei");
		Log.i(TAG, "定位LASTMAP============= url==" + Model.HTTPURL + Model.LASTMAP + " imei号==" + imei);
		params.put("imei", imei);
		fh = new FinalHttp();
		fh.configCookieStore(SessionInfo.getCookieStore());
		fh.post(Model.HTTPURL + Model.LASTMAP, params, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i(TAG, "onFailure t:" + t.toString() + ",strMsg:" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "LASTMAP===============" + t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					String sendtime = jsonObject.getString("sendTime");
					String address = jsonObject.getString("address");
					// Storing "sendTime" in the business data gives the first poll its locateTime
					// even when NEWMAP was never pressed.
					if(sendtime!=null&&address!=null){
						SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveAddr(address);
						SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveTime(sendtime);
						minit(address, sendtime);
						// 保存locateTime
						manager.getContext().addBusinessData("sendTime", sendtime);
					}
					double lat = Double.valueOf(jsonObject.getString("latitude"));
					double lon = Double.valueOf(jsonObject.getString("longitude"));
					// Zero or negative coordinates leave the map and the saved values unchanged;
					// for example, a latitude of 0 keeps the cached position.
					if (lat > 0 && lon > 0) {
						curLan = lat;
						SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveUpCurLan(String.valueOf(lat));
						curLon = lon;
						SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveUpCurLon(String.valueOf(lon));
						// 重画map
						initMarker(lat, lon);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	protected void onDestroy() {
		// Every exit path clears the receiver, GPS updates, queued polls and the map view. The
		// listener is removed only if GPS() registered it, which happens only when there were no
		// cached coordinates.
		unregisterReceiver(mReceiver);
		super.onDestroy();
		if (gpsListener != null)
			locManager.removeUpdates(gpsListener);
		// Removing all messages drops delayed polls, so no poll_newmap runs after the Activity is
		// gone.
		handle.removeCallbacksAndMessages(null);
		mapView.onDestroy();
		// HTTP callbacks that arrive later find handle null and post nothing.
		handle = null;
	};

	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("在线");

		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);

		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);

		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		call = (ImageView) findViewById(R.id.zaixian_call_img);
		call.setOnClickListener(this);

		newmap = (ImageView) findViewById(R.id.zaixian_map_img);
		newmap.setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		tag_Layout = (RelativeLayout) findViewById(R.id.zaixian_tag_titlelayout);
		tag_Layout.setVisibility(View.VISIBLE);
	}

	private void initmap() {
		mapView = (MapView) findViewById(R.id.zaixian_baidumap);
		mapView.setVisibility(View.VISIBLE);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		mBaiduMap = mapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置地图为普通地图
	}

	// 显示地图
	private void initmap_GPS(Location location) {
		double lan = location.getLatitude();
		double lon = location.getLongitude();
		BaiduMap mBaidumap = mapView.getMap();
		LatLng cenpt = new LatLng(lan, lon);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaidumap.setMapStatus(mMapStatusUpdate);
	}

	// 显示轨迹
	private void initMarker(double lan, double lon) {
		// Clearing overlays first keeps a single marker on the map; each redraw replaces the
		// previous one.
		mBaiduMap.clear();
		Log.i(TAG, "initMarker----- lan:"+lan+",lon:"+lon );
		BaiduMap mBaidumap = mapView.getMap();
		LatLng cenpt = new LatLng(lan, lon);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaidumap.setMapStatus(mMapStatusUpdate);

		// 定义Maker坐标点
		LatLng point = new LatLng(lan, lon);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.dingwei);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		marker = (Marker) mBaiduMap.addOverlay(option);
		// Reattaches the marker click listener after each redraw.
		mListener();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.zaixian_call_img:
			intent.setClass(this, CallActivity.class);
			startActivity(intent);
			break;
		case R.id.zaixian_map_img:
			// Drops any queued poll so that a delayed poll from an earlier cycle cannot run
			// alongside the new one.
			handle.removeMessages(MSG_poll_fail_rsp);
			handle.removeMessages(MSG_poll_success_rsp);
			
			// The progress bar stays visible until one of the cycle-ending branches hides it.
			mProgressBar.setVisibility(View.VISIBLE);
			try {
				zaixian_newmap();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
			}
			break;
		}
	}

	private void getPollData() {
		// Read again before every poll, so a "sendTime" stored by the locate reply is used from
		// the first poll on.
		imei2 = (String) manager.getContext().getBusinessData("imei");
		locateTime = (String) manager.getContext().getBusinessData("sendTime");
	}

	/**
	 * 轮询
	 * 
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public void poll_newmap() throws JSONException, UnsupportedEncodingException {
		params2 = new AjaxParams();
		getPollData();

		Log.i(TAG, "############轮询_pollmap" + imei2 + "++locateTime++" + locateTime + "+++url++" + POLL_URL + " mainthread=" + Thread.currentThread().getId());// 上一次的时间
		params2.put("imei", imei2);
		params2.put("locateTime", locateTime);
		fh2 = new FinalHttp();
		fh2.configCookieStore(SessionInfo.getCookieStore());
		// Incremented before the post, so a network failure still counts it, although onFailure
		// resets the counter anyway.
		pollingCouter++;
		fh2.post(POLL_URL, params2, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i(TAG, "onFailure t:" + t.toString() + ",strMsg:" + strMsg);
				Toast.makeText(ZaiXianActivity.this.getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.GONE);
				newmap.setClickable(true);
				
				// 失败次数归0
				pollingCouter = 0;
				// A network failure ends the cycle without scheduling another poll, and re-enables
				// the button.
				pollingCouterSuccess = 0;
			}

			@Override
			public void onSuccess(Object t) {
				Log.i(TAG, "#############轮询MAP第 " + pollingCouter + "  " + t + " callback=" + Thread.currentThread().getId());
				// The raw reply goes to hand_poll_newmap on the Handler, which decides whether to
				// poll again; the parsing below only refreshes the text.
				Message msg = new Message();
				msg.what = MSG_poll_rsp;
				msg.obj = t;
				if (ZaiXianActivity.this != null && handle != null)
					handle.sendMessage(msg);
				super.onSuccess(t);
					
				// Whenever "data" is present the text is updated here, whatever the code. A 2000
				// reply therefore runs minit twice, once here and once in hand_poll_newmap.
				try {
					JSONObject jsonObjectl = new JSONObject(t.toString());
					if(!jsonObjectl.isNull("data")){
						JSONObject data = jsonObjectl.getJSONObject("data");
						
						String addr = data.getString("address");
						String sendtime = data.getString("sendTime");
						minit(addr, sendtime);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	// 发送定位请求
	private void zaixian_newmap() throws JSONException, UnsupportedEncodingException {
		// The button stays disabled until the cycle ends: on a request failure, a "0" locate reply,
		// after the third poll success, once the 5000 retries run out, or on a poll reply of any
		// other code.
		newmap.setClickable(false);
		if (!HomeActivity.checkNetWork(ZaiXianActivity.this)) {
			Toast.makeText(ZaiXianActivity.this, "请连接网络", 1500).show();
			mProgressBar.setVisibility(View.GONE);
			newmap.setClickable(true);
		} else {
			// Both counters start from zero for each new cycle, so an earlier cycle's counts do
			// not shorten this one.
			pollingCouter = 0;
			pollingCouterSuccess = 0;
			params1 = new AjaxParams();
			imei = (String) manager.getContext().getBusinessData("imei");
			Log.i(TAG, "定位_newmap=============url==" + ZAIXIAN_URL + "imei号==" + imei);
			params1.put("imei", imei);

			fh1 = new FinalHttp();
			fh1.configCookieStore(SessionInfo.getCookieStore());
			System.out.println(params1 + "=============objectobject注册");
			fh1.post(ZAIXIAN_URL, params1, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(ZaiXianActivity.this.getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
					Log.i(TAG, "onFailure t:" + t.toString() + ",strMsg:" + strMsg);
					mProgressBar.setVisibility(View.GONE);
					newmap.setClickable(true);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i(TAG, "最新MAP===============" + t);
					Message msg = new Message();
					msg.what = MSG_zaixuan_rsp;
					msg.obj = t;
					if (ZaiXianActivity.this != null && handle != null)
						handle.sendMessage(msg);
				}

			});
		}
	}

	/**
	 * 轮询返回
	 * 
	 * @param t
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	private void hand_poll_newmap(Object t)
			throws JSONException, UnsupportedEncodingException {
		try {
			JSONObject jsonObject2 = new JSONObject(t.toString());
			// A reply without "code" keeps the value 0 and falls into the final else branch.
			int errorCode = 0;
			if(jsonObject2.has("code")){
				errorCode = jsonObject2.getInt("code");
			}
			// Code 2000 counts as a success. The cycle keeps polling every LunXunDelay ms until
			// three successes, then stops and resets both counters. Code 5000 retries while
			// pollingCouter is below LunXunCount. Any other code, or a reply without "code"
			// (treated as 0), ends the cycle as a failed request does.
			if (errorCode == 2000) {
				// A 2000 reply must carry "data", or getJSONObject throws and the catch below only
				// logs it, with nothing scheduled.
				JSONObject data = jsonObject2.getJSONObject("data");
				pollingCouterSuccess++;
				// Coordinates are taken as given here, without the positive check used for the
				// locate and LASTMAP replies.
				if(data.has("latitude")){
					curLan = Double.valueOf(data.getString("latitude"));
					SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveUpCurLan(String.valueOf(curLan));
				}
				if(data.has("longitude")){
					curLon = Double.valueOf(data.getString("longitude"));
					SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveUpCurLon(String.valueOf(curLon));
				}
				// Example: the first and second 2000 replies give counts 1 and 2 and schedule
				// another poll; the third gives 3, ends the cycle and resets both counters.
				if(pollingCouterSuccess<3 ){
					Log.i(TAG, "最新轮询成功======== pollingCouter="+pollingCouter+" 成功次数="+pollingCouterSuccess);
					if (ZaiXianActivity.this != null && handle != null)
						handle.sendEmptyMessageDelayed(MSG_poll_success_rsp, LunXunDelay);
				}else{
					newmap.setClickable(true);
					mProgressBar.setVisibility(View.GONE);
					Log.i(TAG, "三次成功了-------------------");
					pollingCouterSuccess = 0;
					pollingCouter = 0;
				}
				// Reached after the scheduling decision, so a missing "address" or "sendTime" is
				// only logged and any poll already queued still runs. The new time is saved to
				// preferences but not to the "sendTime" business data, so the later polls of this
				// cycle send the same locateTime.
				String addr = data.getString("address");
				String sendtime = data.getString("sendTime");
				//保存最新的
				SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveAddr(addr);
				SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveTime(sendtime);
				minit(addr, sendtime);
				//重新显示
				initMarker(curLan,curLon);
			}else if(errorCode == 5000){
				// Each 5000 reply schedules one more poll until pollingCouter reaches LunXunCount.
				if(pollingCouter < LunXunCount){
					Log.i(TAG, "轮询失败======== pollingCouter="+pollingCouter+" 成功次数="+pollingCouterSuccess);
					if (ZaiXianActivity.this != null && handle != null)
						handle.sendEmptyMessageDelayed(MSG_poll_fail_rsp, LunXunDelay);
				}else {
					Log.i(TAG, "轮询失败======== pollingCouter="+pollingCouter+" 成功次数="+pollingCouterSuccess);
					newmap.setClickable(true);
					mProgressBar.setVisibility(View.GONE);
					
					pollingCouter = 0;
					pollingCouterSuccess = 0;
				}
			}else{
				// Any other code ends the cycle the same way a failed request does.
				Toast.makeText(ZaiXianActivity.this.getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
				newmap.setClickable(true);
				mProgressBar.setVisibility(View.GONE);
				pollingCouter = 0;
				pollingCouterSuccess = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 最新定位的返回
	 * 
	 * @param t
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	private void hand_zaixian_newmap(Object t)
			throws JSONException, UnsupportedEncodingException {
		// 点击在线，最新定位。直接返回結果
		if("0".equals(t.toString())){
			// The literal reply "0" ends the cycle at once, with no poll scheduled.
			Log.i(TAG, "hand_zaixian_newmap return!");
			Toast.makeText(ZaiXianActivity.this.getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
			mProgressBar.setVisibility(View.GONE);
			newmap.setClickable(true);
		}else{
			// The reply must hold a "track" object with "sendTime", "address", "latitude" and
			// "longitude". A missing key is only logged.
			try {
				JSONObject jsonObject = new JSONObject(t.toString());
				JSONObject jRoot = jsonObject.getJSONObject("track");
				String sendtime = jRoot.getString("sendTime");
				String address = jRoot.getString("address");
				if(sendtime!=null&&address!=null){
					SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveAddr(address);
					SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveTime(sendtime);
					minit(address, sendtime);
					// 保存sendTime
					manager.getContext().addBusinessData("sendTime", sendtime);
				}
				// Coordinate strings that are not numbers make Double.valueOf throw
				// NumberFormatException, which the catch below does not cover.
				double lat = Double.valueOf(jRoot.getString("latitude"));
				double lon = Double.valueOf(jRoot.getString("longitude"));
				// As with LASTMAP, only positive coordinates move the marker and reach
				// preferences.
				if (lat > 0 && lon > 0) {
					curLan = lat;
					SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveUpCurLan(String.valueOf(lat));
					curLon = lon;
					SharedPreferenceUtil.getInstance(ZaiXianActivity.this).saveUpCurLon(String.valueOf(lon));
					// 重画map
					initMarker(lat, lon);
				}
			} catch (JSONException e) {
				// Polling is scheduled even when parsing failed. It uses MSG_poll_fail_rsp because
				// both poll message codes run poll_newmap.
				e.printStackTrace();
			}
			
			// 延时后开始轮询
			if (ZaiXianActivity.this != null && handle != null)
				handle.sendEmptyMessageDelayed(MSG_poll_fail_rsp, LunXunDelay);
		}
	}

	/**
	 * setOnMarkerClickListener replaces the previous listener, so repeated redraws leave one
	 * listener.
	 */
	private void mListener() {
		// 地图的点击
		mBaiduMap.setOnMarkerClickListener(mClickListener1);
	}

	/**
	 * 点击Maker响应事件，显示当前经纬度地址信息
	 */
	private BaiduMap.OnMarkerClickListener mClickListener1 = new BaiduMap.OnMarkerClickListener() {
		// Reverse-geocodes the tapped marker's position with a new GeoCoder, then shows the
		// resulting address in a toast.
		public boolean onMarkerClick(Marker arg0) {
			// 得到当前Maker的经纬度
			final LatLng clickpoint = arg0.getPosition();
			// 创建地理编码检索实例
			GeoCoder geoCoder = GeoCoder.newInstance();
			// 发起地理编码
			ReverseGeoCodeOption op = new ReverseGeoCodeOption();
			op.location(clickpoint);
			// The request is sent before the result listener is attached below.
			geoCoder.reverseGeoCode(op);
			// 获取地理编码检索结果
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
					String address = arg0.getAddress();
					Toast.makeText(ZaiXianActivity.this, address,
							2000).show();
				}

				public void onGetGeoCodeResult(GeoCodeResult arg0) {
				}
			});
			// Returns false after starting the lookup; the address appears later, in the
			// listener's toast.
			return false;
		}
	};

	/**
	 * showinfo 地址与时间的显示
	 * 
	 * @param address
	 * @param sendtime
	 */
	private void minit(String address, String sendtime) {
		Log.i(TAG, "minit address:"+address+", sendtime:"+sendtime);
		// The text views are looked up on every call, so showinfo and mdate always have non-null
		// views even when minit runs from a callback.
		intidata();
		showinfo(address);
		mdate(sendtime);
	}

	private void intidata() {
		// Looked up again on each call; this must happen before showinfo and mdate use the fields.
		date = (TextView) findViewById(R.id.zaixian_date);
		addr = (TextView) findViewById(R.id.zaixian_adr);
	}

	/**
	 * 显示地址
	 * 
	 * @param address
	 */
	private void showinfo(String address) {
		addr.setText(address);
	}

	/**
	 *  显示时间
	 *  例："2015-12-05 08:06:20.0";
	 *           
	 * @param sendtime
	 */
	private void mdate(String sendtime) {
		// Takes the first 14 characters of sendtime in order and inserts separators. For example,
		// "20151205080620" becomes "2015-12-05 08:06:20". Later characters are ignored, and a
		// string shorter than 14 makes charAt throw StringIndexOutOfBoundsException.
		char[] buf = new char[19]; 
		int index=0;
		int index2=0;
		buf[index++]=sendtime.charAt(index2++);// Y
		buf[index++]=sendtime.charAt(index2++);// Y
		buf[index++]=sendtime.charAt(index2++);// Y
		buf[index++]=sendtime.charAt(index2++);// Y
		buf[index++]='-';
		buf[index++]=sendtime.charAt(index2++);// M
		buf[index++]=sendtime.charAt(index2++);// M
		buf[index++]='-';
		buf[index++]=sendtime.charAt(index2++);// D
		buf[index++]=sendtime.charAt(index2++);// D
		buf[index++]=' ';
		buf[index++]=sendtime.charAt(index2++);// h
		buf[index++]=sendtime.charAt(index2++);// h
		buf[index++]=':';
		buf[index++]=sendtime.charAt(index2++);// M
		buf[index++]=sendtime.charAt(index2++);// M
		buf[index++]=':';
		buf[index++]=sendtime.charAt(index2++);// S
		buf[index++]=sendtime.charAt(index2++);// S
		// Writes all 19 characters; every slot of buf is filled by the steps above.
		date.setText(new String(buf));
	}

	/**
	 * 获取GPS定位
	 * 
	 * @return
	 */
	private Location GPS() {
		// Stores the manager in a field so that onDestroy can remove gpsListener.
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// getLastKnownLocation returns null when the GPS provider has no cached fix, and getdate
		// then leaves the map at its default view.
		location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Asks for GPS updates no more often than every 3000 ms and 8 m, until onDestroy. The
		// listener ignores them, and this method returns the fix read before the request.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000,8, gpsListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {}
					@Override
					public void onProviderDisabled(String provider) {}
					@Override
					public void onProviderEnabled(String provider) {}
					@Override
					public void onStatusChanged(String provider, int status,Bundle extras) {}
				});
		// Returns the cached fix read before the update request; later updates do not change the
		// result.
		return location;
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Only the network-error action shows a toast; the permission-check error is received
			// without any visible effect.
			if (intent.getAction().equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
				Toast.makeText(ZaiXianActivity.this, "网络出错", Toast.LENGTH_LONG).show();
			}
		}
	}
}
