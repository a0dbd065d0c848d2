/*
 * Replays locally queued write operations once a session exists. startOfflineSync stores a context
 * in a static field and starts the service, so it must run before onHandleIntent, which uses that
 * context. The handler checks the session and its auth token, then queries the offline-sync
 * provider for rows that are PENDING with a CREATE, UPDATE or DELETE operation. Each row's JSON is
 * turned into a ClientObjectType and a data map, and the operation is performed through the type
 * or a ClientObject. The row's status is then written as "200" or "400"; on success, the Session's
 * offline listeners are notified on the main thread.
 */
package com.jalvalia.android.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvalia.android.api.IClientObjectType;
import com.jalvalia.android.api.impl.ClientObject;
import com.jalvalia.android.api.impl.ClientObjectType;
import com.jalvalia.android.api.impl.OfflineData;
import com.jalvalia.android.api.impl.Session;
import com.jalvalia.android.api.listeners.OfflineListener;
import com.jalvalia.android.provider.OfflineSyncProvider;
import com.jalvalia.android.utils.Constants;

import com.google.common.base.Strings;
import org.apache.commons.lang3.reflect.FieldUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineSyncService extends IntentService {
    private final static String TAG = OfflineSyncService.class.getSimpleName();

    /**
     * Set by startOfflineSync and used for the content resolver and the toast; a later call
     * replaces it.
     */
    private static Context mContext;

    /**
     * The four placeholders are filled from selectionArgs in order: the status first, then the
     * three operations.
     */
    private static final String selection = "http_request_status=? AND (client_object_operation=? OR client_object_operation=? OR client_object_operation=?)";

    private static String[] projection = new String[]{
    		"_id", "request_id",
            "client_object_operation", "client_object_type",
            "client_object_data", "request_time",
            "http_request_status"
    };

    /**
     * Operations are matched in their string form, which onHandleIntent parses back with
     * Operation.valueOf.
     */
    private static final String[] selectionArgs = { "PENDING" ,
            String.valueOf(IClientObjectType.Operation.CREATE),
            String.valueOf(IClientObjectType.Operation.UPDATE),
            String.valueOf(IClientObjectType.Operation.DELETE) };

    /**
     * Created when the service is constructed on the main thread, so posted listener callbacks run
     * there rather than on the worker thread.
     */
    private Handler handler = new Handler();

    public OfflineSyncService()
    {
       super(TAG);
    }

    public static void startOfflineSync(Context context)
    {
        mContext = context;
        Intent offlineSyncIntent = new Intent(context, OfflineSyncService.class);
        // Each call queues one intent, and IntentService handles queued intents one at a time on
        // its worker thread.
        context.startService(offlineSyncIntent);
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        if(intent == null)
            return;

        try {
            // Both a null session and an exception from getInstance end the run before any row is
            // touched.
            if (Session.getInstance() == null) {
                Log.e(TAG, "Session might be null or not initialized, aborting offline sync");
                return;
            }
        } catch (Exception error){
            Log.e(TAG, "Uninitialized session/exception occurred while obtaining session, aborting offline sync");
            return;
        }

        String authToken;
        try {
            authToken = Session.getInstance().getAuthToken();
        } catch (Exception e) {
            Log.e(TAG, "Error obtaining auth token,can't continue ", e);
            Log.d(TAG, "Can't continue because a session is needed to perform these operations");
            return;
        }

        if(Strings.isNullOrEmpty(authToken))
        {
            Log.e(TAG, "Null or empty auth token. Aborting offline sync");
            Toast.makeText(mContext, "Authorization failed", Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, String> httpRequestHeaders = new HashMap<>();
        // Reused for every row and cleared before each status write.
        ContentValues values = new ContentValues();
        httpRequestHeaders.put("Authorization", "Bearer " + authToken);

        Cursor cursor = null;
        try
        {
            cursor = mContext.getContentResolver().query(OfflineSyncProvider.OFFLINE_SYNC_URI, projection, selection,
                    selectionArgs, null);
            // With no matching rows the method returns, and the finally block still closes the
            // cursor.
            if(cursor == null || cursor.isClosed() || cursor.getCount() <=0)
                return;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                String data = cursor.getString(cursor.getColumnIndexOrThrow("client_object_data"));
                String objectTypeJson = cursor.getString(cursor.getColumnIndexOrThrow("client_object_type"));
                String operationType = cursor.getString(cursor.getColumnIndexOrThrow("client_object_operation"));

                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                int requestId = cursor.getInt(cursor.getColumnIndexOrThrow("request_id"));
                ObjectMapper mapper = Constants.getSafeMapper();

                Map<String, Object> data1 = null;
                ClientObjectType objectType = null;
                IClientObjectType.Operation operation = null;
                boolean hasStatusChanged;
                ClientObject clientObject = null;
                String failureReason = null;

                // Empty data leaves data1 null, and it is passed on that way to create, update or
                // delete.
                if(!Strings.isNullOrEmpty(data))
                    data1 = mapper.readValue(data, Map.class);
                if(!Strings.isNullOrEmpty(objectTypeJson))
                    objectType = mapper.readValue(objectTypeJson, ClientObjectType.class);

                // An unknown name makes valueOf throw, which reaches the outer catch and stops
                // processing the remaining rows.
                if(!Strings.isNullOrEmpty(operationType))
                    operation = IClientObjectType.Operation.valueOf(operationType);

                // Skipped rows get no status update, so they stay PENDING and match the query on
                // the next run.
                if(objectType == null) {
                    Log.e(TAG, "Null client object type, aborting operation");
                    cursor.moveToNext();
                    continue;
                }

                if(operation == null) {
                    Log.e(TAG, "Null operation type, aborting operation");
                    cursor.moveToNext();
                    continue;
                }

                // operation type and client object type are valid
                if(IClientObjectType.Operation.CREATE.equals(operation))
                {
                    try {
                        objectType.create(data1);
                        hasStatusChanged = true;
                    } catch (Exception exception){
                        Log.e(TAG, "Failed to create client object with data " + data1 + " and type " + objectType.getName(),
                                exception);
                        failureReason = exception.getMessage();
                        hasStatusChanged = false;
                    }
                }
                else if(IClientObjectType.Operation.UPDATE.equals(operation))
                {
                    try {
                        clientObject = new ClientObject(objectType, data1);
                        // Reads the private "id" field by reflection with forced access, then sets
                        // it to the row's request_id, so update acts on the object with that id.
                        // Example: a row with request_id 42 updates object 42.
                        Field clientObjectIdField = FieldUtils.getField(clientObject.getClass(), "id", true);
                        // This skip writes no status, so the row stays PENDING.
                        if(clientObjectIdField == null) {
                            Log.e(TAG, "id field unavailable/null from ClientObject");
                            cursor.moveToNext();
                            continue;
                        }
                        clientObjectIdField.set(clientObject, requestId);

                        clientObject.update(data1);
                        hasStatusChanged = true;
                    } catch (Exception exception){
                        Log.e(TAG, "Failed to update client object with data " + data1 + " and type " + objectType.getName(),
                                exception);
                        failureReason = exception.getMessage();
                        hasStatusChanged = false;
                    }

                } else if(IClientObjectType.Operation.DELETE.equals(operation))
                {
                    try {
                        clientObject = new ClientObject(objectType, data1);
                        clientObject.remove();
                        hasStatusChanged = true;
                    } catch (Exception exception){
                        Log.e(TAG, "Failed to remove client object from local storage with data "
                                + data1 + " and type " + objectType.getName(), exception);
                        failureReason = exception.getMessage();
                        hasStatusChanged = false;
                    }

                } else
                    hasStatusChanged = false;


                if(hasStatusChanged)
                {
                	
                	// For CREATE, clientObject is still null here, so listeners get OfflineData
                	// without an object.
                	final OfflineData offlineData = new OfflineData(objectType, operation, clientObject);
                    // The listener list is read now on the worker thread, but the callbacks run
                    // later on the main thread.
                    final List<OfflineListener> offlineListeners = Session.getInstance().getOfflineListeners();
                    
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (offlineListeners != null && !offlineListeners.isEmpty())
                                for(OfflineListener offlineListener : offlineListeners)
                                    offlineListener.onOfflineWriteOperationFinished(offlineData);
                        }
                    });

                    values.clear();
                    values.put("http_request_status", String.valueOf(200));
                    // The update targets one row by _id; a count of 1 confirms that row was marked
                    // done.
                    if(mContext.getContentResolver().update(OfflineSyncProvider.OFFLINE_SYNC_URI,values, "_id=?", new String[] {String.valueOf(id)}) == 1){
                        Log.i(TAG, "Status successfully updated");
                    }

                }
                else {
                    values.clear();
                    values.put("http_request_status", String.valueOf(400));
                    // The reason is the exception message, which may be null.
                    values.put("failure_reason", failureReason);
                    if(mContext.getContentResolver().update(OfflineSyncProvider.OFFLINE_SYNC_URI,values, "_id=?", new String[] {String.valueOf(id)}) == 1){
                        Log.i(TAG, "Failure status successfully updated");
                    }
                }
                cursor.moveToNext();
            }

        }catch (Exception error)
        {
            // A parsing or provider error ends the whole run; rows updated before it keep their
            // new status, and the rest stay PENDING.
            Log.e(TAG, "Failed to complete offline sync operations", error);
        } finally {
            if(cursor!=null && !cursor.isClosed())
                cursor.close();
        }
    }
}
