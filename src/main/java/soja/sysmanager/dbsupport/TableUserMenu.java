package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Iterator;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 权限表 DfcUserMenu: 用户角色记录(用户Id 不为空)和菜单角色记录(菜单Id 不为空).
 * 查询结果中 Id1 为用户Id或菜单Id, Id2 为角色Id; getUserMenus 中 Id2 为菜单Id.
 */
public class TableUserMenu extends DbTable {

	private static final String RIGHTS = "baseRights 基本权限, specialRights 特殊权限";

	public TableUserMenu() {
		setTableName("DfcUserMenu");

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("用户Id", "userId", DbFieldType.STRING);
		appendField("菜单Id", "menuId", DbFieldType.STRING);
		appendField("角色Id", "roleId", DbFieldType.STRING);
		appendField("基本权限", "baseRights", DbFieldType.STRING);
		appendField("特殊权限", "specialRights", DbFieldType.STRING);
	}

	// 执行带参数的查询语句
	private DbResultSet query(String sql, String[] values) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setSQL(sql);
		for (int i = 0; i < values.length; i++) {
			this.getDbStatement().setString(i + 1, values[i]);
		}
		return this.executeDbQuery();
	}

	// 执行带参数的更新语句
	private int execute(String sql, String[] values) throws SQLException, UnauthorizedException {
		this.getDbStatement().setPstmt(sql);
		for (int i = 0; i < values.length; i++) {
			this.getDbStatement().setString(i + 1, values[i]);
		}
		return this.getDbStatement().executeUpdate();
	}

	// 插入一条用户角色(列名 用户Id)或菜单角色(列名 菜单Id)记录
	private boolean insert(String systemId, String idName, String id, String roleId, Permission permission)
			throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("系统Id", systemId);
		this.setModifyFieldValue(idName, id);
		this.setModifyFieldValue("角色Id", roleId);
		this.setModifyFieldValue("基本权限", permission.getAdvancedValue());
		this.setModifyFieldValue("特殊权限", permission.getSpecialValue());
		return this.insert() > 0;
	}

	public DbResultSet getUserRole(String systemId, String userId, String roleId) throws SQLException {
		return query("Select " + RIGHTS + " From DfcUserMenu Where system = ? And userId = ? And roleId = ?",
				new String[] { systemId, userId, roleId });
	}

	public DbResultSet getUserRoles(String systemId, String userId) throws SQLException {
		return query("Select userId Id1, roleId Id2, " + RIGHTS + " From DfcUserMenu Where system = ? And userId = ?",
				new String[] { systemId, userId });
	}

	public boolean setUserRole(String systemId, String userId, String roleId, Permission permission)
			throws SQLException, UnauthorizedException {
		deleteUserRole(systemId, userId, roleId);
		return insert(systemId, "用户Id", userId, roleId, permission);
	}

	/**
	 * 以 permissions(角色Id → 权限) 替换用户的所有角色
	 */
	public boolean setUserRoles(String systemId, String userId, Permissions permissions)
			throws SQLException, UnauthorizedException {
		execute("Delete From DfcUserMenu Where system = ? And userId = ?", new String[] { systemId, userId });
		Iterator roleIds = permissions.ids().iterator();
		while (roleIds.hasNext()) {
			String roleId = (String) roleIds.next();
			insert(systemId, "用户Id", userId, roleId, permissions.getPermission(roleId));
		}
		return true;
	}

	/**
	 * userId 为 null 时删除所有用户的该角色
	 */
	public boolean deleteUserRole(String systemId, String userId, String roleId)
			throws SQLException, UnauthorizedException {
		if (userId == null) {
			return execute("Delete From DfcUserMenu Where system = ? And roleId = ? And userId Is Not Null",
					new String[] { systemId, roleId }) > 0;
		}
		return execute("Delete From DfcUserMenu Where system = ? And userId = ? And roleId = ?",
				new String[] { systemId, userId, roleId }) > 0;
	}

	public DbResultSet getMenuRole(String systemId, String menuId, String roleId) throws SQLException {
		return query("Select " + RIGHTS + " From DfcUserMenu Where system = ? And menuId = ? And roleId = ?",
				new String[] { systemId, menuId, roleId });
	}

	public DbResultSet getMenuRoles(String systemId, String menuId) throws SQLException {
		return query("Select menuId Id1, roleId Id2, " + RIGHTS + " From DfcUserMenu Where system = ? And menuId = ?",
				new String[] { systemId, menuId });
	}

	public DbResultSet getMenuRolesByRole(String systemId, String roleId) throws SQLException {
		return query("Select menuId Id1, roleId Id2, " + RIGHTS
				+ " From DfcUserMenu Where system = ? And roleId = ? And menuId Is Not Null",
				new String[] { systemId, roleId });
	}

	public boolean setMenuRole(String systemId, String menuId, String roleId, Permission permission)
			throws SQLException, UnauthorizedException {
		deleteMenuRole(systemId, menuId, roleId);
		return insert(systemId, "菜单Id", menuId, roleId, permission);
	}

	/**
	 * 以 permissions(角色Id → 权限) 替换菜单的所有角色
	 */
	public boolean setMenuRoles(String systemId, String menuId, Permissions permissions)
			throws SQLException, UnauthorizedException {
		deleteMenuRoleAll(systemId, menuId);
		Iterator roleIds = permissions.ids().iterator();
		while (roleIds.hasNext()) {
			String roleId = (String) roleIds.next();
			insert(systemId, "菜单Id", menuId, roleId, permissions.getPermission(roleId));
		}
		return true;
	}

	public boolean deleteMenuRoleAll(String systemId, String menuId) throws SQLException, UnauthorizedException {
		return execute("Delete From DfcUserMenu Where system = ? And menuId = ?", new String[] { systemId, menuId }) > 0;
	}

	public boolean deleteMenuRoleByRole(String systemId, String roleId) throws SQLException, UnauthorizedException {
		return deleteMenuRole(systemId, null, roleId);
	}

	/**
	 * menuId 为 null 时删除所有菜单的该角色
	 */
	public boolean deleteMenuRole(String systemId, String menuId, String roleId)
			throws SQLException, UnauthorizedException {
		if (menuId == null) {
			return execute("Delete From DfcUserMenu Where system = ? And roleId = ? And menuId Is Not Null",
					new String[] { systemId, roleId }) > 0;
		}
		return execute("Delete From DfcUserMenu Where system = ? And menuId = ? And roleId = ?",
				new String[] { systemId, menuId, roleId }) > 0;
	}

	/**
	 * 用户通过其角色对菜单拥有的权限, 每个授予该菜单的角色一行
	 */
	public DbResultSet getUserMenu(String systemId, String userId, String menuId) throws SQLException {
		return query("Select m.roleId Id1, m.menuId Id2, m.baseRights 基本权限, m.specialRights 特殊权限"
				+ " From DfcUserMenu u, DfcUserMenu m Where u.system = ? And u.userId = ? And m.system = u.system"
				+ " And m.roleId = u.roleId And m.menuId = ?", new String[] { systemId, userId, menuId });
	}

	/**
	 * 用户通过其角色可执行的菜单, Id2 为菜单Id
	 */
	public DbResultSet getUserMenus(String systemId, String userId) throws SQLException {
		return query("Select m.roleId Id1, m.menuId Id2, m.baseRights 基本权限, m.specialRights 特殊权限"
				+ " From DfcUserMenu u, DfcUserMenu m Where u.system = ? And u.userId = ? And m.system = u.system"
				+ " And m.roleId = u.roleId And m.menuId Is Not Null", new String[] { systemId, userId });
	}
}
