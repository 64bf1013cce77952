/*
 * Checks the rules of StringUtils key-value strings and string helpers,
 * DateUtils.parseMilliSecond, SojaLevel ordering and parsing, and Permission ranking.
 */
package soja.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {

    @Test
    public void keyValueStrings() {
        // Entries are separated by a tab or "~t", and only the first '=' splits key from value, so
        // password reads "a=b".
        String s = "ServerName=ops\tpassword=a=b~tscale=2";
        assertEquals("ops", StringUtils.getKeyValue(s, "ServerName"));
        assertEquals("a=b", StringUtils.getKeyValue(s, "password"));
        assertEquals("2", StringUtils.getKeyValue(s, "scale"));
        // Keys must match whole: "Server" does not find "ServerName".
        assertNull(StringUtils.getKeyValue(s, "Server"));
        assertNull(StringUtils.getKeyValue(null, "x"));
        assertEquals("d", StringUtils.getKeyValue(s, "none", "d"));
        // Replacing one entry leaves the others readable, as the scale check after it shows.
        s = StringUtils.setKeyValue(s, "ServerName", "new");
        assertEquals("new", StringUtils.getKeyValue(s, "ServerName"));
        assertEquals("2", StringUtils.getKeyValue(s, "scale"));
        // Setting null removes the entry.
        s = StringUtils.setKeyValue(s, "password", null);
        assertNull(StringUtils.getKeyValue(s, "password"));
        assertEquals("v", StringUtils.getKeyValue(StringUtils.setKeyValue(null, "k", "v"), "k"));
        // With true, the key written as "scale" is found as "SCALE".
        assertEquals("2", StringUtils.parseOneProperties("name=x~tscale=2", true).getProperty("SCALE"));
    }

    @Test
    public void stringRules() {
        // null reads as true, and for unrecognized text such as "X" the given default is returned.
        assertTrue(StringUtils.toBoolean(null) && StringUtils.toBoolean("Y", false) && !StringUtils.toBoolean("n"));
        assertTrue(StringUtils.toBoolean("X", true) && !StringUtils.toBoolean("X", false));
        assertEquals("a+b+c", StringUtils.replace("a||b||c", "||", "+"));
        assertEquals("substring(x)", StringUtils.replaceIgnoreCase("SUBSTR(x)", "substr(", "substring("));
        assertEquals("yyyyMMdd", StringUtils.substringBySperator("logs/Soja(yyyyMMdd).log", "(", ")"));
        // With no closing "@" after the opening one, the result is null.
        assertNull(StringUtils.substringBySperator("@a", "@", "@"));
        assertEquals("a.Soja", StringUtils.lastBefore("a.Soja.log", "."));
        // Each separator splits, so the two spaces give an empty element between "b" and "c".
        assertArrayEquals(new String[] {"a", "b", "", "c"}, StringUtils.split("a;b  c", new String[] {";", " "}));
        assertArrayEquals(new String[] {"a", "b"}, StringUtils.split("a.b", "\\."));
        assertEquals("", StringUtils.left("abc", -1));
        assertEquals("07", StringUtils.right("007", 2));
        // The WHERE joined to "a_" is skipped; the standalone word starts at index 8.
        assertEquals(8, StringUtils.indexOfWord("a_WHERE WHERE x", "WHERE"));
        assertEquals("ABC", StringUtils.decodeHexString("414243"));
        assertEquals("中a", StringUtils.toNormalString(StringUtils.toUnicodeString("中a")));
        assertTrue(StringUtils.equals(null, null) && !StringUtils.equals("a", null) && !StringUtils.startsWith(null, "a"));
    }

    @Test
    public void parseMilliSecond() {
        // A unit suffix scales the number, as 5 minutes = 5 × 60000 = 300000 ms; bare digits are
        // milliseconds, and unparseable or null text gives 0.
        assertEquals(300000L, DateUtils.parseMilliSecond("5m"));
        assertEquals(1500L, DateUtils.parseMilliSecond("1500"));
        assertEquals(2000L, DateUtils.parseMilliSecond("2s"));
        assertEquals(3600000L, DateUtils.parseMilliSecond("1h"));
        assertEquals(0L, DateUtils.parseMilliSecond("abc"));
        assertEquals(0L, DateUtils.parseMilliSecond(null));
    }

    @Test
    public void levelOrder() {
        SojaLevel[] order = {SojaLevel.ALL, SojaLevel.DEBUG, SojaLevel.FINEST, SojaLevel.FINER, SojaLevel.FINE, SojaLevel.INFO, SojaLevel.WARNING, SojaLevel.SEVERE, SojaLevel.OFF};
        for (int i = 1; i < order.length; i++) {
            // Both compareTo and getValue must rise strictly along the listed order.
            assertTrue(order[i].compareTo(order[i - 1]) > 0 && order[i - 1].getValue() < order[i].getValue());
        }
        assertTrue(SojaLevel.ALL.compareTo(null) > 0);
        assertEquals(SojaLevel.WARNING, SojaLevel.parse("warning"));
        // Numeric text resolves by level value, and unknown text falls back to INFO.
        assertEquals(SojaLevel.FINE, SojaLevel.parse("500"));
        assertEquals(SojaLevel.INFO, SojaLevel.parse("nonsense"));
    }

    @Test
    public void permissionLevels() {
        Permission[] order = {Permission.NONE_RIGHTS, Permission.READ_RIGHTS, Permission.DATA_RIGHTS, Permission.DBA_RIGHTS, Permission.SYSTEM_RIGHTS};
        for (int i = 0; i < order.length; i++) {
            for (int j = 0; j < order.length; j++) {
                // hasAdvanced holds exactly when i >= j, so each level covers itself and every
                // lower one.
                assertEquals(i >= j, order[i].hasAdvanced(order[j]));
            }
        }
        Permission p = new Permission(Permission.DBA_RIGHTS, "ABC");
        assertTrue(p.hasAdvanced(Permission.DATA_RIGHTS) && !p.hasAdvanced(Permission.SYSTEM_RIGHTS));
        assertEquals(Permission.DBA_RIGHTS, p.getAdvanced());
        // The extra "ABC" makes p unequal to plain DBA_RIGHTS even though getAdvanced returns that
        // constant.
        assertFalse(p.equals(Permission.DBA_RIGHTS));
        assertFalse(new Permission("0").hasAdvanced(Permission.READ_RIGHTS));
        assertEquals(Permission.DATA_RIGHTS, new Permission(Permission.DATA_RIGHTS.getAdvancedValue(), null));
    }
}
