/*
 * Logs messages at several levels and reads the day's log files back to check routing: INFO and
 * above reach Soja<date>.log, WARNING and above with the exception reach Soja<date>w.log, and FINE
 * is dropped.
 */
package soja.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SojaLogTest {

    static String read(String name) throws Exception {
        // A missing file reads as an empty string, so the assertions fail instead of throwing.
        File f = new File(SojaProperties.getFileNameWithPath("Soja" + DateUtils.formatDate("yyyyMMdd") + name));
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    @Test
    public void logReachesConfiguredWriter() throws Exception {
        String id = RandomStrg.getGUID();
        SojaLog.log(SojaLevel.FINE, "below-" + id);
        SojaLog.log(SojaLevel.INFO, "info-" + id);
        SojaLog.log(SojaLevel.WARNING, "warn-" + id, new Exception("boom-" + id));
        // Flushes before reading, as written lines may still be buffered.
        SojaLog.getLoggerManager().flush();
        assertTrue(read(".log").contains("info-" + id));
        assertFalse(read(".log").contains("below-" + id));
        assertTrue(read("w.log").contains("warn-" + id) && read("w.log").contains("boom-" + id));
        assertFalse(read("w.log").contains("info-" + id));
    }

    @Test
    public void logWorksAfterReload() throws Exception {
        String id = RandomStrg.getGUID();
        SojaLog.log(SojaLevel.INFO, "pending-" + id);
        SojaLog.getLoggerManager().reload();
        SojaLog.log(SojaLevel.SEVERE, "reloaded-" + id);
        SojaLog.getLoggerManager().flush();
        // The INFO line logged before reload must still reach the file, so reload must not lose
        // pending output.
        assertTrue(read("w.log").contains("reloaded-" + id) && read(".log").contains("pending-" + id));
        // a bad level never makes log throw
        SojaLog.log(null, "null level");
    }
}
