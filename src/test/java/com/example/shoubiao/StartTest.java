/*
 * Checks where the welcome screen leads at start. On a first run it opens the guide pager, whose
 * register and sign-in buttons open binding and login, and those buttons still work after the
 * guide is stopped and recreated. With stored credentials it signs in by itself, and it falls back
 * to the login screen when the reply lacks a field or carries another code.
 */
package com.example.shoubiao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.example.shoubiao.fragment.MyFragmentthree;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SharedPreferenceUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {
	@Test
	public void firstRunShowsTheGuideWhoseLastPageRegistersOrSignsIn() {
		WelcomActivity welcome = launch(WelcomActivity.class);
		// Advancing the clock 1.5 s lets the welcome screen's delayed step start the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The controller is kept so the guide can later be paused, stopped, saved and recreated.
		ActivityController<NavigatActivity> c = Robolectric.buildActivity(NavigatActivity.class, nextStarted(welcome, NavigatActivity.class)).setup();
		NavigatActivity guide = c.get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.navigat_viewpager);
		assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof MyFragmentthree);
		// The register and sign-in buttons are on the second page, and idling lets the pager
		// finish the switch.
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(guide, R.id.start_register);
		nextStarted(guide, BindinActivity.class);
		click(guide, R.id.start_login);
		nextStarted(guide, LoginActivity.class);
		// the screen it opened covers the guide: Android stops it and saves its state
		c.pause().stop().saveInstanceState(new Bundle());
		// turned, the guide and its pages are made anew by Android: they still register and sign in
		guide = c.recreate().get();
		click(guide, R.id.start_register);
		nextStarted(guide, BindinActivity.class);
		click(guide, R.id.start_login);
		nextStarted(guide, LoginActivity.class);
	}

	@Test
	public void anAutoSignInReplyWithAFieldMissingOrAnOtherCodeOpensTheLogin() throws Exception {
		// Clearing the first-run flag and saving the credentials makes the welcome screen skip the
		// guide and sign in by itself.
		RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
		SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).saveCount(PHONE);
		SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).savePwd(PASSWORD);
		// A genuine login reply with device.powersave removed differs from a valid one only by
		// that field.
		JSONObject r = ask(Model.LOGIN, "loginId=" + PHONE + "&password=" + PASSWORD);
		r.getJSONObject("data").getJSONObject("device").remove("powersave");
		// Each reply body gets a fresh welcome screen, and both must lead to login.
		for (String body : new String[] { r.toString(), "{\"code\":4000,\"message\":\"服务器忙\"}" }) {
			reply(Model.LOGIN, 200, body);
			WelcomActivity w = launch(WelcomActivity.class);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			nextStarted(w, LoginActivity.class);
		}
	}
}
