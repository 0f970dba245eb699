/*
 * Sets up a screen whose title bar reads "查询充值", hides the baobei and set icons, and makes the
 * back icon close the activity.
 */
package com.example.shoubiao.setactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shoubiao.R;
import com.example.shoubiao.util.SysApplication;

public class RechargeActivity extends Activity implements OnClickListener {
	@SuppressWarnings("unused")
	private TextView title;
	private ImageView back;
	@SuppressWarnings("unused")
	private ImageView baobei;
	@SuppressWarnings("unused")
	private ImageView set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView, and setContentView has to come
		// before init(), because the findViewById calls there need the inflated layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge);
		SysApplication.getInstance().addActivity(this);
		init();
	}
	@SuppressLint("ResourceAsColor")
	private void init() {
		getAssets();
		title = (TextView) findViewById(R.id.title_txt); 
		title.setText("查询充值");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the back icon gets this listener, so title_back is the case that matters, and
		// default ignores any other id.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
