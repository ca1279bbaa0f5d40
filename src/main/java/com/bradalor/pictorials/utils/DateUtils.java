/*
 * Static date helpers: millisecond unit constants, comparing and counting calendar days in the
 * default time zone, reading the current time in seconds or milliseconds, and formatting that
 * turns a null date into null.
 */
package com.bradalor.pictorials.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * A day's milliseconds.
	 */
	public static final long DAY = 86400000l;
	/**
	 * A hour's milliseconds.
	 */
	public static final long HOUR = 3600000l;
	/**
	 * A minute's milliseconds.
	 */
	public static final long MINUTE = 60000l;
	/**
	 * A second's milliseconds.
	 */
	public static final long SECOND = 1000l;

	/**
	 * Counts calendar days inclusively. Both dates are reset to local midnight, their epoch millis
	 * are divided by DAY and subtracted, and one is added. The same day gives 1 and the next day
	 * gives 2. An earlier another gives 0 or less, and a null argument also gives 0.
	 */
	public static int daysBetween(Date day, Date another) {
		if (day == null || another == null)
			return 0;
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date dayStart = c.getTime();
		c.setTime(another);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date anotherStart = c.getTime();
		return (int) ((anotherStart.getTime() / DateUtils.DAY) - (dayStart.getTime() / DateUtils.DAY)) + 1;
	}

	/**
	 * Compares the local-time year, month and day fields and ignores the time of day. Returns
	 * false if either date is null.
	 */
	public static boolean sameDay(Date day, Date another) {
		return day != null && another != null
				&& day.getYear() == another.getYear()
				&& day.getMonth() == another.getMonth()
				&& day.getDate() == another.getDate();
	}

	/**
	 * 秒级精度
	 * 
	 * @return
	 */
	public static long currentSeconds() {
		return Calendar.getInstance().getTimeInMillis() / 1000;
	}

	/**
	 * 毫秒级精度
	 * 
	 * @return
	 */
	public static long currentMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}

	public static long seconds(Date date) {
		return date.getTime() / 1000;
	}

	/**
	 * Builds a new formatter from the given pattern on each call.
	 */
	public static String format(String format, Date date) {
		String s = null;
		if (date == null) {
			s = null;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			s = sdf.format(date);
		}
		return s;
	}
}
