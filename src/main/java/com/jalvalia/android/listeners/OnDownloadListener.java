package com.jalvalia.android.listeners;

/** Progress of a file download by DownloadService. */
public interface OnDownloadListener {
    void onDownloadSuccess(String path);

    void onReceivedUnknownError();

    void onDownloadFailed(int httpCode, String message);

    void onDownloadCancelled();
}
