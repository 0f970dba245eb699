/*
 * Tests the records screens. These are JiLuActivity's two tab pages, hosted through
 * LocalActivityManager, the system and baby message lists, the day-by-day track map, the baby
 * centre, the weekly steps chart and the heart-rate list. Failures are forced through reply() so
 * each screen's error toast can be checked. Expected rows and totals come from the server's seed,
 * reckoned from today with day(offset) and the STEPS table. Helpers read list rows through the
 * adapter, pick dates on the Caldroid calendar by paging its months and tapping the day's number,
 * and count the circles the steps chart draws on an offscreen canvas. Launching JiLuActivity swaps
 * Robolectric's feature flags, and they are restored after every test.
 */
package com.example.shoubiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.jibu.view.ShiView;
import com.example.shoubiao.model.Model;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RecordsTest extends AppTestBase {
	/**
	 * As weekTotal reads it, STEPS[k] is the seeded count for the day k days before today,
	 * covering the last fourteen days.
	 */
	private static final int[] STEPS = { 6235, 8410, 7012, 9650, 5320, 10480, 7730, 8120, 6900, 9300, 4870, 7560, 8800, 6150 };
	/**
	 * Matches a space and any hh:mm:ss time, for rows stamped when the seed was loaded.
	 */
	private static final String TIME = " \\d\\d:\\d\\d:\\d\\d";

	private static String day(int offset) {
		// LocalDate.toString gives yyyy-MM-dd, the form the screens show.
		return LocalDate.now().plusDays(offset).toString();
	}

	/** The rows a list shows, each as its two texts joined by "|". */
	private static List<String> rows(Activity a, int listId, int left, int right) {
		ListView lv = (ListView) a.findViewById(listId);
		// The adapter is only set once the list's data has arrived.
		waitFor(() -> lv.getAdapter() != null);
		ListAdapter ad = lv.getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View v = ad.getView(i, null, lv);
			l.add(((TextView) v.findViewById(left)).getText() + "|" + ((TextView) v.findViewById(right)).getText());
		}
		return l;
	}

	/** Waits for the calendar the screen opened, moves to the date's month and taps its day. */
	private static void tapDay(FragmentActivity a, LocalDate d) {
		// Both the fragment and its view must exist before the calendar can be read or tapped.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("CaldroidFragment") != null
				&& a.getSupportFragmentManager().findFragmentByTag("CaldroidFragment").getView() != null);
		View cal = a.getSupportFragmentManager().findFragmentByTag("CaldroidFragment").getView();
		TextView title = (TextView) cal.findViewById(R.id.cal_title);
		// Pages at most three months, going back for earlier dates and forward otherwise, until
		// the title reads year, "年", the month without a leading zero, then "月".
		for (int n = 0; n < 3 && !title.getText().toString().equals(d.getYear() + "年" + d.getMonthValue() + "月"); n++)
			cal.findViewById(d.isBefore(LocalDate.now()) ? R.id.cal_prev : R.id.cal_next).performClick();
		ViewGroup days = (ViewGroup) cal.findViewById(R.id.cal_days);
		for (int r = 0; r < days.getChildCount(); r++)
			for (int c = 0; c < 7; c++) {
				TextView tv = (TextView) ((ViewGroup) days.getChildAt(r)).getChildAt(c);
				if (tv.getText().toString().equals(String.valueOf(d.getDayOfMonth()))) {
					tv.performClick();
					return;
				}
			}
		throw new AssertionError("no day " + d);
	}

	/** Robolectric's ActivityThread cannot answer the SDK-sandbox check of LocalActivityManager's child launches; it is off here. */
	private static Object flags;

	@After
	public void restoreFlags() {
		// Only tests that opened the records screen have swapped the flags; the saved original is
		// put back after each of them.
		if (flags != null) {
			ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		}
	}

	private static JiLuActivity launchRecords() {
		// The original is saved before it is replaced so restoreFlags can return it.
		flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		// The fake starts from the current flags, so only the sandbox flag changes.
		FakeFeatureFlagsImpl f = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		f.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", f);
		return launch(JiLuActivity.class);
	}

	/** Which title tab is highlighted (black text), and that the other is not. */
	private static void assertTab(TextView on, TextView off) {
		assertEquals(Color.BLACK, on.getCurrentTextColor());
		assertEquals(Color.WHITE, off.getCurrentTextColor());
	}

	@Test
	public void recordsHasMessageAndTrackPagesSwitchedByTabsAndSwipes() {
		signIn();
		JiLuActivity jilu = launchRecords();
		ViewPager pager = (ViewPager) jilu.findViewById(R.id.jilu_FramePager);
		TextView left = (TextView) jilu.findViewById(R.id.jilu_title_Text), right = (TextView) jilu.findViewById(R.id.jilu_title2_Text);
		// Two pages, whose activities are registered under "search" and "tuan".
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(jilu.getLocalActivityManager().getActivity("search") instanceof JiLuXiaoXiActivity);
		assertTrue(jilu.getLocalActivityManager().getActivity("tuan") instanceof JiLuhistoryActivity);
		assertTab(left, right);
		// Tapping a tab moves the pager, and moving the pager as a swipe would also moves the
		// highlight.
		right.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, JiLuActivity.i);
		assertTab(right, left);
		left.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTab(left, right);
		pager.setCurrentItem(1);
		assertTab(right, left);
		assertEquals(1, JiLuActivity.i);
		pager.setCurrentItem(0);
		assertTab(left, right);
		assertEquals(0, JiLuActivity.i);
	}

	@Test
	public void messagesListOnlyTheirTypeWithFormattedTimes() {
		signIn();
		JiLuActivity jilu = launchRecords();
		Activity xx = jilu.getLocalActivityManager().getActivity("search");
		click(xx, R.id.jiluxx_sys);
		SystemSmsActivity sys = launch(SystemSmsActivity.class, nextStarted(xx, SystemSmsActivity.class));
		List<String> l = rows(sys, R.id.system_sms_lv, R.id.sms_content, R.id.sms_time);
		assertEquals(2, l.size());
		// The first row is stamped today at seed time, so only its date is fixed; rows are newest
		// first.
		assertTrue(l.get(0), l.get(0).matches("手表电量低于80%\\|" + day(0) + TIME));
		assertEquals("手表软件已更新到V1.3.2|" + day(-1) + " 10:00:00", l.get(1));
		click(xx, R.id.jiluxx_baby);
		BabySmsActivity baby = launch(BabySmsActivity.class, nextStarted(xx, BabySmsActivity.class));
		l = rows(baby, R.id.baby_sms_lv, R.id.sms_content, R.id.sms_time);
		assertEquals(2, l.size());
		assertTrue(l.get(0), l.get(0).matches("宝贝已到达学校\\|" + day(0) + TIME));
		assertEquals("宝贝已离开学校|" + day(-1) + " 17:05:00", l.get(1));
	}

	@Test
	public void babyMessagesTellWhenTheyCannotBeFetched() throws Exception {
		// Status 0 drops the connection on the path the baby messages are fetched from, so no
		// sign-in is needed for the screen to fail.
		reply(Model.SYS_MSG, 0, "");
		launch(BabySmsActivity.class);
		waitToast("发送失败");
	}

	private static List<LatLng> markers(BaiduMap map) {
		List<LatLng> l = new ArrayList<>();
		// Only markers are kept; the labels and the line are other overlay types.
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker)
				l.add(((Marker) o).getPosition());
		return l;
	}

	@Test
	public void trackDrawsTheDayAndStepsDaysByArrowsAndCalendar() {
		signIn();
		JiLuActivity jilu = launchRecords();
		jilu.findViewById(R.id.jilu_title2_Text).performClick();
		JiLuhistoryActivity his = (JiLuhistoryActivity) jilu.getLocalActivityManager().getActivity("tuan");
		BaiduMap map = ((MapView) his.findViewById(R.id.history_baidumap)).getMap();
		TextView date = (TextView) his.findViewById(R.id.history_date);
		LatLng noon = new LatLng(39.9118, 116.4006);
		// Six overlays means the day's track has been drawn.
		waitFor(() -> map.getOverlays().size() == 6);
		// the end and start labels, a line and a marker per report, newest first
		assertEquals(List.of(new LatLng(39.9152, 116.4039), noon, new LatLng(39.9087, 116.3975)), markers(map));
		assertEquals(day(0), date.getText().toString());
		// The marker at overlay index 4 is tapped; its time and address show in the his_show_rel
		// panel.
		map.getOnMarkerClickListener().onMarkerClick((Marker) map.getOverlays().get(4));
		assertEquals(View.VISIBLE, his.findViewById(R.id.his_show_rel).getVisibility());
		assertTrue(((TextView) his.findViewById(R.id.his_date)).getText().toString().matches(day(0) + TIME));
		assertEquals("北京市东城区南池子大街8号", ((TextView) his.findViewById(R.id.his_adr)).getText().toString());

		// Each tap on lishi_date_jian goes back one day: yesterday has a track, the day before has
		// none.
		click(his, R.id.lishi_date_jian);
		waitFor(() -> markers(map).contains(new LatLng(39.9123, 116.4012)));
		assertEquals(day(-1), date.getText().toString());
		assertEquals(6, map.getOverlays().size());
		click(his, R.id.lishi_date_jian);
		waitToast("没有轨迹数据");
		assertEquals(day(-2), date.getText().toString());
		// A day without data clears the map rather than leaving the previous day's track.
		assertTrue(map.getOverlays().isEmpty());
		click(his, R.id.lishi_date_jia);
		waitFor(() -> map.getOverlays().size() == 6);
		assertEquals(day(-1), date.getText().toString());

		// Tapping the date text opens the calendar, and picking a day loads that day's track.
		date.performClick();
		tapDay(his, LocalDate.now());
		waitFor(() -> markers(map).contains(noon));
		assertEquals(day(0), date.getText().toString());
		assertEquals(6, map.getOverlays().size());
	}

	@Test
	public void trackTapsAndFailuresShowNoOtherDay() throws Exception {
		signIn();
		// the second report has no address
		reply("track/findHistory.htm", 200, "[{\"latitude\":39.9087,\"longitude\":116.3975,\"sendTime\":\"20240102030405\",\"address\":\"东长安街1号\"},"
				+ "{\"latitude\":39.9118,\"longitude\":116.4006,\"sendTime\":\"20240102040506\"}]");
		JiLuhistoryActivity his = launch(JiLuhistoryActivity.class);
		BaiduMap map = ((MapView) his.findViewById(R.id.history_baidumap)).getMap();
		// Index 4 is the second report's marker; the report has no address, and the tap must still
		// show its time.
		Marker second = (Marker) map.getOverlays().get(4);
		map.getOnMarkerClickListener().onMarkerClick(second);
		// The sendTime "20240102040506" is shown as "2024-01-02 04:05:06".
		assertEquals("2024-01-02 04:05:06", ((TextView) his.findViewById(R.id.his_date)).getText().toString());
		// a tap while the day before is still on its way
		click(his, R.id.lishi_date_jian);
		map.getOnMarkerClickListener().onMarkerClick(second);
		settle();
		// a lost network leaves no other day's track under the new date
		reply("track/findHistory.htm", 0, "");
		click(his, R.id.lishi_date_jian);
		waitToast("网络出错");
		assertTrue(map.getOverlays().isEmpty());
	}

	@Test
	public void babyHealthOpensStepsAndHeartRateUnlessVersion210104() {
		signIn();
		BabyCenterActivity center = launch(BabyCenterActivity.class);
		assertEquals(View.VISIBLE, center.findViewById(R.id.baby_heart_btn).getVisibility());
		click(center, R.id.baby_plan_btn);
		nextStarted(center, BabyPlanActivity.class);
		click(center, R.id.baby_heart_btn);
		nextStarted(center, BabyHeartActivity.class);
		// Setting deviceVersion in the shared business data, then opening the screen again, hides
		// the heart-rate button.
		ClientContextManager.getManager().getContext().addBusinessData("deviceVersion", "210104");
		center = launch(BabyCenterActivity.class);
		assertEquals(View.GONE, center.findViewById(R.id.baby_heart_btn).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.baby_plan_btn).getVisibility());
	}

	/** The week's total of the seeded steps for the week holding the date. */
	private static int weekTotal(LocalDate d) {
		int sum = 0;
		for (int i = 0; i < 7; i++) {
			// d.with(MONDAY) is the Monday of the ISO week holding d; ago is how many days before
			// today each weekday falls. Example: when today is Wednesday, today's week adds
			// STEPS[2], STEPS[1] and STEPS[0], and its four future days add 0.
			long ago = ChronoUnit.DAYS.between(d.with(DayOfWeek.MONDAY).plusDays(i), LocalDate.now());
			sum += ago >= 0 && ago < STEPS.length ? STEPS[(int) ago] : 0;
		}
		return sum;
	}

	/** The points the chart draws. */
	private static int points(BabyPlanActivity a) {
		ShiView v = (ShiView) ((ViewGroup) a.findViewById(R.id.lay)).getChildAt(0);
		// Robolectric's canvas shadow records each drawCircle, so the count is the number of
		// points drawn.
		Canvas c = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		v.draw(c);
		return shadowOf(c).getCirclePaintHistoryCount();
	}

	@Test
	public void stepsShowTheWeekAroundTheDay() {
		signIn();
		BabyPlanActivity plan = launch(BabyPlanActivity.class);
		TextView total = (TextView) plan.findViewById(R.id.date_step), date = (TextView) plan.findViewById(R.id.jibu_date);
		// ISO numbers Monday 1 to Sunday 7, so sunday is the last Sunday before today, seven days
		// back when today is itself a Sunday.
		LocalDate today = LocalDate.now(), sunday = today.minusDays(today.getDayOfWeek().getValue());
		waitFor(() -> String.valueOf(weekTotal(today)).equals(total.getText().toString()));
		// Only the days of this week up to today have points, e.g. three on a Wednesday.
		assertEquals(today.getDayOfWeek().getValue(), points(plan));
		// a Sunday belongs to the week from the Monday before it
		date.performClick();
		tapDay(plan, sunday);
		assertEquals(sunday.toString(), date.getText().toString());
		waitFor(() -> String.valueOf(weekTotal(sunday)).equals(total.getText().toString()));
		assertEquals(7, points(plan));
		// One day after that Sunday is this week's Monday, so the total switches back to this
		// week.
		click(plan, R.id.jibu_jia);
		assertEquals(sunday.plusDays(1).toString(), date.getText().toString());
		waitFor(() -> String.valueOf(weekTotal(today)).equals(total.getText().toString()));
		assertEquals(today.getDayOfWeek().getValue(), points(plan));
		click(plan, R.id.jibu_jian);
		assertEquals(sunday.toString(), date.getText().toString());
		waitFor(() -> String.valueOf(weekTotal(sunday)).equals(total.getText().toString()));
		// a week still to come has no data
		date.performClick();
		// A date in the next month falls in a week with no data: the toast shows, but the date
		// still moves.
		tapDay(plan, today.plusMonths(1).withDayOfMonth(15));
		waitToast("没有数据");
		assertEquals(today.plusMonths(1).withDayOfMonth(15).toString(), date.getText().toString());
	}

	@Test
	public void heartRateListsTheReadingsWithTimes() {
		signIn();
		BabyHeartActivity heart = launch(BabyHeartActivity.class);
		List<String> l = rows(heart, R.id.baby_heart_lv, R.id.sms_content, R.id.sms_time);
		// Five readings, newest first; the last two have fixed times the day before.
		assertEquals(5, l.size());
		assertTrue(l.get(0), l.get(0).matches("79\\|" + day(0) + TIME));
		assertEquals("95|" + day(-1) + " 15:00:00", l.get(3));
		assertEquals("86|" + day(-1) + " 09:00:00", l.get(4));
	}

	@Test
	public void heartRateTellsWhenItCannotBeFetched() throws Exception {
		reply(Model.BABYHEART, 0, "");
		launch(BabyHeartActivity.class);
		waitToast("发送失败");
	}

	@Test
	public void stepsChartMadeFromALayoutShowsATappedPointsSteps() {
		// Built directly with null attributes and fed seven zero counts with the weekday labels.
		ShiView v = new ShiView(RuntimeEnvironment.getApplication(), null);
		v.set(new int[7], new String[] { "一", "二", "三", "四", "五", "六", "日" });
		BabyPlanActivity.j = 1;
		// Drawn once before the touch, so its points are in place when the touch arrives.
		v.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		DisplayMetrics m = v.getResources().getDisplayMetrics();
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, m.widthPixels / 9, m.heightPixels * 4 / 9f, 0));
		// The toast is the tapped point's count, 0 because all seven values are zero.
		assertEquals("0", ShadowToast.getTextOfLatestToast());
	}
}
