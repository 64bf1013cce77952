/*
 * Identifies a database provider from a driver name and adapts SQL text and type keywords to it.
 * parse picks one of the shared constants by searching the driver name for substrings without
 * regard to case. The instance methods then branch on which constant the object equals, either to
 * rewrite function names in SQL or to return type keywords. Names are compared without regard to
 * case, and two null names count as equal, so an object built with the public no-argument
 * constructor behaves like UNKNOWN.
 */
package soja.database;

import java.io.Serializable;

import soja.base.StringUtils;

public class DbProvider implements Serializable
{
  private static final long serialVersionUID = 5550255516661070646L;

  private String dbProviderName;

  public static final DbProvider ORACLE = new DbProvider("Oracle");
  public static final DbProvider SQLSERVER = new DbProvider("Microsoft");
  public static final DbProvider DB2 = new DbProvider("IBM");
  public static final DbProvider MYSQL = new DbProvider("MYSQL");
  /**
   * UNKNOWN has a null name, so equals matches it to any provider with a null name and to a null
   * argument.
   */
  public static final DbProvider UNKNOWN = new DbProvider(null);

  /**
   * 构造函数
   */
  public DbProvider()
  {
    dbProviderName = null;
  }

  /**
   * 构造函数
   * @param dbProviderName String
   */
  private DbProvider(String dbProviderName)
  {
    this.dbProviderName = dbProviderName;
  }

  /**
   * 获得数据库供应名
   * @return String
   */
  public String getName()
  {
    return dbProviderName;
  }

  /**
   * 分析驱动程序类型
   * @param driverName String
   * @return DbProvider
   */
  public static DbProvider parse(String driverName)
  {
    // The tests run in order and the first match wins, so a driver name containing both the ORACLE
    // and DB2 names maps to ORACLE; SQLSERVER also matches the words SQLSERVER and SQL SERVER in
    // any case.
    if (StringUtils.indexOfIgnoreCase(driverName, ORACLE.getName()) >= 0)
    {
      return ORACLE;
    }
    else if (StringUtils.indexOfIgnoreCase(driverName, SQLSERVER.getName()) >= 0
          || StringUtils.indexOfIgnoreCase(driverName, "SQLSERVER") >= 0
          || StringUtils.indexOfIgnoreCase(driverName, "SQL SERVER") >= 0)
    {
      return SQLSERVER;
    }
    else if (StringUtils.indexOfIgnoreCase(driverName, DB2.getName()) >= 0)
    {
      return DB2;
    }
    else if (StringUtils.indexOfIgnoreCase(driverName, MYSQL.getName()) >= 0)
    {
      return MYSQL;
    }
    else
    {
      return UNKNOWN;
    }
  }

  /**
   * 是否和另外一个数据库驱动程序类型相同
   * @param compareProvider DbProvider
   * @return boolean
   */
  public boolean equals(DbProvider compareProvider)
  {
    boolean lb_Equals = false;
    // Two null names are equal, and a null argument equals only a provider whose name is null;
    // otherwise names are compared without regard to case.
    if (getName() == null && (compareProvider == null || compareProvider.getName() == null))
    {
      lb_Equals = true;
    }
    else
    {
      lb_Equals = compareProvider != null && StringUtils.equalsIgnoreCase(getName(), compareProvider.getName());
    }
    return lb_Equals;
  }

  /**
   * 获得数据库供应名
   * @return String
   */
  public String toString()
  {
    // Returns null for UNKNOWN.
    return getName();
  }

  /**
   * 修改SQL
   * @param ls_Sql String
   * @return String
   */
  public String refreshSql(String ls_Sql)
  {
    // With the same owner name passed as both old and new, the owner-prefix step below never
    // changes the text, so only the function rewrites take effect.
    return refreshSql(ls_Sql, "systemUser", "systemUser");
  }

  /**
   * 修改SQL
   * @param ls_Sql String
   * @param ls_UserId String
   * @param ls_NewUserId String
   * @return String
   */
  public String refreshSql(String ls_Sql, String ls_UserId, String ls_NewUserId)
  {
    String ls_NewSql = ls_Sql;
    if (equals(SQLSERVER))
    {
      // The owner prefix is renamed only when the new owner name appears nowhere in the SQL; e.g.
      // with sa and dbo, "select * from sa.T" becomes "select * from dbo.T", but nothing is
      // renamed if dbo already occurs anywhere in the text.
      if (StringUtils.indexOfIgnoreCase(ls_NewSql, ls_NewUserId) < 0)
      {
        ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, new StringBuffer(String.valueOf(ls_UserId)).append(".").toString(), new StringBuffer(String.valueOf(ls_NewUserId)).append(".").toString());
      }
      // These are plain text replacements, made without regard to case and applied anywhere in the
      // SQL, including inside string literals: || concatenation becomes +, and the ORACLE-style
      // function and type names become their SQLSERVER counterparts.
      ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, "||", "+");
      ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, "substr(", "substring(");
      ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, "instr(", "charindex(");
      ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, "length(", "len(");
      ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, "varchar2(", "varchar(");
    }
    else if (equals(ORACLE))
    {
      // Applies the reverse mapping for ORACLE; every other provider gets the SQL back unchanged.
      ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, "substring(", "substr(");
      ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, "charindex(", "instr(");
      ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, "len(", "length(");
      ls_NewSql = StringUtils.replaceIgnoreCase(ls_NewSql, "varchar(", "varchar2(");
    }
    return ls_NewSql;
  }

  /**
   * 获得字符串类型
   * @return String
   */
  public String getVarCharType()
  {
    // Providers other than SQLSERVER and ORACLE get VarChar, the same keyword as SQLSERVER.
    if (equals(SQLSERVER))
    {
      return "VarChar";
    }
    else if (equals(ORACLE))
    {
      return "VarChar2";
    }
    return "VarChar";
  }

  /**
   * 获得数值类型
   * @return String
   */
  public String getNumberType()
  {
    if (equals(SQLSERVER))
    {
      return "Numeric";
    }
    else if (equals(ORACLE))
    {
      return "Number";
    }
    // Number is also the keyword for providers other than SQLSERVER and ORACLE.
    return "Number";
  }

  /**
   * 获得日期类型
   * @return String
   */
  public String getDateType()
  {
    if (equals(SQLSERVER))
    {
      return "DateTime";
    }
    else if (equals(ORACLE))
    {
      return "Date";
    }
    return "Date";
  }

  /**
   * 获得默认日期
   * @return String
   */
  public String getDefaultDate()
  {
    if (equals(SQLSERVER))
    {
      return "(getdate())";
    }
    else if (equals(ORACLE))
    {
      return "SysDate";
    }
    // Any provider that is not ORACLE, including UNKNOWN, gets the SQLSERVER expression.
    return "(getdate())";
  }

}
