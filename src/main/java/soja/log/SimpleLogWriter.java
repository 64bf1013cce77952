/*
 * Buffers formatted log entries in memory and appends them to a text file once the buffer reaches
 * a configured size or an entry of WARNING level or above arrives. Those higher-level entries are
 * also appended on their own to a second file whose name carries an extra "w". log() reads the
 * file names, date format, size limit and buffer size from configuration and caches them in
 * fields, so later configuration changes are not picked up. flush(), also reached through
 * destroyed(), writes out whatever is still buffered; log and flush are synchronized because both
 * replace the shared buffer.
 */
package soja.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

import soja.base.AbstractLogger;
import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * <b>Description :</b><br>
 * 记录日志到文本文件<br> 
 * 内存日志达到缓冲区大小 (logBufferSize) 或级别不低于 WARNING 时写入日志文件<br>
 * <b>配置:</b><br>
 * logFileName 输出日志的路径及文件名，由 SojaProperties.getFileNameWithPath 取得完整路径；
 * 可以在文件名中用括号配置日期格式，例如配置为：logs/Soja(yyyyMMdd).log<br>
 * 级别不低于 WARNING 的日志另写入文件名后加 w 的文件<br>
 * logMaxSize 最大日志记录文件大小 (默认 1024000)，当文件大于该值时将清空该日志文件<br>
 * logBufferSize 缓冲区的日志大小 (默认 10240)<br>
 * dateFormat 日志中的日期格式 (默认 yyyy.MM.dd HH:mm:ss)<br>
 * 
 */
public class SimpleLogWriter extends AbstractLogger {
  private static final long serialVersionUID = -2894684816932004873L;
  /**
   * 日志 Log 文件名
   */
  private String normalLogFile = null;
  /**
   * 日志 Warning 文件名  
   */
  private String warningLogFile = null;  
  /**
   * 日志中的日期格式
   */
  private String ls_DateFormat = null;
  /**
   * 文本日志文件最大记录长度 
   */
  private long logMaxSize = 0L;
  /**
   * A non-null value marks logMaxSize as already parsed, so the property is read only once.
   */
  private String ls_LogMaxSize = null;
  /**
   * Log Information
   */
  private StringBuffer lsb_NormalInfo = new StringBuffer();
  /**
   * Warning Information
   */
  private StringBuffer lsb_WarningInfo = new StringBuffer(); 
  /**
   * 文本日志缓冲区大小
   */
  private long logBufferSize = 10240L;
  /**
   * Works like ls_LogMaxSize: a non-null value means logBufferSize already holds the parsed
   * setting.
   */
  private String ls_LogBufferSize = null; 
  
  /**
   * no argument constructor
   */
  public SimpleLogWriter() {
    super();
  }

  /**
   * @param config properties
   */  
  public SimpleLogWriter(Properties config) {
    this();
    setConfig(config);
  }

