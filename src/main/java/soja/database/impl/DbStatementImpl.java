/*
 * Turns SQL text plus pending parameters into JDBC work: queries come back as DbResultSet pages
 * over a row window, and updates, batches and stored-procedure calls each run under a single
 * commit. Values given to the setX methods collect in one DbParameters object, which the next
 * query, update or call binds and then clears. For queries, a copy of those values and the last
 * row window are kept, so that executeDbQuery() can fetch the following page with the same binds.
 * Each database call gets its connection from createConnection, hands it back through
 * closeConnection, and turns SQL errors into a provider-specific exception via
 * getDbSQLExceptionTranslator.
 */
package soja.database.impl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import soja.base.DateUtils;
import soja.base.LoggerManager;
import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.CannotGetConnectionException;
import soja.database.ConnectionCreator;
import soja.database.DbParameters;
import soja.database.DbProvider;
import soja.database.DbResultSet;
import soja.database.DbSQLExceptionTranslator;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.lang.cache.DataBuilder;
import soja.lang.cache.DataCacheManager;
import soja.lang.cache.DataEntry;
import soja.lang.cache.impl.DataEntryImpl;
import soja.search.SearchFilter;

/**
 * Runs SQL through a JDBC connection from connectionCreator. Queries page their results and can
 * cache them; updates and stored-procedure calls require Permission.DATA_RIGHTS. With autoClose
 * on, every call opens and releases its own connection, except getMetaData, whose connection is
 * held until close(). With it off, one connection is held until close().
 */
public class DbStatementImpl implements DbStatement {
	/**
	 * Filled lazily by getDbProvider from connectionCreator, and fetched again while it is null or
	 * UNKNOWN.
	 */
	private DbProvider dbProvider = null;
	/**
	 * Must be set before any execute, executeUpdate or executeCallable call, because each of them
	 * calls hasAdvanced on it before doing anything else.
	 */
	private Permission permission = null;
	/**
	 * Must be set before any database access; createConnection, closeConnection, close and
	 * getDbProvider all call it directly.
	 */
	private ConnectionCreator connectionCreator = null;
	/**
	 * Optional: when null, queries neither read nor write the cache, clearDataCache does nothing
	 * and getDataCacheStatus returns null.
	 */
	private DataCacheManager dataCacheManager = null;

	/**
	 * The held connection. It is non-null only after createConnection ran with autoClose off, or
	 * after getMetaData, and only close() releases it.
	 */
	protected Connection connection = null;
	/**
	 * User name read from the metadata of each newly created connection; it appears in every log
	 * line and error message.
	 */
	private String dbUserId = null;
	private boolean autoClose = true;

	protected LoggerManager loggerManager = SojaLog.getLoggerManager();
	/**
	 * Threshold for log(); a message is written only when this level compares as less than or
	 * equal to the message's level.
	 */
	protected SojaLevel logLevel = SojaLevel.FINEST;

	/**
	 * Last statement text given to setSql, setPstmt or any executeDbQuery; executeDbQuery(),
	 * executeUpdate() and executeCallable() with no arguments run it again.
	 */
	private String sql;
	/**
	 * Page size for queries. Zero or negative means no limit, because getMaxRow then returns
	 * Integer.MAX_VALUE.
	 */
	private int maxRow = 2000;
	private int startRow = 1;
	/**
	 * Row window of the last query. setSql resets it to 1..0, so that the next executeDbQuery()
	 * starts its page at row 1.
	 */
	private int endRow = 0;
	/**
	 * Used for every plain and prepared statement created here; stored-procedure calls go through
	 * prepareCall and ignore both values.
	 */
	private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	private DbParameters parameters = new DbParameters();
	/**
	 * Copy of the parameters bound by the last query. The pending set is cleared after each query,
	 * so executeDbQuery() puts this copy back to fetch later pages.
	 */
	private DbParameters parametersForDbQuery;
	private String systemId;
	private String processId;
	/**
	 * Cache settings for the next query only. dataLifeTime is in milliseconds and 0 turns caching
	 * off; executeDbQuery and clearParameters reset both.
	 */
	private String preDataName = null;
	private long dataLifeTime = 0;
	/**
	 * Maps a column name to a Map. It is handed to every DbResultSet built here and keeps growing
	 * until clearShifts.
	 */
	private Map shifts = new HashMap();
	/**
	 * Handed to every DbResultSet built and written into the query log; it stays in force until it
	 * is replaced.
	 */
	private SearchFilter searchFilter = null;

	public LoggerManager getLoggerManager() {
		return loggerManager;
	}

	public void setLoggerManager(LoggerManager loggerManager) {
		this.loggerManager = loggerManager;
	}

