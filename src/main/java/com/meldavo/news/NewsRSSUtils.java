package com.meldavo.news;

import android.content.Context;
import android.text.TextUtils;

import com.meldavo.utils.DateTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the event's RSS news entries.
 */
public class NewsRSSUtils {

	/**
	 * RSS pubDate forms (RFC 822 and ISO 8601) and plain epoch milliseconds are tried in turn.
	 */
	private static final String[] PUB_DATE_PATTERNS = {
			"EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm Z", "dd MMM yyyy HH:mm:ss Z",
			"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
	};

	/**
	 * The news date in the medium date format of the device, or the raw text when it can't be
	 * read, or "" when there is none.
	 */
	public static String getRssNewsDisplayDate(Context context, String pubDate) {
		if (TextUtils.isEmpty(pubDate)) {
			return "";
		}
		String trimmed = pubDate.trim();
		if (TextUtils.isDigitsOnly(trimmed)) {
			return DateTimeUtils.getMediumFormattedDate(context, Long.parseLong(trimmed));
		}
		for (String pattern : PUB_DATE_PATTERNS) {
			try {
				Date date = new SimpleDateFormat(pattern, Locale.US).parse(trimmed);
				return DateTimeUtils.getMediumFormattedDate(context, date.getTime());
			} catch (ParseException | IllegalArgumentException e) {
				// next pattern
			}
		}
		return pubDate;
	}
}
