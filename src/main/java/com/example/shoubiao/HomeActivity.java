/*
 * Runs the watch companion's home screen. On creation it wires up the title and bottom buttons,
 * fetches the watch's power state and battery level with two cookie-bearing POST requests, and
 * queues a version check through a Handler. The two request callbacks share errorCode and
 * errorCode1, and whichever finishes second with both at 2000 starts a Timer that repeats both
 * requests every minute until onDestroy cancels it. The power state is kept in the static status
 * field and in the ClientContextManager business data under "devstatus", where the online button
 * reads it back before opening ZaiXianActivity. Update checks compare the installed versionCode
 * with the server's and pass newer APK locations to UpdateManager, while DownloadApk is registered
 * here and told of onPause and onResume.
 */
package com.example.shoubiao;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.setactivity.SheBeiGuanLiActivity;
import com.example.shoubiao.util.BaseActivity;
import com.example.shoubiao.util.DownloadApk;
import com.example.shoubiao.util.FontTextView;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SysApplication;
import com.example.shoubiao.util.UpdateManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
@SuppressLint("ShowToast") public class HomeActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "huangmin";
	private ImageView baobei,set;
	public Context mContext;
	private PagerAdapter pagerAdapter = null;// 分页的adapter
	private List<View> list = new ArrayList<View>(); // 分页显示的view
	private View view = null;
	private View view1 = null;
	private View view2 = null;
	private View view3 = null;
	/**
	 * Both hold the "deviceId" business value, read again before every request: deviceId feeds the
	 * status request and deviceId1 the battery request.
	 */
	private String deviceId, deviceId1;
	/**
	 * The what codes for mHander: CHECK_UPDATE runs checkUpdate, POLL_REFRESH repeats both device
	 * requests, and UI_REFRESH shows the no-network toast.
	 */
	private static final int UI_REFRESH = 14, CHECK_UPDATE = 12,POLL_REFRESH = 13;
	/**
	 * Static, so the count of started timers carries across instances of this activity; it is only
	 * logged.
	 */
	private static int pollNum = 0;
	/**四个按钮*/
	private LinearLayout mMyBottemSearchBtn, mMyBottemTuanBtn,
	mMyBottemCheckinBtn, mMyBottemMyBtn;
	private ImageView mMyBottemSearchImg, mMyBottemTuanImg,
	mMyBottemCheckinImg, mMyBottemMyImg;
	private TextView mMyBottemSearchTxt, mMyBottemTuanTxt,
	mMyBottemCheckinTxt, mMyBottemMyTxt;
	/**title头*/
	private FontTextView title;
	private TextView device;
	private ImageView dl0,dl1,dl2,dl3,dl4,dl5;
	private AjaxParams params, params3;
	private FinalHttp fh, fh3;
	/**
	 * The last power state text from the server, such as "开机" or "关机". It is static so the latest
	 * value is readable without this instance, and it stays null until the first successful status
	 * response.
	 */
	public static String status;
	/**
	 * Result codes of the last battery response (errorCode) and status response (errorCode1). Both
	 * start at 0, and polling begins only once both equal 2000.
	 */
	private int errorCode,errorCode1;
	private static final int LunXunInternal =  3 * 1000;
	/**
	 * Null until getpoll first runs; once set, it is what stops a second timer from being
	 * scheduled.
	 */
	private Timer timer = null;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;
	ClientContextManager manager;
	private ViewPager mViewPager;
	private String DEVICENEW_URL = Model.HTTPURL+ Model.DEVICENEW; 
	private String DEVICEBAT_URL = Model.HTTPURL+ Model.DEVICEBAT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate启动了...哈哈");
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		// Registered with SysApplication so that exitApp closes it together with the other
		// registered activities.
		SysApplication.getInstance().addActivity(this);
		// The download listener is set and registered before the rest of the setup, so DownloadApk
		// is ready before onResume forwards to it.
		initDownload();
		inittitle();
		// manager must be set before device_name and device_bat, which read deviceId and store
		// devstatus through it.
		manager = ClientContextManager.getManager(this);
		try {
			device_name();
			device_bat();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The update check is posted to the Handler, so it runs on the main thread after onCreate
		// returns.
		mHander.obtainMessage(CHECK_UPDATE).sendToTarget();
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart启动了。。。哈哈");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop启动了。。。哈哈");
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.i(TAG, "onDestroy启动了。。。哈哈");
		// timer stays null if the two requests never both returned 2000, hence the check;
		// cancelling stops the minute-by-minute MyTask.
		if(timer!=null){
			timer.cancel();
		}
	}
	/**
	 * 启动轮询，每分钟刷新一次设备状态和电量
	 */
	private void getpoll() {
		// Both response callbacks call this, so the guard keeps one timer per activity even while
		// every poll keeps reporting 2000. The first run comes after 60000 ms, then one every
		// 60000 ms.
		if(timer==null){
		pollNum++;
		Log.i(TAG, "getpoll"+pollNum);
		 timer = new Timer();  
		timer.schedule(new MyTask(), 60000, 60000);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart启动了。。。哈哈");
		// Both readings are refreshed when the user returns from another screen, because the timer
		// may not be running or its last result may be up to a minute old.
		try {
			device_name();
			device_bat();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Two back presses within 2000 ms exit. Example: a press at t=10000 shows the toast
			// and stores the time; a press at t=11500 is 1500 ms later and calls exitApp; a press
			// at t=12500 instead is 2500 ms later and shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {

				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();

				exitTime = System.currentTimeMillis();

			} else {

				exitApp();

			}
			break;

		default:
			// Other keys keep the default handling and its return value.
			flag = super.onKeyDown(keyCode, event);
			break;

		}
		return flag;

	}

	/**
	 * 退出程序，发送广播
	 */
	private void exitApp() {
		// Closes the registered activities first, then broadcasts the exit action to any receivers
		// listening for it.
		SysApplication.getInstance().exit();

		Intent intent = new Intent();

		intent.setAction("net.loonggg.exitapp");

		sendBroadcast(intent);
	}

	
	/**
	 * 初始化标题
	 */
	private void inittitle() {
		title = (FontTextView) findViewById(R.id.title_txt);
		title.setText("");

		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setOnClickListener(this);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setOnClickListener(this);
//底部button		
		mMyBottemSearchBtn = (LinearLayout) findViewById(R.id.MyBottemSearchBtn);
		mMyBottemSearchBtn.setOnClickListener(this);
		
		mMyBottemTuanBtn = (LinearLayout) findViewById(R.id.MyBottemTuanBtn);
		mMyBottemTuanBtn.setOnClickListener(this);
		
		mMyBottemCheckinBtn = (LinearLayout) findViewById(R.id.MyBottemCheckinBtn);
		mMyBottemCheckinBtn.setOnClickListener(this);
		
		mMyBottemMyBtn = (LinearLayout) findViewById(R.id.MyBottemMyBtn);
		mMyBottemMyBtn.setOnClickListener(this);
		
		device = (TextView)findViewById(R.id.home_device_txt);
		mMyBottemSearchTxt = (TextView) findViewById(R.id.MyBottemSearchTxt);
		
		mMyBottemTuanTxt = (TextView) findViewById(R.id.MyBottemTuanTxt);
		
		mMyBottemCheckinTxt = (TextView) findViewById(R.id.MyBottemCheckinTxt);
		
		mMyBottemMyTxt = (TextView) findViewById(R.id.MyBottemMyTxt);
		
		mMyBottemSearchImg = (ImageView) findViewById(R.id.MyBottemSearchImg);
		
		dl0 = (ImageView)findViewById(R.id.dianliang0);
		
		dl1 = (ImageView)findViewById(R.id.dianliang1);
		
		dl2 = (ImageView)findViewById(R.id.dianliang2);
		
		dl3 = (ImageView)findViewById(R.id.dianliang3);
		
		dl4 = (ImageView)findViewById(R.id.dianliang4);
		
		dl5 = (ImageView)findViewById(R.id.dianliang5);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every case; each case sets only its target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_img_baobei:
			intent.setClass(HomeActivity.this, BabyCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.title_img_set:
			intent.setClass(HomeActivity.this, SetHomeActivity.class);
			startActivity(intent);
			break;
			
		case R.id.MyBottemSearchBtn:// 在线
			long guanjiDate = SheBeiGuanLiActivity.guanjiDate;
			Log.i(TAG, "++++++++++++++++++++++guanjiDate:"+guanjiDate);
			// The shutdown check applies only when a shutdown time is recorded (guanjiDate
			// nonzero) or the last status is "关机"; otherwise the button goes straight to
			// ZaiXianActivity.
			if(guanjiDate!=0||(status!=null&&status.equals("关机"))){
				long current = System.currentTimeMillis();
				Log.i(TAG, "+++++++++++++++++++current:"+current+"guanjiDate:");
				String gj = (String)manager.getContext().getBusinessData("devstatus");
				// Entry is blocked within 180000 ms of the shutdown time or while the stored
				// devstatus is "关机". Example: guanjiDate 100000 ms ago gives 100000 < 180000, so a
				// toast shows; after 200000 ms with devstatus "开机", the activity opens.
				if((current-guanjiDate)<180000||(gj!=null&&gj.equals("关机"))){
					// The static status picks the wording: already off versus still shutting down.
					if(status!=null&&status.equals("关机")){
						Toast.makeText(HomeActivity.this, "设备已关机", 2000).show();
					}else{
						Toast.makeText(HomeActivity.this, "正在关机中", 2000).show();
					}
				}else{
					intent.setClass(HomeActivity.this, ZaiXianActivity.class);
					startActivity(intent);
				}
			}else{
			//在线activity
			intent.setClass(HomeActivity.this, ZaiXianActivity.class);
			startActivity(intent);
			}
			break;
		case R.id.MyBottemTuanBtn:// 记录
			//记录activity
			intent.setClass(HomeActivity.this, JiLuActivity.class);
			startActivity(intent);
			break;
		case R.id.MyBottemCheckinBtn:
			Toast.makeText(HomeActivity.this, "该功能暂时不开放", Toast.LENGTH_LONG).show();
			break;
		case R.id.MyBottemMyBtn:
			Toast.makeText(HomeActivity.this, "该功能暂时不开放", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 获取当前手表是否在线
	 */
	private void device_name( ) throws JSONException, UnsupportedEncodingException{
		// With no connected network, only the UI_REFRESH toast is queued and no request is sent,
		// so errorCode1 keeps its previous value.
		if(!checkNetWork(this)){
			 mHander.sendEmptyMessage(UI_REFRESH);
			}else{
		params3 = new AjaxParams();
		deviceId = (String) manager.getContext().getBusinessData("deviceId");
		Log.i(TAG, "zaixian_newmap=============" + deviceId);
		//添加post参数
		params3.put("deviceId", deviceId);
		fh3 = new FinalHttp();
		//设置请求的cookie
		fh3.configCookieStore(SessionInfo.getCookieStore());
		System.out.println(params3 + "=============session:"
				+ SessionInfo.getCookieStore());

		fh3.post(DEVICENEW_URL, params3,
				new AjaxCallBack<Object>() {

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i(TAG, "设备信息===============" + t);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							errorCode1 = jsonObject.getInt("code");
							// Either callback may finish last, so each checks both codes, and the
							// one that completes second starts polling.
							if(errorCode==2000&&errorCode1==2000){
								getpoll();
							}
							String errorStr = jsonObject.getString("message");
							Log.i(TAG, "返回值" + errorStr);
							// 判断接口返回错误码
							if (errorCode1 == 2000) {
								// The status is stored in three places: the static field, the
								// business data that onClick reads, and the label and button
								// state.
								status = jsonObject.getString("data");
								manager.getContext().addBusinessData("devstatus", status);
								device.setText("手表已"+jsonObject.getString("data"));
								setZaiXianBtn(jsonObject.getString("data"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
			}
	}
	/**
	 * 在线按钮
	 * @param msg 设备状态
	 */
	private void setZaiXianBtn(String msg) {
		// Only these two exact strings change the button; any other value leaves its clickable
		// state, text and icon as they were.
		if(msg!=null && "关机".equals(msg)){
			mMyBottemSearchBtn.setClickable(false);
			mMyBottemSearchTxt.setText("离线");
			mMyBottemSearchImg.setImageDrawable(getResources().getDrawable(R.drawable.lixian));
		}else if(msg!=null &&"开机".equals(msg)){
			mMyBottemSearchBtn.setClickable(true);
			mMyBottemSearchTxt.setText("在线");
			mMyBottemSearchImg.setImageDrawable(getResources().getDrawable(R.drawable.zaixian_selector));
		}
	}
	/**
	 * 获取设备电量
	 */
	private void device_bat( ) throws JSONException, UnsupportedEncodingException{
		// Unlike device_name, no network check is made before this request.
		params = new AjaxParams();
		deviceId1 = (String) manager.getContext().getBusinessData("deviceId");
		Log.i(TAG, "zaixian_newmap=============" + deviceId1);
		//添加post参数
		params.put("deviceId", deviceId1);
		fh = new FinalHttp();
		fh.configCookieStore(SessionInfo.getCookieStore());
		System.out.println(params + "============= session:"
				+ SessionInfo.getCookieStore());

		fh.post(DEVICEBAT_URL, params,
				new AjaxCallBack<Object>() {

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i(TAG, "设备信息===============" + t);
						try {
							JSONObject jsonObject = new JSONObject(t.toString());
							errorCode = jsonObject.getInt("code");
							if(errorCode==2000&&errorCode1==2000){
								getpoll();
							}
							String errorStr = jsonObject.getString("message");
							Log.i(TAG, "返回值" + errorStr);
							// 判断接口返回错误码
							if (errorCode == 2000) {
			// data is parsed as an integer percentage; a non-numeric value throws
			// NumberFormatException, which is not a JSONException.
			int data = Integer.parseInt(jsonObject.getString("data"));
			// All six icons are hidden first, so only the icon for the new level remains visible.
			for (ImageView dl : new ImageView[] { dl0, dl1, dl2, dl3, dl4, dl5 }) dl.setVisibility(View.INVISIBLE);
			// Levels are grouped in steps of 20: 0 or less shows dl0, 1–20 dl1, 21–40 dl2, 41–60
			// dl3, 61–80 dl4 and 81–100 dl5. For example, 55 shows dl3. Above 100 no branch
			// matches, so all icons stay hidden.
			if(data<=0){
				dl0.setVisibility(View.VISIBLE);
			}else if(data>0&&data<=20){
				dl0.setVisibility(View.INVISIBLE);
				dl1.setVisibility(View.VISIBLE);
			}else if(data>20&&data<=40){
				dl1.setVisibility(View.INVISIBLE);
				dl2.setVisibility(View.VISIBLE);
			}else if(data>40&&data<=60){
				dl2.setVisibility(View.INVISIBLE);
				dl3.setVisibility(View.VISIBLE);
			}else if(data>60&&data<=80){
				dl3.setVisibility(View.INVISIBLE);
				dl4.setVisibility(View.VISIBLE);
			}else if(data>80&&data<=100){
				dl4.setVisibility(View.INVISIBLE);
				dl5.setVisibility(View.VISIBLE);
			}
			}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}	
	
	
	/**
	 * Created along with the activity on the main thread, so its messages are handled there and
	 * can touch views.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// handle msg
			switch (msg.what) {
			case CHECK_UPDATE:
				Log.i("docking", "--> check update... ");
				checkUpdate();
				break;
			case POLL_REFRESH:
				 Log.i("docking", "POLL_REFRENSH->");
				try {
					device_name();
					device_bat();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				 // Posted by device_name when no network is connected.
				 case UI_REFRESH:
					 Toast.makeText(HomeActivity.this, "请连接网络", 1500).show();
				     break;
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		// DownloadApk is paused and resumed together with this activity.
		DownloadApk.getInstance(this).onPause();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        DownloadApk.getInstance(this).onResume();
    }
	
	/**
	 * 轮询任务
	 */
	class MyTask extends TimerTask{  
    	  
        /**
         * Runs on the Timer's background thread and repeats both requests; their callbacks then
         * update the label, button and battery icons.
         */
        @Override  
        public void run() {  
        	try {
						device_name();
						device_bat();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
        }  
    }
	private final int MSG_SHOW_UPDATE = 1;
	/**
	 * update相关功能
	 */
	Handler mHandler=new Handler(){  
	    @Override  
	    public void handleMessage(  
	            final Message msg) {  
	        switch(msg.what){  
	            // Reads the url and version strings from the message data and asks the user before
	            // downloading; a message without data shows nothing.
	            case MSG_SHOW_UPDATE: {
	                Bundle bun = msg.getData(); 
	                Log.i("docking", "==========Bundle==========" +  bun);
	                if(null != bun) {
	                    final String url = bun.getString("url");
	                    final String version = bun.getString("version");
	                    Log.i("docking", "==========url===version=======" +  url + "---" + version);
	                    showTips(url, version);
	                }
	                break;  
	            }
	        }  
	    }  
	}; 
	
	private DownloadApk.DownloadListener mDownloadListener = new DownloadApk.DownloadListener() {

		@Override
		public void downloading(String precent) {
			
		}

		@Override
		public void downloadSuccess() {
			
		}

		@Override
		public void downloadFailed() {
			
		}
	};
	
	/**
	 * The listener is set before register; its callbacks here do nothing.
	 */
	private void initDownload() {
		DownloadApk.getInstance(this).setDownloadListener(mDownloadListener);
		DownloadApk.getInstance(this).register();
	}
	
	private void checkUpdate() {
		// Kept in a field so that mAjaxCallBack can compare against it when the response arrives.
		versionCode = getVersion(this);
		AjaxParams params = new AjaxParams();
		params.put("platformType", "ANDROID");
		params.put("versionCode", String.valueOf(versionCode));
		FinalHttp mFinalHttp = new FinalHttp();
		mFinalHttp.configCookieStore(SessionInfo.getCookieStore());
		mFinalHttp.post(Model.UPDATE_URL, params, mAjaxCallBack);
	}
	int versionCode;

	/**
	 * One shared callback for update checks; failures are only logged.
	 */
	private AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			Log.i("docking", "onFailure: " +  t.toString());
		}

		@Override
		public void onSuccess(Object t) {
			Log.i("docking", "onSuccess: " +  t.toString());
			try {
				// Expects a "data" object holding "location" and "version", with version as an
				// integer string; anything else ends in the catch or an exception.
				JSONObject data = new JSONObject(t.toString()).getJSONObject("data");
				String apkurl = data.getString("location");
				int version = Integer.valueOf(data.getString("version"));
				Log.i("docking",
						"versionCode: " + versionCode + "version: "
								+ version);
				// Only a strictly larger server version starts UpdateManager: local 5 against
				// server 6 updates, while 6 against 6 does not.
				if (versionCode < version) {
					UpdateManager download = new UpdateManager(mContext);
					download.checkUpdate(apkurl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * 提示版本更新dialog
	 * @param url
	 * @param version
	 */
	private void showTips(final String url, final String version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("有新的版本需要更新。");
		builder.setTitle("提示");
		// Update passes url and version on to updateVersion; Cancel only closes the dialog.
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				updateVersion(url, version);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * 下载新版本
	 * @param url
	 * @param version
	 */
	private void updateVersion(String url, String version) {
		// A null or empty url is skipped without any message to the user.
		if(!TextUtils.isEmpty(url)) {
			DownloadApk.getInstance(this).download(url, version);
		}
	}
	/**
	 * 判断网络
	 * @param context
	 * @return
	 */
	public static boolean checkNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true at the first network in the CONNECTED state, and false when the service
            // or the list is missing or nothing is connected.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	/**
	 * get VersionCode
	 * @param context
	 * @return
	 */
	public static int getVersion(
			Context context) {
		// 100 is returned when the package lookup fails.
		int versionCode = 100;
		try {
			PackageInfo pi = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
