/*
 * Enumerates eight field kinds as shared constants, each with a numeric code and a display name.
 * parse maps a name to its constant without regard to case, and equals compares the numeric codes,
 * so instances made by a subclass with the same code match the constant.
 */
package soja.database;

public class DbFieldType
{
  /**
   * The numeric code, which only equals reads.
   */
  private int value = 0;
  private String name = null;

  public static final DbFieldType DATE = new DbFieldType(1,"Date");
  public static final DbFieldType INT = new DbFieldType(2,"Int");
  public static final DbFieldType DOUBLE = new DbFieldType(3,"Double");
  public static final DbFieldType STRING = new DbFieldType(4,"String");
  public static final DbFieldType BLOB = new DbFieldType(5,"Blob");
  public static final DbFieldType CLOB = new DbFieldType(6,"Clob");
  public static final DbFieldType BYTE = new DbFieldType(7,"Byte");
  public static final DbFieldType BOOLEAN = new DbFieldType(8,"Boolean");

  protected DbFieldType(int value,String name)
  {
    this.value = value;
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Matching ignores case, so parse("blob") and parse("BLOB") both return BLOB, while an unknown
   * name or null gives null.
   */
  public static DbFieldType parse(String name)
  {
    if(BLOB.getName().equalsIgnoreCase(name))
    {
      return BLOB;
    }
    if(BYTE.getName().equalsIgnoreCase(name))
    {
      return BYTE;
    }
    if(CLOB.getName().equalsIgnoreCase(name))
    {
      return CLOB;
    }
    if(DATE.getName().equalsIgnoreCase(name))
    {
      return DATE;
    }
    if(DOUBLE.getName().equalsIgnoreCase(name))
    {
      return DOUBLE;
    }
    if(INT.getName().equalsIgnoreCase(name))
    {
      return INT;
    }
    if(STRING.getName().equalsIgnoreCase(name))
    {
      return STRING;
    }
    if(BOOLEAN.getName().equalsIgnoreCase(name))
    {
      return BOOLEAN;
    }
    return null;
  }

  private int getValue()
  {
    return value;
  }

  /**
   * Because the parameter is typed DbFieldType, this method is chosen only when the argument's
   * static type is DbFieldType; calls with an Object-typed argument use Object.equals.
   */
  public boolean equals(DbFieldType dbDbFieldType)
  {
    if(dbDbFieldType==null)
    {
      return false;
    }
    if(value==dbDbFieldType.getValue())
    {
      return true;
    }
    return false;
  }
}
