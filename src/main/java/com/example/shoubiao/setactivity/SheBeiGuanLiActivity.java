/*
 * Runs the power-off and unbind actions for the watch whose deviceId is held in the client
 * context. A confirmed shutdown goes through device_guanli. A 2000 reply starts poll_shutdown, and
 * each 5000 poll result has the handler run another poll ten seconds later. This repeats until the
 * poll count passes 10 or the screen is destroyed. The static guanjiDate and HomeActivity.status
 * together allow only one shutdown per three minutes, and none while the status reads powered off.
 * Unbinding posts a separate request; on 2000 it drops the session cookies and opens the login
 * screen in a new task.
 */
package com.example.shoubiao.setactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.HomeActivity;
import com.example.shoubiao.LoginActivity;
import com.example.shoubiao.R;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.dialog.AlertDialog;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SetFontUtil;
import com.example.shoubiao.util.SysApplication;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class SheBeiGuanLiActivity extends Activity implements OnClickListener {

	/**
	 * Assigned in onCreate after init(). Every request method reads the deviceId through it, so
	 * requests can only be built once onCreate has run.
	 */
	ClientContextManager manager = null;
	/**
	 * Shown while a shutdown result is awaited. Hidden on a final success, on a network or parse
	 * failure, or once the poll count runs out.
	 */
	private ProgressBar mProgressBar;
	private Button shoub;
	private ImageView back;
	private ImageView baobei;
	private ImageView guanji;
	private ImageView jiebang;
	private TextView title;
	private ImageView set;
					// 关机
	private AjaxParams params1;
					// 解绑
	private AjaxParams params2;
					// 轮询
	private AjaxParams params3;
	private static final String TAG = "shoubiao_debug";
	private FinalHttp fh1;
	private FinalHttp fh2;
	private FinalHttp fh3;

	/**
	 * Endpoint for the shutdown request; POLL_SHUTDOWN below is the endpoint asked for the result.
	 */
	private String SHEBEI_GUANLI = Model.HTTPURL + Model.SHUTDOWN;
	private String POLL_SHUTDOWN = Model.HTTPURL + Model.POLLSHUTDOWN;
	/**
	 * Hold the deviceId sent by the latest shutdown and unbind requests. They are overwritten on
	 * each call.
	 */
	private String deviceId;
	private String deviceId2;
	/**
	 * Counts the poll requests sent by this screen instance. Each accepted shutdown resets it.
	 */
	private int pollingCouter = 0;
	/**
	 * Static, so the 3-minute lock lasts for the life of the process, not just this screen. A
	 * value of 0 means no shutdown has been sent yet, or the last one failed.
	 */
	public static long guanjiDate = 0;
	private String UN_BIND = Model.HTTPURL + Model.UNBIND;
	private Timer timer = null;
	private static int pollNum = 0;

	/**
	 * 生命周期初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_shebeiguanli);
		SysApplication.getInstance().addActivity(this);// activity入栈
		// Views and click listeners are wired before manager is set. Click callbacks only run
		// after onCreate returns, so this order is enough.
		init();

		manager = ClientContextManager.getManager(this);

		Log.i(TAG, "+++++++HomeActivity.status+++" + HomeActivity.status);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queued poll is dropped and the poll callback checks this field for null, so clearing
		// it stops further polls from being scheduled after the screen closes.
		handle.removeMessages(0);
		handle = null;
	}

	private void init() {
		// 获取控件
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("设备管理");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		// Hides the title bar's other icons, so this screen shows only the title and the back
		// arrow.
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		guanji = (ImageView) findViewById(R.id.shebei_guanji_imag);
		guanji.setOnClickListener(this);
		jiebang = (ImageView) findViewById(R.id.shebei_jiebang_imag);
		jiebang.setOnClickListener(this);
		shoub = (Button) findViewById(R.id.shebei_btn);
		SetFontUtil.setfont(SheBeiGuanLiActivity.this, shoub);
		// 获取圆形进度条
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_g);

	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		// Only the back arrow, the unbind icon and the shutdown icon have this listener.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Unbind runs only after the dialog is confirmed. Its checked exceptions are only printed,
		// so a failure to build the request gives the user no message.
		case R.id.shebei_jiebang_imag:
			// 弹出提示
			new AlertDialog(SheBeiGuanLiActivity.this)
					.builder()
					.setMsg("确定要和手表解除绑定吗")
					.setPositiveButton("确认", new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								unbind();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();

			break;

		// Three outcomes. With no shutdown recorded and the status not powered off, the first
		// dialog opens. With 180000 ms (3 min) or more since guanjiDate and the status not powered
		// off, the second dialog opens. Otherwise a toast appears. Example: a shutdown stamped at
		// t and a tap at t+120000 gives 120000 < 180000, so the toast says shutting down.
		case R.id.shebei_guanji_imag:
			// 首先要判断是否在规定的时间内关机
			if (guanjiDate == 0
					&& (HomeActivity.status == null || !HomeActivity.status
							.equals("关机"))) {
				new AlertDialog(SheBeiGuanLiActivity.this)
						.builder()
						.setMsg("是否确定关机")
						.setPositiveButton("确认", new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									device_guanli();
									// Set only after device_guanli returns without throwing, so it
									// marks when the request was queued, not when the server
									// answered. A failure or 5000 reply clears it again.
									guanjiDate = System.currentTimeMillis();
								} catch (JSONException e) {
									e.printStackTrace();
									mProgressBar.setVisibility(View.GONE);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
									mProgressBar.setVisibility(View.GONE);
								}
							}
						}).setNegativeButton("取消", new OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			} else {
				// 判断关机的时间
				long current = System.currentTimeMillis();
				Log.i(TAG, "current:" + current + "guanjiDate:" + guanjiDate);
				// 三分钟之内不能关机
				if (current - guanjiDate >= 180000
						&& !"关机".equals(HomeActivity.status)) {
					// 弹出提示
					new AlertDialog(SheBeiGuanLiActivity.this)
							.builder()
							.setMsg("是否确定关机")
							.setPositiveButton("确认", new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										device_guanli();
										// Renews the 3-minute window from this confirmation, as in
										// the first branch.
										guanjiDate = System.currentTimeMillis();
									} catch (JSONException e) {
										e.printStackTrace();
										mProgressBar.setVisibility(View.GONE);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
										mProgressBar.setVisibility(View.GONE);
									}
								}
							}).setNegativeButton("取消", new OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							}).show();;
				} else {
					// The powered-off toast takes priority. With guanjiDate still 0 but status
					// "关机", current - 0 is at least 180000, yet the status check fails and this
					// branch shows the already-off message.
					if (HomeActivity.status != null
							&& HomeActivity.status.equals("关机")) {
						Toast.makeText(SheBeiGuanLiActivity.this, "设备已关机",
								2000).show();
					} else {
						Toast.makeText(SheBeiGuanLiActivity.this, "正在关机中", 2000)
								.show();
					}

				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 设备关机
	 * 
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void device_guanli() throws JSONException,
			UnsupportedEncodingException {
		// Posts the shutdown request with the session cookies. Code 2000 shows progress and starts
		// polling, and 5000 shows only a toast. Other codes and network failures give no feedback;
		// a failure or 5000 lifts the 3-minute lock.
		params1 = new AjaxParams();
		// Read fresh on every call, so a changed deviceId in the context applies to the next
		// request.
		deviceId = (String) manager.getContext().getBusinessData("deviceId");
		Log.i(TAG, "SHEBEI_SHUTDOWN=============" + deviceId);
		params1.put("deviceId", deviceId);
		fh1 = new FinalHttp();
		// Reuses the SessionInfo cookie store, so the post carries the logged-in session.
		fh1.configCookieStore(SessionInfo.getCookieStore());
		System.out.println(params1 + "=============objectobject注册");
		fh1.post(SHEBEI_GUANLI, params1, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				guanjiDate = 0;
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "关机===============" + t);
				JSONObject jsonObject;
				try {
					// A reply without "code" or "message" throws JSONException. That is only
					// printed, leaving guanjiDate set and the progress bar as it was.
					jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					if (errorCode == 2000) {
						mProgressBar.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), "准备关机", Toast.LENGTH_SHORT)
								.show();
						// Resets the poll count, so each accepted shutdown gets the full budget of
						// polls.
						pollingCouter = 0;
						poll_shutdown();
					} else if (errorCode == 5000) {
						guanjiDate = 0;
						Toast.makeText(getApplicationContext(), "关机失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 关机轮询
	 * 
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void poll_shutdown() throws JSONException,
			UnsupportedEncodingException {
		// Builds a fresh request for each poll with the current deviceId and the session cookies.
		params3 = new AjaxParams();
		String deviceId = (String) manager.getContext().getBusinessData(
				"deviceId");
		params3.put("deviceId", deviceId);
		fh3 = new FinalHttp();
		fh3.configCookieStore(SessionInfo.getCookieStore());
		System.out.println(params3 + "=============objectobject注册");
		// Counted before the post, so the value includes the request now in flight. Poll 1 sets it
		// to 1, and polls 1 to 10 answered with 5000 each queue a retry. Poll 11 sets 11, and a
		// 5000 then stops. That makes at most 11 polls, with ten 10-second gaps.
		pollingCouter++;
		fh3.post(POLL_SHUTDOWN, params3, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed poll hides the bar and queues no retry, so polling ends here.
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "轮询===============" + t);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					// Codes other than 2000 and 5000 match neither branch. No retry is queued and
					// the bar stays visible.
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					if (errorCode == 2000) { // 关机成功
						mProgressBar.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "关机成功", Toast.LENGTH_SHORT).show();
					} else if (errorCode == 5000) {// 关机失败
						if (pollingCouter <= 10) {// 轮询11次
							if (handle != null) {
								// 开启延时
								handle.sendEmptyMessageDelayed(0, 10000);// 延迟10秒再次轮询
							}
						} else if (pollingCouter > 10) {
							mProgressBar.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 解绑
	 * 
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	private void unbind() throws JSONException, UnsupportedEncodingException {
		params2 = new AjaxParams();
		// Same deviceId source and session cookies as the shutdown request.
		deviceId2 = (String) manager.getContext().getBusinessData("deviceId");
		Log.i(TAG, "SHEBEI_SHUTDOWN=============" + deviceId2);
		params2.put("deviceId", deviceId2);
		fh2 = new FinalHttp();
		fh2.configCookieStore(SessionInfo.getCookieStore());
		System.out.println(params2 + "=============objectobject注册");
		fh2.post(UN_BIND, params2, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i(TAG, "解绑===============" + t);
				Log.i(TAG, "解绑===============" + t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					int errorCode = jsonObject.getInt("code");
					String errorStr = jsonObject.getString("message");
					Log.i(TAG, "返回值" + errorStr);
					if (errorCode == 2000) {// 解绑成功
						// The session is released before opening the login screen, so later
						// requests start without the old cookies.
						SessionInfo.releaseCookieStore();
						Toast.makeText(getApplicationContext(), "解绑成功", Toast.LENGTH_SHORT)
								.show();
						// 解绑后回到手表登录的页面
						Intent intent = new Intent(SheBeiGuanLiActivity.this,
								LoginActivity.class);
						// The login screen opens in a new task. finish() then removes this screen
						// from the stack.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					} else if (errorCode == 5000) {// 解绑失败
						// On failure the server's own message is shown. Other codes are ignored.
						Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 关机
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 0 is only posted by poll_shutdown's retry path. Each delivery runs one more
			// poll on the main thread, whose callback can queue the next.
			switch (msg.what) {
			case 0:
				// Shown again in case an earlier step hid it before the delayed poll fired.
				mProgressBar.setVisibility(View.VISIBLE);
				// 发送关机状态轮询请求
				try {
					poll_shutdown();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressBar.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Creates at most one Timer per screen instance. It runs MyTask at once and then every 60000
	 * ms, and the static pollNum counts how many timers were started in the process.
	 */
	private void getpoll() {
		if (timer == null) {
			pollNum++;
			Log.i(TAG, "getpoll" + pollNum);
			timer = new Timer();
			timer.schedule(new MyTask(), 0, 60000);
		}

	}

	class MyTask extends TimerTask {

		@Override
		public void run() {
		}

	}

}
