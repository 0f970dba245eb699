/*
 * Settings screen for the watch's fall-off alert switch and power-save switch. initbtn sets both
 * switch icons from the "falloff" and "powersave" values in the client context. Each switch tap
 * flips its icon pair, records "0" or "1" in the static falloffConfig or powerConfig, and updates
 * the chat library's notification flag. After every click, the back arrow included, tuoluo posts
 * both values with the deviceId. On code 2000, first_login posts the stored credentials again and
 * copies the device's returned falloff and powersave values into the client context, so the next
 * visit shows the server's values.
 */
package com.example.shoubiao.setactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.example.shoubiao.R;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SysApplication;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手表设置页面
 */
public class ShouBiaoSetActivity extends Activity implements OnClickListener {

	public static final String TAG = "shoubiao_debug";
	/**
	 * Set in onCreate before init(). initbtn, tuoluo and first_login read the deviceId, stored
	 * settings and credentials through it.
	 */
	ClientContextManager manager = null;

	private ImageView back;
	private ImageView baobei;
	private TextView title;
	private ImageView set;
	/**
	 * Tapping this row flips the power-save switch. Of shengdian_kai (on) and shengdian_guan
	 * (off), exactly one is visible, and onClick reads that visibility as the current state.
	 */
	private RelativeLayout shengdianmoshilrt;

	/**
	 * The fall-off switch reuses the notification views. The open icon visible means fall-off is
	 * on.
	 */
	private ImageView iv_switch_open_notification;
	private ImageView iv_switch_close_notification;
	private RelativeLayout rl_switch_notification;

	private ImageView shengdian_kai;
	private ImageView shengdian_guan;

	/**
	 * Read once in init. Each toggle changes it and hands it back to EMChatManager.
	 */
	private EMChatOptions chatOptions;

	private AjaxParams params1;
	private FinalHttp fh1;
	private AjaxParams params4;
	private FinalHttp fh4;
	private String deviceId;
	/**
	 * Endpoint that receives both switch values; LOGIN_URL below is used to read them back.
	 */
	private String TUOLUO_URL = Model.HTTPURL + Model.TUOLUO;