  /**
   * 以追加方式写入文本日志 
   */
  public synchronized void log(String caller,SojaLevel level, String info, Exception exception,String sessionId ) {
    // 首次调用时取得日志文件名
    if (normalLogFile == null) {
      normalLogFile = getProperty("logFileName");
      if (normalLogFile != null) {
        // For "logs/Soja(yyyyMMdd).log" the bracketed pattern is replaced by the current date in
        // that format, so the name is fixed at the first call and does not change when the date
        // does.
        String ls_Format = StringUtils.substringBySperator(normalLogFile, "(", ")");
        if (ls_Format != null) {
          normalLogFile = StringUtils.replaceAll(normalLogFile, "(" + ls_Format + ")", DateUtils.formatDate(ls_Format));
        }
        
        // The warning file name puts "w" before the extension, or after the whole name when there
        // is no dot.
        if (StringUtils.contains(normalLogFile, ".")) {
          warningLogFile = StringUtils.lastBefore(normalLogFile, ".") + "w." + StringUtils.lastAfter(normalLogFile, ".");
        } else {
          warningLogFile = normalLogFile + "w";
        }
        
        normalLogFile = SojaProperties.getFileNameWithPath(normalLogFile);
        warningLogFile = SojaProperties.getFileNameWithPath(warningLogFile);
      }
    }
    
    // 取得文本日志的日期格式
    if (ls_DateFormat == null) {
      ls_DateFormat = getProperty("dateFormat", "yyyy.MM.dd HH:mm:ss");
    }

    if (normalLogFile != null) {
        try {
          if (ls_LogMaxSize == null) {
            ls_LogMaxSize = getProperty("logMaxSize", "1024000");
            // A value that is not a number raises NumberFormatException, which the IOException
            // handler below does not catch.
            logMaxSize = Long.parseLong(ls_LogMaxSize) ;
          }

          if (ls_LogBufferSize == null) {
            ls_LogBufferSize = getProperty("logBufferSize", "10240");
            logBufferSize = Long.parseLong(ls_LogBufferSize);
          }
          
          // 日志信息
          lsb_WarningInfo = new StringBuffer();
          lsb_WarningInfo.append("时间: ").append(DateUtils.formatDate(new Date(), ls_DateFormat)).append("\r\n")
                    .append("级别: " + level.getName()).append("\r\n");          
          if (sessionId != null) {
            lsb_WarningInfo.append("进程: " + sessionId).append("\r\n");          
          }
          if (!StringUtils.isEmpty(caller)) {
            lsb_WarningInfo.append("调用者" + caller).append("\r\n");
          }
          if (exception != null) {
            if (!StringUtils.isEmpty(info)) {
              lsb_WarningInfo.append("信息: " + info + ", ");
            }
            lsb_WarningInfo.append(getException(exception, "\r\n")).append("\r\n");
          } else if (!StringUtils.isEmpty(info)) {
            lsb_WarningInfo.append("信息: " + info + "\r\n");
          }
          lsb_WarningInfo.append("\r\n");

          lsb_NormalInfo.append(lsb_WarningInfo) ;

          // With the default buffer size of 10240, entries below WARNING pile up until the buffer
          // holds 10240 characters, while any WARNING-or-higher entry forces an immediate write.
          if (lsb_NormalInfo.length() >= logBufferSize || level.compareTo(SojaLevel.WARNING) >= 0) {
            File file = new File(normalLogFile) ;
            // A size of zero or less turns truncation off. A file that does not exist reports
            // length 0 and is never deleted.
            if (logMaxSize > 0 && logMaxSize < file.length())
            {
              file.delete() ;
            }
            
            PrintWriter pw = new PrintWriter(new FileWriter(normalLogFile, true), true);
            pw.println(lsb_NormalInfo) ;
            pw.close() ;
            // The buffer is cleared only after the write succeeds, so text buffered before an
            // IOException is kept for the next attempt.
            lsb_NormalInfo = new StringBuffer();
          }
          if (level.compareTo(SojaLevel.WARNING) >= 0) {
            PrintWriter pw = new PrintWriter(new FileWriter(warningLogFile, true), true);
            pw.println(lsb_WarningInfo) ;
            pw.close() ;
          }
        } catch (IOException exceptionio) {
          System.out.println("Can't open the log file: " + normalLogFile + ". Using System.err instead");
        }
    }
  }

  /**
   * flush 缓冲区日志
   */
  public synchronized void flush() {
    try {
      if (lsb_NormalInfo.length() > 0) {
        PrintWriter pw = new PrintWriter(new FileWriter(normalLogFile,true),true);
        pw.println(lsb_NormalInfo) ;
        pw.close() ;
        lsb_NormalInfo = new StringBuffer() ;
      }
    } catch (IOException e) {
    }    
  }

  public void destroyed() {
    // Writes out entries below WARNING that are still buffered, which would otherwise be lost.
    flush() ;
  }

}
