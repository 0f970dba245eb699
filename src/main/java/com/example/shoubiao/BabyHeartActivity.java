/*
 * Loads a device's heart-rate records from the server and shows them in a list with a back-only
 * title bar. onCreate builds the views and then calls baby_plan, which posts imei, startNum and
 * pageSize with FinalHttp and returns at once. The asynchronous callback hides the progress bar,
 * parses the JSON reply and turns the "data" array into rate/sendTime maps through getdata and
 * mdate. Those maps feed a new BabyHeartAdapter on the ListView. The result code is checked only
 * after the list has been set.
 */
package com.example.shoubiao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.adapter.BabyHeartAdapter;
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

/**
 * 宝贝心率
 */  
public class BabyHeartActivity extends Activity implements OnClickListener{
	private static final String TAG = "heartlog";
	private ListView babyheartlv;

	private TextView title;
	private ImageView baobei, set, back;
	
	BabyHeartAdapter adapter;
	private ProgressBar mProgressBar;
	ClientContextManager manager = null;
	private String BABYHEART_URL = Model.HTTPURL + Model.BABYHEART;
	private String imei;//IMEI号
	/**
	 * startNum and pageSize are never changed in this class, so only the first 20 records are ever
	 * requested.
	 */
	private int startNum = 0;
	private int pageSize = 20;
    JSONArray jsonArray;
    private FinalHttp fh1;
    private AjaxParams params1;
    private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyheart);
		SysApplication.getInstance().addActivity(this);
		mContext = this;
		manager = ClientContextManager.getManager(BabyHeartActivity.this);
		initView();
		// baby_plan only queues the POST; the list is filled later, when the callback in baby_plan
		// runs.
		try {
			baby_plan();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		babyheartlv = (ListView) findViewById(R.id.baby_heart_lv);

		title = (TextView) findViewById(R.id.title_txt);
		title.setText("宝贝心率");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		baobei.setOnClickListener(this);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		set.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.baby_heart_pgbar);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void baby_plan() throws JSONException, UnsupportedEncodingException {
		params1 = new AjaxParams();
		 // The imei comes from the shared business data; a null value is still put into the
		 // request parameters unchanged.
		 imei = (String) manager.getContext().getBusinessData("imei");
		Log.i(TAG, "baby_plan============="+imei+"+++++++++"+startNum+"++++++"+pageSize);
		params1.put("imei", imei);
		params1.put("startNum", startNum+"");
		params1.put("pageSize", pageSize+"");
		Log.i(TAG, params1 + "=============objectobject注册");
		fh1 = new FinalHttp();//创建final里面封装了很多的请求。访问网络的。
		fh1.post(BABYHEART_URL, params1, new AjaxCallBack<Object>() {  
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The progress bar is hidden on both failure and success, so it stays in its
				// layout state only while the request is pending.
				mProgressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), "发送失败", 2000).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				mProgressBar.setVisibility(View.INVISIBLE);
				Log.i(TAG, "宝贝计步==============="+t);//t是json格式的
				
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// getInt and getString throw if "code" or "message" is absent; the catch below
					// then swallows the error, and no adapter is set.
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					
					// The list is built and shown before the code is checked. A missing or
					// non-array "data" gives an empty list.
					jsonArray=jsonObject.optJSONArray("data");
				
					List<Map<String, Object>> list=getdata(jsonArray);
					Log.i(TAG, "解析data=============="+list);
					adapter = new BabyHeartAdapter(mContext,list);
					Log.i(TAG, "==========适配 ing=============="+list);
					babyheartlv.setAdapter(adapter);
					
					// Code 2000 keeps the list as shown, 5000 adds a failure toast, and any other
					// code gives no feedback beyond the list.
					if (errorCode == 2000) {

					} else if (errorCode == 5000) {
						Toast.makeText(getApplicationContext(), "发送失败", 2000).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		// Converts each array element into a map with "rate" and a formatted "sendTime", in array
		// order.
		private List<Map<String, Object>> getdata(JSONArray data) {
			List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
			String time= null;
			try {
				for(int i=0;i<data.length();i++){
					// Each element is re-parsed from its string form; an element that is not a
					// JSON object throws and stops the loop.
					JSONObject json=new JSONObject(data.get(i).toString());
					Log.i(TAG, "宝贝消息========555666"+json);
					Map<String,Object> map=new HashMap<String,Object>();
					 // Both fields are read as strings; a sendTime shorter than 14 characters
					 // becomes an empty string through mdate.
					 time=mdate(json.getString("sendTime"));
					 map.put("rate", json.getString("rate"));
					 map.put("sendTime",time);
					 list.add(map);
					 Log.i(TAG, "========================"+list);
				}
			} catch (Exception e) {
				// Rows parsed before the failing element are kept: if the third element lacks
				// "rate", the returned list holds two rows.
				return list;
			}
			return list;
		}        
			
			
		});     
	}

	/**
	 * 将yyyyMMddHHmmss格式的时间转为yyyy-MM-dd HH:mm:ss，不足14位时返回空串
	 */
	public static String mdate(String sendtime) {
        String date = "";
        if ((sendtime!=null)&&(sendtime.length() >= 14)) {
            // 19 characters hold the 14 digits plus five separators; characters after index 13 are
            // ignored, so "12345678901234" becomes "1234-56-78 90:12:34".
            char[] buf = new char[19];
            int index = 0;
            buf[index++] = sendtime.charAt(0);
            buf[index++] = sendtime.charAt(1);
            buf[index++] = sendtime.charAt(2);
            buf[index++] = sendtime.charAt(3);

            buf[index++] = '-';
            buf[index++] = sendtime.charAt(4);
            buf[index++] = sendtime.charAt(5);

            buf[index++] = '-';

            buf[index++] = sendtime.charAt(6);
            buf[index++] = sendtime.charAt(7);

            buf[index++] = ' ';

            buf[index++] = sendtime.charAt(8);
            buf[index++] = sendtime.charAt(9);

            buf[index++] = ':';

            buf[index++] = sendtime.charAt(10);
            buf[index++] = sendtime.charAt(11);

            buf[index++] = ':';

            buf[index++] = sendtime.charAt(12);
            buf[index++] = sendtime.charAt(13);

            date = new String(buf);

        }
        return date;
    }
	
}
