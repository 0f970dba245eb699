/*
 * Lets the user change a phone number: the field is filled from the stored "phone" business data,
 * and the confirm button posts the trimmed number to the server along with the session cookies.
 * onCreate runs the login helper, registers the activity and gets the ClientContextManager, then
 * builds the views before sethint fills the field. This screen differs from the nickname one in
 * three ways. The empty check lives in update_phone, and only the phone is sent. On code 2000 the
 * stored phone is not written back; instead the login helper runs again and the screen closes.
 */
package com.example.shoubiao.setactivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.R;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.LoginUtil;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePhoneActivity extends Activity implements
		android.view.View.OnClickListener {
	private static final String TAG = "chenyuming";
	private ImageView back;
	private TextView title;
	/**
	 * Holds either the stored phone or the fallback prompt, and is used only inside sethint.
	 */
	private String value;
	private Button fix;
	private EditText phone1;
	/** 向服务器提交数据 **/
	private FinalHttp fh1;
	private AjaxParams params1;
	private String deviceId;
	private String phone;
	private String UPDATPHONE_URL = Model.HTTPURL + Model.UPDATPHONE;
	/**
	 * Must be set before sethint, which reads "phone" through its context.
	 */
	ClientContextManager manager = null;
	private ImageView set;
	private ImageView baobei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatephone);
		// 1.调用登陆账号方法
		getLoginData();
		SysApplication.getInstance().addActivity(this);
		manager = ClientContextManager.getManager(this);
		// 2.初始化控件
		init();
		// Runs after init because it writes into phone1, which init looks up.
		sethint();
	}

	/**************************** 调用登陆账号方法 ******************************/
	private void getLoginData() {
		LoginUtil loginUtil = new LoginUtil();
		loginUtil.user_login(this);
	}

	// 初始化控件
	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("修改手机号码");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		fix = (Button) findViewById(R.id.updade_p_fix);
		SetFontUtil.setfont(this, fix);
		fix.setOnClickListener(this);
		phone1 = (EditText) findViewById(R.id.update_edit_phone);
		phone1.requestFocus();
		phone1.setOnClickListener(this);
	}

	private void sethint() {
		value = (String) manager.getContext().getBusinessData("phone");
		if (null != value && !value.equals("")) {
			phone1.setText(value);
			// 光标移动到后面
			CharSequence text = phone1.getText();
			Spannable spanText = (Spannable) text;
			// setText makes the text length equal value.length(), so the cursor goes to the end of
			// the number.
			Selection.setSelection(spanText, value.length());
		} else {
			// The fallback prompt is set as a hint, not as text, so an untouched field stays empty
			// and update_phone refuses it.
			value = "请输入电话号码";
			phone1.setHint(value);
			// 光标移动到后面
			CharSequence text = phone1.getText();
			Spannable spanText = (Spannable) text;
			// With only the hint shown the text is empty, so this places the cursor at 0.
			Selection.setSelection(spanText, text.length());
		}
	}

	// 按钮点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.updade_p_fix:
			try {
				// Input is checked inside update_phone, so this call can return without sending
				// any request.
				update_phone();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**************************** 修改手机号码 *******************************/
	private void update_phone() throws JSONException,
			UnsupportedEncodingException {
		params1 = new AjaxParams();
		// The check runs on the trimmed text, the value actually sent.
		if (TextUtils.isEmpty(phone1.getText().toString().trim())) {
			Toast.makeText(this, "请输入电话号码！", Toast.LENGTH_LONG).show();
		} else {
			// Whitespace-only input is already rejected above, so this trimmed value always has at
			// least one character.
			phone = phone1.getText().toString().trim();
			Log.i(TAG, "修改电话号码参数=============" + phone);
			// Only the phone is sent. Unlike the nickname update, no device id goes with this
			// request.
			params1.put("phone", phone);
			fh1 = new FinalHttp();
			fh1.configCookieStore(SessionInfo.getCookieStore());// 传递Cookie
			System.out.println(params1 + "=============objectobject注册"
					);
			fh1.post(UPDATPHONE_URL, params1, new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Every transport failure gets the same toast. errorNo and strMsg are neither
					// shown nor logged here.
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(getApplicationContext(), "网络异常",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					Log.i(TAG, "修改手机号===============" + t);
					Log.i(TAG, "修改手机号===============" + t.toString());
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(t.toString());
						// A missing "code" or "message" throws JSONException, which is caught
						// below and only prints a stack trace.
						int errorCode = jsonObject.getInt("code");
						String errorStr = jsonObject.getString("message");
						Log.i(TAG, "返回值" + errorStr);
						// Only 2000 and 5000 get a toast. Any other code leaves the screen open
						// without a message.
						if (errorCode == 2000) {
							Toast.makeText(getApplicationContext(), "修改成功",
									Toast.LENGTH_SHORT).show();
							// The new phone is not saved into the business data here. The login
							// helper runs again before the screen closes.
							getLoginData();
							finish();
						} else if (errorCode == 5000) {
							Toast.makeText(getApplicationContext(), "发送失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}
}
