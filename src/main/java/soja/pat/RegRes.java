package soja.pat;

import java.util.regex.Matcher;

/**
 * 匹配结果
 */
public class RegRes {
	protected Matcher matcher = null;

	protected boolean didMatch = false;

	/**
	 * 最近一次 search 是否匹配
	 */
	public boolean didMatch() {
		return didMatch;
	}

	/**
	 * 第 i 组匹配的文本(0 为整个匹配); 未匹配或该组未参与匹配时为 null
	 */
	public String stringMatched(int i) {
		return didMatch ? matcher.group(i) : null;
	}
}
