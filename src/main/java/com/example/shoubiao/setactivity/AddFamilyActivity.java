/*
 * Adds one family contact for the current device: the user enters a nickname, a phone number and a
 * password typed twice, and can add an avatar. When the checks pass, the fields are posted to
 * Model.ADDSHOW with the session cookie store. Tapping the head opens a sheet with two choices:
 * the camera, which writes to mPath/imageName, or the gallery, which returns a URI. Both feed
 * startPhotoZoom, whose crop result is shown as a round image and kept as raw bytes in headicon.
 * addCount later Base64-encodes those bytes. mSelectPicType, imageName and imageName2 carry the
 * chosen source and the file names from the launch callbacks to onActivityResult.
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

public class AddFamilyActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private ImageView baobei;
	private ImageView set;
	private ImageView head;
	private EditText name;
	private EditText phone;
	private EditText pwd;
	private EditText fixpwd;
	private TextView title;
	private Button addbtn;
	private FinalHttp fh;
	private AjaxParams params;
	private String deviceId;
	/**
	 * Holds the raw bytes of the cropped avatar file. It stays null until a crop result finds its
	 * file, and in that case the upload sends a null avatarBase64Str.
	 */
	private byte[] headicon = null;
	ClientContextManager manager = null;
	private Uri mUri = null;

	public static final String TAG = "devtag";
	/**
	 * Ends with a separator, so plain concatenation such as mPath + imageName in onActivityResult
	 * forms a valid file path.
	 */
	private String mPath = Environment.getExternalStorageDirectory()
			+ File.separator + "fanxin" + File.separator;
	private String imageName;
	private String imageName2;
	/**
	 * Chooses which file name the crop writes to and which file is read back afterwards:
	 * imageName2 for the camera, imageName for the gallery.
	 */
	private int mSelectPicType = 0;// 选择的是拍照还是从相册里面选
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setfamily);
		SysApplication.getInstance().addActivity(this);
		init();
		manager = ClientContextManager.getManager(this);
		// The camera and the crop write into mPath, so the directory is created before either can
		// be launched.
		mkDir();

	}

	private void init() {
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
			new HeadDialog(this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", HeadDialog.SheetItemColor.Red,
							new HeadDialog.OnSheetItemClickListener() {
								@SuppressLint("SdCardPath")
								@Override
								public void onClick(int which) {
									// The crop output gets a "tmp-" prefixed name, so it does not
									// overwrite the camera photo that is its input. For example, a
									// time string of 031514253007 gives 031514253007.jpg and
									// tmp-031514253007.jpg.
									mSelectPicType = PHOTO_REQUEST_TAKEPHOTO;
									imageName = getNowTime() + ".jpg";
									imageName2 = "tmp-" + imageName;
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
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
									// The source here is the picked URI and not a file in mPath,
									// so the crop writes straight to imageName without a tmp name.
									mSelectPicType = PHOTO_REQUEST_GALLERY;
									getNowTime();
									imageName = getNowTime() + ".jpg";
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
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

		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS"); // 格式化时间
		return dateFormat.format(date);
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed child activity leaves headicon and the shown head as they were.
		if (resultCode != RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
			return;
		}
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			Log.i(TAG, "PHOTO_REQUEST_TAKEPHOTO" + " mPath=" + mPath
					+ " imageName=" + imageName);
			// The camera path is rebuilt from the names stored at launch rather than read from
			// data, which the gallery branch relies on instead.
			startPhotoZoom(Uri.fromFile(new File(mPath, imageName)), 160);
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				startPhotoZoom(data.getData(), 160);
			}
			break;

		case PHOTO_REQUEST_CUT:
			File mImagePath;
			// Must match the EXTRA_OUTPUT file that startPhotoZoom chose with the same
			// mSelectPicType test.
			if (mSelectPicType == PHOTO_REQUEST_TAKEPHOTO) {
				mImagePath = new File(mPath + imageName2);
			} else {
				mImagePath = new File(mPath + imageName);
			}
			Log.i(TAG, "PHOTO_REQUEST_CUT : " + mImagePath.exists() + " mPath="
					+ mPath + " imageName=" + imageName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// If the crop produced no file, nothing is shown and headicon keeps its earlier value.
			if (mImagePath.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(mImagePath
						.getAbsolutePath());
				BitmapUtil bu = new BitmapUtil();
				// The rounded bitmap is for display only; what is uploaded is the unmodified file
				// bytes read below.
				bitmap = bu.toRoundBitmap(bitmap);
				head.setImageBitmap(bitmap);
				try {
					if (!mImagePath.getAbsolutePath().equals("")) {
						headicon = readStream(mImagePath.getAbsolutePath());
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
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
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

	private void toast(String str) {
		Toast.makeText(AddFamilyActivity.this, str, 2000).show();
	}

	/**
	 * Returns 1 on a mismatch, 2 when empty, 3 when shorter than 6 characters and 0 when valid. A
	 * mismatch is reported before emptiness. The trimmed text is checked here, as addCount sends
	 * the trimmed password.
	 */
	private int checkPassword() {
		String keys1 = pwd.getText().toString().trim();
		String keys2 = fixpwd.getText().toString().trim();
		if (!keys1.equals(keys2)) {
			return 1;
		} else if (TextUtils.isEmpty(keys1)) {
			return 2;
		} else if (keys1.length() < 6 || keys2.length() < 6) { // 如果少于6位则返回3
			return 3;
		}
		return 0;
	}
	
	/**
	 * Copies the whole file into one array in 1024-byte chunks. I/O errors are thrown to the
	 * caller; onActivityResult catches and logs them, so headicon stays unchanged.
	 */
	public static byte[] readStream(String imagepath) throws Exception {
		FileInputStream fs = new FileInputStream(imagepath);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = fs.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		fs.close();
		return data;
	}

	String nickname;
	String phone1;
	String password1;

	// 校验输入后提交新的家庭成员
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void addCount() {
		AjaxParams params = new AjaxParams();
		// The checks run in order: nickname, then phone, then the password code. The first failure
		// shows a toast and sends nothing. For example, "abc" typed into both password boxes
		// returns 3 and shows the too-short message.
		if (TextUtils.isEmpty(name.getText().toString().trim())) {
			toast("昵称不能为空");
		} else if (TextUtils.isEmpty(phone.getText().toString().trim())) {
			toast("手机号不能为空");
		} else if (checkPassword() == 1) {
			Toast.makeText(AddFamilyActivity.this, "两次输入的密码不一致，请确认！",
					Toast.LENGTH_LONG).show();
		} else if (checkPassword() == 2) {
			Toast.makeText(AddFamilyActivity.this, "密码不能为空！",
					Toast.LENGTH_LONG).show();
		} else if (checkPassword() == 3) {
			Toast.makeText(AddFamilyActivity.this, "密码不能小于六位！",
					Toast.LENGTH_LONG).show();
		} else {
			// deviceId is read from the client context's business data under the key "deviceId".
			deviceId = (String) manager.getContext().getBusinessData(
					"deviceId");
			nickname = name.getText().toString().trim();
			phone1 = phone.getText().toString().trim();
			password1 = pwd.getText().toString().trim();

			params.put("deviceId", deviceId);
			params.put("nickname", nickname);
			params.put("phone", phone1);
			params.put("password", password1);
			params.put("relation", "亲人");
			Log.i(TAG, "headicon的长度 headicon="
					+ (headicon == null ? "null" : headicon.length));
			String imgData = null;
			// 如果已经选择了头像，则上传头像数据

			if (headicon != null && headicon.length > 0) {
				// Encoding happens only for a non-empty avatar; otherwise imgData stays null and
				// is still put under avatarBase64Str.
				imgData = Base64.encodeToString(headicon, Base64.DEFAULT);
			}
			Log.i(TAG, "图片内容: " + imgData);

			params.put("avatarBase64Str", imgData);
			FinalHttp fh = new FinalHttp();
			fh.configCookieStore(SessionInfo.getCookieStore());
			// The request is asynchronous, and its reply is handled by mAjaxCallBack.
			fh.post(Model.ADDSHOW, params, mAjaxCallBack);
		}
	}

	@SuppressWarnings("deprecation")
	private AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			String result = t.toString();
			Log.i("docking", "添加用户: " + result);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				// getString throws when "message" is missing, so even a code 2000 reply without it
				// lands in the catch and shows the failure toast.
				String msg = jsonObject.getString("message");
				switch (code) {
				case 2000:
					toast("添加成功");
					exit();
					break;
				case 5000: // 服务器执行错误
					toast(msg);
					break;
				default:
					toast("添加失败");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				toast("添加失败");
			}
		}
	};

	/**
	 * mkdir creates only the last level of mPath and returns false without effect if the directory
	 * already exists.
	 */
	private void mkDir() {
		File file = new File(mPath);
		file.mkdir();
	}

	private void exit() {
		finish();

	}

}
