/*
 * Drives the Center console program by replacing System.in with scripted UTF-8 lines and
 * System.out with an in-memory buffer. It then matches the captured text against what each command
 * prints: help lines, version, system and configuration details, log settings, login results and
 * errors.
 */
package soja.console;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CenterTest {

    /** runs the console program over the given lines (the end of them ends it) and returns what it prints */
    static String run(String lines) throws Exception {
        // The real streams are saved so they can be put back after the run.
        InputStream in = java.lang.System.in;
        PrintStream out = java.lang.System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            java.lang.System.setIn(new ByteArrayInputStream(lines.getBytes("UTF-8")));
            java.lang.System.setOut(new PrintStream(bos, true, "UTF-8"));
            // main reads commands until the input ends, so the scripted lines decide when the run
            // stops.
            Center.main(new String[0]);
        } finally {
            // Restored in finally so that a failing run does not leave other tests reading from or
            // writing to the buffers.
            java.lang.System.setIn(in);
            java.lang.System.setOut(out);
        }
        return bos.toString("UTF-8");
    }

    /**
     * The timeout fails the test instead of hanging if the console keeps waiting for input.
     */
    @Test(timeout = 60000)
    public void consoleCommands() throws Exception {
        String s = run("help\nhelp config\nshow ver\nshow system\nshow config soja.common.systemId\nlist config\nclear config\nshow log\n");
        assertTrue(s, s.contains(" ver : manager version") && s.contains(" show config [property key] : show property value"));
        assertTrue(s, s.contains("Version: soja "));
        assertTrue(s, s.contains("systemId: SOJA") && s.contains("configFile: ") && s.contains("SOJA_CONFIG.XML"));
        assertTrue(s, s.contains("the value of key 'soja.common.systemId': SOJA"));
        // Expects a numbered configuration entry whose name ends in SOJA_CONFIG.XML, followed by a
        // build date that starts with a four-digit year.
        assertTrue(s, s.matches("(?s).*\\d\\) type=XML, name=\\S*SOJA_CONFIG.XML, buildDate=\\d{4}-.*"));
        assertTrue(s, s.contains("Soja LogLevel: INFO") && s.contains("Soja LoggerManager Class: soja.log.SimpleLoggerManager"));
    }

    @Test(timeout = 60000)
    public void logFlushAndReload() throws Exception {
        String s = run("flush log\nreload log\nflush log\n");
        // The three results must appear in the order the commands were given.
        assertTrue(s, s.matches("(?s).*flush ok\\..*reload ok\\..*flush ok\\..*") && !s.contains("can't process"));
    }

    @Test
    public void loginAndErrors() throws Exception {
        // The wrong password is refused before the right one is accepted; a bare "ver" is treated
        // as an object name, and no "Version:" line appears after "exit".
        String s = run("login system wrong\nlogin system manager\nlogout system\nfoo bar\nver\nexit\nshow ver\n");
        assertTrue(s, s.matches("(?s).*Invalid password!.*Login successfully!.*logoutted!.*"));
        assertTrue(s, s.contains("command [foo bar] is not valid!"));
        assertTrue(s, s.contains("ver is an object") && !s.contains("Version:"));
    }
}
