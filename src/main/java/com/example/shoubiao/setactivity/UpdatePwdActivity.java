/*
 * A password-change screen that checks the old, new and confirm fields locally, posts the old and
 * new password to the update endpoint, and then logs in again with the new password to refresh the
 * session's business data. The click on the fix button drives the flow: handleCreateAccount runs
 * the checks in order, update_pwd sends the change, and its success callback calls user_login. The
 * oldPwd and newPwd fields carry the submitted values from update_pwd into both asynchronous
 * callbacks. The manager's business data is read for the current password and loginId, then
 * overwritten from the login response.
 */
package com.example.shoubiao.setactivity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

public class UpdatePwdActivity extends Activity  implements View.OnClickListener{

	private static final String TAG = "devlog";
	/**
	 * Assigned in onCreate and used by onoldpwd and user_login to read and write session business
	 * data such as "password" and "loginId".
	 */
	ClientContextManager manager = null;
	private TextView title;
	private Button fix;
	private EditText oldpwd;
	private EditText newpwd;
	private EditText fixpwd;
	private ImageView back;
	private ImageView baobei,set;

	/**
	 * Filled in update_pwd so the later callbacks and user_login use the values that were
	 * submitted, not what the fields hold by then.
	 */
	private String oldPwd;
	private String newPwd;

	private String UPDATPWD_URL = Model.HTTPURL + Model.UPDATPWD;
	private String LOGIN_URL=Model.HTTPURL + Model.LOGIN;

