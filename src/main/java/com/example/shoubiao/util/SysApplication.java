/*
 * A single lazily created instance, guarded by the synchronized getInstance, holds every activity
 * passed to addActivity. exit() finishes them all in insertion order and then empties the list.
 * Nothing removes an activity before that, and adding the same one twice finishes it twice.
 */
package com.example.shoubiao.util;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * Keeps the screens opened so far, so exit() can close them all.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * Finishes every added activity and forgets them.
	 */
	public void exit() {
		for (Activity activity : mList) {
			activity.finish();
		}
		mList.clear();
	}
}
