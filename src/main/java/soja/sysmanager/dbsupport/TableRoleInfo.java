/*
 * Maps DfcRoleInfo, one row per role within a system, and inserts, reads, updates and deletes by
 * system id and role id. Every method clears the inherited query and modify fields first, so
 * conditions from an earlier call on the same instance are not reused. getRoles either queries
 * through the field mapping or runs SQL restricted to the role ids a user holds in DfcUserMenu.
 * Both forms are ordered by 排序Id.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 角色信息表 DfcRoleInfo
 */
public class TableRoleInfo extends DbTable {

	public TableRoleInfo() {
		setTableName("DfcRoleInfo");

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("角色Id", "roleId", DbFieldType.STRING);
		appendField("角色名称", "roleName", DbFieldType.STRING);
		appendField("角色说明", "roleNote", DbFieldType.STRING);
		appendField("排序Id", "orderId", DbFieldType.STRING);
	}

	public void insert(String systemId, String roleId, String roleName, String roleNote, String orderId)
			throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("系统Id", systemId);
		this.setModifyFieldValue("角色Id", roleId);
		this.setModifyFieldValue("角色名称", roleName);
		this.setModifyFieldValue("角色说明", roleNote);
		this.setModifyFieldValue("排序Id", orderId);
		this.insert();
	}

	public DbResultSet getRole(String systemId, String roleId) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("角色Id", roleId);
		return this.executeDbQuery();
	}

	public void update(String systemId, String roleId, String roleName, String roleNote, String orderId)
			throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		// System id and role id are conditions only, so an update changes name, note and order but
		// never moves a role to another key.
		this.setModifyFieldValue("角色名称", roleName);
		this.setModifyFieldValue("角色说明", roleNote);
		this.setModifyFieldValue("排序Id", orderId);
		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("角色Id", roleId);
		this.update();
	}

	public boolean delete(String systemId, String roleId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("角色Id", roleId);
		// Returns true only when at least one row was removed. An unknown role id gives false
		// rather than an exception.
		return this.delete() > 0;
	}

	/**
	 * allRoles 为真时取系统的所有角色, 否则取用户拥有的角色(DfcUserMenu 中的用户角色记录), 按排序Id排序
	 */
	public DbResultSet getRoles(String systemId, boolean allRoles, String userId) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		if (allRoles) {
			this.setQueryFieldValue("系统Id", systemId);
			this.setOrderField("排序Id");
			return this.executeDbQuery();
		}
		// The column aliases repeat the field labels, so callers read rows from either branch by
		// the same names. The system id is bound twice: once for DfcRoleInfo and once for the
		// subquery on DfcUserMenu.
		this.setSQL("Select system 系统Id, roleId 角色Id, roleName 角色名称, roleNote 角色说明, orderId 排序Id From DfcRoleInfo"
				+ " Where system = ? And roleId In (Select roleId From DfcUserMenu Where system = ? And userId = ?) Order By orderId");
		this.getDbStatement().setString(1, systemId);
		this.getDbStatement().setString(2, systemId);
		this.getDbStatement().setString(3, userId);
		return this.executeDbQuery();
	}
}
