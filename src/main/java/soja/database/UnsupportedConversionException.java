/*
 * Checked exception thrown by Row's typed getters when a value cannot become a number or a date.
 */
package soja.database;

public class UnsupportedConversionException extends Exception
{
  private static final long serialVersionUID = 2379141253049725811L;

  public UnsupportedConversionException(String message)
  {
    super(message);
  }

}
