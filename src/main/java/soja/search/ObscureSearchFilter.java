/*
 * Accepts a bean when a search string occurs in the concatenated text of its values, or, if
 * enabled, in the pinyin first-spell form of that text. Map beans contribute their values, and
 * other beans contribute the results of their public parameterless getters. An optional fields
 * list limits which keys or property names count. A null or empty search string accepts every
 * bean.
 */
package soja.search;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soja.base.StringUtils;
import soja.tools.IMUtils;

public class ObscureSearchFilter implements SearchFilter {

	private String strValue;

	private boolean usePinYinFirstSpell = true;

	private List fields;
	private boolean ignoreCase = false;
	
	public ObscureSearchFilter(String value, boolean usePinYinFirstSpell) {
		strValue = value;
		this.usePinYinFirstSpell = usePinYinFirstSpell;
	}

	public ObscureSearchFilter(String value, boolean usePinYinFirstSpell,
			List fields) {
		this(value, usePinYinFirstSpell);
		this.fields = fields;
	}

	public void set(Map map) {
		if (map != null) {
			strValue = (String) map.get("value");
			// The "usePinYin" text replaces the constructor's flag through StringUtils.toBoolean,
			// and the fields list is left as it was.
			usePinYinFirstSpell = StringUtils.toBoolean((String) map
					.get("usePinYin"));
		}
	}

	public boolean accept(Object bean) throws Exception {
	
		if (strValue == null || strValue.length() == 0)
			return true;
		StringBuffer allField = new StringBuffer("");
		Method[] methods = bean.getClass().getMethods();
		// Map values are joined in key iteration order, only those under the listed fields if any.
		if (bean instanceof Map) {
			Map mbean = (Map) bean;
			for (Iterator it = mbean.keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				if (fields == null || fields.size() == 0 || fields.contains(key))
					allField.append(mbean.get(key));
			}
		} else
			for (int i = 0; i < methods.length; i++) {
				Method m = methods[i];
				// With no fields list, every parameterless getter but getClass counts.
				if (!m.getName().startsWith("get") || m.getName().length() <= 3
						|| m.getName().equals("getClass"))
					continue;
				if (m.getParameterTypes().length != 0)
					continue;
				try {
					if (fields != null && fields.size() > 0) {
						// A getter named "getUserName" is checked against the fields list as the
						// property name "userName".
						if (fields.contains(new StringBuffer().append(
								m.getName().substring(3, 4).toLowerCase())
								.append(m.getName().substring(4)).toString()))
							allField.append(m.invoke(bean, null));
					} else
						allField.append(m.invoke(bean, null));
				} catch (IllegalArgumentException e) {
					// When a getter fails, its stack trace is printed and its value is left out,
					// while the other getters still contribute.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

		String str = allField.toString();
		if(ignoreCase){
			str = str.toLowerCase();
			this.strValue = this.strValue.toLowerCase();
		}
		// A plain substring test, so it is case-sensitive unless ignoreCase has lowercased both
		// sides.
		boolean hzresult = str.indexOf(this.strValue) >= 0;
		boolean pyresult =false;
		// Both the first-spell text and the search string are lowercased here, so this test
		// ignores case whatever ignoreCase holds.
		if (this.usePinYinFirstSpell &&  IMUtils.getPinYin().getFirstSpell(str)
				.toLowerCase().indexOf(strValue.toLowerCase()) >= 0) {
			pyresult = true;
		}
		return hzresult||pyresult;

	}

}
