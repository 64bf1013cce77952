/*
 * DbSQLException subtype that forwards the task, cause and SQL to its parent and reports a fixed
 * name.
 */
package soja.database;

import java.sql.SQLException;

public class DataIntegrityException  extends DbSQLException {
  private static final long serialVersionUID = -2844968452657815752L;

  public DataIntegrityException(String task,SQLException sqlEx,String sql) {
    super(task,sqlEx,sql);
  }

  public String getName() {
    return "\u6570\u636e\u5b8c\u6574\u6027";
  }
}
