/*
 * Base for loggers that keeps the Properties given to setConfig and lets subclasses read them by
 * key, with or without a default. It also turns an exception's stack trace into one string with a
 * chosen line separator; the three logging callbacks stay abstract for subclasses.
 */
package soja.base;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * 日志记录器基类，保存配置
 */
public abstract class AbstractLogger implements Logger {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setConfig is called; both getProperty overloads then return null or the default
	 * instead of failing.
	 */
	private Properties config = null;

	public AbstractLogger() {
	}

	public void setConfig(Properties config) {
		this.config = config;
	}

	protected String getProperty(String key) {
		return config == null ? null : config.getProperty(key);
	}

	protected String getProperty(String key, String defaultValue) {
		String ls_Value = getProperty(key);
		return ls_Value == null ? defaultValue : ls_Value;
	}

	/**
	 * 例外信息及调用栈，以 lineSep 分行
	 */
	protected String getException(Exception exception, String lineSep) {
		StringWriter sw = new StringWriter();
		exception.printStackTrace(new PrintWriter(sw));
		// CRLF is first folded to LF so each line break becomes exactly one lineSep, e.g. "a\r\nb"
		// with "<br>" gives "a<br>b"; trimming first drops the trailing newline that
		// printStackTrace leaves.
		return StringUtils.replace(StringUtils.replace(sw.toString().trim(), "\r\n", "\n"), "\n", lineSep);
	}

	protected String getException(Exception exception) {
		return getException(exception, System.getProperty("line.separator"));
	}

	public abstract void log(String caller, SojaLevel level, String info, Exception exception, String sessionId);

	public abstract void flush();

	public abstract void destroyed();
}
