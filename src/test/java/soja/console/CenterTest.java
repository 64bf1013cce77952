/*
 * Runs the console program Center by feeding it lines on System.in and capturing System.out. It
 * checks the printed help, version, system, config and log output, the login and logout handling,
 * and command errors. A separate test records rights for many sessions from parallel threads and
 * checks that all of them are kept. Center reads until its input ends, so the end of each script
 * finishes the run. The timeouts stop a hang from blocking the suite.
 */
package soja.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class CenterTest {

    /** runs the console program over the given lines (the end of them ends it) and returns what it prints */
    static String run(String lines) throws Exception {
        // The process-wide streams are saved and restored in finally, because Center.main uses
        // them and other tests share them.
        InputStream in = java.lang.System.in;
        PrintStream out = java.lang.System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            java.lang.System.setIn(new ByteArrayInputStream(lines.getBytes("UTF-8")));
            java.lang.System.setOut(new PrintStream(bos, true, "UTF-8"));
            Center.main(new String[0]);
        } finally {
            java.lang.System.setIn(in);
            java.lang.System.setOut(out);
        }
        return bos.toString("UTF-8");
    }

    @Test(timeout = 60000)
    public void consoleCommands() throws Exception {
        String s = run("help\nhelp config\nshow ver\nshow system\nshow config soja.common.systemId\nlist config\nclear config\nshow log\n");
        assertTrue(s, s.contains(" ver : manager version") && s.contains(" show config [property key] : show property value"));
        assertTrue(s, s.contains("Version: soja "));
        assertTrue(s, s.contains("systemId: SOJA") && s.contains("configFile: ") && s.contains("SOJA_CONFIG.XML"));
        assertTrue(s, s.contains("the value of key 'soja.common.systemId': SOJA"));
        // The config list must show a numbered XML entry for SOJA_CONFIG.XML, with a buildDate
        // that starts with four digits.
        assertTrue(s, s.matches("(?s).*\\d\\) type=XML, name=\\S*SOJA_CONFIG.XML, buildDate=\\d{4}-.*"));
        assertTrue(s, s.contains("Soja LogLevel: INFO") && s.contains("Soja LoggerManager Class: soja.log.SimpleLoggerManager"));
    }

    @Test(timeout = 60000)
    public void logFlushAndReload() throws Exception {
        String s = run("flush log\nreload log\nflush log\n");
        // flush, reload and flush must each report ok, in that order, and no "can't process"
        // message may appear.
        assertTrue(s, s.matches("(?s).*flush ok\\..*reload ok\\..*flush ok\\..*") && !s.contains("can't process"));
    }

    @Test
    public void rightsOfParallelSessionsAreKept() throws Exception {
        Thread[] threads = new Thread[4];
        // The latch releases all four threads together, so their setRights calls overlap as much
        // as possible.
        CountDownLatch start = new CountDownLatch(1);
        for (int t = 0; t < threads.length; t++) {
            int n = t;
            threads[t] = new Thread(() -> {
                try {
                    start.await();
                } catch (InterruptedException e) {
                }
                for (int i = 0; i < 20000; i++) {
                    Center.setRights(key("par" + n + "-" + i), true);
                }
            });
            threads[t].start();
        }
        start.countDown();
        for (Thread thread : threads) {
            thread.join();
        }
        int kept = 0;
        for (int t = 0; t < threads.length; t++) {
            for (int i = 0; i < 20000; i++) {
                kept += Center.hasRights(key("par" + t + "-" + i)) ? 1 : 0;
            }
        }
        // Four threads times 20000 distinct session keys gives 80000, and hasRights must report
        // every one of them.
        assertEquals(80000, kept);
    }

    static Map key(String session) {
        // A session is identified by a map that holds only the console key.
        Map m = new HashMap();
        m.put(Center.SOJA_CONSOLE_KEY, session);
        return m;
    }

    @Test
    public void loginAndErrors() throws Exception {
        String s = run("clear config\nshow config soja.manager.password\nlogin system wrong\nlogin system manager\n"
                + "show config soja.manager.password\nclear config\nlogout system\nfoo bar\nver\nexit\nshow ver\n");
        // Before login, show and clear each answer "please login at first!", and the split length
        // of 3 means exactly two such replies. A wrong password is rejected, the right one allows
        // the password setting to be shown, and logout follows.
        assertTrue(s, s.matches("(?s)(.*please login at first!){2}.*Invalid password!.*Login successfully!"
                + ".*'soja.manager.password': 1d27183b26c78e7dc2aaf37114b5db19.*logoutted!.*") && s.split("please login").length == 3);
        assertTrue(s, s.contains("command [foo bar] is not valid!"));
        // A bare "ver" is reported as an object. After exit, the remaining "show ver" must not
        // run, so no "Version:" line appears.
        assertTrue(s, s.contains("ver is an object") && !s.contains("Version:"));
    }
}
