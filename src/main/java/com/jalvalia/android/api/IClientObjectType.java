/*
 * Declares what a caller can do with one object type: create, read, list and search its records,
 * follow relations, fetch binary fields, count, bulk upload, and handle writes that failed while
 * offline. Paging is by start and size, and the overloads add field lists, ordering, grouping and
 * a cache flag. Filters come either as a field-to-value map or as FilterStatement objects that
 * also carry an operator. The schema and flags such as the key field, optimistic locking and
 * offline sync describe the type itself.
 */
package com.jalvalia.android.api;

import com.jalvalia.android.FilterStatement;
import com.jalvalia.android.api.listeners.OnImageDownload;
import com.jalvalia.android.impl.FieldMetadata;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One server-side object type: its schema and the records kept under it.
 */
public interface IClientObjectType {

    /** The writes a type allows, also kept by name in the offline queue. */
    enum Operation { CREATE, UPDATE, DELETE, UPSERT }

    IClientObject create(Map<String, Object> map) throws JalvaliaException;
    /**
     * Takes both the new values and a filter map, unlike IClientObject.update, which acts on a
     * single record.
     */
    boolean filterUpdate(Map<String, Object> updateValues, Map<String, Object> filterMap) throws JalvaliaException;
    List<IClientObject> getRelatedObjects(String id, String relatedObjectName) throws JalvaliaException;
    List<IClientObject> getRelatedObjects(String id, String relatedObjectName, List<String> fieldsList, int start, int size) throws JalvaliaException;
    /**
     * The widest related-objects overload, and the only one that takes query params and
     * FilterStatement filters alongside paging, the field list and the cache flag.
     */
    List<IClientObject> getRelatedObjects(String id, String relatedObjectName, int start, int size, boolean useCache, List<String> fieldsList, Map<String, Object> params,List<FilterStatement> filters) throws JalvaliaException;
    IClientObject addRelated(String taskId, String relatedObjName, Map<String, Object> addedValues) throws JalvaliaException;
    IClientObject get(Object id) throws JalvaliaException;
    IClientObject get(Object id, boolean useCache) throws JalvaliaException;
    List<IClientObject> list(int start, int size, List<String> fieldList) throws JalvaliaException;
    List<IClientObject> list(int start, int size, List<String> fieldList, boolean useCache) throws JalvaliaException;
    List<IClientObject> search(int start, int size, Map<String, Object> filterMap, List<String> fieldList) throws JalvaliaException;
    /**
     * orderFields name the sort fields and orderDirective is passed as a free string; the later
     * overloads add groupFields and then useCache.
     */
    List<IClientObject> search(int start, int size, Map<String, Object> filterMap, List<String> fieldList, List<String> orderFields, String orderDirective) throws JalvaliaException;
    List<IClientObject> search(int start, int size, Map<String, Object> filterMap, List<String> fieldList, List<String> orderFields, String orderDirective, List<String> groupFields) throws JalvaliaException;
    List<IClientObject> search(int start, int size, Map<String, Object> filterMap, List<String> fieldList, List<String> orderFields, String orderDirective, List<String> groupFields, boolean useCache) throws JalvaliaException;
    List<IClientObject> search(int start, int size, Map<String, Object> filterMap, List<String> fieldList, boolean useCache) throws JalvaliaException;
    List<IClientObject> searchByLocation(double latitude, double longitude, int distance, boolean useCache) throws JalvaliaException;
    List<IClientObject> searchByLocation(double latitude, double longitude, int distance) throws JalvaliaException;
    /**
     * The stream variants return the bytes directly, while downloadBinaryField hands them to
     * OnImageDownload.onDownloadResult.
     */
    InputStream getInputStreamForBinaryField(Object id) throws JalvaliaException;
    InputStream getInputStreamForBinaryField(Object id, Map<String, Object> filters, boolean retry) throws JalvaliaException;
    void downloadBinaryField(Object id, OnImageDownload listener) throws JalvaliaException;
    void downloadBinaryField(Object id, Map<String, Object> filters, OnImageDownload listener, boolean retry) throws JalvaliaException;
    /**
     * The only download variant that takes a useCache flag instead of retry.
     */
    void downloadBinaryFieldOnMain(Object id, Map<String, Object> params, OnImageDownload listener, boolean useCache) throws JalvaliaException;
    boolean remove(Map<String, Object> filterMap) throws JalvaliaException;
    Integer getCount(Map<String, Object> filterMap) throws JalvaliaException;
    List<FieldMetadata> getSchema() throws JalvaliaException;
    FieldMetadata getFieldMetadata(String field) throws JalvaliaException;
    /**
     * Lists the Operation values this type permits.
     */
    IClientObjectType.Operation[] getOperations();
    /**
     * Pairs a file stream and its format name with one Operation and returns a result map.
     */
    Map<String, Object> bulkUpload(FileInputStream fis,String fileFormat, Operation operation) throws JalvaliaException;
    String getName();
    String getKeyField();
    boolean isIdentityObject();
    boolean isEnableOptimisticLocking();
    boolean isEnableOfflineSync();
    /**
     * These two overloads take FilterStatement objects in place of the filter map that search
     * uses.
     */
    List<IClientObject> searchWithFilterStatement(int start, int size, List<FilterStatement> filterStatements, List<String> fieldList, List<String> orderFields, String orderDirective, List<String> groupFields) throws JalvaliaException;
    List<IClientObject> searchWithFilterStatement(int start, int size, List<FilterStatement> filterStatements, List<String> fieldList, List<String> orderFields, String orderDirective, List<String> groupFields,boolean useCache) throws JalvaliaException;
    /**
     * Failed offline records are keyed by Integer; updateFailedOfflineRecords and
     * removeOfflineRecords take those same keys back and map each one to a String result.
     */
    Map<Integer,IClientObject> getFailedOfflineRecords() throws Exception;
    Map<Integer,String> updateFailedOfflineRecords(Map<Integer,IClientObject> updatedRecords);
    Map<Integer,String> removeOfflineRecords(Set<Integer> records)throws Exception;
}
