/*
 * Collects a family contact's nickname, phone, password and optional round avatar, then posts them
 * with the current device id to the server. Tapping the head image opens a sheet that starts
 * either the camera, which saves to a timestamped file under mPath, or the gallery picker. Either
 * result goes to a crop activity that writes a square JPEG into mPath. When the crop returns, that
 * file is shown as a round bitmap and its bytes are kept in headicon, which addCount later
 * Base64-encodes into the request. The sheet choice must set imageName, imageName2 and
 * mSelectPicType before the camera, crop and result steps read them.
 */
package com.example.shoubiao.setactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.R;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.dialog.HeadDialog;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.BitmapUtil;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SysApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SetFamilyActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "setfamily";

	private FinalHttp fh;
	private AjaxParams params;
	private ImageView back;
	private ImageView baobei;
	private TextView title;
	private ImageView head;
	// 头像数据暂行方案
	private byte[] headicon = null;
	private ImageView set;
	private EditText name;
	private EditText phone;
	private EditText pwd;
	private EditText fixpwd;
	private Button addbtn;
	String password1;
	String nickname;
	String phone1;
	private String deviceId;

	ClientContextManager manager = null;

	private Uri mUri = null;
	/**
	 * Folder for camera and crop files; it ends with a separator, so mPath + imageName in the crop
	 * branch forms a full path.
	 */
	private String mPath = Environment.getExternalStorageDirectory()
			+ File.separator + "fanxin" + File.separator;
	private String imageName;
	private String imageName2;
	/**
	 * Records the last sheet choice; startPhotoZoom and the crop result both test it to pick
	 * imageName2 for camera shots and imageName for gallery picks, so the file written and the
	 * file read back match.
	 */
	private int mSelectPicType = 0;
	/**
	 * These request codes tell the three activity results apart, and the first two double as
	 * values of mSelectPicType.
	 */
	private final static int PHOTO_REQUEST_TAKEPHOTO = 1;
	private final static int PHOTO_REQUEST_GALLERY = 2;
	private final static int PHOTO_REQUEST_CUT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setfamily);
		SysApplication.getInstance().addActivity(this);
		init();
		// addCount reads deviceId from this manager, so it must be set before the add button can
		// submit.
		manager = ClientContextManager.getManager(SetFamilyActivity.this);
		// 创建文件夹
		mkDir();
	}

	private void init() {
		/** 头部 */
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("设置家庭通讯录信息");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		head = (ImageView) findViewById(R.id.setfm_head_imag);
		head.setOnClickListener(this);
		name = (EditText) findViewById(R.id.setfm_edit_name);
		phone = (EditText) findViewById(R.id.setfm_edit_phone);
		pwd = (EditText) findViewById(R.id.setfm_edit_pwd);
		fixpwd = (EditText) findViewById(R.id.setfm_edit_okpwd);

		addbtn = (Button) findViewById(R.id.add_btn);
		addbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:

			finish();
			break;
		case R.id.setfm_head_imag:
			new HeadDialog(SetFamilyActivity.this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", HeadDialog.SheetItemColor.Red,
							new HeadDialog.OnSheetItemClickListener() {
								@SuppressLint("SdCardPath")
								@Override
								public void onClick(int which) {
									// For a camera shot the photo goes to imageName and the crop
									// writes to a separate "tmp-" file, imageName2, so the crop
									// does not overwrite its own input; for example
									// "031514253045.jpg" and "tmp-031514253045.jpg".
									mSelectPicType = PHOTO_REQUEST_TAKEPHOTO;
									imageName = getNowTime() + ".jpg";
									imageName2 = "tmp-" + imageName;
									// 激活相机

									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(mPath,
													imageName)));

									startActivityForResult(intent,
											PHOTO_REQUEST_TAKEPHOTO);

								}
							})
					.addSheetItem("从相册中选择", HeadDialog.SheetItemColor.Red,
							new HeadDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// Gallery picks are not copied; only the crop output is
									// written into mPath, under imageName.
									mSelectPicType = PHOTO_REQUEST_GALLERY;
									imageName = getNowTime() + ".jpg";
									Intent intent = new Intent(Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent,
											PHOTO_REQUEST_GALLERY);
								}
							}).show();
			break;
		case R.id.add_btn:
			addCount();
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());

		// Month, day, hour, minute, second and milliseconds with no year: March 15 at 14:25:30 and
		// 45 ms gives "031514253045".
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}

	@Override
	@SuppressLint("SdCardPath")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored, and super.onActivityResult is reached only for RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				Log.i(TAG, "PHOTO_REQUEST_TAKEPHOTO mPath=" + mPath
						+ " imageName=" + imageName);
				// 160 becomes the crop's output width and height.
				startPhotoZoom(Uri.fromFile(new File(mPath, imageName)), 160);
				break;

			case PHOTO_REQUEST_GALLERY:
				// A gallery result with no data does nothing, so no crop starts.
				if (data != null)
					startPhotoZoom(data.getData(), 160);
				break;

			case PHOTO_REQUEST_CUT:
				File idPortraitFile = null;
				// Reads back the same file that startPhotoZoom passed as EXTRA_OUTPUT, chosen by
				// the same mSelectPicType test.
				if (mSelectPicType == PHOTO_REQUEST_TAKEPHOTO) {
					idPortraitFile = new File(mPath + imageName2);
				} else {
					idPortraitFile = new File(mPath + imageName);
				}
				Log.i(TAG, "PHOTO_REQUEST_CUT : " + idPortraitFile.exists()
						+ " mPath=" + mPath + " imageName=" + imageName);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// 添加ID照片
				if (idPortraitFile.exists()) {
					// If the crop wrote no file, the head image and headicon keep their earlier
					// values.
					Bitmap idPortraitBmp = BitmapFactory
							.decodeFile(idPortraitFile.getAbsolutePath());

					BitmapUtil bu = new BitmapUtil();
					Bitmap dealBitmap = bu.toRoundBitmap(idPortraitBmp);

					head.setImageBitmap(dealBitmap);

					try {
						if (!idPortraitFile.getAbsolutePath().equals("")) {
							// headicon holds the raw square JPEG bytes from the file, not the
							// round bitmap shown, so the server receives the square crop.
							headicon = SetFamilyActivity
									.readStream(idPortraitFile
											.getAbsolutePath());
							Log.i(TAG, "PHOTO_REQUEST_CUT : headicon="
									+ headicon.length);
						} else {
							headicon.equals("");
							Log.i(TAG, "PHOTO_REQUEST_CUT : headicon= null");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		// The crop writes to mUri instead of returning the bitmap in the Intent ("return-data"
		// false), which is why the result branch reads a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", true);

		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		// Mirrors the file choice in the crop result branch; changing one without the other makes
		// that branch look for the wrong file.
		if (mSelectPicType == PHOTO_REQUEST_TAKEPHOTO) {
			mUri = Uri.fromFile(new File(mPath, imageName2));
		} else {
			mUri = Uri.fromFile(new File(mPath, imageName));
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		Log.i(TAG, "startPhotoZoom imageName=" + imageName);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void toast(String msg) {
		Toast.makeText(SetFamilyActivity.this, msg, 2000).show();
	}

	// 密码判断方法
	private int checkPassword() {
		// Returns 1 for a mismatch, 2 for empty, 3 for fewer than six characters after trimming,
		// and 0 otherwise; the mismatch test comes first, so "abc" against "" gives 1, not 2.
		String p1 = pwd.getText().toString().trim();
		String p2 = fixpwd.getText().toString().trim();
		if (!p1.equals(p2)) {
			return 1;
		} else if (TextUtils.isEmpty(p1)) {
			return 2;

		} else if (p1.length() < 6 || p2.length() < 6) {
			return 3;
		}
		return 0;

	}

	/*
	 * 文件转换为字节数组
	 */
	public static byte[] readStream(String imagepath) throws Exception {
		// Reads the whole file into memory in 1024-byte chunks until read returns -1; a missing
		// file throws, which the crop branch catches and logs.
		FileInputStream fs = new FileInputStream(imagepath);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = fs.read(buffer)) != -1) { // Read the file's buffer into
												// the
												// Byte array.
			outStream.write(buffer, 0, len); // Write the Byte array data to
												// bOutput.
		}
		outStream.close();
		fs.close();
		return outStream.toByteArray();
	}

	/**
	 * Handles the reply to the post made at the end of addCount.
	 */
	private AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// A network failure shows a network error toast, not the add-failed text.
			toast("网络异常");
		}

		@Override
		public void onSuccess(Object t) {
			String str = t.toString();
			Log.i("docking", "添加用户:" + " " + str);
			try {
				// getInt and getString throw JSONException if "code" or "message" is absent, so
				// even a 2000 reply needs a message field to count as success.
				JSONObject jsonObject = new JSONObject(str);
				int code = jsonObject.getInt("code");
				String message = jsonObject.getString("message");
				// Code 2000 adds and closes the screen; 5000 shows the server's message, and any other
				// code, a reply that is not JSON or a lost network says that the add failed.
				switch (code) {
				case 2000:
					toast("添加成功");
					exit();
					break;
				case 5000:
					toast(message);
					break;
				default:
					toast("添加失败");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				toast("添加失败");
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void addCount() {
		// Checks run in the order name, phone, password; the first failure shows a toast and
		// nothing is sent.
		AjaxParams params = new AjaxParams();
		if (TextUtils.isEmpty(name.getText().toString().trim())) {
			toast("昵称不能为空");
		} else if (TextUtils.isEmpty(phone.getText().toString().trim())) {
			toast("手机号不能为空");
		} else {
			int checkPassword = checkPassword();
			if (checkPassword == 1) {
				Toast.makeText(SetFamilyActivity.this, "两次输入的密码不一致，请确认！",
						Toast.LENGTH_LONG).show();
			} else if (checkPassword == 2) {
				Toast.makeText(SetFamilyActivity.this, "密码不能为空！",
						Toast.LENGTH_LONG).show();

			} else if (checkPassword == 3) {
				Toast.makeText(SetFamilyActivity.this, "密码不能小于六位！",
						Toast.LENGTH_LONG).show();
			} else {
				// The device id comes from the shared client context, not from this screen.
				deviceId = (String) manager.getContext().getBusinessData(
						"deviceId");
				nickname = name.getText().toString().trim();
				phone1 = phone.getText().toString().trim();
				password1 = pwd.getText().toString().trim();

				params.put("deviceId", deviceId);
				params.put("nickname", nickname);
				params.put("phone", phone1);
				params.put("password", password1);
				// Every contact added here is sent with the same fixed relation value.
				params.put("relation", "亲人");
				Log.i(TAG,
						"headicon的长度 headicon="
								+ (headicon == null ? "null"
										: headicon.length));
				// headiconstr stays null when no avatar was cropped, so the request is still sent
				// without image data.
				String headiconstr = null;
				if (headicon != null && headicon.length > 0) {
					// Base64.DEFAULT wraps the output with line breaks.
					headiconstr = Base64.encodeToString(headicon,
							Base64.DEFAULT);
				}
				Log.i(TAG, "图片内容: " + headiconstr);
				params.put("avatarBase64Str", headiconstr);// 图片base64 String
				FinalHttp fh = new FinalHttp();
				// Reuses the cookie store held by SessionInfo, so the post carries the current
				// session's cookies.
				fh.configCookieStore(SessionInfo.getCookieStore());
				fh.post(Model.ADDSHOW, params, mAjaxCallBack);
			}
		}
	}

	// 创建文件夹
	private void mkDir() {
		File dir = new File(mPath);
		// The returned boolean is not checked, so an existing folder is not treated as an error.
		dir.mkdir();
	}

	// 退出Activity
	private void exit() {
		// Called only after a 2000 reply, which closes the screen.
		finish();
	}
}
