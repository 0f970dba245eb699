/*
 * Wraps an android.app.Dialog in a fluent builder. builder() must be called first: it inflates
 * dialog_alert and creates the Dialog that setMsg, both button setters and show() use, and before
 * it they would hit a null view or dialog. Each setter finds its view inside the inflated layout
 * and returns this, so the calls chain into show().
 */
package com.example.shoubiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.shoubiao.R;

/**
 * Message with two buttons (alert_pos, alert_neg); a tap runs the button's listener and dismisses.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private View view;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		((TextView) view.findViewById(R.id.alert_msg)).setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return button(R.id.alert_pos, text, listener);
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return button(R.id.alert_neg, text, listener);
	}

	/**
	 * Shared by both button setters. The caller's listener runs first and the dialog is dismissed
	 * after it. A null listener throws on tap, because it is called without a check.
	 */
	private AlertDialog button(int id, String text, final View.OnClickListener listener) {
		TextView btn = (TextView) view.findViewById(id);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
