/*
 * Shows the account settings list. Three rows open the nickname, phone and password screens, and
 * the first opens a sheet to take a photo or pick one from the gallery. Either choice goes through
 * a crop intent that writes a 160 px square PNG under mPath. onActivityResult then reads those
 * bytes into headicon, and updateHeadIcon posts them base64-encoded to Model.UPDATE_HEAD with the
 * session cookies. imageName, imageName2 and mSelectPicType are set in the sheet callbacks and
 * must stay intact until the crop result returns, since later steps rebuild file paths from them.
 */
package com.example.shoubiao.setactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.R;
import com.example.shoubiao.adapter.SlidingAdapter;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.dialog.HeadDialog;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.LoginUtil;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SysApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSetActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	public final static String TAG = "appdebug";
	private TextView title;
	private ImageView baobei, set, back;
	private ListView listView;
	private String value[] = { "修改头像", "修改昵称", "修改手机号码", "修改密码" };
	/**
	 * getData walks value.length, so image needs at least as many entries as value. Rows follow
	 * value's order, which the positions in onItemClick rely on.
	 */
	private Integer image[] = {R.drawable.update_head, R.drawable.update_name,
			R.drawable.update_phone, R.drawable.update_pwd, R.drawable.update_patter };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account);
		init();
		getLoginData();
		SysApplication.getInstance().addActivity(this);

		// mkDir must run before either picture path, because the camera and the crop activity both
		// write into mPath.
		manager = ClientContextManager.getManager(this);
		mkDir();
	}

	private void getLoginData() {
		LoginUtil loginUtil = new LoginUtil();
		loginUtil.user_login(this);
	}

	private void init() {
		getAssets();
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("账户设置");

		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.accout_listView);
		List<Map<String, Object>> list = getData();
		SlidingAdapter adapter = new SlidingAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < value.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", image[i]);
			map.put("title", value[i]);
			list.add(map);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		switch (position) {
		case 0:
			new HeadDialog(this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", HeadDialog.SheetItemColor.Red, new HeadDialog.OnSheetItemClickListener() {
				@SuppressLint("SdCardPath")
				@Override
				public void onClick(int which) {
					// The camera writes its photo to mPath/imageName, and the crop later writes to
					// the tmp- prefixed name. This way the crop output never overwrites its own
					// input.
					mSelectPicType = PHOTO_REQUEST_TAKEPHOTO;
					imageName = getNowTime() + ".png";
					imageName2 = "tmp-" + imageName;
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(mPath,imageName)));
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				}
			}).addSheetItem("从相册中选择", HeadDialog.SheetItemColor.Red,
							new HeadDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// The gallery picks an existing image, so imageName here names
									// only the file the crop will write.
									mSelectPicType = PHOTO_REQUEST_GALLERY;
									String img = getNowTime();
									imageName = img + ".png";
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
		case 1:
			intent = new Intent(AccountSetActivity.this,UpdateNameActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, UpdatePhoneActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(this, UpdatePwdActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());
		// The name is built from month, day, hour, minute, second and milliseconds, with no year.
		// Names can therefore recur a year apart and overwrite an older file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}

	/**
	 * The crop result comes back as PHOTO_REQUEST_CUT for both sources. mSelectPicType is what
	 * tells onActivityResult which file name the crop wrote.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private String imageName;
	private String imageName2;
	private int mSelectPicType = 0;
	ClientContextManager manager = null;

	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results fall through untouched, leaving any captured photo on disk
		// and headicon unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera was given EXTRA_OUTPUT, so the photo is found by its file name rather
				// than in data.
				startPhotoZoom(
						Uri.fromFile(new File(mPath, imageName)),
						160);
				break;
			case PHOTO_REQUEST_GALLERY:
				if (data != null)
					startPhotoZoom(data.getData(), 160);
				break;
			case PHOTO_REQUEST_CUT:
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				try {
					if (mSelectPicType == PHOTO_REQUEST_TAKEPHOTO) {
						// Reads the same path that startPhotoZoom passed as the crop's
						// EXTRA_OUTPUT. If reading throws, a failure toast shows and no upload is
						// made.
						headicon = readStream(mPath + imageName2);
					} else {
						headicon = readStream(mPath + imageName);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "更新失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
				updateHeadIcon();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a 1:1 crop scaled to size by size pixels, written to a file as PNG rather than
		// returned as a bitmap in the result Intent.
		intent.putExtra("crop", true);

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		if (mSelectPicType == PHOTO_REQUEST_TAKEPHOTO) {
			uri = Uri.fromFile(new File(mPath + imageName2));
		} else {
			uri = Uri.fromFile(new File(mPath + imageName));
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Copies the whole file into memory in 1 KB chunks and returns the bytes. Open and read errors
	 * propagate to the caller.
	 */
	public static byte[] readStream(String imagepath) throws Exception {
		FileInputStream fs = new FileInputStream(imagepath);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = fs.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		fs.close();
		return outStream.toByteArray();
	}

	/**
	 * The trailing separator matters, because several call sites join mPath to a file name by
	 * plain string concatenation.
	 */
	private String mPath = Environment.getExternalStorageDirectory()
			+ File.separator + "fanxin" + File.separator;

	private void mkDir() {
		File file = new File(mPath);
		file.mkdir();
	}

	private byte[] headicon;

	@SuppressLint("InlinedApi")
	private void updateHeadIcon() {
		Log.i("docking", "--> 更新头像");
		AjaxParams params = new AjaxParams();
		// Without image bytes, the request sends an empty headicon field instead of
		// avatarBase64Str.
		if (headicon != null) {
			params.put("avatarBase64Str", Base64.encodeToString(headicon, Base64.DEFAULT));
		} else {
			params.put("headicon", "");
		}
		FinalHttp fh1 = new FinalHttp();
		// Attaches the cookie store from SessionInfo, so the upload carries the session cookies
		// held there.
		fh1.configCookieStore(SessionInfo.getCookieStore());
		fh1.post(Model.UPDATE_HEAD, params, mAjaxCallBack);
	}

	private AjaxCallBack<Object> mAjaxCallBack = new AjaxCallBack<Object>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A network failure is only logged, and the user sees no message.
			Log.i("docking", "更新头像: onFailure");
		}

		@Override
		public void onSuccess(Object t) {
			Log.i("docking", "更新头像：" + t.toString());
			try {
				JSONObject jsonObject = new JSONObject(t.toString());
				int code = jsonObject.getInt("code");
				jsonObject.getString("message");
				// Code 2000 shows a success toast and code 5000 a failure toast; any other code
				// shows nothing. A missing code or message key throws JSONException, which is only
				// printed.
				if (code == 2000) {
					Toast.makeText(getApplicationContext(), "更新成功",
							Toast.LENGTH_SHORT).show();

				} else if (code == 5000) {
					Toast.makeText(getApplicationContext(), "更新失败",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
