/*
 * Downloads one file from the URI given at construction on an AsyncTask, saves it in the app's
 * external files directory as the trimmed app name plus the extension, and reports through an
 * OnDownloadListener. onPreExecute shows a cancelable progress dialog, doInBackground fetches and
 * writes the file while publishing percentages, and onPostExecute dismisses the dialog and reports
 * either success with the file's absolute path or failure with errorCode and a message. The
 * background code records failures in isError and errorCode, which onPostExecute reads afterward.
 * Cancelling the dialog cancels the task, and onCancelled deletes the partly written file.
 */
package com.jalvalia.android.utils;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvalia.android.listeners.OnDownloadListener;


import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownloadService extends AsyncTask<String, Integer, String> {

    private static final String MESSAGE = "Downloading...";
    private static final String TAG = DownloadService.class.getSimpleName();
    private OnDownloadListener mListener;
    private Context context;
    private ProgressDialog pDialog;
    private boolean isError = false;
    /**
     * Reported when a failure doesn't come from an HTTP status, such as an exception or a short
     * file; an error status overwrites it.
     */
    private int errorCode = 400;
    private String mUri, mAppName, extension;

    /**
     * All five arguments are required; a missing one throws IllegalArgumentException, so the task
     * can't be built without them.
     */
    public DownloadService(Context context,
                           OnDownloadListener listener,
                           String uri, String appName, String fileExtension) {

        this.context = context;
        mListener = listener;
        mUri = uri;
        mAppName = appName;
        extension = fileExtension;

        if (mListener == null) {

            throw new IllegalArgumentException("A listener is needed for download");
        }

        if (context == null) {

            throw new IllegalArgumentException("Reference to context is needed for download");
        }

        if (Strings.isNullOrEmpty(mUri)) {

            throw new IllegalArgumentException("URI may be empty or null");
        }

        if (Strings.isNullOrEmpty(mAppName)) {

            throw new IllegalArgumentException("App name may not be null or empty");
        }

        if (Strings.isNullOrEmpty(fileExtension)) {

            throw new IllegalArgumentException("File extension is a required parameter");
        }

    }

    @Override
    public void onCancelled() {
        super.onCancelled();

        // Uses the same path formula as doInBackground, so the file removed is the one being
        // written.
        final File app = new File(context.getExternalFilesDir(null), mAppName.trim() + extension);

        if (app.exists()) {

            if (app.delete()) {

                Log.i(TAG, (app.getName() + " deleted successfully"));

            } else {

                Log.e(TAG, (app.getName() + " was not deleted"));
            }
        }

        mListener.onDownloadCancelled();

    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        // pDialog is created in onPreExecute, which AsyncTask runs before this callback.
        if (pDialog.isShowing()) {

            pDialog.dismiss();
        }

        // A null or empty result counts as failure even when isError is false, e.g. a 204 response
        // leaves the path null and reports code 400.
        if ((Strings.isNullOrEmpty(result) || isError)) {

            mListener.onDownloadFailed(errorCode, result);
        } else {

            mListener.onDownloadSuccess(result);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(MESSAGE);
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCanceledOnTouchOutside(true);
        pDialog.setCancelable(true);
        // A back press or an outside touch cancels the task with interruption, so AsyncTask calls
        // onCancelled instead of onPostExecute.
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                DownloadService.this.cancel(true);
            }
        });
        pDialog.show();

    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Resets the scale to 0–100 on each update; values[0] is the percentage computed in
        // doInBackground.
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(values[0]);

    }

    @Override
    public String doInBackground(String... params) {

        HttpURLConnection connection = null;
        InputStream iStream = null,
                stream = null;

        OutputStream oStream = null;
        String filePathName = null;

        try {

            if (mUri == null) {

                throw new IllegalArgumentException("App URI can not be empty or null");
            }

            URL url = new URL(mUri);
            connection = (HttpURLConnection) url.openConnection();
            // Automatic redirects are off so the status and the Location header can be inspected
            // here.
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);
            connection.connect();

            final int response = connection.getResponseCode();
            final String encoding = connection.getContentEncoding();
            String nextLocation;
            int length = 0;

            // Any status other than 200, 301, 302 or 204 ends the task with the server's reason
            // phrase as the result.
            if (response != HttpURLConnection.HTTP_OK
                    && response != HttpURLConnection.HTTP_MOVED_TEMP
                    && response != HttpURLConnection.HTTP_MOVED_PERM
                    && response != HttpURLConnection.HTTP_NO_CONTENT) {

                // reported once, by onPostExecute on the main thread
                errorCode = response;
                isError = true;
                return connection.getResponseMessage();
            }

            // redirects are followed manually; a 200 carrying a location header is treated as one too
            if (response == HttpURLConnection.HTTP_MOVED_TEMP ||
                    response == HttpURLConnection.HTTP_MOVED_PERM ||
                    (response == HttpURLConnection.HTTP_OK
                    && (!Strings.isNullOrEmpty(connection.getHeaderField("Location"))
                    || !Strings.isNullOrEmpty(connection.getHeaderField("location"))))) {

                if (!Strings.isNullOrEmpty(connection.getHeaderField("location"))) {

                    nextLocation = connection.getHeaderField("location");
                } else {

                    nextLocation = connection.getHeaderField("Location");
                }

                // Only this one hop is followed; the new connection supplies the length, and a
                // separate stream opened on the same URL supplies the body.
                connection = (HttpURLConnection) new URL(nextLocation).openConnection();
                connection.connect();
                length = connection.getContentLength();

                stream = new URL(nextLocation).openStream();
            } else {

                // Reached for a 200 without a location header or for a 204; a 204 leaves stream
                // null, so nothing is copied and the unknown-error callback runs on this
                // background thread.
                if (response == HttpURLConnection.HTTP_OK) {

                    length = connection.getContentLength();
                    stream = connection.getInputStream();
                } else {

                    mListener.onReceivedUnknownError();
                }
            }

            // Decided from the first response's Content-Encoding header.
            if (encoding != null && encoding.toLowerCase().contains("gzip")) {

                iStream = new BufferedInputStream(new GZIPInputStream(stream));
            } else {

                iStream = stream;
            }

            // Without a Content-Length the whole body is buffered in memory, so its size is known
            // for progress and for the final size check.
            if (length == -1) {

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                ByteStreams.copy(iStream, buffer);
                byte[] content = buffer.toByteArray();
                length = content.length;
                iStream = new ByteArrayInputStream(content);
            }

            final File app = new File(context.getExternalFilesDir(null),
                    mAppName.trim() + extension);

            // An earlier file with the same name is removed before writing.
            if (app.exists()) {

                if (app.delete()) {

                    Log.i(TAG, ("File deleted successfully"));
                }
            }
            oStream = new FileOutputStream(app);

            byte data[] = new byte[8192];
            int count,
                    total = 0;

            while (true && stream != null) {

                if ((count = iStream.read(data)) == -1) {

                    break;
                }

                total = total + count;

                // Progress uses integer division, e.g. length 20000 after one 8192-byte read gives
                // 819200 / 20000 = 40.
                if (length > 0) {

                    publishProgress(total * 100 / length);
                }

                oStream.write(data, 0, count);
            }

            if (stream == null) {

                mListener.onReceivedUnknownError();
                filePathName = null;
            } else {

                // A file shorter than the expected length counts as failed, and that message
                // becomes the result with errorCode still 400.
                if (app.exists() && app.length() >= length) {

                    if (app.setExecutable(true)) {

                        Log.i(TAG, ("File successfully set to be executable"));
                    }
                    filePathName = app.getAbsolutePath();
                } else {

                    filePathName = "Download Failed.";
                    isError = true;
                }
            }
        } catch (Exception e) {

            // The exception's message becomes the result, and isError makes onPostExecute report
            // it as a failure.
            filePathName = e.getLocalizedMessage();
            isError = true;
            Log.e("Error: ", e.getMessage(), e);
        } finally {
            // Closes the input, the output and the connection in that order; if one close throws,
            // the rest are skipped and the failure is only logged.
            try {

                if (iStream != null) {

                    iStream.close();
                }

                if (oStream != null) {

                    oStream.close();
                }

                if (connection != null) {

                    connection.disconnect();
                }
            } catch (Exception e) {

                Log.e(TAG, ("Error closing I/O stream"));
            }
        }

        return filePathName;
    }
}
