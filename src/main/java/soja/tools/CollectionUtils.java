/*
 * Indexes a collection of objects by the trimmed text value of a named property, read through
 * reflection.
 */
package soja.tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import soja.base.StringUtils;

/**
 * 集合工具
 */
public class CollectionUtils {

	/**
	 * 以每个元素的 keyName 值(去掉首尾空格)为键, 元素本身为值, 建立 Map
	 */
	public static Map buildMapByKey(Collection rows, String keyName) {
		Map map = new HashMap();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Object row = it.next();
			// When two rows have the same trimmed key, the later row replaces the earlier one in
			// the map.
			map.put(StringUtils.trim(ReflectUtils.getValueForString(row, keyName)), row);
		}
		return map;
	}
}
