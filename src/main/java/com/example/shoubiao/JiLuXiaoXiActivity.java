/*
 * Shows two buttons in the font applied by SetFontUtil, and each one opens a separate message
 * screen: one for system messages and one for baby messages. The activity registers itself with
 * SysApplication.
 */
package com.example.shoubiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

public class JiLuXiaoXiActivity extends Activity {
 
	private Button system;
	private Button baby;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.activity_jiluxiaoxi);
		SysApplication.getInstance().addActivity(this);
		// Keeps the activity so the click listeners can build intents from it.
		context = this;
		init();
		// initData attaches listeners to the buttons that init finds, so init has to run first.
		initData();
		
	}
	private void initData() {
		system.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SystemSmsActivity.class);
				startActivity(intent);
			}
		});
		baby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,BabySmsActivity.class);
				startActivity(intent);
			}
		});
	}

	private void init() {
		system = (Button) findViewById(R.id.jiluxx_sys);
		SetFontUtil.setfont(this, system);
		baby=(Button) findViewById(R.id.jiluxx_baby);
		SetFontUtil.setfont(this, baby);
	}
  
}
