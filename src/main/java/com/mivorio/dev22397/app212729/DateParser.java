package com.mivorio.dev22397.app212729;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads an episode's date: an RSS pubDate (RFC 822, the day name optional).
 */
final class DateParser {

	private DateParser() {
	}

	/** The date the text names; the epoch when it names none. */
	static Date parse(String text) {
		String date = text.substring(text.indexOf(',') + 1).trim();
		Date parsed = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z", Locale.US).parse(date, new ParsePosition(0));
		return parsed != null ? parsed : new Date(0);
	}
}
