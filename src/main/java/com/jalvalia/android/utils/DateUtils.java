/*
 * Formats and parses UTC dates as ISO-8601 strings through two shared SimpleDateFormat instances,
 * and converts loosely typed values to Date by trying the timestamp pattern first and falling back
 * to epoch milliseconds.
 */
package com.jalvalia.android.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {


	public static final String TAG = DateUtils.class.getSimpleName();
	public static final String ISO_8601_DATE = "yyyy-MM-dd";
	public static final String ISO_8601_TS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final DateFormat iso8601DateFormatter = new SimpleDateFormat(ISO_8601_DATE);
	private static final DateFormat iso8601TimestampFormatter = new SimpleDateFormat(ISO_8601_TS);

	public static Date copyDate(final Date date) {
		if (date == null) {
			return null;
		}
		return new Date(date.getTime());
	}

	/**
	 * Synchronized because SimpleDateFormat keeps mutable parsing state and is not thread-safe,
	 * and these instances are shared.
	 */
	public static synchronized String format(final Date date) {
		return iso8601TimestampFormatter.format(date);
	}

	public static synchronized Date parseDate(final String date) throws ParseException {
		return iso8601DateFormatter.parse(date);
	}

	public static synchronized Date parseTimestamp(final String ts) throws ParseException {
		return iso8601TimestampFormatter.parse(ts);
	}

	/**
	 * A string not matching the timestamp pattern gives null; a Long is read as epoch milliseconds
	 * after its parse attempt fails and is logged; a null datum is caught the same way and gives
	 * null.
	 */
	public static Date checkAndConvert(Object datum)
	{
		try
		{
			return DateUtils.parseTimestamp(datum.toString());
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getLocalizedMessage(), e);
			if(datum instanceof Long)
			{
				return new Date(Long.valueOf(datum.toString()));
			}
		}

		return null;
	}

	/**
	 * Sets both formatters to UTC so the literal Z in the timestamp pattern really denotes UTC.
	 */
	static
	{
		iso8601DateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		iso8601TimestampFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
