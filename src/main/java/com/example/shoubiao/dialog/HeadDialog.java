/*
 * Builds a dialog pinned to the bottom of the screen at full width, with rows inflated from
 * item_sheet into the head_dialog_items container. builder() has to run first, because it creates
 * both the Dialog and the container that setCancelable, setCanceledOnTouchOutside, addSheetItem
 * and show() use. The cancel view only dismisses and never calls an item listener.
 */
package com.example.shoubiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.shoubiao.R;

/**
 * Bottom sheet of text items above a cancel entry. Items are added to head_dialog_items in the
 * order of addSheetItem; a tap runs the item's listener with its 1-based position and dismisses.
 */
public class HeadDialog {
	/**
	 * Only one colour exists, and addSheetItem applies its color value directly as the row's text
	 * colour.
	 */
	public enum SheetItemColor {
		Red(Color.RED);
		final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout items;

	public HeadDialog(Context context) {
		this.context = context;
	}

	public HeadDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_head, null);
		items = (LinearLayout) view.findViewById(R.id.head_dialog_items);
		view.findViewById(R.id.head_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Gravity and layout are set on the window after setContentView. This pins the sheet to
		// the bottom edge and stretches it to the screen width, while its height follows the rows.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public HeadDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public HeadDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public HeadDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The position is fixed when the row is added: with two rows already present, the next one
		// gets 3. Rows are only ever appended here, so the numbers follow call order starting at
		// 1.
		final int which = items.getChildCount() + 1;
		TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_sheet, items, false);
		item.setText(text);
		item.setTextColor(color.color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		items.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
