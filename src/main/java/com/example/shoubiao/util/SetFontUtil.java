/*
 * Loads the typeface from the app's assets once, caches it in a static field and applies it to
 * each TextView passed in. Later calls reuse the cached face whatever context they pass.
 */
package com.example.shoubiao.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class SetFontUtil {

	private static Typeface tf;

	public static void setfont(Context context, TextView value) {
		AssetManager mgr = context.getAssets();
		if (tf == null) {
			tf = Typeface.createFromAsset(mgr, "fonts/SIMYOU.TTF");
		}
		value.setTypeface(tf);
	}
}
