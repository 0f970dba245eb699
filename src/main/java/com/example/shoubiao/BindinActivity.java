/*
 * Screen asking the user to bind a phone: the bind button opens BindinNextActivity, and the back
 * key asks for a second press within two seconds before closing the app.
 */
package com.example.shoubiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.util.BaseActivity;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

public class BindinActivity extends BaseActivity implements View.OnClickListener {
	
	private Button bind;
	private TextView fix_bind;
	
	private TextView title;
	
	private ImageView baobei;
	
	private ImageView set;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bindin);
		SysApplication.getInstance().addActivity(this);
		init();
	}

	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long exitTime = 0; 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Example: a second press 1.5 s after the first exits, while one 2.5 s later shows the
			// hint again and restarts the timer.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			// Returning true consumes back, so the default handling never finishes just this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 关闭应用程序
	 */
	private void exitApp() {
		// Calls SysApplication's exit, then sends a broadcast with the action net.loonggg.exitapp
		// for receivers registered for it.
		SysApplication.getInstance().exit();
		Intent intent = new Intent();
		intent.setAction("net.loonggg.exitapp");
		sendBroadcast(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("-------MainActivity-------->onDestroy()");

	};
	/**
	 * 控件初始化
	 */
	private void init() {
		fix_bind= (TextView) findViewById(R.id.bindin_fix_text);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("绑定手机");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set= (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		bind= (Button) findViewById(R.id.bind_btn);
		bind.setOnClickListener(this);
		
		SetFontUtil.setfont(this,bind);
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.bind_btn:
			intent.setClass(this, BindinNextActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