	public SojaLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * 设置日志等级
	 */
	public void setLogLevel(SojaLevel logLevel) {
		// Also passes the new level to the pending parameters, so that their binding logs at the
		// same level as this statement.
		this.logLevel = logLevel;
		if (parameters != null) {
			parameters.setLogLevel(getLogLevel());
		}
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public void setConnectionCreator(ConnectionCreator connectionCreator) {
		this.connectionCreator = connectionCreator;
	}

	public void setDataCacheManager(DataCacheManager dataCacheManager) {
		this.dataCacheManager = dataCacheManager;
	}

	public void setPermission(Permission permission) {
		this.permission = permission;
	}

	/**
	 * Returns the held connection when autoClose is off and one exists; otherwise it asks
	 * connectionCreator for a new one and keeps it as the held connection if autoClose is off.
	 */
	protected Connection createConnection() throws SQLException {
		if (!autoClose && (connection != null)) { // 当不采用自动关闭模式时
			return connection;
		}

		String errorMsg = "数据库连结未能建立!";
		Connection connection = null;
		try {
			connection = this.connectionCreator.createConnection(); // 生成连接

			// 获取数据库用户名称
			if (connection != null)
				this.dbUserId = connection.getMetaData().getUserName();
		} catch (SQLException sqlEx) {
			// A failure while creating the connection or reading its metadata reaches the caller
			// as CannotGetConnectionException, never as a bare SQLException.
			throw new CannotGetConnectionException("createConnection", sqlEx,
					null);
		}

		// A creator that returns null instead of throwing is also turned into
		// CannotGetConnectionException, after a warning is logged.
		if (connection == null) {
			log(SojaLevel.WARNING, errorMsg);
			throw new CannotGetConnectionException("createConnection",
					new SQLException(errorMsg), null);
		}

		// Only the first connection made in non-autoClose mode is held; setAutoClose(false) comes
		// through this path to fill the field.
		if (!autoClose && (this.connection == null)) {
			this.connection = connection;
		}

		return connection;
	}

	/**
	 * With autoClose off it does nothing, so the held connection, and any auto-commit off state an
	 * update left on it, stays in place until close().
	 */
	protected void closeConnection(Connection connection) {
		if (autoClose && (connection != null)) { // 当采用自动关闭模式时,关闭连接
			try {
				// Update paths turn auto-commit off, so it is switched back on and committed
				// before the connection goes back to connectionCreator. Errors here are ignored so
				// that the release still happens.
				connection.setAutoCommit(true);
				connection.commit();
			} catch (Exception e) {
			}

			this.connectionCreator.closeConnection(connection);
			connection = null;
		}
	}

	public void setStmt() throws SQLException {
	}

	/**
	 * Starting a new statement resets the page window and drops the remembered query parameters,
	 * so executeDbQuery() begins again at row 1 with the pending parameters.
	 */
	public void setSql(String sql) throws SQLException {
		this.startRow = 1;
		this.endRow = 0;
		this.sql = sql;
		this.parametersForDbQuery = null;
	}

	public void setPstmt(String sql) throws SQLException {
		setSql(sql);
		// The one-argument form keeps the current result-set type and concurrency.
		setPstmt(this.sql, this.resultSetType, this.resultSetConcurrency);
	}

	public void setPstmt(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		setSql(sql);

		// Stored for later statements only; nothing is prepared until an execute method runs.
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}

	public int getMaxRow() {
		// Example: setMaxRow(0) gives Integer.MAX_VALUE, so the first executeDbQuery() asks for
		// rows 1 to Integer.MAX_VALUE.
		if (this.maxRow > 0)
			return this.maxRow;
		else
			return Integer.MAX_VALUE;
	}

	/**
	 * These three act only on the held connection (autoClose off, or the one getMetaData holds).
	 * Without one they do nothing.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (this.connection != null)
			this.connection.setAutoCommit(autoCommit);
	}

	public void commit() throws SQLException {
		if (this.connection != null)
			this.connection.commit();
	}

	public void rollback() throws SQLException {
		if (this.connection != null)
			this.connection.rollback();
	}

	public void setAutoClose(boolean autoClose) throws SQLException {
		// Turning it off opens the held connection at once. Turning it back on leaves any held
		// connection in place until close(), while later calls open their own.
		this.autoClose = autoClose;

		if (!autoClose && (connection == null)) { // 当不采用自动创建事务模式
													// 时,动态生成数据库连结，直至被关闭
			this.connection = createConnection();
		}
	}

	public void enableDataCache(String preDataName, long dataLifeTime) {
		// Caching applies to the next query only, since executeDbQuery resets both fields in its
		// finally block.
		this.preDataName = preDataName;
		this.dataLifeTime = dataLifeTime; // 毫秒
	}

	/**
	 * 数据在缓冲池中的存放时间
	 * 
	 * @param preDataName
	 *            数据名称的前置名称
	 * @param dataLifeTime
	 *            数据在缓冲池中的存在时间
	 */
	public void enableDataCache(String preDataName, String dataLifeTime) {
		this.preDataName = preDataName;
		// Same as the numeric form, but the lifetime is given as text that
		// DateUtils.parseMilliSecond turns into milliseconds.
		this.dataLifeTime = DateUtils.parseMilliSecond(dataLifeTime); // 毫秒
	}

	public void clearDataCache(String preDataName) {
		if (dataCacheManager != null) {
			// Removes cache entries through clearLike with the given name; without a cache manager
			// nothing happens.
			dataCacheManager.getDataCache().clearLike(preDataName);
		}
	}

	public Map getDataCacheStatus() {
		if (dataCacheManager != null) {
			return dataCacheManager.getDataCache().getStatus();
		} else {
			return null;
		}
	}

	public void setShifts(Map shifts) {
		// Merges into the current shifts rather than replacing them: a null map is ignored, and
		// existing column names are overwritten.
		if (shifts != null) {
			this.shifts.putAll(shifts);
		}
	}

	public void setShift(String columnName, Map shift) {
		shifts.put(columnName, shift);
	}

	public void clearShifts() {
		shifts.clear();
	}

	public void clearParameters() throws SQLException {
		// Clears the one-shot cache settings along with the values. Successful queries, and most
		// update and callable paths, call it once they finish.
		this.dataLifeTime = 0;
		this.preDataName = null;
		this.parameters.clear();
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		// Like the other setters, this only records the value in parameters; nothing reaches a
		// statement until an execute method binds the set.
		this.parameters.setString(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		this.parameters.setInt(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		this.parameters.setByte(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		this.parameters.setShort(parameterIndex, x);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		this.parameters.setBoolean(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x)
			throws SQLException {
		this.parameters.setDate(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x)
			throws SQLException {
		this.parameters.setTime(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		this.parameters.setTimestamp(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		this.parameters.setLong(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		this.parameters.setFloat(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		this.parameters.setDouble(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		this.parameters.setBytes(parameterIndex, x);
	}

	public void setArray(int parameterIndex, Array x)
			throws SQLException {
		this.parameters.setArray(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		this.parameters.setBigDecimal(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, Blob x)
			throws SQLException {
		this.parameters.setBlob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob x)
			throws SQLException {
		this.parameters.setClob(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x,
			int length) throws SQLException {
		this.parameters.setAsciiStream(parameterIndex, x, length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader,
			int length) throws SQLException {
		this.parameters.setCharacterStream(parameterIndex, reader, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x,
			int length) throws SQLException {
		this.parameters.setBinaryStream(parameterIndex, x, length);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		this.parameters.setObject(parameterIndex, x);
	}

	/**
	 * 执行更新操作
	 */
	public boolean execute(String sql) throws SQLException,
			UnauthorizedException {
		// The permission check comes before any connection is opened, so an unauthorized caller
		// never touches the database.
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		boolean result = false;
		Statement stmt = null;
		Connection connection = null;
		try {
			// No commit or rollback is done here, so the statement runs under whatever auto-commit
			// mode the connection is in.
			connection = createConnection();

			stmt = connection.createStatement();

			// The text goes through the provider's refreshSql before it runs, and the rewritten
			// text is what gets logged.
			sql = this.getDbProvider().refreshSql(sql);
			log(SojaLevel.FINEST, new StringBuffer("语句: ").append(sql)
					.toString());

			// Per JDBC, true means the first result is a ResultSet, false means an update count or
			// no result.
			result = stmt.execute(sql);
		} catch (SQLException sqlEx) {
			log(SojaLevel.WARNING, new StringBuffer("错误:")
					.append(sqlEx.getMessage()).append("\n").append("UserId: ")
					.append(this.dbUserId).append(", ").append("语句: ").append(
							sql).toString());
			// The SQLException is rethrown through the provider-specific translator, after the
			// error, the user and the text have been logged.
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"execute", sqlEx, sql);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

			// closeConnection runs on success and on failure, and only releases the connection in
			// autoClose mode.
			closeConnection(connection);
		}

		return result;
	}

	/**
	 * 执行多条更新语句
	 */
	public boolean execute(String[] sql) throws SQLException,
			UnauthorizedException {
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		boolean result = false;
		Statement stmt = null;
		String sqlText = null;
		Connection connection = null;
		try {
			connection = createConnection();

			// One Statement runs every entry in order; the value of the last one is returned, and
			// an empty array returns false.
			stmt = connection.createStatement();

			for (int i = 0; i < sql.length; i++) {
				sqlText = this.getDbProvider().refreshSql(sql[i]);
				log(SojaLevel.FINEST, new StringBuffer("语句: ").append(sqlText)
						.toString());
				result = stmt.execute(sqlText);
			}

			return result;
		} catch (SQLException sqlEx) {
			log(SojaLevel.WARNING, new StringBuffer("错误:")
					.append(sqlEx.getMessage()).append("\n").append("UserId: ")
					.append(this.dbUserId).append(", ").append("语句: ").append(
							sqlText).toString());
			// sqlText holds the entry that failed, so the log names it. No rollback is issued, so
			// statements that already ran keep whatever effect the connection's commit mode gave
			// them.
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"execute String[]", sqlEx, sql);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	/**
	 * 执行多条更新语句
	 */
	public boolean execute(Collection sql) throws SQLException,
			UnauthorizedException {
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		boolean result = false;
		Statement stmt = null;
		String sqlText = null;
		Connection connection = null;
		try {
			connection = createConnection();

			stmt = connection.createStatement();

			Iterator sqlIterator = sql.iterator();
			while (sqlIterator.hasNext()) {
				Object sqlObject = sqlIterator.next();
				// A null element is rejected with SQLException, which goes through the same
				// logging and translation as a database error.
				if (sqlObject == null) {
					throw new SQLException("SQL语句为NULL");
				} else if (sqlObject instanceof String) {
					sqlText = this.getDbProvider().refreshSql((String) sqlObject);
				} else if (sqlObject instanceof StringBuffer) {
					sqlText = this.getDbProvider().refreshSql(
							((StringBuffer) sqlObject).toString());
				} else {
					// Elements that are neither String nor StringBuffer are turned into text
					// through StringBuffer.append, that is, through their toString.
					sqlText = this.getDbProvider().refreshSql(
							new StringBuffer().append(sqlObject).toString());
				}

				log(SojaLevel.FINEST, new StringBuffer("语句: ").append(sqlText)
						.toString());
				result = stmt.execute(sqlText);
			}

			return result;
		} catch (SQLException sqlEx) {
			log(SojaLevel.WARNING, new StringBuffer("错误:")
					.append(sqlEx.getMessage()).append("\n").append("UserId: ")
					.append(this.dbUserId).append(", ").append("语句: ").append(
							sqlText).toString());
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"execute collection", sqlEx, sql);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	/**
	 * 查询数据库记录
	 */
	private ResultSet executeQuery(Statement pstmt, String sql)
			throws SQLException {
		// Runs a PreparedStatement with its bound values, and any other Statement with the given
		// text; a null statement is logged and gives null.
		if (pstmt != null) {
			try {
				ResultSet rs;
				if (pstmt instanceof PreparedStatement) {
					rs = ((PreparedStatement) pstmt).executeQuery();
				} else {
					rs = pstmt.executeQuery(sql);
				}

				if (rs == null) {
					log(SojaLevel.FINEST, "executeQuery: Result is null!");
				}

				// Per JDBC, isBeforeFirst is false when the result has no rows, so an empty result
				// is noted at FINEST and still returned.
				if (!rs.isBeforeFirst()) {
					log(SojaLevel.FINEST, "executeQuery: ResultSet is blank!");
				}

				return rs;
			} catch (SQLException sqlEx) {
				// Query failures add systemId to the log, unlike the update paths, before the
				// translated exception is thrown.
				log(SojaLevel.WARNING, new StringBuffer("systemId=").append(
						this.systemId).append(", UserId: ").append(this.dbUserId)
						.append(", 错误: ").append(sqlEx.getMessage()).append("\n")
						.append("语句: ").append(sql).toString());
				throw this.getDbSQLExceptionTranslator()
						.buildDbSQLException(
								"executeDbQuery", sqlEx,
								sql);
			}
		} else {
			log(SojaLevel.WARNING, "executeQuery: pstmt is null!");
		}

		return null;
	}

	public void setQueryFilter(SearchFilter searchFilter) {
		// The filter stays in force for every later query until it is replaced, including cached
		// reads keyed without it.
		this.searchFilter = searchFilter;
	}

	public DbResultSet executeDbQuery() throws SQLException {
		// Fetches the next page of the current sql. Example with maxRow 50: after setSql the
		// window is 1..0, the first call reads rows 1..50 and the second reads 51..100.
		startRow = endRow + 1;
		// From the second page on, the parameters of the previous query are put back, because that
		// query cleared the pending set.
		if (startRow > 1 && this.parametersForDbQuery != null) {
			parameters = this.parametersForDbQuery;
		}

		endRow = startRow + getMaxRow() - 1;

		return executeDbQuery(sql, startRow, endRow, parameters);
	}

	public DbResultSet executeDbQuery(String sql) throws SQLException {
		// Always reads rows 1..getMaxRow, but it stores this sql and window, so a following
		// executeDbQuery() continues at getMaxRow()+1 with the same parameters.
		return executeDbQuery(sql, 1, getMaxRow(), parameters);
	}

	public DbResultSet executeDbQuery(String sql, DbParameters parameters)
			throws SQLException {
		return executeDbQuery(sql, 1, getMaxRow(), parameters);
	}

	public DbResultSet executeDbQuery(String sql, int startRow, int endRow)
			throws SQLException {
		return executeDbQuery(sql, startRow, endRow, parameters);
	}

	public DbResultSet executeDbQuery(String sql, int startRow, int endRow,
			DbParameters parameters) throws SQLException {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		Connection connection = null;

		try {
			// These are stored before anything else runs, so that a later executeDbQuery() can
			// continue from this window even if the query fails.
			this.sql = sql;
			this.startRow = startRow;
			this.endRow = endRow;

			DbResultSet dbResultSet = null;
			String hashCode = null;
			// The cache key is built only when caching is on, so a query without enableDataCache
			// never looks into the cache.
			if (dataLifeTime > 0) {
				// The key is preDataName + "_" + sql.hashCode() + "_" + the hash of the
				// "startRow=.., endRow=.., parameters=.." text. With preDataName "dept" it looks
				// like "dept_-1234567_89". The shared prefix lets clearDataCache("dept") drop every
				// page of that query.
				hashCode = StringUtils.nullToString(this.preDataName) + "_"
						+ sql.hashCode() + "_" + (new StringBuffer("startRow=").append(
								startRow).append(", endRow=").append(endRow)
								.append(",").append("parameters=").append(
										parameters.toString()).toString()
								.hashCode());

				if (dataCacheManager != null) {
					dbResultSet = (DbResultSet) dataCacheManager.getDataCache()
							.get(hashCode);
				}
			}

			// A cache hit hands back the cached object, rewound to before its first row, without
			// opening any connection; callers that read from the same key share it.
			if (dbResultSet != null) {
				log(SojaLevel.FINEST, new StringBuffer("从缓冲池中获取数据! 数据数量=")
						.append(dbResultSet.getRowCount()).append(", key=")
						.append(hashCode).append(", 语句: ").append(sql)
						.toString());

				dbResultSet.beforeFirst();
			} else {
				// Query text goes to the driver as given; only the update, execute and callable
				// paths pass it through refreshSql.
				connection = createConnection();

				log(SojaLevel.FINER, new StringBuffer("语句: ").append(sql).append(
						", 过滤器(searchFilter): ").append(this.searchFilter).toString());

				// Pending parameters decide the statement kind: if any are set, the query is
				// prepared and bound, otherwise a plain Statement runs the text.
				if (!parameters.isEmpty()) {
					pstmt = connection.prepareStatement(sql, resultSetType,
							resultSetConcurrency);
					parameters.setLoggerManager(this.loggerManager);
					parameters.bind(pstmt);

					rs = executeQuery(pstmt, sql);
				} else {
					stmt = connection.createStatement(resultSetType,
							resultSetConcurrency);

					rs = executeQuery(stmt, sql);
				}

				if (rs == null) {
					log(SojaLevel.FINER, "executeDbQuery: Result is null!");
				}

				// The open rs and the row window go to DbResultSet, and rs, the statement and the
				// connection are all closed in finally right after. So the returned object has to
				// work without rs.
				dbResultSet = new DbResultSet(getLogLevel(),
						getDbProvider(), shifts, rs, searchFilter, startRow, endRow);

				// The result is stored only when caching was asked for and a cache manager exists,
				// under the key computed above, with dataLifeTime as its lifetime.
				if (dataLifeTime > 0 && dataCacheManager != null) {
					DataBuilder dataBuilder = new DataBuilderForDbResultSet(
							dbResultSet);

					DataEntry dataEntry = new DataEntryImpl();
					dataEntry.setKey("");
					dataEntry.setDbType("");
					dataEntry.setDataBuilder(dataBuilder);
					dataEntry.setLifeTime(dataLifeTime);

					// After assign, the key is read straight back from the cache.
					dataCacheManager.getDataCache().assign(hashCode, dataEntry);
					dataCacheManager.getDataCache().get(hashCode);

					log(SojaLevel.FINER, new StringBuffer("数据写入缓冲池(").append(
							dataCacheManager.getCacheName()).append(") ").append(
							", 记录数: ").append(dbResultSet.getRowCount()).append(
							", key: ").append(hashCode).append(", ").append(
							"dataLifeTime: ").append(dataLifeTime / 1000).append(
							"s").toString());
				}
			}

			// The copy is made before clearParameters, because the parameters argument is often
			// the pending object that clearParameters is about to empty.
			if (parameters != null) {
				this.parametersForDbQuery = (DbParameters) parameters.clone();
			} else {
				this.parametersForDbQuery = null;
			}

			clearParameters();

			return dbResultSet;
		} finally {
			// Cache settings are reset even when the query fails, so they never leak into the next
			// call.
			this.dataLifeTime = 0;
			this.preDataName = null;

			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}

			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	public int executeUpdate(String sql) throws SQLException,
			UnauthorizedException {
		// Binds the pending parameters once, under the single-commit path below.
		return executeUpdate(sql, this.parameters);
	}

	public int executeUpdate(String sql, DbParameters parameters)
			throws SQLException, UnauthorizedException {
		// Wraps one parameter set in a one-element collection so that it goes through the batched
		// path.
		Vector vector = new Vector();
		parameters.setLoggerManager(this.loggerManager);
		vector.add(parameters);

		return executeUpdate(sql, vector);
	}

	/**
	 * 执行带参数的更新语句
	 */
	public int executeUpdate(String sql, Collection parameters)
			throws SQLException, UnauthorizedException {
		// One prepared statement is bound and executed once for each DbParameters, and the counts
		// are added up under one commit. Example: sets that update 2, 0 and 1 rows return 3. An
		// empty collection returns 0.
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		int updateCount = 0;
		PreparedStatement pstmt = null;
		Connection connection = null;
		try {
			connection = createConnection();

			// Auto-commit goes off for the batch. In autoClose mode closeConnection turns it back
			// on; on a held connection it stays off afterwards.
			connection.setAutoCommit(false);

			String sqlText = this.getDbProvider().refreshSql(sql);
			log(SojaLevel.FINE, new StringBuffer("语句: ").append(sqlText).append(
					", 参数个数: ").append(parameters.size()).toString());

			pstmt = createPreparedStatement(connection, sqlText);

			int count;
			DbParameters dbParameters;
			Iterator parameterIterator = parameters.iterator();
			while (parameterIterator.hasNext()) {
				dbParameters = (DbParameters) parameterIterator.next();
				dbParameters.setLoggerManager(this.loggerManager);
				dbParameters.bind(pstmt);
				count = pstmt.executeUpdate();

				log(SojaLevel.FINE, new StringBuffer("执行Update成功, 返回值: ").append(
						count).toString());

				updateCount += count;
			}

			// The single commit comes after every parameter set has run, so a failure in any set
			// leaves the whole batch to the rollback below.
			connection.commit();
			clearParameters();

			return updateCount;
		} catch (SQLException sqlEx) {
			// Rolls back every set that ran before the failure, then logs and rethrows through the
			// translator.
			if (connection != null)
				connection.rollback();

			log(SojaLevel.WARNING, new StringBuffer("错误: ").append(sqlEx.getMessage())
					.append("\n").append("UserId: ").append(this.dbUserId)
					.append(", ").append("语句: ").append(sql).toString());
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"executeDbQuery with collection parameters", sqlEx, sql);
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	/**
	 * Each text is prepared, run without bound parameters, and closed before the next one. All
	 * counts share one commit, or one rollback on failure.
	 */
	public int executeUpdate(String[] sql) throws SQLException,
			UnauthorizedException {
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		int updateCount = 0;
		PreparedStatement pstmt = null;
		String sqlText = null;
		Connection connection = null;
		try {
			connection = createConnection();

			connection.setAutoCommit(false);

			log(SojaLevel.FINE, new StringBuffer("开始执行 ").append(sql.length)
					.append(" 个语句").toString());

			for (int i = 0; i < sql.length; i++) {

				sqlText = this.getDbProvider().refreshSql(sql[i]);
				log(SojaLevel.FINEST, new StringBuffer("语句: ").append(sqlText)
						.toString());

				pstmt = createPreparedStatement(connection, sqlText);

				updateCount += pstmt.executeUpdate();

				// The statement is closed inside the loop so that only one is open at a time;
				// finally closes the last one again, and per JDBC closing a closed statement has
				// no effect.
				pstmt.close();
			}

			connection.commit();
			clearParameters();

			return updateCount;
		} catch (SQLException sqlEx) {
			if (connection != null)
				connection.rollback();

			log(SojaLevel.WARNING, new StringBuffer("错误: ").append(sqlEx.getMessage())
					.append("\n").append("UserId: ").append(this.dbUserId)
					.append(", ").append("语句: ").append(sqlText).toString());
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"executeUpdate String[]", sqlEx, sql);
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	public int executeUpdate(String[] sql, DbParameters[] dbParameters)
			throws SQLException, UnauthorizedException {
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		// A null array or a count mismatch is rejected with UnauthorizedException before any
		// connection is opened.
		if (sql == null || dbParameters == null
				|| sql.length != dbParameters.length) {
			throw new UnauthorizedException("语句(SQL)的个数和参数(DbParemeter)的个数必须相同");
		}

		int updateCount = 0;
		PreparedStatement pstmt = null;
		String sqlText = null;
		Connection connection = null;
		try {
			connection = createConnection();

			connection.setAutoCommit(false);

			log(SojaLevel.FINE, new StringBuffer("开始执行 ").append(sql.length)
					.append(" 个语句").toString());

			for (int i = 0; i < sql.length; i++) {

				sqlText = this.getDbProvider().refreshSql(sql[i]);
				log(SojaLevel.FINEST, new StringBuffer("语句: ").append(sqlText)
						.toString());

				pstmt = createPreparedStatement(connection, sqlText);
				// The arrays are paired by index; a null entry runs its statement without binding
				// anything.
				if (dbParameters[i] != null) {
					dbParameters[i].bind(pstmt);
				}

				updateCount += pstmt.executeUpdate();

				pstmt.close();
			}

			connection.commit();
			clearParameters();

			return updateCount;
		} catch (SQLException sqlEx) {
			if (connection != null)
				connection.rollback();

			log(SojaLevel.WARNING, new StringBuffer("错误: ").append(sqlEx.getMessage())
					.append("\n").append("UserId: ").append(this.dbUserId)
					.append(", ").append("语句: ").append(sqlText).toString());
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"executeUpdate String[]", sqlEx, sql);
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	/**
	 * Like the String[] form, but each element is cast to String, so any other element type raises
	 * ClassCastException. The pending parameters and cache settings are not cleared afterwards.
	 */
	public int executeUpdate(Collection sql) throws SQLException,
			UnauthorizedException {
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		int updateCount = 0;
		PreparedStatement pstmt = null;
		String sqlText = null;
		Connection connection = null;
		try {
			connection = createConnection();

			connection.setAutoCommit(false);

			log(SojaLevel.FINE, new StringBuffer("开始执行 ").append(sql.size())
					.append(" 个语句").toString());

			Iterator sqlIterator = sql.iterator();
			while (sqlIterator.hasNext()) {
				sqlText = this.getDbProvider().refreshSql(
						(String) sqlIterator.next());
				log(SojaLevel.FINEST, new StringBuffer("语句: ").append(sqlText)
						.toString());

				pstmt = createPreparedStatement(connection, sqlText);

				updateCount += pstmt.executeUpdate();

				pstmt.close();
			}

			connection.commit();

			return updateCount;
		} catch (SQLException sqlEx) {
			if (connection != null)
				connection.rollback();

			log(SojaLevel.WARNING, new StringBuffer("错误: ").append(sqlEx.getMessage())
					.append("\n").append("UserId: ").append(this.dbUserId)
					.append(", ").append("语句: ").append(sqlText).toString());
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"executeUpdate collection", sqlEx, sqlText);
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	public int executeUpdate() throws SQLException, UnauthorizedException {
		// Runs the sql stored by setSql or setPstmt once, with the pending parameters.
		return executeUpdate(sql);
	}

	public int executeCallable(String sql) throws SQLException,
			UnauthorizedException {
		return executeCallable(sql, this.parameters);
	}

	public int executeCallable(String sql, DbParameters parameters)
			throws SQLException, UnauthorizedException {
		// Unlike executeUpdate, the logger manager is not set on the parameters here; the
		// collection path below sets it on each set before binding.
		Vector vector = new Vector();
		vector.add(parameters);

		return executeCallable(sql, vector);
	}

	/**
	 * 执行带参数的存储过程
	 */
	public int executeCallable(String sql, Collection parameters)
			throws SQLException, UnauthorizedException {
		// Runs a stored procedure once for each DbParameters through a single prepareCall
		// statement, adding up the update counts under one commit and rolling back on any
		// SQLException.
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		int updateCount = 0;
		CallableStatement cstmt = null;
		Connection connection = null;
		try {
			connection = createConnection();

			connection.setAutoCommit(false);

			String sqlText = this.getDbProvider().refreshSql(sql);
			log(SojaLevel.FINEST, new StringBuffer("语句: ").append(sqlText).append(
					", 参数个数: ").append(parameters.size()).toString());

			// Callable statements are created without the stored result-set type and concurrency.
			cstmt = createCallableStatement(connection, sqlText);

			DbParameters dbParameters;
			Iterator parameterIterator = parameters.iterator();
			while (parameterIterator.hasNext()) {
				dbParameters = (DbParameters) parameterIterator.next();
				dbParameters.setLoggerManager(this.loggerManager);
				dbParameters.bind(cstmt);

				updateCount += cstmt.executeUpdate();
			}

			connection.commit();
			clearParameters();

			return updateCount;
		} catch (SQLException sqlEx) {
			if (connection != null)
				connection.rollback();

			log(SojaLevel.WARNING, new StringBuffer("错误: ").append(sqlEx.getMessage())
					.append("\n").append("语句: ").append(sql).toString());
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"executeCallable sql with collection parameter", sqlEx, sql);
		} finally {
			try {
				if (cstmt != null)
					cstmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	public int executeCallable(String[] sql) throws SQLException,
			UnauthorizedException {
		// Each text is prepared with prepareCall, run without parameters and closed in turn, all
		// under one commit.
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		int updateCount = 0;
		CallableStatement cstmt = null;
		String sqlText = null;
		Connection connection = null;
		try {
			connection = createConnection();

			connection.setAutoCommit(false);

			log(SojaLevel.FINE, new StringBuffer("开始执行 ").append(sql.length)
					.append(" 个语句").toString());

			for (int i = 0; i < sql.length; i++) {

				sqlText = this.getDbProvider().refreshSql(sql[i]);
				log(SojaLevel.FINEST, new StringBuffer("语句: ").append(sqlText)
						.toString());

				cstmt = createCallableStatement(connection, sqlText);

				updateCount += cstmt.executeUpdate();

				cstmt.close();
			}

			connection.commit();
			clearParameters();

			return updateCount;
		} catch (SQLException sqlEx) {
			if (connection != null)
				connection.rollback();

			log(SojaLevel.WARNING, new StringBuffer("错误: ").append(sqlEx.getMessage())
					.append("\n").append("UserId: ").append(this.dbUserId)
					.append(", ").append("语句: ").append(sqlText).toString());
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"executeCallable String[]", sqlEx, sql);
		} finally {
			try {
				if (cstmt != null)
					cstmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	public int executeCallable(Collection sql) throws SQLException,
			UnauthorizedException {
		// Elements must be Strings, since each is cast. As in executeUpdate(Collection), the
		// pending parameters are not cleared here.
		if (!permission.hasAdvanced(Permission.DATA_RIGHTS)) {
			throw new UnauthorizedException("没有更新数据库的权限!");
		}

		int updateCount = 0;
		CallableStatement cstmt = null;
		String sqlText = null;
		Connection connection = null;
		try {
			connection = createConnection();

			connection.setAutoCommit(false);

			log(SojaLevel.FINE, new StringBuffer("开始执行 ").append(sql.size())
					.append(" 个语句").toString());

			Iterator sqlIterator = sql.iterator();
			while (sqlIterator.hasNext()) {
				sqlText = this.getDbProvider().refreshSql(
						(String) sqlIterator.next());
				log(SojaLevel.FINEST, new StringBuffer("语句: ").append(sqlText)
						.toString());

				cstmt = createCallableStatement(connection, sqlText);

				updateCount += cstmt.executeUpdate();

				cstmt.close();
			}

			connection.commit();

			return updateCount;
		} catch (SQLException sqlEx) {
			if (connection != null)
				connection.rollback();

			log(SojaLevel.WARNING, new StringBuffer("错误: ").append(sqlEx.getMessage())
					.append("\n").append("UserId: ").append(this.dbUserId)
					.append(", ").append("语句: ").append(sqlText).toString());
			throw this.getDbSQLExceptionTranslator().buildDbSQLException(
					"executeUpdate collection", sqlEx, sql);
		} finally {
			try {
				if (cstmt != null)
					cstmt.close();
			} catch (Exception e) {
			}

			closeConnection(connection);
		}
	}

	public int executeCallable() throws SQLException, UnauthorizedException {
		// Calls the sql stored by setSql or setPstmt as a stored procedure, once, with the pending
		// parameters.
		return executeCallable(sql);
	}

	/**
	 * 提取一行数据
	 */
	public Row executeRowQuery(String sqlText) throws SQLException {
		// Reads the first page with the pending parameters, which it then clears, and returns only
		// the first row, or null when there is none.
		DbResultSet dbResultSet = executeDbQuery(sqlText);
		if (dbResultSet.next()) { // 取出第一行
			return dbResultSet.getRow();
		}

		return null;
	}

	/**
	 * 取出首行首列的值（索引）
	 */
	public String executeValueQuery(String sqlText) throws SQLException {
		// Column 1 is the first column, so this returns the first column of the first row, or null
		// for an empty result.
		return executeValueQuery(sqlText, 1);
	}

	/**
	 * 取出首行指定列的值（索引）
	 */
	public String executeValueQuery(String sqlText, int columnIndex)
			throws SQLException {
		try {
			// Any cached or pending settings apply here as they would to executeDbQuery(String); a
			// missing column index becomes a plain SQLException.
			DbResultSet dbResultSet = executeDbQuery(sqlText);
			if (dbResultSet.next()) { // 取出第一行中由columnIndex指定的某个字段的值
				return dbResultSet.getRow().getString(columnIndex);
			} else {
				return null;
			}
		} catch (NoSuchColumnException e) {
			throw new SQLException("该字段不存在(NoSuchColumnException)!");
		}
	}

	/**
	 * 取出首行指定列的值（名称）
	 */
	public String executeValueQuery(String sqlText, String columnName)
			throws SQLException {
		try {
			// The column is looked up by name in the first row; a missing name becomes
			// SQLException with the name in its message.
			DbResultSet dbResultSet = executeDbQuery(sqlText);
			if (dbResultSet.next()) { // 取出第一行中的名称为columnName的字段
				return dbResultSet.getRow().getString(columnName);
			} else {
				return null;
			}
		} catch (NoSuchColumnException e) {
			throw new SQLException("该字段(" + columnName + ")不存在(NoSuchColumnException)!");
		}
	}

	public void close() {
		// Commits and releases the held connection, ignoring commit errors; the field is then
		// nulled, so a second call does nothing.
		if (connection != null) {
			try {
				connection.commit();
			} catch (Exception e) {
			}

			this.connectionCreator.closeConnection(connection);
			connection = null;
		}
	}

	public DbProvider getDbProvider() {
		// Asks connectionCreator again while the provider is unknown, so a provider that was not
		// known at first can still be found later.
		if (this.dbProvider == null || DbProvider.UNKNOWN.equals(dbProvider)) {
			this.dbProvider = this.connectionCreator.getDbProvider();
		}
		return this.dbProvider;
	}

	/**
	 * 获取数据库的元信息
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		// The metadata reads through its connection, so that connection is held until close(),
		// with autoClose on as well.
		if (this.connection == null) {
			this.connection = createConnection();
		}

		return this.connection.getMetaData();
	}

	private void log(SojaLevel sojaLevel, String info) {
		// Every message is prefixed with the class tag and dbUserId, so log lines from different
		// database users can be told apart.
		if (this.logLevel.compareTo(sojaLevel) <= 0) {
			loggerManager.log(sojaLevel, new StringBuffer(
					"[DbStatementImpl] userId=").append(this.dbUserId).append(
					", ").append(info).toString());
		}
	}

	/**
	 * Runs close() when the object is collected, so a held connection is committed and released
	 * even if close() was never called.
	 */
	protected void finalize() throws Throwable {
		super.finalize();

		close();
	}

	private PreparedStatement createPreparedStatement(Connection connection,
			String sql) throws SQLException {
		return connection.prepareStatement(sql, resultSetType,
				resultSetConcurrency);
	}

	private CallableStatement createCallableStatement(Connection connection,
			String sql) throws SQLException {
		return connection.prepareCall(sql);
	}

	private DbSQLExceptionTranslator getDbSQLExceptionTranslator() {
		// A new translator is built for every error: SQL Server gets its own, and every other
		// provider gets the Oracle one.
		DbProvider dbProvider = this.getDbProvider();
		if (dbProvider.equals(DbProvider.ORACLE)) {
			return new DbSQLExceptionTranslatorOracle();
		} else if (dbProvider.equals(DbProvider.SQLSERVER)) {
			return new DbSQLExceptionTranslatorSqlServer();
		} else {
			return new DbSQLExceptionTranslatorOracle();
		}
	}
}
