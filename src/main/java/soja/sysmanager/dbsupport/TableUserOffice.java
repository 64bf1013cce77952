/*
 * Maps DfcUserOffice, which links user ids to office ids. Inserts and deletes go through the field
 * mapping, and reads use hand-written joins. getOfficeIds joins DfcOfficeSystem so only offices
 * assigned to the given system appear. checkAllSystem counts the same user's DfcUserSystem rows in
 * systems other than the connection's, reached through the given office.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.DbTable;
import soja.database.NoSuchColumnException;

/**
 * 用户与单位的对应表 DfcUserOffice(不分系统)。
 */
public class TableUserOffice extends DbTable {

	public TableUserOffice() {
		setTableName("DfcUserOffice");

		appendField("用户Id", "userId", DbFieldType.STRING);
		appendField("单位Id", "officeId", DbFieldType.STRING);
	}

	public void insert(String userId, String officeId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("用户Id", userId);
		this.setModifyFieldValue("单位Id", officeId);
		this.insert();
	}

	public void delete(String userId, String officeId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("用户Id", userId);
		this.setQueryFieldValue("单位Id", officeId);
		// Both ids are conditions, so only that one link is removed, not the user's other offices.
		this.delete();
	}

	/**
	 * 取得所有用户在分配给该系统的单位中的对应关系
	 */
	public Collection getOfficeIds(String systemId) throws SQLException {
		return getOfficeIds(systemId, null);
	}

	/**
	 * 取得用户所在的、分配给该系统的单位; userId 为 null 时取所有用户
	 */
	public List getOfficeIds(String systemId, String userId) throws SQLException {
		String ls_Sql = "Select a.userId 用户Id, a.officeId 单位Id From DfcUserOffice a, DfcOfficeSystem b "
			+ "Where a.officeId = b.officeId And b.system = ?";
		DbStatement dbs = this.getDbStatement();
		// The user condition and its second ? are appended only for a non-null userId, so the
		// parameter count matches the bound values.
		dbs.setPstmt(ls_Sql + (userId == null ? "" : " And a.userId = ?") + " Order By a.officeId");
		dbs.setString(1, systemId);
		if (userId != null) {
			dbs.setString(2, userId);
		}
		return dbs.executeDbQuery().getRows();
	}

	/**
	 * 检查用户是否还通过该单位属于其他系统
	 */
	public boolean checkAllSystem(String userId, String officeId) throws SQLException {
		DbStatement dbs = this.getDbStatement();
		dbs.setPstmt("Select Count(*) From DfcUserSystem a, DfcOfficeSystem b "
			+ "Where a.system = b.system And a.userId = ? And b.officeId = ? And a.system <> ?");
		dbs.setString(1, userId);
		dbs.setString(2, officeId);
		// The current system is taken from the connection, so a count above zero means the user
		// also reaches another system.
		dbs.setString(3, getDbConnection().getSystemId());
		DbResultSet dbrs = dbs.executeDbQuery();
		try {
			// No row gives false, and a count such as "2" parses to 2 and gives true. A missing
			// first column also gives false.
			return dbrs.next() && Integer.parseInt(dbrs.getRow().getString(1)) > 0;
		} catch (NoSuchColumnException e) {
			return false;
		}
	}
}
