package soja.log;

import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

import soja.base.AbstractLogger;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * Description : <br>
 * Log Writer, 记录日志到 Log4j<br>
 * 
 * propertiesConfigFile (非必须) log4j properties 配置文件<br>
 * xmlConfigFile (非必须) log4j xml 配置文件<br>
 *
 */
public class Log4j extends AbstractLogger {
  private static final long serialVersionUID = 950710234617402993L;
  String logFile = null ;
  /**
   * 日期格式
   */
  String ls_DateFormat = null ;
  /**
   * 保存 Log4j 的 properties 配置文件， 非必须
   */
  private static String ls_PropertyConfigurator = null ;
  /**
   * 保存 Log4j 的 xml 配置文件， 非必须
   */
  private static String ls_DOMConfigurator = null ;

  /**
   * no argument constructor 
   */
  public Log4j() {
    super() ;
  }
  /**
   * @param config configuration
   */
  public Log4j(Properties config) {
    this() ;
    setConfig(config) ;
  }

  public void log(String caller, SojaLevel level, String info, Exception exception,String sessionId) {
    String ls_Info = "" ;
    
    // These paths are static, so the first non-null path is kept for every Log4j instance. While
    // the property is absent it is looked up again on each call.
    if (ls_PropertyConfigurator == null) {
      ls_PropertyConfigurator = getProperty("propertiesConfigFile") ;
      if (ls_PropertyConfigurator != null) {
        ls_PropertyConfigurator = SojaProperties.getFileNameWithPath(ls_PropertyConfigurator) ;
      }
    }

    if (ls_DOMConfigurator == null) {
      ls_DOMConfigurator = getProperty("xmlConfigFile") ;
      if (ls_DOMConfigurator != null) {
        ls_DOMConfigurator = SojaProperties.getFileNameWithPath(ls_DOMConfigurator) ;
      }
    }

    // Without a session id the text starts with the single space added on the next line.
    if (sessionId != null) {
      ls_Info += "进程: " + sessionId ;
    }
    ls_Info += " " + info ;
    
    if (exception != null) {
      ls_Info += getException(exception, "\r\n") ;
    }

    // A properties file takes precedence over an XML file, and with neither the basic console setup
    // is used, once: each call would add one more console appender.
    Logger logger = Logger.getLogger(caller) ;
    if (!StringUtils.isEmpty(ls_PropertyConfigurator)) {
      PropertyConfigurator.configure(ls_PropertyConfigurator) ;
    } else if (!StringUtils.isEmpty(ls_DOMConfigurator)) {
      DOMConfigurator.configure(ls_DOMConfigurator) ;
    } else if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
      BasicConfigurator.configure() ;
    }

    // A global level of SEVERE holds the logger at FATAL. Otherwise the threshold follows this
    // message's own level, so that level never filters the message out.
    if (SojaLog.getLogLevel().equals(SojaLevel.SEVERE)) {
      logger.setLevel(Level.FATAL) ;
    } else if (level.equals(SojaLevel.WARNING)) {
      logger.setLevel(Level.WARN) ;
    } else if (level.equals(SojaLevel.INFO)) {
      logger.setLevel(Level.INFO) ;
    } else {
      logger.setLevel(Level.DEBUG) ;
    }

    if (level.equals(SojaLevel.SEVERE)) {
      logger.fatal(ls_Info) ;
    } else if (level.equals(SojaLevel.WARNING)) {
      logger.warn(ls_Info) ;
    } else if (level.equals(SojaLevel.INFO)) {
      logger.info(ls_Info) ;
    } else {
      logger.debug(ls_Info) ;
    }
  }

  public void flush() {
  }

  public void destroyed() {
  }

}
