/*
 * Produces the value stored under a cache key; a database connection can be supplied by setter.
 */
package soja.lang.cache;

import java.util.Map;

import soja.database.DbConnection;

/**
 * 缓冲池中数据的生成者
 */
public interface DataBuilder
{
  public void setDbConnection(DbConnection dbConnection);

  public Object buildData(String key, Map parameters);
}
