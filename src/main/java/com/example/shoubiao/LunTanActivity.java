/*
 * Shows the forum screen, registers itself with SysApplication, and on a second back press within
 * 2000 ms broadcasts the app-wide exit action.
 */
package com.example.shoubiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.example.shoubiao.util.BaseActivity;
import com.example.shoubiao.util.SysApplication;

public class LunTanActivity extends BaseActivity{

	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_luntan);
		SysApplication.getInstance().addActivity(this);
	}
	
	 /**
	  * The first back press, or one more than 2000 ms after the last prompt, shows a toast and
	  * records the time. A second press within 2000 ms exits. Back is always consumed.
	  */
	 @Override    
	    public boolean onKeyDown(int keyCode, KeyEvent event) {    
	        boolean result = false;
	        if (KeyEvent.KEYCODE_BACK == keyCode) {    
	        	// 按两次退出
				if (System.currentTimeMillis() - exitTime > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					exitApp();
				}
				result = true;
	        }else{
				result = super.onKeyDown(keyCode, event);
			}
			return result;
	    }    
	 
	 /**
	  * Unlike the login screen, this only sends the exit broadcast and does not call
	  * SysApplication.exit itself.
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
