/*
 * Formats a date in a given time zone. A new SimpleDateFormat per call avoids sharing that
 * non-thread-safe class.
 */
package app.spider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {

	public static String format(Date date, String pattern, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
