/*
 * Represents a poll built from a parsed JSON map, sends its reads and answers to the server, and
 * is passed between Android components as a Parcelable. The map constructor fills each field from
 * an optional key and creates PollChoice children that point back to this poll. getPollResults and
 * postPollAnswer follow the same path: get an auth header from the Session singleton, fail before
 * any network call if it is missing, build a URL from the app URL and the encoded title, run a
 * ServiceCall and map its status code. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.jalvalia.android.api.impl;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import org.apache.commons.lang3.math.NumberUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalvalia.android.api.EPollType;
import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.api.IClientObjectType;
import com.jalvalia.android.api.IPoll;
import com.jalvalia.android.api.IPollChoice;
import com.jalvalia.android.utils.Constants;
import com.jalvalia.android.utils.DateUtils;
import com.jalvalia.android.utils.EError;


import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation class
 * 
 */
public class Poll extends Common implements IPoll, Parcelable {
	/**
	 * Stays null when the map has no "poll_id"; equals then returns false even against the same
	 * instance.
	 */
	private Long id;
	private String title;
	private boolean answered;
	private Date startTime;
	private Date endTime;
	private String objectId;
	/**
	 * Null when the map has no "choices" key; after a Parcel round trip it is an empty list
	 * instead.
	 */
	private List<IPollChoice> choices;
	private EPollType type;
	private IClientObjectType objectType;

	/**
	 * Constructs a Poll from information in a Map
	 * @param jsonMap The Poll info in a
	 * Map<String,Object> object
	 */
	public Poll(Map<String, Object> jsonMap) {
		// Polls built this way start unanswered.
		this(jsonMap, false);
	}

