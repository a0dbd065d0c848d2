/*
 * An exception that carries an EError, optionally the server response map, and extra key-value
 * pairs and field names added by chained calls; getMessage builds its text from all of these.
 */
package com.jalvalia.android.api;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import com.jalvalia.android.utils.EError;


import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JalvaliaException extends Exception {

	private static final long serialVersionUID = 1L;

	private int requestId;

	private String message;

	private Map<String, Object> response;

	private EError error;

	private Map<String, String> keyValues;

	private Set<String> fields;

	public JalvaliaException(EError error) {
		this.error = error;
		keyValues = Maps.newHashMapWithExpectedSize(5);
		fields = Sets.newHashSetWithExpectedSize(5);
	}

	/**
	 * The response must be non-null, and its request_id must parse as an int, so "42" gives 42.
	 */
	public JalvaliaException(EError error, Map<String, Object> response) {
		this(error);
		this.response = response;
		if (response.containsKey("request_id")) {
			requestId = Integer.parseInt(response.get("request_id").toString());
		}
		if (response.containsKey("message")) {
			message = response.get("message").toString();
		}
	}

	/**
	 * Returns this, so calls chain: new JalvaliaException(e).add("email").add("k", "v").
	 */
	public JalvaliaException add(String field) {
		fields.add(field);
		return this;
	}

	public JalvaliaException add(String key, String value) {
		keyValues.put(key, value);
		return this;
	}

	public EError getError() {
		return error;
	}

	public Set<String> getFields() {
		return fields;
	}

	/**
	 * With message "Bad", requestId 7, key k=v and field f, this gives "request_id: 7,message:
	 * Bad, key-vals:k=v, fields=f,". A requestId of zero or less is left out, an empty message
	 * falls back to error.getMessage(), and a key with a null value prints alone.
	 */
	@Override public String getMessage() {
		StringBuilder sb = new StringBuilder();
		if (!Strings.isNullOrEmpty(this.message)) {
			if (requestId > 0) {
				sb.append("request_id: ");
				sb.append(requestId);
				sb.append(",");
			}
			sb.append("message: ");
			sb.append(this.message);
		} else {
			sb.append(error.getMessage());
		}

		if (!keyValues.isEmpty()) {
			sb.append(", key-vals:");
			Iterator<String> keys = keyValues.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				sb.append(key);
				if (keyValues.get(key) != null) {
					sb.append("=");
					sb.append(keyValues.get(key));
				}

				if (keys.hasNext()) {
					sb.append(",");
				}
			}
		}

		if (!fields.isEmpty()) {
			sb.append(", fields=");
			for (String value : fields) {
				sb.append(value);
				sb.append(",");
			}
		}

		return sb.toString();
	}

	public Map<String, Object> getResponse() {
		return response;
	}

	public String getValue(String key) {
		return keyValues.get(key);
	}
}
