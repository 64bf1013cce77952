/*
 * Holds a numeric basic-rights level as text plus a string of special-right codes, and compares
 * levels numerically. Constructors normalise input so neither field is ever null, which equals,
 * hashCode and toString rely on.
 */
package soja.base;

import java.io.Serializable;

/**
 * 权限: 基本权限(有序级别)及特殊权限(字母代码串，如 "ABC")
 * 基本权限代码: "0" 无, "1" 只读, "2" 数据, "3" DBA, "4" 系统
 */
public class Permission implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final Permission NONE_RIGHTS = new Permission("0");
	public static final Permission READ_RIGHTS = new Permission("1");
	public static final Permission DATA_RIGHTS = new Permission("2");
	public static final Permission DBA_RIGHTS = new Permission("3");
	public static final Permission SYSTEM_RIGHTS = new Permission("4");

	private String advanced;
	private String special;

	public Permission(String advancedValue) {
		this(advancedValue, null);
	}

	public Permission(String advancedValue, String special) {
		// Null or blank advanced text becomes "0"; otherwise it is stored trimmed, and a null
		// special becomes "".
		this.advanced = StringUtils.isEmpty(StringUtils.trim(advancedValue)) ? "0" : advancedValue.trim();
		this.special = StringUtils.nullToString(special);
	}

	public Permission(Permission advanced, String special) {
		this(advanced == null ? null : advanced.advanced, special);
	}

	/**
	 * Non-numeric advanced text counts as level 0, the same as NONE_RIGHTS.
	 */
	private int level() {
		try {
			return Integer.parseInt(advanced);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 基本权限不低于 level
	 */
	public boolean hasAdvanced(Permission level) {
		// A null requirement always passes; e.g. "3" against DATA_RIGHTS ("2") passes, "1" fails.
		return level == null || level() >= level.level();
	}

	public Permission getAdvanced() {
		return new Permission(advanced);
	}

	public String getAdvancedValue() {
		return advanced;
	}

	public String getSpecialValue() {
		return special;
	}

	public boolean equals(Object o) {
		// Levels compare as numbers, so "02" equals "2", while the special codes must match
		// exactly, order included.
		return (o instanceof Permission) && ((Permission)o).level() == level() && ((Permission)o).special.equals(special);
	}

	public int hashCode() {
		return level() * 31 + special.hashCode();
	}

	public String toString() {
		// Gives the advanced text as stored, with ":" and the special codes only when special is
		// non-empty, e.g. "2:AB".
		return advanced + (special.length() > 0 ? ":" + special : "");
	}
}
