/*
 * Collects a baby's age, height, weight, gender and an optional head picture, and posts them with
 * the stored deviceId to the device-binding URL. Tapping the head image opens a two-item sheet.
 * The camera item writes a timestamped PNG under /sdcard/fanxin/, and the gallery item picks an
 * image. Both then go through a 160x160 crop, whose result file is decoded, rounded, shown and
 * read into headicon. mSelectPicType, imageName and imageName2 are shared by the sheet handlers,
 * startPhotoZoom and onActivityResult, so a crop only works after one of the sheet items has set
 * them. A 2000 reply opens HomeActivity and finishes this screen.
 */
package com.example.shoubiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.dialog.HeadDialog;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.BaseActivity;
import com.example.shoubiao.util.BitmapUtil;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBabyInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView title,tage, theight, tweight;
	private ImageView baobei, set, head;
	private EditText name1,age1,height1,weight1;
	ClientContextManager manager;
	/**
	 * Bytes of the last cropped head picture; null until a crop result file has been read, in
	 * which case user_babyinfo sends an empty string instead.
	 */
	byte[] headicon;
	private TextView gender1;
	private RadioButton man, women;
	private Button infofinish;
	/** 请求码 **/
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 裁剪结果
	/**
	 * imageName is the camera capture file or the gallery crop target. imageName2 is the camera
	 * path's crop output, given a "2-" prefix so the crop never writes over its own source file.
	 */
	private String imageName, imageName2;
	/** 选中头像的文件类型 **/
	private int mSelectPicType = 0;
	public static final String TAG = "appdebug";
	private FinalHttp fh1;
	 private String gender;
	 /**
	  * Time of the last back press that only showed the hint toast. Starting at 0 puts the first
	  * press outside the 2000 ms window.
	  */
	 private long exitTime = 0;
	private String RELATION_URL = Model.HTTPURL + Model.DEVICEBIND;
	private AjaxParams params1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_setbabyinfo);
		SysApplication.getInstance().addActivity(this);  
		init();
		manager = ClientContextManager.getManager(this);
	}
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		   boolean isFinish = true;
		   // A back press within 2000 ms of the last hinted press sends the exit broadcast;
		   // otherwise it shows the hint and restarts the window. For example, presses at t and
		   // t+1500 ms exit, while presses at t and t+2500 ms only hint twice. Back is consumed by
		   // returning true; other keys go to the default handling.
		   if(KeyEvent.KEYCODE_BACK == keyCode){
		      if((System.currentTimeMillis() - exitTime) > 2000){
		       Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
		       exitTime = System.currentTimeMillis();
		      }else{
		       exitApp();
		      }
		    return isFinish;
		    }  
		        return super.onKeyDown(keyCode, event);
		   }
		    /**
		     * Does not finish this activity itself; it only broadcasts the action to any receiver
		     * registered for it.
		     */
		    private void exitApp(){
		     Intent intent = new Intent();
		     intent.setAction("net.loonggg.exitapp");
		     sendBroadcast(intent);
		    }
		    @Override
		    protected void onDestroy() {
		     super.onDestroy();
		     System.out.println("-------MainActivity-------->onDestroy()");
		    }
	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("设置宝贝信息");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		infofinish = (Button) findViewById(R.id.set_info_button1);
		infofinish.setOnClickListener(this);
		SetFontUtil.setfont(this,infofinish);
		head = (ImageView) findViewById(R.id.set_info_touxiang_imag);
		head.setOnClickListener(this);
		name1 = (EditText) findViewById(R.id.set_info_et_name);
		SetFontUtil.setfont(this,name1);
		age1 = (EditText) findViewById(R.id.set_info_et_age);
		SetFontUtil.setfont(this,age1);
		height1 = (EditText) findViewById(R.id.set_info_et_hignt);
		SetFontUtil.setfont(this,height1);
		weight1 = (EditText) findViewById(R.id.set_info_et_weight);
		SetFontUtil.setfont(this,weight1);
		gender1 = (TextView) findViewById(R.id.set_info_et_sex);
		SetFontUtil.setfont(this,gender1);
		tage = (TextView) findViewById(R.id.age_txt);
		theight = (TextView) findViewById(R.id.height_txt);
		tweight = (TextView) findViewById(R.id.weight_txt);
		man = (RadioButton) findViewById(R.id.radioBtn_man);
		SetFontUtil.setfont(this,man);
		women = (RadioButton) findViewById(R.id.radioBtn_women);
		SetFontUtil.setfont(this,women);
	}
	/**
	 * Shows each unit label only while its field holds non-blank text, so a field holding only
	 * spaces still hides its label.
	 */
	private void intiSuffix() {
		// 后缀初始化
		if (TextUtils.isEmpty(age1.getText().toString().trim())) {
			tage.setVisibility(View.INVISIBLE);
		} else {
			tage.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(height1.getText().toString().trim())) {
			theight.setVisibility(View.INVISIBLE);
		} else {
			theight.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(weight1.getText().toString().trim())) {
			tweight.setVisibility(View.INVISIBLE);
		} else {
			tweight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * women is checked second, so it wins if both were checked. If neither is checked, gender
	 * keeps its earlier value, which is null before any choice.
	 */
	private void initRadioButton() {
		if (man.isChecked()) {
			gender="男";
		}
		if (women.isChecked()) {
			gender="女";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_info_button1:
			// Encoding and JSON exceptions from building the request are only printed, and the
			// screen stays as it was.
			try {
				user_babyinfo();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.set_info_touxiang_imag:
			new HeadDialog(this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", HeadDialog.SheetItemColor.Red, new HeadDialog.OnSheetItemClickListener() {

						@SuppressLint("SdCardPath")
						@Override
						public void onClick(int which) {
							// This marks the camera path. The crop step later reads it to pick
							// which file it writes and reads back.
							mSelectPicType = PHOTO_REQUEST_TAKEPHOTO;
							imageName = getNowTime() + ".png";
							imageName2 = "2-"+imageName;
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 指定拍照后保存的文件
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File("/sdcard/fanxin/",imageName)));
							startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
						}
					}).addSheetItem("从相册中选择", HeadDialog.SheetItemColor.Red, new HeadDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// No imageName2 here: the gallery crop writes straight to imageName,
							// because the picked source is a content URI, not that file.
							mSelectPicType = PHOTO_REQUEST_GALLERY;
							String now = getNowTime();
							imageName = now + ".png";
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
							startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
						}
					}).show();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取当前时间 以便存储照片
	 */
	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date now = new Date(System.currentTimeMillis());
		// SS prints milliseconds with at least two digits. After the four month-day digits,
		// 14:07:09.123 gives 140709123 and 14:07:09.007 gives 14070907.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		String time = dateFormat.format(now);
		return time;
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so a cancelled crop leaves the previous head
		// picture and headicon in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera wrote to the EXTRA_OUTPUT file named in the sheet handler, so the
				// photo is read back by that name and not from data.
				File picture = new File("/sdcard/fanxin/", imageName);
				startPhotoZoom(Uri.fromFile(picture), 160);// 开始对图片进行裁剪处理
				break;

			case PHOTO_REQUEST_GALLERY:
				// data carries the picked image's URI; without it no crop is started.
				if (data != null){
					startPhotoZoom(data.getData(), 160);
					}
				break;

			case PHOTO_REQUEST_CUT:
				File f = null;
				// Must match the output file that startPhotoZoom chose for the same
				// mSelectPicType, or the crop result would not be found.
				if (mSelectPicType == PHOTO_REQUEST_TAKEPHOTO) {
					 f = new File("/sdcard/fanxin/"+ imageName2);
				} else{
		
					 f = new File("/sdcard/fanxin/" + imageName);
				}
					
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				// If the crop wrote no file, the image view and headicon are left unchanged.
				if (f.exists()) {
					// 拿到文件,转换图片
					Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
				    BitmapUtil mBitmapUtil = new BitmapUtil();
					// 圆形处理
					Bitmap roundedCornerBitmap = mBitmapUtil.toRoundBitmap(bm);
					head.setImageBitmap(roundedCornerBitmap);
					try {
						// The raw PNG file bytes are kept, not the rounded bitmap, so the square
						// crop is what gets sent. A read failure is printed and leaves headicon as
						// it was.
						headicon=readStream(f.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", true);

		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		// size sets both output sides with a 1:1 aspect, so the callers' 160 requests a 160x160
		// image.
		intent.putExtra("outputY", size);
		// With return-data false, the cropper writes to the EXTRA_OUTPUT file set below instead of
		// returning a bitmap in the result intent, and onActivityResult reads that file.
		intent.putExtra("return-data", false);
		Uri u = null;
		// Camera path: crop from imageName into imageName2. Gallery path: crop into imageName.
		if (mSelectPicType == PHOTO_REQUEST_TAKEPHOTO) {
			u = Uri.fromFile(new File("/sdcard/fanxin/", imageName2));
		} else{
			u = Uri.fromFile(new File("/sdcard/fanxin/", imageName));
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		intent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	private void toast(final String message) {
		Toast.makeText(SetBabyInfoActivity.this, message, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Fields are checked in order: name, age, height, weight. The first empty or blank one shows a
	 * toast, and nothing is posted.
	 */
	private void user_babyinfo() throws JSONException, UnsupportedEncodingException {

		params1 = new AjaxParams();
		if (TextUtils.isEmpty(name1.getText().toString().trim())) {
			toast("昵称不能为空");
		} else if (TextUtils.isEmpty(age1.getText().toString().trim())) {
			toast("年龄不能为空");
		} else if (TextUtils.isEmpty(height1.getText().toString().trim())) {
			toast("身高不能为空");
		} else if (TextUtils.isEmpty(weight1.getText().toString().trim())) {
			toast("体重不能为空");
		} 
		else {

		String age =age1.getText().toString().trim(); 
		String height = height1.getText().toString().trim(); 
		String weight = weight1.getText().toString().trim(); 
		// deviceId is read from the client context's business data under the key deviceId.
		String deviceId = (String) manager.getContext().getBusinessData("deviceId");
		Log.i(TAG, "user_relation==deviceId============="+deviceId);

			params1.put("age",age);
				// With no picture chosen, the field is sent as an empty string so the key is still
				// present.
				if (headicon!=null){ 
					params1.put("headicon", new ByteArrayInputStream(headicon));
				}else {
					params1.put("headicon", "") ;
				}
		
		// gender is refreshed from the radio buttons just before sending.
		initRadioButton();
		params1.put("gender",gender);
		params1.put("height",height);
		params1.put("weight",weight);
		params1.put("deviceId",deviceId);
		fh1 = new FinalHttp();
		System.out.println(params1 + "=============objectobject注册");
		fh1.post(RELATION_URL, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "关系===============" + t);
				Log.i(TAG, "关系===============" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					// 2000 means saved: open HomeActivity and finish, so back does not return
					// here. 5000 shows a failure toast. Any other code, or an unparsable body,
					// shows nothing.
					if(errorCode == 2000){
						Toast.makeText(SetBabyInfoActivity.this.getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
						Intent intent0 = new Intent();
						intent0.setClass(SetBabyInfoActivity.this, HomeActivity.class);
						startActivity(intent0);
						finish();
					}
					if(errorCode == 5000){
						Toast.makeText(SetBabyInfoActivity.this.getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		}
	}
	
	/**
	 * Reads the whole file into memory in 1024-byte chunks until read returns -1. A missing file
	 * throws from the constructor before any stream is open.
	 */
	public static byte[] readStream(String imagepath) throws Exception{   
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

}
