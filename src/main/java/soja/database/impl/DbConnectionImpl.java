/*
 * Holds one database's shared resources and passes them to each statement it creates. DbResource
 * fills it through the setters right after construction. createDbStatement then creates the
 * requested statement class by reflection and hands on the connection creator, cache manager, ids,
 * log level and permission, so all statements from one instance share the same pool and cache. The
 * pool counters and getMetaData use the same connection creator.
 */
package soja.database.impl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Date;

import soja.base.LoggerManager;
import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.UnauthorizedException;
import soja.database.ConnectionCreator;
import soja.database.ConnectionPool;
import soja.database.DbConnection;
import soja.database.DbProvider;
import soja.database.DbStatement;
import soja.lang.cache.DataCacheManager;

/**
 * 一个数据库: 它交出的语句共用其连接池和数据缓冲池, 并带有其设置中的权限
 */
public class DbConnectionImpl implements DbConnection
{
  private String systemId = null;
  private String processId = null;
  private String connectionId = null;
  /**
   * Only stored and returned; no other method here reads it.
   */
  private String caller = null;
  private Date buildDate = null;
  private DbProvider dbProvider = null;
  private ConnectionCreator connectionCreator = null;
  private DataCacheManager dataCacheManager = null;
  private LoggerManager loggerManager = null;
  /**
   * Passed to each new statement when it is created, so a later setLogLevel does not reach
   * statements that already exist.
   */
  private SojaLevel logLevel = SojaLevel.FINEST;
  /**
   * Set only in the constructor, so every statement from this connection gets the same Permission
   * object.
   */
  private Permission permission;

  public DbConnectionImpl(Permission permission)
  {
    this.permission = permission;
  }

  public String getSystemId()
  {
    return systemId;
  }

  public void setSystemId(String as_value)
  {
    systemId = as_value;
  }

  public String getProcessId()
  {
    return processId;
  }

  public void setProcessId(String as_value)
  {
    processId = as_value;
  }

  public String getConnectionId()
  {
    return connectionId;
  }

  public void setConnectionId(String as_value)
  {
    connectionId = as_value;
  }

  public String getCaller()
  {
    return caller;
  }

  public void setCaller(String caller)
  {
    this.caller = caller;
  }

  public Date getBuildDate()
  {
    return buildDate;
  }

  public void setBuildDate(Date date)
  {
    buildDate = date;
  }

  public DbProvider getDbProvider()
  {
    return dbProvider;
  }

  public void setDbProvider(DbProvider dbProvider)
  {
    this.dbProvider = dbProvider;
  }

  public void setConnectionCreator(ConnectionCreator connectionCreator)
  {
    this.connectionCreator = connectionCreator;
  }

  public void setDataCacheManager(DataCacheManager dataCacheManager)
  {
    this.dataCacheManager = dataCacheManager;
  }

  public DbStatement createDbStatement() throws SQLException, UnauthorizedException
  {
    return createDbStatement(DbStatementImpl.class);
  }

  /**
   * statementClass must implement DbStatement and have a public no-arg constructor. A failed
   * construction or a class that fails the cast both surface as SQLException.
   */
  public DbStatement createDbStatement(Class statementClass) throws SQLException, UnauthorizedException
  {
    DbStatement dbs;
    try
    {
      dbs = (DbStatement) statementClass.newInstance();
    }
    catch (Exception e)
    {
      throw new SQLException("\u65e0\u6cd5\u751f\u6210\u8bed\u53e5(" + statementClass + "): " + e);
    }
    dbs.setConnectionCreator(connectionCreator);
    dbs.setDataCacheManager(dataCacheManager);
    dbs.setSystemId(systemId);
    dbs.setProcessId(processId);
    // A null logger manager is not passed on, so the statement keeps its own value.
    if (loggerManager != null)
    {
      dbs.setLoggerManager(loggerManager);
    }
    dbs.setLogLevel(logLevel);
    dbs.setPermission(permission);
    return dbs;
  }

  public int getNumActive()
  {
    // Counts come from the pool only when the creator is a ConnectionPool. Otherwise, including
    // when no creator is set yet, the result is 0.
    return connectionCreator instanceof ConnectionPool ? ((ConnectionPool) connectionCreator).getNumActive() : 0;
  }

  public int getNumIdle()
  {
    return connectionCreator instanceof ConnectionPool ? ((ConnectionPool) connectionCreator).getNumIdle() : 0;
  }

  public DatabaseMetaData getMetaData() throws SQLException
  {
    // Borrows a connection only to read metadata and hands it back in finally, so the
    // DatabaseMetaData is returned after its connection has already gone back to the creator.
    Connection connection = connectionCreator.createConnection();
    try
    {
      return connection.getMetaData();
    }
    finally
    {
      connectionCreator.closeConnection(connection);
    }
  }

  public LoggerManager getLoggerManager()
  {
    return loggerManager;
  }

  public void setLoggerManager(LoggerManager loggerManager)
  {
    this.loggerManager = loggerManager;
  }

  public SojaLevel getLogLevel()
  {
    return logLevel;
  }

  public void setLogLevel(SojaLevel level)
  {
    logLevel = level;
  }
}
