/*
 * Reads the AllData dictionary table for one table name through a DbStatement. One method joins
 * the rows flagged as primary into a comma-separated key. The other returns all of the table's
 * dictionary rows. Table names match case-insensitively, and both methods return null when the
 * statement or table name is null.
 */
package soja.dataview;

import java.sql.SQLException;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.database.DbParameters;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;

/**
 * 数据字典(表 AllData): 一个表的各字段的显示定义, 每个字段一行.
 * fPrimary 为 'y' 的字段组成主键.
 */
class AllData
{
  private DbStatement dbs;
  private String tableName;

  AllData(DbStatement dbs, String tableName)
  {
    this.dbs = dbs;
    this.tableName = tableName;
  }

  /**
   * 主键字段, 以逗号分隔, 如 "A,B"; 没有时为 null
   */
  String getPrimaryKey()
  {
    if (dbs == null || tableName == null)
    {
      return null;
    }
    try
    {
      DbParameters parameters = new DbParameters();
      parameters.setString(1, tableName);
      // Both sides are upper-cased, so 'orders' matches 'ORDERS'. The Order By keeps key columns
      // in alphabetical order, for example rows B then A give "A,B".
      DbResultSet dbrs = dbs.executeDbQuery("Select oTrueName From AllData Where Upper(oTableName) = Upper(?) And Lower(fPrimary) = 'y' Order By oTrueName", parameters);
      StringBuffer lsb_Key = new StringBuffer();
      while (dbrs.next())
      {
        // Column 1 is oTrueName, the only selected column. A comma goes before every name except
        // the first.
        lsb_Key.append(lsb_Key.length() > 0 ? "," : "").append(dbrs.getRow().getString(1));
      }
      // No flagged rows leaves the buffer empty, and that maps to null rather than an empty
      // string.
      return lsb_Key.length() > 0 ? lsb_Key.toString() : null;
    }
    catch (SQLException e)
    {
      // Query and column errors are logged as warnings and end in a null result. Callers therefore
      // cannot tell a failure apart from a table with no key.
      SojaLog.log(SojaLevel.WARNING, "AllData.getPrimaryKey()", e);
    }
    catch (NoSuchColumnException e)
    {
      SojaLog.log(SojaLevel.WARNING, "AllData.getPrimaryKey()", e);
    }
    return null;
  }

  /**
   * 该表在数据字典中的各行; 没有语句或表名时为 null
   */
  DbResultSet getAllData() throws SQLException
  {
    if (dbs == null || tableName == null)
    {
      return null;
    }
    DbParameters parameters = new DbParameters();
    parameters.setString(1, tableName);
    // Unlike getPrimaryKey, SQL errors propagate to the caller. Columns come in the listed order,
    // so column 1 is oTrueName and column 5 is fPrimary.
    return dbs.executeDbQuery("Select oTrueName, oChnName, fShow, fExpression, fPrimary, fMessage, fTotal, fDec, fSort, fDefault, fCodeProp"
                              + " From AllData Where Upper(oTableName) = Upper(?)", parameters);
  }
}
