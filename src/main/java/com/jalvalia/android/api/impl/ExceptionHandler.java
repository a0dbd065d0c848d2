/*
 * Installs a crash handler that writes stack traces into the app's files folder and, once a login
 * completes, uploads them. register stores the package version, package name and files path in
 * static fields, puts a CrashLogExceptionHandler in front of any existing default handler, and
 * hooks the session's login event. Each login starts a thread that lists the .stacktrace files,
 * zips them and posts the zip as multipart form data. Only an HTTP 200 reply deletes the trace
 * files, resets the cached listing and removes the zips. Every step reads the static fields that
 * register sets.
 */
package com.jalvalia.android.api.impl;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.ISession;
import com.jalvalia.android.listeners.OnLoginComplete;
import com.jalvalia.android.logs.CrashLogExceptionHandler;
import com.jalvalia.android.utils.EError;


import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExceptionHandler extends Common {

	public static String TAG = ExceptionHandler.class.getSimpleName();
	public static String STACKTRACE_TOKEN = ".stacktrace";

	private static String APP_VERSION;
	private static String APP_PACKAGE;
	private static String FILES_PATH;
	/**
	 * Cached trace file names. A non-null value is returned as is, so traces written after the
	 * first search are not seen until a successful upload sets this back to null.
	 */
	private static String[] stackTraceFileList = null;
	/**
	 * Set in register; the upload path reads the auth token from it.
	 */
	private static ISession session;
	private static final String URI ="client-api/api/devices";
	private final static int BUFFER = 2048;

	/**
	 * Runs on each completed login and starts a background upload attempt.
	 */
	private static final OnLoginComplete onLoginComplete = new OnLoginComplete() {

		@Override
		public void onLoginComplete() {
			attemptToSubmitStackTraces();
		}

	};

	/**
	 * Returns false only for a null context. A failed package lookup is logged and still returns
	 * true, leaving the version, package and path fields as they were.
	 */
	public static boolean register(Context context) {

		if (context == null) {
			return false;
		}
		Log.i(TAG, "Registering default exceptions handler");

		// Get information about the Package
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;

        try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			APP_VERSION = pi.versionName;
			// Package name
			APP_PACKAGE = pi.packageName;
			// Files dir for storing the stack traces
			FILES_PATH = context.getFilesDir().getAbsolutePath();
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, ex.getLocalizedMessage(), ex);
		}

		Log.d(TAG, "APP_VERSION: " + APP_VERSION);
		Log.d(TAG, "APP_PACKAGE: " + APP_PACKAGE);

		// Checking the type first keeps repeated register calls from wrapping the handler in
		// itself. The previous handler is handed to the new one.
		Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (currentHandler != null) {
			Log.d(TAG, "current handler class=" + currentHandler.getClass().getName());
		}
		// don't register again if already registered
		if (!(currentHandler instanceof CrashLogExceptionHandler)) {
			// Register default exceptions handler
			Thread.setDefaultUncaughtExceptionHandler(new CrashLogExceptionHandler(FILES_PATH, currentHandler));
		}
		// Any failure here, including a failed cast to Session, is logged and does not change the
		// return value.
		try {
			session = Session.getInstance();
			((Session) session).registerLoginListener(onLoginComplete);
		}catch(final Exception ex) {
			Log.e(TAG, "Failed to register login listener", ex);
		}
		return true;
	}

	private static String[] searchForStackTraces() {

		// The listing is kept until an upload deletes those files.
		if (stackTraceFileList != null) {
			return stackTraceFileList;
		}
		// Try to create the files folder if it doesn't exist
		File dir = new File(FILES_PATH + "/");
		// mkdir also returns false when the folder already exists, so the error log alone does not
		// mean the folder is missing.
		boolean success = dir.mkdir();
		if (success) {
			// Directory created successfully
			Log.i(TAG, dir.getName() + " created successfully.");

		} else {
			Log.e(TAG, "Failed to create " + dir.getName());
		}

		// Filter for ".stacktrace" files
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(STACKTRACE_TOKEN);
			}
		};
		// Only names are stored, not paths; callers prefix FILES_PATH and a slash to open each
		// file.
		stackTraceFileList = dir.list(filter);
		return stackTraceFileList;
	}

	private static void submitStackTraces(final String[] stackTraces) {
		try {
			// Without an auth token nothing is zipped or deleted, so the traces wait for the next
			// login.
			if (Strings.isNullOrEmpty(session.getAuthToken())) {
				Log.e(TAG, "Auth token from session is null,aborting sending crash logs");
				return;
			}
			Log.d(TAG, "Looking for exceptions in: " + FILES_PATH);

			if (stackTraces != null && stackTraces.length > 0) {
				Log.d(TAG, "Found " + stackTraces.length + " stacktrace(s)");

				// No slash is added, so a files path of /a/files gives /a/filescrashlog-1000.zip,
				// a file in the parent folder, which is the folder deleteZipFiles scans.
				String zipFileName = FILES_PATH + "crashlog-" + System.currentTimeMillis() + ".zip";
				boolean isCompressToZip=isCompressToZipSuccessfully(stackTraces,zipFileName);
				if (isCompressToZip) {
					submitCrashLogs(zipFileName,stackTraces);
				} else {
					Log.d(TAG, "No Stack Trace found or unable to create zip.");
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * Writes one entry per trace, named by the text after its last slash, and copies in chunks of
	 * BUFFER bytes. Any exception returns false, and the caller then skips the upload.
	 */
	private static boolean isCompressToZipSuccessfully(String[] stackTraces, String zipfilename){
		try {
			FileOutputStream outStream = new FileOutputStream(zipfilename);
			ZipOutputStream zipOutputStream = new ZipOutputStream(
					new BufferedOutputStream(outStream));
			byte data[] = new byte[BUFFER];
			int count;

			for (String stackTrace : stackTraces) {
				String fileName = FILES_PATH + "/" + stackTrace;

				Log.v("Compress", "Adding: " + fileName);
				FileInputStream fi = new FileInputStream(fileName);
				BufferedInputStream origin = new BufferedInputStream(fi,BUFFER);
				ZipEntry entry = new ZipEntry(fileName.substring(fileName.lastIndexOf("/") + 1));

				zipOutputStream.putNextEntry(entry);
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					zipOutputStream.write(data, 0, count);
				}
				origin.close();
			}
			zipOutputStream.close();
			Log.i("UploadCrashLog", "--The file was compressed successfully!--");
			return true;
		}catch(Exception ex) {
			Log.e(TAG, ex.getLocalizedMessage(), ex);
			Log.i("UploadCrashLog", "--The file was NOT compressed successfully!--");
		}
		return false;
	}

	/**
	 * Searching and uploading run on a new thread so the login callback returns at once.
	 */
	private static void attemptToSubmitStackTraces(){
		new Thread(new Runnable() {
			public void run() {
				String[] stackTraces = searchForStackTraces();
				if (stackTraces.length > 0) {
					submitStackTraces(stackTraces);
				}
			}
		}).start();
	}
	/**
	 * Posts the zip to the app URL plus URI. A null response throws, and submitStackTraces catches
	 * and logs it.
	 */
	private static void submitCrashLogs(String zipFileName,String[] stackTraces) throws JalvaliaException,FileNotFoundException {
		Log.d("UploadCrashLog", "--IN  AsyncTask sending file--");
		File file = new File(zipFileName);

		if (!file.exists()) {
			Log.e(TAG, "Trying to submit crash logs for non-existent zip file " + file.getAbsolutePath());
			return;
		}
		if (file.length() == 0) {
			Log.e(TAG, "File Size can not be Zero." + file.getAbsolutePath());
			return;
		}

		FileInputStream inputStream = new FileInputStream(file);

		Map<String, Object> contentMap = new HashMap<String, Object>();
		contentMap.put("file", inputStream);
		ImmutableMap.Builder<String, String> filenameBuilder = new ImmutableMap.Builder<>();
		filenameBuilder.put("file", file.getName());
		contentMap.put("filename", filenameBuilder.build());

		Map<String, String> headerMap = buildHeaderMap(Session.getInstance()
				.getAuthToken());
		headerMap.put("Content-Type", "multipart/form-data");

		Map<String, Object> response = new ServiceCall(Session.getInstance()
				.getAppUrl() + URI, "POST", contentMap, headerMap,
				true).executeRequest();

		if (response == null) {
			throw new JalvaliaException(EError.UNKNOWN_ERROR);
		}

		// Only code 200 counts as success. On any other code the traces and the zip stay on disk
		// for a later login.
		if (Integer.parseInt(response.get("code").toString()) == 200) {
			Log.d("UploadCrashLog", "--SUCCESS sending file--");
			deleteStackTraces(stackTraces); //delete single stacktrackes
			// Clearing the cache makes the next search rescan the folder.
			stackTraceFileList = null;
            deleteZipFiles(); //delete the zip file
		} else {
			Log.e("UploadCrashLog", "--ERROR sending file--" + response.get("response").toString());
		}

	}

	/**
	 * Deletes every .zip in the parent of FILES_PATH on its own thread, which is where
	 * submitStackTraces places its zips.
	 */
	private static void deleteZipFiles() {
		new Thread(new Runnable() {
			public void run() {
				// Attempt deletion of file
				try {
					File file= new File(FILES_PATH); // simple approach to get the path to app directory.
					if(file == null || !file.exists() || (file.getParentFile()==null))
						return;
					File filesFolder= new File (file.getParentFile().getAbsolutePath());
					File[] zipFiles=filesFolder.listFiles(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.endsWith(".zip");
						}
					});

					for (File zipFile:zipFiles) {
						boolean deleted=zipFile.delete();
						if (deleted) {
							Log.i(TAG, zipFile.getName()+ " deleted successfully");
						} else {
							Log.e(TAG, "Failed to delete " + zipFile.getName());
						}

					}
				} catch(Exception ex){
					Log.e(TAG, ex.getLocalizedMessage(), ex);
					Log.e(TAG, "Failed to cleanup zipfiles in the application directory");
				}

			}
		}).start();
	}
	/**
	 * A failed delete is logged and the loop goes on with the next name.
	 */
	private static void deleteStackTraces(String[] stackTraces) {

		try {
			if (stackTraces!= null) {

				for (String stackTrace : stackTraces) {
					File file = new File(FILES_PATH + "/" + stackTrace);
					boolean deleted = file.delete();
					if (deleted) {
						Log.i(TAG, file.getName() + " deleted successfully");
					} else {
						Log.e(TAG, "Failed to delete " + file.getName());
					}
				}
			}

		} catch (Exception ex){
			Log.e(TAG, ex.getLocalizedMessage(), ex);

		}
	}

}
