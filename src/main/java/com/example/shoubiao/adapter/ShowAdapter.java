/*
 * An adapter for family contact rows that binds nickname, name and head from each map into
 * item_show. replace swaps the whole backing list and asks the view to redraw.
 */
package com.example.shoubiao.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shoubiao.R;

/**
 * Family contacts: "nickname", "name" (the phone) and "head", a Bitmap that may be absent (then the
 * default picture shows).
 */
public class ShowAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> list;

	public ShowAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
	 * are seen by this adapter.
	 */
	public void replace(List<Map<String, Object>> list) {
		this.list = list;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_show, parent, false);
		}
		Map<String, Object> map = list.get(position);
		// A head that is not a Bitmap makes this cast throw; a missing head is null and falls back
		// to the default picture.
		Bitmap head = (Bitmap) map.get("head");
		ImageView img = (ImageView) convertView.findViewById(R.id.show_head);
		// An image is set on every bind, including the default one, so a recycled row never keeps
		// the previous contact's picture.
		if (head != null) {
			img.setImageBitmap(head);
		} else {
			img.setImageResource(R.drawable.update_head);
		}
		((TextView) convertView.findViewById(R.id.show_item_nickname)).setText((String) map.get("nickname"));
		((TextView) convertView.findViewById(R.id.show_item_name)).setText((String) map.get("name"));
		return convertView;
	}
}
