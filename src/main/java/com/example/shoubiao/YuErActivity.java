/*
 * Shows the activity_yuer layout with no title bar and turns the back key into a double-press
 * exit: the first press shows a hint, and a second within 2000 ms broadcasts the exit action.
 */
package com.example.shoubiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.example.shoubiao.util.BaseActivity;

public class YuErActivity extends BaseActivity {
					
	// 记录用户首次点击返回键的时间
		private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yuer);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// exitTime starts at 0, so the first press always takes the hint branch.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				exitApp();
			}
			// Back is always consumed, so this screen never closes on it alone.
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	/**
	 * Only sends the exit broadcast; this activity does not finish itself here.
	 */
	private void exitApp() {
		Intent intent = new Intent();
		intent.setAction("net.loonggg.exitapp");
		sendBroadcast(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("-------MainActivity-------->onDestroy()");
	}

}
