/*
 * A process-wide singleton that logs every uncaught exception together with the thread's name,
 * then passes the exception to the handler that was installed before. That way the platform's
 * usual crash handling still follows the log entry.
 */
package com.example.shoubiao;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before.
 */
public class ShCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "ShCrashHandler";
	private static ShCrashHandler INSTANCE = new ShCrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private ShCrashHandler() {
	}

	public static ShCrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// WelcomActivity calls this on every start; installing twice would hand on to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		// If no default handler existed when init ran, the exception is only logged, and the
		// thread ends without any further handling.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
