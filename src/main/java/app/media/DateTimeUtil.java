/*
 * Turns a Calendar into display strings chosen by an integer format code, labels an hour of the
 * day in 12-hour form, and finds the weekday reached by moving a number of days. getCalendar
 * supplies the Calendar the other methods read, and no method keeps state between calls.
 */
package app.media;

import java.util.Calendar;
import java.util.TimeZone;

public final class DateTimeUtil {

	// Time Format field values
	private static final int TIME_FORMAT_AM_PM = 0;
	private static final int TIME_FORMAT_24HR = 1;
	private static final int TIME_FORMAT_DAY_TIME = 2;
	/**
	 * Codes 3 to 9 pick date layouts in formatDate; the codes are private, so callers pass the raw
	 * numbers, and a code outside 0 to 9 makes formatDate return an empty string.
	 */
	private static final int DATE_FORMAT_YYYY_MM_DD = 3;
	private static final int DATE_FORMAT_MM_DD_YYYY = 4;
	private static final int DATE_FORMAT_DD_MM_YYYY = 5;
	private static final int DATE_FORMAT_YYYY_MM_DD_SLASH = 6;
	private static final int DATE_FORMAT_MM_DD_YYYY_SLASH = 7;
	private static final int DATE_FORMAT_DD_MM_YYYY_SLASH = 8;
	private static final int DATE_FORMAT_MM_DD_SLASH = 9;

	static {
		new PreviewLog();
	}

	public static Calendar getCalendar(String timeZone) {
		Calendar mCalendar = null;
		// A null zone gives the device's default zone; an ID that TimeZone does not recognize
		// yields GMT rather than an error.
		if (timeZone == null) {
			mCalendar = Calendar.getInstance();
		} else {
			mCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		}

		return mCalendar;
	}

	public static int getHourOfDay(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public static String formatDate(int format, Calendar mCalendar) {
		String dateString = "";
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to get 1 to 12.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DATE);
		int hour = mCalendar.get(Calendar.HOUR);
		int minute = mCalendar.get(Calendar.MINUTE);
		int hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);

