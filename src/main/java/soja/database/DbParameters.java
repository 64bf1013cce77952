/*
 * Collects statement parameters by 1-based position before a PreparedStatement exists, then binds
 * them in one pass. Each setter stores the value with a java.sql.Types code in a TreeMap keyed by
 * index. bind walks that map in ascending order, logs all values through the optional
 * LoggerManager, and picks setNull, a stream setter or setObject from the stored type. clone
 * copies the map, so parameters can be changed on the copy without affecting the original.
 */
package soja.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import soja.base.LoggerManager;
import soja.base.SojaLevel;

/**
 * 语句的参数: 按位置(从1开始)保存, 执行时绑定到 PreparedStatement.
 * toString() 按位置列出各值, 是缓冲池键值的一部分.
 */
public class DbParameters implements Cloneable
{
  /**
   * Keyed by Integer index; the TreeMap keeps bind and toString in index order whatever order the
   * setters were called in.
   */
  private TreeMap parameters = new TreeMap();
  private LoggerManager loggerManager = null;
  /**
   * Level for the parameter log line in bind; nothing is logged while loggerManager is null.
   */
  private SojaLevel logLevel = SojaLevel.FINEST;

  /**
   * 一个参数: 值, SQL类型, 流的长度
   */
  private static class Parameter
  {
    private Object value;
    private int sqlType;
    /**
     * Stream length passed to the stream setters in bind; 0 for every non-stream value.
     */
    private int length;

    private Parameter(Object value, int sqlType, int length)
    {
      this.value = value;
      this.sqlType = sqlType;
      this.length = length;
    }

    public String toString()
    {
      return String.valueOf(value);
    }
  }

  public DbParameters()
  {
  }

  private void set(int parameterIndex, Object x, int sqlType)
  {
    // Setting an index again replaces its earlier value and type.
    parameters.put(Integer.valueOf(parameterIndex), new Parameter(x, sqlType, 0));
  }

  public void setString(int parameterIndex, String x)
  {
    set(parameterIndex, x, Types.VARCHAR);
  }

  public void setInt(int parameterIndex, int x)
  {
    set(parameterIndex, Integer.valueOf(x), Types.INTEGER);
  }

  public void setByte(int parameterIndex, byte x)
  {
    set(parameterIndex, Byte.valueOf(x), Types.TINYINT);
  }

  public void setShort(int parameterIndex, short x)
  {
    set(parameterIndex, Short.valueOf(x), Types.SMALLINT);
  }

  public void setBoolean(int parameterIndex, boolean x)
  {
    set(parameterIndex, Boolean.valueOf(x), Types.BOOLEAN);
  }

  public void setDate(int parameterIndex, Date x)
  {
    set(parameterIndex, x, Types.DATE);
  }

  public void setTime(int parameterIndex, Time x)
  {
    set(parameterIndex, x, Types.TIME);
  }

  public void setTimestamp(int parameterIndex, Timestamp x)
  {
    set(parameterIndex, x, Types.TIMESTAMP);
  }

  public void setLong(int parameterIndex, long x)
  {
    set(parameterIndex, Long.valueOf(x), Types.BIGINT);
  }

  public void setFloat(int parameterIndex, float x)
  {
    set(parameterIndex, Float.valueOf(x), Types.REAL);
  }

  public void setDouble(int parameterIndex, double x)
  {
    set(parameterIndex, Double.valueOf(x), Types.DOUBLE);
  }

  public void setBytes(int parameterIndex, byte[] x)
  {
    set(parameterIndex, x, Types.VARBINARY);
  }

  public void setArray(int parameterIndex, Array x)
  {
    set(parameterIndex, x, Types.ARRAY);
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x)
  {
    set(parameterIndex, x, Types.DECIMAL);
  }

  public void setBlob(int parameterIndex, Blob x)
  {
    set(parameterIndex, x, Types.BLOB);
  }

  public void setClob(int parameterIndex, Clob x)
  {
    set(parameterIndex, x, Types.CLOB);
  }

  public void setAsciiStream(int parameterIndex, InputStream x, int length)
  {
    // The type code is the marker bind uses to choose setAsciiStream, so the three stream setters
    // must keep distinct codes.
    parameters.put(Integer.valueOf(parameterIndex), new Parameter(x, Types.LONGVARCHAR, length));
  }

  public void setCharacterStream(int parameterIndex, Reader reader, int length)
  {
    // LONGNVARCHAR marks a Reader, bound with setCharacterStream and this length.
    parameters.put(Integer.valueOf(parameterIndex), new Parameter(reader, Types.LONGNVARCHAR, length));
  }

  public void setBinaryStream(int parameterIndex, InputStream x, int length)
  {
    parameters.put(Integer.valueOf(parameterIndex), new Parameter(x, Types.LONGVARBINARY, length));
  }

  public void setObject(int parameterIndex, Object x)
  {
    set(parameterIndex, x, Types.JAVA_OBJECT);
  }

  public void clear()
  {
    parameters.clear();
  }

  public boolean isEmpty()
  {
    return parameters.isEmpty();
  }

  public void setLoggerManager(LoggerManager loggerManager)
  {
    this.loggerManager = loggerManager;
  }

  public void setLogLevel(SojaLevel logLevel)
  {
    this.logLevel = logLevel;
  }

  /**
   * 把各参数绑定到语句上, 空值用 setNull
   */
  public void bind(PreparedStatement pstmt) throws SQLException
  {
    if (loggerManager != null)
    {
      // toString renders the map, e.g. "{1=abc, 2=5}"; each Parameter prints only its value.
      loggerManager.log(logLevel, new StringBuffer("[DbParameters] \u53c2\u6570: ").append(this).toString());
    }
    for (Iterator it = parameters.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry) it.next();
      int li_Index = ((Integer) entry.getKey()).intValue();
      Parameter parameter = (Parameter) entry.getValue();
      if (parameter.value == null)
      {
        // A null value is bound with its recorded type, e.g. setString(1, null) gives setNull(1,
        // VARCHAR); JAVA_OBJECT is replaced because setNull needs a concrete type.
        pstmt.setNull(li_Index, parameter.sqlType == Types.JAVA_OBJECT ? Types.VARCHAR : parameter.sqlType);
      }
      else if (parameter.sqlType == Types.LONGVARCHAR)
      {
        pstmt.setAsciiStream(li_Index, (InputStream) parameter.value, parameter.length);
      }
      else if (parameter.sqlType == Types.LONGNVARCHAR)
      {
        pstmt.setCharacterStream(li_Index, (Reader) parameter.value, parameter.length);
      }
      else if (parameter.sqlType == Types.LONGVARBINARY)
      {
        pstmt.setBinaryStream(li_Index, (InputStream) parameter.value, parameter.length);
      }
      else
      {
        // Every other type, including dates, numbers, byte arrays and LOBs, goes through
        // setObject, leaving the mapping to the driver.
        pstmt.setObject(li_Index, parameter.value);
      }
    }
  }

  public Object clone()
  {
    try
    {
      DbParameters dbParameters = (DbParameters) super.clone();
      // The map is copied but Parameter objects and stream values are shared, as is the
      // loggerManager; set* calls on the copy replace entries and do not touch the original.
      dbParameters.parameters = (TreeMap) parameters.clone();
      return dbParameters;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.getMessage());
    }
  }

  public String toString()
  {
    return parameters.toString();
  }
}
