/*
 * Shows the system messages for the current device. onCreate sets up the title bar and list, then
 * baby_plan posts the deviceId stored in the client context to the system-message URL. Entries in
 * the reply's data array whose type is 系统消息 are each turned into a map of content and converted
 * time. The maps are handed to a BabySmsAdapter on the list view. The progress bar is hidden in
 * both callbacks.
 */
package com.example.shoubiao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.adapter.BabySmsAdapter;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SysApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemSmsActivity extends Activity implements View.OnClickListener {
	BabySmsAdapter adapter;
	private ListView systemlv;
	private TextView title;
	private ImageView baobei, set, back;
	private Context mContext;
	private static final String TAG = "appdebug";
	private FinalHttp fh1;
	private ProgressBar mProgressBar;
	ClientContextManager manager = null;
	private String SYS_MSG_URL = Model.HTTPURL + Model.SYS_MSG;
	private AjaxParams params1;
	private String deviceId;
	JSONArray jsonArray;
	List<Map<String,Object>> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system_sms);
		SysApplication.getInstance().addActivity(this);  
		manager = ClientContextManager.getManager(this);
		mContext = this;
		init();
		try {
			baby_plan();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void init() {
		systemlv = (ListView) findViewById(R.id.system_sms_lv);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("系统消息");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		baobei.setOnClickListener(this);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		set.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.sys_msg_pgbar);
	}
 
	@Override
	public void onClick(View v) {
		// The baobei and set icons are hidden and have no case here, so only the back arrow does
		// anything.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}

	}
	/**
	 * Sends one request and fills the list only in onSuccess, so the list view has no adapter
	 * until the reply arrives.
	 */
	private void baby_plan() throws JSONException, UnsupportedEncodingException {

		params1 = new AjaxParams();
		deviceId = (String) manager.getContext().getBusinessData("deviceId");
		Log.i(TAG, "baby_plan============="+deviceId);
		params1.put("deviceId", deviceId);	
		Log.i(TAG, "提交的数据"+ deviceId);
			fh1 = new FinalHttp();
			System.out.println(params1 + "=============objectobject注册");

		fh1.post(SYS_MSG_URL, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg){
				super.onFailure(t, errorNo, strMsg);
				mProgressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(SystemSmsActivity.this.getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				// Hidden on any reply; onFailure hides it too.
				mProgressBar.setVisibility(View.INVISIBLE);

				super.onSuccess(t);
				Log.i(TAG, "系统消息===============" + t);
				Log.i(TAG, "系统消息===============" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					// A missing or non-array "data" gives an empty list. The list is built and shown before
					// the code is checked, so a 5000 reply still displays whatever entries it carries.
					jsonArray = jsonObject.optJSONArray("data");
					list = getdata(jsonArray);
		            adapter = new BabySmsAdapter(mContext ,list);
		            systemlv.setAdapter(adapter);
					Log.i(TAG, "返回值" + errorStr);
					if(errorCode == 5000){
						Toast.makeText(SystemSmsActivity.this.getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Rebuilds the list field and returns it, skipping entries of other types. Any
			// exception, including a null array or an entry missing type, content or time, ends
			// the loop and returns the entries collected so far. For example, if the third of five
			// entries lacks content, only the first two come back, and only those of the system
			// type.
			private List<Map<String, Object>> getdata(JSONArray jsonArray2) {
				list = new ArrayList<Map<String, Object>>();
				try {
					for (int i = 0; i < jsonArray2.length(); i++) {
						JSONObject json = new JSONObject(jsonArray2.get(i).toString());
						if(json.getString("type").equals("系统消息")){
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("content", json.getString("content"));
						// The raw time string goes through BabyHeartActivity.mdate before it is
						// stored, so the adapter gets that method's result, not the server text.
						String mtime = BabyHeartActivity.mdate(json.getString("time"));
					    map.put("time", mtime);
					    list.add(map);
						}
					}
				} catch (Exception e) {
				}
				return list;
			}
		});
	}
}
