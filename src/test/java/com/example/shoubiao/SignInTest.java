/*
 * Tests signing in and what follows from it: LoginActivity's input checks and saved account, the
 * device JSON parser, and WelcomActivity signing in with saved credentials. It also covers
 * HomeActivity's battery display, navigation and status polling, the update offer and its
 * download, and the double back press that closes the app. State that outlives a screen is read
 * from ClientContextManager's business data and from SharedPreferenceUtil. Some tests clear these
 * values first, so the checks see only what their own sign-in wrote. Static fields of HomeActivity
 * and SheBeiGuanLiActivity are reset around the Home test for the same reason.
 */
package com.example.shoubiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.info.Device;
import com.example.shoubiao.util.MyJson;
import com.example.shoubiao.setactivity.SheBeiGuanLiActivity;
import com.example.shoubiao.util.SharedPreferenceUtil;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SignInTest extends AppTestBase {
	/**
	 * A single ACTION_DOWN back key event, reused for every press.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private static Object data(String key) {
		return ClientContextManager.getManager().getContext().getBusinessData(key);
	}

	private static SharedPreferenceUtil saved() {
		return SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void signInOpensHomeAndKeepsTheAccountOrSaysWhatIsWrong() {
		// An empty saved phone makes Login open with no number, so the first click is refused for
		// the missing phone.
		saved().saveCount("");
		// Ids are cleared so that the checks below prove this sign-in set them.
		ClientContextManager.getManager().getContext().addBusinessData("accountId", null);
		ClientContextManager.getManager().getContext().addBusinessData("deviceId", null);
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_btn);
		waitToast("请输入电话号码！");
		type(login, R.id.login_edit_phone, PHONE);
		click(login, R.id.login_btn);
		waitToast("请输入密码！");
		type(login, R.id.log_edit_pwd, "000000");
		click(login, R.id.login_btn);
		waitToast("密码错误");
		// A wrong password opens no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		click(login, R.id.log_tex_no_pwd);
		nextStarted(login, ForgetPwdActivity.class);
		type(login, R.id.log_edit_pwd, PASSWORD);
		click(login, R.id.login_btn);
		nextStarted(login, HomeActivity.class);
		// These values come from the server's login answer for the seeded account.
		assertEquals("1", data("accountId"));
		assertEquals("1001", data("deviceId"));
		assertEquals("861234567890123", data("imei"));
		assertEquals("爸爸", data("nickname"));
		assertEquals(PHONE, saved().loadCount());
		assertEquals(PASSWORD, saved().loadPwd());
		// A new Login fills in the saved phone number.
		LoginActivity again = launch(LoginActivity.class);
		assertEquals(PHONE, ((TextView) again.findViewById(R.id.login_edit_phone)).getText().toString());
		click(again, R.id.log_tex_no_user);
		nextStarted(again, BindinActivity.class);
	}

	@Test
	public void theDeviceParserReadsEveryFieldOfTheServersDevice() throws Exception {
		// The login answer is fetched directly, and its data.device object is wrapped in an array
		// for getDeciveList, which returns a Device.
		JSONObject device = ask("account/login.htm", "loginId=" + PHONE + "&password=" + PASSWORD).getJSONObject("data").getJSONObject("device");
		Device d = new MyJson().getDeciveList("[" + device + "]");
		// The field is read reflectively under the name Device gives it.
		assertEquals("儿童手表", ReflectionHelpers.getField(d, "categroy"));
		assertEquals(device.getString("weight"), ReflectionHelpers.getField(d, "weight")); // the last field it reads
	}

	@Test
	public void welcomeSignsInWithTheSavedCredentialsOrFallsBackToLogin() {
		// The first run is marked as done in the "share" preferences, so Welcome goes on to sign
		// in.
		RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstRun", false).commit();
		saved().saveCount(PHONE);
		saved().savePwd(PASSWORD);
		ClientContextManager.getManager().getContext().addBusinessData("accountId", null);
		WelcomActivity welcome = launch(WelcomActivity.class);
		// Moves the main looper's clock 1.5 s on, so the welcome screen's delayed step runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		nextStarted(welcome, HomeActivity.class);
		assertEquals("1", data("accountId"));
		// A wrong saved password sends Welcome to Login with the server's error toast.
		saved().savePwd("000000");
		welcome = launch(WelcomActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		nextStarted(welcome, LoginActivity.class);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	/** Touches the screen at the middle of the view, as a finger does. */
	private static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The view's centre in window coordinates; the events go to the decor view, so touch
		// dispatch has to find the view as it would for a finger.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idles the looper so anything the tap posted, such as starting an activity, runs before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeShowsTheWatchAndOpensItsScreens() throws Exception {
		// Cleared so a value left by another test does not affect Home; it is cleared again at the
		// end.
		SheBeiGuanLiActivity.guanjiDate = 0;
		HomeActivity home = signIn();
		TextView state = (TextView) home.findViewById(R.id.home_device_txt);
		assertEquals("手表已开机", state.getText().toString());
		assertNotNull("the Home that sign-in opens polls the status", ReflectionHelpers.getField(home, "timer"));
		// battery 76 picks dianliang4
		waitFor(() -> home.findViewById(R.id.dianliang4).getVisibility() == View.VISIBLE);
		for (int id : new int[] { R.id.dianliang1, R.id.dianliang2, R.id.dianliang3, R.id.dianliang5 })
			assertFalse(home.findViewById(id).getVisibility() == View.VISIBLE);
		// the watch runs down to 35, then to 0: back on Home, only dianliang2, then only dianliang0 shows
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		for (int[] level : new int[][] { { 35, R.id.dianliang2 }, { 0, R.id.dianliang0 } }) {
			((JSONObject) ReflectionHelpers.getField(server, "watch")).put("battery", "" + level[0]);
			// A full pause-to-resume cycle brings Home back to the front, after which it shows the
			// new level.
			in.callActivityOnPause(home);
			in.callActivityOnStop(home);
			in.callActivityOnRestart(home);
			in.callActivityOnStart(home);
			in.callActivityOnResume(home);
			settle();
			for (int id : new int[] { R.id.dianliang0, R.id.dianliang1, R.id.dianliang2, R.id.dianliang3, R.id.dianliang4, R.id.dianliang5 })
				assertEquals(id == level[1], home.findViewById(id).getVisibility() == View.VISIBLE);
		}
		// a tap on a bottom row's word or image is a tap on the row
		for (int id : new int[] { R.id.MyBottemSearchTxt, R.id.MyBottemSearchImg }) {
			tap(home, id);
			nextStarted(home, ZaiXianActivity.class);
		}
		tap(home, R.id.MyBottemTuanTxt);
		nextStarted(home, JiLuActivity.class);
		click(home, R.id.title_img_baobei);
		nextStarted(home, BabyCenterActivity.class);
		click(home, R.id.title_img_set);
		nextStarted(home, SetHomeActivity.class);
		for (int id : new int[] { R.id.MyBottemCheckinTxt, R.id.MyBottemMyTxt }) {
			// Reset before each tap so the toast checked is the one this tap made.
			ShadowToast.reset();
			tap(home, id);
			assertEquals("该功能暂时不开放", ShadowToast.getTextOfLatestToast());
		}
		// the watch is switched off from 设备管理
		SheBeiGuanLiActivity manage = launch(SheBeiGuanLiActivity.class);
		click(manage, R.id.shebei_guanji_imag);
		// Confirms the switch-off dialog with its alert_pos button.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_pos).performClick();
		waitToast("关机成功");
		// A new Home shows the switched-off watch, and its search button answers with a toast and
		// opens nothing.
		HomeActivity off = launch(HomeActivity.class);
		TextView offState = (TextView) off.findViewById(R.id.home_device_txt);
		waitFor(() -> "手表已关机".equals(offState.getText().toString()));
		click(off, R.id.MyBottemSearchBtn);
		waitToast("设备已关机");
		assertNull(shadowOf(off).getNextStartedActivity());
		// a closed Home polls no more
		in.callActivityOnPause(home);
		in.callActivityOnStop(home);
		in.callActivityOnDestroy(home);
		Timer poll = ReflectionHelpers.getField(home, "timer");
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
		// destroy cancelled the poll.
		assertThrows(IllegalStateException.class, () -> poll.schedule(new TimerTask() { public void run() {} }, 60000));
		SheBeiGuanLiActivity.guanjiDate = 0;
		// Cleared so the next test's Home does not start from this test's status.
		HomeActivity.status = null;
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() {
		launch(LoginActivity.class);
		// Login offers the update as soon as it opens.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		HomeActivity home = launch(HomeActivity.class);
		// Home offers it again in a dialog of its own, so the wait is for a dialog other than
		// Login's.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		// Accepting enqueues exactly one download, of the apk at the server's download path.
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(server.url() + "download/shoubiao.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesTheScreens() {
		LoginActivity login = launch(LoginActivity.class);
		// Welcome opens above Login; two back presses finish both.
		WelcomActivity welcome = launch(WelcomActivity.class);
		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.isFinishing());
		assertTrue(login.isFinishing());
		HomeActivity home = signIn();
		ForgetPwdActivity forget = launch(ForgetPwdActivity.class);
		// Reset so the check below reads the toast from the first press.
		ShadowToast.reset();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// The second press within the limit finishes Home and the screen opened after it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertTrue(forget.isFinishing());
	}
}
