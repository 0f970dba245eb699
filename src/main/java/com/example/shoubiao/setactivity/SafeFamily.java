/*
 * Lets the user edit or add a safe area. Tapping the area's text opens an action sheet whose edit
 * item posts the fence to the update endpoint, and tapping the add text posts it to the add
 * endpoint. Both requests read the same six values (imei, fenceSid, fenceName, latitude,
 * longitude, radius) from the business data held by ClientContextManager, keep them in shared
 * fields, and send them as form parameters through FinalHttp. Each response is parsed as JSON and
 * reported with a toast by its code, and a successful add also opens SafeActivity.
 */
package com.example.shoubiao.setactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.R;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.dialog.HeadDialog;
import com.example.shoubiao.dialog.HeadDialog.OnSheetItemClickListener;
import com.example.shoubiao.dialog.HeadDialog.SheetItemColor;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SysApplication;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeFamily extends Activity implements OnClickListener {
	private TextView title;// 头部标题
	private ImageView back;// 头部返回
	private ImageView baobei;
	private ImageView set;// 设置
	private ImageView guanji;// 关机
	private ImageView sure;
	private ImageView jiebang;// 解绑
	private TextView add;
	private TextView family;
	/**
	 * Assigned in onCreate after init(). update_map and add_fence dereference it, so it must be
	 * set before any click reaches them.
	 */
	ClientContextManager manager = null;
	private static final String TAG = "SafeFamilyTag";
	/**
	 * Both URLs are joined once, when the activity object is built, from the base address and path
	 * constants in Model.
	 */
	private String UPDATE_FENCE = Model.HTTPURL+Model.UPDATEFENCE;
	private String ADD_FENCE = Model.HTTPURL+Model.ADDFENCE;

	/**
	 * Each kind of request has its own params and FinalHttp, and both are replaced on every call,
	 * so these fields only refer to the most recent request.
	 */
	private AjaxParams params1;
	private AjaxParams params2;
	/**
	 * Shared by update_map and add_fence. Each call reloads all six values, so the fields hold
	 * whatever the last request sent.
	 */
	private String fenceSid;
	private String imei;
	private String fenceName;
	private String latitude;
	private String longitude;
	private String radius;

	private FinalHttp fh1;
	private FinalHttp fh2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_safefamily);
		SysApplication.getInstance().addActivity(this);
		init();
		// 获取上下文管理器
		manager = ClientContextManager.getManager(SafeFamily.this);
	}

	@SuppressLint({ "ResourceAsColor", "WrongConstant" })
	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("安全区域");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		sure = (ImageView) findViewById(R.id.title_sure);
		//add一个安全区域
		add = (TextView) findViewById(R.id.safe_family_add);
		add.setOnClickListener(this);
		family = (TextView) findViewById(R.id.safe_family_txt);
		family.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.safe_family_txt:
			// The action sheet can be dismissed with back or an outside tap. Exceptions from
			// update_map are caught and printed here, so the sheet callback itself never throws
			// them.
			new HeadDialog(this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("编辑此安全区域", SheetItemColor.Red, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							try {
								update_map();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).addSheetItem("删除此安全区域", SheetItemColor.Red, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
						}
					}).show();

			break;
		case R.id.safe_family_add:
			try {
				// If building the request throws, the stack trace is printed and the click ends
				// without a toast, since only the network callbacks show toasts.
				add_fence();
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

	// 编辑安全区域
	private void update_map() throws JSONException, UnsupportedEncodingException {
		params1 = new AjaxParams();
		// Each value is cast to String. A value stored as another type throws ClassCastException,
		// which neither catch block in onClick handles.
		fenceSid = (String) manager.getContext().getBusinessData("fenceSid");
		imei = (String) manager.getContext().getBusinessData("imei");
		fenceName = (String) manager.getContext().getBusinessData("fenceName");
		latitude = (String) manager.getContext().getBusinessData("latitude");
		longitude = (String) manager.getContext().getBusinessData("longitude");
		radius = (String) manager.getContext().getBusinessData("radius");
		Log.i(TAG, "编辑_SHUTDOWN=============" + imei + "---" + fenceSid + "---"
				+ fenceName + "---" + latitude + "---" + longitude + "---"
				+ radius);

		params1.put("imei", imei);
		params1.put("fenceSid", fenceSid);
		params1.put("fenceName", fenceName);
		params1.put("latitude", latitude);
		params1.put("longitude", longitude);
		params1.put("radius", radius);
		fh1 = new FinalHttp();
		System.out.println(params1 + "=============objectobject注册");
		// post works asynchronously, so the outcome arrives through the callback below rather than
		// as a return value.
		fh1.post(UPDATE_FENCE, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Every transport failure shows the same toast, whatever errorNo or strMsg hold.
				Toast.makeText(SafeFamily.this.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
			@SuppressLint("WrongConstant")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "编辑_SHUTDOWN===============" + t);
				Log.i(TAG, "编辑_SHUTDOWN===============" + t.toString());
				JSONObject jsonObject;
				try {
					// The body is parsed as JSON text. If it is not JSON, or lacks "code" or
					// "message", the JSONException is caught and printed and no toast appears.
					jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					// Only two codes give feedback: a body like {"code":2000,"message":"..."}
					// shows the first toast, 5000 shows the second, and any other code is only
					// logged.
					if (errorCode == 2000) {
						Toast.makeText(SafeFamily.this.getApplicationContext(),
								"发送成功", Toast.LENGTH_SHORT).show();
					} else if (errorCode == 5000) {
						Toast.makeText(SafeFamily.this.getApplicationContext(),
								"发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 添加安全区域
	private void add_fence() throws JSONException, UnsupportedEncodingException {
		params2 = new AjaxParams();
		// Reads the same six values as update_map, fresh at the moment of the tap, so an add sends
		// whatever business data is current then.
		fenceSid = (String) manager.getContext().getBusinessData("fenceSid");
		imei = (String) manager.getContext().getBusinessData("imei");
		fenceName = (String) manager.getContext().getBusinessData("fenceName");
		latitude = (String) manager.getContext().getBusinessData("latitude");
		longitude = (String) manager.getContext().getBusinessData("longitude");
		radius = (String) manager.getContext().getBusinessData("radius");
		Log.i(TAG, "编辑_SHUTDOWN=============" + imei + "---" + fenceSid + "---"
				+ fenceName + "---" + latitude + "---" + longitude + "---"
				+ radius);

		params2.put("imei", imei);
		params2.put("fenceSid", fenceSid);
		params2.put("fenceName", fenceName);
		params2.put("latitude", latitude);
		params2.put("longitude", longitude);
		params2.put("radius", radius);
		fh2 = new FinalHttp();
		System.out.println(params2 + "=============objectobject注册");
		// 添加
		fh2.post(ADD_FENCE, params2, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(SafeFamily.this.getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
			@SuppressLint("WrongConstant")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "添加_SHUTDOWN===============" + t);
				Log.i(TAG, "添加_SHUTDOWN===============" + t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					// On code 2000 the toast is shown and SafeActivity is started on top. finish()
					// is not called, so this screen stays on the back stack.
					if (errorCode == 2000) {
						Toast.makeText(SafeFamily.this.getApplicationContext(),
								"发送成功", Toast.LENGTH_SHORT).show();
						// 添加成功后打开SafeActivity
						Intent intent2 = new Intent(SafeFamily.this,
								SafeActivity.class);
						startActivity(intent2);
					} else if (errorCode == 5000) {
						Toast.makeText(SafeFamily.this.getApplicationContext(),
								"发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
