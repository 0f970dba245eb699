/*
 * Logs in with the stored credentials and, on a successful reply, copies account and device
 * details into the business data of ClientContextManager. user_login reads loginId and password
 * from that store, adds the app's versionName and the fixed client type "ANDROID", and posts them
 * as form fields. The reply is handled in FinalHttp's callback: only code 2000 writes data. A JSON
 * error stops handling, and fields already written stay as they are.
 */
package com.example.shoubiao.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
	public static final String TAG = "loginlog";
	/**
	 * Set in user_login and read again inside the success callback, so it holds whichever manager
	 * was fetched before the post.
	 */
	ClientContextManager manager = null;

	private String LOGIN_URL = Model.HTTPURL + Model.LOGIN;
	private FinalHttp fh1;
	private AjaxParams params1;

	private String loginId, password;

	public void user_login(Context context) {
		manager = ClientContextManager.getManager();
		params1 = new AjaxParams();
		loginId = (String) manager.getContext().getBusinessData("loginId");
		password = (String) manager.getContext().getBusinessData("password");

		// ----------app版本号---------
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// versionName comes from this app's own package info and is sent as clientVersion.
		String clientVersion = packInfo.versionName;
		String clientType = "ANDROID";

		params1.put("loginId", loginId);
		params1.put("password", password);
		params1.put("clientVersion", clientVersion);
		params1.put("clientType", clientType);

		fh1 = new FinalHttp();
		// Logs how many cookies the shared SessionInfo store holds at the time of the login call.
		Log.i(TAG, "登录=======JsessionId========"
				+ SessionInfo.getCookieStore().getCookies().size());
		Log.i(TAG, "params2=============" + loginId);
		fh1.post(LOGIN_URL, params1, new AjaxCallBack<Object>() {
			// 登录
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Only calls super; nothing is reported back to the caller of user_login.
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// The reply text must parse as a JSON object with both "code" and "message",
					// or JSONException ends handling before anything is stored.
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					if (errorCode == 2000) {
						// "data" must hold "nickname", "device" and "account". Every device field
						// is read before the account object, so a missing device field throws
						// before any account value is stored.
						JSONObject dataStr = jsonObject.getJSONObject("data");

						JSONObject deviceStr = dataStr.getJSONObject("device");
						// 设备

						// 添加device信息

						manager.getContext().addBusinessData("nickname",
								dataStr.getString("nickname"));
						// The device id is stored as "deviceId", kept apart from the account id
						// stored as "accountId".
						manager.getContext().addBusinessData("deviceId",
								deviceStr.getString("id"));
						manager.getContext().addBusinessData("imei",
								deviceStr.getString("imei"));
						manager.getContext().addBusinessData("age",
								deviceStr.getString("age"));
						manager.getContext().addBusinessData("category",
								deviceStr.getString("category"));
						manager.getContext().addBusinessData("gender",
								deviceStr.getString("gender"));
						manager.getContext().addBusinessData("availableDate",
								deviceStr.getString("availableDate"));
						manager.getContext().addBusinessData("createdBy",
								deviceStr.getString("createdBy"));
						manager.getContext().addBusinessData("createdDate",
								deviceStr.getString("createdDate"));
						manager.getContext().addBusinessData("deleteFlag",
								deviceStr.getString("deleteFlag"));
						manager.getContext().addBusinessData("deviceName",
								deviceStr.getString("deviceName"));
						manager.getContext().addBusinessData("deviceType",
								deviceStr.getString("deviceType"));
						manager.getContext().addBusinessData("deviceVersion",
								deviceStr.getString("deviceVersion"));
						manager.getContext().addBusinessData("height",
								deviceStr.getString("height"));
						manager.getContext().addBusinessData("imsi",
								deviceStr.getString("imsi"));
						manager.getContext().addBusinessData("loginId",
								deviceStr.getString("loginId"));
						manager.getContext().addBusinessData("manufacturer",
								deviceStr.getString("manufacturer"));
						// The device's "phone" goes under "imeiphone" so it stays apart from the
						// account's "phone" key written below.
						manager.getContext().addBusinessData("imeiphone",
								deviceStr.getString("phone"));
						manager.getContext().addBusinessData("protocolVersion",
								deviceStr.getString("protocolVersion"));
						manager.getContext().addBusinessData("softwareVersion",
								deviceStr.getString("softwareVersion"));
						manager.getContext().addBusinessData("state",
								deviceStr.getString("state"));
						manager.getContext().addBusinessData("updatedBy",
								deviceStr.getString("updatedBy"));
						manager.getContext().addBusinessData("updatedDate",
								deviceStr.getString("updatedDate"));
						manager.getContext().addBusinessData("weight",
								deviceStr.getString("weight"));
						manager.getContext().addBusinessData("falloff",
								deviceStr.getString("falloff"));
						manager.getContext().addBusinessData("powersave",
								deviceStr.getString("powersave"));

						// The keys createdBy, createdDate, deleteFlag, loginId, updatedBy and
						// updatedDate were already written from the device and are written again
						// here from the account. What a repeat key does depends on
						// addBusinessData.
						JSONObject account = dataStr.getJSONObject("account");
						// 账号

						manager.getContext().addBusinessData("createdBy",
								account.getString("createdBy"));
						manager.getContext().addBusinessData("createdDate",
								account.getString("createdDate"));
						manager.getContext().addBusinessData("deleteFlag",
								account.getString("deleteFlag"));
						manager.getContext().addBusinessData("accountId",
								account.getString("id"));
						manager.getContext().addBusinessData("loginId",
								account.getString("loginId"));
						manager.getContext().addBusinessData("phone",
								account.getString("phone"));
						// Written under the same "password" key that user_login read at the start.
						manager.getContext().addBusinessData("password",
								account.getString("password"));
						manager.getContext().addBusinessData("updatedBy",
								account.getString("updatedBy"));
						manager.getContext().addBusinessData("updatedDate",
								account.getString("updatedDate"));
					}

				} catch (JSONException e) {
					// Only printed; values stored before the failing key remain.
					e.printStackTrace();
				}
			}
		});
	}
}
