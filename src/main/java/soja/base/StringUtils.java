package soja.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * 字符串工具类，所有函数均可接受 null
 * 
 * 键值串(keyStr)的格式: key=value 以 TAB 或 "~t" 分隔，每项在第一个 "=" 处分开
 */
public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static String toUpperCase(String s) {
		// Locale.ROOT keeps the result independent of the default locale.
		return s == null ? null : s.toUpperCase(Locale.ROOT);
	}

	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	public static boolean equalsIgnoreCase(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
	}

	/**
	 * 键值串中的各项
	 */
	private static String[] entries(String keyStr) {
		if (keyStr == null) return new String[0];
		// "~t" is turned into a real TAB before splitting, so both separators can be mixed in one
		// string.
		return replace(keyStr, "~t", "\t").split("\t");
	}

	public static String getKeyValue(String keyStr, String key) {
		String[] ls_Entries = entries(keyStr);
		for (int i = 0; i < ls_Entries.length; i++) {
			int li_Pos = ls_Entries[i].indexOf('=');
			// The key must match exactly; an entry without "=" never matches, and "a=b=c" gives
			// "b=c" for key "a".
			if (li_Pos >= 0 && ls_Entries[i].substring(0, li_Pos).equals(key)) return ls_Entries[i].substring(li_Pos + 1);
		}
		return null;
	}

	public static String getKeyValue(String keyStr, String key, String defaultValue) {
		String ls_Value = getKeyValue(keyStr, key);
		// An empty value counts as missing, so "k=" returns the default.
		return isEmpty(ls_Value) ? defaultValue : ls_Value;
	}

	/**
	 * 设置键值，value 为 null 时删除该键
	 */
	public static String setKeyValue(String keyStr, String key, String value) {
		String[] ls_Entries = entries(keyStr);
		StringBuffer lsb = new StringBuffer();
		for (int i = 0; i < ls_Entries.length; i++) {
			// Drops empty entries and every existing entry for the key, so the key ends up once,
			// at the end: setting a=3 in "a=1~tb=2" gives "b=2\ta=3", always written with real
			// TABs.
			if (ls_Entries[i].length() == 0 || ls_Entries[i].startsWith(key + "=")) continue;
			if (lsb.length() > 0) lsb.append('\t');
			lsb.append(ls_Entries[i]);
		}
		if (value != null) {
			if (lsb.length() > 0) lsb.append('\t');
			lsb.append(key).append('=').append(value);
		}
		return lsb.toString();
	}

	public static Properties parseOneProperties(String keyStr, boolean upperKeys) {
		Properties lp = new Properties();
		String[] ls_Entries = entries(keyStr);
		for (int i = 0; i < ls_Entries.length; i++) {
			int li_Pos = ls_Entries[i].indexOf('=');
			if (li_Pos < 0) continue;
			String ls_Key = ls_Entries[i].substring(0, li_Pos);
			// Upper-casing keys lets callers look them up case-insensitively; a later duplicate
			// key overwrites an earlier one.
			lp.setProperty(upperKeys ? toUpperCase(ls_Key) : ls_Key, ls_Entries[i].substring(li_Pos + 1));
		}
		return lp;
	}

	public static boolean toBoolean(String s) {
		// A value that is neither true-like nor false-like, and null, count as true here.
		return toBoolean(s, true);
	}

	public static boolean toBoolean(String s, boolean defaultValue) {
		if (s == null) return defaultValue;
		String ls = s.trim();
		// Accepted words are matched case-insensitively after trimming; "1" and "0" are the only
		// digits accepted.
		if (ls.equalsIgnoreCase("Y") || ls.equalsIgnoreCase("true") || ls.equalsIgnoreCase("yes") || ls.equals("1") || ls.equalsIgnoreCase("on") || ls.equalsIgnoreCase("t")) return true;
		if (ls.equalsIgnoreCase("N") || ls.equalsIgnoreCase("false") || ls.equalsIgnoreCase("no") || ls.equals("0") || ls.equalsIgnoreCase("off") || ls.equalsIgnoreCase("f")) return false;
		return defaultValue;
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	public static boolean endsWith(String s, String suffix) {
		return s != null && suffix != null && s.endsWith(suffix);
	}

	public static boolean startsWithIgnoreCase(String s, String prefix) {
		// Case-insensitive test of the prefix at position 0; a prefix longer than s gives false.
		return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean contains(String s, String sub) {
		return indexOf(s, sub) >= 0;
	}

	public static int indexOf(String s, String sub) {
		return (s == null || sub == null) ? -1 : s.indexOf(sub);
	}

	public static int lastIndexOf(String s, String sub) {
		return (s == null || sub == null) ? -1 : s.lastIndexOf(sub);
	}

	public static int indexOfIgnoreCase(String s, String sub) {
		// Both sides are upper-cased; the returned index is into the upper-cased copy.
		return (s == null || sub == null) ? -1 : toUpperCase(s).indexOf(toUpperCase(sub));
	}

	/**
	 * 整词查找，前后均不是字母、数字或下划线
	 */
	public static int indexOfWord(String text, String word) {
		if (text == null || isEmpty(word)) return -1;
		int li_Pos = text.indexOf(word);
		while (li_Pos >= 0) {
			int li_End = li_Pos + word.length();
			// A match counts only when the characters on both sides are not letters, digits or
			// underscores; e.g. "a" in "ab a_b a" is skipped at 0 and 3 and found at 7.
			if ((li_Pos == 0 || !isWordChar(text.charAt(li_Pos - 1))) && (li_End >= text.length() || !isWordChar(text.charAt(li_End)))) return li_Pos;
			// Searching again from one past the rejected match allows overlapping candidates.
			li_Pos = text.indexOf(word, li_Pos + 1);
		}
		return -1;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	public static int compareTo(String s1, String s2) {
		// Null sorts before any string and equals null.
		if (s1 == null) return s2 == null ? 0 : -1;
		if (s2 == null) return 1;
		return s1.compareTo(s2);
	}

	public static int length(String s) {
		return s == null ? 0 : s.length();
	}

	public static String left(String s, int n) {
		if (s == null) return null;
		// Negative counts give ""; counts beyond the length give the whole string.
		if (n < 0) return "";
		return n >= s.length() ? s : s.substring(0, n);
	}

	public static String right(String s, int n) {
		if (s == null) return null;
		if (n < 0) return "";
		return n >= s.length() ? s : s.substring(s.length() - n);
	}

	public static String substring(String s, int from) {
		if (s == null) return null;
		if (from >= s.length()) return "";
		// A negative start is clamped to 0; a start at or past the end gives "".
		return s.substring(Math.max(from, 0));
	}

	public static String substring(String s, int from, int to) {
		if (s == null) return null;
		from = Math.max(from, 0);
		to = Math.min(to, s.length());
		// Both bounds are clamped to the string, and a reversed or empty range gives "" instead of
		// throwing.
		return from >= to ? "" : s.substring(from, to);
	}

	public static String before(String s, String sep) {
		int li_Pos = indexOf(s, sep);
		// before and after split at the first separator, lastBefore and lastAfter at the last;
		// each returns null when the separator is absent.
		return li_Pos < 0 ? null : s.substring(0, li_Pos);
	}

	public static String after(String s, String sep) {
		int li_Pos = indexOf(s, sep);
		return li_Pos < 0 ? null : s.substring(li_Pos + sep.length());
	}

	public static String lastBefore(String s, String sep) {
		int li_Pos = lastIndexOf(s, sep);
		return li_Pos < 0 ? null : s.substring(0, li_Pos);
	}

	public static String lastAfter(String s, String sep) {
		int li_Pos = lastIndexOf(s, sep);
		return li_Pos < 0 ? null : s.substring(li_Pos + sep.length());
	}

	/**
	 * 第一个 open 与其后第一个 close 之间的文字，没有则返回 null
	 */
	public static String substringBySperator(String s, String open, String close) {
		int li_Open = indexOf(s, open);
		if (li_Open < 0 || close == null) return null;
		int li_Close = s.indexOf(close, li_Open + open.length());
		// close is searched only after the end of open, e.g. "f(a)(b)" with "(" and ")" gives "a".
		return li_Close < 0 ? null : s.substring(li_Open + open.length(), li_Close);
	}

	/**
	 * 文字替换(非正则)，替换全部
	 */
	public static String replace(String s, String from, String to) {
		if (s == null || isEmpty(from)) return s;
		// An empty or null from returns s unchanged, and a null to deletes every occurrence.
		return s.replace(from, to == null ? "" : to);
	}

	public static String replaceAll(String s, String from, String to) {
		return replace(s, from, to);
	}

	public static String replaceIgnoreCase(String s, String from, String to) {
		if (s == null || isEmpty(from)) return s;
		if (to == null) to = "";
		String ls_Upper = toUpperCase(s), ls_From = toUpperCase(from);
		StringBuffer lsb = new StringBuffer();
		int li_Start = 0, li_Pos;
		// Matches are found in upper-cased copies, but the text between them is copied from the
		// original, e.g. replacing "select" with "SQL" in "Select x" gives "SQL x".
		while ((li_Pos = ls_Upper.indexOf(ls_From, li_Start)) >= 0) {
			lsb.append(s, li_Start, li_Pos).append(to);
			li_Start = li_Pos + from.length();
		}
		return lsb.append(s.substring(li_Start)).toString();
	}

	/**
	 * 以正则表达式分隔
	 */
	public static String[] split(String s, String regex) {
		if (s == null) return new String[0];
		// Uses String.split, so trailing empty fields are dropped and regex metacharacters such as
		// "." need escaping.
		return s.split(regex);
	}

	/**
	 * 以任一文字分隔符分隔
	 */
	public static String[] split(String s, String[] seps) {
		if (s == null) return new String[0];
		List ll = new ArrayList();
		int li_Start = 0;
		for (int i = 0; i < s.length(); i++) {
			for (int j = 0; j < seps.length; j++) {
				if (!isEmpty(seps[j]) && s.startsWith(seps[j], i)) {
					ll.add(s.substring(li_Start, i));
					li_Start = i + seps[j].length();
					// Resumes just after the separator; the loop's i++ then lands on li_Start.
					i = li_Start - 1;
					// When several separators match at one position, the one listed first wins;
					// "a,b;;c" with "," and ";" gives "a", "b", "", "c", keeping empty fields.
					break;
				}
			}
		}
		ll.add(s.substring(li_Start));
		return (String[])ll.toArray(new String[ll.size()]);
	}

	public static String nullToString(String s) {
		return s == null ? "" : s;
	}

	public static String escapeHTMLTags(String s) {
		if (s == null) return null;
		// "&" is escaped first so the "&" inside "&lt;" and "&gt;" is not escaped again.
		return replace(replace(replace(s, "&", "&amp;"), "<", "&lt;"), ">", "&gt;");
	}

	public static String zeroPadString(String s, int len) {
		StringBuffer lsb = new StringBuffer(nullToString(s));
		while (lsb.length() < len) lsb.insert(0, '0');
		return lsb.toString();
	}

	/**
	 * 十六进制串转为文字，每两位一个字符
	 */
	public static String decodeHexString(String s) {
		if (s == null) return null;
		StringBuffer lsb = new StringBuffer();
		// Reads two hex digits per character, e.g. "4142" gives "AB"; a final odd digit is
		// ignored, and a non-hex pair throws NumberFormatException.
		for (int i = 0; i + 1 < s.length(); i += 2) {
			lsb.append((char)Integer.parseInt(s.substring(i, i + 2), 16));
		}
		return lsb.toString();
	}

	/**
	 * 每个字符转为 \\uXXXX
	 */
	public static String toUnicodeString(String s) {
		if (s == null) return null;
		StringBuffer lsb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			String ls_Hex = Integer.toHexString(s.charAt(i));
			lsb.append("\\u").append("0000".substring(ls_Hex.length())).append(ls_Hex);
		}
		return lsb.toString();
	}

	/**
	 * 将 \\uXXXX 还原为字符
	 */
	public static String toNormalString(String s) {
		if (s == null) return null;
		StringBuffer lsb = new StringBuffer();
		int i = 0;
		while (i < s.length()) {
			// Needs all six characters of an escape; a shorter tail is copied as is, and non-hex
			// digits throw NumberFormatException.
			if (s.startsWith("\\u", i) && i + 6 <= s.length()) {
				lsb.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				lsb.append(s.charAt(i++));
			}
		}
		return lsb.toString();
	}

	/**
	 * 去掉控制字符及不可显示的字符(中文保留)
	 */
	public static String removeNonAscii(String s) {
		if (s == null) return null;
		StringBuffer lsb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only ISO control characters are removed, apart from tab, CR and LF; Chinese and
			// other non-ASCII text is kept.
			if (!Character.isISOControl(c) || c == '\t' || c == '\r' || c == '\n') lsb.append(c);
		}
		return lsb.toString();
	}
}
