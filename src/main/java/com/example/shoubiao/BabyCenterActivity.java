/*
 * Sets up a health menu screen with a title bar where only the back icon is visible, plus two
 * buttons that open the baby plan and baby heart-rate screens. The activity registers itself with
 * SysApplication and reads the "deviceVersion" value from the shared ClientContextManager business
 * data. It uses that value to decide whether the heart-rate button is shown. One onClick handler
 * serves every registered view, switching on the view id.
 */
package com.example.shoubiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

/**
 * 宝贝健康activity
 */
public class BabyCenterActivity extends Activity implements OnClickListener{

	private TextView title;
	private ImageView baobei, set, back;
	
	private Button plan;		//宝贝计划
	private Button heart;		//宝贝心率
	private Button zan;			//点赞

	private ClientContextManager manager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babycenter);
		SysApplication.getInstance().addActivity(this);
		// The manager must be fetched before init(), because init() reads "deviceVersion" through
		// it; swapping the two calls would dereference a null manager.
		manager = ClientContextManager.getManager(BabyCenterActivity.this);
		init();
		
	}

	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("宝贝健康");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		// The baobei and set icons are hidden but still use this activity as their listener;
		// onClick has no case for their ids, so a tap on them falls to default and does nothing.
		baobei.setVisibility(View.INVISIBLE);
		baobei.setOnClickListener(this);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		set.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		plan = (Button) findViewById(R.id.baby_plan_btn);//宝贝计划
		SetFontUtil.setfont(BabyCenterActivity.this, plan);
		plan.setOnClickListener(this);
		heart = (Button) findViewById(R.id.baby_heart_btn); //宝贝心率
		SetFontUtil.setfont(BabyCenterActivity.this, heart);
		heart.setOnClickListener(this);
		// A null value (no version stored) skips the check below and leaves the heart button
		// visible.
		String deviceVer=(String)manager.getContext().getBusinessData("deviceVersion"); 
		Log.i("BabyCenterActivity", "deviceVersion:"+deviceVer);
		// 该设备版本不显示心率入口
		if(deviceVer!=null&&deviceVer.equals("210104")){
			heart.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.baby_plan_btn://宝贝计划
			intent = new Intent(BabyCenterActivity.this, BabyPlanActivity.class);
			startActivity(intent);
			break;
		case R.id.baby_heart_btn://宝贝心率
			intent = new Intent(BabyCenterActivity.this, BabyHeartActivity.class);
			startActivity(intent);
			break;
		
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

}
