/*
 * Reuses the row layout and binding of BabySmsAdapter and only switches the map keys read for each
 * row to rate and sendTime.
 */
package com.example.shoubiao.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * Rows of the heart-rate list: "rate" and "sendTime", laid out as the message rows.
 */
public class BabyHeartAdapter extends BabySmsAdapter {
	public BabyHeartAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
		textKey = "rate";
		timeKey = "sendTime";
	}
}
