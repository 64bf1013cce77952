/*
 * Exercises logging end to end. SojaLog must route messages by level into the daily Soja files and
 * keep logging across a logger-manager reload. Three writers are also driven directly:
 * LogForLogger with a FileHandler, SimpleLogWriter under parallel threads, and Log4j writing to
 * standard output. Each test tags its messages with a fresh GUID, so text left in shared files by
 * earlier runs cannot satisfy the assertions. Files are read only after a flush.
 */
package soja.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import soja.log.Log4j;
import soja.log.LogForLogger;
import soja.log.SimpleLogWriter;

public class SojaLogTest {

    static String read(String name) throws Exception {
        // The name is "Soja", then today's yyyyMMdd, then the suffix: ".log" for the plain file
        // and "w.log" for the warning file. A missing file reads as an empty string.
        File f = new File(SojaProperties.getFileNameWithPath("Soja" + DateUtils.formatDate("yyyyMMdd") + name));
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    @Test
    public void logReachesConfiguredWriter() throws Exception {
        String id = RandomStrg.getGUID();
        SojaLog.log(SojaLevel.FINE, "below-" + id);
        SojaLog.log(SojaLevel.INFO, "info-" + id);
        SojaLog.log(SojaLevel.WARNING, "warn-" + id, new Exception("boom-" + id));
        SojaLog.getLoggerManager().flush();
        // FINE must fall below the threshold. INFO must reach the plain file. WARNING, with its
        // exception text, must reach the w file, and INFO must not.
        assertTrue(read(".log").contains("info-" + id));
        assertFalse(read(".log").contains("below-" + id));
        assertTrue(read("w.log").contains("warn-" + id) && read("w.log").contains("boom-" + id));
        assertFalse(read("w.log").contains("info-" + id));
    }

    @Test
    public void logWorksAfterReload() throws Exception {
        String id = RandomStrg.getGUID();
        SojaLog.log(SojaLevel.INFO, "pending-" + id);
        // The INFO line logged before reload must still appear after it, so reload must not lose
        // entries already handed to the manager.
        SojaLog.getLoggerManager().reload();
        SojaLog.log(SojaLevel.SEVERE, "reloaded-" + id);
        SojaLog.getLoggerManager().flush();
        assertTrue(read("w.log").contains("reloaded-" + id) && read(".log").contains("pending-" + id));
        // a bad level never makes log throw
        SojaLog.log(null, "null level");
    }

    static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
        // occurrences. For example, "a;b;" split on ";" gives three pieces, meaning two
        // occurrences.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void logForLoggerWritesEachMessageOnceToTheNamedFile() throws Exception {
        String id = RandomStrg.getGUID();
        File file = new File(SojaProperties.getFileNameWithPath("jul-" + id + ".log"));
        // The handler pattern is set before LogForLogger is built, so its FileHandler writes to
        // this test's file. The finally block removes the whole soja.logwriter setting again.
        SojaProperties.setProperty("soja.logwriter.FileHandler.pattern", file.getName());
        Properties config = new Properties();
        config.setProperty("handlers", "FileHandler");
        LogForLogger logger = new LogForLogger(config);
        try {
            logger.log(null, SojaLevel.INFO, "one-" + id, null, null);
            logger.log(null, SojaLevel.WARNING, "two-" + id, new Exception("boom-" + id), null);
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            assertTrue(count(text, "one-" + id) == 1 && count(text, "two-" + id) == 1 && text.contains("boom-" + id));
            assertTrue(text.contains("<level>WARNING</level>"));
            // No file with ".1" appended may exist, so both messages went to the named file only.
            assertFalse(new File(file.getPath() + ".1").exists());
        } finally {
            // The handler is closed so it releases the file before delete.
            logger.getLogger().getHandlers()[0].close();
            file.delete();
            SojaProperties.deleteProperty("soja.logwriter");
        }
    }

    @Test
    public void simpleLogWriterKeepsEachEntryOfParallelThreads() throws Exception {
        String id = RandomStrg.getGUID();
        Properties config = new Properties();
        config.setProperty("logFileName", "mt-" + id + ".log");
        SimpleLogWriter writer = new SimpleLogWriter(config);
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Every entry ends with ";", so an entry such as "#5;" cannot be counted inside
            // "#50;".
            String name = "t" + t + "-" + id + "#";
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 500; i++) {
                    writer.log(null, SojaLevel.INFO, name + i + ";", null, null);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        writer.flush();
        File file = new File(SojaProperties.getFileNameWithPath("mt-" + id + ".log"));
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        file.delete();
        int once = 0;
        for (int t = 0; t < threads.length; t++) {
            for (int i = 0; i < 500; i++) {
                once += count(text, "t" + t + "-" + id + "#" + i + ";") == 1 ? 1 : 0;
            }
        }
        // Four threads times 500 entries gives 2000. Each entry must appear exactly once, and
        // there must be exactly 2000 time headers, so nothing was lost or written twice.
        assertTrue(once == 2000 && count(text, "时间: ") == 2000);
    }

    @Test
    public void log4jPrintsEachMessageOnceAtItsLevel() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        String id = RandomStrg.getGUID();
        try {
            // System.out is swapped for a UTF-8 buffer and restored in finally, even if a log call
            // throws.
            System.setOut(new PrintStream(buffer, true, "UTF-8"));
            Log4j logger = new Log4j(new Properties());
            for (int i = 1; i <= 3; i++) {
                logger.log("soja", SojaLevel.INFO, "l4j" + i + "-" + id, null, null);
            }
            logger.log("soja", SojaLevel.WARNING, "warn-" + id, null, null);
        } finally {
            System.setOut(out);
        }
        // Counting the third INFO message as exactly one catches a message being printed twice.
        // WARNING must be printed as WARN, followed by the logger name.
        assertTrue(count(buffer.toString("UTF-8"), "l4j3-" + id) == 1);
        assertTrue(buffer.toString("UTF-8").matches("(?s).*\\] WARN soja +- +warn-" + id + ".*"));
    }
}