	/**
	 * Constructs a Poll from information in a Map
	 * @param jsonMap The Poll info in a
	 * Map<String,Object> object
	 * @param answered the answered state
	 */
	public Poll(Map<String, Object> jsonMap, boolean answered) {
		// Each key is optional and a missing key leaves its field null; a key that is present with
		// a null value makes toString throw NullPointerException.
		if (jsonMap.containsKey("title"))
			this.title = jsonMap.get("title").toString();
		if (jsonMap.containsKey("type"))
			this.type = EPollType.valueOf(jsonMap.get("type").toString());
		if (jsonMap.containsKey("poll_id"))
			this.id = Long.parseLong(jsonMap.get("poll_id").toString());
		if (jsonMap.containsKey("choices")) {
			// Unchecked cast: "choices" must be a list of maps, or a ClassCastException occurs
			// while iterating.
			List<Map<String, Object>> jsonChoices = (List<Map<String, Object>>) jsonMap.get("choices");
			this.choices = Lists.newArrayListWithCapacity(jsonChoices.size());
			for (Map<String, Object> jsonChoice : jsonChoices) {
				// Each choice gets this poll as its parent, which postPollAnswer later compares
				// against.
				this.choices.add(new PollChoice(this, jsonChoice));
			}
		}
		if (jsonMap.containsKey("object"))
			this.objectType = new ClientObjectType(jsonMap.get("object").toString());
		if (jsonMap.containsKey("object_id"))
			this.objectId = jsonMap.get("object_id").toString();
		// The flag can only be raised here; otherwise it keeps the default false.
		if (answered)
			this.setAnswered(true);
		// A bad timestamp is only logged, and the remaining times stay null; if start_time fails,
		// end_time is never parsed.
		try {
			if (jsonMap.containsKey("start_time"))
				this.startTime = DateUtils.parseTimestamp(jsonMap.get("start_time").toString());
			if (jsonMap.containsKey("end_time"))
				this.endTime = DateUtils.parseTimestamp(jsonMap.get("end_time").toString());
		} catch (Exception e) {
			Log.wtf(Poll.class.getCanonicalName(), e);
		}
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#equals(IPoll)
	 */
	public boolean equals(IPoll other) {
		// Overloads equals for IPoll arguments; it is not used by collections that call
		// equals(Object).
		if (other == null)
			return false;
		if (getClass() != other.getClass())
			return false;
		Poll otherV = (Poll) other;
		if (this.id == null || otherV.id == null)
			return false;
		// This runs after the null-id check, so an instance without an id is not equal to itself.
		if (this == other)
			return true;
		return id.equals(otherV.id);
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#getPollResults(boolean)
	 */
	@Override
	public Map<String, Integer> getPollResults(boolean anonymous) throws JalvaliaException {
		// buildHeaderMap and handleError come from the superclass; only the presence of
		// "Authorization" is checked here.
		Map<String, String> headerParams = buildHeaderMap(Session.getInstance().getAuthToken());

		if (headerParams.isEmpty() || !headerParams.containsKey("Authorization") || headerParams.get("Authorization") == null) {
			throw new JalvaliaException(EError.MISSING_FIELD).add("Authorization Token");
		}

		try {
			// URLEncoder uses form encoding, so "My Poll" becomes "My+Poll", and the replace turns
			// it into "My%20Poll" for use in a path. A null title throws and is wrapped as
			// UNEXPECTED_ERROR.
			String encodedTitle = URLEncoder.encode(title, "UTF-8");
			encodedTitle = encodedTitle.replace("+", "%20");
			ServiceCall svcCall = new ServiceCall(Session.getInstance().getAppUrl() + String.format(Constants.getPollResultsURL(), encodedTitle),
					"GET", null, headerParams, anonymous);
			Map<String, Object> resultMap = svcCall.executeRequest();
			if (resultMap == null)
				throw new JalvaliaException(EError.UNKNOWN_ERROR);
			// The ServiceCall result must contain "code" and "response" entries; a missing one
			// throws NullPointerException, which is wrapped below.
			final int code = Integer.valueOf(resultMap.get("code").toString());
			String response = resultMap.get("response").toString();
			// No results is not treated as an error: the caller gets an empty, immutable map.
			if (code == 204 || code == 404) // not found
				return Collections.emptyMap();
			// If handleError returns without throwing, parsing continues with the response body.
			if (code != 200)
				handleError(resultMap.get("code").toString(), response);
			Map<String, Object> results = mapper.readValue(response, typeMapStringObject);
			Map<String, Integer> choices = new HashMap<String, Integer>();
			if (results != null) {
				for (String key : results.keySet()) {
					// Only values written as plain digits are kept. {"yes":"3","no":null,"x":"-1"}
					// gives {"yes":3}. A digit string larger than an int throws
					// NumberFormatException.
					if (results.get(key) != null && NumberUtils.isDigits(results.get(key).toString()))
						choices.put(key, Integer.parseInt(results.get(key).toString()));
				}
			}
			return choices;
		} catch (Exception e) {
			// A JalvaliaException is rethrown as is; any other exception becomes UNEXPECTED_ERROR
			// with its message.
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
			if (e instanceof JalvaliaException)
				throw (JalvaliaException) e;
			throw new JalvaliaException(EError.UNEXPECTED_ERROR).add("exception", e.getLocalizedMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#postPollAnswer(java.util.List)
	 */
	@Override
	public boolean postPollAnswer(List<IPollChoice> pollChoices) throws JalvaliaException {
		if (pollChoices == null || pollChoices.isEmpty()) {
			throw new JalvaliaException(EError.MISSING_INPUT).add("Poll choice list may not be empty or null");
		}
		// A choice from another poll is only logged and is still sent in the request.
		for (IPollChoice choice : pollChoices)
			if (!choice.getPoll().equals(this)) {
				Log.wtf(Poll.class.getCanonicalName(), this + ", that:" + choice.getPoll().toString());
			}
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> headerParams = buildHeaderMap(Session.getInstance().getAuthToken());

		if (headerParams.isEmpty() || !headerParams.containsKey("Authorization") || headerParams.get("Authorization") == null) {
			throw new JalvaliaException(EError.MISSING_FIELD).add("Authorization Token");
		}
		/*
		 * POST request with the following structure:
		 * {
		 * 	"poll_choice_id": [4,5,6],
		 * 	"text_4","textvalue" // only for word cloud, where n is poll_choice_id
		 * }
		 */
		final boolean wordCloud = this.getType() == EPollType.WORD_CLOUD;
		// Order follows the input list, and duplicate choices give duplicate ids.
		final List<Long> choiceIds = Lists.newArrayListWithCapacity(pollChoices.size());
		for (IPollChoice choice : pollChoices) {
			choiceIds.add(choice.getId());
			// For example, a word cloud choice 4 answered "blue" adds "text_4":"blue" next to
			// "poll_choice_id":[4]; other poll types send ids only.
			if (wordCloud && !Strings.isNullOrEmpty(choice.getWordCloudResponse()))
				params.put("text_" + choice.getId(), choice.getWordCloudResponse());
		}
		params.put(PollChoice.POLL_CHOICE_ID, choiceIds);

		try {
			String encodedTitle = URLEncoder.encode(title, "UTF-8");
			encodedTitle = encodedTitle.replace("+", "%20");
			// The last ServiceCall argument is always true here, unlike getPollResults, which
			// passes the caller's flag.
			ServiceCall svcCall = new ServiceCall(Session.getInstance().getAppUrl() + String.format(Constants.getPollChoiceResponseURL(), encodedTitle),
					"POST", params, headerParams, true);
			Map<String, Object> resultMap = svcCall.executeRequest();
			if (resultMap == null)
				throw new JalvaliaException(EError.UNKNOWN_ERROR);
			final int code = Integer.valueOf(resultMap.get("code").toString());
			String response = resultMap.get("response").toString();
			// Both 200 and 204 count as success.
			if (code != 200 && code != 204)
				handleError(resultMap.get("code").toString(), response);
			// ignore return object
			if (code == 200) { // ok
				Strings.isNullOrEmpty(response);
			}
			// Returns true whenever no exception was thrown; the method never returns false.
			return true;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
			if (e instanceof JalvaliaException)
				throw (JalvaliaException) e;
			throw new JalvaliaException(EError.UNEXPECTED_ERROR).add("exception", e.getLocalizedMessage());
		}
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		// Zero tells Parcelable that no file descriptors are written.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#getChoices()
	 */
	public List<IPollChoice> getChoices() {
		// Returns the internal list itself, which may be null.
		return choices;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#getEndTime()
	 */
	public Date getEndTime() {
		return endTime;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#getId()
	 */
	public Long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#getObjectId()
	 */
	public String getObjectId() {
		return objectId;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#getObjectType()
	 */
	public IClientObjectType getObjectType() {
		return objectType;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#getStartTime()
	 */
	public Date getStartTime() {
		return startTime;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#getTitle()
	 */
	public String getTitle() {
		return title;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#getType()
	 */
	public EPollType getType() {
		return type;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#isAnswered()
	 */
	public boolean isAnswered() {
		return answered;
	}

	/**
	 * Sets the answered state.
	 * @param answered boolean
	 */
	
	public void setAnswered(boolean answered) {
		// Changes local state only; nothing is sent to the server.
		this.answered = answered;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPoll#toString()
	 */
	public String toString() {
		// Gives the id alone, or "null", which postPollAnswer uses in its log message.
		return String.valueOf(id);
	}

	/**
	 * Constructor for marshalling
	 * @param in Parcel
	 */
	public Poll(Parcel in) {
		// The read order must mirror writeToParcel exactly: id, title, answered, start, end,
		// objectId, choices, type, object type name.
		id = (Long) in.readValue(Long.class.getClassLoader());
		title = in.readString();
		answered = in.readByte() != 0;
		// Dates travel as epoch milliseconds; 0 stands for a poll without that time.
		long start = in.readLong();
		long end = in.readLong();
		// Because 0 is the marker, a Date at exactly the epoch comes back as null.
		startTime = start == 0 ? null : new Date(start);
		endTime = end == 0 ? null : new Date(end);
		objectId = in.readString();
		List<PollChoice> choicesList = new ArrayList<PollChoice>();
		// PollChoice does not parcel its parent, so the loop below restores each back-reference to
		// this poll.
		in.readList(choicesList, Poll.class.getClassLoader());
		this.choices = new ArrayList<IPollChoice>();
		for (PollChoice choice : choicesList) {
			choice.poll = this;
			this.choices.add(choice);
		}
		String typeName = in.readString();
		// Null type names written by writeToParcel come back as a null type.
		type = typeName == null ? null : EPollType.valueOf(typeName);
		String objectName = in.readString();
		objectType = objectName == null ? null : new ClientObjectType(objectName);
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue records a type tag, so a null id round-trips as null.
		dest.writeValue(this.id);
		dest.writeString(this.title);
		dest.writeByte((byte) (this.answered ? 1 : 0));
		dest.writeLong(this.startTime == null ? 0 : this.startTime.getTime());
		dest.writeLong(this.endTime == null ? 0 : this.endTime.getTime());
		dest.writeString(this.objectId);
		// Each choice is cast to PollChoice, so any other IPollChoice implementation throws
		// ClassCastException here.
		List<PollChoice> choicesList = new ArrayList<PollChoice>();
		if (this.getChoices() != null)
			for (IPollChoice pollChoice : this.getChoices())
				choicesList.add((PollChoice) pollChoice);
		// writeList stores each choice through its own writeToParcel, which readList reverses.
		dest.writeList(choicesList);
		// Enum name and object type name are written as strings and rebuilt by name when read.
		dest.writeString(this.type == null ? null : this.type.name());
		dest.writeString(this.objectType == null ? null : this.objectType.getName());
	}

	/**
	 * Android finds this field by reflection to rebuild polls from a Parcel.
	 */
	public static final Parcelable.Creator<Poll> CREATOR = new Parcelable.Creator<Poll>() {
		public Poll createFromParcel(Parcel in) {
			return new Poll(in);
		}

		public Poll[] newArray(int size) {
			return new Poll[size];
		}
	};
}
