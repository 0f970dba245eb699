/*
 * An adapter for icon-and-title menu rows built from item_sliding. Each map supplies a drawable id
 * under image and a String under title, as the settings menu builds them.
 */
package com.example.shoubiao.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shoubiao.R;

/**
 * Menu rows: "image" (a drawable id) and "title".
 */
public class SlidingAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public SlidingAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is given; the icon and title are both rebound every
		// time, so reused rows show their new item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sliding, parent, false);
		}
		// image must hold an Integer resource id, because a missing key makes the unboxing for
		// setImageResource throw.
		Map<String, Object> map = list.get(position);
		((ImageView) convertView.findViewById(R.id.sliding_image)).setImageResource((Integer) map.get("image"));
		((TextView) convertView.findViewById(R.id.sliding_title)).setText((String) map.get("title"));
		return convertView;
	}
}
