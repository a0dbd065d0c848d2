/*
 * Models one named server-side object type and runs HTTP requests for its records: create,
 * filtered update and delete, get, list, search, related records, counts, bulk upload and binary
 * downloads. It also reads, rewrites and deletes the offline-queue rows kept for this type in a
 * content provider. Most request methods follow the same path. They build auth headers, build a
 * ServiceCall, read the "code" and "response" entries of the map from executeRequest, and treat
 * 200 as success. Read calls map 204 or 404 to an empty result, and other codes go to handleError.
 * The field schema is fetched lazily by getSchema and cached in schema and schemaMap, which
 * validation, date conversion and response parsing all depend on. Parcel reads and writes must
 * keep the same field order.
 */
package com.jalvalia.android.api.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.http.HttpResponseCache;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.ByteStreams;
import com.jalvalia.android.EValueType;
import com.jalvalia.android.FilterStatement;
import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.IClientObject;
import com.jalvalia.android.api.IClientObjectType;
import com.jalvalia.android.api.listeners.OnImageDownload;
import com.jalvalia.android.impl.FieldMetadata;
import com.jalvalia.android.provider.OfflineSyncProvider;
import com.jalvalia.android.utils.Constants;
import com.jalvalia.android.utils.DateUtils;
import com.jalvalia.android.utils.EError;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The mapper, typeMapStringObject, typeListMap, buildHeaderMap, handleError, mContext and
 * acceptableFileFormats used below are not declared in this class; they come from the Common
 * superclass chain.
 */
public class ClientObjectType extends Common implements IClientObjectType, Parcelable {

    private static final String TAG = ClientObjectType.class.getSimpleName();
    private String name;
    /**
     * Null means the schema has not been fetched yet; getSchema fills it on success and resets it
     * to null on failure, so a non-null value is treated as a usable cache.
     */
    private List<FieldMetadata> schema = null;
    /**
     * Index of schema by field name, read by getCount, getFieldMetadata, validateInputs,
     * getTransformedInput and parseClientObject; code that reads it first ensures schema is
     * loaded.
     */
    private Map<String, FieldMetadata> schemaMap = null;
    /**
     * Null until a schema fetch finds a field whose "key" entry is a JSON true, or until restored
     * from a Parcel.
     */
    private String keyField;
    private boolean isIdentityObject;
    private boolean isEnableOptimisticLocking;
    private boolean isEnableOfflineSync;

    /**
     * Android's Parcelable factory; createFromParcel delegates to the Parcel constructor, which
     * must read in the order writeToParcel writes.
     */
    public static final Creator<ClientObjectType> CREATOR = new Creator<ClientObjectType>() {
        @Override
        public ClientObjectType createFromParcel(Parcel in) {
            return new ClientObjectType(in);
        }

        @Override
        public ClientObjectType[] newArray(int size) {
            return new ClientObjectType[size];
        }
    };

    /**
     * Reads name, keyField, the schema list, schemaMap and then three flag bytes, the exact order
     * writeToParcel uses; reordering either side corrupts every field after the change.
     */
    public ClientObjectType(Parcel in) {
        this.name = in.readString();
        this.keyField = in.readString();
        this.schema = new ArrayList<FieldMetadata>();
        in.readList(schema, ClientObjectType.class.getClassLoader());
        this.schemaMap = Maps.newHashMap();
        in.readMap(schemaMap, ClientObjectType.class.getClassLoader());
        // Any non-zero byte counts as true; writeToParcel only ever writes 1 or 0.
        this.isIdentityObject = in.readByte() != 0;
        this.isEnableOptimisticLocking = in.readByte() != 0;
        this.isEnableOfflineSync = in.readByte()!=0;
    }

    /**
     * Offline path first: with a context, no network and offline sync enabled, the map is queued
     * with Operation.CREATE and no id and returned at once as a ClientObject, without validation
     * or a server-assigned key. Otherwise the inputs are validated, date fields formatted, and the
     * result is built from the server's JSON reply.
     */
    @Override
    public ClientObject create(Map<String, Object> map) throws JalvaliaException {
        Context ctx = ((Session)(Session.getInstance()))
                .getApplicationContext();
        // A null application context skips the offline check entirely, so the request goes to the
        // server even when offline sync is on.
        if(ctx != null && !Utils.isNetworkAvailable(ctx)
                && isEnableOfflineSync()) {
            Utils.writeObjectToStorage(map, this,Operation.CREATE,null);
            Log.e(TAG,"No connectivity could be established. Record will be written to local storage and synced when connectivity is available");
            return new ClientObject(this, map);
        }

        //Perform field level validations here, if it is good pass down the call
        validateInputs(map,Operation.CREATE);

        Map<String, Object> headers = buildHeaderMap(
                Session.getInstance().getAuthToken());
        // Create sends its body as JSON, whereas filterUpdate sends the same kind of transformed
        // map as form-urlencoded.
        headers.put("Content-Type", "application/json");
        ClientObject result = null;
        if (map == null) {
            throw new JalvaliaException(EError.MISSING_FIELD).add(
                    "ClientObject");
        }
        if (Strings.isNullOrEmpty(this.name)) {
            throw new JalvaliaException(EError.MISSING_FIELD).add("objectName");
        }
        // The app URL plus the create template is used as a String.format pattern with the object
        // type name filling its placeholder.
        ServiceCall call = new ServiceCall(String.format(Session
                .getInstance().getAppUrl()
                + Constants.getCreateClientObject(), this.name), "POST",
                getTransformedInput(map), headers, false);
        Map<String, Object> response = call.executeRequest();
        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }
        // The "code" entry is parsed from its string form; a non-numeric value throws
        // NumberFormatException here rather than a JalvaliaException.
        int code = Integer.valueOf(response.get("code").toString());
        String data = response.get("response").toString();
        if (code != 200) {
            // If handleError returns instead of throwing, execution continues and tries to parse
            // the body as a created record.
            handleError(response.get("code").toString(), data);
        }
        // Any failure in this block, including the JalvaliaException thrown below for a null parse
        // result, is caught and rethrown as UNKNOWN_ERROR carrying the HTTP code and the original
        // message.
        try {
            Map<String, Object> returnMap = mapper.readValue(data,
                    typeMapStringObject);
            if (returnMap != null) {
                result = new ClientObject(this, returnMap);
            } else {
                throw new JalvaliaException(EError.UNKNOWN_ERROR);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            throw new JalvaliaException(EError.UNKNOWN_ERROR).add("http_code",
                    response.get("code").toString()).add("exception",
                    e.getMessage());
        }
        return result;
    }

