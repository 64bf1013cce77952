/*
 * Splits a SELECT statement into its six top-level clauses and its select-list items. The
 * constructor finds each keyword's first whole-word position outside quotes and parentheses. It
 * then cuts each clause from that position to the nearest later keyword position, so clauses need
 * not appear in KEYWORDS order. analyseColumns splits the SELECT clause on top-level commas and
 * separates a trailing alias from each expression, and replaceShowWithName maps an alias back to
 * its expression.
 */
package soja.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析一个 Select 语句: 取出各子句(带关键字, 没有时为""), 以及选择列表中的表达式与其别名.
 * 括号和引号中的内容不参与分析.
 */
public class SQLAnalyser
{
  /**
   * Positions in this array fix the slots in clauses that the getters read. The two-word keywords
   * match with any whitespace run between the words.
   */
  private static final String[] KEYWORDS = {"SELECT", "FROM", "WHERE", "GROUP BY", "HAVING", "ORDER BY"};

  private String sql;
  private String[] clauses = new String[KEYWORDS.length];
  private String[] columnName;
  private String[] columnShowName;

  public SQLAnalyser(String sql)
  {
    this.sql = sql == null ? "" : sql.trim();
    int[] starts = new int[KEYWORDS.length];
    for (int k = 0; k < KEYWORDS.length; k++)
    {
      starts[k] = findKeyword(KEYWORDS[k]);
    }
    for (int k = 0; k < KEYWORDS.length; k++)
    {
      // Example: in "SELECT a FROM t ORDER BY a", FROM starts at 9 and the nearest later start is
      // ORDER BY at 16, so getFrom returns "FROM t".
      int li_End = this.sql.length();
      for (int j = 0; j < KEYWORDS.length; j++)
      {
        // A missing keyword has start -1 and is never greater than a found start, so it never cuts
        // another clause short.
        if (starts[j] > starts[k] && starts[j] < li_End)
        {
          li_End = starts[j];
        }
      }
      clauses[k] = starts[k] < 0 ? "" : this.sql.substring(starts[k], li_End).trim();
    }
    analyseColumns();
  }

  /**
   * 在括号和引号之外查找整词的关键字(关键字中的空格可为任意空白)
   */
  private int findKeyword(String keyword)
  {
    String[] words = keyword.split(" ");
    int li_Depth = 0;
    // There is no escape handling: a doubled quote as in 'it''s' closes and reopens the literal,
    // so the text inside still stays skipped.
    char lc_Quote = 0;
    for (int i = 0; i < sql.length(); i++)
    {
      char c = sql.charAt(i);
      if (lc_Quote != 0)
      {
        if (c == lc_Quote)
        {
          lc_Quote = 0;
        }
      }
      else if (c == '\'' || c == '"')
      {
        lc_Quote = c;
      }
      else if (c == '(')
      {
        li_Depth++;
      }
      else if (c == ')')
      {
        li_Depth--;
      }
      else if (li_Depth == 0 && (i == 0 || !isWordChar(sql.charAt(i - 1))))
      {
        int j = i;
        boolean lb_Match = true;
        for (int w = 0; w < words.length && lb_Match; w++)
        {
          if (w > 0)
          {
            int li_Space = j;
            while (j < sql.length() && Character.isWhitespace(sql.charAt(j)))
            {
              j++;
            }
            // At least one whitespace character must separate the words, so "GROUPBY" does not
            // match.
            lb_Match = j > li_Space;
          }
          lb_Match = lb_Match && sql.regionMatches(true, j, words[w], 0, words[w].length());
          j += words[w].length();
        }
        // Requires a boundary after the match too, so "FROMS" is not taken as FROM.
        if (lb_Match && (j >= sql.length() || !isWordChar(sql.charAt(j))))
        {
          return i;
        }
      }
    }
    return -1;
  }

  private static boolean isWordChar(char c)
  {
    // '$' and '#' count as word characters, so identifiers that contain them are not split at a
    // keyword.
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
  }

