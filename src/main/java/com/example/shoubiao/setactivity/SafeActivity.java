/*
 * Loads the current watch's fences from the server when the screen is created and shows each as a
 * two-line row of name and radius. The imei comes from the shared ClientContextManager business
 * data, and the request carries the session cookies from SessionInfo. Tapping a row copies that
 * fence's five KEYS values back into the same business data and closes the screen, so the caller
 * reads the selection from there rather than from an activity result. Back closes without touching
 * the data.
 */
package com.example.shoubiao.setactivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.R;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SysApplication;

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

/**
 * 手表的安全区域列表，选中的一个存进业务数据供SafeFamily编辑
 */
public class SafeActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "SafeActivityTag";
	/**
	 * The same keys are read from each fence object and later written to business data, so a key
	 * added here flows both ways.
	 */
	private static final String KEYS[] = { "fenceSid", "fenceName", "latitude", "longitude", "radius" };
	private TextView title;
	private ImageView baobei, set, back;
	private ListView listView;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String ALL_FENCE = Model.HTTPURL + Model.ALLFENCE;
	ClientContextManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_safe);
		SysApplication.getInstance().addActivity(this);
		manager = ClientContextManager.getManager(this);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("安全区域列表");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.safe_listView);
		listView.setOnItemClickListener(this);
		all_fence();
	}

	private void all_fence() {
		AjaxParams params = new AjaxParams();
		// Only the watch's imei is posted. It is cast to String, so the business data must hold a
		// String or null under that key.
		params.put("imei", (String) manager.getContext().getBusinessData("imei"));
		FinalHttp fh = new FinalHttp();
		fh.configCookieStore(SessionInfo.getCookieStore());
		fh.post(ALL_FENCE, params, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "安全区域===============" + t);
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					// Code 2000 fills the list and 5000 shows the server's message. Any other code
					// is ignored with no feedback.
					if (errorCode == 2000) {
						JSONArray array = jsonObject.getJSONArray("data");
						// Cleared before refilling, so a repeated load replaces the rows instead
						// of appending to them.
						list.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject fence = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							for (String key : KEYS) {
								// getString throws JSONException when a key is absent, and the
								// catch below only prints the stack trace.
								map.put(key, fence.getString(key));
							}
							// Text for the second line of the row: a radius of "300" becomes
							// 半径300米.
							map.put("info", "半径" + fence.getString("radius") + "米");
							list.add(map);
						}
						// fenceName goes to text1 and info to text2 of the platform's two-line
						// item. The other map keys are not shown but are kept for onItemClick.
						listView.setAdapter(new SimpleAdapter(SafeActivity.this, list,
								android.R.layout.simple_list_item_2, new String[] { "fenceName", "info" },
								new int[] { android.R.id.text1, android.R.id.text2 }));
					} else if (errorCode == 5000) {
						Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list directly, which matches the adapter because the adapter was built
		// on this same list.
		Map<String, Object> map = list.get(position);
		for (String key : KEYS) {
			manager.getContext().addBusinessData(key, map.get(key));
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
}
