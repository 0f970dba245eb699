/*
 * Resets a forgotten password by SMS code. The code button posts the phone number with codeType 1
 * and starts a countdown driven by the Handler, which relabels the button once a second and makes
 * it clickable again at the end. The confirm button checks the form in a fixed order: phone, code,
 * matching passwords, empty password, at least six characters. If every check passes, it posts the
 * phone, new password and code, and the screen closes on success. Both requests carry the shared
 * session cookies.
 */
package com.example.shoubiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SysApplication;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：手机号、验证码、新密码两次
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "ForgetPwdActivity";
	private TextView title;
	private ImageView baobei, set, back;
	private EditText phone1, code1, pwd, fixpwd;
	private Button mBtnResend, sure;
	/**
	 * Seconds left before another code can be requested. The handler lowers it by one per tick and
	 * puts it back to 180 once it runs out.
	 */
	private int mReSendTime = 180;// 倒计时 秒数
	private String CODE_URL = Model.HTTPURL + Model.SENDMESSAGENUM;
	private String FORGET_URL = Model.HTTPURL + Model.FORGETPWD;

	/**
	 * Each message lowers the count by one, shows it and schedules the next message one second
	 * later. When the count is 1 or less, the button becomes clickable again and both count and
	 * label are reset. Starting from 180, the button shows 179 down to 1 seconds and then the
	 * resend label.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mReSendTime > 1) {
				mReSendTime -= 1;
				mBtnResend.setText(mReSendTime + "秒");
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				mBtnResend.setClickable(true);
				mReSendTime = 180;
				mBtnResend.setText("重    发");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgetpwd);
		SysApplication.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("忘记密码");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		phone1 = (EditText) findViewById(R.id.forget_edit_phone);
		code1 = (EditText) findViewById(R.id.forget_edit_yanzheng);
		pwd = (EditText) findViewById(R.id.forget_edit_pwd);
		fixpwd = (EditText) findViewById(R.id.forget_edit_fixpwd);
		mBtnResend = (Button) findViewById(R.id.forget_btn_yanzhengnum);
		mBtnResend.setOnClickListener(this);
		sure = (Button) findViewById(R.id.forget_btn);
		sure.setOnClickListener(this);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.forget_btn_yanzhengnum:
			if (TextUtils.isEmpty(phone1.getText().toString())) {
				Toast.makeText(this, "请输入电话号码！", 2000).show();
			} else {
				// The button is made unclickable until the countdown finishes. The first tick
				// arrives 1.5 seconds after the tap, and then one arrives each second.
				mBtnResend.setClickable(false);
				handler.sendEmptyMessageDelayed(0, 1500);
				send_code();
			}
			break;
		case R.id.forget_btn:
			// The checks run in this order, so a mismatch is reported before an empty or short
			// password. Two empty passwords match each other and then fail the empty check.
			String pwd1 = pwd.getText().toString();
			if (TextUtils.isEmpty(phone1.getText().toString())) {
				Toast.makeText(this, "请输入电话号码！", 2000).show();
			} else if (TextUtils.isEmpty(code1.getText().toString())) {
				Toast.makeText(this, "请输入验证码！", 2000).show();
			} else if (!pwd1.equals(fixpwd.getText().toString())) {
				Toast.makeText(this, "两次输入的密码不一致，请确认！", 2000).show();
			} else if (TextUtils.isEmpty(pwd1)) {
				Toast.makeText(this, "密码不能为空！", 2000).show();
			} else if (pwd1.length() < 6) {
				Toast.makeText(this, "密码不能小于六位！", 2000).show();
			} else {
				// Kept unclickable while the request is in flight; both callbacks of reset_pwd
				// make it clickable again.
				sure.setClickable(false);
				reset_pwd();
			}
			break;
		default:
			break;
		}
	}

	// 获取验证码
	private void send_code() {
		AjaxParams params = new AjaxParams();
		params.put("phone", phone1.getText().toString().trim());
		params.put("codeType", "1");
		FinalHttp fh = new FinalHttp();
		fh.configCookieStore(SessionInfo.getCookieStore());
		fh.post(CODE_URL, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getApplicationContext(), "网络出错!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "验证===============" + t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					// Only codes 2000 and 5000 produce a toast. Other codes and non-JSON replies
					// show nothing, and the countdown keeps running either way.
					if (errorCode == 2000) {
						Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
					} else if (errorCode == 5000) {
						Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 重置密码
	private void reset_pwd() {
		AjaxParams params = new AjaxParams();
		params.put("phone", phone1.getText().toString().trim());
		// Values are trimmed here, while the match and length checks in onClick ran on the text
		// exactly as typed.
		params.put("password", pwd.getText().toString().trim());
		params.put("verificationCode", code1.getText().toString().trim());
		FinalHttp fh = new FinalHttp();
		fh.configCookieStore(SessionInfo.getCookieStore());
		fh.post(FORGET_URL, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				sure.setClickable(true);
				Toast.makeText(getApplicationContext(), "网络出错!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				sure.setClickable(true);
				Log.i(TAG, "重置密码===============" + t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					// message is read before the code is checked, so a reply without it lands in
					// the catch and the screen stays open.
					String errorStr = jsonObject.getString("message");
					if (errorCode == 2000) {
						Toast.makeText(getApplicationContext(), "密码重置成功", Toast.LENGTH_SHORT).show();
						// Closing the screen takes the user back to whichever screen opened it.
						finish();
					} else if (errorCode == 5000) {
						Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
