/*
 * Tests SearchUtils.search with ExpressionSearchFilter and ObscureSearchFilter over maps, beans
 * and DbResultSet rows. Expression filters evaluate ${...} against each item's named values; they
 * can drop repeats of primary-key values until clear() and can take their expression and function
 * classes from a map. Obscure filters look for a value, optionally by pinyin, inside bean getter
 * values or map values, optionally limited to listed fields.
 */
package soja.search;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

import soja.base.SojaLevel;
import soja.database.DbResultSet;

public class SearchTest {

	/**
	 * Its two getters supply the values ObscureSearchFilter searches.
	 */
	public static class Person {
		private String name;
		private String note;

		Person(String name, String note) {
			this.name = name;
			this.note = note;
		}

		public String getName() { return name; }
		public String getNote() { return note; }
	}

	/**
	 * Public and static so that expressions can call it as lower(...) or f:lower(...) once this
	 * class is registered as a function class.
	 */
	public static String lower(String s) {
		return s.toLowerCase();
	}

	/**
	 * Builds a map keyed by the Chinese names that the expressions use.
	 */
	private static Map row(String userId, String systemId) {
		Map row = new HashMap();
		row.put("用户ID", userId);
		row.put("系统ID", systemId);
		return row;
	}

	@Test
	public void expressionFilterKeepsMatchingItems() {
		Map a = row("ADMIN", "OPS"), b = row("sec", "OPS"), c = row("ADMIN", "CRM");
		Collection rows = new Vector(Arrays.asList(a, b, c));
		// search returns the input's collection class, here Vector, with items in input order, and
		// it returns null for a null input.
		Collection found = SearchUtils.search(rows, new ExpressionSearchFilter("${用户ID=='ADMIN'}"));
		assertEquals(Vector.class, found.getClass());
		assertEquals(Arrays.asList(a, c), found);
		assertNull(SearchUtils.search(null, new ExpressionSearchFilter("${true}")));

		// primary keys drop later items with the same key values until clear()
		ExpressionSearchFilter once = new ExpressionSearchFilter("${用户ID!='x'}", Arrays.asList("用户ID"));
		// Keyed on 用户ID, c repeats ADMIN from a and is dropped; the second search finds every key
		// already seen and returns nothing.
		assertEquals(Arrays.asList(a, b), SearchUtils.search(rows, once));
		assertEquals(Arrays.asList(), SearchUtils.search(rows, once));
		once.clear();
		assertEquals(2, SearchUtils.search(rows, once).size());

		// configured by map: bare expression, comma lists, plain and prefixed functions
		ExpressionSearchFilter configured = new ExpressionSearchFilter();
		Map config = new HashMap();
		config.put("expression", "lower(用户ID)=='admin' && f:lower(系统ID)=='ops'");
		// The class is registered without a prefix and with f; the unknown class name does not
		// stop set from working.
		config.put("functions", "soja.search.SearchTest,f:soja.search.SearchTest,no.such.Clazz");
		configured.set(config);
		// Only a gives admin and ops after lower-casing.
		assertEquals(Arrays.asList(a), SearchUtils.search(rows, configured));

		try {
			// A syntax error in the expression comes out of search as a RuntimeException.
			SearchUtils.search(rows, new ExpressionSearchFilter("${用户ID=='ADMIN' &&}"));
			fail("bad expression");
		} catch (RuntimeException e) {
		}
	}

	/** a forward-only ResultSet of text columns over the given values (other calls give 0/false/null) */
	private static ResultSet resultSet(final String[] labels, final Object[][] data) {
		// The handler shares this cursor: next() raises it, and getObject reads row at[0] - 1 with
		// the one-based column index.
		final int[] at = { 0 };
		// The metadata proxy is made after the handler, so the handler reaches it through this
		// one-element array.
		final Object[] meta = new Object[1];
		java.lang.reflect.InvocationHandler h = (p, m, a) -> {
			String n = m.getName();
			if (n.equals("getMetaData")) return meta[0];
			if (n.equals("next")) return Boolean.valueOf(++at[0] <= data.length);
			if (n.equals("getObject")) return data[at[0] - 1][((Integer) a[0]).intValue() - 1];
			if (n.equals("getColumnCount")) return Integer.valueOf(labels.length);
			if (n.equals("getColumnLabel") || n.equals("getColumnName")) return labels[((Integer) a[0]).intValue() - 1];
			if (n.equals("getType")) return Integer.valueOf(ResultSet.TYPE_FORWARD_ONLY);
			if (n.equals("getColumnType")) return Integer.valueOf(Types.VARCHAR);
			Class r = m.getReturnType();
			return r == int.class ? (Object) Integer.valueOf(0) : r == boolean.class ? (Object) Boolean.FALSE : null;
		};
		meta[0] = Proxy.newProxyInstance(SearchTest.class.getClassLoader(), new Class[] { ResultSetMetaData.class }, h);
		return (ResultSet) Proxy.newProxyInstance(SearchTest.class.getClassLoader(), new Class[] { ResultSet.class }, h);
	}

