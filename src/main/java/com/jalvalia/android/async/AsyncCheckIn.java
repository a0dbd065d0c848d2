/*
 * Runs a location check-in off the main thread and reports the outcome to an OnCheckIn listener.
 * doInBackground calls the Session singleton with the tags and coordinates fixed at construction.
 * onPostExecute then routes the returned map to onSuccess or onError.
 */
package com.jalvalia.android.async;

import android.os.AsyncTask;
import android.util.Log;

import com.jalvalia.android.api.impl.Session;
import com.jalvalia.android.api.listeners.OnCheckIn;

import java.util.Map;

public class AsyncCheckIn extends AsyncTask<String, Void, Map<String, Object>> {

    private static final String TAG = AsyncCheckIn.class.getSimpleName();
    private OnCheckIn onCheckIn;
    private String tags;
    private String latitude;
    private String longitude;


    public AsyncCheckIn(OnCheckIn onCheckIn, String tags, String latitude, String longitude) {
        this.onCheckIn = onCheckIn;
        this.tags = tags;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public Map<String, Object> doInBackground(String... params) {
        Map<String, Object> result = null;
        try {
            result = Session.getInstance().checkIn(tags, latitude, longitude);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @Override
    public void onPostExecute(Map<String, Object> result) {
        super.onPostExecute(result);
        // A null map returned by checkIn itself also takes the onError branch, so the listener
        // cannot tell it apart from a thrown exception.
        if (result != null)
            onCheckIn.onSuccess(result);
        else
            onCheckIn.onError("An error has been occurred in check in");
    }
}
