/*
 * Checked exception thrown by Row when a column name or position does not exist.
 */
package soja.database;

public class NoSuchColumnException extends Exception
{
  private static final long serialVersionUID = -3170569254896145127L;

  public NoSuchColumnException(String message)
  {
    super(message);
  }

}
