/*
 * Static helpers that format and parse dates with SimpleDateFormat patterns, defaulting to
 * "yyyy-MM-dd HH:mm:ss" for formatting and "yyyy-MM-dd" for plain date parsing. They also convert
 * duration strings with unit suffixes into milliseconds.
 */
package soja.base;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public final class DateUtils {
	private DateUtils() {
	}

	public static String formatDate(Date date, String pattern) {
		// A new SimpleDateFormat per call means no formatter state is shared between calls.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 以指定格式返回当前时间
	 */
	public static String formatDate(String pattern) {
		return formatDate(new Date(), pattern);
	}

	public static String formatDate(Date date) {
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getToday() {
		return formatDate("yyyy-MM-dd HH:mm:ss");
	}

	public static Date getTodayForUtilDate() {
		return new Date();
	}

	/**
	 * 时间长度转为毫秒: 纯数字为毫秒，后缀 ms/s/m(分钟)/h/d；无效或 null 返回 0
	 */
	public static long parseMilliSecond(String s) {
		if (s == null) return 0;
		String ls = s.trim().toLowerCase();
		long ll_Unit = 1;
		// "ms" must be tested before "s" and "m": otherwise "5ms" would strip only the "s", leave
		// "5m", fail to parse and return 0.
		if (ls.endsWith("ms")) {
			ls = ls.substring(0, ls.length() - 2);
		} else if (ls.endsWith("s")) {
			ll_Unit = 1000L;
		} else if (ls.endsWith("m")) {
			ll_Unit = 60000L;
		} else if (ls.endsWith("h")) {
			ll_Unit = 3600000L;
		} else if (ls.endsWith("d")) {
			ll_Unit = 86400000L;
		}
		// Every unit except ms has a one-letter suffix, removed here; "ms" was already stripped
		// above with the unit left at 1.
		if (ll_Unit > 1) ls = ls.substring(0, ls.length() - 1);
		try {
			// Examples: "1500" gives 1500, "2m" gives 120000, "30 s" gives 30000 after the inner
			// trim, "1.5h" fails to parse and gives 0.
			return Long.parseLong(ls.trim()) * ll_Unit;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static Date parseUtilDate(String s) throws ParseException {
		return parseUtilDate(s, "yyyy-MM-dd");
	}

	public static Date parseUtilDate(String s, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(s);
	}

	public static java.sql.Timestamp parseTimestamp(String s) throws ParseException {
		// The string must carry a time part; "2020-01-01" alone throws ParseException with this
		// pattern.
		return new java.sql.Timestamp(parseUtilDate(s, "yyyy-MM-dd HH:mm:ss").getTime());
	}

	public static java.sql.Date parseSqlDate(String s) throws ParseException {
		return new java.sql.Date(parseUtilDate(s).getTime());
	}
}
