/*
 * Drives the real screens under Robolectric against the test server. Each test checks what the
 * user sees (toasts, list rows and started activities) and what the server stores afterwards.
 * call() reads server state by posting a form straight to server.url() without going through the
 * app, and account() picks one contact out of the device's list. pickHead replays the avatar flow
 * (sheet tap, source result, then crop result) by answering the for-result intents by hand.
 */
package com.example.shoubiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.setactivity.*;
import com.example.shoubiao.util.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings menu, account screens and family contacts. */
public class AccountTest extends AppTestBase {

	@Test
	public void menuOpensEachScreen() {
		HomeActivity home = signIn();
		click(home, R.id.title_img_set);
		SetHomeActivity menu = launch(SetHomeActivity.class, nextStarted(home, SetHomeActivity.class));
		String[] titles = { "账户设置", "家庭通讯录", "手表设置", "安全区域", "设备管理", "离线地图", "查询充值", "关于我们" };
		Class<?>[] screens = { AccountSetActivity.class, FamilySetActivity.class, ShouBiaoSetActivity.class, SafeFamily.class,
				SheBeiGuanLiActivity.class, OffLineMapActivity.class, RechargeActivity.class, AboutMeActivty.class };
		ListView lv = menu.findViewById(R.id.sethome_listView);
		// The menu must have exactly eight entries, so an added row fails here before any click.
		assertEquals(8, lv.getCount());
		for (int i = 0; i < 8; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.sliding_title)).getText().toString());
			lv.performItemClick(row, i, i);
			nextStarted(menu, screens[i].asSubclass(Activity.class));
		}
	}

	/**
	 * The media scanner that Android asks, for apps that target API 29 or less, to turn a camera
	 * request's file:// output into a content URI; Robolectric has none. It finds nothing, so the URI stays.
	 */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void accountEntriesAndAvatarUpload() throws Exception {
		// Registered under the media authority before any screen launches, so the camera request
		// in the first avatar pass has a provider to query.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		signIn();
		AccountSetActivity a = launch(AccountSetActivity.class);
		ListView lv = a.findViewById(R.id.accout_listView);
		Class<?>[] screens = { UpdateNameActivity.class, UpdatePhoneActivity.class, UpdatePwdActivity.class };
		// Rows 1 to 3 map to screens[i - 1]. Row 0 opens the avatar sheet instead, which the loop
		// below uses.
		for (int i = 1; i < 4; i++) {
			lv.performItemClick(null, i, i);
			nextStarted(a, screens[i - 1].asSubclass(Activity.class));
		}
		for (int item = 0; item < 2; item++) { // camera, then gallery
			// Clears earlier toasts so that the first pass's 更新成功 cannot satisfy the second pass's
			// wait.
			ShadowToast.reset();
			lv.performItemClick(null, 0, 0);
			// png(item) differs per pass in size and colour, so the second check passes only if
			// the gallery upload replaced the camera one.
			byte[] png = png(item);
			pickHead(a, item, png);
			waitToast("更新成功");
			// Whitespace is stripped from the stored string so that line breaks inside it don't
			// spoil the comparison with the single-line encoder.
			assertEquals(Base64.getEncoder().encodeToString(png), account("1").getString("avatarBase64Str").replaceAll("\\s", ""));
		}
	}

	@Test
	public void nicknamePrefilledRefusedEmptyAndSaved() throws Exception {
		signIn();
		UpdateNameActivity a = launch(UpdateNameActivity.class);
		// The field starts out holding the signed-in account's nickname.
		assertEquals("爸爸", ((TextView) a.findViewById(R.id.update_edit_name)).getText().toString());
		type(a, R.id.update_edit_name, "");
		click(a, R.id.updade_fix);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// The surrounding spaces are trimmed before saving: both the business data and the server
		// record hold 大熊.
		type(a, R.id.update_edit_name, " 大熊 ");
		click(a, R.id.updade_fix);
		waitToast("修改成功");
		assertTrue(a.isFinishing());
		assertEquals("大熊", business("nickname"));
		assertEquals("大熊", account("1").getString("nickname"));
	}

	@Test
	public void phoneRefusedEmptyAndSaved() throws Exception {
		signIn();
		ClientContextManager.getManager().getContext().addBusinessData("phone", null); // no number stored: the field only prompts
		UpdatePhoneActivity a = launch(UpdatePhoneActivity.class);
		// The first tap sends the untouched field and the second an explicitly emptied one. Both
		// must give the same prompt.
		click(a, R.id.updade_p_fix);
		assertEquals("请输入电话号码！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.update_edit_phone, "");
		click(a, R.id.updade_p_fix);
		assertEquals("请输入电话号码！", ShadowToast.getTextOfLatestToast());
		type(a, R.id.update_edit_phone, "13700000000");
		click(a, R.id.updade_p_fix);
		waitToast("修改成功");
		assertTrue(a.isFinishing());
		assertEquals("13700000000", account("1").getString("phone"));
	}

	@Test
	public void passwordChecksThenChangedAndSignedInAgain() {
		signIn();
		UpdatePwdActivity a = launch(UpdatePwdActivity.class);
		// Each row holds the old, new and confirm passwords plus the expected toast, and the rows
		// follow the screen's order of checks. A mismatch is reported before an empty new
		// password, so 1234567 against 7654321 never reaches the length rule, and 12345 fails only
		// on length, being five characters. The last row passes every check, so no toast is
		// expected yet.
		String[][] cases = { { "", "", "", "请输入旧密码！" }, { "111111", "", "", "旧密码不正确，请确认！" },
				{ PASSWORD, "1234567", "7654321", "两次输入的密码不一致，请确认！" }, { PASSWORD, "", "", "密码不能为空！" },
				{ PASSWORD, "12345", "12345", "密码不能小于六位！" }, { PASSWORD, PASSWORD, PASSWORD, "新旧密码不能相同" },
				{ PASSWORD, "abcdef", "abcdef", null } };
		for (String[] c : cases) {
			// Reset for each case so that a toast left from the previous row can't be read as this
			// row's result.
			ShadowToast.reset();
			type(a, R.id.update_old_pwd, c[0]);
			type(a, R.id.update_new_pwd, c[1]);
			type(a, R.id.update_fixnew_pwd, c[2]);
			click(a, R.id.updade_fixpwd_btn);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		waitToast("修改成功");
		waitFor(a::isFinishing); // only after the new password signed in
		assertEquals("abcdef", SharedPreferenceUtil.getInstance(a).loadUpPwd());
		assertEquals("abcdef", business("password"));
		assertEquals(PHONE, business("phone")); // the account's number, not the watch's
	}

	@Test
	public void familyListsAndAddsWithAvatar() throws Exception {
		signIn();
		FamilySetActivity f = launch(FamilySetActivity.class);
		ListView lv = f.findViewById(R.id.show_list);
		// The list loads asynchronously. The seeded device has two contacts, and the second one is
		// at row 1.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("妈妈", text(lv, 1, R.id.show_item_nickname));
		assertEquals("13800000001", text(lv, 1, R.id.show_item_name));
		click(f, R.id.family_layout_add);
		Intent req = nextStarted(f, AddFamilyActivity.class);
		AddFamilyActivity add = launch(AddFamilyActivity.class, req);
		// Each row holds nickname, phone, password, confirm and the expected toast. The order
		// shows that the nickname is checked before the phone, and the password rules match the
		// password screen.
		String[][] cases = { { "", "", "", "", "昵称不能为空" }, { "奶奶", "", "", "", "手机号不能为空" },
				{ "奶奶", "13700000002", "1234567", "7654321", "两次输入的密码不一致，请确认！" },
				{ "奶奶", "13700000002", "", "", "密码不能为空！" }, { "奶奶", "13700000002", "12345", "12345", "密码不能小于六位！" } };
		for (String[] c : cases) {
			fill(add, c);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// 13800000001 already belongs to a listed contact, so the server refuses it and the screen
		// stays open for the next fill.
		fill(add, new String[] { "奶奶", "13800000001", "222222", "222222" });
		waitToast("该号码已注册");
		// The avatar comes from the gallery item with a third distinct image, and must show as a
		// decoded bitmap before saving.
		click(add, R.id.setfm_head_imag);
		pickHead(add, 1, png(2));
		assertTrue(((ImageView) add.findViewById(R.id.setfm_head_imag)).getDrawable() instanceof BitmapDrawable);
		fill(add, new String[] { "奶奶", "13700000002", "222222", "222222" });
		waitToast("添加成功");
		assertTrue(add.isFinishing());
		// A cancelled result is enough to make the list reload; RESULT_OK is never sent.
		shadowOf(f).receiveResult(req, Activity.RESULT_CANCELED, null);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("奶奶", text(lv, 2, R.id.show_item_nickname));
		ImageView head = lv.getAdapter().getView(2, null, lv).findViewById(R.id.show_head);
		assertTrue(head.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void familyFullRefusedAndLongPressDeletes() throws Exception {
		// Seeds eight more contacts for device 1001 directly on the server. i from 3 to 10 gives
		// phones 13700000013 to 13700000020, and with the two existing contacts the list holds
		// ten.
		for (int i = 3; i <= 10; i++)
			assertEquals(2000, call("account/addAccountDevice.htm", "deviceId=1001&password=123456&phone=137000000" + (10 + i)).getInt("code"));
		signIn();
		FamilySetActivity f = launch(FamilySetActivity.class);
		ListView lv = f.findViewById(R.id.show_list);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		click(f, R.id.family_layout_add);
		// Ten contacts means the list is full: the add tap only shows a toast and starts no
		// activity.
		assertEquals("家庭通讯录已满", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());
		// Long-pressing row 1 removes the second contact. Afterwards row 1 holds 13700000013, the
		// first seeded contact, and adding is allowed again at nine.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否确定删除", ((TextView) d.findViewById(R.id.alert_msg)).getText().toString());
		d.findViewById(R.id.alert_pos).performClick();
		waitToast("删除成功");
		waitFor(() -> lv.getAdapter().getCount() == 9);
		assertEquals("13800000000", text(lv, 0, R.id.show_item_name));
		assertEquals("13700000013", text(lv, 1, R.id.show_item_name));
		click(f, R.id.family_layout_add);
		nextStarted(f, AddFamilyActivity.class);
	}

	@Test
	public void familyRowsKeepTheirIdsWhenAReloadFails() throws Exception {
		// Two canned contacts: the signed-in account with id 1 and mum with id 2.
		String me = "{\"accountId\":\"1\",\"phone\":\"13800000000\",\"nickname\":\"爸爸\"}",
				mum = "{\"accountId\":\"2\",\"phone\":\"13800000001\",\"nickname\":\"妈妈\"}";
		reply(Model.SHOW, 200, "{\"code\":2000,\"message\":\"成功\",\"data\":[" + me + "," + mum + "]}");
		signIn();
		FamilySetActivity f = launch(FamilySetActivity.class);
		// The reload after returning from AddFamily gets code 5000 with the two contacts swapped.
		// The screen must keep the rows, and the ids behind them, from the first load. Deleting
		// row 1 must then remove id 2, which the server's single remaining entry, id 1, confirms.
		reply(Model.SHOW, 200, "{\"code\":5000,\"message\":\"失败\",\"data\":[" + mum + "," + me + "]}");
		click(f, R.id.family_layout_add);
		shadowOf(f).receiveResult(nextStarted(f, AddFamilyActivity.class), Activity.RESULT_CANCELED, null);
		settle();
		ListView lv = f.findViewById(R.id.show_list);
		assertEquals("妈妈", text(lv, 1, R.id.show_item_nickname));
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_pos).performClick();
		waitToast("删除成功");
		JSONArray left = ask(Model.SHOW, "deviceId=1001").getJSONArray("data");
		assertEquals(1, left.length());
		assertEquals("1", left.getJSONObject(0).getString("accountId"));
	}

	/** Taps HeadDialog's item (0 camera, 1 gallery), answers it, then plays the crop, which writes data. */
	private static void pickHead(Activity a, int item, byte[] data) throws Exception {
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.head_dialog_items)).getChildAt(item).performClick();
		// The sheet's first child is the camera item and its second the gallery item, matching the
		// item argument.
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
		// The camera answers with no data, since its output was named in the request. The gallery
		// answers with a content URI.
		sa.receiveResult(r.intent, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		r = sa.getNextStartedActivityForResult();
		// Either source must be followed by a crop request, whose EXTRA_OUTPUT names the file the
		// screen reads back.
		assertEquals("com.android.camera.action.CROP", r.intent.getAction());
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// on a device /sdcard is the external storage, where the screen reads the crop back
		Files.write(new File(Environment.getExternalStorageDirectory(), "fanxin/" + out.getLastPathSegment()).toPath(), data);
		// The crop is reported done only after the file exists, so the screen finds the data in
		// it.
		sa.receiveResult(r.intent, Activity.RESULT_OK, null);
	}

	private static byte[] png(int n) {
		// n grows the size and shifts the colour, so png(0), png(1) and png(2) encode to different
		// bytes.
		Bitmap b = Bitmap.createBitmap(8 + n, 8 + n, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff102030 + n);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// These exact PNG bytes are what the server must end up holding, so the screen has to
		// upload the cropped file unchanged.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void fill(Activity a, String[] c) {
		// Fills the fields in form order and then taps the add button, so each call is one full
		// submission.
		type(a, R.id.setfm_edit_name, c[0]);
		type(a, R.id.setfm_edit_phone, c[1]);
		type(a, R.id.setfm_edit_pwd, c[2]);
		type(a, R.id.setfm_edit_okpwd, c[3]);
		click(a, R.id.add_btn);
	}

	private static String text(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	private static Object business(String key) {
		return ClientContextManager.getManager().getContext().getBusinessData(key);
	}

	/** The watch's contact with this account id, as the server now lists it. */
	private static JSONObject account(String id) throws Exception {
		// Lists device 1001's contacts afresh on each call and returns the first whose accountId
		// matches. If none matches, the test fails.
		JSONArray l = call("account/listAccountsByDevice.htm", "deviceId=1001").getJSONArray("data");
		for (int i = 0; i < l.length(); i++)
			if (id.equals(l.getJSONObject(i).getString("accountId")))
				return l.getJSONObject(i);
		throw new AssertionError("no account " + id);
	}

	private static JSONObject call(String op, String form) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST. The form string is written as-is in
		// UTF-8, so callers must pass it already encoded. The whole response body is read and
		// parsed as one JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + op).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