	/**
	 * Static. Each visit starts them from the stored values the switches show, when both are
	 * stored; a tap then sets its own.
	 */
	private static String falloffConfig;
	private static String powerConfig;
	private String LOGIN_URL = Model.HTTPURL + Model.LOGIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_shoubiaoset);
		manager = ClientContextManager.getManager(this);
		SysApplication.getInstance().addActivity(this);// activity入栈
		init();
		// Must follow init. init first sets the fall-off icons from the chat notification flag,
		// and initbtn overrides them when both stored values exist.
		initbtn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy...");
	}

	private void init() {
		// 获取控件
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("手表设置");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		// 脱落设置
		rl_switch_notification = (RelativeLayout) findViewById(R.id.rl_switch_notification);
		rl_switch_notification.setOnClickListener(this);
		iv_switch_open_notification = (ImageView) findViewById(R.id.iv_switch_open_notification);
		iv_switch_close_notification = (ImageView) findViewById(R.id.iv_switch_close_notification);

		// 省电模式
		shengdianmoshilrt = (RelativeLayout) findViewById(R.id.shengdianmoshi_rlt);
		shengdianmoshilrt.setOnClickListener(this);
		shengdian_kai = (ImageView) findViewById(R.id.sehngdian_kai);
		shengdian_guan = (ImageView) findViewById(R.id.shengdian_guan);
		chatOptions = EMChatManager.getInstance().getChatOptions();
		// Default fall-off icons come from the chat notification flag. They are kept only if
		// initbtn finds no stored values.
		if (chatOptions.getNotificationEnable()) {
			iv_switch_open_notification.setVisibility(View.VISIBLE);
			iv_switch_close_notification.setVisibility(View.INVISIBLE);
		} else {
			iv_switch_open_notification.setVisibility(View.INVISIBLE);
			iv_switch_close_notification.setVisibility(View.VISIBLE);
		}

	}

	// 初始化按钮的根据脱落配置和省电配置选择状态
	@SuppressLint("ShowToast")
	private void initbtn() {
		// 脱落状态
		Log.i(TAG, "falloff:"
				+ (String) manager.getContext().getBusinessData("falloff"));
		String falloff = (String) manager.getContext().getBusinessData(
				"falloff");
		String powersave = (String) manager.getContext().getBusinessData(
				"powersave");
		// Both values must be stored. Otherwise the static configs keep any values from an earlier
		// visit (null in a new process), the icons stay as init set them, and a toast reports the
		// failure. Example: falloff "1" with powersave null shows the toast and changes nothing.
		if (falloff != null && powersave != null) {
			falloffConfig = falloff;
			powerConfig = powersave;
			// A stored value other than "0" or "1" leaves that switch's icons as they were, while
			// the config field still takes the value.
			if (falloff.equals("0")) {
				iv_switch_open_notification.setVisibility(View.INVISIBLE);
				iv_switch_close_notification.setVisibility(View.VISIBLE);
			} else if (manager.getContext().getBusinessData("falloff")
					.equals("1")) {
				iv_switch_open_notification.setVisibility(View.VISIBLE);
				iv_switch_close_notification.setVisibility(View.INVISIBLE);
			}

			// 省电状态
			Log.i(TAG, "powersave:"
					+ (String) manager.getContext().getBusinessData("powersave"));
			if (powersave.equals("0")) {
				shengdian_kai.setVisibility(View.INVISIBLE);
				shengdian_guan.setVisibility(View.VISIBLE);
			} else if (manager.getContext().getBusinessData("powersave")
					.equals("1")) {
				shengdian_kai.setVisibility(View.VISIBLE);
				shengdian_guan.setVisibility(View.INVISIBLE);
			}
		}else {
			Toast.makeText(ShouBiaoSetActivity.this,"获取状态失败",1500).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回
			finish();
			break;
		// 省电模式
		case R.id.shengdianmoshi_rlt:
			// The visible icon is the current state. With the on icon showing, the tap turns it
			// off and records "0", otherwise it turns it on and records "1".
			if (shengdian_kai.getVisibility() == View.VISIBLE) {
				shengdian_kai.setVisibility(View.INVISIBLE);
				shengdian_guan.setVisibility(View.VISIBLE);
				powerConfig = "0";
				// The chat notification flag follows the fall-off switch, so power-save sets it to
				// what the fall-off icon shows.
				chatOptions.setNotificationEnable(iv_switch_open_notification.getVisibility() == View.VISIBLE);
				// 设置新的chatOptions
				EMChatManager.getInstance().setChatOptions(chatOptions);
			} else {
				shengdian_kai.setVisibility(View.VISIBLE);
				shengdian_guan.setVisibility(View.INVISIBLE);
				powerConfig = "1";// 开启
				chatOptions.setNotificationEnable(iv_switch_open_notification.getVisibility() == View.VISIBLE);
				// 设置新的chatOptions
				EMChatManager.getInstance().setChatOptions(chatOptions);
			}
			break;
		// 脱落设置
		case R.id.rl_switch_notification:
			// Same flip for fall-off, which also sets the chat notification flag directly to the
			// new state.
			if (iv_switch_open_notification.getVisibility() == View.VISIBLE) {
				iv_switch_open_notification.setVisibility(View.INVISIBLE);
				iv_switch_close_notification.setVisibility(View.VISIBLE);
				falloffConfig = "0";// 关闭
				chatOptions.setNotificationEnable(false);
				// 设置新的chatOptions
				EMChatManager.getInstance().setChatOptions(chatOptions);
			} else {
				iv_switch_open_notification.setVisibility(View.VISIBLE);
				iv_switch_close_notification.setVisibility(View.INVISIBLE);
				falloffConfig = "1";// 开启
				chatOptions.setNotificationEnable(true);
				// 设置新的chatOptions
				EMChatManager.getInstance().setChatOptions(chatOptions);
			}
			break;

		default:
			break;
		}

		// Reached after every click, the back arrow and unknown views included. So leaving the
		// screen also resends the current values, even though finish() has already been called.
		try {
			// 脱落设置信息
			tuoluo();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 脱落配置
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	private void tuoluo() throws JSONException, UnsupportedEncodingException {
		params1 = new AjaxParams();
		deviceId = (String) manager.getContext().getBusinessData("deviceId");
		params1.put("deviceId", deviceId);
		// Both values go out on every change, so tapping one switch also resends the other's
		// current value.
		params1.put("falloffConfig", falloffConfig);
		params1.put("powerConfig", powerConfig);
		fh1 = new FinalHttp();
		Log.i(TAG, deviceId + "===" + powerConfig + "===" + falloffConfig);
		fh1.post(TUOLUO_URL, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "脱落设置===============" + t);
				Log.i(TAG, "脱落设置===============" + t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorCode);
					// 2000 triggers first_login to refresh the stored values, and 5000 shows a
					// toast. Other codes and network failures give no feedback.
					if (errorCode == 2000) {
						first_login();
					} else if (errorCode == 5000) {
						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 发送登录信息（修改脱落或者省电配置后要获取脱落信息和省电信息）
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws JSONException
	 */
	private void first_login() throws JSONException,
			UnsupportedEncodingException {
		Log.i(TAG, "登录=======1========");
		params1 = new AjaxParams();
		params4 = new AjaxParams();
		// Credentials come from the client context, so first_login depends on them having been
		// stored there earlier.
		String loginId = (String) manager.getContext().getBusinessData(
				"loginId");
		String password = (String) manager.getContext().getBusinessData(
				"password");
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;

		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The installed package's versionName is sent as clientVersion, along with the fixed
		// client type.
		String version = packInfo.versionName;
		String clientType = "ANDROID";
		params4.put("loginId", loginId);
		params4.put("password", password);
		params4.put("clientVersion", version);
		params4.put("clientType", clientType);
		Log.i(TAG, "登录===============" + loginId + "&&"
				+ version + "&&" + clientType);
		fh4 = new FinalHttp();
		System.out.println("=============objectobject登录");
		fh4.post(LOGIN_URL, params4, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "登录===============" + t);
				Log.i(TAG, "登录===============" + t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					// The reply's "code" is not checked; any reply carrying data.device updates
					// the stored values. A reply without data, device, falloff or powersave throws
					// JSONException, which is printed, and the old values stay.
					JSONObject dataStr = jsonObject.getJSONObject("data");
					Log.i(TAG, "data" + dataStr.toString());
					JSONObject deviceStr = dataStr.getJSONObject("device");
					Log.i(TAG, "device" + deviceStr.toString());
					// These are the values initbtn reads on the next visit. The static configs and
					// this screen's icons are not changed here.
					manager.getContext().addBusinessData("falloff",
							deviceStr.getString("falloff"));
					manager.getContext().addBusinessData("powersave",
							deviceStr.getString("powersave"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
