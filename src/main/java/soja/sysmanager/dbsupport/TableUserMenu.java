/*
 * Reads and writes DfcUserMenu, where one kind of row links a user id to a role and another links
 * a menu id to a role, each with base and special rights. Private helpers take the column name
 * USER or MENU and build the SQL for either kind, and each public method picks one. query runs
 * selects through setSQL after clearing the inherited fields, while execute prepares updates
 * directly on the DbStatement. Replacing rights is delete-then-insert. getUserMenu and
 * getUserMenus join the table to itself to reach menus through a user's roles.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Iterator;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 权限表 DfcUserMenu: 用户角色记录(userId 不为空)和菜单角色记录(menuId 不为空).
 * 查询结果中 Id1 为用户Id或菜单Id, Id2 为角色Id; getUserMenus 中 Id2 为菜单Id.
 */
public class TableUserMenu extends DbTable {

	/**
	 * The aliases name the result columns 基本权限 and 特殊权限, so callers read rights by those labels.
	 */
	private static final String RIGHTS = "baseRights 基本权限, specialRights 特殊权限";

	// 用户角色记录的列和菜单角色记录的列
	private static final String USER = "userId";
	private static final String MENU = "menuId";

	public TableUserMenu() {
		setTableName("DfcUserMenu");
	}

