/*
 * Checks SojaProperties against the configuration files on the test path. It covers plain reads
 * with defaults and application fallback, and values that persist or vanish across clear. It also
 * covers the file-name overloads reaching the same parser, the home directories, parameter
 * substitution, and non-ASCII text in map results. Tests that write remove their keys or files in
 * finally and call clear, so later reads start again from disk.
 */
package soja.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SojaPropertiesTest {

    @Test
    public void readSettings() {
        assertEquals("SOJA", SojaProperties.getProperty("soja.common.systemId"));
        assertEquals("Soja", SojaProperties.getProperty("soja.common.systemName"));
        assertEquals("dflt", SojaProperties.getProperty("soja.common.baseMissing", "dflt"));
        assertEquals("soja.log.SimpleLogWriter", SojaProperties.getAttributeValue("soja.log.loggers.SimpleLogWriter", "className"));
        assertArrayEquals(new String[] {"SimpleLogWriter"}, SojaProperties.getChildrenProperties("soja.log.loggers"));
        // an application value falls back to the soja file
        assertEquals("Soja", SojaProperties.getAppProperty("basetest.common.systemName"));
        assertEquals("x", SojaProperties.getAppProperty("basetest.common.baseMissing", "x"));
    }

    @Test
    public void setPropertyPersists() {
        try {
            SojaProperties.setProperty("soja.baseTest.value", "值v1");
            // The value must still read back after clear, so it has to outlast the in-memory state
            // rather than just sit in it.
            SojaProperties.clear();
            assertEquals("值v1", SojaProperties.getProperty("soja.baseTest.value"));
        } finally {
            SojaProperties.deleteProperty("soja.baseTest");
        }
        SojaProperties.clear();
        // After the whole baseTest group is deleted and the state is cleared again, the value must
        // be absent.
        assertNull(SojaProperties.getProperty("soja.baseTest.value"));
    }

    @Test
    public void fileNameAndSettingNamesShareOneParser() {
        try {
            // Prefixing a setting name with "soja." and naming the file SOJA_CONFIG.XML without
            // that prefix must address the same values. A value written one way is read back the
            // other way.
            assertEquals("Soja", SojaProperties.getFileProperty("SOJA_CONFIG.XML", "common.systemName"));
            SojaProperties.setProperty("soja.baseTest.a", "1");
            assertEquals("1", SojaProperties.getFileProperty("SOJA_CONFIG.XML", "baseTest.a"));
            SojaProperties.setProperty("SOJA_CONFIG.XML", "baseTest.b", "2");
            SojaProperties.clear();
            assertEquals("1", SojaProperties.getProperty("soja.baseTest.a"));
        } finally {
            SojaProperties.deleteProperty("soja.baseTest");
            SojaProperties.clear();
        }
    }

    @Test
    public void localHomeIsUnderTheRoot() throws Exception {
        // The parent of the local home must equal the soja home joined with "../../local".
        // Canonical paths make ".." and separators compare equal.
        assertEquals(new File(SojaProperties.getSojaHome(), "../../local").getCanonicalPath(),
                new File(SojaProperties.getLocalHome()).getParentFile().getCanonicalPath());
    }

    @Test
    public void paramsAreInsertedAsWritten() {
        // "%1" and "%2" must be replaced literally. A regex-style replacement would treat "$" and
        // "\" in the arguments as special.
        assertEquals("cost $5 in C:\\x", SojaProperties.addPropertyParam("cost %1 in %2", "$5", "C:\\x"));
    }

    @Test
    public void mapsKeepNonAsciiText() throws Exception {
        File file = new File(SojaProperties.getFileNameWithPath("maps-test.xml"));
        // The file is written as UTF-8 bytes. The three checks require the single value, the child
        // map and the attribute map all to return the original Chinese text.
        Files.write(file.toPath(), "<x><g label=\"甲\"><cn>中文值</cn></g></x>".getBytes("UTF-8"));
        try {
            assertEquals("中文值", SojaProperties.getFileProperty("maps-test.xml", "g.cn"));
            assertEquals("中文值", SojaProperties.getProperties("maps-test.xml", "g").get("cn"));
            assertEquals("甲", SojaProperties.getAttributes("maps-test.xml", "g").get("label"));
        } finally {
            file.delete();
            SojaProperties.clear();
        }
    }
}
