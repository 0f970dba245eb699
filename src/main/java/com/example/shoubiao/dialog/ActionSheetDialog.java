/*
 * A builder for a dialog anchored to the bottom of the screen at full width, made from
 * dialog_actionsheet. builder must run first, because it creates the view and the Dialog that
 * every other method uses. The setters then attach listeners and return this for chaining, and
 * show displays the dialog. Each option button wraps the caller's listener so the dialog closes
 * once it has run, while cancel only closes.
 */
package com.example.shoubiao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.example.shoubiao.R;

/**
 * Bottom sheet of the eight relations (sheet_btn1..sheet_btn8: 爷爷 奶奶 外公 外婆 哥哥 姐姐 超人 守护星)
 * and sheet_cancel. setNegativeButton sets the first one's listener, setNegativeButtonN the N-th;
 * a tap runs it and dismisses.
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private View view;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call inflates a new view and Dialog that replace the previous ones, so listeners
	 * attached earlier are lost.
	 */
	public ActionSheetDialog builder() {
		view = LayoutInflater.from(context).inflate(R.layout.dialog_actionsheet, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// The window is adjusted after setContentView so that the sheet sits at the bottom, spans
		// the screen width and takes only its content's height.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * The caller's listener runs before dismiss. A null listener is accepted here but throws when
	 * its button is tapped.
	 */
	private ActionSheetDialog button(int id, final View.OnClickListener listener) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public ActionSheetDialog setNegativeButton(View.OnClickListener listener) {
		return button(R.id.sheet_btn1, listener);
	}

	public ActionSheetDialog setNegativeButton2(View.OnClickListener listener) {
		return button(R.id.sheet_btn2, listener);
	}

	public ActionSheetDialog setNegativeButton3(View.OnClickListener listener) {
		return button(R.id.sheet_btn3, listener);
	}

	public ActionSheetDialog setNegativeButton4(View.OnClickListener listener) {
		return button(R.id.sheet_btn4, listener);
	}

	public ActionSheetDialog setNegativeButton5(View.OnClickListener listener) {
		return button(R.id.sheet_btn5, listener);
	}

	public ActionSheetDialog setNegativeButton6(View.OnClickListener listener) {
		return button(R.id.sheet_btn6, listener);
	}

	public ActionSheetDialog setNegativeButton7(View.OnClickListener listener) {
		return button(R.id.sheet_btn7, listener);
	}

	public ActionSheetDialog setNegativeButton8(View.OnClickListener listener) {
		return button(R.id.sheet_btn8, listener);
	}

	/**
	 * show before builder throws, because dialog is still null at that point.
	 */
	public void show() {
		dialog.show();
	}
}
