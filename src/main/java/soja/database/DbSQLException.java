/*
 * An SQLException that puts the task name before the driver message, adds the SQL when given, and
 * keeps the original SQLState, vendor code and cause.
 */
package soja.database;

import java.sql.SQLException;

/**
 * 数据库错误: 保留原错误的 SQLState、错误码与原因
 */
public class DbSQLException extends SQLException
{
  private static final long serialVersionUID = 4817236578921543201L;

  /**
   * @param task String
   * @param sqlEx SQLException
   * @param sql String
   */
  public DbSQLException(String task,SQLException sqlEx,String sql)
  {
    // Example: task "query", message "x" and sql "select 1" give "query: x, SQL: select 1". A null
    // task prints as "null". sqlEx must not be null.
    super(new StringBuffer(String.valueOf(task)).append(": ").append(sqlEx.getMessage())
          .append(sql == null ? "" : ", SQL: " + sql).toString(),
          sqlEx.getSQLState(), sqlEx.getErrorCode(), sqlEx);
  }

  public String getName()
  {
    return "\u6570\u636e\u5e93\u9519\u8bef";
  }

}
