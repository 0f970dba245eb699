/*
 * Hosts two child activities inside one screen and lets the user switch between them by swiping or
 * by tapping one of two title labels. createView starts the message and history activities through
 * the local activity manager and collects their window views as pager pages. The inline adapter
 * serves those views, and the page listener and MyBtnOnclick both keep the title highlight and the
 * static index i matched to the visible page. initBottemBtn clears every highlight first, so each
 * switch repaints only the selected title.
 */
package com.example.shoubiao;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.shoubiao.util.SysApplication;

import java.util.ArrayList;
import java.util.List;

public class JiLuActivity extends ActivityGroup implements OnClickListener {
	private ViewPager mViewPager;
	private PagerAdapter pagerAdapter = null;// 适配器
	/**
	 * Pager pages in display order; getCount and instantiateItem read this list directly, so it
	 * has to be filled before the adapter is attached.
	 */
	private List<View> list = new ArrayList<View>();
	private View view = null;
	private View view1 = null;
	/**
	 * Index of the selected page, 0 or 1, set on swipes and on title taps alike; it is static, so
	 * it is shared by every instance of this class.
	 */
	public static int i = 0;
	private TextView titleleft;
	private TextView titleright;
	private RelativeLayout relativeLayout;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jilu);
		SysApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		relativeLayout = (RelativeLayout) findViewById(R.id.jilu_relativelayout);
		
		back=(ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.jilu_FramePager);
		titleleft=(TextView) findViewById(R.id.jilu_title_Text);
		titleright=(TextView) findViewById(R.id.jilu_title2_Text);
		// Clears all highlights and then marks the left title, so the screen opens with page 0
		// shown as selected.
		initBottemBtn();
		relativeLayout.setBackgroundResource(R.drawable.jilu_title_bg);
		titleleft.setBackgroundResource(R.color.touming);
		titleleft.setTextColor(Color.parseColor("#000000"));
		// Must run before the adapter is built, or getCount would report zero pages.
		createView();
		pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself, so a page matches its key only
				// when both are the same view object.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view stays in list after removal and is added back later, so the child
				// activity behind it is not started again.
				container.removeView(list.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = list.get(position);
				container.addView(v);
				return v;
			}
		};
		mViewPager.setAdapter(pagerAdapter);

		MyBtnOnclick mytouchlistener = new MyBtnOnclick();
		titleright.setOnClickListener(mytouchlistener);
		titleleft.setOnClickListener(mytouchlistener);

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				initBottemBtn();
				// Reads back the tag from createView; for example, swiping to the second page
				// gives arg0 = 1 and tag 1, which sets i to 1 and highlights the right title.
				int flag = (Integer) list.get(arg0).getTag();
				i = flag;
				if (flag == 0) {
					relativeLayout.setBackgroundResource(R.drawable.jilu_title_bg);
					titleleft.setBackgroundResource(R.color.touming);
					titleleft.setTextColor(Color.parseColor("#000000"));
				} else if (flag == 1) {
					titleright.setBackgroundResource(R.drawable.jilu_title_bg);
					titleright.setTextColor(Color.parseColor("#000000"));
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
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

	/**
	 * Handles taps on the two title labels: it moves the pager to the matching page, records it in
	 * i and repaints the highlight in the same way as the page listener.
	 */
	private class MyBtnOnclick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int mBtnid = view.getId();
			switch (mBtnid) {
			case R.id.jilu_title_Text:
				mViewPager.setCurrentItem(0);
				i = 0;
				Log.i("devuser", "++++i++++" + i);
				initBottemBtn();
				relativeLayout.setBackgroundResource(R.drawable.jilu_title_bg);
				titleleft.setBackgroundResource(R.color.touming);
				titleleft.setTextColor(Color.parseColor("#000000"));
				break;
			case R.id.jilu_title2_Text:
				mViewPager.setCurrentItem(1);
				i = 1;
				Log.i("devuser", "++++i++++" + i);
				initBottemBtn();
				titleright.setBackgroundResource(R.drawable.jilu_title_bg);
				titleright.setTextColor(Color.parseColor("#000000"));
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Each child activity is started under its own key, and its window view is tagged with its
	 * page index (0 for messages, 1 for history) so that onPageSelected can tell the pages apart.
	 */
	private void createView() {
		view = getLocalActivityManager()
				.startActivity("search", new Intent(this, JiLuXiaoXiActivity.class))
				.getDecorView();
		view.setTag(0);
		list.add(view);

		view1 = getLocalActivityManager()
				.startActivity("tuan", new Intent(this, JiLuhistoryActivity.class))
				.getDecorView();
		view1.setTag(1);
		list.add(view1);
	}

	/**
	 * Sets the title bar and both titles to a transparent background with white text; the callers
	 * then apply the highlight for the chosen page.
	 */
	private void initBottemBtn() {
		relativeLayout.setBackgroundResource(R.color.touming);
		titleleft.setBackgroundResource(R.color.touming);
		titleleft.setTextColor(getResources().getColor(R.color.white));
	
		titleright.setBackgroundResource(R.color.touming);
		titleright.setTextColor(getResources().getColor(R.color.white));
	}

}
