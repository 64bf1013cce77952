/*
 * Copies rows out of a JDBC ResultSet into an in-memory list of Row objects, so they can be read
 * again, cached and serialized after the statement is gone. The main constructor reads the column
 * metadata first. It then skips rows before startRow and stops after endRow rows, replaces values
 * through per-column shift maps and drops rows the search filter rejects. A simple index cursor
 * (next, getRow, beforeFirst) walks the list. The protected init methods let subclasses rebuild
 * the content from another DbResultSet or from a plain column-name list.
 */
package soja.database;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.StringUtils;
import soja.search.SearchFilter;

/**
 * 与数据库断开的结果集: 构造时取出所需的行, 之后可反复读取、缓存和传递.
 * 游标开始在首行之前, 但未调用 next() 时 getRow() 返回首行.
 */
public class DbResultSet implements Serializable
{
  private static final long serialVersionUID = -2291730565216471937L;

  protected Column[] columns = new Column[0];
  private List rows = new ArrayList();
  /**
   * -1 means before the first row. getRow treats it as row 0.
   */
  private int cursor = -1;
  private String sql = null;
  private DbProvider dbProvider = null;

  public DbResultSet(SojaLevel logLevel, String sql)
  {
    this.sql = sql;
  }

  public DbResultSet(SojaLevel logLevel, ResultSet rs) throws SQLException
  {
    // Reads every row: startRow 1 with endRow 0 sets no bounds, and there are no shifts and no
    // filter.
    this(logLevel, null, null, rs, null, 1, 0);
  }

  /**
   * 取出 rs 中第 startRow 至 endRow 行(从1开始, 含两端; endRow<=0 为不限), 按 shifts 替换值,
   * 去掉 searchFilter 不接受的行
   */
  public DbResultSet(SojaLevel logLevel, DbProvider dbProvider, Map shifts, ResultSet rs,
                     SearchFilter searchFilter, int startRow, int endRow) throws SQLException
  {
    this.dbProvider = dbProvider;
    if (rs == null)
    {
      return;
    }
    // 同一 ResultSet 可被读取两次(DataView), 可回卷时从头读
    if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY)
    {
      rs.beforeFirst();
    }
    ResultSetMetaData rsmd = rs.getMetaData();
    int li_Count = rsmd.getColumnCount();
    columns = new Column[li_Count];
    String[] names = new String[li_Count];
    int[] types = new int[li_Count];
    for (int i = 1; i <= li_Count; i++)
    {
      // Columns builds the column description from this column's metadata.
      columns[i - 1] = new Columns().assignResultSetMetaData(rsmd, i);
      names[i - 1] = rsmd.getColumnLabel(i);
      types[i - 1] = rsmd.getColumnType(i);
    }

    // li_Row counts rows read from rs, skipped ones included, so endRow limits the position in rs
    // and not the number kept. Example: startRow 11 and endRow 20 read 20 rows and keep rows 11 to
    // 20, minus any the filter rejects.
    int li_Row = 0;
    while ((endRow <= 0 || li_Row < endRow) && rs.next())
    {
      li_Row++;
      if (li_Row < startRow)
      {
        continue;
      }
      Object[] values = new Object[li_Count];
      for (int i = 1; i <= li_Count; i++)
      {
        values[i - 1] = getValue(rs, i, types[i - 1]);
        // Shift maps are looked up by column label and keyed by the value's string form. For
        // example, the shift {"1" -> "Yes"} turns Integer 1 into "Yes". A null value is looked up
        // under "null".
        Map shift = shifts == null ? null : (Map) shifts.get(names[i - 1]);
        if (shift != null && shift.containsKey(String.valueOf(values[i - 1])))
        {
          values[i - 1] = shift.get(String.valueOf(values[i - 1]));
        }
      }
      Row row = new Row(names, values);
      try
      {
        // Filtering runs after shifting, so the filter sees replaced values. Rejected rows still
        // count toward endRow.
        if (searchFilter != null && !searchFilter.accept(row))
        {
          continue;
        }
      }
      catch (Exception e)
      {
        // Filter failures of any kind are wrapped, so callers only have to handle SQLException.
        throw new SQLException("\u8fc7\u6ee4\u5668(searchFilter)\u51fa\u9519: " + e.getMessage(), e);
      }
      rows.add(row);
    }
  }

  /**
   * Picks the JDBC getter by SQL type. Dates and times keep their java.sql types, binary and BLOB
   * columns are read as byte arrays, and CLOB is read as a String so the value is held in memory
   * rather than as a driver object. Every other type goes through getObject.
   */
  private static Object getValue(ResultSet rs, int i, int type) throws SQLException
  {
    switch (type)
    {
      case Types.DATE:
        return rs.getDate(i);
      case Types.TIME:
        return rs.getTime(i);
      case Types.TIMESTAMP:
        return rs.getTimestamp(i);
      case Types.BLOB:
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
        return rs.getBytes(i);
      case Types.CLOB:
        return rs.getString(i);
      default:
        return rs.getObject(i);
    }
  }

  /**
   * 复制 src 的列和第 minRow 行之后至第 maxRow 行(从1开始; maxRow<=0 为不限)
   */
  protected void init(DbResultSet src, int minRow, int maxRow)
  {
    // The Column array and the Row objects are shared with src, not copied.
    columns = src.columns;
    rows = new ArrayList();
    // Example: minRow 10 with maxRow 20 keeps source rows 11 to 20. minRow 0 with maxRow 0 keeps
    // all rows.
    for (int i = 1; i <= src.rows.size(); i++)
    {
      if (i > minRow && (maxRow <= 0 || i <= maxRow))
      {
        rows.add(src.rows.get(i - 1));
      }
    }
    cursor = -1;
  }

  /**
   * 按逗号分隔的列名建立没有数据的结构
   */
  protected void init(String columnNameList)
  {
    String[] names = StringUtils.split(columnNameList, ",");
    columns = new Column[names.length];
    for (int i = 0; i < names.length; i++)
    {
      columns[i] = new Columns();
      columns[i].setName(names[i].trim());
    }
    rows = new ArrayList();
    cursor = -1;
  }

  /**
   * The cursor stops at rows.size(), so repeated calls past the end keep returning false.
   */
  public boolean next()
  {
    if (cursor < rows.size())
    {
      cursor++;
    }
    return cursor < rows.size();
  }

  public Row getRow()
  {
    // Before the first next() this returns the first row. It returns null on an empty set or past
    // the end.
    int li_Index = cursor < 0 ? 0 : cursor;
    return li_Index < rows.size() ? (Row) rows.get(li_Index) : null;
  }

  public void beforeFirst()
  {
    cursor = -1;
  }

  public String getSql()
  {
    return sql;
  }

  public DbResultSet setSql(String sql)
  {
    this.sql = sql;
    return this;
  }

  public Column[] getColumns()
  {
    return columns;
  }

  public int getRowCount()
  {
    return rows.size();
  }

  public List getRows()
  {
    return rows;
  }

  public void setDbProvider(DbProvider dbProvider)
  {
    this.dbProvider = dbProvider;
  }
}
