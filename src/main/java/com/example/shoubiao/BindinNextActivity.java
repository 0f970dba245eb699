/*
 * Lets the user scan a watch's QR code and checks the scanned IMEI with the server before
 * registration goes on. The scan button starts CaptureActivity for a result. onActivityResult
 * shows the IMEI and passes it to verify, which posts it along with the shared session cookies.
 * When the server answers with code 2000, the IMEI is stored under deviceImei in the app-wide
 * client context and RegisterActivity opens, so later screens can read the IMEI from that context
 * instead of from an Intent extra.
 */
package com.example.shoubiao;

import android.content.Intent;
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
import com.example.shoubiao.util.BaseActivity;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;
import com.example.shoubiao.zbar.CaptureActivity;
import com.example.shoubiao.zbar.ZBarConstants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手表：扫描手表二维码得到IMEI，平台验证通过后进入注册
 */
public class BindinNextActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "BindinNextActivity";
	/**
	 * Request code for the scan launch; onActivityResult ignores results that come back with any
	 * other code.
	 */
	private static final int REQUEST_SCAN = 1;
	/**
	 * Built once per instance by joining the server base and the verify path from Model.
	 */
	private String VERIFY_URL = Model.HTTPURL + Model.VERIFYDEVICE;

	private TextView title, imeiText;
	private ImageView back, baobei, set;
	private Button scan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bindin_next);
		SysApplication.getInstance().addActivity(this);
		init();
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("绑定手表");
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		imeiText = (TextView) findViewById(R.id.bindin_next_imei);
		scan = (Button) findViewById(R.id.bindin_next_scan);
		scan.setOnClickListener(this);

		SetFontUtil.setfont(this, scan);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.bindin_next_scan:
			// Started for a result so that the scanned text comes back through onActivityResult
			// rather than through a new instance of this screen.
			startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns early for other request codes and when no Intent came back, because both
		// branches below read extras from data and would throw on null.
		if (requestCode != REQUEST_SCAN || data == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			String imei = data.getStringExtra(ZBarConstants.SCAN_RESULT);
			imeiText.setText(imei);
			verify(imei);
		} else {
			// Any result other than RESULT_OK shows the error text that the scanner put under
			// ERROR_INFO.
			Toast.makeText(getApplicationContext(), data.getStringExtra(ZBarConstants.ERROR_INFO), Toast.LENGTH_SHORT).show();
		}
	}

	// 验证手表IMEI
	private void verify(final String imei) {
		AjaxParams params = new AjaxParams();
		params.put("imei", imei);
		FinalHttp fh = new FinalHttp();
		// Reuses the session's cookie store, so the verify request is sent within the same server
		// session as the login.
		fh.configCookieStore(SessionInfo.getCookieStore());
		fh.post(VERIFY_URL, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getApplicationContext(), "网络出错!", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "onFailure t:" + t + ",errorMsg:" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "验证设备===============" + t);
				try {
					// The body is parsed as JSON. Code 2000 continues to registration, 5000 shows
					// the server's message, and any other code does nothing. A body that is not
					// JSON, or that has no int code, is only printed to the log.
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					if (errorCode == 2000) {
						// Stored in the shared context before the next screen starts, so the IMEI
						// is already there when later screens look it up.
						ClientContextManager.getManager(BindinNextActivity.this).getContext()
								.addBusinessData("deviceImei", imei);
						startActivity(new Intent(BindinNextActivity.this, RegisterActivity.class));
					} else if (errorCode == 5000) {
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
