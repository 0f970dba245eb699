/*
 * Shows a screen whose shared title bar reads "离线地图", hides the baobei and set icons, and lets the
 * back icon close the screen. It also applies the app font to the one text field. onCreate
 * registers the activity with SysApplication and sets the layout before init() runs, because
 * findViewById only finds views once the layout is inflated.
 */
package com.example.shoubiao.setactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shoubiao.R;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

public class OffLineMapActivity extends Activity implements OnClickListener {
	@SuppressWarnings("unused")
	private TextView title;
	private ImageView back;
	@SuppressWarnings("unused")
	private EditText editText;
	@SuppressWarnings("unused")
	private ImageView set;
	@SuppressWarnings("unused")
	private ImageView baobei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_offlinemap);
		SysApplication.getInstance().addActivity(this);
		init();
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		getAssets();
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("离线地图");
		
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		editText = (EditText)findViewById(R.id.editText1);
		// The font is applied only after the field is found, and setfont gets this activity as its
		// context.
		SetFontUtil.setfont(OffLineMapActivity.this,editText);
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
}
