/*
 * A list adapter that inflates item_baby_sms only when no recycled row is given. It fills the
 * row's two text views from the row's map, using the keys held in textKey and timeKey.
 */
package com.example.shoubiao.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.shoubiao.R;

/**
 * Rows of a message list: "content" and "time".
 */
public class BabySmsAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Keys read in getView, which subclasses replace in their constructor. The values stored under
	 * them must be Strings, or the cast in getView throws.
	 */
	protected String textKey = "content", timeKey = "time";

	public BabySmsAdapter(Context context, List<Map<String, Object>> list) {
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
		// The position doubles as the item id, so an id belongs to a place in the list, not to a
		// particular item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with the parent and false gives the row the parent's layout params without
		// attaching it; both texts are rebound on every call, so reused rows show their new item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_sms, parent, false);
		}
		Map<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.sms_content)).setText((String) map.get(textKey));
		((TextView) convertView.findViewById(R.id.sms_time)).setText((String) map.get(timeKey));
		return convertView;
	}
}
