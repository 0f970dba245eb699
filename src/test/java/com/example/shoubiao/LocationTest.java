/*
 * Tests ZaiXianActivity, the location screen: showing the saved and then the reported position,
 * the locate-now polling cycle and its pace, failures, clean-up on close, marker taps, and the
 * call screen it opens. Expected values are never written into the test; they come from asking the
 * server directly for track/loadFinal.htm with the IMEI form, so each check compares the screen
 * with what the server holds at that moment. polls() drives a locate cycle by moving the main
 * looper's clock in step with ZaiXianActivity.LunXunDelay, and counts the rounds until the locate
 * button can be clicked again.
 */
package com.example.shoubiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SharedPreferenceUtil;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LocationTest extends AppTestBase {
	/**
	 * The form body for ask(); it is the same IMEI that sign-in stores in the business data.
	 */
	private static final String IMEI = "imei=861234567890123";

	@Test
	public void lastPositionShowsSavedOneAtOnceThenServersAndKeepsIt() throws Exception {
		// Signing in first gives the app its session; the preferences are reached through the Home
		// that signIn returns.
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance(signIn());
		sp.saveUpCurLan("30.5");
		sp.saveUpCurLon("114.3");
		sp.saveAddr("武汉市江岸区");
		sp.saveTime("20240102030405");
		// Only create() runs and nothing waits for answers, so the checks below see what the
		// screen shows before the server replies.
		ZaiXianActivity z = Robolectric.buildActivity(ZaiXianActivity.class).create().get();
		assertEquals(new LatLng(30.5, 114.3), marker(z).getPosition());
		assertEquals("武汉市江岸区", text(z, R.id.zaixian_adr));
		// The saved time "20240102030405" is read as yyyyMMddHHmmss and shown as yyyy-MM-dd
		// HH:mm:ss.
		assertEquals("2024-01-02 03:04:05", text(z, R.id.zaixian_date));
		JSONObject last = ask("track/loadFinal.htm", IMEI);
		// Once the server's report arrives it replaces the saved values on screen.
		waitFor(() -> last.optString("address").equals(text(z, R.id.zaixian_adr)));
		assertShows(z, last);
		// A second screen, again only created, already shows the server's report, so the first
		// screen must have saved it.
		assertShows(Robolectric.buildActivity(ZaiXianActivity.class).create().get(), last);
	}

	@Test
	public void locateNowPollsAtTheCodesPaceAndMovesTheMarkerToTheNewestReport() throws Exception {
		signIn();
		ZaiXianActivity z = launch(ZaiXianActivity.class);
		JSONObject last = ask("track/loadFinal.htm", IMEI);
		// Waiting for the first load means its answer cannot land in the middle of the locate
		// cycle.
		waitFor(() -> fmt(last.optString("sendTime")).equals(text(z, R.id.zaixian_date)));
		click(z, R.id.zaixian_map_img);
		// The button stays unclickable while the cycle runs, so another tap cannot start a second
		// cycle.
		assertFalse(z.findViewById(R.id.zaixian_map_img).isClickable());
		assertEquals(View.VISIBLE, z.findViewById(R.id.progressbar).getVisibility());
		// With the seeded watch switched on, the cycle ends after three polls.
		assertEquals(3, polls(z));
		JSONObject newest = ask("track/loadFinal.htm", IMEI);
		// The locate request made the server record a newer report than the one shown before.
		assertNotEquals(last.getString("sendTime"), newest.getString("sendTime"));
		assertShows(z, newest);
		assertEquals(View.GONE, z.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void refusedLocateEndsAfterTheLimitAndNoNetworkSaysSo() throws Exception {
		HomeActivity home = signIn();
		// Switching the watch off directly on the server, as the watch itself would, makes locate
		// requests fail.
		ask("device/poweroff.htm", "deviceId=1001");
		ZaiXianActivity z = launch(ZaiXianActivity.class);
		JSONObject last = ask("track/loadFinal.htm", IMEI);
		waitFor(() -> fmt(last.optString("sendTime")).equals(text(z, R.id.zaixian_date)));
		click(z, R.id.zaixian_map_img);
		// A refused locate keeps polling until ZaiXianActivity.LunXunCount rounds, then gives up
		// and leaves the last position showing.
		assertEquals(ZaiXianActivity.LunXunCount, polls(z));
		assertEquals(View.GONE, z.findViewById(R.id.progressbar).getVisibility());
		assertShows(z, last);

		// An inactive default network makes the app's connectivity check fail before anything is
		// sent, so only the toast appears.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		click(z, R.id.zaixian_map_img);
		waitToast("请连接网络");
		assertTrue(z.findViewById(R.id.zaixian_map_img).isClickable());
		assertEquals(View.GONE, z.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void aZeroLocateReplyOrAnUnknownPollCodeEndsTheCycle() throws Exception {
		signIn();
		// A poll answer with a code the cycle does not handle ends the cycle after one poll.
		reply(Model.POLLNEWMAP, 200, "{\"code\":4000,\"message\":\"\"}");
		ZaiXianActivity z = launch(ZaiXianActivity.class);
		click(z, R.id.zaixian_map_img);
		assertEquals(1, polls(z));
		assertEquals(View.GONE, z.findViewById(R.id.progressbar).getVisibility());
		// The locate request itself answering "0" fails before any poll is scheduled.
		reply(Model.NEWMAP, 200, "0");
		// Cleared so that an earlier toast cannot satisfy the wait below.
		ShadowToast.reset();
		click(z, R.id.zaixian_map_img);
		waitToast("网络出错");
		assertTrue(z.findViewById(R.id.zaixian_map_img).isClickable());
		assertEquals(View.GONE, z.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void closingTheScreenStopsItsPollsAndGps() throws Exception {
		signIn();
		// The controller is kept so the test can take the screen through pause, stop and destroy
		// itself.
		ActivityController<ZaiXianActivity> c = Robolectric.buildActivity(ZaiXianActivity.class).setup();
		settle();
		JSONObject last = ask("track/loadFinal.htm", IMEI);
		click(c.get(), R.id.zaixian_map_img);
		Handler h = ReflectionHelpers.getField(c.get(), "handle");
		// Waits until a poll answer is queued on the handler for later.
		waitFor(() -> h.hasMessages(ZaiXianActivity.MSG_poll_fail_rsp));
		c.pause().stop().destroy();
		// Runs the clock past the poll delay after destroy; any message still queued would fire
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ZaiXianActivity.LunXunDelay));
		settle();
		// An unchanged sendTime shows that no further locate reached the server after the screen
		// closed.
		assertEquals(last.getString("sendTime"), ask("track/loadFinal.htm", IMEI).getString("sendTime"));
		assertTrue(shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void tappingTheMarkerShowsTheGeocodersAddress() throws Exception {
		signIn();
		ZaiXianActivity z = launch(ZaiXianActivity.class);
		JSONObject last = ask("track/loadFinal.htm", IMEI);
		waitFor(() -> last.optString("address").equals(text(z, R.id.zaixian_adr)));
		Marker m = marker(z);
		((MapView) z.findViewById(R.id.zaixian_baidumap)).getMap().getOnMarkerClickListener().onMarkerClick(m);
		// The expected text is built from the report's doubles using Java's default double-to-text
		// conversion.
		waitToast("纬度 " + last.getDouble("latitude") + ", 经度 " + last.getDouble("longitude"));
	}

	@Test
	public void callDialsTheWatchAndAsksForOneWayListening() throws Exception {
		signIn();
		ZaiXianActivity z = launch(ZaiXianActivity.class);
		click(z, R.id.zaixian_call_img);
		// The call screen is built from the intent ZaiXianActivity started, so it gets the same
		// extras.
		CallActivity c = launch(CallActivity.class, nextStarted(z, CallActivity.class));
		assertEquals("手表号码  13912345678", text(c, R.id.call_phone_txt));
		click(c, R.id.call_btn);
		// Read with get rather than nextStarted, because an ACTION_CALL intent has no component
		// and nextStarted would skip it.
		Intent dial = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());
		click(c, R.id.call_danxiang_btn);
		waitToast("发送成功，手表将回拨您的电话");
		// With the watch switched off, the same button gives a different toast.
		ask("device/poweroff.htm", "deviceId=1001");
		click(c, R.id.call_danxiang_btn);
		waitToast("手表已关机");
	}

	/** Runs the locate cycle's polls, each when the code schedules it; checks the pace; returns how many. */
	private static int polls(ZaiXianActivity z) {
		// The locate button doubles as the sign that the cycle is over: it is clickable again only
		// once the cycle ends.
		View b = z.findViewById(R.id.zaixian_map_img);
		Handler h = ReflectionHelpers.getField(z, "handle");
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		for (int n = 0;; n++) {
			// Each round ends either with the button clickable, meaning the cycle is over, or with
			// a poll answer queued on "handle" for later.
			waitFor(() -> b.isClickable() || h.hasMessages(ZaiXianActivity.MSG_poll_fail_rsp)
					|| h.hasMessages(ZaiXianActivity.MSG_poll_success_rsp));
			if (b.isClickable())
				return n;
			// One millisecond short of LunXunDelay the message must still be queued, so it cannot
			// fire early; the final millisecond releases it, which also checks that it is not due
			// any later.
			l.idleFor(Duration.ofMillis(ZaiXianActivity.LunXunDelay - 1));
			assertTrue(h.hasMessages(ZaiXianActivity.MSG_poll_fail_rsp) || h.hasMessages(ZaiXianActivity.MSG_poll_success_rsp));
			l.idleFor(Duration.ofMillis(1));
		}
	}

	private static void assertShows(ZaiXianActivity z, JSONObject report) throws Exception {
		assertEquals(report.getString("address"), text(z, R.id.zaixian_adr));
		assertEquals(fmt(report.getString("sendTime")), text(z, R.id.zaixian_date));
		assertEquals(new LatLng(report.getDouble("latitude"), report.getDouble("longitude")), marker(z).getPosition());
	}

	private static Marker marker(ZaiXianActivity z) {
		List<Overlay> o = ((MapView) z.findViewById(R.id.zaixian_baidumap)).getMap().getOverlays();
		// Exactly one overlay is expected: the screen keeps only the marker of the current
		// position.
		assertEquals(1, o.size());
		return (Marker) o.get(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String fmt(String t) {
		// Example: "20240102030405" becomes "2024-01-02 03:04:05".
		return LocalDateTime.parse(t, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
