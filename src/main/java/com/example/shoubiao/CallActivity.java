/*
 * Shows the watch's phone number and offers two actions: dialing the watch directly, or asking the
 * server to have the watch call the parent back. Every input comes from the shared client context:
 * imeiphone for the number, and deviceId, imei and phone for the server request. Earlier screens
 * must therefore have filled those keys. The server request reuses the session cookies and reports
 * its outcome only through toasts.
 */
package com.example.shoubiao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SysApplication;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给手表打电话，或让手表单向聆听（手表回拨家长电话）
 */
public class CallActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "CallActivity";
	private TextView title, phoneTxt;
	private ImageView baobei, set, back;
	private Button call, danxiang;
	private String imeiphone;
	private String DANXIANG_URL = Model.HTTPURL + Model.DANXIANG;
	/**
	 * The app-wide singleton. It is read once in onCreate for the number and again on every listen
	 * request, so the request sends whatever the context holds at the moment of the tap.
	 */
	ClientContextManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_call);
		SysApplication.getInstance().addActivity(this);
		manager = ClientContextManager.getManager(this);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("拨打电话");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		// Read once per creation. If the key was never set, this is null, the label ends in "null"
		// and the dial URI becomes tel:null.
		imeiphone = (String) manager.getContext().getBusinessData("imeiphone");
		phoneTxt = (TextView) findViewById(R.id.call_phone_txt);
		phoneTxt.setText("手表号码  " + imeiphone);
		call = (Button) findViewById(R.id.call_btn);
		call.setOnClickListener(this);
		danxiang = (Button) findViewById(R.id.call_danxiang_btn);
		danxiang.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.call_btn:
			// ACTION_CALL places the call at once instead of opening the dialer, so the app needs
			// the CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + imeiphone)));
			break;
		case R.id.call_danxiang_btn:
			danxiang();
			break;
		default:
			break;
		}
	}

	// 单向聆听
	private void danxiang() {
		AjaxParams params = new AjaxParams();
		// All three values are cast to String from the shared context, so each must have been
		// stored as a String or the cast throws before any request is sent.
		params.put("deviceId", (String) manager.getContext().getBusinessData("deviceId"));
		params.put("imei", (String) manager.getContext().getBusinessData("imei"));
		params.put("phone", (String) manager.getContext().getBusinessData("phone"));
		FinalHttp fh = new FinalHttp();
		fh.configCookieStore(SessionInfo.getCookieStore());
		fh.post(DANXIANG_URL, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "单向聆听===============" + t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// Code 2000 confirms with a fixed toast that the watch will call back, and
					// 5000 shows the server's text. Because message is read before the check, a
					// reply without it goes to the catch even when the code is 2000.
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					if (errorCode == 2000) {
						Toast.makeText(getApplicationContext(), "发送成功，手表将回拨您的电话", Toast.LENGTH_SHORT).show();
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
