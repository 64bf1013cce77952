/*
 * Builds one DbConnection per database on first request and keeps it in a shared map, so later
 * requests with the same key get the same object back. createDbConnection falls back to the system
 * settings when the process id is empty or has no settings group of its own. Otherwise the key
 * joins the system id and the process id. getDbConnection reads the settings group, creates the
 * configured pool class by reflection and initializes it with the context given earlier to
 * setContext. It then wires the pool, a new data cache manager and the logger manager into a
 * DbConnectionImpl.
 */
package soja.database;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.Context;

import soja.base.Permission;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.database.impl.DbConnectionImpl;
import soja.lang.cache.DataCacheManager;

/**
 * 数据库资源: 每个数据库建立一次连接池、数据缓冲池及其 DbConnection, 以后重复使用.
 * 系统数据库的设置在 soja.database.sys, 应用数据库在 soja.database.[processId]
 * (没有时即为系统数据库): poolClass, driver, url, user, password, maxActive, maxIdle, permission
 */
public class DbResource
{
  /**
   * Naming context passed to every pool's init. It starts as null, so pools built before
   * setContext is called receive null.
   */
  private static Context context = null;
  /**
   * Maps connection ids ("SYS" or systemId_processId) to built connections. Single map operations
   * are synchronized, while building is serialized separately by the synchronized getDbConnection.
   */
  private static Map dbConnections = Collections.synchronizedMap(new TreeMap());

  private DbResource()
  {
  }

  public static void setContext(Context ctx)
  {
    context = ctx;
  }

  /**
   * 已建立的数据库: 键 -> DbConnection
   */
  public static Map getDbConnections()
  {
    return dbConnections;
  }

  public static DbConnection createSysDbConnection() throws SQLException
  {
    return getDbConnection("SYS", null, "sys");
  }

  public static DbConnection createDbConnection(String processId) throws SQLException
  {
    // Example: process "crm" with no soja.database.crm group gets the shared "SYS" connection
    // instead of an error.
    if (StringUtils.isEmpty(processId) || SojaProperties.getProperties("soja.database." + processId) == null)
    {
      return createSysDbConnection();
    }
    return getDbConnection(SojaProperties.getSystemId() + "_" + processId, processId, processId);
  }

  /**
   * Synchronized so two threads asking for the same key cannot both build a pool. The check at the
   * top and the put at the end must stay inside this one lock.
   */
  private static synchronized DbConnection getDbConnection(String key, String processId, String settingName) throws SQLException
  {
    DbConnection dbConnection = (DbConnection) dbConnections.get(key);
    if (dbConnection != null)
    {
      return dbConnection;
    }

    Map settings = SojaProperties.getProperties("soja.database." + settingName);
    if (settings == null)
    {
      throw new CannotGetConnectionException("createDbConnection", new SQLException("\u6ca1\u6709\u6570\u636e\u5e93\u8bbe\u7f6e: database." + settingName), null);
    }
    Properties properties = new Properties();
    properties.putAll(settings);

    ConnectionPool pool;
    try
    {
      // poolClass must name a ConnectionPool with a public no-arg constructor. Any failure,
      // including a missing poolClass property (Class.forName(null)), is rethrown as
      // CannotGetConnectionException.
      pool = (ConnectionPool) Class.forName(properties.getProperty("poolClass")).newInstance();
    }
    catch (Exception e)
    {
      throw new CannotGetConnectionException("createDbConnection", new SQLException("poolClass: " + e), null);
    }
    pool.init(context, properties);

    dbConnection = new DbConnectionImpl(new Permission(properties.getProperty("permission")));
    dbConnection.setSystemId(SojaProperties.getSystemId());
    dbConnection.setProcessId(processId);
    dbConnection.setConnectionId(key);
    dbConnection.setBuildDate(new Date());
    dbConnection.setDbProvider(pool.getDbProvider());
    dbConnection.setConnectionCreator(pool);
    dbConnection.setDataCacheManager(new DataCacheManager(key));
    dbConnection.setLoggerManager(SojaLog.getLoggerManager());
    // The entry is added only after full setup, so a failed pool init leaves nothing cached and
    // the next call tries again.
    dbConnections.put(key, dbConnection);
    return dbConnection;
  }
}
