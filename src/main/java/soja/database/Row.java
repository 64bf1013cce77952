/*
 * Holds one result row as parallel arrays of column names and values. It exposes the row as a Map
 * and through typed getters. Lookup by name is a linear, case-insensitive scan, and lookup by
 * position is 1-based. put appends unknown keys by growing both arrays, which lets a row be filled
 * column by column after the no-arg constructor.
 */
package soja.database;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 结果集中的一行: 按列名(不分大小写)或位置(从1开始)取值, 也可作为 Map 读取
 */
public class Row extends AbstractMap implements Serializable
{
  private static final long serialVersionUID = 6148512394715309841L;

  /**
   * names and values always have the same length, and index i of one belongs to index i of the
   * other. DbResultSet passes the same names array to every row it builds.
   */
  private String[] names;
  private Object[] values;

  Row(String[] names, Object[] values)
  {
    this.names = names;
    this.values = values;
  }

  /**
   * 空行: Burlap 还原结果集时先建空行, 再逐列 put
   */
  public Row()
  {
    this(new String[0], new Object[0]);
  }

  private int indexOf(Object columnName)
  {
    for (int i = 0; i < names.length; i++)
    {
      // The key is compared through String.valueOf, so a null key matches a column named "null".
      // With duplicate names (such as two ID columns from a join) only the first is reachable by
      // name.
      if (names[i].equalsIgnoreCase(String.valueOf(columnName)))
      {
        return i;
      }
    }
    return -1;
  }

  private Object getValue(String columnName) throws NoSuchColumnException
  {
    int i = indexOf(columnName);
    if (i < 0)
    {
      throw new NoSuchColumnException("\u5b57\u6bb5(" + columnName + ")\u4e0d\u5b58\u5728");
    }
    return values[i];
  }

  private Object getValue(int index) throws NoSuchColumnException
  {
    // Example: with 3 columns, index 3 returns values[2], while 0 or 4 throws.
    if (index < 1 || index > values.length)
    {
      throw new NoSuchColumnException("\u5b57\u6bb5\u4f4d\u7f6e(" + index + ")\u4e0d\u5b58\u5728");
    }
    return values[index - 1];
  }

  public Object get(Object key)
  {
    // Unlike the typed getters, Map get returns null for an unknown column, so null can mean
    // either a missing column or a null value.
    int i = indexOf(key);
    return i < 0 ? null : values[i];
  }

  public Object put(Object key, Object value)
  {
    int i = indexOf(key);
    if (i < 0)
    {
      // Growing copies both arrays instead of writing into them, so a names array shared with
      // other rows stays untouched. Adding n columns one at a time costs O(n²).
      i = names.length;
      names = Arrays.copyOf(names, i + 1);
      values = Arrays.copyOf(values, i + 1);
      names[i] = String.valueOf(key);
    }
    Object old = values[i];
    values[i] = value;
    return old;
  }

  public boolean containsKey(Object key)
  {
    return indexOf(key) >= 0;
  }

  public Set entrySet()
  {
    // Built fresh on each call, so changes made through the entries do not reach the row.
    // Duplicate names collapse into one entry that keeps the first position and the last value.
    Map map = new LinkedHashMap();
    for (int i = 0; i < names.length; i++)
    {
      map.put(names[i], values[i]);
    }
    return map.entrySet();
  }

  public String getString(String columnName) throws NoSuchColumnException
  {
    return toString(getValue(columnName));
  }

  public String getString(int index) throws NoSuchColumnException
  {
    return toString(getValue(index));
  }

  public int getInt(String columnName) throws NoSuchColumnException, UnsupportedConversionException
  {
    // Null becomes 0 and fractions are cut toward zero: 2.9 gives 2 and "-2.9" gives -2.
    return (int) toDouble(getValue(columnName));
  }

  public int getInt(int index) throws NoSuchColumnException, UnsupportedConversionException
  {
    return (int) toDouble(getValue(index));
  }

  public float getFloat(int index) throws NoSuchColumnException, UnsupportedConversionException
  {
    return (float) toDouble(getValue(index));
  }

  public java.sql.Date getDate(String columnName) throws NoSuchColumnException, UnsupportedConversionException
  {
    Object value = getValue(columnName);
    if (value == null || value instanceof java.sql.Date)
    {
      return (java.sql.Date) value;
    }
    if (value instanceof java.util.Date)
    {
      return new java.sql.Date(((java.util.Date) value).getTime());
    }
    try
    {
      String ls_Value = toString(value).trim();
      // Text longer than 10 characters is parsed as a JDBC timestamp (date followed by time).
      // Shorter text must be in yyyy-[m]m-[d]d form.
      if (ls_Value.length() > 10)
      {
        return new java.sql.Date(java.sql.Timestamp.valueOf(ls_Value).getTime());
      }
      return java.sql.Date.valueOf(ls_Value);
    }
    catch (IllegalArgumentException e)
    {
      throw new UnsupportedConversionException("\u65e0\u6cd5\u8f6c\u6362\u4e3a\u65e5\u671f: " + value);
    }
  }

  private static String toString(Object value)
  {
    if (value == null)
    {
      return null;
    }
    if (value instanceof byte[])
    {
      // Bytes are decoded with the platform default charset.
      return new String((byte[]) value);
    }
    return value.toString();
  }

  private static double toDouble(Object value) throws UnsupportedConversionException
  {
    if (value == null)
    {
      return 0;
    }
    if (value instanceof Number)
    {
      return ((Number) value).doubleValue();
    }
    try
    {
      return Double.parseDouble(toString(value).trim());
    }
    catch (NumberFormatException e)
    {
      throw new UnsupportedConversionException("\u65e0\u6cd5\u8f6c\u6362\u4e3a\u6570\u503c: " + value);
    }
  }
}
