package com.bradalor.pictorials.app;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Default uncaught exception handler: appends the crash's stack trace to crash.log in the app's
 * files directory, then hands the exception on to the handler it replaced.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created on first use by getInstance and shared by every later caller.
	 */
	private static CustomExceptionHandler sInstance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CustomExceptionHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CustomExceptionHandler();
		}
		return sInstance;
	}

	/**
	 * init makes this instance the process-wide default handler and keeps the earlier handler to
	 * chain to. The context is replaced on every call.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the handler found the first time instead of handing on to itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter writer = null;
		try {
			// The true flag opens the file for appending, so the log keeps every crash recorded.
			writer = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
			writer.println(new Date() + " " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		// With no earlier handler, the exception stops here once it has been written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
