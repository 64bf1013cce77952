/*
 * Log levels ordered by an int value, with fixed constants from ALL to OFF. Comparison, equality
 * and hashing use only the value, and parse maps a name or number onto one of the constants.
 */
package soja.base;

import java.io.Serializable;

/**
 * 日志级别，取值同 java.util.logging.Level；DEBUG 在 FINEST 之下
 * 顺序: ALL < DEBUG < FINEST < FINER < FINE < INFO < WARNING < SEVERE < OFF
 */
public class SojaLevel implements Comparable<SojaLevel>, Serializable {
	private static final long serialVersionUID = 1L;

	public static final SojaLevel ALL = new SojaLevel("ALL", Integer.MIN_VALUE);
	public static final SojaLevel DEBUG = new SojaLevel("DEBUG", 200);
	public static final SojaLevel FINEST = new SojaLevel("FINEST", 300);
	public static final SojaLevel FINER = new SojaLevel("FINER", 400);
	public static final SojaLevel FINE = new SojaLevel("FINE", 500);
	public static final SojaLevel INFO = new SojaLevel("INFO", 800);
	public static final SojaLevel WARNING = new SojaLevel("WARNING", 900);
	public static final SojaLevel SEVERE = new SojaLevel("SEVERE", 1000);
	public static final SojaLevel OFF = new SojaLevel("OFF", Integer.MAX_VALUE);

	/**
	 * Search order for parse; when a name and a number could both match, the earlier entry wins.
	 */
	private static final SojaLevel[] LEVELS = {ALL, DEBUG, FINEST, FINER, FINE, INFO, WARNING, SEVERE, OFF};

	private final String name;
	private final int value;

	protected SojaLevel(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	/**
	 * null 视为最低级别
	 */
	public int compareTo(SojaLevel level) {
		// Any level ranks above null, so a comparison against null never fails.
		if (level == null) return 1;
		return value < level.value ? -1 : (value == level.value ? 0 : 1);
	}

	public boolean equals(Object o) {
		// Equality uses the value alone, so a subclass instance with value 800 equals INFO.
		return (o instanceof SojaLevel) && ((SojaLevel)o).value == value;
	}

	public int hashCode() {
		return value;
	}

	public String toString() {
		return name;
	}

	/**
	 * 按名称(不分大小写)或数值转换，无法识别时返回 INFO
	 */
	public static SojaLevel parse(String s) {
		// Examples: "warning" gives WARNING, "800" gives INFO, "-2147483648" gives ALL, while
		// null, "" and "x" fall back to INFO.
		String ls = s == null ? "" : s.trim();
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i].name.equalsIgnoreCase(ls) || String.valueOf(LEVELS[i].value).equals(ls)) return LEVELS[i];
		}
		return INFO;
	}
}
