/*
 * Reads and writes user work records through TableWorkRecord over a system database connection.
 * Reads are limited to the factory's current system when a factory was given, while writes take
 * the system explicitly. Both methods log failures and return null or false instead of throwing.
 */
package soja.sysmanager.dbsupport;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;

/**
 * <code>DbWorkRecordManager</code>负责把用户处理事务的进程记录保存到数据库中.
 */
public class DbWorkRecordManager implements WorkRecordManager {
	/**
	 * Supplies the system id used to limit reads; may be null.
	 */
	private SysManagerFactory factory;
	
	public DbWorkRecordManager(SysManagerFactory factory) {
		this.factory = factory;
	}
	public DbResultSet getWorkRecords(User user, String like) throws UnauthorizedException {
		DbConnection dbConnection = null;
		DbResultSet dbrs = null;
		TableWorkRecord tableWorkRecord = new TableWorkRecord();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableWorkRecord.setDbConnection(dbConnection);
			// A null factory passes a null system id, and the like text is passed to the table
			// helper unchanged as the filter.
			dbrs = tableWorkRecord.getWorkRecords(factory == null ? null : this.factory.getSystemInfo().getSystemId(), user.getUserId(), like);
		}
		catch(Exception e) {
			SojaLog.log(soja.base.SojaLevel.WARNING, e);
		}
		finally {
			tableWorkRecord = null;
		}
		// Stays null when the query failed.
		return dbrs;
	}
	
	public boolean createWorkRecord(SystemInfo systemInfo, User user, WorkRecordFlag flag, String info)	throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableWorkRecord tableWorkRecord = new TableWorkRecord();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableWorkRecord.setDbConnection(dbConnection);
			// 没有用户时记录为内部操作
			String userId = "INNER";
			if ( user != null )
				userId = user.getUserId();
			// The flag is stored by its value, and the source is always recorded as WEBSERVER.
			return tableWorkRecord.createWorkRecord(systemInfo.getSystemId(), userId, flag.getValue(), "WEBSERVER", info);
		}
		catch (Exception e) {
			// Any failure, including a null systemInfo or flag, is logged and reported as false.
			SojaLog.log(SojaLevel.WARNING, e);
			return false;
		}
		finally {
			tableWorkRecord = null;
		}
	}
}
