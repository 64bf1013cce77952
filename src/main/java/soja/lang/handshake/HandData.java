/*
 * Holds one object, given at construction, in a private field.
 */
package soja.lang.handshake;

public class HandData
{
  private Object data;

  public HandData(Object data)
  {
    this.data = data;
  }
}
