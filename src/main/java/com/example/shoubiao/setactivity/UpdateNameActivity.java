/*
 * Lets the user change a device nickname: the screen fills the field from the stored business
 * data, and the confirm button posts the trimmed text and the stored device id to the server.
 * onCreate runs the login helper and gets the ClientContextManager before building the views.
 * sethint then reads from that manager, so both the views and the manager must be ready before it
 * runs. The server reply is parsed in the post callback. Only code 2000 writes the new nickname
 * back into the shared business data and closes the screen, so later reads of "nickname" see the
 * change.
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

public class UpdateNameActivity extends Activity implements
		android.view.View.OnClickListener {
	private static final String TAG = "chenyuming";
	private ImageView back;
	private TextView title;
	/**
	 * Holds either the stored nickname or the fallback hint word, and is used only inside sethint.
	 */
	private String value;
	private Button fix;
	private EditText name;
	private ImageView baobei;
	private ImageView set;

	/** 向服务器提交数据 **/
	private FinalHttp fh1;
	private AjaxParams params1;
	private String deviceId;
	/**
	 * Set just before the post and read again in the success callback, which stores it as the new
	 * nickname.
	 */
	private String nickname;
	private String UPDATANAME_URL = Model.HTTPURL + Model.UPDATANAME;
	/**
	 * Assigned in onCreate before sethint and any click. Both sethint and update_name read through
	 * its context, so it must be non-null by then.
	 */
	ClientContextManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatename);
		// 1.调用登陆账号方法
		getLoginData();
		manager = ClientContextManager.getManager(this);
		SysApplication.getInstance().addActivity(this);
		// 2.初始化控件
		init();
		// Must run after init, because it writes into the name field that init looks up.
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
		title.setText("修改昵称");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		fix = (Button) findViewById(R.id.updade_fix);
		SetFontUtil.setfont(this, fix);
		fix.setOnClickListener(this);
		name = (EditText) findViewById(R.id.update_edit_name);
		name.requestFocus();
		name.setOnClickListener(this);
	}

	private void sethint() {
		// When no nickname is stored, the fallback word is set as a hint, not as text, so an
		// untouched field stays empty and the empty check in onClick refuses it.
		value = (String) manager.getContext().getBusinessData("nickname");
		if (null != value && !value.equals("")) {
			name.setText(value);
			// 光标移动到后面
			CharSequence text = name.getText();
			Spannable spanText = (Spannable) text;
			// After setText, the text length equals value.length(), so the cursor lands after the
			// last character. The Spannable cast holds because the text of an EditText is an
			// Editable.
			Selection.setSelection(spanText, value.length());
		} else {
			value = "昵称";
			name.setHint(value);
			// 光标移动到后面
			CharSequence text = name.getText();
			Spannable spanText = (Spannable) text;
			// Only a hint is shown here, so the text is empty and the cursor is placed at 0.
			Selection.setSelection(spanText, text.length());
		}
	}

	// 按钮点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.updade_fix:
			// Whitespace-only input counts as empty, which matches the trimmed value update_name
			// sends. For example, three spaces shows the toast and sends nothing.
			if (TextUtils.isEmpty(name.getText().toString().trim())) {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
			} else {
				try {
					update_name();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**************************** 修改昵称 *******************************/
	private void update_name() throws JSONException,
			UnsupportedEncodingException {
		params1 = new AjaxParams();
		// deviceId is read from the shared business data at click time and is sent as stored, with
		// no check.
		deviceId = (String) manager.getContext().getBusinessData("deviceId");
		nickname = name.getText().toString().trim();
		Log.i(TAG, "zaixian_newmap=============" + deviceId + "&" + nickname);
		params1.put("deviceId", deviceId);
		params1.put("nickname", nickname);
		fh1 = new FinalHttp();
		// Uses the cookie store held by SessionInfo, so the request goes out with the current
		// session's cookies.
		fh1.configCookieStore(SessionInfo.getCookieStore());// 传递Cookie
		System.out.println(params1 + "=============objectobject注册"
				);
		fh1.post(UPDATANAME_URL, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i(TAG, "onFailure:errorNo=" + errorNo + " strMsg=" + strMsg);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "修改昵称===============" + t);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					// getInt and getString throw JSONException when "code" or "message" is
					// missing. That lands in the catch below, and the user sees no message.
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "onSuccess:" + errorStr);
					// Only 2000 counts as success and 5000 as failure. Any other code shows
					// nothing and leaves the screen open.
					if (errorCode == 2000) {
						Toast.makeText(getApplicationContext(), "修改成功",
								Toast.LENGTH_SHORT).show();
						// Writing the sent nickname back keeps the stored value in step with the
						// server, so reopening this screen fills in the new name.
						manager.getContext().addBusinessData("nickname",
								nickname);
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