	// 执行带参数的查询语句
	private DbResultSet query(String sql, String[] values) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setSQL(sql);
		// Values bind in array order starting at parameter 1, so the array must follow the order
		// of the ? marks in the SQL.
		for (int i = 0; i < values.length; i++) {
			this.getDbStatement().setString(i + 1, values[i]);
		}
		return this.executeDbQuery();
	}

	// 执行带参数的更新语句
	private int execute(String sql, String[] values) throws SQLException, UnauthorizedException {
		// Unlike query, this clears no fields; the prepared SQL alone drives the statement.
		this.getDbStatement().setPstmt(sql);
		for (int i = 0; i < values.length; i++) {
			this.getDbStatement().setString(i + 1, values[i]);
		}
		return this.getDbStatement().executeUpdate();
	}

	// 以下 column 为 USER 时处理用户 id 的角色记录, 为 MENU 时处理菜单 id 的角色记录

	private DbResultSet getRole(String column, String systemId, String id, String roleId) throws SQLException {
		// column is always USER or MENU from the public wrappers, so the SQL text varies only
		// between those two column names.
		return query("Select " + RIGHTS + " From DfcUserMenu Where system = ? And " + column + " = ? And roleId = ?",
				new String[] { systemId, id, roleId });
	}

	private DbResultSet getRoles(String column, String systemId, String id) throws SQLException {
		// Id1 is the user or menu id and Id2 the role id. For example, a user with roles R1 and R2
		// yields two rows, with Id2 R1 and R2.
		return query("Select " + column + " Id1, roleId Id2, " + RIGHTS + " From DfcUserMenu Where system = ? And "
				+ column + " = ?", new String[] { systemId, id });
	}

	private boolean insertRole(String column, String systemId, String id, String roleId, Permission permission)
			throws SQLException, UnauthorizedException {
		// Returns true when the insert affects at least one row.
		return execute("Insert Into DfcUserMenu(system, " + column + ", roleId, baseRights, specialRights)"
				+ " Values(?, ?, ?, ?, ?)", new String[] { systemId, id, roleId, permission.getAdvancedValue(),
				permission.getSpecialValue() }) > 0;
	}

	private boolean setRole(String column, String systemId, String id, String roleId, Permission permission)
			throws SQLException, UnauthorizedException {
		// Every row for this id and role is removed first, so afterwards the pair has only the row
		// just inserted. The result reflects only the insert, not whether anything was deleted.
		deleteRole(column, systemId, id, roleId);
		return insertRole(column, systemId, id, roleId, permission);
	}

	// 以 permissions(角色Id → 权限) 替换 id 的所有角色
	private boolean setRoles(String column, String systemId, String id, Permissions permissions)
			throws SQLException, UnauthorizedException {
		// All of the id's roles are removed first, so roles absent from permissions are dropped
		// and an empty Permissions leaves none. Each role from ids() is inserted with its own
		// Permission, and the method returns true even if an insert affects no row.
		deleteRoles(column, systemId, id);
		Iterator roleIds = permissions.ids().iterator();
		while (roleIds.hasNext()) {
			String roleId = (String) roleIds.next();
			insertRole(column, systemId, id, roleId, permissions.getPermission(roleId));
		}
		return true;
	}

	private boolean deleteRoles(String column, String systemId, String id) throws SQLException, UnauthorizedException {
		return execute("Delete From DfcUserMenu Where system = ? And " + column + " = ?", new String[] { systemId, id }) > 0;
	}

	// id 为 null 时删除所有用户(菜单)的该角色
	private boolean deleteRole(String column, String systemId, String id, String roleId)
			throws SQLException, UnauthorizedException {
		// The Is Not Null test limits the delete to one kind of row. With MENU it removes the role
		// from every menu but leaves that role's user rows.
		if (id == null) {
			return execute("Delete From DfcUserMenu Where system = ? And roleId = ? And " + column + " Is Not Null",
					new String[] { systemId, roleId }) > 0;
		}
		return execute("Delete From DfcUserMenu Where system = ? And " + column + " = ? And roleId = ?",
				new String[] { systemId, id, roleId }) > 0;
	}

	public DbResultSet getUserRole(String systemId, String userId, String roleId) throws SQLException {
		return getRole(USER, systemId, userId, roleId);
	}

	public DbResultSet getUserRoles(String systemId, String userId) throws SQLException {
		return getRoles(USER, systemId, userId);
	}

	public boolean setUserRole(String systemId, String userId, String roleId, Permission permission)
			throws SQLException, UnauthorizedException {
		return setRole(USER, systemId, userId, roleId, permission);
	}

	public boolean setUserRoles(String systemId, String userId, Permissions permissions)
			throws SQLException, UnauthorizedException {
		return setRoles(USER, systemId, userId, permissions);
	}

	public boolean deleteUserRole(String systemId, String userId, String roleId)
			throws SQLException, UnauthorizedException {
		return deleteRole(USER, systemId, userId, roleId);
	}

	public DbResultSet getMenuRole(String systemId, String menuId, String roleId) throws SQLException {
		return getRole(MENU, systemId, menuId, roleId);
	}

	public DbResultSet getMenuRoles(String systemId, String menuId) throws SQLException {
		return getRoles(MENU, systemId, menuId);
	}

	/**
	 * Unlike getRoles, this filters by role, so Id1 lists each menu the role is assigned to.
	 */
	public DbResultSet getMenuRolesByRole(String systemId, String roleId) throws SQLException {
		return query("Select menuId Id1, roleId Id2, " + RIGHTS
				+ " From DfcUserMenu Where system = ? And roleId = ? And menuId Is Not Null",
				new String[] { systemId, roleId });
	}

	public boolean setMenuRole(String systemId, String menuId, String roleId, Permission permission)
			throws SQLException, UnauthorizedException {
		return setRole(MENU, systemId, menuId, roleId, permission);
	}

	public boolean setMenuRoles(String systemId, String menuId, Permissions permissions)
			throws SQLException, UnauthorizedException {
		return setRoles(MENU, systemId, menuId, permissions);
	}

	public boolean deleteMenuRoleAll(String systemId, String menuId) throws SQLException, UnauthorizedException {
		return deleteRoles(MENU, systemId, menuId);
	}

	public boolean deleteMenuRoleByRole(String systemId, String roleId) throws SQLException, UnauthorizedException {
		// A null menu id routes deleteRole to the branch that clears this role from all menus.
		return deleteRole(MENU, systemId, null, roleId);
	}

	public boolean deleteMenuRole(String systemId, String menuId, String roleId)
			throws SQLException, UnauthorizedException {
		return deleteRole(MENU, systemId, menuId, roleId);
	}

	/**
	 * 用户通过其角色对菜单拥有的权限, 每个授予该菜单的角色一行
	 */
	public DbResultSet getUserMenu(String systemId, String userId, String menuId) throws SQLException {
		// The u rows are the user's role rows and the m rows are the menu's role rows, joined on
		// role id. Example: user U holds R1 and R2, and menu M is granted to both, so two rows
		// come back with Id1 R1 and R2, each carrying that role's rights on M.
		return query("Select m.roleId Id1, m.menuId Id2, m.baseRights 基本权限, m.specialRights 特殊权限"
				+ " From DfcUserMenu u, DfcUserMenu m Where u.system = ? And u.userId = ? And m.system = u.system"
				+ " And m.roleId = u.roleId And m.menuId = ?", new String[] { systemId, userId, menuId });
	}

	/**
	 * 用户通过其角色可执行的菜单, Id2 为菜单Id
	 */
	public DbResultSet getUserMenus(String systemId, String userId) throws SQLException {
		// m.menuId Is Not Null keeps m to menu-role rows. Without it, the join would also pair the
		// user's role rows with other users' rows of the same role. A menu reachable through two
		// roles appears twice.
		return query("Select m.roleId Id1, m.menuId Id2, m.baseRights 基本权限, m.specialRights 特殊权限"
				+ " From DfcUserMenu u, DfcUserMenu m Where u.system = ? And u.userId = ? And m.system = u.system"
				+ " And m.roleId = u.roleId And m.menuId Is Not Null", new String[] { systemId, userId });
	}
}
