/*
 * Prints each entry to standard output as labelled lines for time, level, session, caller, message
 * and exception, followed by a blank line. A SimpleDateFormat is built on every call from the
 * dateFormat setting.
 */
package soja.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import soja.base.AbstractLogger;
import soja.base.SojaLevel;
import soja.base.StringUtils;

/**
 * 记录日志到控制台
 * 
 */
public class LogForConsole extends AbstractLogger {
  private static final long serialVersionUID = -6883408381606313730L;
  /**
   * no argument constructor
   */
  public LogForConsole() {
    super() ;
  }
  /**
   * @param config properties
   */
  public LogForConsole(Properties config) {
    this() ;
    setConfig(config) ;
  }

  public void log(String caller, SojaLevel level, String info, Exception exception,String sessionId) {
    Date d = new Date() ;
    
    // When no dateFormat is configured, the default "yyyy.MM.dd HH:mm:ss" is used. The format is
    // read again on each call, so a changed setting takes effect on the next entry.
    String ls_DateFormat = getProperty("dateFormat", "yyyy.MM.dd HH:mm:ss") ; 
    DateFormat df = new SimpleDateFormat(ls_DateFormat) ;
    
    System.out.println("时间: " + df.format(d)) ;
    System.out.println("级别: " + level.getName()) ;
    if (sessionId != null) {
      System.out.println("进程: " + sessionId) ;
    }
    if (!StringUtils.isEmpty(caller)) {
      System.out.println("调用者: " + caller) ;
    }
    System.out.println("信息: " + info) ;
    if (exception != null) {
      System.out.println("例外: " + getException(exception)) ;
    }
    // The blank line separates one entry from the next.
    System.out.println() ;
  }

  /**
   * 覆盖该函数，不能进行任何操作
   */
  public void flush() {
    // do nothing
  }

  public void destroyed() {
    // nothing
  }

}
