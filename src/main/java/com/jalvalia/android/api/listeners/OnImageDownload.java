package com.jalvalia.android.api.listeners;

/** Receives the bytes of a downloaded image or binary field. */
public interface OnImageDownload {
    void onDownloadResult(byte[] data);
}
