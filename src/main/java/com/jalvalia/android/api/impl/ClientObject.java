package com.jalvalia.android.api.impl;

import com.google.common.base.Strings;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.IClientObject;
import com.jalvalia.android.api.IClientObjectType;
import com.jalvalia.android.api.IPoll;
import com.jalvalia.android.utils.Constants;
import com.jalvalia.android.utils.EError;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class ClientObject.
 */
public class ClientObject extends Common implements IClientObject {

    /* (non-Javadoc)
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
    public static final Parcelable.Creator<ClientObject> CREATOR = new Parcelable.Creator<ClientObject>()
    {
        // Rebuilds an instance through the Parcel constructor, which must read fields in the same
        // order writeToParcel writes them.
        public ClientObject createFromParcel(Parcel in)
        {
            return new ClientObject(in);
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        public ClientObject[] newArray(int size)
        {
            return new ClientObject[size];
        }
    };
    /**
     * The Constant TAG.
     */
    private static final String TAG = ClientObject.class.getSimpleName();
    /**
     * The data.
     */
    private Map<String, Object> data;
    /**
     * The type.
     */
    private ClientObjectType type;
    /**
     * The id.
     */
    private Object id;

    /**
     * The eTag - optimistic locking.
     */
    private String ETag;

    /**
     * Instantiates a new client object.
     *
     * @param type the type
     */
    public ClientObject(ClientObjectType type)
    {
        super();
        this.type = type;
        // Objects built only from a type start with an empty map and a null id; update and remove
        // refuse them because they require an id.
        this.data = new HashMap<>();
    }

    /**
     * Instantiates a new client object.
     *
     * @param type the type
     * @param data the data
     */
    public ClientObject(ClientObjectType type, Map<String, Object> data)
    {
        this(type);
        // The caller's map itself is kept, not a copy, so later changes to that map show through
        // getData().
        this.data = data;
        // The id comes from the type's key field; if that key is absent the id stays null.
        if (data.containsKey(type.getKeyField()))
        {
            this.id = data.get(type.getKeyField());
        }
    }

    /**
     * Instantiates a new client object.
     *
     * @param in the in
     */
    @SuppressWarnings("unchecked")
    public ClientObject(Parcel in)
    {
        // Reads follow the write order in writeToParcel: id, data, type, ETag. Changing one side
        // without the other misreads the parcel.
        id = in.readValue(ClientObject.class.getClassLoader());
        data = new HashMap<>();
        in.readMap(data, ClientObject.class.getClassLoader());
        type = in.readParcelable(ClientObject.class.getClassLoader());
        ETag = in.readString();
    }

    /**
     * Describe contents.
     *
     * @return the int
     * @see android.os.Parcelable#describeContents()
     */

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Gets the data.
     *
     * @return the data
     * @see com.jalvalia.android.api.IClientObject#getData()
     */
    @Override
    public Map<String, Object> getData()
    {
        return data;
    }

    /**
     * Gets the ETag.
     *
     * @return the ETag
     * @see IClientObject#getETag()
     */
    @Override
    public String getETag() {
        return ETag;
    }

    /**
     * Gets the id.
     *
     * @return the id
     * @see com.jalvalia.android.api.IClientObject#getId()
     */
    @Override
    public Object getId()
    {
        return id;
    }

