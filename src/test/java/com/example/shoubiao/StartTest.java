package com.example.shoubiao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.example.shoubiao.fragment.MyFragmentthree;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {
	@Test
	public void firstRunShowsTheGuideWhoseLastPageRegistersOrSignsIn() {
		WelcomActivity welcome = launch(WelcomActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ActivityController<NavigatActivity> c = Robolectric.buildActivity(NavigatActivity.class, nextStarted(welcome, NavigatActivity.class)).setup();
		NavigatActivity guide = c.get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.navigat_viewpager);
		assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof MyFragmentthree);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(guide, R.id.start_register);
		nextStarted(guide, BindinActivity.class);
		click(guide, R.id.start_login);
		nextStarted(guide, LoginActivity.class);
		// the screen it opened covers the guide: Android stops it and saves its state
		c.pause().stop().saveInstanceState(new Bundle());
	}

	@Test
	public void guidePageComesBackWhenItsScreenIsRecreated() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragmentthree(c.get())).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// as after a rotation: the system makes the fragment again
		c.recreate();
		assertNotNull(c.get().findViewById(R.id.guide_page));
	}
}
