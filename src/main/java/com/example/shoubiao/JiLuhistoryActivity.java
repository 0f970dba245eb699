/*
 * Shows one day of a watch's location history on a Baidu map, with a calendar and two arrow
 * buttons to pick the day. Every day change sets startDay and endDay, clears points and calls
 * history_newmap. That method posts the imei and both days, and if the answer is still for the
 * shown day it parses the JSON array into points and adrlist. initmaph then centres on the first
 * point, labels the first and last points, and draws a polyline and one marker per point. A marker
 * click finds its position in points and shows the time and address at the same index of adrlist
 * in a panel.
 */
package com.example.shoubiao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.shoubiao.calendar.CaldroidFragment;
import com.example.shoubiao.calendar.CaldroidListener;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SysApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiLuhistoryActivity extends FragmentActivity{
	private BaiduMap mBaiduMap;
	private MapView mapView;
	private RelativeLayout show_rel;//自己添加的显示框
	private TextView showtime;
	private TextView showaddr;
	/**
	 * Last parsed response array, replaced by each accepted answer.
	 */
	JSONArray data;
	/**
	 * One map per point with latitude, longitude, sendTime and address, index-aligned with points;
	 * read by the marker click listener.
	 */
	List<Map<String, String>> adrlist;
	/**
	 * Set only by a marker click and kept across clicks, so a click that matches no point leaves
	 * the earlier values in place.
	 */
	private String mtime;//时间
	private String imei;//手表imei号
	private String addr;//定位点信息
	private RelativeLayout date_rlt;
    Date mdate2;//时间
	/**
	 * Null after a day change until an answer parses; getdata itself never returns null, so any
	 * later value is a list, possibly empty.
	 */
	List<LatLng> points = null;
	/**
	 * After maddCircle this holds the last marker added, the one for the final point.
	 */
	private Marker marker;
	int count;
	private FinalHttp fh1;
	//修改每个marker的点击的图标
	private List<Marker> allmarker = new ArrayList<Marker>();
	private ImageView left;//时间左
	private ImageView right;//时间右
	List<Map<String, String>> list;

	private SDKReceiver mReceiver;

	private FragmentTransaction mFragmentTransaction;
    private LatLng point;
    private OverlayOptions option;
    
	LatLng pt1;//起点，终点
	LatLng pte;

	private static final String TAG = "xiaoming";
	
	/**
	 * Installed by mListener once markers exist. It resets every marker to the small icon,
	 * enlarges the clicked one, then takes the first index in points equal to the clicked position
	 * and reads the same index of adrlist. With repeated coordinates the earliest entry wins.
	 */
	private BaiduMap.OnMarkerClickListener mClickListener1=new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker1) {
			// Between a day change and its answer the old day's markers have no points behind them.
			if (points == null)
				return false;
			BitmapDescriptor bitmap0 = BitmapDescriptorFactory.fromResource(R.drawable.circle);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.circle_32);
			
			// Resetting first keeps at most one marker enlarged at a time.
			resetMarker();
			marker.setIcon(bitmap0);
			marker1.setIcon(bitmap);
			
			LatLng clickpoint = marker1.getPosition();//获得点击的点
			// Linear search, at most 10000 steps because larger answers are never drawn.
			for (int i = 0; i < points.size(); i++) {
				if(clickpoint.equals(points.get(i))){
					int k = i;//点击的哪个坐标的i
					Map<String, String> map = adrlist.get(k);
					mtime = map.get("sendTime");
					addr = map.get("address");
					
					showdata( mtime, addr);
					break;
				}	
			}
			// Because mtime and addr persist, once any click has matched, the panel opens on later
			// clicks too.
			if(mtime!=null||addr!=null){
				show_rel.setVisibility(View.VISIBLE);
			}
			return false;
		}
	};
	
	private String HISTROY_URL=Model.HTTPURL+Model.HISTROYORBIT;;//历史轨迹请求的 URL
	//格式化时间
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Also identifies which request's answer is still wanted; see the check in history_newmap's
	 * callbacks.
	 */
	private String startDay ;// 开始日期
	private String endDay ;// 截止日期
	private TextView mTitleTv = null;
	private CaldroidFragment mCaldroidFragment = null;
	/**
	 * The day currently shown; the arrows step from it and updateUI sets it.
	 */
	private Date mdate;
	
	/**
	 * Both the title and its surrounding layout use this listener, but only a view whose id equals
	 * the title's opens the calendar. The isResumed check stops the fragment being added again
	 * while it is already showing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	Log.d("docking", "click");
			int id = v.getId();
			if (id == mTitleTv.getId()) {
				if(!mCaldroidFragment.isResumed()){
					showCalendar();
				}	
			}
        	
        }
    };

    /**
     * On a picked day: close the calendar, show the day, recompute the range, drop the old points,
     * then request the new day.
     */
    private CaldroidListener mCaldroidListener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            Toast.makeText(getApplicationContext(), format.format(date), Toast.LENGTH_SHORT).show();
            hideCalendar();
            updateUI(date);
            
            getStartEndDay(date);
            points = null;//日历一变就需要清空;
            history_newmap();
        }

        @Override
        public void onChangeMonth(int month, int year) {
        }
    };
	/**
	 * Supplies the imei read on each request.
	 */
	ClientContextManager manager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds a MapView, so the map SDK is initialised before setContentView.
		SDKInitializer.initialize(getApplicationContext());
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.activity_jiluhistory);
		SysApplication.getInstance().addActivity(this);
		
		manager = ClientContextManager.getManager(this);
		// init sets mdate, startDay and endDay, which the arrows wired by minit and the first
		// request both read.
		init();
		minit();
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		iFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);

		
		// mBaiduMap must exist before the first request's answer draws on it.
		initmap();// 初始化地图
		history_newmap();//刚打开界面就显示历史轨迹的数据，ajax

		// The answer arrives asynchronously, so the panel views are found before any marker can be
		// clicked.
		initshow();
	}
	
	/**
	 * Registered in onCreate for the SDK's permission-check and network error actions, and
	 * unregistered in onDestroy.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			 if (s.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
				  
			  } else if (s.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
				  
			  }
			}
	}
	@Override
    protected void onStop() {
		super.onStop();
		// onSuccess shows its "no data" toast only while this static flag is 1, so after a stop an
		// empty answer just clears the map.
		JiLuActivity.i=0;
		Log.i(TAG, "历史轨迹：onStop");
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
		mapView.onDestroy();
	}
	private void initshow() {
		showtime=(TextView) findViewById(R.id.his_date);
		showaddr=(TextView) findViewById(R.id.his_adr);
		show_rel=(RelativeLayout) findViewById(R.id.his_show_rel);
	}
	private void showdata(String t, String d) {
		showtime.setText(BabyHeartActivity.mdate(t));
		showaddr.setText(d);
	}
	private void initmap() {//初始化地图
		mapView = (MapView) findViewById(R.id.history_baidumap);
		mBaiduMap = mapView.getMap();
		// Fixed default centre at zoom 18, reused by initmaph when points is null.
		LatLng lng = new LatLng(31.345, 121.540);
		// 地图的基本状态
		MapStatus mMapStatus1 = new MapStatus.Builder().target(lng).zoom(18).build();
		// 地图状态的改变
		MapStatusUpdate mMapStatusUpdate1 = MapStatusUpdateFactory
				.newMapStatus(mMapStatus1);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate1);
	}
	private void initmaph() {//初始化地图
		// Removes the previous day's line, labels and markers before drawing again.
		mBaiduMap.clear();
		BaiduMap v = mapView.getMap();	
		if(points==null){
			
			LatLng lng1 = new LatLng(31.345, 121.540);
			// 地图的基本状态
			MapStatus mMapStatus11 = new MapStatus.Builder().target(lng1).zoom(18).build();
			// 地图状态的改变
			MapStatusUpdate mMapStatusUpdate1 = MapStatusUpdateFactory
					.newMapStatus(mMapStatus11);
			// 改变地图状态
			v.setMapStatus(mMapStatusUpdate1);
		}else{
			// onSuccess calls this only with 2 to 10000 points, so the first and last entries are
			// distinct list elements.
			pt1 = points.get(0);
			pte = points.get(points.size() - 1);
			Log.i(TAG, "历史轨迹===pt1======="+"pte====="+pt1+"------"+pte );
			// Centres on the first point of the list.
			MapStatus mMapStatus = new MapStatus.Builder().target(pt1).zoom(18).build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate ms = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			// 改变地图状态
			v.setMapStatus(ms);
			
			 //文字标注
	        //创建文字覆盖物
	        OverlayOptions textOption = new TextOptions()
	                .bgColor(0xAAFFFF00)
	                .fontSize(24)
	                .fontColor(0xFFFF00FF)
	                .text("终点")
	                .position(pt1);
	      //在地图上添加文字覆盖物
	        mBaiduMap.addOverlay(textOption);
	      
	    //创建文字覆盖物
	        OverlayOptions textOption2 = new TextOptions()
	                .bgColor(0xAAFFFF00)
	                .fontSize(24)
	                .fontColor(0xFFFF00FF)
	                .text("起点")
	                .position(pte);
	      //在地图上添加文字覆盖物
	        mBaiduMap.addOverlay(textOption2);

          //画线
            OverlayOptions ooPolyline = new PolylineOptions().width(5)
                    .color(0xAA00FFAE).points(points);
            // The line follows list order through every point.
            mBaiduMap.addOverlay(ooPolyline);
            
			// Markers and their click listener come last, when points and adrlist are both set for
			// this day.
			initCircle();
		}
	}
	/**
	 * 初始化 OverlayOptions
	 * */
	private void initCircle() {
		maddCircle();
		mListener();
	}
	

	/**
	 * 向地图添加Circle
	 * */
	private void maddCircle() {
		// Emptied first so resetMarker touches only this day's markers.
		allmarker.clear();
		for(int i=0;i<points.size();i++){
			point= points.get(i);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.circle);
			option = new MarkerOptions().position(point).icon(bitmap);
			// The cast holds because the options passed are MarkerOptions.
			marker = (Marker) mBaiduMap.addOverlay(option);
			allmarker.add(marker);
		}	
	}
	private void resetMarker(){
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.circle);
		for (int j = 0; j < allmarker.size(); j++) {
		Marker mk = allmarker.get(j);
		mk.setIcon(bitmap);
		}
	}

	private void mListener() {
		mBaiduMap.setOnMarkerClickListener(mClickListener1);
		
	}
	
	private void showtime(Double latitude, Double longitude) {//点击 显示时间,和地点
	  for(int i=0;i<adrlist.size();i++){
		  Map<String, String> mapl = adrlist.get(i);
		 Double j =  Double.valueOf(mapl.get("latitude"));
		 Double w =  Double.valueOf(mapl.get("longitude"));
		 DecimalFormat df=new DecimalFormat("0.000000 "); 
		 Log.i(TAG, "mapl.get(latitude)"+df.format(j)+"----"+latitude);
		 if(Double.valueOf(df.format(j))-latitude<0.000001||Double.valueOf(df.format(w))-longitude<0.000001){
			mtime = mapl.get("sendTime");
			addr = mapl.get("address");
			Log.i(TAG, "mtime "+mtime+" addr"+addr);
		 }
	  }	
	};

	private AjaxParams params1;
	private void history_newmap() {
		// Without a network no request is made; after a day change points stays null and old
		// markers ignore clicks.
		if(!HomeActivity.checkNetWork(this)){
			Toast.makeText(this, "请连接网络",1500).show();
		}else{
			params1 = new AjaxParams();
			// Read on every request, so a changed imei takes effect on the next day change.
			imei=(String) manager.getContext().getBusinessData("imei");
	        Log.i(TAG, "history_map"+"=====url========"+HISTROY_URL+"====imei号"+imei+"===startDay==="+startDay+"===endDay==="+endDay);

			params1.put("imei", imei);
			params1.put("startDay", startDay);
			params1.put("endDay", endDay);
			// 创建FinalHttp对象，提交访问网络
			fh1 = new FinalHttp();
			// Sends the stored session cookies with the request.
			fh1.configCookieStore(SessionInfo.getCookieStore());
			System.out.println(params1 + "=============objectobject" + "注册");
			// An answer for a day no longer shown is dropped.
			final String day = startDay;
			// 模拟POST请求  请求url，请求参数
			fh1.post(HISTROY_URL, params1, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable arg0, int arg1, String arg2) {
					super.onFailure(arg0, arg1, arg2);
					// startDay is compared by value, so two requests for the same day both pass.
					if (!day.equals(startDay))
						return;
					Toast.makeText(JiLuhistoryActivity.this, "网络出错",1500).show();
					// A failure for the shown day leaves an empty map.
					mBaiduMap.clear();
				}

				@Override
				public void onSuccess(Object arg0) {
					super.onSuccess(arg0);
					if (!day.equals(startDay))
						return;
					Log.i(TAG, "历史轨迹===============" + arg0);
					try {
						// A body that is not a JSON array throws here and is only logged; points
						// keeps its earlier value, null after a day change.
						data = new JSONArray(arg0.toString());
						adrlist=getdata2(data);
						Log.i(TAG, "历史轨迹=========666======"+adrlist);
						// points and adrlist come from the same array, so index k in one matches
						// index k in the other. Both parsers stop at the first entry that fails to
						// parse; getdata2 reads a missing sendTime or address as "", so it never
						// stops earlier.
						points = getdata(data);
						Log.i(TAG, "历史轨迹=========5555======"+points);
						// A line needs at least two points. Example: a one-entry array gives size
						// 1, so the map is just cleared; over 10000 points nothing is drawn
						// either.
						if(points == null||points.size() < 2||points.size() >10000){
							// Flag 1 adds a "no track data" toast; otherwise the map is cleared
							// silently.
							if(JiLuActivity.i==1){
								Toast.makeText(JiLuhistoryActivity.this, "没有轨迹数据",1500).show();
								mBaiduMap.clear();
							}else{
								mBaiduMap.clear();//初始化地图
							}
						}else{
							initmaph();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}
	/**
	 * Reads each element's latitude and longitude strings as doubles. Any throw, such as a missing
	 * key or a non-numeric value, ends the loop and returns the points read so far. An empty array
	 * gives an empty list.
	 */
	private List<LatLng> getdata(JSONArray data) {
		List<LatLng> list = new ArrayList<LatLng>();
		try {
			for (int i = 0; i < data.length(); i++) {
				// Each element is turned back into text and parsed again as an object.
				JSONObject json2 = new JSONObject(data.get(i).toString());
				String latitude = json2.getString("latitude");
				String longitude = json2.getString("longitude");
				LatLng latLng = new LatLng(Double.valueOf(latitude),
						Double.valueOf(longitude));
				list.add(latLng);
			}
		} catch (Exception e) {
		}
		return list;
	}
	/**
	 * Same loop shape as getdata, but latitude and longitude stay strings, so only a missing
	 * coordinate key ends it.
	 */
	private List<Map<String, String>> getdata2(JSONArray data) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject json3 = new JSONObject(data.get(i).toString());
				Map<String, String> map=new HashMap<String, String>();
				map.put("latitude", json3.getString("latitude"));
				map.put("longitude", json3.getString("longitude"));
				// optString gives an empty string for a missing key instead of throwing.
				map.put("sendTime", json3.optString("sendTime"));
				map.put("address", json3.optString("address"));
				list.add(map);
			}
		} catch (Exception e) {
		}
		return list;
	}
	/**
	 * Order matters: initView finds the title before initData writes to it, and initCalendar
	 * creates the fragment before initListener attaches to it.
	 */
	private void init() {
        initView();
        initData();
        initCalendar();
        initListener();
    }
	  private void initView() {
	        mTitleTv = (TextView) findViewById(R.id.history_date);
	        date_rlt=(RelativeLayout) findViewById(R.id.his_date_rlout);
	    }
	  private void initData() {
	        Date date = new Date();
	        mdate = date;
	        String text = format.format(date);
	        mTitleTv.setText(text);
	        //默认第一依次所需参数，天数差一天
	        startDay = format.format(date);
	        // 24*60*60*1000 = 86,400,000 ms, which fits in an int. endDay is therefore the day
	        // after startDay, bracketing one day.
	        endDay =format.format(date.getTime() + 24 * 60 * 60 * 1000);
	    }
	  private void initListener() {
	        date_rlt.setOnClickListener(mOnClickListener);
	        mTitleTv.setOnClickListener(mOnClickListener);
	        mCaldroidFragment.setCaldroidListener(mCaldroidListener);
	    }
	  private void initCalendar() {
	        mCaldroidFragment = new CaldroidFragment();
	        Bundle args = new Bundle();
	        Calendar cal = Calendar.getInstance();
	        // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1.
	        args.putInt("month", cal.get(Calendar.MONTH) + 1);
	        args.putInt("year", cal.get(Calendar.YEAR));
	        args.putBoolean("enableSwipe", true);
	        args.putBoolean("sixWeeksInCalendar", false);
	        
	        mCaldroidFragment.setArguments(args);
	    }
	  private void updateUI(Date date) {//更新ui
	        mdate = date;
	        mTitleTv.setText(format.format(date));
	        // Keeps the calendar's selection on the picked day.
	        mCaldroidFragment.setCalendarDate(date);
	        mCaldroidFragment.refreshView();
	    }
	  
	  private void showCalendar() {
	        // A fresh transaction each time, kept in a field so hideCalendar can use it.
	        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
	        mFragmentTransaction.add(mCaldroidFragment, "CaldroidFragment");
	        mFragmentTransaction.show(mCaldroidFragment);
	        mFragmentTransaction.commit();
	    }
	  private void hideCalendar() {
	        mCaldroidFragment.dismiss();
	        mFragmentTransaction.remove(mCaldroidFragment);
	    }

	  
	  /**
	     * <pre>
	     * 获取开始和结束日期
	     * </pre>
	     * 
	     * @param date
	     */
	    private void getStartEndDay(Date date) {
	    	
	    	 // Same one-day range as in initData, applied to the given date.
	    	 startDay = format.format(date);
	    	// 注意：返回的相隔时间是一毫秒为单位的所以相隔一天实际是加24小时的毫秒值
			 endDay =format.format(date.getTime() + 24 * 60 * 60 * 1000);
	       
	    }
	  private void minit() {
		  initdatelr();
		  getOnclick();
		
	}
	private void initdatelr() {
		left=(ImageView)findViewById(R.id.lishi_date_jian);
		right=(ImageView)findViewById(R.id.lishi_date_jia);
		
	}
	private void getOnclick() {
		left.setOnClickListener(monclick);
		right.setOnClickListener(monclick);
		
	}
	private View.OnClickListener monclick =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Left steps one day back, right one day forward.
			if (id == left.getId()) {
				initSub();
			}else if(id ==  right.getId()){
				
				initdateAdd();
				
			}
		}
	};
	/**
	 * 86,400,000 ms, held as a long for adding to Date millis.
	 */
	long dayMillis = 24 * 60 * 60 * 1000;
	private void initdateAdd() {
		 
		 
		// New day is the shown day's millis plus 86,400,000, formatted into the title.
		mdate2 = new Date(mdate.getTime()+dayMillis);
        mTitleTv.setText(format.format(mdate2));
        mdate = mdate2;
        getStartEndDay(mdate2);
        points = null;//日历一变就需要清空;
        history_newmap();
	}
	private void initSub() {
		
		// New day is the shown day's millis minus 86,400,000, then the same refresh as a forward
		// step.
		mdate2 = new Date(mdate.getTime()-dayMillis);
        mTitleTv.setText(format.format(mdate2));
        mdate = mdate2;
        getStartEndDay(mdate2);
        points = null;//日历一变就需要清空;
        history_newmap();
	}
}