    /**
     * Gets the polls associated with this ClientObject.
     *
     * @return the polls
     * @throws com.jalvalia.android.api.JalvaliaException the jalvalia exception
     * @see com.jalvalia.android.api.IClientObject#getPolls()
     */
    @Override
    public List<IPoll> getPolls() throws JalvaliaException
    {
        // Validate Authorization Token.
        String token = Session.getInstance().getAuthToken();
        Map<String, Object> paramsMap = buildHeaderMap(token);

        if (paramsMap.isEmpty() || !paramsMap.containsKey("Authorization") || paramsMap.get("Authorization") == null)
        {
            throw new JalvaliaException(EError.MISSING_FIELD).add("Authorization Token");
        }

        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("object", getType().getName());
        // The id is sent only when it is non-null and Strings.isNullOrEmpty is false for its text; otherwise the
        // query carries just the type name and the user flag.
        if (getId() != null && !Strings.isNullOrEmpty(getId().toString()))
        {
            queryParams.put("object_id", getId());
        }
        queryParams.put("user", true);

        // Call the poll service.
        ServiceCall sc = new ServiceCall(Utils.appendQueryParams(Session.getInstance().getAppUrl() + Constants.getPollUrl(), queryParams), "GET", null, paramsMap, true);
        Map<String, Object> response = sc.executeRequest();
        if (response == null)
        {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }
        int responseCode = Integer.parseInt(response.get("code").toString());
        String responseBody = response.get("response").toString();

        // Both 204 and 404 mean no polls here and give an empty list rather than an error.
        if (responseCode == 204 || responseCode == 404)
        {
            return Collections.emptyList();
        }
        else if (responseCode != 200) {
            // Any other non-200 status goes to handleError with the raw body; if that call
            // returns, parsing below still runs.
            handleError(response.get("code").toString(), responseBody);
        }

        try
        {
            // The body is read as an object whose values are lists of maps, looked up under the
            // keys open and responded.
            Map<String, List<Map<String,Object>>> responseMap = mapper.readValue(responseBody, typeMapListStringObject);

            if (responseMap == null)
            {
                throw new JalvaliaException(EError.UNKNOWN_ERROR);
            }
            List<Map<String, Object>> openList = responseMap.get("open");
            List<Map<String,Object>> respondedList = responseMap.get("responded");
            // Open polls come first, then responded ones; the boolean given to Poll marks which
            // list each came from. A missing or empty list adds nothing.
            ArrayList<IPoll> pollList = new ArrayList<>();

            if (openList != null && !openList.isEmpty())
            {
                for (Map<String, Object> poll:openList)
                {
                    pollList.add(new Poll(poll,false));
                }
            }
            if (respondedList != null && !respondedList.isEmpty())
            {
                for (Map<String, Object> poll:respondedList)
                {
                    pollList.add(new Poll(poll,true));
                }
            }
            return pollList;
        }
        catch(Exception ex)
        {
            // Every failure in the try block, including the UNKNOWN_ERROR thrown for a null parse
            // result, is rethrown as UNKNOWN_ERROR carrying the status code and message.
            Log.e(getClass().getSimpleName(),ex.getMessage(),ex);
            throw new JalvaliaException(EError.UNKNOWN_ERROR).add("code", response.get("code").toString()).add("exception",ex.getMessage());
        }
    }

    /**
     * Gets the type.
     *
     * @return the type
     * @see com.jalvalia.android.api.IClientObject#getType()
     */
    @Override
    public IClientObjectType getType()
    {
        return type;
    }

    /**
     * Removes this client object.
     *
     * @return true, if successful
     * @throws com.jalvalia.android.api.JalvaliaException the jalvalia exception
     * @see com.jalvalia.android.api.IClientObject#remove()
     */
    @Override
    public boolean remove() throws JalvaliaException
    {
        String token = Session.getInstance().getAuthToken();
        Map<String, Object> paramsMap = buildHeaderMap(token);
        String ClientObjectJson;
        // Without an id there is nothing to address on the server, so MISSING_FIELD is thrown
        // before any request.
        if (id != null)
        {
            Context context = ((Session)Session.getInstance()).getApplicationContext();
            // Taken only when a context exists, the network is down and the type allows offline
            // sync; the delete is queued to storage and reported as success.
            if (context != null
                && !Utils.isNetworkAvailable(context)
                && getType().isEnableOfflineSync())
            {
                Utils.writeObjectToStorage(this.data, (ClientObjectType) this.getType(), IClientObjectType.Operation.DELETE, this.id.toString());
                Log.e(TAG, OFFLINE_ERROR_MESSAGE);
                return true;
            }

            // The URL template is filled with the type name, then the id as text.
            ServiceCall sc = new ServiceCall(String.format(Session.getInstance().getAppUrl() + Constants.getDeleteClientObject(), type.getName(), String.valueOf(id)), "DELETE", null, paramsMap, false);

            Map<String, Object> responseMap = sc.executeRequest();
            if (responseMap == null)
            {
                throw new JalvaliaException(EError.UNKNOWN_ERROR);
            }
            int responseCode = Integer.parseInt(responseMap.get("code").toString());
            ClientObjectJson = responseMap.get("response").toString();
            if (responseCode != 200)
            {
                handleError(responseMap.get("code").toString(), ClientObjectJson);
            }
        }
        else
        {
            throw new JalvaliaException(EError.MISSING_FIELD).add("id");
        }
        return true;
    }

