/*
 * Checks ELManager.evaluate over a map of variables with non-ASCII keys. It covers list and map
 * indexing, bean properties, conversion to the requested type, and a null result for a missing
 * path. Functions come from the classes in a list: a class entry adds its static methods without a
 * prefix, and a one-entry map adds them under its key as the prefix.
 */
package soja.lang.el;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ELManagerTest {

	public static class Bean {
		public String getName() { return "sec"; }
		public List getItems() { return Arrays.asList("x", "y"); }
	}

	public static String twice(String s) {
		return s + s;
	}

	@Test
	public void evaluatesPathsComparisonsAndFunctions() throws ELException {
		Map map = new HashMap();
		map.put("用户ID", "ADMIN");
		map.put("年龄", Integer.valueOf(20));
		map.put("temp", Arrays.asList("a", "b", Collections.singletonMap("name", "third")));
		map.put("bean", new Bean());

		assertEquals(Boolean.TRUE, ELManager.evaluate("${用户ID=='ADMIN'}", map, Boolean.class));
		assertEquals(Boolean.FALSE, ELManager.evaluate("${用户ID=='admin'}", map, Boolean.class));
		assertEquals(Boolean.TRUE, ELManager.evaluate("${年龄 > 18 && 年龄 <= 20}", map, Boolean.class));
		assertEquals("third", ELManager.evaluate("${temp[2].name}", map, Object.class));
		assertEquals("y", ELManager.evaluate("${bean.items[1]}", map, Object.class));
		assertEquals("sec", ELManager.evaluate("${name}", new Bean(), Object.class));
		assertEquals("20", ELManager.evaluate("${年龄}", map, String.class));
		// On a map, a missing key gives null. On a bean root, an unknown property throws instead,
		// as the failing list below shows.
		assertNull(ELManager.evaluate("${missing.key}", map, Object.class));

		// functions: a plain class has no prefix, a one-entry map gives the prefix
		Map prefixed = new HashMap();
		prefixed.put("t", ELManagerTest.class);
		assertEquals("secsec", ELManager.evaluate("${twice(bean.name)}", map, Object.class,
				Collections.singletonList(ELManagerTest.class)));
		assertEquals(Boolean.TRUE, ELManager.evaluate("${t:twice(用户ID)=='ADMINADMIN'}", map, Boolean.class,
				Collections.singletonList(prefixed)));

		// Each of these must throw ELException: an unknown bean property, a syntax error, a prefix
		// with no function list, and a named property on a list.
		String[] failing = { "${noSuchProperty}", "${name ==}", "${t:twice(name)}", "${items.first}" };
		for (int i = 0; i < failing.length; i++) {
			try {
				ELManager.evaluate(failing[i], new Bean(), Object.class);
				fail(failing[i]);
			} catch (ELException e) {
			}
		}
	}
}
