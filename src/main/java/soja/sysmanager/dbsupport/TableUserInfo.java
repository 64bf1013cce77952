/*
 * Maps the DfcUserInfo user table. It looks up users by id, creates them, updates name, password
 * and rights, and lists all users, an office's users, or the users holding a role. Single-user and
 * all-user reads use the field mapping and may use the user cache. The office and role listings
 * bypass the mapping and prepare SQL built on SELECT_USER on the table's own DbStatement.
 * insertUser also writes the user's office link through a TableUserOffice that shares this table's
 * connection.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;

import soja.base.Permission;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.DbTable;
import soja.database.Row;

/**
 * 用户表 DfcUserInfo。口令按原文保存, checkPassword 按原文比较。
 */
public class TableUserInfo extends DbTable {

	/**
	 * The aliases match the field labels, so rows from the hand-written queries are read by the
	 * same names as mapped queries.
	 */
	private static final String SELECT_USER = "Select a.userId 用户Id, a.userName 用户名称, a.password 密码, "
		+ "a.baseRights 基本权限, a.specialRights 特殊权限 From DfcUserInfo a ";

	public TableUserInfo() {
		setTableName("DfcUserInfo");

		appendField("用户Id", "userId", DbFieldType.STRING);
		appendField("用户名称", "userName", DbFieldType.STRING);
		appendField("密码", "password", DbFieldType.STRING);
		appendField("基本权限", "baseRights", DbFieldType.STRING);
		appendField("特殊权限", "specialRights", DbFieldType.STRING);
	}

	public boolean checkExists(String userId) throws SQLException {
		// Passes useCache false, so the existence check never enables the user cache.
		return getUser(userId, false) != null;
	}

	/**
	 * 插入用户, 同时建立用户与单位的对应关系
	 */
	public boolean insertUser(String userId, String userName, String password, String officeId, String advanced)
			throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("用户Id", userId);
		this.setModifyFieldValue("用户名称", userName);
		this.setModifyFieldValue("密码", password);
		// The advanced argument goes into the 基本权限 column. 特殊权限 is given no value by this insert.
		this.setModifyFieldValue("基本权限", advanced);
		// When no row is inserted, the office link is not written and false is returned.
		if (this.insert() <= 0) {
			return false;
		}
		TableUserOffice tableUserOffice = new TableUserOffice();
		// Sharing the connection puts the office row on the same connection as the user row.
		tableUserOffice.setDbConnection(getDbConnection());
		tableUserOffice.insert(userId, officeId);
		return true;
	}

	public Row getUser(String userId) throws SQLException {
		return getUser(userId, true);
	}

	/**
	 * 取得用户数据; useCache 为 false 时不使用缓存。没有该用户时返回 null
	 */
	public Row getUser(String userId, boolean useCache) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("用户Id", userId);
		// Caching needs both the caller's flag and DbCacheKeys.USER_CACHE_ENABLED. If either is
		// false, enableDataCache is not called.
		if (useCache && DbCacheKeys.USER_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.USER_CACHE_KEY, DbCacheKeys.USER_CACHE_LIFE);
		}
		DbResultSet dbrs = this.executeDbQuery();
		// Only the first matching row is returned.
		if (dbrs.next()) {
			return dbrs.getRow();
		}
		return null;
	}

	public boolean checkPassword(String userId, String passwordInDb, String password) {
		return StringUtils.equals(passwordInDb, password);
	}

	public void saveUserName(String userId, String userName) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("用户名称", userName);
		this.setQueryFieldValue("用户Id", userId);
		this.update();
	}

	public void saveUserPassword(String userId, String password) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("密码", password);
		this.setQueryFieldValue("用户Id", userId);
		this.update();
	}

	public void saveUserRights(String userId, Permission permission) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		// Rights come from the Permission's advanced and special values, matching the two rights
		// columns of the field mapping.
		this.setModifyFieldValue("基本权限", permission.getAdvancedValue());
		this.setModifyFieldValue("特殊权限", permission.getSpecialValue());
		this.setQueryFieldValue("用户Id", userId);
		this.update();
	}

	/**
	 * 取得所有用户
	 */
	public Collection getUsers() throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setOrderField("用户Id");
		if (DbCacheKeys.USER_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.USER_CACHE_KEY, DbCacheKeys.USER_CACHE_LIFE);
		}
		return this.executeDbQuery().getRows();
	}

	/**
	 * 取得某单位的用户
	 */
	public DbResultSet getUsersOfOffice(String officeId) throws SQLException {
		DbStatement dbs = this.getDbStatement();
		// The subquery collects the office's user ids from DfcUserOffice, and the result is
		// ordered by user id.
		dbs.setPstmt(SELECT_USER + "Where a.userId In (Select userId From DfcUserOffice Where officeId = ?) Order By a.userId");
		dbs.setString(1, officeId);
		return dbs.executeDbQuery();
	}

	/**
	 * 取得本系统中拥有某角色的用户
	 */
	public DbResultSet getUsersHaveRole(String roleId) throws SQLException {
		DbStatement dbs = this.getDbStatement();
		dbs.setPstmt(SELECT_USER + "Where a.userId In (Select userId From DfcUserMenu Where system = ? And roleId = ?) Order By a.userId");
		// The system id comes from the connection, not a parameter, so only role rows of the
		// connection's system count.
		dbs.setString(1, getDbConnection().getSystemId());
		dbs.setString(2, roleId);
		return dbs.executeDbQuery();
	}
}