    /**
     * Sets the ETag.
     *
     * @param ETag the etag to set
     * @see IClientObject#setETag(String)
     */
    @Override
    public void setETag(String ETag) {
        this.ETag = ETag;
    }

    /**
     * Update.
     *
     * @param dataMap the data map
     * @return true, if successful
     * @throws com.jalvalia.android.api.JalvaliaException the jalvalia exception
     * @see com.jalvalia.android.api.IClientObject#update(Map)
     */
    @Override
    public boolean update(Map<String, Object> dataMap) throws JalvaliaException
    {
        // A null or empty map is rejected before the id or the network is checked.
        if (dataMap == null || dataMap.isEmpty())
        {
            throw new JalvaliaException(EError.MISSING_FIELD).add("ClientObject");
        }

        if (this.id == null)
        {
            throw new JalvaliaException(EError.buildError(EError.MISSING_REQUIRED_FIELD,"KEY",type.getName()));
        }

        Context context = ((Session)Session.getInstance()).getApplicationContext();
        // When offline sync applies, the changes are queued and true is returned; this path
        // returns before validateInputs, so the queued map is not checked against the schema here.
        if (context != null
                && !Utils.isNetworkAvailable(context)
                && getType().isEnableOfflineSync()) {
            Utils.writeObjectToStorage(dataMap, this.type, IClientObjectType.Operation.UPDATE, this.id.toString());
            Log.e(TAG, OFFLINE_ERROR_MESSAGE);
            return true;
        }

        //validate against schema
        type.validateInputs(dataMap, IClientObjectType.Operation.UPDATE);


        // Build the request headers.
        String token = Session.getInstance().getAuthToken();
        Map<String, Object> paramsMap = buildHeaderMap(token);
        paramsMap.put("Content-Type", APPLICATION_JSON);

        // If-Match is sent only when the type enables optimistic locking and Strings.isNullOrEmpty is false for the
        // stored ETag; otherwise the update carries no precondition.
        if (getType().isEnableOptimisticLocking()) {
            if (!Strings.isNullOrEmpty(getETag()))
                paramsMap.put("If-Match", getETag());
        }

        // Call the service.
        ServiceCall sc = new ServiceCall(String.format(Session.getInstance().getAppUrl() + Constants.getUpdateClientObject(), type.getName(), String.valueOf(this.id)), "POST", type.getTransformedInput(dataMap), paramsMap, false);
        Map<String, Object> responseMap = sc.executeRequest();
        if (responseMap == null)
        {
            throw new JalvaliaException(EError.UNKNOWN_ERROR);
        }
        int responseCode = Integer.parseInt(responseMap.get("code").toString());
        String ClientObjectJson = responseMap.get("response").toString();
        if (responseCode != 200)
        {
            handleError(responseMap.get("code").toString(), ClientObjectJson);
        }
        return true;
    }

    /**
     * Write to parcel.
     *
     * @param parcel the parcel
     * @param i      the i
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Write order must match the Parcel constructor: id, data, type, ETag.
        parcel.writeValue(id);
        parcel.writeMap(data);
        parcel.writeParcelable(type, 0);
        parcel.writeString(ETag);
    }
}
