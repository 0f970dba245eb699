/*
 * Shows the splash screen for 1.5 seconds and then routes the user: to the navigation screen on
 * the very first launch, otherwise into an automatic login with the stored account. The delayed
 * message posted in onCreate drives handleMessage. That handler calls isFristRun, then
 * isFristlogin, which loads loginId and password into fields, then user_login, which posts them
 * with the app version. The login reply picks the next screen: HomeActivity after the profile and
 * device data are cached in the ClientContextManager, or LoginActivity on any failure. Pressing
 * back twice within two seconds broadcasts an exit action.
 */
package com.example.shoubiao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.BaseActivity;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SharedPreferenceUtil;
import com.example.shoubiao.util.SysApplication;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomActivity extends BaseActivity {
	public static final String TAG="welcomelog";
	private FinalHttp fh1;
	private AjaxParams params1;
	private String loginId;
	private String password;
	ClientContextManager manager=null;
	// 记录用户首次点击返回键的时间
	private long exitTime = 0;
	/**
	 * Runs on the thread that created the activity. Only what 1, posted once from onCreate, does
	 * anything. If this is not the first run and no account is stored, nothing is started and the
	 * splash stays shown.
	 */
	Handler hand=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//判断是不是首次运行
	    	if (isFristRun()) {
				Intent intent = new Intent(WelcomActivity.this,
						NavigatActivity.class);
				startActivity(intent);
				finish();
	    	}else{
	    		//不是第一次运行
	    		if(isFristlogin()){
	    		// isFristlogin must run before user_login because it is what fills loginId and
	    		// password.
	    		try {
	    			//自动登录
					user_login();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	

	    		}
	    	
	    	}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 登录接口
	 */
	private String LOGIN_URL=Model.HTTPURL+Model.LOGIN;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		SysApplication.getInstance().addActivity(this);
		manager=ClientContextManager.getManager(this);
		ShCrashHandler crashHandler = ShCrashHandler.getInstance();  
		    //注册crashHandler  
		crashHandler.init(getApplicationContext()); 
		Message msg=new Message();
		msg.what=1;
	// The 1500 ms delay is how long the splash stays visible; onDestroy drops the message if the
	// activity goes away first.
	hand.sendMessageDelayed(msg, 1500);
	}

		@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// exitTime starts at 0, so the first press always shows the hint. For example, presses
			// at t and t+1500 ms exit, while a second press at t+2500 ms only shows the hint again
			// and restarts the window.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			// Back is always consumed, so it never closes this screen directly.
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	private void exitApp() {
		Intent intent = new Intent();
		// Exit only sends the broadcast; this activity is not finished here.
		intent.setAction("net.loonggg.exitapp");
		sendBroadcast(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing message 1 keeps handleMessage from starting another screen after this one is
		// destroyed.
		hand.removeMessages(1);
		System.out.println("-------MainActivity-------->onDestroy()");
	}
    /**
     * 是否首次运行
     */
    private boolean isFristRun(){
    	boolean isFirstRun = false;
    	SharedPreferences sharedPreferences = getSharedPreferences("share",
				MODE_PRIVATE);
		// The default true means a missing key counts as first run. The flag is cleared at once,
		// so only the first call ever returns true, even if the user leaves before moving on.
		boolean isFirstRun1 = sharedPreferences.getBoolean("isFirstRun", true);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (isFirstRun1) {
	    	isFirstRun=true;
			editor.putBoolean("isFirstRun", false);
			editor.commit();
		}
		return isFirstRun;
    }
    //读取保存的账号和密码
	private boolean isFristlogin(){
		String count=SharedPreferenceUtil.getInstance(this).loadCount();
		String pwd=SharedPreferenceUtil.getInstance(this).loadPwd();
		// A null account or password means nothing is stored, so no automatic login is tried.
		if(count == null || pwd == null){
			return false;
		}else{
			// An empty or "def" account still returns true but leaves loginId and password as they
			// were, so user_login posts whatever those fields already hold.
			if(TextUtils.isEmpty(count)||"def".equals(count)){
				return true;
			}
		 loginId=count;
		 password=pwd;
		}
		return true;
	}
    /**
     * Sends loginId, password, the installed versionName and the fixed client type ANDROID as a
     * POST form to LOGIN_URL. It uses the cookie store from SessionInfo for the request.
     */
    private void user_login() throws JSONException, UnsupportedEncodingException {
		params1 = new AjaxParams();
		PackageManager packageManager = getPackageManager();  
		PackageInfo packInfo = null;    
		try {    
		    packInfo = packageManager.getPackageInfo(getPackageName(), 0);    
		} catch (PackageManager.NameNotFoundException e) {    
		    e.printStackTrace(); 
		}    
		String clientVersion=packInfo.versionName;
		String clientType="ANDROID";
		params1.put("loginId", loginId);
		params1.put("password", password);
		params1.put("clientVersion", clientVersion);
		params1.put("clientType", clientType);
		fh1 = new FinalHttp();
		// 设置超时时间
		fh1.configTimeout(6000);
		fh1.configCookieStore(SessionInfo.getCookieStore());
		Log.i(TAG, "params2=============loginId="+loginId);
		fh1.post(LOGIN_URL, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				//自动登录失败，然后跳到手动登录界面
				Intent intentl = new Intent(WelcomActivity.this,
						LoginActivity.class);
				intentl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentl);
				finish();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "登录==============="+t);
				Log.i(TAG, "登录==============="+t.toString());
				try {
					// The reply must be a JSON object with an int code and a string message. A
					// missing field or a non-JSON body throws and lands in the catch, which opens
					// LoginActivity.
					JSONObject jsonObject=new JSONObject(t.toString());	
					int errorCode =jsonObject.getInt("code");
					String errorStr=jsonObject.getString("message");
					Log.i(TAG, "返回值"+errorStr);
					// Only code 2000 counts as success; any other code shows the server message
					// and goes to manual login.
					if (errorCode==2000) {
						Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
						// Every getString below is required. One absent key in data, device or
						// account aborts the caching midway and reaches LoginActivity through the
						// catch, with the keys written so far kept.
						JSONObject dataStr=jsonObject.getJSONObject("data");
						JSONObject deviceStr=dataStr.getJSONObject("device");
						//缓存数据
						manager.getContext().addBusinessData("nickname", dataStr.getString("nickname"));
						manager.getContext().addBusinessData("deviceId", deviceStr.getString("id"));
						manager.getContext().addBusinessData("imei", deviceStr.getString("imei"));
						//缓存设备数据
						manager.getContext().addBusinessData("age", deviceStr.getString("age"));
						manager.getContext().addBusinessData("category", deviceStr.getString("category"));
						manager.getContext().addBusinessData("gender", deviceStr.getString("gender"));
						manager.getContext().addBusinessData("availableDate", deviceStr.getString("availableDate"));
						manager.getContext().addBusinessData("createdBy", deviceStr.getString("createdBy"));
						manager.getContext().addBusinessData("createdDate", deviceStr.getString("createdDate"));
						manager.getContext().addBusinessData("deleteFlag", deviceStr.getString("deleteFlag"));
						manager.getContext().addBusinessData("deviceName", deviceStr.getString("deviceName"));
						manager.getContext().addBusinessData("deviceType", deviceStr.getString("deviceType"));
						manager.getContext().addBusinessData("deviceVersion", deviceStr.getString("deviceVersion"));
						manager.getContext().addBusinessData("height", deviceStr.getString("height"));
						manager.getContext().addBusinessData("imsi", deviceStr.getString("imsi"));
						manager.getContext().addBusinessData("loginId", deviceStr.getString("loginId"));
						manager.getContext().addBusinessData("manufacturer", deviceStr.getString("manufacturer"));
						// The device phone is stored as imeiphone so it is kept apart from the
						// account phone stored later.
						manager.getContext().addBusinessData("imeiphone", deviceStr.getString("phone"));
						manager.getContext().addBusinessData("protocolVersion", deviceStr.getString("protocolVersion"));
						manager.getContext().addBusinessData("softwareVersion", deviceStr.getString("softwareVersion"));
						manager.getContext().addBusinessData("state", deviceStr.getString("state"));
						manager.getContext().addBusinessData("updatedBy", deviceStr.getString("updatedBy"));
						manager.getContext().addBusinessData("updatedDate", deviceStr.getString("updatedDate"));
						manager.getContext().addBusinessData("weight", deviceStr.getString("weight"));
						manager.getContext().addBusinessData("falloff", deviceStr.getString("falloff"));
						manager.getContext().addBusinessData("powersave", deviceStr.getString("powersave"));
						//缓存用户的id和其他账号信息
						JSONObject account = dataStr.getJSONObject("account");
						// createdBy, createdDate, deleteFlag, loginId, updatedBy and updatedDate
						// were already set from device above; they are written again here with the
						// account values, which come last.
						manager.getContext().addBusinessData("createdBy", account.getString("createdBy"));
						manager.getContext().addBusinessData("createdDate", account.getString("createdDate"));
						manager.getContext().addBusinessData("deleteFlag", account.getString("deleteFlag"));
						manager.getContext().addBusinessData("accountId", account.getString("id"));
						manager.getContext().addBusinessData("loginId", account.getString("loginId"));
						manager.getContext().addBusinessData("phone", account.getString("phone"));
						manager.getContext().addBusinessData("password", account.getString("password"));
						manager.getContext().addBusinessData("updatedBy", account.getString("updatedBy"));
						manager.getContext().addBusinessData("updatedDate", account.getString("updatedDate"));
						Intent intent1 = new Intent(WelcomActivity.this,
								HomeActivity.class);
						startActivity(intent1);
						finish();
					}else {
						Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
						Intent intentl = new Intent(WelcomActivity.this,
								LoginActivity.class);
						intentl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentl);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the other paths to LoginActivity, this one sets no NEW_TASK flag.
					startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
					finish();
				}
			}
		});		
	}
}
