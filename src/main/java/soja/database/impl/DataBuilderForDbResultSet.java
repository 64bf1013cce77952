/*
 * A DataBuilder that ignores its key, parameters and connection and always returns the DbResultSet
 * given at construction. This lets an already-run query be stored in the cache as if it had been
 * built on demand.
 */
package soja.database.impl;

import java.util.Map;

import soja.database.DbConnection;
import soja.database.DbResultSet;
import soja.lang.cache.DataBuilder;

/**
 * 把已查出的结果集放入缓冲池
 */
public class DataBuilderForDbResultSet implements DataBuilder
{
  private DbResultSet dbResultSet;

  public DataBuilderForDbResultSet(DbResultSet dbResultSet)
  {
    this.dbResultSet = dbResultSet;
  }

  public void setDbConnection(DbConnection dbConnection)
  {
  }

  public Object buildData(String key, Map parameters)
  {
    return dbResultSet;
  }
}
