/*
 * Reads the DfcSystemInfo rows of system ids and names, ordered by system id, and returns them as
 * a List. When DbCacheKeys enables it, the query goes through the system data cache.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.List;

import soja.database.DbFieldType;
import soja.database.DbTable;

/**
 * 系统表 DfcSystemInfo。
 */
public class TableSystemInfo extends DbTable {

	public TableSystemInfo() {
		setTableName("DfcSystemInfo");

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("系统名称", "systemName", DbFieldType.STRING);
	}

	/**
	 * 取得所有系统
	 */
	public List getAllSystems() throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setOrderField("系统Id");
		if (DbCacheKeys.SYSTEM_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.SYSTEM_CACHE_KEY, DbCacheKeys.SYSTEM_CACHE_LIFE);
		}
		return this.executeDbQuery().getRows();
	}
}
