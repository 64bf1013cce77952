/*
 * Checks static helpers: SequenceUtils stepping the digits that sit under a "#" rule, ReflectUtils
 * reading and writing through maps, lists and beans by dotted paths and ${} expressions,
 * CollectionUtils keying rows by a column, and IMUtils first pinyin letters. Bean is the JavaBean
 * target for the reflection calls.
 */
package soja.tools;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ToolsTest {

	/**
	 * name defaults to "sec" so reads need no setup; props is created up front so "bean.props.k"
	 * has a map to write into; child stays null until set.
	 */
	public static class Bean {
		private String name = "sec";
		private int age;
		private Map props = new HashMap();
		private Bean child;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public Map getProps() { return props; }
		public Bean getChild() { return child; }
		public void setChild(Bean child) { this.child = child; }
	}

	@Test
	public void sequenceIncrementsRulePositions() throws Exception {
		// The rule covers the first four digits, 2007, which step by -1 to 2006; the digits under
		// "-" stay as they are.
		assertEquals("20061010010", SequenceUtils.getSequence("20071010010", "####------", -1));
		// the digits under the rule are one number, carried across separators
		assertEquals("20-00", SequenceUtils.getSequence("19-99", "##-##", 1));
		// The digits 0099 under the rule become 0100, keeping their width, and the letters around
		// them are untouched.
		assertEquals("A0100B", SequenceUtils.getSequence("A0099B", "######", 1));
		// only digits under "#" take part: "7" and "2" make 72+1, the "1" under "-" stays
		assertEquals("X7-13", SequenceUtils.getSequence("X7-12", "###-##", 1));
		// a rule without digits under it leaves the text as it is
		assertEquals("AB-12", SequenceUtils.getSequence("AB-12", "##", 5));
		// 999+1 needs a fourth digit and 000-1 goes below zero, so both calls throw.
		try {
			SequenceUtils.getSequence("999", "###", 1);
			fail("longer");
		} catch (Exception e) {
		}
		try {
			SequenceUtils.getSequence("000", "###", -1);
			fail("negative");
		} catch (Exception e) {
		}
	}

	@Test
	public void reflectReadsAndSetsByKeysAndExpressions() {
		Bean bean = new Bean();
		Map map = new HashMap();
		map.put("bean", bean);
		map.put("list", new ArrayList(Arrays.asList("a", "b", bean)));
		map.put("用户ID", "ADMIN");

		// A leading dot is accepted and reads the same path as "bean.name".
		assertEquals("sec", ReflectUtils.getValue(map, ".bean.name"));
		assertEquals("sec", ReflectUtils.getValue((Object) map, "${list[2].name}"));
		assertEquals("sec", ReflectUtils.getValue((List) map.get("list"), "[2].name"));
		assertEquals(Boolean.TRUE, ReflectUtils.getValue(map, "${用户ID=='ADMIN'}"));
		// A missing map key yields null, whereas an unknown bean property below throws
		// RuntimeException.
		assertNull(ReflectUtils.getValue(map, "missing.key"));
		assertEquals("sec", ReflectUtils.getValueForString(bean, "name"));
		assertEquals(7, ReflectUtils.getValueForInt(map, "nothing", 7));
		assertSame(bean, ReflectUtils.getELValue(map, "${bean}"));
		// Each ${} in the template is replaced in turn, and one that resolves to nothing becomes
		// empty text.
		assertEquals("id=ADMIN,n=sec,x=", ReflectUtils.getELValueForString(map, "id=${用户ID},n=${bean.name},x=${no}"));
		try {
			ReflectUtils.getValue(bean, "noSuchProperty");
			fail("bean property");
		} catch (RuntimeException e) {
		}

		// maps: nested maps are followed; a missing segment stores the whole dotted key
		ReflectUtils.setValue(map, "bean.props.k", "v");
		assertEquals("v", bean.getProps().get("k"));
		ReflectUtils.setValue(map, "no.such", "w");
		assertEquals("w", map.get("no.such"));
		// beans: getters lead to the last segment, which goes through its setter (text converted)
		ReflectUtils.setValue(bean, "name", "renamed");
		// The text "42" is converted to int before it reaches setAge.
		ReflectUtils.setValue(map, "bean.age", "42");
		assertEquals("renamed", bean.getName());
		assertEquals(42, bean.getAge());
		ReflectUtils.setValue(bean, "age", Integer.valueOf(43));
		assertEquals(43, bean.getAge());
		bean.setChild(new Bean());
		ReflectUtils.setValue(bean, "child.name", "kid");
		assertEquals("kid", ReflectUtils.getValue(map, "bean.child.name"));
	}

	@Test
	public void buildMapByKeyAndPinyin() {
		Map row1 = new HashMap();
		row1.put("菜单ID", " M01 ");
		Map row2 = new HashMap();
		row2.put("菜单ID", "M02");
		// Row 1's key " M01 " is found under "M01", so key values are trimmed.
		Map map = CollectionUtils.buildMapByKey(Arrays.asList(row1, row2), "菜单ID");
		assertSame(row1, map.get("M01"));
		assertSame(row2, map.get("M02"));

		// Each Chinese character becomes its first pinyin letter in lower case, while Latin
		// letters, digits and punctuation keep their form.
		assertEquals("zs, Li4", IMUtils.getPinYin().getFirstSpell("张三, Li4"));
		assertEquals("", IMUtils.getPinYin().getFirstSpell(""));
	}
}
