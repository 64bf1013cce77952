/*
 * Serializable log sink: configured via setConfig, then receives log calls, flush and destroyed.
 */
package soja.base;

import java.io.Serializable;
import java.util.Properties;

/**
 * 日志记录器
 */
public interface Logger extends Serializable {
	void log(String caller, SojaLevel level, String info, Exception exception, String sessionId);

	void flush();

	void destroyed();

	void setConfig(Properties config);
}
