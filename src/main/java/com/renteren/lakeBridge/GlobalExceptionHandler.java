package com.renteren.lakeBridge;

import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("com.renteren.lakeBridge", String.format("Uncaught exception in thread %s", thread.getName()), ex);

		if (previousHandler != null)
			previousHandler.uncaughtException(thread, ex);
	}
}
