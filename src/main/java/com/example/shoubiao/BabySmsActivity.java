/*
 * Fetches the messages for the device stored under deviceId and lists the ones whose type matches
 * one label, each with its content and a converted time. onCreate finds the views and calls
 * baby_plan, which posts deviceId. The success callback builds the row maps with getdata and puts
 * a new BabySmsAdapter on the list on every reply. The progress bar is hidden on both success and
 * failure.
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

public class BabySmsActivity extends Activity implements View.OnClickListener {

	ClientContextManager manager = null;
	private static final String TAG = "janedoe";
	
	private FinalHttp fh1;
	private AjaxParams params1;
	private String deviceId;
	private ProgressBar mProgressBar;//加载时变转的控件
	private Context context ;
	
	private String SYS_MSG_URL = Model.HTTPURL + Model.SYS_MSG;
	/** 标题栏控件 **/
	private ImageView baobei;
	private ImageView set;
	private ImageView back;
	private TextView title;
	private ListView babylv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baby_sms);
		SysApplication.getInstance().addActivity(this);
		manager = ClientContextManager.getManager(BabySmsActivity.this);
		context =this;
		init();
		 // Checked exceptions from baby_plan are only printed, so the screen stays open with an
		 // empty list.
		 try {
			baby_plan();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 控件初始化 **/
	private void init() {
		babylv = (ListView) findViewById(R.id.baby_sms_lv);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("宝贝消息");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		baobei.setOnClickListener(this);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		set.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.baby_msg_pgbar);
	}
	// 处理返回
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
	/**
	 * 提交到后台
	 */
	private void baby_plan() throws JSONException,
			UnsupportedEncodingException {
		params1 = new AjaxParams();
		// deviceId is read from the business data of the shared client context under the key
		// deviceId.
		deviceId = (String) manager.getContext().getBusinessData("deviceId");
		Log.i(TAG, "baby_plan=============" + deviceId);
		params1.put("deviceId", deviceId);

		Log.i(TAG, params1 + "=============objectobject注册");
		fh1 = new FinalHttp();
		fh1.post(SYS_MSG_URL, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mProgressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object response) {
				// The bar is hidden before the reply is parsed, so it disappears even when the
				// reply is not valid JSON.
				mProgressBar.setVisibility(View.INVISIBLE);
				super.onSuccess(response);
				Log.i(TAG, "系统消息===============" + response);
				Log.i(TAG, "系统消息===============" + response.toString());
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					 // The list is built and shown before the code is checked, so it is also shown
					 // when the code is 5000. If "data" is missing or no array, the list is empty.
					 JSONArray jsonArray = jsonObject.optJSONArray("data");
					 List<Map<String,Object>> list=getdata(jsonArray);
					Log.i(TAG, "数据------" + list);
					 adapter = new BabySmsAdapter(context, list);
					babylv.setAdapter(adapter);
					Log.i(TAG, "返回值" + errorStr);
					// Code 2000 needs nothing more because the list is already set; 5000 adds a
					// failure toast, and other codes add nothing.
					switch (errorCode) {
					case 2000:// 进行数据显示
						
						break;
					case 5000:
						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			/** 数据添加 **/
			private List<Map<String,Object>> getdata(JSONArray data) {
				 List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
				 try{
					for(int i=0;i<data.length();i++){
						 JSONObject json = new JSONObject(data.get(i).toString()); 
						 if(json.getString("type").equals("宝贝消息")){
					        Map<String,Object> map = new HashMap<String,Object>(); 
					        map.put("content",json.getString("content"));
					        // The time string is converted by BabyHeartActivity.mdate before it is
					        // stored.
					        String mtime=BabyHeartActivity.mdate(json.getString("time"));
					        map.put("time",mtime); 
					        list.add(map); 
					        Log.i(TAG, "系统消息"+"=========" + list);
						 }
					}
					return list;
				 }catch(Exception e){
					return list;
				 }
			}
		});
	}

	/**
	 * Replaced by a new adapter on every successful reply.
	 */
	BabySmsAdapter adapter;
}
