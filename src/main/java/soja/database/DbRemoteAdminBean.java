/*
 * Runs SQL text supplied from outside through a DbStatement and renders the outcome as an HTML
 * fragment. Callers set the statement with setDbStatement and the SQL with setSql, then call
 * getResult. getResult closes the statement once the checks have passed, so each DbStatement
 * serves one call. SELECT queries produce a numbered table of up to 200 rows, statements prefixed
 * with soja are executed directly, and any other text is echoed back as invalid.
 */
package soja.database;

import soja.base.StringUtils;

public class DbRemoteAdminBean
{
  private DbStatement dbs = null;
  private String sql = "";

  /**
   * 构造函数
   */
  public DbRemoteAdminBean()
  {
  }

  public String getSql()
  {
    return sql;
  }

  public void setSql(String sql)
  {
    if (sql != null)
    {
      // The text is trimmed and passed through StringUtils.removeNonAscii, while null is stored
      // unchanged.
      sql = StringUtils.removeNonAscii(sql.trim());
    }
    this.sql = sql;
  }

  public void setDbStatement(DbStatement dbs)
  {
    this.dbs = dbs;
  }

  public String getResult() throws Exception
  {
    // Both checks run before the try block, so failing either one leaves the statement open.
    if (StringUtils.isEmpty(sql))
    {
      throw new Exception("Missing SQL stetement");
    }
    if (dbs == null)
    {
      throw new Exception("Missing DbStatement set");
    }
    StringBuffer result = new StringBuffer(1024);
    try
    {
      // The text is upper-cased before the prefix test, so select and Select both qualify.
      if(sql.toUpperCase().startsWith("SELECT"))
      {
        if (sql.endsWith(";"))
        {
          // This assigns the field itself, so getSql afterwards returns the text without its
          // trailing semicolon.
          sql = sql.substring(0, sql.length() - 1);
        }
        result.append("<table border=1>");
        DbResultSet dbrs = dbs.executeDbQuery(sql);
        Column[] columns = dbrs.getColumns();
        result.append("<tr>");
        result
            .append("<td align=\"center\"><b>No.</b></td>\n");
        for (int i = 0; i < columns.length; i++)
        {
          result
              .append(new StringBuffer("<td nowrap=\"nowrap\"><b>").append(
                  encodeHtmlTag(columns[i].getName())).append("</b></td>\n")
                  .toString());
        }
        result.append("</tr>");
        int rowCount = 0;
        int maxRow = 200;
        // next is called before the count is checked, so once 200 rows are shown the cursor has
        // moved one row further; the note below appears whenever 200 rows were shown, even if
        // there were no more.
        while(dbrs.next()&&(rowCount<maxRow))
        {
          result.append("<tr>");
          rowCount++;
          result
              .append(new StringBuffer("<td align=\"center\">").append(
                  rowCount).append("</td>").toString());

          // Row values are read by 1-based index, one for each column in the metadata.
          for (int i = 1; i <= columns.length; i++)
          {
            result
                .append(new StringBuffer("<td>").append(
                    encodeHtmlTag(dbrs.getRow().getString(i)))
                    .append("</td>").toString());
          }
          result.append("</tr>");
        }
        result.append("</table>");
        if(rowCount>=maxRow)
        {
          result.append(new StringBuffer("There are maybe more than <b>").append(maxRow).append("</b> rows!").toString());
        }
        result.append("<br>");
      }
      else if(StringUtils.startsWithIgnoreCase(sql,"soja"))
      {
        // Statements prefixed with "soja" are executed directly
        sql = StringUtils.trim(StringUtils.substring(sql,4));
        // The four-character prefix is cut off and the rest trimmed; INSERT, DELETE and UPDATE
        // report an update count, and any other text goes through execute, which reports only
        // whether a result set was produced; e.g. "soja update T set a=1;" runs "update T set
        // a=1".
        if(sql.toUpperCase().startsWith("INSERT")
        || sql.toUpperCase().startsWith("DELETE")
        || sql.toUpperCase().startsWith("UPDATE"))
        {
          if (sql.endsWith(";"))
          {
            sql = sql.substring(0, sql.length() - 1);
          }
          // setStmt is called before executeUpdate and before execute, but the SELECT path uses
          // executeDbQuery without it.
          dbs.setStmt();
          int updateCount = dbs.executeUpdate(sql);
          result.append(new StringBuffer("Record(s) affected: ").append(updateCount).toString());
        }
        else
        {
          dbs.setStmt();
          boolean dbResult = dbs.execute(sql);
          result.append(new StringBuffer("Has ResultSet: ").append(dbResult).toString());
        }
      }
      else
      {
        result.append(new StringBuffer("Invalid SQL statement: ").append(encodeHtmlTag(sql)).toString());
      }
    }
    finally
    {
      // Closing in finally releases the statement even when execution throws, and the exception
      // still reaches the caller.
      dbs.close();
    }
    return result.toString();
  }

  /**
   * Escapes <, >, &, double quotes and spaces for HTML, with spaces becoming &nbsp; so cell text
   * keeps its spacing; a null value returns null, which StringBuffer.append then writes as the
   * text null.
   */
  private static String encodeHtmlTag(String tag)
  {
    if (tag == null)
    {
      return null;
    }

    int length = tag.length();
    StringBuffer encodedTag = new StringBuffer(2 * length);

    for (int i = 0; i < length; i++)
    {

      char c = tag.charAt(i);

      if (c == '<')
      {
        encodedTag.append("&lt;");
      }
      else if (c == '>')
      {
        encodedTag.append("&gt;");
      }
      else if (c == '&')
      {
        encodedTag.append("&amp;");
      }
      else if (c == '"')
      {
        encodedTag.append("&quot;");
      }
      else if (c == ' ')
      {
        encodedTag.append("&nbsp;");
      }
      else
      {
        encodedTag.append(c);
      }
    }

    return encodedTag.toString();
  }

}
