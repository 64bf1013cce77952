/*
 * Reads values from the soja configuration, including the application lookup that falls back to
 * the soja file. It then checks that a written value survives a cache clear and is gone after
 * deletion.
 */
package soja.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
            // The Chinese character in the value checks a non-ASCII round trip through the file's
            // ISO8859_1 byte handling.
            SojaProperties.setProperty("soja.baseTest.value", "值v1");
            // Clearing the cached settings makes the next read come from the file, which shows the
            // value was saved.
            SojaProperties.clear();
            assertEquals("值v1", SojaProperties.getProperty("soja.baseTest.value"));
        } finally {
            // The whole soja.baseTest node is removed even if the assertion fails, so the
            // configuration file does not keep the test value.
            SojaProperties.deleteProperty("soja.baseTest");
        }
        SojaProperties.clear();
        // After deletion and another clear, the value is gone from the file as well.
        assertNull(SojaProperties.getProperty("soja.baseTest.value"));
    }
}
