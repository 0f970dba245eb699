/*
 * Drives the watch-settings screens after sign-in: the fall-off and power-saving switches,
 * safe-area fences, remote shutdown and its lock, unbinding, and the plain info screens. Tests set
 * server state with ask, then read it back through a fresh login reply or a list request, showing
 * that the app's taps reached the server. SheBeiGuanLiActivity keeps the shutdown time in a static
 * field that lives across tests in the process, so it is reset after each test. step runs the main
 * looper one task at a time to catch states that a later task ends.
 */
package com.example.shoubiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.setactivity.AboutMeActivty;
import com.example.shoubiao.setactivity.OffLineMapActivity;
import com.example.shoubiao.setactivity.RechargeActivity;
import com.example.shoubiao.setactivity.SafeActivity;
import com.example.shoubiao.setactivity.SafeFamily;
import com.example.shoubiao.setactivity.SheBeiGuanLiActivity;
import com.example.shoubiao.setactivity.ShouBiaoSetActivity;
import com.example.shoubiao.util.SessionInfo;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class WatchSettingsTest extends AppTestBase {
	/**
	 * A login form body, used to read the account's device settings back from the server.
	 */
	private static final String LOGIN = "loginId=" + PHONE + "&password=" + PASSWORD;

	/** The shutdown lock is static: leave it open for the other tests. */
	@After
	public void unlock() {
		SheBeiGuanLiActivity.guanjiDate = 0;
	}

	private static Object data(String key) {
		return ClientContextManager.getManager().getContext().getBusinessData(key);
	}

	/**
	 * Returns View.VISIBLE, INVISIBLE or GONE, so the switch states can be compared directly.
	 */
	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Runs the main looper one task at a time until cond holds, to see a state the next task ends. */
	private static void step(BooleanSupplier cond) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The condition is checked before each task, so a state set by one task is seen before the
		// next one clears it. When the looper is idle it sleeps 10 ms so background threads can
		// post, and it fails after ten seconds.
		for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
		}
	}

	/** Confirms the project's AlertDialog now showing, after checking its message. */
	private static void confirm(String msg) {
		// Takes the newest dialog, matches its message, then presses the positive button.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(msg, ((TextView) d.findViewById(R.id.alert_msg)).getText().toString());
		d.findViewById(R.id.alert_pos).performClick();
	}

	@Test
	public void watchSwitchesStartFromStoredValuesAndATapIsSavedAndReadBack() throws Exception {
		// Storing power saving on before sign-in makes the login reply carry it into the context.
		ask("device/saveConfiguration.htm", "deviceId=1001&powerConfig=1");
		signIn();
		ShouBiaoSetActivity set = launch(ShouBiaoSetActivity.class);
		assertEquals(View.VISIBLE, shown(set, R.id.iv_switch_open_notification));
		assertEquals(View.INVISIBLE, shown(set, R.id.iv_switch_close_notification));
		assertEquals(View.VISIBLE, shown(set, R.id.sehngdian_kai));
		assertEquals(View.INVISIBLE, shown(set, R.id.shengdian_guan));

		// The view flips at once, but the save is asynchronous, hence waiting for falloff to
		// become 0. powersave staying 1 shows that the request sent the other switch's current
		// value.
		click(set, R.id.rl_switch_notification);
		assertEquals(View.VISIBLE, shown(set, R.id.iv_switch_close_notification));
		waitFor(() -> "0".equals(data("falloff")));
		assertEquals("1", data("powersave"));
		// The server's copy is read back through a fresh login reply.
		JSONObject device = ask("account/login.htm", LOGIN).getJSONObject("data").getJSONObject("device");
		assertEquals("0", device.getString("falloff"));
		assertEquals("1", device.getString("powersave"));
		// A new screen starts from the context's saved value and shows the switch as off.
		set = launch(ShouBiaoSetActivity.class);
		assertEquals(View.VISIBLE, shown(set, R.id.iv_switch_close_notification));
	}

	@Test
	public void aTapSendsTheOtherSwitchAsShownAndPowerSaveLeavesTheFallOffFlag() throws Exception {
		signIn();
		click(launch(ShouBiaoSetActivity.class), R.id.rl_switch_notification); // fall-off off, in this process
		settle();
		ask("device/saveConfiguration.htm", "deviceId=1001&falloffConfig=1&powerConfig=1"); // from another phone
		// Signing in again replaces the local falloff of 0 with the server's 1.
		signIn();
		ShouBiaoSetActivity set = launch(ShouBiaoSetActivity.class);
		assertEquals(View.VISIBLE, shown(set, R.id.iv_switch_open_notification));
		click(set, R.id.shengdianmoshi_rlt);
		settle();
		// Turning power saving off leaves chat notifications enabled.
		assertTrue(EMChatManager.getInstance().getChatOptions().getNotificationEnable());
		JSONObject device = ask("account/login.htm", LOGIN).getJSONObject("data").getJSONObject("device");
		// The power-save request carried falloff as shown, 1, not the older local 0.
		assertEquals("1", device.getString("falloff"));
		assertEquals("0", device.getString("powersave"));
	}

	@Test
	public void addingASafeAreaListsTheAreasAndTheChosenOneIsEdited() throws Exception {
		signIn();
		// The fence keys are cleared so the values checked later can only come from the chosen
		// list item.
		for (String k : new String[] { "fenceSid", "fenceName", "latitude", "longitude", "radius" })
			ClientContextManager.getManager().getContext().addBusinessData(k, null);
		SafeFamily safe = launch(SafeFamily.class);
		click(safe, R.id.safe_family_add);
		SafeActivity list = launch(SafeActivity.class, nextStarted(safe, SafeActivity.class));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) list.findViewById(R.id.safe_listView);
		// The adapter is set only when the asynchronous list reply arrives.
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("安全区域3", ((Map<?, ?>) lv.getAdapter().getItem(2)).get("fenceName"));
		// Position 1 is the second fence; picking it stores its fields in the context and finishes
		// the list.
		lv.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		assertEquals("2", data("fenceSid"));
		assertEquals("学校", data("fenceName"));
		assertEquals("300", data("radius"));

		ShadowToast.reset();
		click(safe, R.id.safe_family_txt);
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.head_dialog_items)).getChildAt(0).performClick();
		waitToast("发送成功");
		JSONArray fences = ask("fence/list.htm", "imei=861234567890123").getJSONArray("data");
		// The count staying at three, with the second fence now holding the school's values, shows
		// that the area was edited, not added.
		assertEquals(3, fences.length());
		JSONObject school = fences.getJSONObject(1);
		assertEquals("学校", school.getString("fenceName"));
		assertEquals("39.9152", school.getString("latitude"));
		assertEquals("300", school.getString("radius"));
	}

	@Test
	public void shutdownAsksPollsUntilOffAndIsLockedForThreeMinutes() throws Exception {
		HomeActivity home = signIn();
		SheBeiGuanLiActivity dev = launch(SheBeiGuanLiActivity.class);
		click(dev, R.id.shebei_guanji_imag);
		confirm("是否确定关机");
		// step catches the 准备关机 toast while the spinner is still visible, before the poll ends it.
		step(() -> "准备关机".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, shown(dev, R.id.progressbar_g));
		waitToast("关机成功");
		assertEquals(View.GONE, shown(dev, R.id.progressbar_g));
		assertEquals("关机", ask("device/findFinalStatus.htm", "deviceId=1001").getString("data"));

		// While locked, a tap only toasts and opens no new dialog, and the home screen's bottom
		// search button is blocked too.
		Dialog asked = ShadowDialog.getLatestDialog();
		click(dev, R.id.shebei_guanji_imag);
		assertEquals("正在关机中", ShadowToast.getTextOfLatestToast());
		assertSame(asked, ShadowDialog.getLatestDialog());
		ShadowToast.reset();
		click(home, R.id.MyBottemSearchBtn);
		assertEquals("正在关机中", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		// Moving the stored shutdown time back 175 s keeps the lock; 5 s more makes 180 s, three
		// minutes, and the confirm dialog appears again.
		SheBeiGuanLiActivity.guanjiDate -= 175000;
		ShadowToast.reset();
		click(dev, R.id.shebei_guanji_imag);
		assertEquals("正在关机中", ShadowToast.getTextOfLatestToast());
		SheBeiGuanLiActivity.guanjiDate -= 5000;
		click(dev, R.id.shebei_guanji_imag);
		confirm("是否确定关机");
		// This time the server reports that shutdown failed.
		waitToast("关机失败");
	}

	@Test
	public void aLostPollHidesTheSpinnerAndSaysSo() throws Exception {
		signIn();
		// Shutdown polls get status 0 and an empty body.
		reply(Model.POLLSHUTDOWN, 0, "");
		SheBeiGuanLiActivity dev = launch(SheBeiGuanLiActivity.class);
		click(dev, R.id.shebei_guanji_imag);
		confirm("是否确定关机");
		waitToast("网络异常");
		assertEquals(View.GONE, shown(dev, R.id.progressbar_g));
	}

	@Test
	public void unbindAsksPostsClearsTheSessionAndOpensLogin() throws Exception {
		signIn();
		SheBeiGuanLiActivity dev = launch(SheBeiGuanLiActivity.class);
		click(dev, R.id.shebei_jiebang_imag);
		confirm("确定要和手表解除绑定吗");
		Intent i = nextStarted(dev, LoginActivity.class);
		// Login is started as a new task, the cookie store is emptied, and the server reports the
		// account as unbound.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertTrue(dev.isFinishing());
		assertTrue(SessionInfo.getCookieStore().getCookies().isEmpty());
		assertEquals("账号未绑定手表", ask("account/login.htm", LOGIN).getString("message"));
	}

	@Test
	public void infoScreensOpenWithTheirTitlesAndAboutShowsTheVersion() {
		String[] titles = { "离线地图", "查询充值", "关于我们" };
		// Each info screen shows its own title, and about also shows the version.
		Activity[] screens = { launch(OffLineMapActivity.class), launch(RechargeActivity.class), launch(AboutMeActivty.class) };
		for (int i = 0; i < screens.length; i++)
			assertEquals(titles[i], ((TextView) screens[i].findViewById(R.id.title_txt)).getText().toString());
		assertEquals("版本号  1.0", ((TextView) screens[2].findViewById(R.id.about_text_banben)).getText().toString());
		// These two screens stay open after launch.
		assertFalse(launch(YuErActivity.class).isFinishing());
		assertFalse(launch(LunTanActivity.class).isFinishing());
	}
}
