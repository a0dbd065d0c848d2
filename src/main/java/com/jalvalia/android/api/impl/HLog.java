/*
 * Logs through Android's Log and, when shouldBeLogged allows the level, also adds an entry to a
 * JSON log file that holds an array of DeviceEventLog objects. Each entry gets a level name, the
 * app version and a UTC timestamp. An AsyncJson task then reads the file, appends the entry and
 * writes the file back. Once the stored count reaches getLogCount and an auth token exists, the
 * list plus the new entry is posted as JSON and the file is truncated; a failed post writes the
 * list back. attemptToWriteToFile, attemptWriteToEmptyFile and clearLogFile each take fileLock.
 */
package com.jalvalia.android.api.impl;

import com.google.common.base.Strings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.type.CollectionType;
import com.jalvalia.android.utils.Constants;


import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public final class HLog extends Common {

	/**
	 * Jackson type for ArrayList<DeviceEventLog>, used whenever the file is read back.
	 */
	private static CollectionType typeListDeviceEventLog = Common.typeFactory.constructCollectionType(ArrayList.class, Common.typeFactory.constructType(DeviceEventLog.class));
	/**
	 * Numeric levels passed to shouldBeLogged and getLogLevel. VERBOSE and TRACE share the value
	 * 1, and INFO is 0.
	 */
	private static final int TRACE = 1, DEBUG = 2, INFO = 0, WARN = 3,
			ERROR = 4, FATAL = 5, VERBOSE = 1;
	private static final String TAG = HLog.class.getCanonicalName();
	/**
	 * The quoted Z is a literal character. It is correct only because writeToJsonFile sets the
	 * formatter's zone to UTC.
	 */
	private static final String ISO_8601_TS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * Guards the methods that overwrite or truncate the log file.
	 */
	private static final Object fileLock = new Object();

	private HLog(){

	}

	/**
	 * Replaces the whole file with the given list. Returns false on any exception.
	 */
	private static boolean attemptToWriteToFile(List<DeviceEventLog> listDeviceEventLog) {
		try {
			synchronized (fileLock) {
				Common.mapper.writerWithDefaultPrettyPrinter().writeValue(
						getLogFile(), listDeviceEventLog);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Failed to write to the log file", ex);
			return false;
		}
		return true;
	}

	/**
	 * One file entry. Its public fields and matching accessors let the shared mapper write and
	 * read it, and the level is stored as a name, not a number.
	 */
	public static class DeviceEventLog {
		public DeviceEventLog() {

		}

		/**
		 * Converts the numeric level to its name; for example, 4 becomes ERROR and 2 falls to the
		 * default, DEBUG.
		 */
		public DeviceEventLog(Integer logLevel, String tag, String value) {
			super();
			this.level = getLogLevel(logLevel);
			this.label = tag;
			this.value = value;
		}

		public DeviceEventLog(Integer logLevel, String tag, String value, String category, String action) {
			this(logLevel, tag, value);
			this.category = category;
			this.action = action;
		}
		public String level;
		public String label;
		public String value;
		public String category;
		public String action;
		public String app_version;
		public String timestamp;

		public String getAction() {
			return action;
		}

		public String getCategory() {
			return category;
		}

		public String getLabel() {
			return label;
		}

		public String getLevel() {
			return level;
		}

		public String getValue() {
			return value;
		}

		public String getapp_version(){return app_version;}

		public String gettimestamp(){return timestamp;}

		public void setAction(String action) {
			this.action = action;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public void setLabel(String tag) {
			this.label = tag;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setapp_version(String version){this.app_version=version;}

		public void settimestamp(String timestamp){this.timestamp=timestamp;}
	}

	/**
	 * This method is used to write log in debug mode.
	 */
	public static int d(String tag, String value) {
		// The Android log line is always written; the file copy depends on shouldBeLogged.
		final int anInt = Log.d(tag, value);
		if (shouldBeLogged(DEBUG)) {
			writeToJsonFile(tag, value, DEBUG, null, null);
		}
		return anInt;
	}

	/**
	 * This method is used to write log in debug mode.
	 */
	public static int d(String tag, String value, Throwable throwable) {
		// Android's return value is passed back unchanged. The file entry records only the tag and
		// text, never the throwable.
		final int anInt = Log.d(tag, value, throwable);
		if (shouldBeLogged(DEBUG)) {
			writeToJsonFile(tag, value, DEBUG, null, null);
		}
		return anInt;
	}

	/**
	 * This method is used to write log in error mode.
	 */
	public static int e(String tag, String value) {
		final int anInt = Log.e(tag, value);
		if (shouldBeLogged(ERROR)) {
			writeToJsonFile(tag, value, ERROR, null, null);
		}
		return anInt;
	}

	/**
	 * This method is used to write log in error mode
	 */
	public static int e(String tag, String value, Throwable throwable) {
		final int anInt = Log.e(tag, value, throwable);
		if (shouldBeLogged(ERROR)) {
			writeToJsonFile(tag, value, ERROR, null, null);
		}
		return anInt;
	}

	/**
	 * This method is used to write log in fatal mode
	 */
	public static int f(String tag, String value) {
		// Log.wtf backs the fatal level.
		final int anInt = Log.wtf(tag, value);
		if (shouldBeLogged(FATAL)) {
			writeToJsonFile(tag, value, FATAL, null, null);
		}
		return anInt;
	}

	/**
	 * This method is used to write log in fatal mode
	 */
	public static int f(String tag, String value, Throwable throwable) {
		final int anInt = Log.wtf(tag, value, throwable);
		if (shouldBeLogged(FATAL)) {
			writeToJsonFile(tag, value, FATAL, null, null);
		}
		return anInt;
	}

	/**
	 * Unlisted values, DEBUG (2) among them, fall to DEBUG. INFO (0) and TRACE (1) both give
	 * TRACE.
	 */
	private static String getLogLevel(int level) {
		switch (level) {
		case FATAL:
			return "FATAL";
		case INFO:
		case TRACE:
			return "TRACE";
		case ERROR:
			return "ERROR";
		case WARN:
			return "WARNING";
		default:
			return "DEBUG";
		}
	}

	/**
	 * This method is used to write log in information mode.
	 */
	public static int i(String tag, String value) {
		final int anInt = Log.i(tag, value);
		// i checks and records TRACE, not INFO.
		if (shouldBeLogged(TRACE)) {
			writeToJsonFile(tag, value, TRACE, null, null);
		}
		return anInt;
	}

	/**
	 * This method is used to write log in information mode.
	 */
	public static int i(String tag, String value, Throwable throwable) {
		final int anInt = Log.i(tag, value, throwable);
		if (shouldBeLogged(TRACE)) {
			writeToJsonFile(tag, value, TRACE, null, null);
		}
		return anInt;
	}

	private static boolean isFileEmpty(File logFile) {
		// A file that was just truncated has length 0, which routes the next entry into
		// attemptWriteToEmptyFile.
		return logFile.length() == 0;
	}

	/**
	 * This method is used to write log in verbose mode.
	 */
	public static int v(String tag, String value) {
		final int anInt = Log.v(tag, value);
		// Checked as VERBOSE and stored as TRACE; both are 1, so the result is the same.
		if (shouldBeLogged(VERBOSE)) {
			writeToJsonFile(tag, value, TRACE, null, null);
		}
		return anInt;
	}

	/**
	 * This method is used to write log in verbose mode.
	 */
	public static int v(String tag, String value, Throwable throwable) {
		final int anInt = Log.v(tag, value, throwable);
		if (shouldBeLogged(VERBOSE)) {
			writeToJsonFile(tag, value, TRACE, null, null);
		}
		return anInt;
	}

	/**
	 * This method is used to write log in warning mode.
	 */
	public static int w(String tag, String value) {
		final int anInt = Log.w(tag, value);
		if (shouldBeLogged(WARN)) {
			writeToJsonFile(tag, value, WARN, null, null);
		}
		return anInt;
	}

	/**
	 * This method is used to write log in warning mode.
	 */
	public static int w(String tag, String value, Throwable throwable) {
		final int anInt = Log.w(tag, value, throwable);
		if (shouldBeLogged(WARN)) {
			writeToJsonFile(tag, value, WARN, null, null);
		}
		return anInt;
	}

	/**
	 * Returns true only if the file was empty and the one-entry array was written. A non-empty
	 * file or any exception, including a null entry, returns false.
	 */
	private static boolean attemptWriteToEmptyFile(DeviceEventLog deviceEventLog) {
		synchronized (fileLock) {
			try {
				File logFile = getLogFile();
				if (!isFileEmpty(logFile))
					return false;
				// The log file always holds a JSON array of entries
				Common.mapper.writerWithDefaultPrettyPrinter().writeValue(
						logFile,
						Collections.singletonList(Objects.requireNonNull(deviceEventLog)));
				return true;
			} catch (Exception ex) {
				Log.e(TAG, "An exception occured while writing to the log file", ex);
				return false;
			}
}
	}

	/**
	 * Runs one append-or-send cycle for a single entry off the calling thread.
	 */
	public static class AsyncJson extends AsyncTask<Void, Void, Boolean> {
		private DeviceEventLog deviceEventLog;
		public AsyncJson(DeviceEventLog deviceEventLog) {
			this.deviceEventLog = deviceEventLog;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// An empty file takes this path and needs no parse.
			if (attemptWriteToEmptyFile(deviceEventLog))
				return true;
			try {
				List<DeviceEventLog> deviceEventLogList = Common.mapper.readValue(getLogFile(),typeListDeviceEventLog);
				// With a threshold of 10 and 10 stored entries, the new entry makes 11 posted
				// entries and the file is emptied.
				if (deviceEventLogList.size() >= getLogCount()) {
					// Time to send log to the server.
					final String authToken = Session.getInstance().getAuthToken();
					if (Strings.isNullOrEmpty(authToken)) {
						Log.e(TAG, "Auth token at this point is null, " +
								"log file will be sent when auth token is available.");
						// Without a token the entry is appended and the list is kept, so the next
						// entry tries again. This is the only path that returns false.
						deviceEventLogList.add(deviceEventLog);
						attemptToWriteToFile(deviceEventLogList);
						return false;
					}
					// The new entry goes with the sent list. Truncating before the post lets the
					// next entry start a new array. If the post fails, the sent list is written back.
					deviceEventLogList.add(deviceEventLog);
					clearLogFile();
					// run() is called directly, so the post happens on this task's background
					// thread before doInBackground returns.
					new Thread(new Runnable() {
						public void run() {
							try {
								Map<String, String> headerMap = buildHeaderMap(authToken);
								headerMap.put("Content-Type", "application/json");

								ServiceCall postJSON = new ServiceCall(
										((Session) Session.getInstance())
												.getAppUrl()
												+ Constants
														.getDeviceEventLogURL(),
												"POST", null, headerMap, false);
								postJSON.setPostListType(true);
								postJSON.setJsonListType(deviceEventLogList);
								Map<String, Object> resultMap = postJSON
										.executeRequest();
								// A missing code or response key makes this throw, and the catch
								// writes the list back.
								int responseCode = Integer.valueOf(resultMap
										.get("code").toString());
								final String response = resultMap.get(
										"response").toString();
								if (HttpURLConnection.HTTP_OK == responseCode) {
									Log.i(TAG,
											"Successfully posted the log file with response "
													+ response);
								} else {
									Log.e(TAG,
											"Failed to post the log file with response "
													+ response);
									attemptToWriteToFile(deviceEventLogList);
								}
							} catch (Exception ex) {
								Log.e(
										TAG,
										"Failed to send log file to the server, "
												+ "rewriting the list back to the log file",
												ex);
								attemptToWriteToFile(deviceEventLogList);
							}
						}
					}).run();
				} else {
					deviceEventLogList.add(deviceEventLog);
					attemptToWriteToFile(deviceEventLogList);
				}
			} catch (Exception ex) {
				// A file that does not parse as a list of entries lands here. It is emptied and
				// starts again with the new entry.
				String value;
				// Non-IO failures leave the file untouched, and the new entry is not stored.
				if (ex instanceof IOException) {
					value = "Failed to deserialize/serialize the contents of the log file into an array";
					clearLogFile();
					attemptWriteToEmptyFile(deviceEventLog);
				} else {
					value = "An exception occurred while reading/writing the contents of the log file";
				}
				Log.e(TAG, value, ex);
			}
			return true;
		}
	}

	/**
	 * Opening a PrintWriter on the file truncates it to zero length, and closing it leaves the
	 * file empty.
	 */
	private static void clearLogFile() {
		synchronized (fileLock) {
			try {
				PrintWriter printWriter = new PrintWriter(getLogFile());
				printWriter.close();
			} catch (Exception ex) {
				Log.e(TAG, "Failed to find the log file", ex);
			}
		}
	}

	/**
	 * Appends the given entries to the stored list. If the file cannot be parsed, it is not
	 * cleared; it is overwritten with only the given entries.
	 */
	private static void writeToFileUsingMapper(Collection<DeviceEventLog> deviceEventLogs) {
		File logFile = getLogFile();
		if (logFile == null || !logFile.exists()) {
			Log.e(TAG, "Log file to write to is null or does not exist");
			return;
		}

		List<DeviceEventLog> deviceEventLogList = null;
		// Stays true when the read succeeds; clearLogFile only logs its own failures.
		boolean cleared = true;
		try {
			deviceEventLogList = (List<DeviceEventLog>) Common.mapper.readValue(logFile, typeListDeviceEventLog);
			clearLogFile();
		} catch (Exception ex) {
			cleared = false;
			Log.e(TAG, "Failed to write event log to the log file.", ex);
		}

		try {
			if (!cleared) {
				Common.mapper.writerWithDefaultPrettyPrinter().writeValue(logFile, deviceEventLogs);
			} else {
				deviceEventLogList.addAll(deviceEventLogs);
				Common.mapper.writerWithDefaultPrettyPrinter().writeValue(logFile, deviceEventLogList);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Failed to write event log to the log file", ex);
		}
	}

	/**
	 * Builds the entry on the calling thread, including the version lookup and timestamp, then
	 * hands it to an AsyncJson task for the file work.
	 */
	private static void writeToJsonFile(String tag, String value,Integer logLevel, String category, String action) {
		final DeviceEventLog deviceEventLog = new DeviceEventLog(logLevel, tag, value);

		// A null or empty category or action leaves that field null.
		if (!Strings.isNullOrEmpty(category)) {
			deviceEventLog.setCategory(category);
		}

		if (!Strings.isNullOrEmpty(action)) {
			deviceEventLog.setAction(action);
		}
		// mContext is not declared here; if it is null this call throws.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			String version=pi.versionName;
			if (!Strings.isNullOrEmpty(version)) {
				deviceEventLog.setapp_version(version);
			}
		} catch (PackageManager.NameNotFoundException ex) {
			// A failed lookup leaves app_version null, and the entry is still written.
			ex.printStackTrace();
		}
		// A formatter made per call is never shared between threads; SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat sdf
				= new SimpleDateFormat(ISO_8601_TS, Locale.US); //uses system default time zone
		sdf.setTimeZone(TimeZone.getTimeZone("UTC")); //explicitly specify UTC
		deviceEventLog.settimestamp(sdf.format(new Date()));
		new AsyncJson(deviceEventLog).execute();
	}
}
