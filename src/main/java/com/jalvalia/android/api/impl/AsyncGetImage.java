/*
 * Downloads image bytes off the UI thread. doInBackground copies the stream from the ServiceCall
 * into a byte array and ignores its own arguments. onPostExecute then hands the result to the
 * listener on the UI thread and flushes the installed HTTP response cache only when bytes arrived.
 */
package com.jalvalia.android.api.impl;

import com.google.common.io.ByteStreams;

import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvalia.android.api.listeners.OnImageDownload;


import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AsyncGetImage extends AsyncTask<String, Void, byte[]> {

	private ServiceCall request;
	private OnImageDownload downloader;

	public AsyncGetImage(ServiceCall request, OnImageDownload downloader) {
		this.request = request;
		this.downloader = downloader;
	}

	@Override
	public byte[] doInBackground(String... params) {

		try {

			byte[] bytes = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = request.executeRequestForStream();
			// A null stream leaves bytes null, so the listener gets null just as it does after an
			// exception.
			if (is != null) {
				ByteStreams.copy(is, bos);
				bytes = bos.toByteArray();
			}

			return bytes;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getLocalizedMessage(), e);
		}
		return null;
	}

	@Override
	public void onPostExecute(byte[] result) {
		super.onPostExecute(result);
		if (downloader != null) {
			downloader.onDownloadResult(result);
		}

		// Flushing runs after the listener callback and is skipped for null results.
		if (result != null) {
			HttpResponseCache.getInstalled().flush();
		}

	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}
}
