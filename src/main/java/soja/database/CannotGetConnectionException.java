/*
 * DbSQLException subtype that passes the task, the underlying SQLException and the SQL text to its
 * parent and returns a fixed name.
 */
package soja.database;

import java.sql.SQLException;

public class CannotGetConnectionException extends DbSQLException
{

  private static final long serialVersionUID = 636326311283577817L;

  public CannotGetConnectionException(String task,SQLException sqlEx,String sql)
  {
    super(task,sqlEx,sql);
  }

  public String getName()
  {
    return "\u65e0\u6cd5\u83b7\u5f97\u6570\u636e\u5e93\u8fde\u63a5";
  }

}
