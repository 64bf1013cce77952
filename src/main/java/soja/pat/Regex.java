package soja.pat;

import java.util.regex.Pattern;

/**
 * 正则表达式, 以 Perl 形式 m#pattern#flags 给出 (flags: i 忽略大小写)
 */
public class Regex extends RegRes {
	private Pattern pattern;

	private Regex(Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * 解析 Perl 形式的表达式, 如 "m#msie (\\d)#i"
	 */
	public static Regex perlCode(String code) {
		int start = code.startsWith("m") ? 1 : 0;
		int end = code.lastIndexOf(code.charAt(start));
		int flags = code.substring(end + 1).indexOf('i') >= 0 ? Pattern.CASE_INSENSITIVE : 0;
		return new Regex(Pattern.compile(code.substring(start + 1, end), flags));
	}

	/**
	 * 在文本中查找; null 文本视为不匹配
	 */
	public boolean search(String text) {
		if (text == null) {
			didMatch = false;
		} else {
			matcher = pattern.matcher(text);
			didMatch = matcher.find();
		}
		return didMatch;
	}
}
