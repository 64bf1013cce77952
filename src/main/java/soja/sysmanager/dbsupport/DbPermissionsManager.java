/*
 * Stores and reads the permissions that tie users to roles and menus to roles in the system
 * database, and works out what rights a user has on menus. Each public method opens its own
 * connection with DbResource.createSysDbConnection and hands it to a fresh TableUserMenu. It
 * scopes the query or update by the system id taken from the factory, so no connection or table
 * object is shared between calls. Rows become Permission objects built from the basic-rights and
 * special-rights columns. Failures never reach the caller: they are logged as warnings and
 * replaced by NONE_RIGHTS, a partly filled or empty Permissions, or false.
 */
package soja.sysmanager.dbsupport;

import java.util.Enumeration;
import java.util.Properties;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.sysmanager.Menu;
import soja.sysmanager.PermissionsManager;
import soja.sysmanager.Role;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

/**
 * 数据库方式实现的权限管理类
 *
 * @see soja.sysmanager.PermissionsManager
 */
public class DbPermissionsManager implements PermissionsManager {
	/**
	 * Read inside each try block, so a missing factory or system info shows up as a logged warning
	 * and the method's default result, not as an exception to the caller.
	 */
	private SysManagerFactory factory;
	
	
	public DbPermissionsManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	// 取用户角色权限
	public Permission getUserRole(User user, Role role) {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			// Only the first returned row is used. An empty result falls through to NONE_RIGHTS,
			// the same value returned after an exception, so a caller cannot tell "no grant" from
			// a failed read.
			DbResultSet dbrs = tableUserMenu.getUserRole(factory.getSystemInfo().getSystemId(), user.getUserId(), role.getRoleId());
			if( dbrs.next() )
				return(new Permission(dbrs.getRow().getString("基本权限"), dbrs.getRow().getString("特殊权限")));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(Permission.NONE_RIGHTS);
	}
	
	// 取用户所有权限
	public Permissions getUserRoles(User user) {
		Permissions permissions = new Permissions();
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			// Each row adds one entry keyed by the Id2 column. If an exception is thrown partway
			// through the loop, the entries added so far are still returned.
			DbResultSet dbrs = tableUserMenu.getUserRoles(factory.getSystemInfo().getSystemId(), user.getUserId());
			while( dbrs.next() ) {
				permissions.setPermission(dbrs.getRow().getString("Id2"), new Permission(dbrs.getRow().getString("基本权限"), dbrs.getRow().getString("特殊权限")));
			}
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(permissions);
	}
	
