package soja.console;

import java.util.Map;

import soja.base.SojaLog;

/**
 *
 * Soja console object for log
 */
public class Log {

    /**
     * constructor of Log
     */
    public Log() {
    }

    /**
     * description of the object
     * @return StringBuffer
     */
    public StringBuffer note() {
        return new StringBuffer("manager log file and config");
    }

    /**
     * command to show log information
     * @return StringBuffer
     */
    public StringBuffer show() {
        return new StringBuffer("show log information");
    }

    /**
     * the code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer show(Map properties) {
        String lf = Center.getLf(properties);
        StringBuffer lsb = new StringBuffer();
        lsb.append(new StringBuffer("Soja LogLevel: ").append(SojaLog.getLogLevel().getName()).append(lf).toString());
        lsb.append(new StringBuffer("Soja LoggerManager Class: ").append(SojaLog.getLoggerManager().getClass().getName()).append(lf).toString());
        return lsb;
    }

    /**
     * command to flush log message in memory
     * @return StringBuffer
     */
    public StringBuffer flush() {
        return new StringBuffer("flush log info in memory");
    }

    /**
     * the code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer flush(Map properties) {
        SojaLog.getLoggerManager().flush();
        return new StringBuffer("flush ok.");
    }

    /**
     * command to  reload log configuration
     * @return StringBuffer
     */
    public StringBuffer reload() {
        return new StringBuffer("reload log config");
    }

    /**
     * the code that executes the above command
     * @param properties Map that stores parameters of the command
     * @return StringBuffer
     */
    public StringBuffer reload(Map properties) {
        SojaLog.getLoggerManager().reload();
        return new StringBuffer("reload ok.");
    }

}
