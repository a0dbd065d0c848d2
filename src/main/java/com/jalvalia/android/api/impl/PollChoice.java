package com.jalvalia.android.api.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.jalvalia.android.api.IPoll;
import com.jalvalia.android.api.IPollChoice;

import java.util.Map;

/**
 * Implementation class
 */
public class PollChoice extends Common implements IPollChoice, Parcelable {
	// Keys.
	public static final String POLL_CHOICE_ID = "poll_choice_id";
	public static final String TEXT = "text";
	public static final String IMAGE = "image";

	private Long id;
	private String text;
	private String wordCloudResponse;
	private byte[] image;
	IPoll poll;

	/**
	 * Constructor
	 * @param parent IPoll
	 * @param jsonMap Map<String,Object>
	 */
	
	public PollChoice(IPoll parent, Map<String, Object> jsonMap) {
		// The parent is stored as given and is what Poll.postPollAnswer compares against.
		this.poll = parent;
		if (jsonMap.containsKey(POLL_CHOICE_ID))
			id = Long.parseLong(jsonMap.get(POLL_CHOICE_ID).toString());
		if (jsonMap.containsKey(TEXT))
			this.text = jsonMap.get(TEXT).toString();
		// This must run after the id is parsed. For example, id 4 gives the key "text_4".
		String wordCloudKey = TEXT + "_" + this.id;
		if (jsonMap.containsKey(wordCloudKey) && jsonMap.get(wordCloudKey) != null)
			wordCloudResponse = jsonMap.get(wordCloudKey).toString();
		// The image arrives as Base64 text and is kept as decoded bytes.
		if (jsonMap.containsKey(IMAGE))
			this.image = Base64.decode(jsonMap.get(IMAGE).toString(), Base64.DEFAULT);
	}

	/**
	 * Constructor for marshalling
	 * @param in Parcel
	 */
	public PollChoice(Parcel in) {
		id = (Long) in.readValue(Long.class.getClassLoader());
		// A length of 0 means no image, so both null and empty arrays read back as null.
		int length = in.readInt();
		if (length > 0) {
			this.image = new byte[length];
			in.readByteArray(this.image);
		}
		this.text = in.readString();
		this.wordCloudResponse = in.readString();
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPollChoice#getId()
	 */
	public Long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPollChoice#getText()
	 */
	public String getText() {
		return text;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPollChoice#getPoll()
	 */
	public IPoll getPoll() {
		return poll;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPollChoice#getImage()
	 */
	public byte[] getImage() {
		return image;
	}

	/* (non-Javadoc)
	 * @see com.jalvalia.android.api.IPollChoice#getWordCloudResponse()
	 */
	public String getWordCloudResponse() {
		return wordCloudResponse;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor: id, image length and bytes, then
		// text and the word cloud response.
		dest.writeValue(this.id);
		if (this.image != null && this.image.length > 0) {
			// The length is written first because readByteArray needs an array of that exact size.
			dest.writeInt(this.image.length);
			dest.writeByteArray(this.image);
		} else
			dest.writeInt(0);
		dest.writeString(this.text);
		dest.writeString(this.wordCloudResponse);
	}

	public static final Parcelable.Creator<PollChoice> CREATOR = new Parcelable.Creator<PollChoice>() {
		public PollChoice createFromParcel(Parcel in) {
			return new PollChoice(in);
		}

		public PollChoice[] newArray(int size) {
			return new PollChoice[size];
		}
	};
}