    /**
     * Updates every server record matching filterMap with updateValues and returns the server's
     * boolean reply. A null or empty updateValues throws MISSING_FIELD. In offline mode the change
     * is queued and false is returned, since no server answer exists yet.
     */
    @Override
    public boolean filterUpdate(Map<String, Object> updateValues,
                                Map<String, Object> filterMap) throws JalvaliaException {
        boolean result = false;
        if (updateValues != null && !updateValues.isEmpty()) {
            Context ctx = ((Session)(Session.getInstance()))
                    .getApplicationContext();
            // Same offline gate as create: context present, network absent and offline sync
            // enabled.
            if(ctx != null && !Utils.isNetworkAvailable(ctx)
                    && isEnableOfflineSync()) {
                // queued under the id the filter names, which the replay updates
                Utils.writeObjectToStorage(updateValues, this, Operation.UPDATE,
                        String.valueOf(filterMap != null ? filterMap.get(getKeyField()) : null));
                Log.e(TAG,"No connectivity could be established. Record will be written to local storage and synced when connectivity is available");
                return result;
            }

            // UPDATE validation rejects any schema field marked not updateable, so a bad field
            // fails before the request.
            validateInputs(updateValues,Operation.UPDATE);

            Map<String, Object> headers = buildHeaderMap(
                    Session.getInstance().getAuthToken());
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // filterMap is turned into query parameters on the update-filter URL, while the
            // transformed update values become the request body.
            ServiceCall call = new ServiceCall(Utils.appendQueryParams(String.format(Session
                    .getInstance().getAppUrl()
                    + Constants.getUpdateFilter(), this.name), filterMap),
                    "POST", getTransformedInput(updateValues), headers, false);
            Map<String, Object> response = call.executeRequest();
            if (response == null) {
                throw new JalvaliaException(EError.UNKNOWN_ERROR);
            }
            int code = Integer.valueOf(response.get("code").toString());
            String data = response.get("response").toString();
            if (code != 200) {
                handleError(response.get("code").toString(), data);
            }
            // Boolean.valueOf yields true only for a body equal to "true" ignoring case; a body
            // such as "1" or "ok" yields false.
            result = Boolean.valueOf(data);
        } else {
            throw new JalvaliaException(EError.MISSING_FIELD).add("ClientObjectType");
        }
        return result;
    }

    /**
     * Passing start 0 and size 0 means no paging parameters are sent, because paging is added only
     * when size is positive.
     */
    @Override
    public List<IClientObject> getRelatedObjects(String id, String relatedObjectName) throws JalvaliaException{
        return getRelatedObjects(id, relatedObjectName, 0, 0, false, null, null, null);
    }

    /**
     * Delegates with caching off and no extra parameters or filters.
     */
    @Override
    public List<IClientObject> getRelatedObjects(String id,
                                                 String relatedObjectName, List<String> fieldsList, int start, int size)
            throws JalvaliaException {
        return getRelatedObjects(id, relatedObjectName, start, size, false, fieldsList, null, null);
    }

    /**
     * Lists records of relatedObjectName linked to record id of this type. An empty or null id
     * throws INVALID_INPUT. Query parameters are assembled from paging, fields, filters and
     * params, and the reply is parsed with the related type's schema so its date fields convert
     * correctly.
     */
    @Override
    public List<IClientObject> getRelatedObjects(String id,
                                                 String relatedObjectName, int start, int size, boolean useCache,
                                                 List<String> fieldsList, Map<String, Object> params,List<FilterStatement> filters)
            throws JalvaliaException {
        if (Strings.isNullOrEmpty(id)) {
            throw new JalvaliaException(EError.buildError(EError.INVALID_INPUT,id,getKeyField()));
        }
        // A throwaway type for the related object; its getSchema call blocks on a metadata request
        // before the main request is sent.
        ClientObjectType objType = new ClientObjectType(relatedObjectName);
        objType.getSchema();
        List<IClientObject> result = null;
        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        Map<String, Object> queryParams = Maps.newHashMap();
        // Paging is sent only as a pair and only when start is non-negative and size positive;
        // start 5 with size 0 sends neither.
        if (start >= 0 && size > 0) {
            queryParams.put("start", start);
            queryParams.put("size", size);
        }
        if (fieldsList != null && !fieldsList.isEmpty()) {
            queryParams.put("fields", fieldsList);
        }
        if(filters != null && !filters.isEmpty()){
            queryParams.put("filter",getTransformedFilter(filters));
        }
        if (params != null && !params.isEmpty()) {
            // Added last, so caller params overwrite same-named keys; params {"size": 50} replaces
            // a size of 10 set above.
            queryParams.putAll(params);
        }
        ServiceCall call = new ServiceCall(Utils.appendQueryParams(String.format(
                Session.getInstance().getAppUrl()
                        + Constants.getRelatedClientObjects(),
                this.getName(), id, relatedObjectName), queryParams),
                "GET", null, headers, useCache);
        Map<String, Object> response = call.executeRequest();
        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }

