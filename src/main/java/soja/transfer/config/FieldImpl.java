/*
 * Abstract base for Field values that can also hold a database field type.
 */
package soja.transfer.config;

import java.io.Serializable;

import soja.database.DbFieldType;
import soja.transfer.Field;

public abstract class FieldImpl implements Field, Serializable
{
  private static final long serialVersionUID = -6452178709123354216L;

  /**
   * Transient, so the type is not serialized and is null after an object is deserialized until it
   * is set again.
   */
  private transient DbFieldType fieldType = null;

  public DbFieldType getFieldType()
  {
    return fieldType;
  }

  public void setFieldType(DbFieldType fieldType)
  {
    this.fieldType = fieldType;
  }
}
