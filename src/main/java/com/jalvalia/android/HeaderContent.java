/*
 * Builds a header map from a bit mask, adding Content-Type and, for the token flag, an
 * Authorization bearer header from the first string, which must then be present and non-null.
 */
package com.jalvalia.android;

import com.jalvalia.android.api.JalvaliaException;
import com.jalvalia.android.utils.EError;


import java.util.HashMap;
import java.util.Map;

public class HeaderContent {

	/**
	 * Each flag is one bit, so flags combine with | and are tested with &.
	 */
	public static final int NO_MASK = 1;
	public static final int MULTIPART_FORM_DATA = NO_MASK << 1;
	public static final int AUTHORISATION_TOKEN = NO_MASK << 2;
	public static final int APPLICATION_JSON = NO_MASK << 3;

	public static final int MASK_DEFAULT = AUTHORISATION_TOKEN | APPLICATION_JSON;

	@SuppressWarnings({"boxing", "unchecked"})
	public static <V> Map<String, V> getHeadersMap(int mask, String... strings)
			throws JalvaliaException {

		HashMap<String, V> map = new HashMap<String, V>();
		if ((mask & MULTIPART_FORM_DATA) == MULTIPART_FORM_DATA) {
			map.put("Content-Type", (V) "multipart/form-data");
		}

		if ((mask & AUTHORISATION_TOKEN) == AUTHORISATION_TOKEN) {
			if (strings[0] == null)
				throw new JalvaliaException(EError.INVALID_AUTH_TOKEN);
			map.put("Authorization", (V) ("Bearer " + strings[0]));
		}

		// Checked after multipart, so a mask with both bits ends with Content-Type
		// application/json.
		if ((mask & APPLICATION_JSON) == APPLICATION_JSON) {
			map.put("Content-Type", (V) "application/json");
		}

		return map;
	}

}
