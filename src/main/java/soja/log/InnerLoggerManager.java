/*
 * Logger that prints straight to System.err and keeps only a minimum level as state, so it works
 * before the regular logging setup exists. Every log overload funnels into the four-argument form.
 * That form filters by level, then prints one line plus any stack trace.
 */
package soja.log;

import javax.servlet.ServletContext;

import soja.base.LoggerManager;
import soja.base.SojaLevel;

/**
 * 内部日志管理器，直接输出到 System.err
 * 不使用 SojaProperties 及 SojaLog，可在 SojaProperties 初始化期间使用
 */
public class InnerLoggerManager implements LoggerManager {
	private static final long serialVersionUID = 1L;
	private SojaLevel logLevel = SojaLevel.INFO;

	public InnerLoggerManager() {
	}

	public void log(SojaLevel level, String info, Exception exception, String sessionId) {
		// Messages below the configured level are dropped. A null level is never filtered.
		if (level != null && level.compareTo(logLevel) < 0) return;
		// The line is the level in brackets, then the session id and a space when present, then
		// the info, or nothing when info is null.
		System.err.println("[" + level + "] " + (sessionId != null ? sessionId + " " : "") + (info != null ? info : ""));
		// printStackTrace with no argument also writes to System.err, so the trace follows its
		// message on the same stream.
		if (exception != null) exception.printStackTrace();
	}

	public void log(SojaLevel level, String info, String sessionId) {
		log(level, info, null, sessionId);
	}

	public void log(SojaLevel level, String info, Exception exception) {
		log(level, info, exception, null);
	}

	public void log(SojaLevel level, Exception exception) {
		log(level, "", exception, null);
	}

	public void log(SojaLevel level, String info) {
		log(level, info, null, null);
	}

	public SojaLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(SojaLevel level) {
		logLevel = level;
	}

	/**
	 * The reload and lifecycle hooks do nothing, since there is no configuration to reload and no
	 * resource to open or close.
	 */
	public void reload() {
	}

	public void flush() {
		System.err.flush();
	}

	public void initialized(ServletContext servletContext) {
	}

	public void destroyed(ServletContext servletContext) {
	}
}
