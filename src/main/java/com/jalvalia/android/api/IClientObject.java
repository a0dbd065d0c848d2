/*
 * Declares one record's view: its data map, id, type and ETag. Update and remove report success as
 * a boolean. It extends Parcelable so a record can be written into a Parcel.
 */
package com.jalvalia.android.api;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * One record of a client object type.
 */
public interface IClientObject extends Parcelable {

    Map<String, Object> getData();
    String getETag();
    Object getId();
    List<IPoll> getPolls() throws JalvaliaException;
    IClientObjectType getType();
    boolean remove() throws JalvaliaException;
    void setETag(String ETag);
    boolean update(Map<String, Object> dataMap) throws JalvaliaException;
}
