/*
 * Contract for a database connection handle that carries identifying values (system, process and
 * connection ids, caller, build date) and the collaborators it is wired with: provider, connection
 * creator, cache manager, logger manager and log level. Callers obtain DbStatement objects from
 * it, and it also reports active and idle connection counts and database metadata.
 */
package soja.database;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Date;

import soja.base.LoggerManager;
import soja.base.SojaLevel;
import soja.base.UnauthorizedException;
import soja.lang.cache.DataCacheManager;

public interface DbConnection
{

  public String getSystemId();

  public void setSystemId(String as_value);

  public String getProcessId();

  public void setProcessId(String as_value);

  public String getConnectionId();

  public void setConnectionId(String as_value);

  public String getCaller();

  public void setCaller(String caller);

  public Date getBuildDate();

  public void setBuildDate(Date date);

  public DbProvider getDbProvider();

  public void setDbProvider(DbProvider dbProvider);

  public void setConnectionCreator(ConnectionCreator connectionCreator);

  public void setDataCacheManager(DataCacheManager dataCacheManager);

  /**
   * Both statement factories declare UnauthorizedException as well as SQLException, so callers
   * handle a refusal separately from a database error.
   */
  public DbStatement createDbStatement() throws SQLException,
      UnauthorizedException;

  public DbStatement createDbStatement(Class statementClass) throws
      SQLException, UnauthorizedException;

  public int getNumActive();

  public int getNumIdle();

  public DatabaseMetaData getMetaData()throws SQLException ;

  public LoggerManager getLoggerManager();

  public void setLoggerManager(LoggerManager loggerManager);

  public SojaLevel getLogLevel();

  public void setLogLevel(SojaLevel level);

}
