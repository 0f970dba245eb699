/*
 * A first-run guide made of a ViewPager with two fragment pages. The first page is MyFragmentthree
 * and the second is StartActivity. Both pages are built once in onCreate and handed out by the
 * inner adapter.
 */
package com.example.shoubiao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.example.shoubiao.fragment.MyFragmentthree;
import com.example.shoubiao.util.SysApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次运行的引导页：第一页是fragment_2，第二页是注册和登录按钮（StartActivity）
 */
public class NavigatActivity extends FragmentActivity {
	private ViewPager viewPager;
	/**
	 * List order is page order; the adapter returns these same instances for positions 0 and 1.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navigat);
		SysApplication.getInstance().addActivity(this);
		list.add(new MyFragmentthree(this));
		list.add(new StartActivity(this));
		viewPager = (ViewPager) findViewById(R.id.navigat_viewpager);
		viewPager.setAdapter(new NavigatAdapter(getSupportFragmentManager()));
	}

	/**
	 * getItem returns the prebuilt instances instead of creating new ones, and getCount follows
	 * the list size, so a new page only needs adding to list before setAdapter runs.
	 */
	private class NavigatAdapter extends FragmentPagerAdapter {
		public NavigatAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
