/*
 * Lets the user choose how they relate to the baby on a bound device, then posts that choice to
 * the server. Tapping the dad or mam text, or one of eight roles in an action sheet opened from
 * the custom-role text, stores a label in relation and restyles the three options so the picked
 * one is black, fake-bold and marked by its image. The add button reads accountId and deviceId
 * from the shared ClientContextManager business data and posts them with relation to RELATION_URL.
 * A reply with code 2000 opens FamilyRelationsActivity with the relation and closes this screen.
 */
package com.example.shoubiao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.dialog.ActionSheetDialog;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class SetBabyActivity extends Activity implements OnClickListener{
private TextView title;
private ImageView baobei;
private ImageView set;
private TextView mam;
private TextView dad;
private TextView zidingyi;
private Button add;
/**
 * Endpoint made by joining two Model constants; user_setbaby posts every request here.
 */
private String RELATION_URL = Model.HTTPURL + Model.DEVICEBIND;
public static final String TAG = "testuser";
/**
 * Label of the last role tapped. Each role handler in onClick writes it, and user_setbaby reads it
 * when the request is built. It stays unset until some role is tapped.
 */
private String relation;
/**
 * Marker images, one beside each of the three options. Each role handler makes one of them visible
 * and hides the other two.
 */
private ImageView fdad;
private ImageView fmam;
private ImageView fzdy;
/**
 * Replaced with a new instance on every send, together with params1.
 */
private FinalHttp fh1;
private AjaxParams params1;
private String accountId;
private String deviceId;
/**
 * Obtained in onCreate before any click can arrive; user_setbaby reads the account and device ids
 * from its context.
 */
ClientContextManager manager=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_set_baby);
			manager= ClientContextManager.getManager(SetBabyActivity.this);
			 // Registers this activity with the application-wide SysApplication instance.
			 SysApplication.getInstance().addActivity(this);
			// init must run before initListener, because initListener uses mam and dad, which only
			// init looks up; the other order would throw a NullPointerException.
			init();
			initListener();
			
	}
	/**
	 * Looks up the views of activity_set_baby, sets the title text and hides both title-bar
	 * images. It attaches this activity as click listener to the custom-role text and the add
	 * button; mam and dad get theirs in initListener.
	 */
	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("我是宝宝的");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		
		// The custom-role text opens the action sheet. Its text becomes the label picked there and
		// goes back to the placeholder when dad or mam is tapped.
		zidingyi=(TextView) findViewById(R.id.linearL_fixpwd);
		zidingyi.setOnClickListener(this);
		
		add = (Button) findViewById(R.id.baby_add_btn);
		
		SetFontUtil.setfont(this, add);
		add.setOnClickListener(this);
		
		mam=(TextView) findViewById(R.id.baby_edit_mam);
		dad=(TextView) findViewById(R.id.baby_edit_dad);
		
		fdad=(ImageView) findViewById(R.id.dad_fix);
		fmam=(ImageView) findViewById(R.id.mam_fix);
		fzdy=(ImageView) findViewById(R.id.zidingyi_fix);
	}
	private void initListener() {
		mam.setOnClickListener(this);
		dad.setOnClickListener(this);
	}
	
	@SuppressLint("ShowToast")
		private void toast(String msg) {
			Toast.makeText(this, msg, 2 * 1000).show();
		}
		
	/**
	 * Dispatches on the id of the tapped view. Every role case sets relation, shows the label in a
	 * toast and restyles the three options; the add case sends the request.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Builds an action sheet with eight buttons. Each listener gives relation and the custom
		// text the same label, so the custom option shows which role was picked.
		case R.id.linearL_fixpwd:
			new ActionSheetDialog(this)
			.builder()
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.setNegativeButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// First of eight handlers that differ only in the label. Dad and mam turn gray
					// and lose fake-bold, the custom text turns black and fake-bold, and only fzdy
					// stays visible.
					relation="爷爷";
					toast("爷爷");
					zidingyi.setText("爷爷");
					dad.setTextColor(getResources().getColor(R.color.gray));
					zidingyi.setTextColor(getResources().getColor(R.color.black));
					mam.setTextColor(getResources().getColor(R.color.gray));
					fmam.setVisibility(View.INVISIBLE);
					fdad.setVisibility(View.INVISIBLE);
					fzdy.setVisibility(View.VISIBLE);
					mam.getPaint().setFakeBoldText(false);
					zidingyi.getPaint().setFakeBoldText(true);
					dad.getPaint().setFakeBoldText(false);
				}
			}).setNegativeButton2(new OnClickListener() {
				@Override
				public void onClick(View v) {
					relation="奶奶";
					toast("奶奶");
					zidingyi.setText("奶奶");
					dad.setTextColor(getResources().getColor(R.color.gray));
					zidingyi.setTextColor(getResources().getColor(R.color.black));
					mam.setTextColor(getResources().getColor(R.color.gray));
					fmam.setVisibility(View.INVISIBLE);
					fdad.setVisibility(View.INVISIBLE);
					fzdy.setVisibility(View.VISIBLE);
					mam.getPaint().setFakeBoldText(false);
					zidingyi.getPaint().setFakeBoldText(true);
					dad.getPaint().setFakeBoldText(false);
				}
			}).setNegativeButton3(new OnClickListener() {
				@Override
				public void onClick(View v) {
					relation="外公";
					toast("外公");
					zidingyi.setText("外公");
					dad.setTextColor(getResources().getColor(R.color.gray));
					zidingyi.setTextColor(getResources().getColor(R.color.black));
					mam.setTextColor(getResources().getColor(R.color.gray));
					fmam.setVisibility(View.INVISIBLE);
					fdad.setVisibility(View.INVISIBLE);
					fzdy.setVisibility(View.VISIBLE);
					mam.getPaint().setFakeBoldText(false);
					zidingyi.getPaint().setFakeBoldText(true);
					dad.getPaint().setFakeBoldText(false);
				}
			}).setNegativeButton4(new OnClickListener() {
				@Override
				public void onClick(View v) {
					relation="外婆";
					toast("外婆");
					zidingyi.setText("外婆");
					dad.setTextColor(getResources().getColor(R.color.gray));
					zidingyi.setTextColor(getResources().getColor(R.color.black));
					mam.setTextColor(getResources().getColor(R.color.gray));
					fmam.setVisibility(View.INVISIBLE);
					fdad.setVisibility(View.INVISIBLE);
					fzdy.setVisibility(View.VISIBLE);
					mam.getPaint().setFakeBoldText(false);
					zidingyi.getPaint().setFakeBoldText(true);
					dad.getPaint().setFakeBoldText(false);
				}
			}).setNegativeButton5(new OnClickListener() {
				@Override
				public void onClick(View v) {
					relation="哥哥";
					toast("哥哥");
					zidingyi.setText("哥哥");
					dad.setTextColor(getResources().getColor(R.color.gray));
					zidingyi.setTextColor(getResources().getColor(R.color.black));
					mam.setTextColor(getResources().getColor(R.color.gray));
					fmam.setVisibility(View.INVISIBLE);
					fdad.setVisibility(View.INVISIBLE);
					fzdy.setVisibility(View.VISIBLE);
					mam.getPaint().setFakeBoldText(false);
					zidingyi.getPaint().setFakeBoldText(true);
					dad.getPaint().setFakeBoldText(false);
				}
			}).setNegativeButton6(new OnClickListener() {
				@Override
				public void onClick(View v) {
					relation="姐姐";
					toast("姐姐");
					zidingyi.setText("姐姐");
					dad.setTextColor(getResources().getColor(R.color.gray));
					zidingyi.setTextColor(getResources().getColor(R.color.black));
					mam.setTextColor(getResources().getColor(R.color.gray));
					fmam.setVisibility(View.INVISIBLE);
					fdad.setVisibility(View.INVISIBLE);
					fzdy.setVisibility(View.VISIBLE);
					mam.getPaint().setFakeBoldText(false);
					zidingyi.getPaint().setFakeBoldText(true);
					dad.getPaint().setFakeBoldText(false);
				}
			}).setNegativeButton7(new OnClickListener() {
				@Override
				public void onClick(View v) {
					relation="超人";
					toast("超人");
					zidingyi.setText("超人");
					dad.setTextColor(getResources().getColor(R.color.gray));
					zidingyi.setTextColor(getResources().getColor(R.color.black));
					mam.setTextColor(getResources().getColor(R.color.gray));
					fmam.setVisibility(View.INVISIBLE);
					fdad.setVisibility(View.INVISIBLE);
					fzdy.setVisibility(View.VISIBLE);
					mam.getPaint().setFakeBoldText(false);
					zidingyi.getPaint().setFakeBoldText(true);
					dad.getPaint().setFakeBoldText(false);
				}
			}).setNegativeButton8(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Last sheet handler; it restyles exactly like the seven before it.
					relation="守护星";
					toast("守护星");
					zidingyi.setText("守护星");
					dad.setTextColor(getResources().getColor(R.color.gray));
					zidingyi.setTextColor(getResources().getColor(R.color.black));
					mam.setTextColor(getResources().getColor(R.color.gray));
					fmam.setVisibility(View.INVISIBLE);
					fdad.setVisibility(View.INVISIBLE);
					fzdy.setVisibility(View.VISIBLE);
					mam.getPaint().setFakeBoldText(false);
					zidingyi.getPaint().setFakeBoldText(true);
					dad.getPaint().setFakeBoldText(false);
					
				}
			}).show();
			
			break;
		// Resetting the custom text to its placeholder means a role picked earlier from the sheet
		// no longer shows as chosen.
		case R.id.baby_edit_dad:
			relation="爸爸";
			mam.getPaint().setFakeBoldText(false);
			zidingyi.getPaint().setFakeBoldText(false);
			dad.getPaint().setFakeBoldText(true);
			mam.setTextColor(getResources().getColor(R.color.gray));
			zidingyi.setTextColor(getResources().getColor(R.color.gray));
			dad.setTextColor(getResources().getColor(R.color.black));
			toast("爸爸");
			zidingyi.setText("+自定义角色");
			fmam.setVisibility(View.INVISIBLE);
			fdad.setVisibility(View.VISIBLE);
			fzdy.setVisibility(View.INVISIBLE);
			break;
			
		// Mirror of the dad case, with mam styled as chosen and fmam as the visible marker.
		case R.id.baby_edit_mam:
			relation="妈妈";
			dad.setTextColor(getResources().getColor(R.color.gray));
			zidingyi.setTextColor(getResources().getColor(R.color.gray));
			mam.setTextColor(getResources().getColor(R.color.black));
			mam.getPaint().setFakeBoldText(true);
			zidingyi.getPaint().setFakeBoldText(false);
			dad.getPaint().setFakeBoldText(false);
			toast("妈妈");
			zidingyi.setText("+自定义角色");
			fmam.setVisibility(View.VISIBLE);
			fdad.setVisibility(View.INVISIBLE);
			fzdy.setVisibility(View.INVISIBLE);
			break;
			
		// Both checked exceptions declared by user_setbaby are only printed to the stack trace.
		case R.id.baby_add_btn:
			try {
				user_setbaby();
			    } catch (UnsupportedEncodingException e) {
			       e.printStackTrace();
			    } catch (JSONException e) {
			       e.printStackTrace();
			    }
			
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Reads accountId and deviceId from the context's business data, puts them into a form with
	 * relation and posts it. The casts to String throw ClassCastException if an entry holds
	 * another type.
	 */
	private void user_setbaby() throws JSONException,
	UnsupportedEncodingException {
		params1= new AjaxParams();
		accountId = (String) manager.getContext().getBusinessData("accountId");
		deviceId = (String) manager.getContext().getBusinessData("deviceId");
		Log.i(TAG, "设置关系参数===============" + accountId + "---" + deviceId + "---" + relation);
		params1.put("accountId",accountId);
		params1.put("deviceId",deviceId);
		params1.put("relation",relation);
		// Snapshot of relation at send time, read by the success callback.
		final String sentRelation = relation;
		
		// A new client and parameter set is created on every tap of the add button; the button
		// takes no tap until the answer arrives, so repeated taps send no repeated requests.
		add.setClickable(false);
		fh1 = new FinalHttp();
		// Prints the assembled parameters to standard output.
		System.out.println(params1+ "=============objectobject注册");
		fh1.post(RELATION_URL, params1,new AjaxCallBack<Object>()
				{
			// A network failure gives the add button back, with no message to the user.
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				add.setClickable(true);
				}

				// Runs once the request completes. The reply's toString is parsed as a JSON
				// object, which needs an int code and a string message.
				public void onSuccess(Object t) {
					super.onSuccess(t);
					add.setClickable(true);
				 Log.i(TAG, "设置关系===============" + t);
				 Log.i(TAG, "设置关系===============" + t.toString());
				 JSONObject jsonObject;
				 try {
					jsonObject = new JSONObject(t.toString());
					// A missing key or a non-numeric code throws JSONException, which the catch
					// below turns into the failure toast. For example, the body
					// {"code":2000,"message":"ok"} gives errorCode 2000 and takes the success
					// branch.
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值"+ errorStr);
					// Only code 2000 counts as success: it opens FamilyRelationsActivity with the
					// chosen relation and closes this screen. Code 5000 and a reply that is not
					// readable show a failure toast, and any other code does nothing visible.
					if(errorCode==2000){
						Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
						 Intent intent = new Intent(SetBabyActivity.this,FamilyRelationsActivity.class);
						 Bundle bun=new Bundle();
						 // The relation that was sent is passed on, even if another role was tapped
						 // while the request was pending.
						 bun.putString("relation", sentRelation);
						 intent.putExtras(bun);
						 startActivity(intent);
						 // Finishing removes this screen from the back stack, so pressing back in
						 // FamilyRelationsActivity does not return here.
						 SetBabyActivity.this.finish();
						}else if(errorCode==5000){
								Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				
						}
				 	} catch (JSONException e) {
				 		// Covers a reply that is not a JSON object as well as a missing or
				 		// mistyped key.
				 		e.printStackTrace();
				 		Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				 	}
					
				}
				});
	}
	
}