	// 设置用户角色权限
	public boolean setUserRole(User user, Role role, Permission permission) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			// The boolean comes straight from TableUserMenu; false is also returned when opening
			// the connection, the factory lookup or the update throws.
			return(tableUserMenu.setUserRole(factory.getSystemInfo().getSystemId(), user.getUserId(), role.getRoleId(), permission));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(false);
	}
	
	// 设置用户所有权限
	public boolean setUserRoles(User user, Permissions userRoles) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			// The whole Permissions set is passed on unchanged; how existing rows for this user
			// are treated is decided by TableUserMenu.setUserRoles.
			return(tableUserMenu.setUserRoles(factory.getSystemInfo().getSystemId(), user.getUserId(), userRoles));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(false);
	}
	
	// 删除用户角色权限
	public boolean deleteUserRole(User user, Role role) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			return(tableUserMenu.deleteUserRole(factory.getSystemInfo().getSystemId(), user.getUserId(), role.getRoleId()));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(false);
	}

	// 删除角色所有权限
	public boolean deleteUserRole(Role role) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			// Calls the same TableUserMenu.deleteUserRole as the two-argument overload; passing
			// null as the user id is the only difference between them.
			return(tableUserMenu.deleteUserRole(factory.getSystemInfo().getSystemId(), null, role.getRoleId()));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(false);
	}


	// 取菜单角色权限
	public Permission getMenuRole(Menu menu, Role role) {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			DbResultSet dbrs = tableUserMenu.getMenuRole(factory.getSystemInfo().getSystemId(), menu.getMenuId(), role.getRoleId());
			if( dbrs.next() )
				return(new Permission(dbrs.getRow().getString("基本权限"), dbrs.getRow().getString("特殊权限")));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(Permission.NONE_RIGHTS);
	}
	
	// 取菜单角色所有权限
	public Permissions getMenuRoles(Menu menu) {
		Permissions permissions = new Permissions();
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			DbResultSet dbrs = tableUserMenu.getMenuRoles(factory.getSystemInfo().getSystemId(), menu.getMenuId());
			while( dbrs.next() ) {
				// Keyed by Id2 here, while getMenuRoles(Role) keys its result by Id1, so the two
				// overloads return maps keyed by different columns.
				permissions.setPermission(dbrs.getRow().getString("Id2"), new Permission(dbrs.getRow().getString("基本权限"), dbrs.getRow().getString("特殊权限")));
			}
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(permissions);
	}
	
	// 取角色菜单所有权限
	public Permissions getMenuRoles(Role role) {
		Permissions permissions = new Permissions();
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			DbResultSet dbrs = tableUserMenu.getMenuRolesByRole(factory.getSystemInfo().getSystemId(), role.getRoleId());
			while( dbrs.next() ) {
				permissions.setPermission(dbrs.getRow().getString("Id1"), new Permission(dbrs.getRow().getString("基本权限"), dbrs.getRow().getString("特殊权限")));
			}
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(permissions);
	}
	
	// 设置菜单角色权限
	public boolean setMenuRole(Menu menu, Role role, Permission permission) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			// Like the other writes, returns false both when TableUserMenu reports false and when
			// any step throws.
			return(tableUserMenu.setMenuRole(factory.getSystemInfo().getSystemId(), menu.getMenuId(), role.getRoleId(), permission));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(false);
	}
	
	// 设置菜单所有角色权限
	public boolean setMenuRoles(Menu menu, Permissions menuRoles) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			return(tableUserMenu.setMenuRoles(factory.getSystemInfo().getSystemId(), menu.getMenuId(), menuRoles));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(false);
	}

	// 删除菜单所有权限
	public boolean deleteMenuRoles(Menu menu) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			// Uses deleteMenuRoleAll with the menu id, whereas the Role overload below calls
			// deleteMenuRoleByRole with the role id.
			return(tableUserMenu.deleteMenuRoleAll(factory.getSystemInfo().getSystemId(), menu.getMenuId()));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(false);
	}

	// 删除角色所有权限
	public boolean deleteMenuRoles(Role role) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			return(tableUserMenu.deleteMenuRoleByRole(factory.getSystemInfo().getSystemId(), role.getRoleId()));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(false);
	}
	
	// 取用户对一菜单权限
	public Permission getUserMenu(User user, Menu menu) {
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			// 特殊权限则采用增量方式,即合并凡有的部分为用户的特殊权限
			DbResultSet dbrs = tableUserMenu.getUserMenu(factory.getSystemInfo().getSystemId(), user.getUserId(), menu.getMenuId());
			String ls_SpecialRights = "";
			boolean lb_Found = false;
			// The special rights of every matching row are joined in row order, with null read as
			// empty: values "A", null and "BC" give "ABC". Repeated values are kept, so "A" and
			// "A" give "AA".
			while( dbrs.next() ) {
				lb_Found = true;
				ls_SpecialRights += StringUtils.nullToString(dbrs.getRow().getString("特殊权限"));
			}
			// Any row at all grants DBA_RIGHTS as the basic rights; the basic-rights column is
			// never read here. Zero rows, or an exception, yield NONE_RIGHTS.
			if( lb_Found )
				return(new Permission(Permission.DBA_RIGHTS, ls_SpecialRights));
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(Permission.NONE_RIGHTS);
	}
	
	// 取用户可执行的菜单
	public Permissions getUserMenus(User user) {
		Permissions permissions = new Permissions();
		DbConnection dbConnection = null;
		TableUserMenu tableUserMenu = new TableUserMenu();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserMenu.setDbConnection(dbConnection);
			// 特殊权限则采用增量方式,即合并凡有的部分为用户的特殊权限
			DbResultSet dbrs = tableUserMenu.getUserMenus(factory.getSystemInfo().getSystemId(), user.getUserId());
			// Collects, for each menu id, the joined special rights over all rows for that menu.
			// For example, rows (m1,"A"), (m1,"B"), (m2,null) give m1="AB" and m2="". Properties
			// rejects null keys, so a null Id2 throws and is logged.
			Properties propMenu = new Properties();
			while( dbrs.next() ) {
				String ls_MenuId = dbrs.getRow().getString("Id2");
				String ls_SpecialRights = StringUtils.nullToString(dbrs.getRow().getString("特殊权限"));
				propMenu.setProperty(ls_MenuId,
					StringUtils.nullToString(propMenu.getProperty(ls_MenuId)) + ls_SpecialRights);
			}
			// The Permissions set is filled only after every row has been read, so an exception in
			// the first loop returns it empty. Menus come out in no particular order, each with
			// DBA_RIGHTS as its basic rights.
			Enumeration enumMenu = propMenu.propertyNames();
			while( enumMenu.hasMoreElements() ) {
				String ls_MenuId = (String)enumMenu.nextElement();
				String ls_SpecialRights = propMenu.getProperty(ls_MenuId);
				permissions.setPermission(ls_MenuId, new Permission(Permission.DBA_RIGHTS, ls_SpecialRights));
			}
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		} finally {
			tableUserMenu = null;
		}
		return(permissions);
	}
}
