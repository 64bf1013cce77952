/*
 * Logging manager contract: log overloads that may omit the exception or session id, a settable
 * threshold level, reload and flush, plus the web-application start and stop hooks inherited from
 * SojaManager.
 */
package soja.base;

import java.io.Serializable;

/**
 * 日志管理器
 */
public interface LoggerManager extends SojaManager, Serializable {
	void log(SojaLevel level, String info, Exception exception, String sessionId);

	void log(SojaLevel level, String info, String sessionId);

	void log(SojaLevel level, String info, Exception exception);

	void log(SojaLevel level, Exception exception);

	void log(SojaLevel level, String info);

	SojaLevel getLogLevel();

	void setLogLevel(SojaLevel level);

	void reload();

	void flush();
}
