/*
 * Builds random strings from a charset written with ranges such as "a-z": generateRandomObject
 * expands the charset, draws length characters with a shared SecureRandom and stores the result,
 * which getRandom returns until the next generation. getGUID gives an independent hexadecimal id.
 */
package soja.base;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 随机字符串
 * 字符集以 "a-z"、"0-9" 之类的范围或单个字符写成
 */
public class RandomStrg {
	private static final SecureRandom random = new SecureRandom();
	private String charset = "a-zA-Z0-9";
	private int length = 8;
	private String randomStr = null;

	public RandomStrg() {
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void generateRandomObject() throws Exception {
		StringBuffer lsb_Chars = new StringBuffer();
		for (int i = 0; i < charset.length(); i++) {
			// A character followed by "-" and another character is a range, e.g. "a-c9" expands to
			// "abc9"; a trailing "ab-" has no third character, so the "-" is taken literally.
			if (i + 2 < charset.length() && charset.charAt(i + 1) == '-') {
				for (char c = charset.charAt(i); c <= charset.charAt(i + 2); c++) lsb_Chars.append(c);
				i += 2;
			} else {
				lsb_Chars.append(charset.charAt(i));
			}
		}
		// An empty charset expands to nothing, and nextInt(0) would otherwise throw.
		if (lsb_Chars.length() == 0) throw new Exception("RandomStrg: empty charset " + charset);
		StringBuffer lsb = new StringBuffer();
		for (int i = 0; i < length; i++) lsb.append(lsb_Chars.charAt(random.nextInt(lsb_Chars.length())));
		randomStr = lsb.toString();
	}

	public String getRandom() {
		return randomStr;
	}

	/**
	 * 32 位十六进制的唯一标识
	 */
	public static String getGUID() {
		// The UUID's dashes are removed and the letters upper-cased, giving 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
