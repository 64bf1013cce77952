/*
 * Describes one database result column as a property bag of strings. It keeps name, display name,
 * JDBC type code and type name under upper-cased keys, and keeps precision, scale and nullability
 * in plain fields. assignResultSetMetaData fills a column from ResultSetMetaData for a 1-based
 * index and maps the JDBC type code to a DbFieldType. A null property value is stored as a marker
 * string and read back as null, so every key written through setProperty stays present in the
 * Properties object.
 */
package soja.database;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.transfer.Field;
import soja.transfer.config.FieldImpl;

public abstract class Column extends FieldImpl
{
  /**
   * Holds all named properties and is created on the first setProperty call, which the constructor
   * already makes through setName.
   */
  private Properties key = null;
  private int precision = 0;
  private int scale = 0;
  /**
   * Defaults to true and is changed only by assignResultSetMetaData, where it becomes false only
   * when the driver reports columnNoNulls, so columnNullableUnknown counts as nullable.
   */
  private boolean isNullable = true;

  /**
   * 构造函数
   */
  public Column(String name)
  {
    // setName runs first so that showName is seeded with the same value, and visible is stored as
    // the string true.
    setName(name);
    setProperty("visible","true");
  }

  /**
   * @return String
   */
  public String getName()
  {
    return getProperty("name");
  }

  /**
   * @param newName String
   */
  public void setName(String newName)
  {
    setProperty("name", newName);
    // The display name follows the name only while none is set, so a rename keeps an earlier
    // display name; e.g. setShowName("Amount") then setName("AMT") keeps Amount, while a showName
    // set to null counts as unset because getProperty turns the null marker back into null.
    if(getProperty("showName")==null)
    {
      setProperty("showName", newName);
    }
  }

  /**
   * @return String
   */
  public String getShowName()
  {
    String ls_ShowName = getProperty("showName");
    if(ls_ShowName==null)
    {
      ls_ShowName = getName();
    }
    return ls_ShowName;
  }

  /**
   * @param newName String
   */
  public void setShowName(String newName)
  {
    setProperty("showName", newName);
  }

  /**
   * @return int
   */
  public int getType()
  {
    String ls_Type = getProperty("type");
    // A missing or empty type reads as 0, so parseInt fails only on a non-numeric value stored
    // directly through setProperty.
    if(StringUtils.isEmpty(ls_Type))
    {
      ls_Type = "0";
    }
    return Integer.parseInt(ls_Type);
  }

  /**
   * @param type int
   */
  public void setType(int type)
  {
    setProperty("type", String.valueOf(type));
  }

  /**
   * @return String
   */
  public String getTypeName()
  {
    return getProperty("typeName");
  }

  /**
   * @param typeName String
   */
  public void setTypeName(String typeName)
  {
    setProperty("typeName", typeName);
  }

  /**
   * @return boolean
   */
  public boolean isNullable()
  {
    return isNullable;
  }

  /**
   * @param keyName String
   * @return String
   */
  public String getProperty(String keyName)
  {
    String ls_Value = null;
    if(key!=null)
    {
      // Keys are upper-cased on both read and write, so getProperty("showname") finds what
      // setProperty("showName", ...) stored.
      ls_Value = key.getProperty(StringUtils.toUpperCase(keyName));
    }
    // Turns the marker that setProperty writes for null back into null, so callers never see it.
    if((ls_Value!=null) && (ls_Value.equals("@NULL@"))){
      ls_Value = null;
    }
    return ls_Value;
  }

  /**
   * @return Properties
   */
  public Properties getProperties()
  {
    return key;
  }

  /**
   * @param keyName String
   * @param keyValue String
   * @return Field
   */
  public Field setProperty(String keyName,String keyValue)
  {
    // Properties cannot hold null values, so null is replaced by a marker that getProperty
    // recognises.
    if(keyValue==null)
    {
      keyValue = "@NULL@";
    }
    if(key==null)
    {
      key=new Properties();
    }
    key.setProperty(StringUtils.toUpperCase(keyName),keyValue);
    // Returns this so calls can be chained.
    return this;
  }

  /**
   * @return int
   */
  public int getScale()
  {
    return scale;
  }

  /**
   * @param scale int
   */
  public void setScale(int scale)
  {
    this.scale = scale;
  }

  /**
   * @return int
   */
  public int getPrecision()
  {
    return precision;
  }

  /**
   * @param precision int
   */
  public void setPrecision(int precision)
  {
    this.precision = precision;
  }

  /**
   * @param rsmd ResultSetMetaData
   * @param index int
   * @return Column
   */
  public Column assignResultSetMetaData(ResultSetMetaData rsmd,int index)
  {
    try
    {
      // Metadata indexes start at 1, and the raw type code is stored as the type property and also
      // chooses the DbFieldType below.
      int li_ColumnType = rsmd.getColumnType(index);
      this.setType(li_ColumnType);
      this.setName(rsmd.getColumnName(index));
      this.setTypeName(rsmd.getColumnTypeName(index));
      if(rsmd.isNullable(index)==ResultSetMetaData.columnNoNulls)
      {
        isNullable = false;
      }
      else
      {
        isNullable = true;
      }

      int li_Precision = 0;
      // A failure while reading precision is swallowed and leaves precision at 0, whereas a
      // failure in getScale goes to the outer handler and skips the field type mapping.
      try
      {
        li_Precision = rsmd.getPrecision(index);
      }
      catch(Exception e)
      {
        ;
      }
      this.setPrecision(li_Precision);
      this.setScale(rsmd.getScale(index));

      // BIT maps to BYTE rather than BOOLEAN, and DATE, TIME and TIMESTAMP all map to DATE; codes
      // not listed here, such as BIGINT, TINYINT or LONGVARCHAR, set no field type and leave any
      // earlier one in place.
      if(li_ColumnType==java.sql.Types.BLOB)
      {
        this.setFieldType(DbFieldType.BLOB);
      }
      else if(li_ColumnType==java.sql.Types.BOOLEAN)
      {
        this.setFieldType(DbFieldType.BOOLEAN);
      }
      else if(li_ColumnType==java.sql.Types.BIT)
      {
        this.setFieldType(DbFieldType.BYTE);
      }
      else if(li_ColumnType==java.sql.Types.CLOB)
      {
        this.setFieldType(DbFieldType.CLOB);
      }
      else if(li_ColumnType==java.sql.Types.DATE
         ||li_ColumnType==java.sql.Types.TIMESTAMP
         ||li_ColumnType==java.sql.Types.TIME)
      {
        this.setFieldType(DbFieldType.DATE);
      }
      else if(li_ColumnType==java.sql.Types.DECIMAL
         ||li_ColumnType==java.sql.Types.DOUBLE
         ||li_ColumnType==java.sql.Types.FLOAT
         ||li_ColumnType==java.sql.Types.NUMERIC
         ||li_ColumnType==java.sql.Types.REAL)
      {
        this.setFieldType(DbFieldType.DOUBLE);
      }
      else if(li_ColumnType==java.sql.Types.INTEGER
         ||li_ColumnType==java.sql.Types.SMALLINT)
      {
        this.setFieldType(DbFieldType.INT);
      }
      else if(li_ColumnType==java.sql.Types.CHAR
         ||li_ColumnType==java.sql.Types.VARCHAR)
      {
        this.setFieldType(DbFieldType.STRING);
      }
    }
    catch(SQLException e)
    {
      // The exception is logged as a warning and the partly filled column is still returned,
      // keeping every value set before the failing call.
      SojaLog.log(SojaLevel.WARNING,e);
    }
    return this;
  }

}
