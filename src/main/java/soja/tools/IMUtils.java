/*
 * Turns text into pinyin initials through pinyin4j, through a single shared PinYin instance.
 */
package soja.tools;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 输入法工具
 */
public class IMUtils {
	private static final PinYin pinYin = new PinYin();

	public static PinYin getPinYin() {
		return pinYin;
	}

	/**
	 * 拼音
	 */
	public static class PinYin {
		/**
		 * 取拼音首字母: 汉字换成其(第一个读音的)拼音首字母, 其他字符不变
		 */
		public String getFirstSpell(String text) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
				// pinyin4j gives no readings for non-Chinese characters, so those fall to the else
				// branch; for a character with several readings only the first one's initial
				// letter is used.
				if (pinyins != null && pinyins.length > 0) {
					sb.append(pinyins[0].charAt(0));
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}
}
