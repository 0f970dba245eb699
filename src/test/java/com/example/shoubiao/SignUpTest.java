/*
 * Exercises the watch app's sign-up path end to end under Robolectric. It covers binding a watch
 * by scanning its QR code, registering a phone, choosing the family role, adding a family contact,
 * filling in the baby's details with a cropped avatar, and resetting a forgotten password. Each
 * test seeds the shared client context, launches a screen, types and clicks through it, then
 * follows the started intent to the next screen. Outcomes are checked through the toasts shown,
 * the business data left in the client context, and the accounts and watch record held by the base
 * class's server object, read by reflection.
 */
package com.example.shoubiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.setactivity.SetFamilyActivity;
import com.example.shoubiao.zbar.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SignUpTest extends AppTestBase {
	/**
	 * A watch number the server accepts, so binding with it goes on to registration, unlike the
	 * other number scanned in the first test.
	 */
	private static final String IMEI = "861234567890123";

	/**
	 * The context is process-wide and is read and written by the activities, so tests can seed
	 * keys before a launch and check them afterwards.
	 */
	private static ClientContextManager.ClientContext data() {
		return ClientContextManager.getManager().getContext();
	}

	/** Clicks button and asserts the toast it shows at once. */
	private static void toastOn(Activity a, int button, String text) {
		// Resetting first means an older toast can't satisfy the check; after the click the latest
		// toast is one this click showed, or null if it showed none.
		ShadowToast.reset();
		click(a, button);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Scans a QR code of text with the scanner that BindinNextActivity starts. */
	private static void scan(BindinNextActivity a, String text) throws Exception {
		click(a, R.id.bindin_next_scan);
		// The scan button starts the scanner for a result, and this request is kept so its result
		// can be routed back to the bind screen.
		ShadowActivity.IntentForResult fr = shadowOf(a).getNextStartedActivityForResult();
		// The same start is also queued as a plain started activity, and popping it here stops
		// later nextStarted or peek checks from seeing the scanner.
		shadowOf(a).getNextStartedActivity();
		// Building the scanner from the request's intent and running it through setup makes it
		// open its camera, which the shadow camera then drives.
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, fr.intent).setup().get();
		Camera cam = ReflectionHelpers.getField(c, "camera");
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		// The buffer is an NV21 frame of 640x480: 307200 luma bytes followed by a half-size chroma
		// plane, 460800 bytes in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// 128 is neutral chroma, so the frame is grey-scale; the loop below overwrites every luma
		// byte.
		Arrays.fill(nv21, (byte) 128);
		// The 400x400 code is centred at offset (120, 40), since 120+400+120 = 640 and 40+400+40 =
		// 480. Dark modules get luma 0 and everything else 255. The && chain only calls m.get
		// inside that box, so its indices stay in range.
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				nv21[y * 640 + x] = (byte) (x >= 120 && x < 520 && y >= 40 && y < 440 && m.get(x - 120, y - 40) ? 0 : 255);
		// Delivering the frame through the preview callback makes the scanner decode it and set
		// its result code and intent.
		shadowOf(cam).invokePreviewCallback(nv21);
		// The scanner's result is handed back as if it had finished, which fills the IMEI field
		// and starts the bind request.
		shadowOf(a).receiveResult(fr.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/**
	 * Only submits the form; callers check the outcome themselves, either a toast or a started
	 * HomeActivity.
	 */
	private static LoginActivity login(String phone, String pwd) {
		LoginActivity l = launch(LoginActivity.class);
		type(l, R.id.login_edit_phone, phone);
		type(l, R.id.log_edit_pwd, pwd);
		click(l, R.id.login_btn);
		return l;
	}

	/**
	 * Scans the server's account list by the id string and returns the first match, or null when
	 * no account has that id.
	 */
	@SuppressWarnings("unchecked")
	private static JSONObject account(String id) throws Exception {
		for (JSONObject a : (List<JSONObject>) ReflectionHelpers.getField(server, "accounts"))
			if (id.equals(a.getString("id")))
				return a;
		return null;
	}

	@Test
	public void scanningTheWatchQrBindsAKnownWatchOnly() throws Exception {
		// deviceImei is cleared so the null check after the failed scan proves that the rejected
		// number was never stored.
		data().addBusinessData("deviceImei", null);
		BindinActivity start = launch(BindinActivity.class);
		click(start, R.id.bind_btn);
		BindinNextActivity a = launch(BindinNextActivity.class, nextStarted(start, BindinNextActivity.class));
		scan(a, "860000000000009");
		assertEquals("860000000000009", ((TextView) a.findViewById(R.id.bindin_next_imei)).getText().toString());
		waitToast("设备不存在，请扫描手表上的二维码");
		assertNull(data().getBusinessData("deviceImei"));
		// A rejected watch starts no screen, so the user stays here to scan again.
		assertNull(shadowOf(a).peekNextStartedActivity());
		scan(a, IMEI);
		nextStarted(a, RegisterActivity.class);
		assertEquals(IMEI, data().getBusinessData("deviceImei"));
	}

	@Test
	public void registeringANewPhoneWaitsForActivationSignsInAndAsksTheRelation() throws Exception {
		// Registration reads the bound watch from the context.
		data().addBusinessData("deviceImei", IMEI);
		RegisterActivity r = launch(RegisterActivity.class);
		// The toasts below show the validation order: phone, code, password match, empty password,
		// length of at least six, then the watch's SIM number. Each fix advances to the next
		// check, and the typed placeholder code passes locally.
		toastOn(r, R.id.register_btn, "请输入电话号码！");
		type(r, R.id.reg_edit_phone1, "13700000000");
		toastOn(r, R.id.register_btn, "请输入验证码！");
		type(r, R.id.reg_edit_yanzheng, "000000");
		type(r, R.id.reg_edit_pwd, "123456");
		type(r, R.id.reg_edit_fixpwd, "123457");
		toastOn(r, R.id.register_btn, "两次输入的密码不一致，请确认！");
		type(r, R.id.reg_edit_pwd, "");
		type(r, R.id.reg_edit_fixpwd, "");
		toastOn(r, R.id.register_btn, "密码不能为空！");
		type(r, R.id.reg_edit_pwd, "12345");
		type(r, R.id.reg_edit_fixpwd, "12345");
		toastOn(r, R.id.register_btn, "密码不能小于六位！");
		type(r, R.id.reg_edit_pwd, "abc123");
		type(r, R.id.reg_edit_fixpwd, "abc123");
		toastOn(r, R.id.register_btn, "手表电话号码不能为空！");
		click(r, R.id.reg_edit_yanzhengnum);
		waitToast("验证码已发送");
		// The real code is the one the server last sent to this phone.
		type(r, R.id.reg_edit_yanzheng, server.lastCode("13700000000"));
		type(r, R.id.reg_edit_sim, "13911112222");
		click(r, R.id.register_btn);
		nextStarted(r, SetBabyActivity.class);
		// After activation the context holds the new account id, the device id, the SIM number and
		// the phone.
		assertEquals("3", data().getBusinessData("accountId"));
		assertEquals("1001", data().getBusinessData("deviceId"));
		assertEquals("13911112222", data().getBusinessData("imeiphone"));
		assertEquals("13700000000", data().getBusinessData("phone"));
		// The one-way call succeeding shows that the session opened by registration is usable.
		CallActivity call = launch(CallActivity.class);
		click(call, R.id.call_danxiang_btn);
		waitToast("发送成功，手表将回拨您的电话");
	}

	@Test
	public void aLostActivationPollLetsTheUserRegisterAgain() throws Exception {
		data().addBusinessData("deviceImei", IMEI);
		// The register reply succeeds, but the first poll says the device is not activated, so the
		// screen keeps polling.
		reply(Model.REGISTER, 200, "{\"code\":2000,\"message\":\"注册成功\"}");
		reply(Model.POLL, 200, "{\"code\":5000,\"message\":\"设备未激活\"}");
		RegisterActivity r = launch(RegisterActivity.class);
		type(r, R.id.reg_edit_phone1, "13700000000");
		type(r, R.id.reg_edit_yanzheng, "000000");
		type(r, R.id.reg_edit_pwd, PASSWORD);
		type(r, R.id.reg_edit_fixpwd, PASSWORD);
		type(r, R.id.reg_edit_sim, "13911112222");
		click(r, R.id.register_btn);
		settle();
		// Later polls get status 0 and an empty body, and advancing ten seconds lets the next poll
		// run into that failure.
		reply(Model.POLL, 0, "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitToast("网络出错!");
		// After the failure the register button is clickable again, so the user can retry.
		assertTrue(r.findViewById(R.id.register_btn).isClickable());
	}

	@Test
	public void aRoleFromTheSheetIsPostedAndShown() throws Exception {
		// SetBabyActivity posts the role with the account and device ids taken from the context.
		data().addBusinessData("accountId", "1");
		data().addBusinessData("deviceId", "1001");
		SetBabyActivity a = launch(SetBabyActivity.class);
		click(a, R.id.linearL_fixpwd);
		ShadowDialog.getLatestDialog().findViewById(R.id.sheet_btn8).performClick();
		assertEquals("守护星", ((TextView) a.findViewById(R.id.linearL_fixpwd)).getText().toString());
		click(a, R.id.baby_add_btn);
		Intent i = nextStarted(a, FamilyRelationsActivity.class);
		assertEquals("守护星", i.getStringExtra("relation"));
		// The chosen role reached the server's account with id 1, not just the screen and the
		// intent extra.
		assertEquals("守护星", account("1").getString("relation"));
		FamilyRelationsActivity f = launch(FamilyRelationsActivity.class, i);
		// FamilyRelationsActivity builds its sentence from the relation extra it was started with.
		assertEquals("您是宝贝的守护星", ((TextView) f.findViewById(R.id.relations_txt)).getText().toString());
	}

	@Test
	public void aFamilyContactIsCheckedAddedAndCanSignIn() {
		data().addBusinessData("deviceId", "1001");
		FamilyRelationsActivity f = launch(FamilyRelationsActivity.class, new Intent().putExtra("relation", "妈妈"));
		click(f, R.id.relations_add_btn);
		SetFamilyActivity s = launch(SetFamilyActivity.class, nextStarted(f, SetFamilyActivity.class));
		// The contact form checks the nickname, the phone, password match, empty password and
		// length, in that order.
		toastOn(s, R.id.add_btn, "昵称不能为空");
		type(s, R.id.setfm_edit_name, "奶奶");
		toastOn(s, R.id.add_btn, "手机号不能为空");
		type(s, R.id.setfm_edit_phone, "13700000001");
		type(s, R.id.setfm_edit_pwd, "111111");
		type(s, R.id.setfm_edit_okpwd, "111112");
		toastOn(s, R.id.add_btn, "两次输入的密码不一致，请确认！");
		type(s, R.id.setfm_edit_pwd, "");
		type(s, R.id.setfm_edit_okpwd, "");
		toastOn(s, R.id.add_btn, "密码不能为空！");
		type(s, R.id.setfm_edit_pwd, "11111");
		type(s, R.id.setfm_edit_okpwd, "11111");
		toastOn(s, R.id.add_btn, "密码不能小于六位！");
		type(s, R.id.setfm_edit_pwd, "111111");
		type(s, R.id.setfm_edit_okpwd, "111111");
		click(s, R.id.add_btn);
		waitToast("添加成功");
		// A successful add shows its toast and finishes the screen.
		assertTrue(s.isFinishing());
		// The new contact signing in with its own phone and password proves the server stored the
		// account.
		nextStarted(login("13700000001", "111111"), HomeActivity.class);
	}

	@Test
	public void babyDetailsAndACroppedGalleryAvatarArePosted() throws Exception {
		data().addBusinessData("deviceId", "1001");
		FamilyRelationsActivity f = launch(FamilyRelationsActivity.class, new Intent().putExtra("relation", "爸爸"));
		click(f, R.id.relations_next_btn);
		SetBabyInfoActivity b = launch(SetBabyInfoActivity.class, nextStarted(f, SetBabyInfoActivity.class));
		toastOn(b, R.id.set_info_button1, "昵称不能为空");
		type(b, R.id.set_info_et_name, "小明");
		toastOn(b, R.id.set_info_button1, "年龄不能为空");
		type(b, R.id.set_info_et_age, "8");
		toastOn(b, R.id.set_info_button1, "身高不能为空");
		type(b, R.id.set_info_et_hignt, "130");
		toastOn(b, R.id.set_info_button1, "体重不能为空");
		type(b, R.id.set_info_et_weight, "26");

		click(b, R.id.set_info_touxiang_imag);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.head_dialog_items)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returning a picked image URI makes the screen request a crop of that same URI.
		shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(b).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
		// The crop request names its output file, and the test writes a 160x160 PNG there, as a
		// cropper would.
		File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB), "png", out);
		// The bytes are kept because the file is deleted before the upload is compared.
		byte[] png = Files.readAllBytes(out.toPath());
		try {
			shadowOf(b).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		} finally {
			// Deletes the file, then each parent directory for as long as deletion succeeds, so it
			// stops at the first directory that is not empty.
			for (File d = out; d != null && d.delete(); d = d.getParentFile());
		}
		// A width of 160 shows that the avatar view was loaded from the cropped file.
		Bitmap round = ((BitmapDrawable) ((ImageView) b.findViewById(R.id.set_info_touxiang_imag)).getDrawable()).getBitmap();
		assertEquals(160, round.getWidth());

		click(b, R.id.radioBtn_women);
		click(b, R.id.set_info_button1);
		nextStarted(b, HomeActivity.class);
		JSONObject watch = ReflectionHelpers.getField(server, "watch");
		assertEquals("8", watch.getString("age"));
		assertEquals("130", watch.getString("height"));
		assertEquals("26", watch.getString("weight"));
		// The women radio button is sent as 女.
		assertEquals("女", watch.getString("gender"));
		// The server holds the Base64 of exactly the file's bytes.
		assertEquals(Base64.getEncoder().encodeToString(png), ReflectionHelpers.getField(server, "babyIcon"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() {
		LoginActivity l = launch(LoginActivity.class);
		click(l, R.id.log_tex_no_pwd);
		ForgetPwdActivity f = launch(ForgetPwdActivity.class, nextStarted(l, ForgetPwdActivity.class));
		// The reset form checks the phone, the code, password match, empty password and length, in
		// that order.
		toastOn(f, R.id.forget_btn, "请输入电话号码！");
		type(f, R.id.forget_edit_phone, PHONE);
		toastOn(f, R.id.forget_btn, "请输入验证码！");
		type(f, R.id.forget_edit_yanzheng, "000000");
		type(f, R.id.forget_edit_pwd, "abcdef");
		type(f, R.id.forget_edit_fixpwd, "abcdeg");
		toastOn(f, R.id.forget_btn, "两次输入的密码不一致，请确认！");
		type(f, R.id.forget_edit_pwd, "");
		type(f, R.id.forget_edit_fixpwd, "");
		toastOn(f, R.id.forget_btn, "密码不能为空！");
		type(f, R.id.forget_edit_pwd, "abcde");
		type(f, R.id.forget_edit_fixpwd, "abcde");
		toastOn(f, R.id.forget_btn, "密码不能小于六位！");
		click(f, R.id.forget_btn_yanzhengnum);
		waitToast("验证码已发送");
		type(f, R.id.forget_edit_yanzheng, server.lastCode(PHONE));
		type(f, R.id.forget_edit_pwd, "abcdef");
		type(f, R.id.forget_edit_fixpwd, "abcdef");
		click(f, R.id.forget_btn);
		waitToast("密码重置成功");
		assertTrue(f.isFinishing());
		// The old password is now refused and the new one signs in.
		login(PHONE, PASSWORD);
		waitToast("密码错误");
		nextStarted(login(PHONE, "abcdef"), HomeActivity.class);
	}
}
