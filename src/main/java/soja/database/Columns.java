/*
 * Nameless Column whose toString and getString return its name and whose getObject always returns
 * null.
 */
package soja.database;

public class Columns extends Column
{
  /**
   * 构造函数
   */
  public Columns()
  {
    super(null);
  }

  /**
   * @return String
   */
  public String toString()
  {
    return this.getName();
  }

  public String getString()
  {
    return getName();
  }

  public Object getObject()
  {
    return null;
  }

}