	/**
	 * The first pair serves the password update and the second serves the follow-up login; each is
	 * recreated on every call.
	 */
	private FinalHttp fh1;
	private AjaxParams params1;
	private FinalHttp fh2;
	private AjaxParams params2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updatepwd);
		SysApplication.getInstance().addActivity(this);
		init();
		manager = ClientContextManager.getManager(this);
	}
	/**
	 * 初始化
	 */
	private void init() {
		title = (TextView)findViewById(R.id.title_txt);
		title.setText("修改密码");
		baobei = (ImageView) this.findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set =(ImageView) this.findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		fix = (Button)findViewById(R.id.updade_fixpwd_btn);
		SetFontUtil.setfont(this, fix);
		fix.setOnClickListener(this);
		oldpwd  = (EditText)findViewById(R.id.update_old_pwd);
		// These listeners route field taps into onClick, where their ids fall to the default
		// branch and nothing happens.
		oldpwd.setOnClickListener(this);
		newpwd = (EditText)findViewById(R.id.update_new_pwd);
		newpwd.setOnClickListener(this);
		fixpwd = (EditText)findViewById(R.id.update_fixnew_pwd);
		fixpwd.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.updade_fixpwd_btn:
				handleCreateAccount();
				break;

			default:
				break;
		}

	}
	//修改密码
	private void handleCreateAccount() {
		//如果为空
		if (TextUtils.isEmpty(oldpwd.getText().toString())) {
			Toast.makeText(this, "请输入旧密码！", Toast.LENGTH_SHORT).show();
		} else {
			int fixoldpwd = onoldpwd();
			if (fixoldpwd == 1) {
				Toast.makeText(this, "旧密码不正确，请确认！", Toast.LENGTH_SHORT).show();
			} else{
				int pwdResult = checkPassword();
				// 等于1代表密码不一致
				if (pwdResult == 1) {
					Toast.makeText(this, "两次输入的密码不一致，请确认！", Toast.LENGTH_SHORT)
							.show();
				} else if (pwdResult == 2) {
					// 如果2，则代表密码为空
					Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				} else if (pwdResult == 3) {
					// 如果3，则代表密码小于6位
					Toast.makeText(this, "密码不能小于六位！", Toast.LENGTH_SHORT).show();
				} else {
					String oldpwds = oldpwd.getText().toString().trim();
					String newpwds = newpwd.getText().toString().trim();
					// The pair check lets a new password equal to the old one through. For
					// example, old "abc123" with new and confirm "abc123" returns 0 from
					// checkPassword but is stopped here.
					if (oldpwds.equals(newpwds)) {
						Toast.makeText(this, "新旧密码不能相同", Toast.LENGTH_SHORT).show();
					} else {
						try {
							update_pwd();
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		}
	}
	/**
	 * 检查密码的方法
	 *
	 *
	 * */
	private int checkPassword() {

		String pwd1 = newpwd.getText().toString().trim();
		String pwd2 = fixpwd.getText().toString().trim();
		// Mismatch is tested before emptiness. An empty new field with confirm "123456" gives 1,
		// while both empty gives 2.
		if (!pwd1.equals(pwd2)) {
			// 代表密码不一致
			return 1;

		}

		if (TextUtils.isEmpty(pwd1)) {

			// 代表密码为空
			return 2;

		}
		// After the equality check both strings are the same, so testing pwd2 adds nothing.
		// "12345" gives 3 and "123456" gives 0.
		if (pwd1.length() < 6 || pwd2.length() < 6) {
			// 代表密码小于六位
			return 3;
		}

		return 0;
	}
	/**
	 * 检查旧密码是否正确
	 * 传来的旧密码
	 **/
	private int onoldpwd() {
		String oldpwd1 = oldpwd.getText().toString().trim();
		// equals is called on the trimmed input, so a missing stored "password" (null) counts as a
		// mismatch and returns 1.
		if (!oldpwd1.equals(manager.getContext().getBusinessData("password"))) {
			return 1;
		} else {
			return 0;
		}
	}
	//修改密码并保存
	private void update_pwd() throws JSONException, UnsupportedEncodingException {
		 params1 = new AjaxParams();
         oldPwd = oldpwd.getText().toString().trim();
         newPwd = newpwd.getText().toString().trim();
		Log.i(TAG, "修改密码参数=============");
		params1.put("oldPwd", oldPwd);
		params1.put("newPwd", newPwd);
        fh1 = new FinalHttp();
        // Sharing SessionInfo's cookie store lets this request carry the current session's
        // cookies.
        fh1.configCookieStore(SessionInfo.getCookieStore());
		System.out.println("=============objectobject修密");
		// The post is asynchronous: update_pwd returns at once, and the result arrives only in the
		// callbacks below.
		fh1.post(UPDATPWD_URL, params1, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();


			}

			@Override
			public void onSuccess(Object t) {

				super.onSuccess(t);
				Log.i(TAG, "修改密码===============" + t);
				Log.i(TAG, "修改密码===============" + t.toString());
				JSONObject jsonObject;
				try {

					// The reply must be JSON with "code" and "message". A missing key or non-JSON
					// text throws JSONException and shows the same failure toast as a non-2000
					// code.
					jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");

					Log.i(TAG, "返回值"+errorStr);
					if (errorCode==2000) {
						// The new password is saved locally before re-login. If the following
						// login fails, the saved value and the session's "password" entry differ
						// until a later login.
						SharedPreferenceUtil.getInstance(UpdatePwdActivity.this).saveUpPwd(newPwd);
						Toast.makeText(getApplicationContext(),"修改成功", Toast.LENGTH_SHORT).show();
						user_login();
					} else {
						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		});

	}
	private void user_login() throws JSONException, UnsupportedEncodingException {
		params2 = new AjaxParams();
		// loginId is read before the login reply overwrites it, so the re-login uses the account
		// from the current session.
		String loginId = (String) manager.getContext().getBusinessData("loginId");
		// newPwd was set in update_pwd before its request was sent, so it holds the password just
		// accepted by the server.
		String password = newPwd;
		PackageManager packageManager=getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo=packageManager.getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String version=packInfo.versionName;
		String clientType="ANDROID";
		params2.put("loginId", loginId);
		params2.put("password", password);
		params2.put("clientVersion", version);
		params2.put("clientType", clientType);
		fh2 = new FinalHttp();
		fh2.configCookieStore(SessionInfo.getCookieStore());
		Log.i(TAG, "登录=======JsessionId========");
		Log.i(TAG, "params2=============");
		// Failures of this login are silent, and the screen stays open.
		fh2.post(LOGIN_URL, params2,new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "登录===============");
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					if (errorCode == 2000) {
						// finish() only schedules closing, so the rest of this block still runs
						// and fills the business data.
						finish();
						JSONObject dataStr = jsonObject.getJSONObject("data");
						JSONObject deviceStr = dataStr.getJSONObject("device");//手表
						// Device fields are copied under their own names, except that "id" becomes
						// "deviceId" and "phone" becomes "imeiphone".
						manager.getContext().addBusinessData("deviceId",deviceStr.getString("id"));//手表id
						manager.getContext().addBusinessData("imei",deviceStr.getString("imei"));//imei
						manager.getContext().addBusinessData("age",deviceStr.getString("age"));//年龄
						manager.getContext().addBusinessData("gender",deviceStr.getString("gender"));//性别
						manager.getContext().addBusinessData("category",deviceStr.getString("category"));
						manager.getContext().addBusinessData("availableDate",deviceStr.getString("availableDate"));
						manager.getContext().addBusinessData("createdBy",deviceStr.getString("createdBy"));
						manager.getContext().addBusinessData("createdDate",deviceStr.getString("createdDate"));
						manager.getContext().addBusinessData("deleteFlag", deviceStr.getString("deleteFlag"));
						manager.getContext().addBusinessData("deviceName",deviceStr.getString("deviceName"));
						manager.getContext().addBusinessData("deviceType",deviceStr.getString("deviceType"));
						manager.getContext().addBusinessData("deviceVersion",deviceStr.getString("deviceVersion"));
						manager.getContext().addBusinessData("height",deviceStr.getString("height"));
						manager.getContext().addBusinessData("imsi",deviceStr.getString("imsi"));
						manager.getContext().addBusinessData("loginId",deviceStr.getString("loginId"));
						manager.getContext().addBusinessData("manufacturer",deviceStr.getString("manufacturer"));
						manager.getContext().addBusinessData("imeiphone",deviceStr.getString("phone"));
						manager.getContext().addBusinessData("protocolVersion",deviceStr.getString("protocolVersion"));
						manager.getContext().addBusinessData("softwareVersion",deviceStr.getString("softwareVersion"));
						manager.getContext().addBusinessData("state",deviceStr.getString("state"));
						manager.getContext().addBusinessData("updatedBy",deviceStr.getString("updatedBy"));
						manager.getContext().addBusinessData("updatedDate",deviceStr.getString("updatedDate"));
						manager.getContext().addBusinessData("weight",deviceStr.getString("weight"));
						manager.getContext().addBusinessData("falloff",deviceStr.getString("falloff"));//跌落开关 危险报警
						manager.getContext().addBusinessData("powersave",deviceStr.getString("powersave"));
						JSONObject account = dataStr.getJSONObject("account");//账户
						// These account keys reuse names already written from the device
						// (createdBy, createdDate, deleteFlag, loginId, updatedBy, updatedDate),
						// so the account values replace the device ones.
						manager.getContext().addBusinessData("createdBy", account.getString("createdBy"));
						manager.getContext().addBusinessData("createdDate", account.getString("createdDate"));
						manager.getContext().addBusinessData("deleteFlag", account.getString("deleteFlag"));
						manager.getContext().addBusinessData("accountId", account.getString("id"));
						manager.getContext().addBusinessData("loginId", account.getString("loginId"));
						// Refreshing "password" here makes a later onoldpwd check compare against
						// the value the server returned.
						manager.getContext().addBusinessData("password", account.getString("password"));
						manager.getContext().addBusinessData("updatedBy", account.getString("updatedBy"));
						manager.getContext().addBusinessData("updatedDate", account.getString("updatedDate"));
					} else {
						// Only code 5000 shows the server's message; any other non-2000 code ends
						// without feedback.
						if (errorCode==5000) {
							Toast.makeText(getApplicationContext(), errorStr,Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A missing key partway through leaves the keys before it updated and the rest
					// unchanged, after finish() has already been called.
					e.printStackTrace();
				}

			}
		});

	}


}
