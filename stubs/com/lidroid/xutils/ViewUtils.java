// Stand-in for xUtils' ViewUtils (com.lidroid.xutils, not served here): sets each @ViewInject field of
// the activity to the view with that id.
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {
	public static void inject(Activity activity) {
		// Only @ViewInject fields are set here; xUtils also handles other annotations such as
		// @ContentView and @OnClick.
		for (Field f : activity.getClass().getDeclaredFields()) {
			ViewInject v = f.getAnnotation(ViewInject.class);
			if (v == null)
				continue;
			f.setAccessible(true);
			try {
				f.set(activity, activity.findViewById(v.value()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
