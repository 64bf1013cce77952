/*
 * Defines what a statement handed out by a DbConnection offers: configuration setters, parameter
 * binding, and execution of queries, updates, batches and stored procedures.
 * DbConnectionImpl.createDbStatement sets the connection creator, data cache manager, system and
 * process ids, log level, permission and, when present, the logger manager. Statements obtained
 * there therefore carry these before any execute call. Query methods return disconnected
 * DbResultSet, Row or String values and declare only SQLException. The update, execute and
 * callable methods also declare UnauthorizedException.
 */
package soja.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

import soja.base.LoggerManager;
import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.UnauthorizedException;
import soja.lang.cache.DataCacheManager;
import soja.search.SearchFilter;

/**
 * 数据库语句: 查询(分页、缓存、过滤)、更新、批处理与存储过程
 */
public interface DbStatement {
	public LoggerManager getLoggerManager();

	public void setLoggerManager(LoggerManager loggerManager);

	public SojaLevel getLogLevel();

	public void setLogLevel(SojaLevel logLevel);

	public String getSystemId();

	public void setSystemId(String systemId);

	public String getProcessId();

	public void setProcessId(String processId);

	/**
	 * Every statement created by one DbConnectionImpl receives that connection's same
	 * ConnectionCreator instance.
	 */
	public void setConnectionCreator(ConnectionCreator connectionCreator);

	/**
	 * Also shared per DbConnectionImpl. DbResource makes one DataCacheManager per connection key,
	 * so all statements of one database use the same cache.
	 */
	public void setDataCacheManager(DataCacheManager dataCacheManager);

	/**
	 * Statements from one DbConnectionImpl all receive the same Permission object, the one built
	 * from the settings' permission property.
	 */
	public void setPermission(Permission permission);

	public void setStmt() throws SQLException;

	public void setSql(String sql) throws SQLException;

	public void setPstmt(String sql) throws SQLException;

	public void setPstmt(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;

	public void setMaxRow(int maxRow);

	public int getMaxRow();

	public void setAutoCommit(boolean autoCommit) throws SQLException;

	public void commit() throws SQLException;

	public void rollback() throws SQLException;

	public void setAutoClose(boolean autoClose) throws SQLException;

	public void enableDataCache(String preDataName, long dataLifeTime);

	public void enableDataCache(String preDataName, String dataLifeTime);

	public void clearDataCache(String preDataName);

	public Map getDataCacheStatus();

	/**
	 * Keyed by column name, matching the shifts argument of DbResultSet's main constructor.
	 * setShift sets the replacement map for a single column.
	 */
	public void setShifts(Map shifts);

	public void setShift(String columnName, Map shift);

	public void clearShifts();

	public void clearParameters() throws SQLException;

	/**
	 * These setters have the same names and signatures as the PreparedStatement setters.
	 */
	public void setString(int parameterIndex, String x) throws SQLException;

	public void setInt(int parameterIndex, int x) throws SQLException;

	public void setByte(int parameterIndex, byte x) throws SQLException;

	public void setShort(int parameterIndex, short x) throws SQLException;

	public void setBoolean(int parameterIndex, boolean x) throws SQLException;

	public void setDate(int parameterIndex, Date x) throws SQLException;

	public void setTime(int parameterIndex, Time x) throws SQLException;

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException;

	public void setLong(int parameterIndex, long x) throws SQLException;

	public void setFloat(int parameterIndex, float x) throws SQLException;

	public void setDouble(int parameterIndex, double x) throws SQLException;

	public void setBytes(int parameterIndex, byte[] x) throws SQLException;

	public void setArray(int parameterIndex, Array x) throws SQLException;

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException;

	public void setBlob(int parameterIndex, Blob x) throws SQLException;

	public void setClob(int parameterIndex, Clob x) throws SQLException;

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException;

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException;

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException;

	public void setObject(int parameterIndex, Object x) throws SQLException;

	public boolean execute(String sql) throws SQLException, UnauthorizedException;

	public boolean execute(String[] sql) throws SQLException, UnauthorizedException;

	public boolean execute(Collection sql) throws SQLException, UnauthorizedException;

	/**
	 * Same SearchFilter type that DbResultSet's main constructor uses to drop rows.
	 */
	public void setQueryFilter(SearchFilter searchFilter);

	public DbResultSet executeDbQuery() throws SQLException;

	public DbResultSet executeDbQuery(String sql) throws SQLException;

	public DbResultSet executeDbQuery(String sql, DbParameters parameters) throws SQLException;

	/**
	 * startRow and endRow have the same form as the bounds of DbResultSet's main constructor.
	 */
	public DbResultSet executeDbQuery(String sql, int startRow, int endRow) throws SQLException;

	public DbResultSet executeDbQuery(String sql, int startRow, int endRow, DbParameters parameters) throws SQLException;

	public int executeUpdate(String sql) throws SQLException, UnauthorizedException;

	public int executeUpdate(String sql, DbParameters parameters) throws SQLException, UnauthorizedException;

	public int executeUpdate(String sql, Collection parameters) throws SQLException, UnauthorizedException;

	public int executeUpdate(String[] sql) throws SQLException, UnauthorizedException;

	public int executeUpdate(String[] sql, DbParameters[] dbParameters) throws SQLException, UnauthorizedException;

	public int executeUpdate(Collection sql) throws SQLException, UnauthorizedException;

	public int executeUpdate() throws SQLException, UnauthorizedException;

	public int executeCallable(String sql) throws SQLException, UnauthorizedException;

	public int executeCallable(String sql, DbParameters parameters) throws SQLException, UnauthorizedException;

	public int executeCallable(String sql, Collection parameters) throws SQLException, UnauthorizedException;

	public int executeCallable(String[] sql) throws SQLException, UnauthorizedException;

	public int executeCallable(Collection sql) throws SQLException, UnauthorizedException;

	public int executeCallable() throws SQLException, UnauthorizedException;

	/**
	 * These forms return a single Row or a single value as a String instead of a whole
	 * DbResultSet.
	 */
	public Row executeRowQuery(String sqlText) throws SQLException;

	public String executeValueQuery(String sqlText) throws SQLException;

	public String executeValueQuery(String sqlText, int columnIndex) throws SQLException;

	public String executeValueQuery(String sqlText, String columnName) throws SQLException;

	public void close();

	public DbProvider getDbProvider();

	public DatabaseMetaData getMetaData() throws SQLException;
}
