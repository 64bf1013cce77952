/*
 * Replaces the role assignments of one menu in DfcUserMenu, reading and deleting rows by system id
 * and menu id. setMenuRoles deletes the menu's rows, then copies the menu's default rights from
 * DfcMenuInfo into one new row per role id.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 菜单分配给角色的记录, 保存在 DfcUserMenu 中(菜单Id 不为空的记录)
 */
public class TableRoleAssign extends DbTable {

	public TableRoleAssign() {
		setTableName("DfcUserMenu");

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("菜单Id", "menuId", DbFieldType.STRING);
		appendField("角色Id", "roleId", DbFieldType.STRING);
		appendField("基本权限", "baseRights", DbFieldType.STRING);
		appendField("特殊权限", "specialRights", DbFieldType.STRING);
	}

	public DbResultSet getMenuRoles(String systemId, String menuId) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("菜单Id", menuId);
		return this.executeDbQuery();
	}

	/**
	 * 以 roleIds 替换菜单的所有角色, 新的记录取菜单的默认(基本)权限
	 */
	public boolean setMenuRoles(String systemId, String menuId, String[] roleIds)
			throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("菜单Id", menuId);
		// Removes every row of this menu, whatever its role, before any insert. With an empty
		// roleIds the menu ends up with no roles.
		this.delete();

		for (int i = 0; i < roleIds.length; i++) {
			// This is an Insert…Select, so when the menu has no DfcMenuInfo row nothing is
			// inserted for that role and the loop moves on. A role id repeated in roleIds runs the
			// insert once per occurrence.
			this.getDbStatement().setPstmt("Insert Into DfcUserMenu(system, menuId, roleId, baseRights, specialRights)"
					+ " Select system, menuId, ?, baseRights, '' From DfcMenuInfo Where system = ? And menuId = ?");
			this.getDbStatement().setString(1, roleIds[i]);
			this.getDbStatement().setString(2, systemId);
			this.getDbStatement().setString(3, menuId);
			this.getDbStatement().executeUpdate();
		}
		return true;
	}
}
