/*
 * Runs the register-then-login sequence for a phone user paired with a watch. The resend button
 * calls test_phone to request a verification code and starts a 180-second countdown on the shared
 * handler. The register button checks the inputs through handleCreateAccount and checkPassword,
 * then user_register posts the account. A 2000 reply starts loopActivation, which polls the
 * activation endpoint every 10 seconds through handler message 23. Once the device is active,
 * first_login posts the credentials, copies the returned device and account fields into the client
 * context, saves the credentials and opens SetBabyActivity.
 */
package com.example.shoubiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动用户注册
 */
public class RegisterActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * The register button's clickability is the guard against duplicate submissions: onClick
	 * disables it, and each validation failure, reply or timeout path turns it back on.
	 */
	private EditText devicePhone1;
	private Button register;
	public static final String TAG = "RegisterActivity";
	private EditText phone1, pwd, fixpwd;
	private TextView verificationCode1;
	private TextView yiyouzhanghao;
	/** 重新发送的计时秒数 */
	private int mReSendTime = 180;// 倒计时 秒数
	private Button mBtnResend;

	private AjaxParams params, params1;
	private FinalHttp fh, fh1, fh4;

	private ProgressBar mProgressBar;

	ClientContextManager clientContext = null;

	private int pollingCounter = 1;
	/**
	 * Time of the last back press in milliseconds; 0 means the first press always shows the exit
	 * hint.
	 */
	private long exitTime = 0;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * countdown and polling messages run where the views can be touched. what 0 is a countdown
	 * tick and MSG_LOOP_ACTIVATION is one more activation poll.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Each tick subtracts one second and schedules the next tick. Starting at 180, the
				// button shows 179 through 1, and the tick that finds 1 makes it clickable again
				// and resets the count. With the 1.5 s start delay, that is about 180.5 s after
				// the tap.
				if (mReSendTime > 1) {
					mReSendTime -= 1;
					mBtnResend.setText(mReSendTime + "秒");
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					// 可以点击发送短信
					mBtnResend.setClickable(true);
					mReSendTime = 180;
					mBtnResend.setText("重    发");
				}
				break;
			case MSG_LOOP_ACTIVATION:
				loopActivation();
				break;
			}
		}
	};
	/**
	 * Every endpoint is the shared Model base address plus its path constant, fixed when the
	 * activity is built.
	 */
	private String CREATE_URL = Model.HTTPURL + Model.SENDMESSAGENUM;
	private String REGISTER_URL = Model.HTTPURL + Model.REGISTER;
	private String POLL_URL = Model.HTTPURL + Model.POLL;
	private  String LOGIN_URL = Model.HTTPURL + Model.LOGIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		SysApplication.getInstance().addActivity(this);
		init();
		clientContext = ClientContextManager.getManager(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the activities tracked by SysApplication and broadcasts the exit action so other
	 * receivers can react.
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
		// Drops pending countdown ticks and activation polls, so neither fires on this activity
		// after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		System.out.println("-------MainActivity-------->onDestroy()");
	}

	@SuppressLint("ShowToast")
	private void handleCreateAccount() {
		if (TextUtils.isEmpty(phone1.getText().toString())) {
			register.setClickable(true);
			Toast.makeText(this, "请输入电话号码！", 2000).show();
		} else if (TextUtils.isEmpty(verificationCode1.getText().toString())) {
			register.setClickable(true);
			Toast.makeText(this, "请输入验证码！", 2000).show();
		} else {
			int pwdResult = checkPassword();
			if (pwdResult == 1) {
				register.setClickable(true);
				Toast.makeText(this, "两次输入的密码不一致，请确认！", 2000).show();
			} else if (pwdResult == 2) {
				register.setClickable(true);
				Toast.makeText(this, "密码不能为空！", 2000).show();
			} else if (pwdResult == 3) {
				register.setClickable(true);
				Toast.makeText(this, "密码不能小于六位！", 2000).show();
			} else {
				// Only input that passed every earlier check reaches the network request.
				if (TextUtils.isEmpty(devicePhone1.getText().toString())) {
					register.setClickable(true);
					Toast.makeText(this, "手表电话号码不能为空！", 2000).show();
				} else {
					try {
						user_register();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
						mProgressBar.setVisibility(View.GONE);
					} catch (JSONException e1) {
						e1.printStackTrace();
						mProgressBar.setVisibility(View.GONE);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns 0 when valid, 1 when the two entries differ, 2 when both are empty and 3 when
	 * shorter than six characters. Because the mismatch test runs first, an empty pair reaches
	 * code 2 only when both fields are empty. For example, "abc12" typed twice returns 3, and
	 * "abc123" twice returns 0.
	 */
	private int checkPassword() {
		String pwd1 = pwd.getText().toString();
		String pwd2 = fixpwd.getText().toString();
		if (!pwd1.equals(pwd2)) {
			return 1;
		}
		if (TextUtils.isEmpty(pwd1)) {
			return 2;
		}
		if (pwd1.length() < 6 || pwd2.length() < 6) {
			return 3;
		}
		return 0;
	}

	private void init() {
		yiyouzhanghao = (TextView) findViewById(R.id.reg_tex_yiyouzhanghao);
		yiyouzhanghao.setOnClickListener(this);
		phone1 = (EditText) findViewById(R.id.reg_edit_phone1);
		pwd = (EditText) findViewById(R.id.reg_edit_pwd);
		fixpwd = (EditText) findViewById(R.id.reg_edit_fixpwd);
		verificationCode1 = (TextView) findViewById(R.id.reg_edit_yanzheng);
		devicePhone1 = (EditText) findViewById(R.id.reg_edit_sim);
		register = (Button) findViewById(R.id.register_btn);
		register.setOnClickListener(this);
		SetFontUtil.setfont(this, register);
		mBtnResend = (Button) findViewById(R.id.reg_edit_yanzhengnum);
		mBtnResend.setText("发送验证码");
		mBtnResend.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	/**
	 * 点击事件
	 */
	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		// The intent is only used by the login-link branch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.reg_tex_yiyouzhanghao:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.reg_edit_yanzhengnum:
			String phoneStr = phone1.getText().toString();
			if (TextUtils.isEmpty(phoneStr)) {
				Toast.makeText(this, "请输入电话号码！", 2000).show();
			} else {
				// The resend button stays disabled until the countdown ends; the handler is what
				// re-enables it.
				mBtnResend.setClickable(false);
				// The background thread only waits 1.5 s before the first tick. The tick goes
				// through the handler so the button text changes on the handler's thread.
				new Thread() {
					public void run() {// 开启线程
						try {
							sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 通知程序改变重发验证码Button状态
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					};
				}.start();
				try {
					test_phone();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.register_btn:
			register.setClickable(false);
			// Resets the poll counter so each new registration attempt gets the full set of
			// activation polls.
			count = 1;
			handleCreateAccount();

			break;

		default:
			break;
		}
	}

	// 获取验证码
	private void test_phone() throws JSONException,
			UnsupportedEncodingException {
		// Posts the trimmed phone with codeType "0" and the session cookies. The reply's code
		// decides the toast: 2000 means sent and 5000 means failed. Other codes only get logged.
		params = new AjaxParams();
		JSONObject object = new JSONObject();
		String phone = phone1.getText().toString().trim();
		String codeType = "0";
		params.put("phone", phone);
		params.put("codeType", codeType);
		fh = new FinalHttp();
		fh.configCookieStore(SessionInfo.getCookieStore());
		System.out.println(object + "=============objectobject注册");
		fh.post(CREATE_URL, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(RegisterActivity.this.getApplicationContext(),
						"网络出错!", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "onFailure t:" + t.toString() + ",errorMsg:"
						+ strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "验证===============" + t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					// The countdown keeps running whatever the reply is, so a failed send still
					// waits for the timer before it can be retried.
					if (errorCode == 2000) {
						Toast.makeText(
								RegisterActivity.this.getApplicationContext(),
								"验证码已发送", Toast.LENGTH_SHORT).show();
					} else if (errorCode == 5000) {
						Toast.makeText(
								RegisterActivity.this.getApplicationContext(),
								"验证码发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 注册
	 * 
	 * 向平台发送用户注册请求，成功后轮询设备激活状态
	 * 
	 * @throws PackageManager.NameNotFoundException
	 */
	private void user_register() throws JSONException,
			UnsupportedEncodingException, PackageManager.NameNotFoundException {
		// The request carries the user's inputs, the device IMEI read from the client context
		// under "deviceImei", and the installed app's versionName as clientVersion with clientType
		// "ANDROID".
		params1 = new AjaxParams();
		String phone = phone1.getText().toString().trim();
		String password = pwd.getText().toString().trim();
		String verificationCode = verificationCode1.getText().toString().trim();
		String deviceImei = (String) clientContext.getContext()
				.getBusinessData("deviceImei");
		String devicePhone = devicePhone1.getText().toString().trim();
		PackageManager packageManager = this.getPackageManager();
		// Looks up this app's own package, so the version always matches the running install.
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		String clientVersion = version;
		String clientType = "ANDROID";
		params1.put("clientType", clientType);
		params1.put("clientVersion", clientVersion);
		params1.put("phone", phone);
		params1.put("password", password);
		params1.put("verificationCode", verificationCode);
		params1.put("deviceImei", deviceImei);
		params1.put("devicePhone", devicePhone);
		Log.i(TAG, "注册1===============" + phone + "&&"
				+ verificationCode + "&&" + deviceImei + "&&" + devicePhone);
		fh1 = new FinalHttp();
		fh1.configCookieStore(SessionInfo.getCookieStore());
		System.out.println("=============objectobject注册");
		fh1.post(REGISTER_URL, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				register.setClickable(true);
				Toast.makeText(RegisterActivity.this.getApplicationContext(),
						"网络出错!", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "onFailure t:" + t.toString() + ",errorMsg:"
						+ strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				register.setClickable(true);
				Log.i(TAG, "注册1===============" + t);
				Log.i(TAG, "注册===============" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorCode);
					// A 2000 reply shows the progress bar and starts activation polling right
					// away. A 5000 reply shows the server's own message text.
					if (errorCode == 2000) {
						mProgressBar.setVisibility(View.VISIBLE);
						loopActivation();
					} else if (errorCode == 5000) {
						Toast.makeText(
								RegisterActivity.this.getApplicationContext(),
								errorStr, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	// 轮询设备激活状态
	private final int MSG_LOOP_ACTIVATION = 23;
	/**
	 * Number of the current activation poll. It starts at 1, and each 5000 reply below 11
	 * schedules another poll and adds one. The reply that finds count at 11 ends polling, so there
	 * are up to 11 polls about 10 s apart.
	 */
	private int count = 1;

	/**
	 * Each poll posts the stored IMEI on a new FinalHttp with the session cookies. Every poll
	 * reports to the single shared mAjaxCallBack.
	 */
	private void loopActivation() {
		mProgressBar.setVisibility(View.VISIBLE);
		AjaxParams params = new AjaxParams();
		String imei = (String) clientContext.getContext().getBusinessData(
				"deviceImei");
		Log.d("docking", "loopActivation..imei= " + imei);
		params.put("imei", imei);
		FinalHttp mFinalHttp = new FinalHttp();
		mFinalHttp.configCookieStore(SessionInfo.getCookieStore());
		mFinalHttp.post(POLL_URL, params, mAjaxCallBack);
	}

	/**
	 * Shared result handler for all activation polls: 2000 means the device is active and login
	 * follows, and 5000 means not yet, so it retries or times out.
	 */
	private AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {

		@Override
		public void onSuccess(Object t) {
			// Keeps register disabled while polling so a second registration cannot start
			// mid-poll.
			register.setClickable(false);
			Log.d("docking", "success : " + t.toString());
			try {
				JSONObject jsonObject = new JSONObject(t.toString());
				int code = jsonObject.getInt("code");
				jsonObject.getString("message");
				// Only codes 2000 and 5000 are acted on. Any other code leaves the progress bar
				// and button as they are.
				switch (code) {
				case 2000:
					hideLoading();
					// 替换登陆数据
					/* 再次发送POST请求 */
					first_login();
					break;
				case 5000:
					// With count > 10 the wait is over: the spinner is hidden, the button is
					// turned back on and the timeout toast is shown. Otherwise the next poll is
					// scheduled through the handler 10 s later.
					if (count > 10) {
						mProgressBar.setVisibility(View.GONE);
						register.setClickable(true);
						hideLoading();
						Toast.makeText(getApplicationContext(), "用户激活超时",
								Toast.LENGTH_SHORT).show();
					} else {
						handler.sendEmptyMessageDelayed(MSG_LOOP_ACTIVATION,
								10000);
						count++;
						Log.d("docking", "count = " + count);
					}
					break;
				}
			} catch (JSONException e) {
				hideLoading();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				hideLoading();
				e.printStackTrace();
			}
			super.onSuccess(t);
		}

		// Hides the spinner and re-enables register by posting to the handler, so the view changes
		// run on the handler's thread.
		private void hideLoading() {
			handler.post(new Runnable() {
				// 覆盖run()方法
				@Override
				public void run() {
					register.setClickable(true);
					mProgressBar.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.d("docking", "error : " + strMsg);
			// A network failure ends polling with no retry, and it restores the button and spinner
			// on the handler's thread.
			handler.post(new Runnable() {
				// 覆盖run()方法
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
					register.setClickable(true);
					Toast.makeText(getApplicationContext(), "网络出错!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	// 登陆
	private AjaxParams params4;// 网络访问参数
	private String loginId, password;

	/**
	 * Logs in with the phone as loginId and the password just registered, sending the same version
	 * fields as registration. Nothing changes screens unless the reply's code is 2000.
	 */
	private void first_login() throws JSONException,
			UnsupportedEncodingException {
		Log.i(TAG, "登录=======1========");

		params1 = new AjaxParams();
		params4 = new AjaxParams();
		loginId = phone1.getText().toString().trim();
		password = pwd.getText().toString().trim();
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String version = packInfo.versionName;
		String clientVersion = version;
		String clientType = "ANDROID";
		params4.put("loginId", loginId);
		params4.put("password", password);
		params4.put("clientVersion", clientVersion);
		params4.put("clientType", clientType);

		Log.i(TAG, "登录===============" + loginId + "&&"
				+ clientVersion + "&&" + clientType);
		fh4 = new FinalHttp();
		fh4.configCookieStore(SessionInfo.getCookieStore());
		System.out.println("=============objectobject登录");
		fh4.post(LOGIN_URL, params4, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				register.setClickable(true);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "登录===============" + t);
				Log.i(TAG, "登录===============" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);

					JSONObject dataStr = jsonObject.getJSONObject("data");
					Log.i(TAG, "data" + dataStr.toString());
					JSONObject deviceStr = dataStr.getJSONObject("device");
					Log.i(TAG, "device" + deviceStr.toString());
					// Every field read here is required: getString throws JSONException if any key
					// is missing, and then none of the later fields are stored.
					clientContext.getContext().addBusinessData("nickname",
							dataStr.getString("nickname"));
					clientContext.getContext().addBusinessData(
							"deviceId",
							deviceStr.getString("id"));
					clientContext.getContext().addBusinessData(
							"imei",
							deviceStr.getString("imei"));
					clientContext.getContext().addBusinessData(
							"age",
							deviceStr.getString("age"));
					clientContext.getContext().addBusinessData(
							"category",
							deviceStr.getString("category"));
					clientContext.getContext().addBusinessData(
							"gender",
							deviceStr.getString("gender"));
					clientContext.getContext().addBusinessData(
							"availableDate",
							deviceStr.getString("availableDate"));
					clientContext.getContext().addBusinessData(
							"createdBy",
							deviceStr.getString("createdBy"));

					clientContext.getContext().addBusinessData(
							"createdDate",
							deviceStr.getString("createdDate"));
					clientContext.getContext().addBusinessData(
							"deleteFlag",
							deviceStr.getString("deleteFlag"));

					clientContext.getContext().addBusinessData(
							"deviceName",
							deviceStr.getString("deviceName"));

					clientContext.getContext().addBusinessData(
							"deviceType",
							deviceStr.getString("deviceType"));
					clientContext.getContext().addBusinessData(
							"deviceVersion",
							deviceStr.getString("deviceVersion"));

					clientContext.getContext().addBusinessData(
							"height",
							deviceStr.getString("height"));

					clientContext.getContext().addBusinessData(
							"imsi",
							deviceStr.getString("imsi"));

					clientContext.getContext().addBusinessData(
							"loginId",
							deviceStr.getString("loginId"));

					clientContext.getContext().addBusinessData(
							"manufacturer",
							deviceStr.getString("manufacturer"));

					// The device's phone is stored under "imeiphone" so it does not clash with the
					// account's "phone" key written below.
					clientContext.getContext().addBusinessData(
							"imeiphone",
							deviceStr.getString("phone"));

					clientContext.getContext().addBusinessData(
							"protocolVersion",
							deviceStr.getString("protocolVersion"));
					clientContext.getContext().addBusinessData(
							"softwareVersion",
							deviceStr.getString("softwareVersion"));

					clientContext.getContext().addBusinessData("state",
							deviceStr.getString("state"));

					clientContext.getContext().addBusinessData(
							"updatedBy",
							deviceStr.getString("updatedBy"));

					clientContext.getContext().addBusinessData(
							"updatedDate",
							deviceStr.getString("updatedDate"));

					clientContext.getContext().addBusinessData(
							"weight",
							deviceStr.getString("weight"));
					clientContext.getContext().addBusinessData(
							"falloff",
							deviceStr.getString("falloff"));
					clientContext.getContext().addBusinessData(
							"powersave",
							deviceStr.getString("powersave"));

					JSONObject account = dataStr.getJSONObject("account");

					// Account values are written after the device values, so they replace the
					// device's createdBy, createdDate, deleteFlag, loginId, updatedBy and
					// updatedDate under the same keys.
					clientContext.getContext().addBusinessData(
							"createdBy",
							account.getString("createdBy"));
					clientContext.getContext().addBusinessData(
							"createdDate",
							account.getString("createdDate"));
					clientContext.getContext().addBusinessData(
							"deleteFlag",
							account.getString("deleteFlag"));

					clientContext.getContext().addBusinessData(
							"accountId",
							account.getString("id"));
					clientContext.getContext().addBusinessData(
							"loginId",
							account.getString("loginId"));
					clientContext.getContext().addBusinessData("phone",
							account.getString("phone"));

					clientContext.getContext().addBusinessData(
							"password",
							account.getString("password"));

					clientContext.getContext().addBusinessData(
							"updatedBy",
							account.getString("updatedBy"));

					clientContext.getContext().addBusinessData(
							"updatedDate",
							account.getString("updatedDate"));
					// The code is checked only after all fields are stored. On 2000 the loginId
					// and password are saved for later logins and this screen is replaced by
					// SetBabyActivity. On 5000 only the button comes back.
					if (errorCode == 2000) {
						register.setClickable(true);
						SharedPreferenceUtil.getInstance(RegisterActivity.this)
								.saveCount(loginId);
						SharedPreferenceUtil.getInstance(RegisterActivity.this)
								.savePwd(password);
						Intent intent = new Intent(RegisterActivity.this,
								SetBabyActivity.class);
						startActivity(intent);
						finish();
					} else if (errorCode == 5000) {
						register.setClickable(true);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// a failure reply carries no data, so it ends here, before its code is checked
					register.setClickable(true);
					Toast.makeText(RegisterActivity.this.getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

}