		int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);

		String dayString = "";
		// Calendar.HOUR runs 0 to 11, so 0 is shown as 12: hour-of-day 0 gives "12" and 13 gives
		// "1".
		String mCustomHourFormat = String.valueOf(hour == 0 ? 12 : hour);
		// Minute, month and day get a leading zero below 10 (month 3 and day 7 give "03" and
		// "07"); the year is padded only when it is a single digit.
		String mCustomMinuteFormat = minute >= 0 && minute <= 9 ? "0"
				+ String.valueOf(minute) : String.valueOf(minute);
		String mCustomMonthFormat = month >= 0 && month <= 9 ? "0"
				+ String.valueOf(month) : String.valueOf(month);
		String mCustomDaysFormat = day >= 0 && day <= 9 ? "0"
				+ String.valueOf(day) : String.valueOf(day);
		String mCustomYearFormat = year >= 0 && year <= 9 ? "0"
				+ String.valueOf(year) : String.valueOf(year);
		// Not zero-padded, so 7:05 in 24-hour form comes out as "7:05".
		String mCustomHourFormat24Hr = String.valueOf(hourOfDay);

		PreviewLog.logPreview("getTime" + "hour "
				+ String.valueOf(mCustomHourFormat));
		PreviewLog.logPreview("getTime " + "hourOfDay "
				+ String.valueOf(mCustomHourFormat24Hr));

		// Day names are fixed English abbreviations, whatever the device locale.
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			dayString = "Sun";
			break;
		case Calendar.MONDAY:
			dayString = "Mon";
			break;
		case Calendar.TUESDAY:
			dayString = "Tue";
			break;
		case Calendar.WEDNESDAY:
			dayString = "Wed";
			break;
		case Calendar.THURSDAY:
			dayString = "Thu";
			break;
		case Calendar.FRIDAY:
			dayString = "Fri";
			break;
		case Calendar.SATURDAY:
			dayString = "Sat";
			break;
		}

		switch (format) {
		case TIME_FORMAT_AM_PM:
			PreviewLog.logPreview("DateTimeUtil.getAmPmString() :: hourOfDay = "
					+ String.valueOf(hourOfDay));
			// Hour-of-day 13 with minute 7 gives "1:07 PM"; midnight gives "12:00 AM".
			dateString = mCustomHourFormat + ":" + mCustomMinuteFormat + " "
					+ (hourOfDay >= 12 && hourOfDay < 24 ? "PM" : "AM");
			break;
		case TIME_FORMAT_24HR:
			dateString = mCustomHourFormat24Hr + ":" + mCustomMinuteFormat;
			break;
		case TIME_FORMAT_DAY_TIME:
			dateString = mCustomHourFormat24Hr + ":" + mCustomMinuteFormat
					+ " " + dayString;
			break;
		case DATE_FORMAT_YYYY_MM_DD:
			dateString = mCustomYearFormat + "-" + mCustomMonthFormat + "-"
					+ mCustomDaysFormat;
			break;
		case DATE_FORMAT_MM_DD_YYYY:
			dateString = mCustomMonthFormat + "-" + mCustomDaysFormat + "-"
					+ mCustomYearFormat;
			break;
		case DATE_FORMAT_DD_MM_YYYY:
			dateString = mCustomDaysFormat + "-" + mCustomMonthFormat + "-"
					+ mCustomYearFormat;
			break;
		case DATE_FORMAT_YYYY_MM_DD_SLASH:
			dateString = mCustomYearFormat + "/" + mCustomMonthFormat + "/"
					+ mCustomDaysFormat;
			break;
		case DATE_FORMAT_MM_DD_YYYY_SLASH:
			dateString = mCustomMonthFormat + "/" + mCustomDaysFormat + "/"
					+ mCustomYearFormat;
			break;
		case DATE_FORMAT_DD_MM_YYYY_SLASH:
			dateString = mCustomDaysFormat + "/" + mCustomMonthFormat + "/"
					+ mCustomYearFormat;
			break;
		case DATE_FORMAT_MM_DD_SLASH:
			dateString = mCustomMonthFormat + "/" + mCustomDaysFormat;
			break;
		}

		PreviewLog.logPreview("getTime " + "dateString " + dateString);
		return dateString;
	}

	/**
	 * Puts the AM/PM marker before a zero-padded 12-hour number: 13 gives "PM 01", 0 gives "AM 12"
	 * and 12 gives "PM 12".
	 */
	public static String formatHour12(int hour) {
		StringBuilder sb = new StringBuilder();
		// Hours of 24 or more wrap first, so 25 is treated as 1 and gives "AM 01".
		hour = hour % 24;
		if (hour < 12) {
			sb.append("AM ");
		} else {
			sb.append("PM ");
			hour -= 12;
		}

		if (hour == 0) {
			hour = 12;
		}

		sb.append(hour >= 0 && hour <= 9 ? "0" + String.valueOf(hour) : String
				.valueOf(hour));
		return sb.toString();
	}

	// Weekday index (0 = Sunday) reached by moving dayOffset days from the calendar's weekday.
	public static int getWeekdayOffset(int dayOffset, Calendar currentLocalTime) {
		int weekdayOffset;
		int currentWeekday = currentLocalTime.get(Calendar.DAY_OF_WEEK);
		// Reduces the offset to within a week, so 10 days ahead lands on the same weekday as 3.
		dayOffset %= 7;
		switch (currentWeekday) {
		case Calendar.SUNDAY:
			weekdayOffset = 0;
			break;

		case Calendar.MONDAY:
			weekdayOffset = 1;
			break;

		case Calendar.TUESDAY:
			weekdayOffset = 2;
			break;

		case Calendar.WEDNESDAY:
			weekdayOffset = 3;
			break;

		case Calendar.THURSDAY:
			weekdayOffset = 4;
			break;

		case Calendar.FRIDAY:
			weekdayOffset = 5;
			break;

		case Calendar.SATURDAY:
			weekdayOffset = 6;
			break;

		default:
			weekdayOffset = 0;
			break;
		}
		// A Friday calendar (5) with dayOffset 3 gives 8 % 7 = 1, which is Monday.
		return (weekdayOffset + dayOffset) % 7;
	}
}
