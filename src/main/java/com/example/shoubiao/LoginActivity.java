/*
 * Runs the login screen: it fills the phone and password fields from saved preferences, checks for
 * a newer app build, and posts the credentials to the login endpoint. onCreate first clears the
 * session cookies and then builds both FinalHttp clients on SessionInfo's cookie store, so the
 * login call and the update check share one session. The login button is made unclickable on tap,
 * and every exit from handleCreateAccount and user_login that does not throw makes it clickable
 * again. A successful response stores the returned account and device fields in the
 * ClientContextManager context, then opens HomeActivity.
 */
package com.example.shoubiao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.BaseActivity;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SharedPreferenceUtil;
import com.example.shoubiao.util.SysApplication;
import com.example.shoubiao.util.UpdateManager;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button login;
	private TextView nouser, yiyouzhanghao;
	private TextView nopwd;

	ClientContextManager manager = null;
	private ProgressBar mProgressBar;
	
	/** 日志标签 */
	public static final String TAG = "appdev";

	/**
	 * Time of the last back press that showed the exit prompt; 0 means the first press always
	 * prompts.
	 */
	private long exitTime = 0;

	private EditText loginId1, password1;
	/**
	 * Login endpoint, built once from the Model base URL and path when the activity is created.
	 */
	private String LOGIN_URL = Model.HTTPURL + Model.LOGIN;
	private AjaxParams params1;
	private FinalHttp fh1;
	private String loginId = null;
	private String password = null;
	/**
	 * Set by checkUpdate and read later in mAjaxCallBack.onSuccess, so it holds the installed
	 * build number by the time the reply arrives.
	 */
	int versionCode;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		SysApplication.getInstance().addActivity(this);
		mContext = this;

		// 会话信息清空
		SessionInfo.releaseCookieStore();

		// init must run before initData, because initData writes into the EditText fields that
		// init looks up.
		init();
		initData();

		// The login success handler writes into this manager, so it has to be set here, before any
		// login can be sent.
		manager = ClientContextManager.getManager(this);

		checkUpdate();
	}

	/**
	 * Handles the update-check reply: it reads data.location and data.version, and starts a
	 * download only when the server version is higher than the installed one. JSON errors are
	 * printed and the update is skipped.
	 */
	private AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {

		@Override
		public void onSuccess(Object t) {
			Log.i("docking", "onSuccess: " + t.toString());
			try {
				JSONObject data = new JSONObject(t.toString()).getJSONObject("data");
				String apkurl = data.getString("location");
				int version = Integer.valueOf(data.getString("version"));
				Log.i("docking", "versionCode: " + versionCode + "version: " + version);
				// For example, installed 5 and server 6 starts the download; equal or lower
				// versions do nothing.
				if (versionCode < version) {
					UpdateManager download = new UpdateManager(mContext);
					download.checkUpdate(apkurl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			Log.i("docking", "onFailure: " + t.toString());
		}

	};

	/**
	 * Back needs two presses within 2000 ms to exit. A press at 10000 ms shows the prompt and
	 * records the time; a press at 11500 ms is 1500 ms later, so it exits. A press at 12500 ms
	 * would prompt again instead. Back is always consumed, and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (System.currentTimeMillis() - this.exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				this.exitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Closes the activities registered with SysApplication, then broadcasts the exit action to any
	 * receivers listening for it.
	 */
	private void exitApp() {
		SysApplication.getInstance().exit();
		Intent intent = new Intent();
		intent.setAction("net.loonggg.exitapp");
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("-------MainActivity-------->onDestroy()");
	}

	/** 校验输入后登录 */
	private void handleCreateAccount() {
		// onClick has already made the button unclickable, so each validation failure makes it
		// clickable again, or the user could not retry.
		if (TextUtils.isEmpty(loginId1.getText().toString())) {
			Toast.makeText(this, "请输入电话号码！", Toast.LENGTH_LONG).show();
			login.setClickable(true);
		} else if (TextUtils.isEmpty(password1.getText().toString())) {
			Toast.makeText(LoginActivity.this, "请输入密码！", Toast.LENGTH_LONG).show();
			login.setClickable(true);
		} else {
			try {
				// The spinner is shown before the request. Each caught exception hides it again,
				// because no callback will run to do so.
				mProgressBar.setVisibility(View.VISIBLE);
				user_login();
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
			} catch (JSONException e) {

				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
			} catch (NameNotFoundException e) {

				e.printStackTrace();
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/** 初始化 */
	private void init() {
		login = (Button) findViewById(R.id.login_btn);
		SetFontUtil.setfont(this, login);
		login.setOnClickListener(this);

		nouser = (TextView) findViewById(R.id.log_tex_no_user);
		nouser.setOnClickListener(this);
		SetFontUtil.setfont(this, nouser);

		nopwd = (TextView) findViewById(R.id.log_tex_no_pwd);
		SetFontUtil.setfont(this, nopwd);
		nopwd.setOnClickListener(this);

		loginId1 = (EditText) findViewById(R.id.login_edit_phone);
		password1 = (EditText) findViewById(R.id.log_edit_pwd);

		loginId1.requestFocus();
		
		//进度条
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	/** 给控件赋值 */
	private void initData() {
		// 从SharedPreferences 里取出手机号 密码
		String count = SharedPreferenceUtil.getInstance(this).loadCount();
		String pwd = SharedPreferenceUtil.getInstance(this).loadPwd();
		// Fills the fields only when a saved phone number exists. A stored value of "def" is
		// treated the same as no value.
		if (!TextUtils.isEmpty(count) && !"def".equals(count)) {
			loginId1.setText(count);
			password1.setText(pwd);

			// 使光标停留在最后一个字符后面
			int pos = count.length();
			// Puts the cursor after the last character of the pre-filled number, for example at
			// position 11 for an 11-digit number.
			loginId1.setSelection(pos);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_btn:
			// Stops repeat taps while a login is pending. The paths in handleCreateAccount and
			// user_login make it clickable again.
			login.setClickable(false);
			handleCreateAccount();
			break;
		case R.id.log_tex_no_user: // 没有账号
			intent.setClass(LoginActivity.this, BindinActivity.class);
			startActivity(intent);
			// This path finishes the login screen, while the forgot-password path keeps it on the
			// back stack so the user returns here.
			finish();
			break;
		case R.id.log_tex_no_pwd: // 忘记密码
			intent.setClass(this, ForgetPwdActivity.class);
			startActivity(intent);
			break;
		}
	}

	/** 用户登录 */
	private void user_login() throws JSONException,
			UnsupportedEncodingException, NameNotFoundException {
		// 检查网络
        boolean flag = HomeActivity.checkNetWork(LoginActivity.this);
        // With no network, no request is sent, so the button and spinner are reset here.
        if (!flag) {
        		Toast.makeText(this, "请连接网络", 1500).show();
			login.setClickable(true);
			mProgressBar.setVisibility(View.GONE);
        }else{
    		// The credentials are trimmed and kept in fields, because the success callback saves
    		// these exact values later.
    		if (loginId1 != null)
    			loginId = loginId1.getText().toString().trim();
    		if (password1 != null)
    			password = password1.getText().toString().trim();

    		params1 = new AjaxParams();
    		PackageManager packageManager = getPackageManager();// 获取包管理器
    		// The version name is sent as clientVersion; the update check uses the integer
    		// versionCode instead.
    		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);// 获取当前应用的包信息
    		String version = packInfo.versionName;// 获取版本名
    		String clientVersion = version;
    		String clientType = "ANDROID";
    		params1.put("clientType", clientType);
    		params1.put("loginId", loginId);
    		params1.put("password", password);
    		params1.put("clientVersion", clientVersion);

    		fh1 = new FinalHttp();
    		
			// 为FinalHttp配置CookieStore
			fh1.configCookieStore(SessionInfo.getCookieStore());
    		
    		Log.i(TAG, "登录=======JsessionId========" + (SessionInfo.getCookieStore() != null));
    		Log.i(TAG, "params2=============" + loginId);
    		
    		fh1.post(LOGIN_URL, params1, new AjaxCallBack<Object>() {
    			@Override
    			public void onFailure(Throwable t, int errorNo, String strMsg) {
    				super.onFailure(t, errorNo, strMsg);
    				Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
    				login.setClickable(true);
    				mProgressBar.setVisibility(View.GONE);
    			}

    			@Override
    			public void onSuccess(Object t) {
    				super.onSuccess(t);
    				
    				// The button is made clickable again for any reply, including error codes and
    				// JSON that cannot be parsed.
    				login.setClickable(true);
    				Log.i(TAG, "登录===============");
    				try {
    					JSONObject jsonObject = new JSONObject(t.toString());
    					int errorCode = jsonObject.getInt("code");
    					String errorStr = jsonObject.getString("message");
    					Log.i(TAG, "返回值" + errorStr);
    					
    					// Only code 2000 saves the credentials and moves on. Code 5000 shows the
    					// server message, and any other code does nothing but hide the spinner.
    					if (errorCode == 2000) // 表示登陆成功
    					{
    						// 记录登录手机号和密码
    						SharedPreferenceUtil.getInstance(LoginActivity.this).saveCount(loginId);
    						SharedPreferenceUtil.getInstance(LoginActivity.this).savePwd(password);
    						Toast.makeText(LoginActivity.this, "登录成功", 2000).show();
    						// A missing data, device or account object, or a missing key, throws
    						// JSONException. Fields stored before that point stay stored, and no
    						// navigation happens.
    						JSONObject dataStr = jsonObject.getJSONObject("data");
    						JSONObject deviceStr = dataStr.getJSONObject("device");
						
    						/**
    						 * 保存各种ID和loginId，后面请求
    						 * 的时候回传相应的信息。
    						 */
    						manager.getContext().addBusinessData("nickname",dataStr.getString("nickname"));

    						manager.getContext().addBusinessData("deviceId",deviceStr.getString("id"));
    						manager.getContext().addBusinessData("imei",deviceStr.getString("imei"));
    						manager.getContext().addBusinessData("age",deviceStr.getString("age"));
    						manager.getContext().addBusinessData("gender",deviceStr.getString("gender"));
    						manager.getContext().addBusinessData("category",deviceStr.getString("category"));
    						manager.getContext().addBusinessData("availableDate",deviceStr.getString("availableDate"));
						
    						manager.getContext().addBusinessData("createdBy",deviceStr.getString("createdBy"));
    						manager.getContext().addBusinessData("createdDate",deviceStr.getString("createdDate"));
    						manager.getContext().addBusinessData("deleteFlag",deviceStr.getString("deleteFlag"));
    						manager.getContext().addBusinessData("deviceName",deviceStr.getString("deviceName"));
    						manager.getContext().addBusinessData("deviceType",deviceStr.getString("deviceType"));
    						manager.getContext().addBusinessData("deviceVersion", deviceStr.getString("deviceVersion"));
    						manager.getContext().addBusinessData("height",deviceStr.getString("height"));
    						manager.getContext().addBusinessData("imsi",deviceStr.getString("imsi"));
    						manager.getContext().addBusinessData("loginId",deviceStr.getString("loginId"));
    						manager.getContext().addBusinessData("manufacturer",deviceStr.getString("manufacturer"));
    						manager.getContext().addBusinessData("imeiphone",deviceStr.getString("phone"));
    						manager.getContext().addBusinessData("protocolVersion",deviceStr.getString("protocolVersion"));
    						manager.getContext().addBusinessData("softwareVersion", deviceStr.getString("softwareVersion"));
    						manager.getContext().addBusinessData("state",deviceStr.getString("state"));
    						manager.getContext().addBusinessData("updatedBy",deviceStr.getString("updatedBy"));
    						manager.getContext().addBusinessData("updatedDate",deviceStr.getString("updatedDate"));
    						manager.getContext().addBusinessData("weight",deviceStr.getString("weight"));
						
    						manager.getContext().addBusinessData("falloff",deviceStr.getString("falloff"));
    						manager.getContext().addBusinessData("powersave",deviceStr.getString("powersave"));
						
						
    						JSONObject account = dataStr.getJSONObject("account");
    						// These keys (createdBy, createdDate, deleteFlag, loginId, updatedBy,
    						// updatedDate) were already written from the device object above; the
    						// account values are written after them.
    						manager.getContext().addBusinessData("createdBy",account.getString("createdBy"));
    						manager.getContext().addBusinessData("createdDate",account.getString("createdDate"));
    						manager.getContext().addBusinessData("deleteFlag",account.getString("deleteFlag"));
    						manager.getContext().addBusinessData("accountId",account.getString("id"));
    						manager.getContext().addBusinessData("loginId",account.getString("loginId"));
    						manager.getContext().addBusinessData("phone",account.getString("phone"));
    						manager.getContext().addBusinessData("password",account.getString("password"));
    						manager.getContext().addBusinessData("updatedBy",account.getString("updatedBy"));

    						manager.getContext().addBusinessData("updatedDate",account.getString("updatedDate"));
						
    						// 登录成功后跳转到主页

    						Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
    						// finish removes the login screen, so pressing back on the home screen
    						// does not return here.
    						startActivity(intent);
    						finish();

    					} else if (errorCode == 5000) {
    						Toast.makeText(getApplicationContext(),errorStr, Toast.LENGTH_SHORT).show();
    					}
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				// Runs after both a handled reply and a JSON error, so the spinner never stays
    				// visible.
    				mProgressBar.setVisibility(View.GONE);
    			}
    		});
        }
	}

	private void checkUpdate() {
		// versionCode must be stored before the request, because the callback compares the
		// server's version against it.
		versionCode = getVersion(this);
		AjaxParams params = new AjaxParams();
		params.put("platformType", "ANDROID");
		params.put("versionCode", String.valueOf(versionCode));
		FinalHttp mFinalHttp = new FinalHttp();
		mFinalHttp.configCookieStore(SessionInfo.getCookieStore());
		mFinalHttp.post(Model.UPDATE_URL, params, mAjaxCallBack);
	}

	/**
	 * Reads the installed build number from PackageManager; if the package cannot be found, it
	 * falls back to 100.
	 */
	public static int getVersion(Context context) {
		int versionCode;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			versionCode = 100;
		}
		return versionCode;
	}
}
