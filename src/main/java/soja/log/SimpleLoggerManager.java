package soja.log;

import javax.servlet.ServletContext;

import soja.base.Logger;
import soja.base.LoggerManager;
import soja.base.SojaLevel;
import soja.base.SojaProperties;
import soja.base.StackTrace;
import soja.base.StringUtils;
import soja.tools.CopierUtils;

/**
 * 缺省 LoggerManager 实现 
 * 
 */
public class SimpleLoggerManager implements LoggerManager {
  private static final long serialVersionUID = 5788286272918202769L;
  /**
   * 记录日志 Logger 数量及顺序
   */
  private Logger[] loggers = null;
  /**
   * 日志输出级别
   */
  private SojaLevel llevel_LogLevel = null;  
  /**
   * 是否记录日志输出函数调用者 (soja.log.caller)
   */
  private Boolean lb_Caller = null ;

  public Object copy() {
    return CopierUtils.copy(this);
  }

  /**
   * @param loggers logger 数组
   */
  public SimpleLoggerManager(Logger[] loggers) {
    this.loggers = loggers;
  }

  /**
   * @param logger Logger
   */
  public SimpleLoggerManager(Logger logger) {
    this.loggers = new Logger[]{logger};
  }
  
  /* (non-Javadoc)
   * @see soja.base.LoggerManager#log(soja.base.SojaLevel,java.lang.String,java.lang.Exception,java.lang.String)
   */
  public void log(SojaLevel level, String info, Exception exception, String sessionId) {
    // Levels at or beyond the ALL and OFF bounds are reported on stdout and treated as INFO.
    if (level.getValue() <= SojaLevel.ALL.getValue() || level.getValue() >= SojaLevel.OFF.getValue()) {
      // 日志级别出错
      System.out.println("调用 SojaLog.log 函数时, 日志级别出错: " + level);
      level = SojaLevel.INFO;
    }

    // The caller flag is read once from soja.log.caller, defaulting to false. reload clears it so
    // the property is read again.
    if (lb_Caller == null) {
      String ls_Caller = SojaProperties.getProperty("soja.log.caller");
      lb_Caller = new Boolean(StringUtils.toBoolean(ls_Caller, false));
    }

    String ls_CallerInfo = "";
    // 记录调用者的信息
    if (lb_Caller) {
      // The stack is inspected only when the flag is on. Otherwise loggers receive an empty
      // caller.
      ls_CallerInfo = StackTrace.getCaller();
    }

    // 级别符合记录条件
    if (level.compareTo(llevel_LogLevel) >= 0) {
      for (int i = 0; i < loggers.length; i++) {
        loggers[i].log(ls_CallerInfo, level, info, exception,sessionId);
      }
    }
  }

  /* (non-Javadoc)
   * @see soja.base.LoggerManager#log(soja.base.SojaLevel,java.lang.String,java.lang.String)
   */
  public void log(SojaLevel level, String info, String sessionId) {
    log(level, info, null, sessionId);
  }

  /* (non-Javadoc)
   * @see soja.base.LoggerManager#log(soja.base.SojaLevel,java.lang.String,java.lang.Exception)
   */
  public void log(SojaLevel level, String info, Exception exception) {
    log(level, info, exception, null);
  }

  /* (non-Javadoc)
   * @see soja.base.LoggerManager#log(soja.base.SojaLevel,java.lang.Exception)
   */
  public void log(SojaLevel level, Exception exception) {
    // An exception-only call passes an empty info string rather than null.
    log(level, "", exception, null);
  }

  /* (non-Javadoc)
   * @see soja.base.LoggerManager#log(soja.base.SojaLevel,java.lang.String)
   */
  public void log(SojaLevel level, String info) {
    log(level, info, null, null);
  }

  /* (non-Javadoc)
   * @see soja.base.LoggerManager#getLogLevel()
   */
  public SojaLevel getLogLevel() {
    return llevel_LogLevel ;
  }

  /* (non-Javadoc)
   * @see soja.base.LoggerManager#setLogLevel(soja.base.SojaLevel)
   */
  public void setLogLevel(SojaLevel level) {
    llevel_LogLevel = level ;
  }
  
  /* (non-Javadoc)
   * @see soja.base.LoggerManager#reload()
   */
  public void reload() {
    // The pending entries are written out and the loggers are built again from the settings. This
    // also drops the cached caller flag, so the next log call re-reads soja.log.caller.
    flush() ;
    loggers = soja.base.SojaLog.getLoggers() ;
    lb_Caller = null ;
  }

  /* (non-Javadoc)
   * @see soja.base.LoggerManager#flush()
   */
  public void flush() {
    // flush calls destroyed on each logger. For SimpleLogWriter that writes out its pending
    // buffer.
    for (int i = 0; i < loggers.length; i++) {
      loggers[i].destroyed() ;
    }
  }

  /* (non-Javadoc)
   * @see soja.base.LoggerManager#initialized(javax.servlet.ServletContext)
   */
  public void initialized(ServletContext servletContext) {
  }

  /* (non-Javadoc)
   * @see soja.base.LoggerManager#destroyed(javax.servlet.ServletContext)
   */
  public void destroyed(ServletContext servletContext) {
    for (int i = 0; i < loggers.length; i++) {
      loggers[i].destroyed() ;
    }
  }
}