        int code = Integer.valueOf(response.get("code").toString());
        String data = response.get("response").toString();
        // No content or not found is reported as an empty list with a warning rather than an
        // error.
        if ((code == 204)
                || (code == 404)) {
            Log.w(getClass().getCanonicalName(), "Client object not found");
            result = Collections.emptyList();
        } else {
            if (code != 200) {
                handleError(response.get("code").toString(), data);
            }
            try {
                result = objType.parseClientObjects(String.valueOf(code), data);
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
                throw new JalvaliaException(EError.UNKNOWN_ERROR).add(
                        "http_code", response.get("code").toString()).add(
                        "exception", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Posts addedValues as a new record related to taskId under relatedObjName. A 204 returns an
     * empty ClientObject of the related type; a 200 body is parsed into the result. Every
     * exception in the body, including JalvaliaExceptions raised inside it, is rethrown as
     * UNEXPECTED_ERROR.
     */
    @Override
    public IClientObject addRelated(String taskId, String relatedObjName,
                                    Map<String, Object> addedValues) throws JalvaliaException{
        IClientObject result = null;
        try {
            ClientObjectType objType = new ClientObjectType(relatedObjName);
            objType.getSchema();
            Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                    .getAuthToken());
            ServiceCall call = new ServiceCall(String.format(Session
                    .getInstance().getAppUrl()
                    + Constants.addRelatedClientObject(), this.getName(),
                    taskId, relatedObjName), "POST",
                    getTransformedInput(addedValues), headers, true);
            Map<String, Object> response = call.executeRequest();
            if (response == null) {
                throw new JalvaliaException(EError.UNKNOWN_ERROR);
            }

            int code = Integer.valueOf(response.get("code").toString());
            String data = response.get("response").toString();

            // Both 200 and 204 count as success here; any other code goes to handleError.
            if ((code != 200) && (code != 204)) {
                handleError(response.get("code").toString(), data);
            }
            if (code == 204) {
                return new ClientObject(objType);
            }
            // The body is read as one JSON object, not a list.
            result = parseClientObject(String.valueOf(code), mapper.readValue(data, typeMapStringObject));
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
            throw new JalvaliaException(EError.UNEXPECTED_ERROR).add("exception",ex.getMessage());
        }
        return result;
    }

    @Override
    public IClientObject get(Object id) throws JalvaliaException{
        // Delegates with caching off.
        return get(id, false);
    }

    /**
     * Fetches one record by id. String.valueOf turns a null id into "null" in the URL. On 204 or
     * 404 the result is a ClientObject with an empty immutable map, never null.
     */
    @Override
    public IClientObject get(Object id, boolean useCache) throws JalvaliaException{
        IClientObject result = null;
        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        ServiceCall call = new ServiceCall(String.format(Session.getInstance()
                .getAppUrl()
                + Constants.getClientObject(), this.name, String.valueOf(id)),
                "GET", null, headers, useCache);
        Map<String, Object> response = call.executeRequest();
        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }
        int code = Integer.valueOf(response.get("code").toString());
        String data = response.get("response").toString();
        if (code == 204 || code == 404) {
            Log.w(getClass().getCanonicalName(), "Client object not found");
            result = new ClientObject(this, ImmutableMap.<String, Object>builder().build());
        } else {
            if (code != 200) {
                handleError(response.get("code").toString(), data);
            }
            try {
                IClientObject object = parseClientObject(response.get("code")
                        .toString(), mapper.readValue(data, typeMapStringObject));
                if(object!=null) {
                    // The ETag the call captured is stored on the returned object so later writes
                    // can send it back.
                    object.setETag(call.getETag());
                }
                result = object;
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
                throw new JalvaliaException(EError.UNKNOWN_ERROR).add(
                        "http_code", response.get("code").toString()).add(
                        "exception", e.getMessage());
            }
        }
        return result;
    }

    @Override
    public List<IClientObject> list(int start, int size,
                                    List<String> fieldList) throws JalvaliaException{
        return list(start, size, fieldList, false);
    }

    /**
     * Unlike search, start and size are sent exactly as given, with no defaulting of negative or
     * zero values.
     */
    @Override
    public List<IClientObject> list(int start, int size,
                                    List<String> fieldList, boolean useCache) throws JalvaliaException{
        List<IClientObject> result = null;
        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        Map<String, Object> params = Maps.newHashMap();
        if (fieldList != null && !fieldList.isEmpty()) {
            params.put("fields", fieldList);
        }
        params.put("start", start);
        params.put("size", size);
        ServiceCall call = new ServiceCall(Utils.appendQueryParams(String.format(
                Session.getInstance().getAppUrl()
                        + Constants.listClientObjectField(), this.name), params),
                "GET", null, headers, useCache);
        Map<String, Object> response = call.executeRequest();
        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }
        int code = Integer.valueOf(response.get("code").toString());
        String data = response.get("response").toString();
        if ((code == 204) || (code == 404)) {
            result = Collections.emptyList();
        } else {
            if (code != 200) {
                handleError(response.get("code").toString(), data);
            }
            // A 200 with an empty body is treated as no records rather than a parse failure.
            if (Strings.isNullOrEmpty(data)) {
                result = Collections.emptyList();
            } else {
                result = parseClientObjects(response.get("code").toString(), data);
            }
        }

        return result;
    }

    @Override
    public List<IClientObject> search(int start, int size,
                                      Map<String, Object> filterMap, List<String> fieldList)
            throws JalvaliaException{
        return search(start, size,filterMap,fieldList,false);
    }

    @Override
    public List<IClientObject> search(int start, int size,
                                      Map<String, Object> filterMap, List<String> fieldList,
                                      List<String> orderFields, String orderDirective) throws JalvaliaException{
        return search(start, size,filterMap,fieldList,orderFields,orderDirective,null,false);
    }

    @Override
    public List<IClientObject> search(int start, int size,
                                      Map<String, Object> filterMap, List<String> fieldList,
                                      List<String> orderFields, String orderDirective,
                                      List<String> groupFields) throws JalvaliaException {
        return search(start, size,filterMap,fieldList,orderFields,orderDirective,groupFields,false);
    }

    /**
     * Builds the shared criteria map, then copies filterMap on top, so a filter key named like a
     * criteria key wins; filterMap {"size": 5} overrides the default size of 20.
     */
    @Override
    public List<IClientObject> search(int start, int size,
                                      Map<String, Object> filterMap, List<String> fieldList,
                                      List<String> orderFields, String orderDirective, List<String> groupFields,
                                      boolean useCache) throws JalvaliaException {
        List<IClientObject> result = null;
        Map<String, Object> build = buildCommonCriteria(start, size, fieldList,
                orderFields, orderDirective, groupFields);
        if (filterMap != null && !filterMap.isEmpty()) {
            build.putAll(filterMap);
        }
        result = search(build, useCache);
        return result;
    }

    @Override
    public List<IClientObject> search(int start, int size,
                                      Map<String, Object> filterMap, List<String> fieldList,
                                      boolean useCache) throws JalvaliaException {
        return search(start, size,filterMap,fieldList,null,null,null,useCache);
    }

    /**
     * The distance is sent under the "size" key, next to "latitude" and "longitude"; no start or
     * field list is included.
     */
    @Override
    public List<IClientObject> searchByLocation(double latitude,
                                                double longitude, int distance, boolean useCache)
            throws JalvaliaException {
        Map<String, Object> locationMap = Maps.newHashMap();
        locationMap.put("size", distance);
        locationMap.put("latitude", latitude);
        locationMap.put("longitude", longitude);
        return search(locationMap, useCache);
    }

    @Override
    public List<IClientObject> searchByLocation(double latitude,
                                                double longitude, int distance) throws JalvaliaException{
        return searchByLocation(latitude,longitude,distance,false);
    }

    @Override
    public InputStream getInputStreamForBinaryField(Object id)
            throws JalvaliaException {
        return getInputStreamForBinaryField(id,null,false);
    }

    /**
     * Uses the same record URL as get but asks for octet-stream with the connection closed after
     * the response. The stream is returned open, and closing it is left to the caller.
     */
    @Override
    public InputStream getInputStreamForBinaryField(Object id,
                                                    Map<String, Object> filters, boolean retry) throws JalvaliaException{
        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        headers.put("Connection", "close");
        headers.put("Accept", "application/octet-stream");
        ServiceCall call = new ServiceCall(Utils.appendQueryParams(String.format(
                Session.getInstance().getAppUrl()
                        + Constants.getClientObject(), this.name,
                String.valueOf(id)), filters), "GET", null, headers,
                retry);
        return call.executeRequestForStream();
    }

    @Override
    public void downloadBinaryField(Object id,
                               OnImageDownload listener)
            throws JalvaliaException {
        downloadBinaryField(id,null,listener,false);
    }

    /**
     * The listener is checked before any request is built. The call and listener are handed to
     * AsyncGetImage, which is started, and the method returns without waiting for the bytes.
     */
    @Override
    public void downloadBinaryField(Object id,
                                    Map<String, Object> filters,
                                    OnImageDownload listener, boolean retry)
            throws JalvaliaException{
        if (listener == null) {
            throw new IllegalArgumentException(
                    "Listener for file download cannot be null");
        }

        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        headers.put("Connection", "close");
        headers.put("Accept", "application/octet-stream");

        ServiceCall call = new ServiceCall(Utils.appendQueryParams(String.format(
                Session.getInstance().getAppUrl()
                        + Constants.getClientObject(), this.name,
                String.valueOf(id)), filters), "GET", null, headers,
                retry);
        AsyncGetImage async = new AsyncGetImage(call, listener);
        async.execute();
    }

