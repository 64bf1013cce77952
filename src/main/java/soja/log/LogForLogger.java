package soja.log;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import soja.base.AbstractLogger;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * 使用 java.util.logging.Logger 的日志记录器
 * 
 */
public class LogForLogger  extends AbstractLogger {
  private static final long serialVersionUID = -9178947112643283224L;
  Logger logger ;

  /**
   * no argument constructor
   */
  public LogForLogger() {
    super() ;
  }
  /**
   * @param config properties
   */
  public LogForLogger(Properties config) {
    this() ;
    setConfig(config) ;
  }
  
  public void log(String caller, SojaLevel level, String info, Exception exception,String sessionId) {
    // The logger and its handler are made on the first call and kept for the later ones.
    boolean lb_New = logger == null ;
    if (lb_New) {
      logger = Logger.getAnonymousLogger()  ;
    }

    // Levels are parsed by value, which java.util.logging also accepts (DEBUG has no name there).
    setLoggerLevel(String.valueOf(SojaLog.getLogLevel().getValue())) ;

    String ls_Handlers = getProperty("handlers") ;

    // Only the exact value "FileHandler" adds a handler. The pattern is taken relative to the soja
    // home directory.
    if (lb_New && StringUtils.equals(ls_Handlers,"FileHandler")) {
      try {
        String pattern = SojaProperties.getSojaHome() + File.separator + SojaProperties.getProperty("soja.logwriter.FileHandler.pattern") ;
        
        String ls_Limit = getProperty("limit") ;
        // Defaults are 1000000 bytes per file and one file. A non-numeric value throws
        // NumberFormatException, which is not caught here. An IOException from the handler is
        // ignored.
        int limit = StringUtils.isEmpty(ls_Limit) ? 1000000 : Integer.parseInt(ls_Limit) ;
        String ls_NumLogFiles = getProperty("numLogFiles") ;
        int numLogFiles = StringUtils.isEmpty(ls_NumLogFiles) ? 1 : Integer.parseInt(ls_NumLogFiles) ;
        
        FileHandler fh = new FileHandler(pattern,limit,numLogFiles) ;
        logger.addHandler(fh);
      } catch(IOException e) {
      }
    }

    logger.log(parseLevel(String.valueOf(level.getValue())), info, exception) ;
  }
  
  public Logger getLogger() {
    return logger ;
  }
  
  public Level parseLevel(String ls_Level) {
    Level level ;
    
    // Level.parse accepts level names or integer strings. A null or unknown name falls back to INFO
    // after a warning.
    if (logger == null) {
      logger = Logger.getAnonymousLogger()  ;
    }
    try {
      level = Level.parse(ls_Level) ;
    } catch (NullPointerException e) {
      logger.log(Level.WARNING,"无法转换 Level: 空对象!") ;
      level = Level.INFO ;
    } catch (IllegalArgumentException e) {
      logger.log(Level.WARNING,"无法转换 Level: 无效的 Level!") ;
      level = Level.INFO ;
    }
    
    return level ;
  }
  
  private void setLoggerLevel(String ls_Level) {
    logger.setLevel(parseLevel(ls_Level)) ;
  }

  public void flush() {
  }

  public void destroyed() {
  }
}
