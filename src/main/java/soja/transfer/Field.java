/*
 * A value that can be read as a string or as an object.
 */
package soja.transfer;

public interface Field
{
  public String getString();

  public Object getObject();
}
