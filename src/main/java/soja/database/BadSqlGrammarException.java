package soja.database;

import java.sql.SQLException;

public class BadSqlGrammarException extends DbSQLException
{
  private static final long serialVersionUID = 58554008146760687L;

  /**
   * @param task String
   * @param sqlEx SQLException
   * @param sql String
   */
  public BadSqlGrammarException(String task,SQLException sqlEx,String sql)
  {
    super(task,sqlEx,sql);
  }

  public String getName()
  {
    return "SQL\u8bed\u53e5\u683c\u5f0f\u9519\u8bef";
  }

}
