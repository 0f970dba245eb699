/*
 * Lists the family contacts of the current device and lets the user add or delete them. loadData
 * posts deviceId to SHOW_URL. On code 2000, mAjaxCallBack keeps the raw array in data, and getdata
 * turns it into maps for ShowAdapter and records the count in accountLenth. A reload runs in
 * onCreate, in onRestart and after returning from AddFamilyActivity, and accountLenth caps
 * additions at 10. A long press looks up the row's accountId in data. Once the dialog is
 * confirmed, delete_show posts deviceId and accountId to DELETE_SHOW and reloads on success.
 */
package com.example.shoubiao.setactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.R;
import com.example.shoubiao.adapter.ShowAdapter;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.dialog.AlertDialog;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SessionInfo;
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

public class FamilySetActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	public static final String TAG = "devtag";
	private ImageView back;
	private ImageView baobei;
	private ImageView set;
	private TextView title;
	private TextView shownickname;
	private TextView showname1;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout_add;
	private TextView add;
	private ListView showlist;
	ShowAdapter adapter;
	private FinalHttp fh;
	ClientContextManager manager = null;
	private AjaxParams params;
	private String deviceId;
	private Map<String, Object> map;
	/**
	 * Ties the launch of the add screen to the reload in onActivityResult.
	 */
	private final int REQUEST_CODE = 123;
	private String SHOW_URL = Model.HTTPURL + Model.SHOW;
	/**
	 * This is the raw array from the last code 2000 response. getaccountId indexes it by list
	 * position, so its order must match the rows shown by the adapter.
	 */
	JSONArray data;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Row count from the last successful load, compared against 10 before the add screen is
	 * opened.
	 */
	int accountLenth = 0;
	private String errorStr;// 返回的错误码
	private FinalHttp fh1;// 删除item
	private String DELETE_SHOW = Model.HTTPURL + Model.DELETESHOW;
	/**
	 * Set by getaccountId on long press and read by delete_show when the dialog is confirmed.
	 */
	private String accountId;// 账户id值
	private AjaxParams params1;// 删除item参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_familyset);
		SysApplication.getInstance().addActivity(this);
		init();
		manager = ClientContextManager.getManager(this);
		// loadData reads deviceId through manager, so manager must be assigned first.
		loadData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the add screen also triggers onActivityResult, so such a return can send
		// two list requests.
		loadData();	
	}

	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("家庭通讯录");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		shownickname = (TextView) findViewById(R.id.show_nickname);
		showname1 = (TextView) findViewById(R.id.show_name);
		layout_add = (RelativeLayout) findViewById(R.id.family_layout_add);
		layout_add.setOnClickListener(this);
		add = (TextView) findViewById(R.id.add_textView1);
		showlist = (ListView) findViewById(R.id.show_list);
		showlist.setOnItemLongClickListener(this);
		// The adapter gets the list field at creation; later loads hand it new rows through
		// adapter.replace.
		adapter = new ShowAdapter(FamilySetActivity.this, list);
		showlist.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.family_layout_add:
			Log.i(TAG, "accountLenth=" + accountLenth);
			// The limit is checked against the count from the last load. For example, with 10 rows
			// the toast "家庭通讯录已满" appears and the add screen does not open.
			if (accountLenth >= 10) {
				Toast.makeText(FamilySetActivity.this, "家庭通讯录已满", Toast.LENGTH_LONG)
						.show();
			} else {
				intent = new Intent();
				intent.setClass(FamilySetActivity.this, AddFamilyActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
			break;
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Decodes Base64 and then the image bytes. It returns null if decoding throws or if
	 * decodeByteArray cannot read the bytes as an image.
	 */
	public Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Re-parses each element as a JSONObject and stores the phone under the "name" key. Any
	 * exception stops the loop and returns the rows built so far without updating accountLenth.
	 * Each row also writes its nickname into the business data, so the last row's nickname is what
	 * remains there.
	 */
	private List<Map<String, Object>> getdata(JSONArray data) {
		List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject jData = new JSONObject(data.get(i).toString());
				manager.getContext().addBusinessData("nickname",
						jData.getString("nickname"));
				String name = jData.getString("phone");
				String nickname = jData.getString("nickname");
				String headUrl = null;
				if (jData.has("avatarBase64Str")){
					headUrl = jData.getString("avatarBase64Str");
				}
				Log.i(TAG, "显示亲情簿=======" + " " + name + " " + nickname);
				Map<String, Object> map = new HashMap<String, Object>();
				if (headUrl != null){
					// "head" is present only when the reply carries avatarBase64Str, so
					// ShowAdapter has to handle maps without it.
					map.put("head", stringtoBitmap(headUrl));
				}
				map.put("name", name);
				map.put("nickname", nickname);
				list1.add(map);

			}
			accountLenth = data.length();
			return list1;
		} catch (Exception e) {
			return list1;
		}
	}

	/**
	 * 长按listview item删除联系人
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The id comes from data by position, which matches the shown row only while data and the
		// adapter rows come from the same response.
		getaccountId(position);
		Log.i(TAG, "删除accountId参数=============" + accountId);
		new AlertDialog(FamilySetActivity.this).builder()
				.setMsg("是否确定删除")
				.setPositiveButton("确认", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							delete_show();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
		// This runs as soon as the dialog is shown, before the user confirms or cancels.
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Builds fresh parameters from the current deviceId and the accountId chosen by the last long
	 * press. The reply runs the inline callback: a network failure shows "网络异常", and code 5000
	 * shows the server message.
	 */
	private void delete_show() throws JSONException, UnsupportedEncodingException {
		params1 = new AjaxParams();
		deviceId = (String) manager.getContext().getBusinessData(
				"deviceId");
		Log.i(TAG, "删除item参数=============" + deviceId + "&&" + accountId);
		params1.put("deviceId", deviceId);
		params1.put("accountId", accountId);
		fh1 = new FinalHttp();
		fh1.configCookieStore(SessionInfo.getCookieStore());
		System.out.println(params1 + "=============objectobject注册");

		fh1.post(DELETE_SHOW, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(FamilySetActivity.this.getApplicationContext(),
						"网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "删除item===============" + t);
				JSONObject jobject = null;
				try {
					jobject = new JSONObject(t.toString());
					int code = jobject.getInt("code");// 获取返回信息
					String errorStr = jobject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					if (code == 2000) {
						// The reload replaces the rows and resets accountLenth when its reply
						// arrives; the decrement below takes effect first.
						loadData();
						Toast.makeText(
								FamilySetActivity.this.getApplicationContext(),
								"删除成功", Toast.LENGTH_SHORT).show();
						list.remove(accountId);
						adapter.notifyDataSetChanged();
						accountLenth--;
					} else if (code == 5000) {
						Toast.makeText(
								FamilySetActivity.this.getApplicationContext(),
								errorStr, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示家庭通讯录
	 */
	private void loadData() {
		// Each call builds its own params and client, and the reply goes to the shared
		// mAjaxCallBack.
		AjaxParams params = new AjaxParams();
		String deviceId = (String) manager.getContext().getBusinessData(
				"deviceId");

		params.put("deviceId", deviceId);
		FinalHttp fh = new FinalHttp();
		// 模拟cookie自动填入
		fh.configCookieStore(SessionInfo.getCookieStore());
		fh.post(SHOW_URL, params, mAjaxCallBack);
	}

	// 不锁死界面
	@SuppressWarnings("deprecation")
	private AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			JSONObject object;
			int errorCode = 0; // 用来获取返回的错误信息的错误码
			try {
				object = new JSONObject(t.toString());
				errorCode = object.getInt("code");     // 获取返回信息
				errorStr = object.getString("message");
				// getJSONArray throws when "data" is absent, so such a reply changes nothing even
				// with code 2000. data is replaced only on code 2000, with the rows it shows.
				JSONArray rows = object.getJSONArray("data");
				switch (errorCode) {
				case 2000:
					data = rows;
					List<Map<String, Object>> list = getdata(data);
					// On code 2000 the rows are replaced wholesale. Code 5000 and any other code
					// leave the shown list and accountLenth as they were.
					if (adapter != null) {
						adapter.replace(list);
					}
					break;
				case 5000:

					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any result code, including a back press on the add screen.
		if (requestCode == REQUEST_CODE) {
			if (adapter != null) {
				loadData();
			}
		}
	}

	/**
	 * An index outside data makes get throw JSONException, which is logged, and accountId keeps
	 * its previous value.
	 */
	private void getaccountId(int index) {
		try {
			JSONObject jData = new JSONObject(data.get(index).toString());
			accountId = jData.getString("accountId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
