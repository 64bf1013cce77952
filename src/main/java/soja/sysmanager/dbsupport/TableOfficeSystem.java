/*
 * Maintains the office-to-system assignment rows. Every write and query upper-cases the system id
 * first, so ids stored and looked up in any letter case meet on one form. Reads cache their
 * results under the office-system key when that cache is enabled. Insert clears the cache after a
 * row is added, and both delete methods clear it before deleting. checkOutside and
 * getOfficesExceptSystem tell whether an office belongs to other systems or not to this one.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.DbTable;

/**
 * 单位与系统的对应表 DfcOfficeSystem。
 */
public class TableOfficeSystem extends DbTable {

	public TableOfficeSystem() {
		setTableName("DfcOfficeSystem");

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("单位Id", "officeId", DbFieldType.STRING);
	}

	public boolean insert(String systemId, String officeId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("系统Id", StringUtils.toUpperCase(systemId));
		this.setModifyFieldValue("单位Id", officeId);
		// The cache is cleared only when a row was actually inserted. Returns false and leaves the
		// cache alone otherwise.
		if (this.insert() > 0) {
			this.clearDataCache(DbCacheKeys.OFFICESYSTEM_CACHE_KEY);
			return true;
		}
		return false;
	}

	public boolean delete(String systemId, String officeId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", StringUtils.toUpperCase(systemId));
		this.setQueryFieldValue("单位Id", officeId);
		// The cache is cleared before delete, even when no row then matches.
		this.clearDataCache(DbCacheKeys.OFFICESYSTEM_CACHE_KEY);
		return this.delete() > 0;
	}

	public void deleteByOffice(String officeId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		// Removes the office's links to every system.
		this.setQueryFieldValue("单位Id", officeId);
		this.clearDataCache(DbCacheKeys.OFFICESYSTEM_CACHE_KEY);
		this.delete();
	}

	/**
	 * 检查单位是否还分配给其他系统
	 */
	public boolean checkOutside(String systemId, String officeId) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("单位Id", officeId);
		// The "<>" operator makes this "system differs", so any assignment to another system
		// counts. The system being asked about is ignored.
		this.setQueryFieldValue("系统Id", StringUtils.toUpperCase(systemId), "<>");
		// Uses the row count only, without fetching rows. true means the office is still linked to
		// at least one other system.
		return this.getRowCount() > 0;
	}

	public DbResultSet getOfficesBySystem(String systemId) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", StringUtils.toUpperCase(systemId));
		if (DbCacheKeys.OFFICESYSTEM_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.OFFICESYSTEM_CACHE_KEY, DbCacheKeys.OFFICESYSTEM_CACHE_LIFE);
		}
		// Returns the office ids assigned to the system. The office details are not joined in.
		return this.executeDbQuery();
	}

	/**
	 * 取得没有分配给该系统的单位, 每个单位一行
	 */
	public DbResultSet getOfficesExceptSystem(String systemId) throws SQLException {
		DbStatement dbs = this.getDbStatement();
		// 空的系统Id列使结果与其他查询的列相同
		dbs.setPstmt("Select '' 系统Id, officeId 单位Id From DfcOfficeInfo "
			+ "Where officeId Not In (Select officeId From DfcOfficeSystem Where system = ?) Order By officeId");
		// An office with no rows in DfcOfficeSystem also appears here, since its id is not in the
		// subquery.
		dbs.setString(1, StringUtils.toUpperCase(systemId));
		return dbs.executeDbQuery();
	}

	/**
	 * 取得所有单位与系统的对应关系
	 */
	public Collection getOfficeSystem() throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		if (DbCacheKeys.OFFICESYSTEM_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.OFFICESYSTEM_CACHE_KEY, DbCacheKeys.OFFICESYSTEM_CACHE_LIFE);
		}
		// No conditions are set, so every assignment row for every system is returned.
		return this.executeDbQuery().getRows();
	}
}