    /**
     * Runs the download on the calling thread and reads the whole body into memory. Read errors
     * are logged and swallowed, so once the read finishes or fails the listener receives either
     * the bytes or null.
     */
    @Override
    public void downloadBinaryFieldOnMain(Object id, Map<String, Object> params, OnImageDownload listener, boolean useCache) throws JalvaliaException {
        if(listener == null){
            throw new IllegalArgumentException(
                    "Listener for file download cannot be null");
        }
        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        headers.put("Connection", "close");
        headers.put("Accept", "application/octet-stream");

        ServiceCall call = new ServiceCall(Utils.appendQueryParams(String.format(
                Session.getInstance().getAppUrl()
                        + Constants.getClientObject(), this.name,
                String.valueOf(id)), params), "GET", null, headers,
                useCache);
        byte[] result = null;
        // try-with-resources closes the stream afterwards and skips closing when
        // executeRequestForStream returned null.
        try (InputStream is = call.executeRequestForStream()) {
            //Get input stream, make copy
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (is != null) {
                ByteStreams.copy(is, baos);
                result = baos.toByteArray();
            }
        } catch (Exception ex) {
            Log.e(this.getClass().getSimpleName(),ex.getLocalizedMessage(), ex);
        }
        listener.onDownloadResult(result);
        //Flush cache to make sure response is persisted
        if(result != null) {
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            cache.flush();
        }
    }

