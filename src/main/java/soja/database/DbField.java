/*
 * Carries one field's name, alias, comparison operator and value for building database statements.
 * String, int and stream values all end up in one byte array, which getFieldValue, getFieldStream
 * and getFieldByte read back. Date and Timestamp values are kept in two separate fields, and
 * setting one clears the other. The copy constructor copies references, so a copy shares the byte
 * array and stream object with its source.
 */
package soja.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.Timestamp;

import soja.base.StringUtils;

public class DbField
{
  private String field_name;
  private String field_alias;
  private String s_field_value;
  private Date   dt_field_value=null;
  private Timestamp ts_field_value=null;
  private InputStream field_stream;
  private DbFieldType field_type;
  private int stream_length;
  /**
   * Defaults to "=" and is stored as plain text without checks.
   */
  private String operater="=";
  private byte[] field_byte;

  public DbField()
  {
  }

  public DbField(DbField dbField)
  {
    field_name      = dbField.field_name;
    field_alias     = dbField.field_alias;
    s_field_value   = dbField.s_field_value;
    dt_field_value  = dbField.dt_field_value;
    ts_field_value  = dbField.ts_field_value;
    field_stream    = dbField.field_stream;
    field_type      = dbField.field_type;
    stream_length   = dbField.stream_length;
    operater        = dbField.operater;
    field_byte      = dbField.field_byte;
  }

  public String getFieldValue()
  {
    try
    {
      // Decodes with the platform default charset; when no value was ever set, the null array
      // makes the constructor throw and null is returned.
      return new String(field_byte);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public Date getFieldDateValue()
  {
    return dt_field_value;
  }

  public Timestamp getFieldTimestampValue()
  {
    return ts_field_value;
  }

  public void setFieldValue(String value)
  {
    try
    {
      // A null value throws inside getBytes and is stored as an empty array, so a later
      // getFieldValue returns an empty string rather than null.
      field_byte = value.getBytes();
    }
    catch (Exception e)
    {
      field_byte = new byte[0];
    }
  }

  public void setFieldValue(int value)
  {
    try
    {
      field_byte = String.valueOf(value).getBytes();
    }
    catch (Exception e)
    {
      field_byte = new byte[0];
    }
  }

  public void setFieldValue(Date value)
  {
    // Setting a Date clears any Timestamp, and the Timestamp setter does the reverse, so at most
    // one of the two is non-null.
    ts_field_value=null;
    dt_field_value=value;
  }

  public void setFieldValue(Timestamp value)
  {
    dt_field_value=null;
    ts_field_value=value;
  }

  public InputStream getFieldStream()
  {
    try
    {
      // Each call returns a fresh stream over the same bytes; if no bytes were set, the exception
      // is caught and null is returned.
      return new ByteArrayInputStream(field_byte);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public void setFieldStream(InputStream value) throws IOException
  {
    int length = 0;
    byte[] buffer = new byte[4096];
    stream_length = 0;
    try
    {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // Reads in 4096-byte chunks until read returns 0 or -1 and counts the bytes; e.g. a
      // 10000-byte input gives chunks of 4096, 4096 and 1808 and a stream_length of 10000. The
      // input stream is not closed here.
      while ( (length = value.read(buffer)) > 0)
      {
        os.write(buffer, 0, length);
        stream_length += length;
      }
      field_byte = os.toByteArray();
    }
    catch (IOException e)
    {
      // On a read failure the value is reset to empty with length 0, and the exception is rethrown
      // to the caller.
      field_byte = new byte[0];
      stream_length = 0;
      throw e;
    }
  }

  public String getFieldName()
  {
    return field_name;
  }

  public void setFieldName(String field_name)
  {
    this.field_name = field_name;
    // The alias follows the name only until an alias has been set, and it goes through the same
    // StringUtils normalisation as an explicit setFieldAlias call.
    if (field_alias == null)
    {
      setFieldAlias(field_name);
    }
  }

  public String getFieldAlias()
  {
    return field_alias;
  }

  public void setFieldAlias(String field_alias)
  {
    this.field_alias = StringUtils.toUpperCase(StringUtils.trim(field_alias));
  }

  public DbFieldType getFieldType()
  {
    return field_type;
  }

  public int getStreamLength()
  {
    return stream_length;
  }

  public void setFieldType(DbFieldType field_type)
  {
    this.field_type = field_type;
  }

  public String getOperater()
  {
    return operater;
  }

  public void setOperater(String operater)
  {
    this.operater = operater;
  }

  public byte[] getFieldByte()
  {
    return field_byte;
  }

  public void setFieldByte(byte[] field_byte)
  {
    this.field_byte = field_byte;
  }

  public String toString()
  {
    return field_name;
  }
}
