/*
 * Maps a driver SQLException to a specific DbSQLException subclass, using vendor error-code lists
 * that subclasses supply for each category. Checks run in the order grammar, integrity,
 * connection, so a code or state that fits more than one list gets the first matching type. The
 * array and collection overloads join the statements with ";" and delegate to the single-string
 * version.
 */
package soja.database;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * 把数据库返回的错误转为 DbSQLException 的子类: 先按各数据库的错误码, 再按 SQLState 的类别
 * (42 语法, 23 完整性, 08 连接), 其余为 DbSQLException.
 */
public abstract class DbSQLExceptionTranslator
{
  /**
   * All three code lists must be non-null, because contains walks them directly.
   */
  protected abstract int[] getBadSqlGrammarCodes();

  protected abstract int[] getDataIntegrityCodes();

  protected abstract int[] getCannotGetConnectionCodes();

  public DbSQLException buildDbSQLException(String task, SQLException e, String sql)
  {
    int li_Code = e.getErrorCode();
    // Only the first two characters of the SQLState are its class. A null or one-character state
    // yields "", which matches no class.
    String ls_Class = e.getSQLState() == null || e.getSQLState().length() < 2 ? "" : e.getSQLState().substring(0, 2);
    if (contains(getBadSqlGrammarCodes(), li_Code) || ls_Class.equals("42"))
    {
      return new BadSqlGrammarException(task, e, sql);
    }
    if (contains(getDataIntegrityCodes(), li_Code) || ls_Class.equals("23"))
    {
      return new DataIntegrityException(task, e, sql);
    }
    if (contains(getCannotGetConnectionCodes(), li_Code) || ls_Class.equals("08"))
    {
      return new CannotGetConnectionException(task, e, sql);
    }
    return new DbSQLException(task, e, sql);
  }

  public DbSQLException buildDbSQLException(String task, SQLException e, String[] sql)
  {
    // A null array becomes an empty list, so the joined SQL is an empty string.
    return buildDbSQLException(task, e, sql == null ? Collections.EMPTY_LIST : Arrays.asList(sql));
  }

  public DbSQLException buildDbSQLException(String task, SQLException e, Collection sql)
  {
    StringBuffer lsb_Sql = new StringBuffer();
    for (Iterator it = sql.iterator(); it.hasNext(); )
    {
      // Example: ["a", "b"] joins to "a;b".
      lsb_Sql.append(lsb_Sql.length() > 0 ? ";" : "").append(it.next());
    }
    return buildDbSQLException(task, e, lsb_Sql.toString());
  }

  private static boolean contains(int[] codes, int code)
  {
    for (int i = 0; i < codes.length; i++)
    {
      if (codes[i] == code)
      {
        return true;
      }
    }
    return false;
  }

}
