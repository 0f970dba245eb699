/*
 * Each activity built on this class registers its own receiver for the exit action in onCreate and
 * unregisters it in onDestroy. Sending that broadcast therefore finishes every live instance at
 * once.
 */
package com.example.shoubiao.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * Finishes itself when the "net.loonggg.exitapp" broadcast of the double-back handlers arrives.
 */
public class BaseActivity extends Activity {
	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("net.loonggg.exitapp");
		// From API 33 a receiver registered at runtime must state whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(exitReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitReceiver);
	}
}
