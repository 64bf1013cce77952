/*
 * Static entry point for logging that lazily builds a single LoggerManager. Loggers are created
 * from the configuration's soja.log.loggers children and wrapped in a SimpleLoggerManager with the
 * configured level. If there are none, or creation throws, the InnerLoggerManager stays in place.
 * Each log overload funnels into one method, which falls back to a fresh InnerLoggerManager if the
 * manager throws.
 */
package soja.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import soja.log.InnerLoggerManager;
import soja.log.SimpleLoggerManager;

/**
 * 日志入口
 * 配置 (SOJA_CONFIG.XML):
 * log.level 日志级别 (默认 INFO)
 * log.loggers 下每个子节点为一个 Logger，属性 className 为类名 (默认 soja.log.节点名)，
 * 其余属性作为该 Logger 的配置
 * 没有配置 Logger 或出错时使用 InnerLoggerManager
 */
public final class SojaLog {
	private SojaLog() {
	}

	/**
	 * Shared by all callers; set once by getLoggerManager under the class lock and not reset
	 * afterwards.
	 */
	private static LoggerManager loggerManager = null;

	public static synchronized LoggerManager getLoggerManager() {
		if (loggerManager == null) {
			// 创建期间的日志先由 InnerLoggerManager 输出
			loggerManager = new InnerLoggerManager();
			try {
				Logger[] loggers = getLoggers();
				if (loggers.length > 0) {
					LoggerManager manager = new SimpleLoggerManager(loggers);
					// SojaLevel.parse turns a missing or unknown level into INFO.
					manager.setLogLevel(SojaLevel.parse(SojaProperties.getProperty("soja.log.level")));
					loggerManager = manager;
				}
			} catch (Throwable e) {
				// Catches Throwable, so class-loading errors also leave the inner manager in
				// place; a separate instance reports the failure.
				new InnerLoggerManager().log(SojaLevel.WARNING, "[Soja] LoggerManager: " + e);
			}
		}
		return loggerManager;
	}

	/**
	 * 按配置创建 Logger，无法创建的略过
	 */
	public static Logger[] getLoggers() {
		List ll_Loggers = new ArrayList();
		String[] ls_Names = SojaProperties.getChildrenProperties("soja.log.loggers");
		for (int i = 0; ls_Names != null && i < ls_Names.length; i++) {
			try {
				Map lm_Attributes = SojaProperties.getAttributes("soja.log.loggers." + ls_Names[i]);
				Properties lp_Config = new Properties();
				lp_Config.putAll(lm_Attributes);
				// With no className attribute the class is soja.log plus the node name, e.g. node
				// "FileLogger" loads soja.log.FileLogger; it needs a public no-argument
				// constructor.
				Logger logger = (Logger)Class.forName(lp_Config.getProperty("className", "soja.log." + ls_Names[i])).newInstance();
				logger.setConfig(lp_Config);
				ll_Loggers.add(logger);
			} catch (Exception e) {
				// One failing logger is reported and skipped; the others are still returned.
				new InnerLoggerManager().log(SojaLevel.WARNING, "[Soja] Logger " + ls_Names[i], e);
			}
		}
		return (Logger[])ll_Loggers.toArray(new Logger[ll_Loggers.size()]);
	}

	public static SojaLevel getLogLevel() {
		SojaLevel level = getLoggerManager().getLogLevel();
		// A manager that reports no level is treated as INFO.
		return level == null ? SojaLevel.INFO : level;
	}

	public static void log(SojaLevel level, Exception exception) {
		log(level, "", exception, null);
	}

	public static void log(SojaLevel level, String info) {
		log(level, info, null, null);
	}

	public static void log(SojaLevel level, String info, Exception exception) {
		log(level, info, exception, null);
	}

	public static void log(SojaLevel level, String info, Exception exception, String sessionId) {
		try {
			getLoggerManager().log(level, info, exception, sessionId);
		} catch (Throwable e) {
			// If the manager itself throws, the message still goes out through a fresh
			// InnerLoggerManager rather than being lost.
			new InnerLoggerManager().log(level, info, exception, sessionId);
		}
	}
}
