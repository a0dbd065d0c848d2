package com.jalvalia.android.api.impl;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.BaseEncoding;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.IClientObjectType;
import com.jalvalia.android.api.ISession;
import com.jalvalia.android.provider.OfflineSyncProvider;
import com.jalvalia.android.utils.Constants;
import com.jalvalia.android.utils.EError;


import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils extends Common {

    private static final String TAG = Utils.class.getSimpleName();
    /**
     * The placeholder order is request_id, operation, type name. The selectionArgs arrays built
     * for UPDATE and DELETE must keep this order.
     */
    private static final String selection = "request_id" + "=? AND " +
            "client_object_operation" + "=? AND " +
            "client_object_type_name" + "=?";
    /**
     * "_id" must stay in this projection because the UPDATE branch reads it with
     * getColumnIndexOrThrow, which throws if the column is absent.
     */
    private static final String[] projection = {"request_id", "_id",
            "client_object_operation", "client_object_type_name"};

    /**
     * This method iterates over this list of maps and populates a list of media IDs by picking up the value corresponding to the media key.
     *
     * @param list A list of maps in which media keys (if present), are looked up to build a list of media IDs
     *
     * @return A list of media IDs
     */
    public static List<String> getMediaList(List<Map<String, Object>> list) {

        List<String> mediaIds = new ArrayList<String>();
        // A null list throws. Null maps and null "media" values are skipped, and other values are
        // kept as their toString().
        for(Map<String, Object> map:list) {
            if (map == null) {
                continue;
            }

            if (map.containsKey("media") && map.get("media") != null) {
                mediaIds.add(map.get("media").toString());
            }
        }
        return mediaIds;
    }

    /**
     * Returns a signature
     * @param val A string to generate a signature for
     * @param secret A secret value against which to generate a signature
     * @return A signature, or null if it could not be computed
     */
    public static String getSignature(final String val, final String secret) {
        String signature = null;
        try {
            final Mac sha256HMAC = Mac.getInstance("HmacSHA256");
            // Both strings are turned into bytes with the platform default charset. Any failure,
            // null inputs included, is logged and yields null.
            final SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(), "HmacSHA256");

            sha256HMAC.init(secretKey);

            signature = new String(BaseEncoding.base64().encode(sha256HMAC.doFinal(val.getBytes())));
        } catch (Exception e) {
            Log.e(TAG, "An error occured while computing signature ", e);
        }
        return signature;
    }


    public static boolean isTokenValid(ISession session, String token) {

        if(session == null) {
            throw new IllegalArgumentException("App session is null and unexpected");
        }
        // An empty token is rejected without a network call.
        if (Strings.isNullOrEmpty(token)) {
            Log.e(TAG, "Auth token or refresh token is null");
            return false;
        }
        Map<String,String> headers = new ImmutableMap.Builder<String, String>()
                .put("Authorization", "bearer " + token).build();
        // start 0 with size 1 asks for the smallest page of the app list. Only the status code of
        // the reply decides validity.
        Map<String,Object> params =  new ImmutableMap.Builder<String, Object>()
                .put("start", 0)
                .put("size", 1)
                .put("native", true).build();

        Log.v(TAG, "Testing validity of token, calling applist with start = 0 and size = 1");
        final String url = appendQueryParams(session.getAppUrl() + Constants.getApps(), params);
        ServiceCall call = new ServiceCall(url, "GET", null, headers, true);

        try {
            // The request runs on a worker thread, since Android rejects network calls on the main
            // thread. join() still blocks the caller for the whole request, so this method stays
            // synchronous.
            TrickleAppListThread thread = new TrickleAppListThread(call);
            thread.start();
            thread.join();
            TOKEN_STATUS status = thread.getStatus();
            // run() sets a status on every path that ends in an Exception. A null status would
            // throw here, which the catch turns into false.
            if (status.equals(TOKEN_STATUS.VALID)) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Builds a query string of the form fields=a&amp;fields=b
     *
     * @param fields The field names to add
     *
     * @return The query string, or null if it could not be built
     */
    public static String appendFieldParams(List<String> fields) {
        // Field names are appended without URL encoding. A null or empty list gives "", not null.
        StringBuilder sb = new StringBuilder();
        try {
            if (fields != null && !fields.isEmpty()) {
                int count = 0;
                for (String field: fields) {
                    if (count > 0) {
                        sb.append("&");
                    }
                    sb.append("fields").append("=").append(field);
                    count += 1;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            return null;
        }
        return sb.toString();
    }

    /**
     * Construct filter query parameters as a list of query params
     * <p/>
     * filter=a&amp;filter=b
     *
     * @param filters The filters to add
     *
     * @return The query string, or null if it could not be built
     */
    public static String appendFilterParams(List<String> filters) {
        // Filters are appended without URL encoding. A null or empty list gives "", not null.
        StringBuilder sb = new StringBuilder();
        try {
            if (filters != null && !filters.isEmpty()) {
                int count = 0;
                for (String filter: filters) {
                    if (count > 0) {
                        sb.append("&");
                    }
                    sb.append("filter").append("=").append(filter);
                    count += 1;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            return null;
        }
        return sb.toString();
    }

    /**
     * A null map gives "". Scalar values are URL-encoded as UTF-8 and a null value gives "key=".
     * List entries are appended unencoded, one "key=value" pair per entry. For example
     * {"size":1,"q":"a b"} gives "size=1&q=a+b", with the pair order following the map's
     * iteration.
     */
    public static String appendParams(Map<String, Object>params) {

        StringBuilder sb = new StringBuilder();
        if(params == null) {
            return sb.toString();
        }
        try {
            if (!params.isEmpty()) {
                int count = 0;
                for (String key : params.keySet()) {
                    if(count > 0) {
                        sb.append("&");
                    }
                    if(params.get(key) instanceof List) {
                        if(!((List)params.get(key)).isEmpty()) {
                            switch (key) {
                                case "fields":
                                    sb.append(appendFieldParams(((List<String>) params.get(key))));
                                    break;
                                case "filter":
                                    sb.append(appendFilterParams(((List<String>) params.get(key))));
                                    break;
                                default:
                                    int listCount = 0;
                                    for (Object listObj : ((List) params.get(key))) {
                                        if(listCount > 0) {
                                            sb.append("&");
                                        }
                                        sb.append(key).append("=").append(listObj);
                                        listCount +=1;
                                    }
                                    break;
                            }
                        }

                    } else {
                        sb.append(key).append("=");
                        String val = "";
                        if(params.get(key) != null) {
                            val = URLEncoder.encode(params.get(key).toString(), "UTF-8");
                        }
                        sb.append(val);
                    }
                    count +=1;
                }
            }
        } catch(Exception e) {
            // On an exception the partly built string is returned, not null.
            Log.e(TAG, e.getLocalizedMessage());
        }
        return sb.toString();
    }
    /**
     * Appends a list of query string parameters to a URL
     *
     * @param url The base URL
     * @param params The parameters to append
     * @return The URL with the query string
     */
    public static String appendQueryParams(String url, Map<String,Object> params) {
        // "?" is always appended, so empty params leave the URL ending in "?".
        StringBuilder sb = new StringBuilder(url).append("?").append(appendParams(params));
        return sb.toString();
    }

    /**
     * The first call only records the current versionCode and returns false. Later calls return
     * true only when versionCode has grown. For example, stored 5 and current 6 saves the hash and
     * 6 and returns true; the next call sees 6 == 6 and returns false.
     */
    public static boolean wasPackageUpdated(Context aContext, String hashValue) throws PackageManager.NameNotFoundException {

        if(Strings.isNullOrEmpty(hashValue)) {
            return false;
        }

        PackageInfo info = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
        if(info ==  null) {
            return false;
        }

        SharedPreferences sharedPref = aContext.getSharedPreferences("installer_prefs", Context.MODE_PRIVATE);
        if(sharedPref == null) {
            return false;
        }
        int versionCode = info.versionCode;
        if(!sharedPref.contains("app_version_code")) {
            sharedPref.edit().putInt("app_version_code", versionCode).apply();
            return false;
        }
        Integer previousVersionCode = sharedPref.getInt("app_version_code", -1);
        // -1 is the default passed to getInt, so it marks an unreadable stored value. A lower
        // current code is treated as invalid and leaves the stored values as they are.
        if(previousVersionCode == -1 || versionCode < previousVersionCode) {
            Log.e(TAG, "Invalid app version code");
            return false;
        }
        if(versionCode == previousVersionCode) {
            return false;
        }
        sharedPref.edit().putString("hash_value", hashValue).apply();
        sharedPref.edit().putInt("app_version_code", versionCode).apply();
        //package was updated
        return true;
    }

    /**
     * "app_version" is added only when a non-empty hash was saved earlier by wasPackageUpdated.
     * Otherwise params is left untouched.
     */
    public static void populateAppHash(Context aContext, Map<String, Object> params) {
        SharedPreferences sharedPref = aContext.getSharedPreferences("installer_prefs", Context.MODE_PRIVATE);
        String hashValue = null;
        //This should really not happen
        if(sharedPref != null) {
            hashValue = sharedPref.getString("hash_value", null);
            if(!Strings.isNullOrEmpty(hashValue)) {
                params.put("app_version", hashValue);
                return;
            }
            Log.d(TAG, "Application version (hash) is unavailable from shared preferences");
        } else {
            Log.d(TAG, "Installer preferences is null and unexpected");
        }
    }

    public static void disableTokenAlarm(Context aContext) {
        Log.v(TAG, "Turning off repeated token refresh requests");
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent alarmIntent = new Intent(aContext, TokenRefreshReceiver.class);
        alarmIntent.setAction("com.jalvalia.action.tokenrefresh");
        // Cancelling only matches when the receiver class, action and request code 1 are the same
        // as in the PendingIntent used to schedule the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(aContext, 1, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            Log.v(TAG, "Successfully turned off pending intent");
        }

    }

    /**
     * Helper method to generate a query param in the form
     * &key=value1&key=value2
     *
     * @param name The parameter name
     * @param values The parameter values
     *
     * @return Null if values is null or empty, otherwise a concatenation of the key with duplicate key.
     */
    public static String getQueryParam(final String name, final List<String> values) {

        // Unlike the append methods, this returns null for no values. Every pair, the first
        // included, starts with "&", so ["a","b"] for "id" gives "&id=a&id=b".
        if (values ==null || values.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String value: values) {
            sb.append("&").append(name).append("=").append(value);
        }
        return sb.toString();
    }

    /**
     * Check whether there is an active network connection
     *
     * @param aContext The activity calling this method
     *
     * @return True if there is an active connection and false otherwise
     */
    public static boolean isNetworkAvailable(final Context aContext) {
        final ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Check if a non empty email address is a valid email address based on the standard implementation
     * of the {@link Patterns#EMAIL_ADDRESS} matcher.
     *
     * @param anEmail The email address against which to test validity
     *
     * @return True if email and false otherwise.
     */
    public static boolean isValidEmailAddress(final String anEmail) {
        return !TextUtils.isEmpty(anEmail) && Patterns.EMAIL_ADDRESS.matcher(anEmail).matches();
    }

    /**
     * Writes data to persistent storage using a {@link android.content.ContentProvider},.
     *
     * @param data [OBJECT] A map of data to write to storage.
     * @param type [OBJECT] A client object type type.
     * @param operation [OBJECT] The operation associated with the storage operation.
     * @param requestId The key with which to associate in the storage.
     */
    public static void writeObjectToStorage(final Map<String, Object> data, final ClientObjectType type, IClientObjectType.Operation operation, String requestId) {
        try {
            // Without a session or application context nothing is written; the failure is only
            // logged.
            Session session = (Session) Session.getInstance();
            if (session == null) {
                Log.e(TAG, "Invalid or null session, aborting offline write");
                return;
            }
            final Context context = session.getApplicationContext();
            if (context == null) {
                Log.e(TAG, "Invalid or null context, aborting offline write");
                return;
            }

            //Serialise the data Map
            final String jsonData = Constants.getSafeMapper().writeValueAsString(data);
            final String jsonType = Constants.getSafeMapper().writeValueAsString(type);
            final String jsonTypeName = type.getName();
            final String requesTime = String.valueOf(System.currentTimeMillis());
            final ContentValues values = new ContentValues();

            //Write the data to the content provider
            values.put("client_object_data", jsonData);
            values.put("client_object_type", jsonType);
            values.put("client_object_type_name", jsonTypeName);
            // The operation is stored as String.valueOf(operation). The lookups below compare
            // against the same form, so the two must stay in step.
            values.put("client_object_operation", String.valueOf(operation));
            //time for last operation giving an indication
            values.put("request_time", requesTime);
            //PENDING initial value
            values.put("http_request_status", "PENDING");

            if (context.getContentResolver() == null) {
                Log.e(TAG, "Failed to retrieve persistent storage. Have you defined the correct ContentResolver in your AndroidManifest.xml?");
                return;
            }
            // CREATE always inserts a new row without a request_id. UPDATE overwrites an existing
            // matching row or inserts one. DELETE inserts only when no matching row exists.
            if(IClientObjectType.Operation.CREATE.equals(operation)) {
                final Uri result = context.getContentResolver().insert(OfflineSyncProvider.OFFLINE_SYNC_URI, values);
                //Did we manage to insert the data successfully?
                if (result == null) {
                    Log.e(TAG, "Write to storage failed for " + data.toString() + " of type " + type.getName());
                    return;
                }
                Log.i(TAG, "Write to storage successful for " + data.toString() + " and type " + type.getName());
            } else if (IClientObjectType.Operation.UPDATE.equals(operation)) {
                //build query clause
                values.put("request_id", requestId);
                String[] selectionArgs = new String[]{requestId, String.valueOf(operation), jsonTypeName};
                Cursor cursor = context.getContentResolver().query(OfflineSyncProvider.OFFLINE_SYNC_URI,
                        projection, selection, selectionArgs, null);
                if (cursor == null) {
                    return;
                }
                if (cursor.isClosed()) {
                    return;
                }
                if(cursor.getCount() >= 1) {//1 or more record exists for pending update operation
                    Log.i(TAG, "Updating record with KEY " + requestId);
                    // Only the first matching row is updated when several exist.
                    cursor.moveToFirst();
                    Integer cursorColumnId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String updateSelection = "_id" + "=? AND " + "http_request_status" + "=? AND " +
                            "client_object_type_name" + "=? AND "+ "client_object_operation" +"=?";
                    // The overwrite is limited to rows still PENDING, so a row whose status has
                    // moved on is not changed and updated comes back 0.
                    selectionArgs = new String[]{cursorColumnId.toString(), "PENDING", jsonTypeName, String.valueOf(operation)};
                    Integer updated = context.getContentResolver().update(OfflineSyncProvider.OFFLINE_SYNC_URI, values,
                            updateSelection, selectionArgs);
                    if(updated == 1) {
                        Log.i(TAG, "Write to storage successful for UPDATE operation. Update on record with id " + cursorColumnId + " succeeded");
                    } else {
                        Log.e(TAG, "Update on record with id " + cursorColumnId + " failed");
                    }
                } else {
                    final Uri result = context.getContentResolver().insert(OfflineSyncProvider.OFFLINE_SYNC_URI, values);
                    if(result != null) {
                        Log.i(TAG, "Write to storage successful for UPDATE operation. " +
                                        "Create on record for Client Object update operation succeeded for " + requestId + " with URI " + result.toString());
                    } else {
                        Log.e(TAG, "Create on record for Client Object update operation failed for " + requestId +" with values " + values.toString());
                    }
                }
                cursor.close();
            } else if (IClientObjectType.Operation.DELETE.equals(operation)) {
                //problem with this scenario is that when offline, if apps fetches recurring list, we should not have the object in it?
                //Query to check if object already exists in storage.
                values.put("request_id", requestId);
                String[] selectionArgs = new String[]{requestId, String.valueOf(operation), jsonTypeName};
                Cursor cursor = context.getContentResolver().query(OfflineSyncProvider.OFFLINE_SYNC_URI,
                        projection, selection, selectionArgs, null);
                if (cursor == null) {
                    Log.e(TAG, "Null cursor from query operation");
                    return;
                } else if (cursor.isClosed()) {
                    Log.e(TAG, "Cursor closed from query operation");
                    return;
                }
                
                // A DELETE already queued for this request id and type is not queued again.
                if(cursor.getCount() >= 1) {
                    Log.d(TAG, "Client object exists. Not writing to storage.");
                    cursor.close();
                    return;
                }

                final Uri result = context.getContentResolver().insert(OfflineSyncProvider.OFFLINE_SYNC_URI, values);
                if(result != null) {
                    Log.i(TAG, "Delete on record for Client Object delete operation succeeded for " + requestId + " with URI " + result.toString());
                } else {
                    Log.e(TAG, "Delete on record for Client Object delete operation failed for " + requestId +" with values " + values.toString());
                }

                cursor.close();
            }
        } catch (final Exception e) {
            Log.e(TAG, "Failed to write the " + data.toString() + " of the type " + type.getName() + " to the provider", e);
        }
    }

    public static class Validate {
        public static void notNull(Object obj, EError err) throws JalvaliaException {
            if (obj == null) {
                throw new JalvaliaException(err);
            }
        }
    }

    /**
     * status stays null until run() finishes, so it should only be read after join().
     */
    public static class TrickleAppListThread extends Thread {

        private ServiceCall request;
        private TOKEN_STATUS status;

        public TrickleAppListThread(ServiceCall request) {
            this.request = request;
        }

        private void setStatus(TOKEN_STATUS status) {
            this.status = status;
        }

        public TOKEN_STATUS getStatus() {
            return status;
        }

        @Override
        public void run() {

            super.run();
            try {
                Map<String, Object> response = request.executeRequest();
                // A null response or a missing "code" entry throws here and ends as INVALID.
                int code = Integer.valueOf(response.get("code").toString());
                Log.v(TAG, "App list response code :" + code);
                String responseText = response.get("response").toString();
                Log.v(TAG, "App list response :" + responseText);
                if (code == 200) {
                    setStatus(TOKEN_STATUS.VALID);
                    return;
                } 
                
                if(!Strings.isNullOrEmpty(responseText)) {
                    Log.v(TAG, "App list failed");
                    Log.e(TAG, responseText);
                }
                setStatus(TOKEN_STATUS.INVALID);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
                setStatus(TOKEN_STATUS.INVALID);
            }
        }
    }

    public enum TOKEN_STATUS {
        VALID,
        INVALID;
    }

}
