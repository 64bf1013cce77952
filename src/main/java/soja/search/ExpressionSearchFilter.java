/*
 * Filters beans by evaluating a boolean EL expression against each one, with optional function
 * classes passed to ELManager. When primary key properties are configured, a bean is also rejected
 * if its joined key values match a bean already accepted since the last clear(). Settings come
 * from the constructors or from set(map), which wraps the expression in "${...}" and splits comma
 * lists into key names and function classes.
 */
package soja.search;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.lang.el.ELManager;
import soja.tools.ReflectUtils;

/**
 * 通过表达式配置搜索条件的过滤器
 * 
 */
public class ExpressionSearchFilter implements SearchFilter {
	private String expression;// 表达式

	private Object functions;// 涉及到的函数

	private Collection primaryKeys;

	/**
	 * Holds the key string of each bean accepted so far, so it carries state across accept calls
	 * until clear() empties it.
	 */
	private List addedList = new LinkedList();

	public ExpressionSearchFilter() {

	}

	public ExpressionSearchFilter(String expression) {
		this.expression = expression;
	}

	public ExpressionSearchFilter(String expression, Collection primaryKeys) {
		this.expression = expression;
		this.primaryKeys = primaryKeys;
	}

	public void set(Map map) {
		if (map != null) {
			String ls_Expression = (String) map.get("expression");
			if (!StringUtils.isEmpty(ls_Expression)) {
				// Raw expression text such as "a > 1" becomes "${a > 1}" before it is stored.
				ls_Expression = new StringBuffer().append("${").append(
						ls_Expression).append("}").toString();
				setExpression(ls_Expression);
			}
			String ls_PrimaryKeys = (String) map.get("primaryKeys");
			if (!StringUtils.isEmpty(ls_PrimaryKeys)) {
				Collection lc_PrimaryKeys = new Vector();
				String[] ls_PrimaryKey = StringUtils
						.split(ls_PrimaryKeys, ",");
				for (int i = 0; i < ls_PrimaryKey.length; i++) {
					lc_PrimaryKeys.add(ls_PrimaryKey[i]);
				}
				setPrimaryKeys(lc_PrimaryKeys);
			}
			String ls_Functions = (String) map.get("functions");
			if (!StringUtils.isEmpty(ls_Functions)) {
				Collection lc_Functions = new Vector();
				String[] ls_Function = StringUtils.split(ls_Functions, ",");
				for (int i = 0; i < ls_Function.length; i++) {
					String ls_Name = null;
					// An entry "fn:pkg.Fns" yields a map from "fn" to the loaded class, while an
					// entry with no colon adds the class itself.
					if (StringUtils.contains(ls_Function[i], ":")) {
						ls_Name = StringUtils.before(ls_Function[i], ":");
						ls_Function[i] = StringUtils
								.after(ls_Function[i], ":");
					}
					try {
						if (StringUtils.isEmpty(ls_Name)) {
							lc_Functions.add(Class.forName(ls_Function[i]));
						} else {
							Map lm_Function = new HashMap();
							lm_Function.put(ls_Name, Class
									.forName(ls_Function[i]));
							lc_Functions.add(lm_Function);
						}
					} catch (Exception e) {
						SojaLog.log(SojaLevel.WARNING, e);
					}
				}
				setFunctions(lc_Functions);
				return;
			}
		}
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setPrimaryKeys(Collection primaryKeys) {
		this.primaryKeys = primaryKeys;
	}

	public void setFunctions(Object functions) {
		this.functions = functions;
	}

	public boolean accept(Object bean) throws Exception {
		// The evaluated result is cast to Boolean, so the expression must yield a boolean.
		boolean lb_Accept = ((Boolean) ELManager.evaluate(expression, bean, Boolean.class,
				functions)).booleanValue();
		if (primaryKeys != null && lb_Accept) {
			String ls_Name = "";
			for (Iterator lit_PrimaryKeys = primaryKeys.iterator(); lit_PrimaryKeys
					.hasNext();) {
				// With keys "id" and "type" holding 7 and "A", the key string is "_7_A".
				ls_Name += "_"
						+ ReflectUtils.getValueForString(bean, (String) lit_PrimaryKeys
								.next());
			}
			// A matching key string means the bean passed the expression but is treated as a
			// duplicate and rejected.
			if (addedList.contains(ls_Name)) {
				lb_Accept = false;
			} else {
				addedList.add(ls_Name);
			}
		}
		return lb_Accept;
	}

	/**
	 * Resets duplicate tracking, so beans already accepted can pass again.
	 */
	public void clear() {
		addedList.clear();
	}
}