    /**
     * Deletes records matching filterMap; the map is both encoded after "?" by Utils.appendParams
     * and passed as the call's body argument. There is no false return: it returns true once the
     * code is 200 or handleError returns.
     */
    @Override
    public boolean remove(Map<String, Object> filterMap) throws JalvaliaException {
        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        ServiceCall call = new ServiceCall(String.format(Session
                .getInstance().getAppUrl()
                + Constants.getFilterDeleteClientObject(), this.getName())
                + "?" + Utils.appendParams(filterMap), "DELETE", filterMap, headers, false);
        Map<String, Object> response = call.executeRequest();
        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }
        int code = Integer.valueOf(response.get("code").toString());
        String data = response.get("response").toString();
        if (code != 200) {
            handleError(response.get("code").toString(), data);
        }
        return true;
    }

    /**
     * Counts records matching filterMap with a HEAD request. Every filter key must exist in the
     * schema and must not be a FILE field, otherwise GENERIC_ERROR_STRING is thrown listing the
     * valid names. A null filterMap fails with NullPointerException at the key loop.
     */
    @Override
    public Integer getCount(Map<String, Object> filterMap) throws JalvaliaException{
        if (Strings.isNullOrEmpty(this.name)) {
            throw new JalvaliaException(EError.MISSING_INPUT).add("objectName");
        }
        // Ensures schemaMap is filled before the key checks below read it.
        buildSchemaMap();
        for (String s : filterMap.keySet()){
            if(!schemaMap.containsKey(s)){
                Log.e(TAG,s + " was not found in the schema, expect field to be on of " + schemaMap.keySet());
                throw new JalvaliaException(EError
                        .buildError(EError.GENERIC_ERROR_STRING,
                                s + " was not found in the schema, expect field to be on of " + schemaMap.keySet()));
            }
            if(schemaMap.get(s).getType()== EValueType.FILE){
                Log.e(TAG,"Binary filters are not supported,["+s+"]");
                throw new JalvaliaException(EError
                        .buildError(EError.GENERIC_ERROR_STRING,
                                "Binary filters are not supported,[" + s + "]"));
            }
        }
        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        // filterMap is sent both as query parameters and as the call's body argument of the HEAD
        // request.
        ServiceCall call = new ServiceCall(Utils.appendQueryParams(String.format(Session
                .getInstance().getAppUrl()
                + Constants.getFilteredClientObjectHead(), this.name), filterMap), "HEAD",
                filterMap, headers, false);
        Map<String, Object> response = call.executeRequest();
        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }
        int code = Integer.valueOf(response.get("code").toString());
        String data = response.get("response").toString();

        if (code != 200) {
            handleError(response.get("code").toString(), data);
        }
        // StringUtils.isNumeric accepts only digits, so "", "-1" and "1.5" are rejected;
        // Integer.parseInt then still throws NumberFormatException for digit strings above
        // Integer.MAX_VALUE.
        if(!StringUtils.isNumeric(data)){
            Log.e(TAG,"Result from HEAD call expected to be an Integer, but found "+data);
            throw new JalvaliaException(EError
                    .buildError(EError.GENERIC_ERROR_STRING,
                            "Result from HEAD call expected to be an Integer, but found " + data));
        }
        return Integer.parseInt(data);
    }

    /**
     * Returns the cached schema when present; otherwise fetches field metadata for name, parses it
     * into FieldMetadata entries, fills schemaMap and sets keyField. Each field entry must have
     * name, data_type, updateable and required. Any failure clears the cache and is rethrown as
     * UNKNOWN_ERROR.
     */
    @Override
    public List<FieldMetadata> getSchema() throws JalvaliaException {
        if (Strings.isNullOrEmpty(this.name)) {
            throw new JalvaliaException(EError.MISSING_INPUT).add("objectName");
        }
        List<FieldMetadata> result = null;
        if (schema != null) {
            return schema;
        }

        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        final ServiceCall call = new ServiceCall(String.format(Session
                .getInstance().getAppUrl()
                + Constants.getClientObjectMetadata(), name), "GET", null,
                headers, false);
        // Filled by the worker thread; staying empty means executeRequest returned null, which
        // becomes UNKNOWN_ERROR below.
        final HashMap<String, Object> response = Maps.newHashMap();
        try{
            // Run the request on a separate thread and wait for it to finish
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> data = call.executeRequest();
                    if(data!=null){
                        response.putAll(data);
                    }
                }
            });
            thread.start();
            // An InterruptedException from join falls into the catch below and is reported like
            // any other failure.
            thread.join();

            if(!response.isEmpty()) {
                int code = Integer.valueOf(response.get("code").toString());
                String data = response.get("response").toString();
                // On 204 or 404 an empty list is returned but not cached, so the next call fetches
                // again.
                if ((code == 204)
                        || (code == 404)) {
                    result = Collections.emptyList();
                } else {
                    if (code != 200) {
                        Common.handleError(response.get("code").toString(), data);
                    }
                    // This local schemaMap shadows the field; the field is only reached through
                    // this.schemaMap below.
                    List<Map<String, Object>> schemaMap = mapper.readValue(
                            data, typeListMap);
                    if (schemaMap != null) {
                        result = Lists.newArrayListWithCapacity(schemaMap.size());
                        // The cache is assigned before the fields are parsed. The list is then
                        // filled in place as each field is read, and dropped if one fails.
                        this.schema = result;
                        this.schemaMap = Maps.newHashMapWithExpectedSize(schemaMap.size());
                        for (Map<String, Object> fieldSchema : schemaMap) {
                            String fieldName = null;
                            EValueType valueType = null;
                            boolean updateable = false;
                            boolean required = false;
                            boolean isKey = false;
                            boolean hasParent = false;
                            if (fieldSchema.containsKey("name")) {
                                fieldName = fieldSchema.get("name").toString();
                            } else {
                                throw new JalvaliaException(
                                        EError.DATA_FORMAT_ERROR).add("name");
                            }

                            if (fieldSchema.containsKey("data_type")) {
                                // Enum.valueOf requires the exact constant name, so an unknown or
                                // differently cased data_type throws IllegalArgumentException,
                                // caught below.
                                valueType = Enum.valueOf(EValueType.class,
                                        fieldSchema.get("data_type").toString());
                            } else {
                                throw new JalvaliaException(
                                        EError.DATA_FORMAT_ERROR).add("data_type");
                            }

                            if (fieldSchema.containsKey("updateable")) {
                                // Boolean.parseBoolean on the text form is true only for "true"
                                // ignoring case; any other value, such as "yes", reads as false.
                                updateable = Boolean.parseBoolean(fieldSchema
                                        .get("updateable").toString());
                            } else {
                                throw new JalvaliaException(
                                        EError.DATA_FORMAT_ERROR).add("updateable");
                            }

                            if (fieldSchema.containsKey("required")) {
                                required = Boolean.parseBoolean(fieldSchema.get(
                                        "required").toString());
                            } else {
                                throw new JalvaliaException(
                                        EError.DATA_FORMAT_ERROR).add("required");
                            }
                            // has_parent is optional and honoured only when it is a JSON boolean;
                            // the string "true" is ignored and leaves the field without a parent.
                            if (fieldSchema.containsKey("has_parent") && (fieldSchema
                                    .get("has_parent") instanceof Boolean)){
                                hasParent = Boolean.parseBoolean(fieldSchema
                                        .get("has_parent").toString());
                            }

                            if (fieldSchema.containsKey("key") && (fieldSchema.get("key") instanceof Boolean)) {
                                // keyField names the field whose key entry is true; with several,
                                // the last such field in the response wins.
                                isKey = Boolean.parseBoolean(fieldSchema.get("key").toString());
                                if (isKey)
                                    this.keyField = fieldSchema.get("name").toString();
                            }
                            FieldMetadata metaData = new FieldMetadata(fieldName,
                                    valueType, required, updateable, isKey, hasParent);
                            this.schemaMap.put(metaData.getName(), metaData);
                            result.add(metaData);
                        }
                    } else {
                        throw new JalvaliaException(EError.UNKNOWN_ERROR);
                    }
                }
            } else {
                throw new JalvaliaException(EError.UNKNOWN_ERROR);
            }
        }catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            // a schema that failed part way is not kept, so the next call fetches it again
            this.schema = null;
            throw new JalvaliaException(EError.UNKNOWN_ERROR).add("http_code",
                    String.valueOf(response.get("code"))).add("exception",
                    e.getMessage());
        }
        return result;
    }

    /**
     * Loads the schema on first use; a field name absent from the schema throws DATA_FORMAT_ERROR
     * naming it.
     */
    @Override
    public FieldMetadata getFieldMetadata(String field) throws JalvaliaException {
        if (this.schema == null) {
            getSchema();
        }
        if(!schemaMap.containsKey(field)){
            throw new JalvaliaException(EError.DATA_FORMAT_ERROR).add(field);
        }
        return schemaMap.get(field);
    }

    /**
     * Every constant of Operation is returned.
     */
    @Override
    public IClientObjectType.Operation[] getOperations() {
        return Operation.values();
    }

    /**
     * Posts the file stream as multipart form data to the bulk URL for the chosen operation, with
     * the format in the query string, and returns the server's JSON reply as a map. Only CREATE,
     * UPDATE, UPSERT and DELETE are allowed; others throw UnsupportedOperationException.
     */
    @Override
    public Map<String, Object> bulkUpload(FileInputStream fis,String fileFormat, Operation operation) throws JalvaliaException {
        Map<String, Object> result = null;
        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        headers.put("Content-Type", "multipart/form-data");
        if (Strings.isNullOrEmpty(this.name)) {
            throw new JalvaliaException(EError.MISSING_FIELD).add("objectName");
        }
        if (Operation.CREATE != operation && Operation.UPDATE != operation && Operation.DELETE!=operation &&
                Operation.UPSERT != operation ) {
            throw new UnsupportedOperationException(
                    "Only create, update, upsert & delete operations are supported for this API.");
        }
        String pathUrl = null;
        // DELETE is reached by the last branch because the check above already excluded every
        // other operation.
        pathUrl = (Operation.CREATE == operation) ? Constants.getBulkCreateURL() :
                (Operation.UPDATE == operation) ? Constants.getBulkUpdateURL() :
                        (Operation.UPSERT == operation) ? Constants.getBulkUpsertURL() :Constants.getBulkDeleteURL();
        // A null fileFormat throws NullPointerException here; an empty one gets a message listing
        // acceptableFileFormats.
        if (fileFormat.isEmpty()) {
            throw new JalvaliaException(EError.
                    buildError(EError.GENERIC_ERROR_STRING,"File format cannot be empty, expecting one of " + acceptableFileFormats));
        }
        // The format as given must be in acceptableFileFormats, but the query string sends its
        // lower-cased form.
        if (!acceptableFileFormats.contains(fileFormat)) {
            throw new JalvaliaException(EError.
                    buildError(EError.GENERIC_ERROR_STRING,"File format "+fileFormat+" is not acceptable, only " + acceptableFileFormats+" are supported"));

        }
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
        // Guava's ImmutableMap rejects null values, so a null stream fails here with
        // NullPointerException before any request.
        ImmutableMap<String, Object> body = builder.put("file", fis).build();

        ServiceCall call = new ServiceCall(String.format(Session
                .getInstance().getAppUrl()
                + pathUrl, this.name)+"?format="+fileFormat.toLowerCase(), "POST", body, headers, false);
        Map<String, Object> response = call.executeRequest();
        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }
        int code = Integer.valueOf(response.get("code").toString());
        String data = response.get("response").toString();
        if (code != 200) {
            handleError(response.get("code").toString(), data);
        }
        try {
            Map<String, Object> returnMap = mapper.readValue(data,
                    typeMapStringObject);
            if (returnMap != null) {
                result = returnMap;
            } else {
                throw new JalvaliaException(EError.UNKNOWN_ERROR);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            throw new JalvaliaException(EError.UNKNOWN_ERROR).add("http_code",
                    response.get("code").toString()).add("exception",
                    e.getMessage());
        }
        return result;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getKeyField() {
        return keyField;
    }

    public ClientObjectType(){

    }

    public ClientObjectType(String name){
        this.name = name;
    }

    /**
     * Builds schemaMap from the supplied schema. With a null or empty list, buildSchemaMap goes to
     * getSchema instead; errors are printed rather than thrown, so the object may be left without
     * an index.
     */
    public ClientObjectType(String name,List<FieldMetadata> schema){
        this.name = name;
        this.schema = schema;
        try {
            buildSchemaMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty schema is handed to getSchema. A non-null empty list is returned from its
     * cache without a request, leaving schemaMap as it was. Otherwise the index is rebuilt from
     * the list, and a later duplicate name replaces an earlier one.
     */
    private void buildSchemaMap() throws JalvaliaException{
        if (this.schema == null || this.schema.isEmpty()) {
            getSchema();
        } else {
            schemaMap = Maps.newHashMapWithExpectedSize(this.schema.size());
            for (FieldMetadata meta : this.schema) {
                schemaMap
                        .put(meta.getName(), meta);
            }
        }
    }

    /**
     * Paging defaults: a negative start becomes 0 and a size of zero or less becomes 20, so start
     * -5 with size 0 is sent as start 0, size 20. The optional keys are added only when non-empty.
     */
    private Map<String, Object> buildCommonCriteria(int start, int size,
                                                    List<String> fieldList, List<String> orderFields,
                                                    String orderDirective, List<String> groupField) {
        Map<String, Object> map = Maps.newHashMap();
        map.put("start", (start >= 0) ? start : 0);
        map.put("size", (size > 0) ? size : 20);
        if (orderFields != null && !orderFields.isEmpty()) {
            map.put("order_field", orderFields);
        }
        if (!Strings.isNullOrEmpty(orderDirective)) {
            map.put("order_directive", orderDirective);
        }
        if (groupField != null && !groupField.isEmpty()) {
            map.put("group_field", groupField);
        }
        if (fieldList != null && !fieldList.isEmpty()) {
            map.put("fields", fieldList);
        }

        return map;
    }

    /**
     * Turns each FilterStatement into "field%20alias%20value", with spaces already encoded as %20.
     * Date values are formatted by DateUtils.format, and a null value drops the last part. For
     * example, field status, an operator whose alias is eq, and value open give
     * status%20eq%20open. A null or empty list yields an empty list.
     */
    private List<String> getTransformedFilter(List<FilterStatement> filters){
        List<String> result;
        if (filters != null && !filters.isEmpty()) {
            result = Lists.newArrayListWithCapacity(filters.size());
            StringBuilder builder;
            for (FilterStatement statement : filters) {
                String fval = null;
                if(statement.getValue()!=null){
                    if(statement.getValue()instanceof Date){
                        fval = DateUtils.format((Date) statement.getValue());
                    }else{
                        fval = statement.getValue().toString();
                    }
                }
                builder = new StringBuilder().append(statement.getField());
                builder.append("%20").append(statement.getOperator().getAlias());
                if(fval != null ){
                    builder.append("%20" + fval);
                }
                result.add(builder.toString());
            }
        }else{
            result = Collections.emptyList();
        }
        return result;
    }

    /**
     * Shared by every public search; the criteria map becomes query parameters and is also passed
     * as the call's body argument.
     */
    private List<IClientObject> search(Map<String, Object> map,
                                       boolean useCache) throws JalvaliaException {
        List<IClientObject> result = null;
        Map<String, Object> headers = buildHeaderMap(Session.getInstance()
                .getAuthToken());
        ServiceCall call = new ServiceCall(Utils.appendQueryParams(String.format(Session
                .getInstance().getAppUrl()
                + Constants.getSearchClientObject(), this.name), map),
                "GET", map, headers,
                useCache);
        Map<String, Object> response = call.executeRequest();
        if (response == null) {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }
        int code = Integer.valueOf(response.get("code").toString());
        String data = response.get("response").toString();
        if ((code == 204) || (code == 404)) {
            result = Collections.emptyList();
        } else {
            if (code != 200) {
                handleError(response.get("code").toString(), data);
            }
            result = parseClientObjects(response.get("code").toString(),
                    data);
        }
        return result;
    }

    /**
     * The body must be a JSON array of objects; each element is converted by parseClientObject. A
     * null parse gives an empty list, and any failure becomes UNKNOWN_ERROR tagged with the given
     * code.
     */
    private List<IClientObject> parseClientObjects(String code, String data)
            throws JalvaliaException {
        List<IClientObject> result = new ArrayList<IClientObject>();
        try {
            List<Map<String, Object>> list = mapper.readValue(data,
                    typeListMap);
            if (list != null) {
                for (Map<String, Object> map : list) {
                    result.add(parseClientObject(code, map));
                }
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            throw new JalvaliaException(EError.UNKNOWN_ERROR).add("http_code",
                    code).add("exception", e.getMessage());
        }
        return result;
    }

    /**
     * Copies the server map, converting values of DATE fields through DateUtils.checkAndConvert. A
     * null date value is left out of the copy altogether, while other nulls are kept. A null map
     * returns null.
     */
    private IClientObject parseClientObject(String code,
                                            Map<String, Object> map) throws JalvaliaException {
        IClientObject result = null;
        Map<String, Object> updatedMap = Maps.newHashMap();
        if (map != null) {
            try {
                for (String key : map.keySet()) {
                    // The schema is loaded on the first key only, and an empty map never triggers
                    // a fetch.
                    if(this.schema == null) {
                        getSchema();
                    }
                    if (schemaMap.containsKey(key)
                            && EValueType.DATE == schemaMap.get(key).getType()) {
                        if(map.get(key) == null){
                            continue;
                        }
                        updatedMap.put(key, DateUtils.checkAndConvert(map.get(key)));
                    } else {
                        updatedMap.put(key, map.get(key));
                    }
                }
                result = new ClientObject(this, updatedMap);
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
                throw new JalvaliaException(EError.UNKNOWN_ERROR).add("http_code",
                        code).add("exception", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Stored and carried through the Parcel; no other method shown here reads it.
     */
    public void setIdentityObject(boolean isIdentityObject) {
        this.isIdentityObject = isIdentityObject;
    }

    @Override
    public boolean isIdentityObject() {
        return isIdentityObject;
    }

    /**
     * Stored and carried through the Parcel; no other method shown here reads it.
     */
    public void setEnableOptimisticLocking(boolean isEnableOptimisticLocking) {
        this.isEnableOptimisticLocking = isEnableOptimisticLocking;
    }

    @Override
    public boolean isEnableOptimisticLocking() {
        return isEnableOptimisticLocking;
    }

    /**
     * When true, create and filterUpdate queue their data locally instead of sending it while the
     * device has no network.
     */
    public void setEnableOfflineSync(boolean isEnableOfflineSync) {
        this.isEnableOfflineSync = isEnableOfflineSync;
    }

    @Override
    public boolean isEnableOfflineSync() {
        return isEnableOfflineSync;
    }

    @Override
    public List<IClientObject> searchWithFilterStatement(int start, int size,
                                                         List<FilterStatement> filterStatements,
                                                         List<String> fieldList, List<String> orderFields,
                                                         String orderDirective, List<String> groupFields) throws JalvaliaException {
        return searchWithFilterStatement(start,size,filterStatements,fieldList,orderFields,orderDirective,groupFields,false);
    }

    /**
     * The filter key is always set, even to an empty list when no statements are given, and
     * overrides nothing else because the criteria map has no filter key.
     */
    @Override
    public List<IClientObject> searchWithFilterStatement(int start, int size,
                                                         List<FilterStatement> filterStatements,
                                                         List<String> fieldList, List<String> orderFields,
                                                         String orderDirective, List<String> groupFields,boolean useCache) throws JalvaliaException {
        List<IClientObject> result;
        Map<String, Object> criteria = buildCommonCriteria(start, size,
                fieldList, orderFields, orderDirective, groupFields);
        criteria.put("filter",getTransformedFilter(filterStatements));
        result = search(criteria,useCache);
        return result;
    }

    @Override
    @JsonIgnore // a query of the offline queue, not part of the type's JSON stored in it
    public Map<Integer,IClientObject> getFailedOfflineRecords() throws Exception{
        if(mContext==null){
            throw new Exception("Null context");
        }
        Map<Integer,IClientObject> output = Maps.newHashMap();
        String[] projection = { "_id", "request_id", "client_object_operation",
                "client_object_type", "client_object_data",
                "http_request_status"};
        String selection = "http_request_status=? AND client_object_type_name=?";
        String[] selectionArgs = { String.valueOf(400), getName()};
        Cursor cur = null;
        try {
            cur =   mContext.getContentResolver().query(OfflineSyncProvider.OFFLINE_SYNC_URI, projection,selection, selectionArgs, null);
            // No rows, a closed cursor or a null cursor all return an empty map.
            if(cur != null  && !cur.isClosed() && cur.getCount()>0){
                cur.moveToFirst();
                for (; !cur.isAfterLast(); cur.moveToNext()) {
                    String clientObject = cur.getString(cur.getColumnIndexOrThrow("client_object_data"));
                    String clientObjectType = cur.getString(cur.getColumnIndexOrThrow("client_object_type"));
                    int _id = cur.getInt(cur.getColumnIndexOrThrow("_id"));
                    int requestId = cur.getInt(cur.getColumnIndexOrThrow("request_id"));

                    Map<String, Object> values = null;
                    ClientObjectType type = null;
                    ObjectMapper objectMapper = Constants.getSafeMapper();

                    if (!Strings.isNullOrEmpty(clientObject)) {
                        values = objectMapper.readValue(clientObject, Map.class);
                    }
                    if (!Strings.isNullOrEmpty(clientObjectType)) {
                        type = objectMapper.readValue(clientObjectType, ClientObjectType.class);
                    }

                    ClientObject obj = new ClientObject(type,values);
                    //Set the id field by reflection
                    Field idField = FieldUtils.getField(obj.getClass(), "id", true);
                    if(idField == null){
                        Log.e(TAG,"id field unavailable/null from ClientObject");
                        // A ClientObject without an id field is skipped, so its row is absent from
                        // the output.
                        continue;
                    }
                    idField.set(obj,requestId);

                    output.put(_id, obj);
                }

            }
        }finally{
            if(cur != null){
                cur.close();
            }
        }
        return output;
    }

    /**
     * Rewrites the stored data of the given queue rows from each object's getData, resets their
     * status to PENDING and stamps request_time with the current milliseconds. Only failures are
     * returned, keyed by row id. Requested ids with no matching row produce no entry.
     */
    @Override
    public Map<Integer,String> updateFailedOfflineRecords(Map<Integer,IClientObject> updatedRecords){
        Objects.requireNonNull(mContext,"Null context");
        Map<Integer,String> failedObjects = Maps.newHashMap();
        String[] projection = { "_id", "client_object_type_name",
                "client_object_type", "client_object_data",
                "request_id", "request_time", "http_request_status"};
        // One placeholder per id; three ids give "_id IN (?,?,?)" with the ids as arguments in
        // keySet order.
        final StringBuilder selection = new StringBuilder("_id IN (");
        String[] selectionArgs = new String[updatedRecords.size()];
        int k = 0;
        for(Integer id:updatedRecords.keySet()){
            if(k > 0){
                selection.append(",");
            }
            selection.append("?");
            selectionArgs[k]=String.valueOf(id);
            k+=1;
        }
        selection.append(")");
        Cursor cur = null;
        try{
            cur =   mContext.getContentResolver().query(OfflineSyncProvider.OFFLINE_SYNC_URI, projection, selection.toString(), selectionArgs, null);
            if(cur == null){
                Log.e(TAG,"Content provider query resulted in a null cursor. Aborting operation");
                // A null cursor aborts the whole batch with an exception rather than reporting
                // per-row failures.
                throw new NullPointerException("Null cursor from database query operation");
            }
            if(cur.getCount() > 0) {
                // The ContentValues and the one-element argument array are reused for every row;
                // clear() keeps values from one row out of the next.
                ContentValues values = new ContentValues();
                cur.moveToFirst();
                String[] cidSelectionArgs = new String[1];
                for (; !cur.isAfterLast(); cur.moveToNext()) {
                    int oid = -1;
                    try{
                        oid = cur.getInt(cur.getColumnIndexOrThrow("_id"));
                        IClientObject obj = updatedRecords.get(oid);

                        if(obj == null){
                            Log.e(TAG,"Null client object for record with id "+oid);
                            failedObjects.put(oid,"Null client object");
                            continue;
                        }

                        String data = Constants.getSafeMapper().writeValueAsString(obj.getData());

                        values.clear();
                        values.put("client_object_data", data);
                        values.put("http_request_status", "PENDING");
                        values.put("request_time", String.valueOf(new Date().getTime()));
                        
                        String toDelete = "_id=?";
                        cidSelectionArgs[0] = String.valueOf(oid);
                        int updated = mContext.getContentResolver().update(OfflineSyncProvider.OFFLINE_SYNC_URI, values, toDelete, cidSelectionArgs);
                        // Exactly one updated row counts as success; zero or more than one is
                        // recorded as a failure.
                        if (updated == 1) {
                            Log.i(TAG, "Write to storage successful for UPDATE operation. Update on record with id "+oid+" succeeded");
                        } else {
                            Log.e(TAG,"Update on record with id "+oid+" failed");
                            failedObjects.put(oid,"Update failed with an unknown reason");
                        }
                    }catch(Exception ex){
                        //Record the failure and let the rest continue
                        Log.e(TAG,"Failed to update record with id "+oid,ex);
                        // oid is still -1 when reading the _id column itself failed.
                        failedObjects.put(oid,ex.getMessage());
                    }
                }
            } else {
                Log.e(TAG,"No records found to be updated");
            }
        }finally{
            if(cur != null){
                cur.close();
            }
        }
        return failedObjects;
    }

    @Override
    public Map<Integer,String> removeOfflineRecords(Set<Integer> records)throws Exception{
        if(mContext==null){
            throw new Exception("Null context");
        }
        Map<Integer,String> output = Maps.newHashMap();
        String itemSelect = "_id=? AND client_object_type_name=?";
        String[] selectionArgs = new String[2];
        for(Integer item:records){
            String msg = "An exception occurred while deleting record "+item;
            try{
                selectionArgs[0]=String.valueOf(item);
                selectionArgs[1]= getName();
                Integer deletedCount = mContext.getContentResolver().delete(OfflineSyncProvider.OFFLINE_SYNC_URI, itemSelect , selectionArgs);
                //Record the records that could not be deleted
                if(deletedCount!=1){
                    output.put(item,msg);
                }
            }catch(Exception ex){
                Log.e(TAG,"Delete for "+item+" failed with message "+ex.getMessage(),ex);
                output.put(item,ex.getMessage());
            }
        }
        return output;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.keyField);
        dest.writeList(this.schema);
        dest.writeMap(this.schemaMap);
        dest.writeByte((byte) (this.isIdentityObject ? 1 : 0));
        dest.writeByte((byte) (this.isEnableOptimisticLocking ? 1 : 0));
        dest.writeByte((byte) (this.isEnableOfflineSync ? 1 : 0));
    }

    /**
     * Performs data level validations
     */
    public void validateInputs(Map<String,Object> inputs, Operation operation) throws JalvaliaException{
        // Loads the schema and index if needed, then on CREATE fails with MISSING_REQUIRED_FIELD
        // for a required non-key field that is absent or null. HashSet order decides which one is
        // reported first. Each input key found in the schema is then checked by operation and
        // type; unknown keys pass through for the server to judge.
        if(schema == null){
            getSchema();
        }
        if(schemaMap == null || schemaMap.isEmpty()){
            buildSchemaMap();
        }
        //check for required fields
        Set<String> requiredMissingFields = new HashSet<>();
        for (FieldMetadata meta:schema){
            //If required & not a key
            if(meta.isRequired() && operation == Operation.CREATE && !meta.isKey()) {
                requiredMissingFields.add(meta.getName());
            }
        }
        for(String requiredField:requiredMissingFields){
            if(!inputs.containsKey(requiredField) || inputs.get(requiredField) == null){
                throw new JalvaliaException(EError
                        .buildError(EError.MISSING_REQUIRED_FIELD,
                                requiredField,getName()));
            }
        }

        for (String key:inputs.keySet()) {
            FieldMetadata meta = schemaMap.get(key);
            //If we have schema, otherwise let the call go through, server will handle
            if(meta !=null) {
                switch (operation) {
                    case UPDATE:
                        if (!meta.isUpdateable()) {
                            throw new JalvaliaException(EError
                                    .buildError(EError.INVALID_INPUT,
                                            key,getName()));
                        }
                        break;
                    case CREATE:
                        // Keys come from inputs, so only a null value trips this; it catches
                        // required key fields, which the earlier loop skips.
                        if ((meta.isRequired())
                                && (!inputs.containsKey(key) || inputs
                                .get(key) == null)) {
                            throw new JalvaliaException(EError.MISSING_REQUIRED_FIELD)
                                    .add(key).add(getName());
                        } else if (!meta.isKey()) {
                            if ((!inputs.containsKey(key) && inputs.get(key) != null)) {
                                throw new JalvaliaException(EError.DATA_FORMAT_ERROR)
                                        .add(key);
                            }
                        }
                        //If parent Id
                        if(meta.hasParent() && inputs.containsKey(key) &&
                                meta.getType().equals(EValueType.NUMERIC)){
                            if(!StringUtils.isNumeric(inputs.get(key).toString())){
                                throw new JalvaliaException(EError
                                        .buildError(EError.INVALID_INPUT,
                                                inputs.get(key),key));
                            }
                            // Digit strings beyond the int range throw NumberFormatException here
                            // rather than a JalvaliaException.
                            if(Integer.parseInt(inputs.get(key).toString()) <1){
                                throw new JalvaliaException(EError
                                        .buildError(EError.INVALID_INPUT,
                                                inputs.get(key),key));
                            }
                        }
                        break;

                        default:break;
                }
                // Applies to every operation: DATE values must be a Date or Long (a null value
                // fails too), and FILE values an InputStream or byte array, else
                // DATA_FORMAT_ERROR.
                if (meta.getType() == EValueType.DATE) {
                    if (!(inputs.get(key) instanceof Date) && !(inputs.get(key) instanceof Long)) {
                        throw new JalvaliaException(EError.DATA_FORMAT_ERROR)
                                .add(key);
                    }
                } else if (meta.getType() == EValueType.FILE) {
                    if (!(inputs.get(key) instanceof InputStream) && !(inputs.get(key) instanceof byte[])) {
                        throw new JalvaliaException(EError.DATA_FORMAT_ERROR)
                                .add(key);
                    }
                }
            }
        }
    }

    /**
     * Returns a copy of the caller's map, leaving the original untouched, with DATE fields turned
     * into DateUtils.format strings; for example Long 0 becomes new Date(0) formatted. Non-date
     * fields and keys unknown to the schema pass unchanged, and a DATE value that is neither Date
     * nor Long throws DATA_FORMAT_ERROR.
     */
    public Map<String, Object> getTransformedInput(Map<String, Object> updateValues) throws JalvaliaException {
        Map<String,Object> result = Maps.newHashMap(updateValues);
        if (schema == null) {
            getSchema();
        }
        // Replacing the value of an existing key is not a structural change to the HashMap, so
        // iterating its keySet while putting the formatted dates does not throw
        // ConcurrentModificationException.
        for (String key : result.keySet()) {
            FieldMetadata meta = schemaMap.get(key);
            //If schema can be found, if not field may not have yet been set up on the server
            if (meta != null) {
                if (meta.getType() == EValueType.DATE) {
                    //Dates may be given as java.util.Date or as milliseconds
                    if(!(result.get(key) instanceof Date) && !(result.get(key) instanceof Long)){
                        throw new JalvaliaException(EError.DATA_FORMAT_ERROR)
                                .add(key);
                    }
                    Date date = null;
                    if(meta.getType() == EValueType.DATE && (result.get(key)instanceof Date) ){
                        date = (Date)result.get(key);
                    }else if(meta.getType() == EValueType.DATE && (result.get(key) instanceof Long)){
                        // The Long is read as epoch milliseconds.
                        date = new Date(Long.parseLong(result.get(key).toString()));
                    }else{
                        continue;
                    }
                    result.put(key, DateUtils.format(date));
                }
            }
        }
        return result;
    }
}