	@Test
	public void expressionFilterOnResultSetRows() throws Exception {
		// as TableUserSystem filters its cached rows: the labels' case differs from the expression's
		DbResultSet rs = new DbResultSet(SojaLevel.FINE, resultSet(new String[] { "用户Id", "系统Id" },
				new Object[][] { { "ADMIN", "OPS" }, { "sec", "OPS" }, { "ADMIN", "CRM" } }));
		// The labels are 用户Id and 系统Id, while the expression and getString use 用户ID and 系统ID, so
		// the match needs Row lookups that ignore case; rows a and c pass.
		List found = (List) SearchUtils.search(rs.getRows(), new ExpressionSearchFilter("${用户ID=='ADMIN'}"));
		assertEquals(2, found.size());
		assertEquals("CRM", ((soja.database.Row) found.get(1)).getString("系统ID"));
	}

	@Test
	public void obscureFilterMatchesTextAndPinyin() {
		Person zhang = new Person("张三", "北京"), li = new Person("李四", "zs");
		List people = new ArrayList(Arrays.asList(zhang, li));
		// Without pinyin, 张 matches 张三 and zs matches 李四's note; with pinyin, ZS matches both
		// people and bj matches 北京.
		assertEquals(Arrays.asList(zhang), SearchUtils.search(people, new ObscureSearchFilter("张", false)));
		assertEquals(Arrays.asList(li), SearchUtils.search(people, new ObscureSearchFilter("zs", false)));
		assertEquals(people, SearchUtils.search(people, new ObscureSearchFilter("ZS", true)));
		assertEquals(Arrays.asList(zhang), SearchUtils.search(people, new ObscureSearchFilter("bj", true)));
		// a fields list limits the getters looked at
		assertEquals(Arrays.asList(li),
				SearchUtils.search(people, new ObscureSearchFilter("zs", true, Arrays.asList("note"))));
		// An empty value matches every item.
		assertEquals(people, SearchUtils.search(people, new ObscureSearchFilter("", false)));

		// maps: the values are joined; set() reads value and usePinYin
		Map row = row("王五", "OPS");
		ObscureSearchFilter filter = new ObscureSearchFilter(null, true);
		Map config = new HashMap();
		config.put("value", "ww");
		config.put("usePinYin", "false");
		filter.set(config);
		// The map values 王五 and OPS are joined, and ww matches only with pinyin turned on.
		assertEquals(0, SearchUtils.search(new ArrayList(Arrays.asList(row)), filter).size());
		config.put("usePinYin", "true");
		filter.set(config);
		assertEquals(1, SearchUtils.search(new ArrayList(Arrays.asList(row)), filter).size());
	}

	@Test
	public void obscureFilterLooksOnlyAtFieldValues() {
		// the bean's class name is not a field
		assertEquals(0, SearchUtils.search(new ArrayList(Arrays.asList(new Person("张三", "北京"))),
				new ObscureSearchFilter("search", false)).size());
		// a fields list limits the map values looked at
		Map ann = new HashMap(), bob = new HashMap();
		ann.put("NAME", "Ann");
		bob.put("NAME", "Bob");
		bob.put("CITY", "Annecy");
		// Bob's CITY contains Ann, but only NAME is searched, so only ann is returned.
		assertEquals(Arrays.asList(ann), SearchUtils.search(new ArrayList(Arrays.asList(ann, bob)),
				new ObscureSearchFilter("Ann", false, Arrays.asList("NAME"))));
	}
}
