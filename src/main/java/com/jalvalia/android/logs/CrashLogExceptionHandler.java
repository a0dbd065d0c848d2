/*
 * Wraps another uncaught-exception handler. The failing throwable's stack trace is rendered into a
 * string, saved to a new file under filepath and logged. The same thread and throwable are then
 * passed on to the wrapped handler.
 */
package com.jalvalia.android.logs;

import android.util.Log;

import com.jalvalia.android.api.impl.ExceptionHandler;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Helper class to provide logging of all exceptions to a log
 * file
 */
public class CrashLogExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashLogExceptionHandler.class.getSimpleName();
	
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private String filepath;

	/**
	 * pHandler must be non-null, since every uncaught exception is passed on to it.
	 */
	public CrashLogExceptionHandler(String filepath, Thread.UncaughtExceptionHandler pHandler) {
		this.defaultExceptionHandler = pHandler;
		this.filepath = filepath;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);

		try {
			// The random number and the appended timestamp give each crash its own file name.
			String fileName = "jalvalia" + Math.random();
			
			Log.d(TAG, "Writing unhandled exception to: " + filepath + "/" + fileName + System.currentTimeMillis() + ExceptionHandler.STACKTRACE_TOKEN);
            BufferedWriter bos = new BufferedWriter(new FileWriter(filepath + "/" + fileName + System.currentTimeMillis() +  ExceptionHandler.STACKTRACE_TOKEN));
            bos.write(result.toString());
            bos.flush();
            bos.close();
        } catch (Exception ebos) {
        	Log.e(TAG, ebos.getLocalizedMessage(),ebos);
        }
		
		final String stacktrace = result.toString();

		Log.d(TAG,stacktrace);
		
		defaultExceptionHandler.uncaughtException(t, e);
	}

	

}