  /**
   * 按顶层的逗号拆分选择列表, 每项末尾的别名(可带 As)与表达式分开
   */
  private void analyseColumns()
  {
    // Drops the 6-character SELECT keyword. DISTINCT is stripped only when a single space follows
    // it.
    String ls_List = clauses[0].length() > 6 ? clauses[0].substring(6).trim() : "";
    if (ls_List.regionMatches(true, 0, "DISTINCT ", 0, 9))
    {
      ls_List = ls_List.substring(9).trim();
    }
    List items = new ArrayList();
    int li_Depth = 0;
    char lc_Quote = 0;
    int li_Start = 0;
    for (int i = 0; i < ls_List.length(); i++)
    {
      char c = ls_List.charAt(i);
      if (lc_Quote != 0)
      {
        if (c == lc_Quote) lc_Quote = 0;
      }
      else if (c == '\'' || c == '"') lc_Quote = c;
      else if (c == '(') li_Depth++;
      else if (c == ')') li_Depth--;
      else if (c == ',' && li_Depth == 0)
      {
        items.add(ls_List.substring(li_Start, i).trim());
        li_Start = i + 1;
      }
    }
    // An empty select list gives no items, so both column arrays stay empty.
    if (ls_List.length() > 0)
    {
      items.add(ls_List.substring(li_Start).trim());
    }

    columnName = new String[items.size()];
    columnShowName = new String[items.size()];
    for (int i = 0; i < items.size(); i++)
    {
      String ls_Item = (String) items.get(i);
      columnName[i] = ls_Item;
      columnShowName[i] = ls_Item;
      // The alias candidate is the text after the last whitespace. An item with no whitespace
      // keeps its full text as both name and show name.
      int li_Space = ls_Item.length() - 1;
      while (li_Space >= 0 && !Character.isWhitespace(ls_Item.charAt(li_Space)))
      {
        li_Space--;
      }
      if (li_Space <= 0)
      {
        continue;
      }
      String ls_Alias = ls_Item.substring(li_Space + 1);
      String ls_Expression = ls_Item.substring(0, li_Space).trim();
      // Example: "price * qty AS total" splits into expression "price * qty" and alias "total",
      // and "t.a   b" splits into "t.a" and "b".
      if (ls_Expression.length() > 3 && ls_Expression.regionMatches(true, ls_Expression.length() - 3, " AS", 0, 3))
      {
        ls_Expression = ls_Expression.substring(0, ls_Expression.length() - 3).trim();
      }
      char lc_Last = ls_Expression.charAt(ls_Expression.length() - 1);
      // Rejects splits where the last word belongs to the expression. Examples: a CASE ending in
      // END, "a + b" (the expression ends with '+'), "a +b" (the alias starts with '+'), "f (x)",
      // and a string literal.
      if (ls_Alias.equalsIgnoreCase("END") || "+-*/|=<>(,".indexOf(lc_Last) >= 0
          || "+-*/|=<>)".indexOf(ls_Alias.charAt(0)) >= 0 || ls_Alias.indexOf('(') >= 0 || ls_Alias.indexOf('\'') >= 0)
      {
        continue;
      }
      // Example: the item a "Total" gets the show name Total.
      if (ls_Alias.length() > 1 && ls_Alias.startsWith("\"") && ls_Alias.endsWith("\""))
      {
        ls_Alias = ls_Alias.substring(1, ls_Alias.length() - 1);
      }
      columnName[i] = ls_Expression;
      columnShowName[i] = ls_Alias;
    }
  }

  public String[] getColumnName()
  {
    return columnName;
  }

  public String[] getColumnShowName()
  {
    return columnShowName;
  }

  /**
   * 别名换为其表达式, 不是别名时原样返回
   */
  public String replaceShowWithName(String showName)
  {
    // Compared case-insensitively and the first match wins. An item without an alias matches on
    // its full text and returns it unchanged.
    for (int i = 0; i < columnShowName.length; i++)
    {
      if (columnShowName[i].equalsIgnoreCase(showName))
      {
        return columnName[i];
      }
    }
    return showName;
  }

  public String getSelect()
  {
    return clauses[0];
  }

  public String getFrom()
  {
    return clauses[1];
  }

  public String getWhere()
  {
    return clauses[2];
  }

  public String getGroupBy()
  {
    return clauses[3];
  }

  public String getHaving()
  {
    return clauses[4];
  }

  public String getOrderBy()
  {
    return clauses[5];
  }
}
