/*
 * Wraps a commons-dbcp2 BasicDataSource as a ConnectionPool. init builds and configures the data
 * source from properties, and the database provider is derived from the same driver string.
 * createConnection, release and the two counters all use the data source that init creates, so
 * init must run before any of them.
 */
package soja.database.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.Context;

import org.apache.commons.dbcp2.BasicDataSource;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.database.ConnectionPool;
import soja.database.DbProvider;

/**
 * 由 commons-dbcp2 管理的数据库连接池.
 * 设置: driver, url, user, password, maxActive, maxIdle (不使用 JNDI, naming 被忽略)
 */
public class DbcpConnectionPool implements ConnectionPool
{
  private BasicDataSource dataSource = null;
  private DbProvider dbProvider = DbProvider.UNKNOWN;

  public void init(Context naming, Properties properties) throws SQLException
  {
    // The naming context is never read, so every setting comes from properties.
    dataSource = new BasicDataSource();
    dataSource.setDriverClassName(properties.getProperty("driver"));
    dataSource.setUrl(properties.getProperty("url"));
    dataSource.setUsername(properties.getProperty("user"));
    dataSource.setPassword(properties.getProperty("password"));
    // maxActive and maxIdle default to 8 when absent. A non-numeric value makes Integer.parseInt
    // throw NumberFormatException out of init.
    dataSource.setMaxTotal(Integer.parseInt(properties.getProperty("maxActive", "8")));
    dataSource.setMaxIdle(Integer.parseInt(properties.getProperty("maxIdle", "8")));
    dbProvider = DbProvider.parse(properties.getProperty("driver"));
  }

  public Connection createConnection() throws SQLException
  {
    return dataSource.getConnection();
  }

  public void closeConnection(Connection conn)
  {
    try
    {
      if (conn != null)
      {
        // For a connection taken from BasicDataSource, close returns it to the pool rather than
        // dropping the physical link. A failure here is only logged.
        conn.close();
      }
    }
    catch (SQLException e)
    {
      SojaLog.log(SojaLevel.WARNING, e);
    }
  }

  public void release()
  {
    try
    {
      // Shuts the pool down, so later createConnection calls on this instance fail.
      dataSource.close();
    }
    catch (SQLException e)
    {
      SojaLog.log(SojaLevel.WARNING, e);
    }
  }

  public DbProvider getDbProvider()
  {
    return dbProvider;
  }

  /**
   * Counts come straight from the data source: connections currently borrowed, and idle ones held
   * in the pool.
   */
  public int getNumActive()
  {
    return dataSource.getNumActive();
  }

  public int getNumIdle()
  {
    return dataSource.getNumIdle();
  }
}
