/*
 * Shows a titled confirmation for a new version. The positive button hands apkUrl to the
 * DownloadApk instance. The negative button has no listener, so it just closes the dialog like any
 * AlertDialog button.
 */
package com.example.shoubiao.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to fetch the new version; on 更新 DownloadApk downloads it.
 */
public class UpdateManager {
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdate(final String apkUrl) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The new version's name is not known here, so the file name has none.
						DownloadApk.getInstance(mContext).download(apkUrl, "");
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
