/*
 * A registration step shown after the user has picked a relation. It states that relation, read
 * from the relation Intent extra, and lets the user either add family members through
 * SetFamilyActivity or move on to SetBabyInfoActivity.
 */
package com.example.shoubiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shoubiao.setactivity.SetFamilyActivity;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

/**
 * 注册时选好关系之后：可添加家庭成员，或继续设置宝贝信息
 */
public class FamilyRelationsActivity extends Activity implements View.OnClickListener {
	private TextView title, relationTxt;
	private ImageView baobei, set, back;
	private Button add, next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_familyrelations);
		SysApplication.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("家庭成员");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		relationTxt = (TextView) findViewById(R.id.relations_txt);
		// Without the extra, getStringExtra returns null and the sentence ends in "null".
		relationTxt.setText("您是宝贝的" + getIntent().getStringExtra("relation"));
		add = (Button) findViewById(R.id.relations_add_btn);
		SetFontUtil.setfont(this, add);
		add.setOnClickListener(this);
		next = (Button) findViewById(R.id.relations_next_btn);
		SetFontUtil.setfont(this, next);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.relations_add_btn:
			// This screen stays on the back stack, so the user returns here after adding members
			// and can add more or continue.
			startActivity(new Intent(this, SetFamilyActivity.class));
			break;
		case R.id.relations_next_btn:
			startActivity(new Intent(this, SetBabyInfoActivity.class));
			// Finished right after starting the baby-info screen, so Back from there does not
			// return to this step.
			finish();
			break;
		default:
			break;
		}
	}
}
