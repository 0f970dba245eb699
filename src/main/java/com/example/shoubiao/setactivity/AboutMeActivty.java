/*
 * Shows the about screen: a title bar with only the back arrow visible, and the app's version name
 * read from the package manager. Tapping back finishes the activity.
 */
package com.example.shoubiao.setactivity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shoubiao.R;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

public class AboutMeActivty extends Activity implements View.OnClickListener{

	
	private TextView title;
	private ImageView baobei,set,back;
	private TextView banbengengixn;
	private TextView bangzhu;
	private TextView gongneng;
	private TextView ruanjian;
	private TextView guanyubanben;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because window features cannot be requested once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		SysApplication.getInstance().addActivity(this);
		init();
	}
	private void init() {
		title = (TextView)findViewById(R.id.title_txt);
		SetFontUtil.setfont(this, title);
		title.setText("关于我们");
		baobei = (ImageView)findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView)findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView)findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		banbengengixn = (TextView)findViewById(R.id.about_text_banben);
		SetFontUtil.setfont(this, banbengengixn);
		banbengengixn.setText("版本号  "+getVersion(this));
	}
	/**
	 * Looks up the app's own package with flags 0 and returns its versionName. If the lookup
	 * throws NameNotFoundException, the label shows "1.0.0" instead.
	 */
	private String getVersion(Context context){  
        String versionName;  
        try {  
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
            versionName = pi.versionName;  
            return versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
            return "1.0.0";  
        }  
    }

	@Override
	public void onClick(View v) {
		// Only the back arrow registers this listener, so clicks from other views never reach this
		// switch.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}
}
