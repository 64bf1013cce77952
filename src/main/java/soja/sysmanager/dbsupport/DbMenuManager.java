/*
 * Manages menus and their role assignments through system database tables. Each operation opens a
 * system connection from DbResource, binds it to a table helper (TableMenuInfo, TableRoleAssign or
 * TableRoleInfo) and scopes the query by the factory's system id. Menu lists are built in three
 * steps: menu ids are collected into a comma-joined string, that string is split back into ids,
 * and a DbMenu is constructed for each id from a map of menu rows. Menu inserts and deletes clear
 * the "MENU" data cache afterwards. getMenus, deleteMenu, getRoles and setRoles log any exception
 * and return what they have so far, while createMenu and getSubMenus turn failures into
 * UnauthorizedException.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.Row;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.SysManagerFactory;
import soja.tools.CollectionUtils;

/**
 * 通过数据库实现的菜单管理器.
 */
public class DbMenuManager implements MenuManager {
	/**
	 * Supplies the system id for every query and the permissions manager, and is handed on to each
	 * DbMenu and DbRole built here.
	 */
	private SysManagerFactory factory;

	public DbMenuManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	/**
	 * Loads the role's menu rows, then loads every menu row of the system (null filter) into a map
	 * keyed by "菜单ID", so each DbMenu is resolved from that map instead of querying on its own.
	 * Any exception is logged and the list built so far is returned, possibly empty.
	 */
	public List getMenus(Role role) throws UnauthorizedException {
		DbConnection dbConnection = null;
		DbResultSet dbrsRoleMenus = null;
		List menus = new ArrayList();
		TableMenuInfo tableMenuInfo = new TableMenuInfo();

		try {
			dbConnection = DbResource.createSysDbConnection();
			tableMenuInfo.setDbConnection(dbConnection);

			dbrsRoleMenus = tableMenuInfo.getMenusByRole(factory
					.getSystemInfo().getSystemId(), role.getRoleId());

			// Stays null until the first row; e.g. rows A then B give "A" and then "A,B", with the
			// comma added before every id except the first.
			String subMenuIds = null;
			// Rewinds the result set so the loop starts at the first row whatever the cursor's
			// position.
			dbrsRoleMenus.beforeFirst();
			while (dbrsRoleMenus.next()) {
				if (StringUtils.isEmpty(subMenuIds)) {
					subMenuIds = "";
				} else {
					subMenuIds = new StringBuffer(subMenuIds).append(",")
							.toString();
				}

				subMenuIds = new StringBuffer(subMenuIds)
						.append(dbrsRoleMenus.getRow().getString("菜单Id"))
						.toString();
			}

			Collection menuRows = tableMenuInfo.getMenus(
					factory.getSystemInfo().getSystemId(), null).getRows();

			Map menuMap = CollectionUtils.buildMapByKey(menuRows, "菜单ID");

			String[] menuIds = StringUtils.split(subMenuIds, ",");
			for (int i = 0; i < menuIds.length; i++) {
				DbMenu dbMenu = new DbMenu(menuIds[i], menuMap, factory);
				menus.add(dbMenu);
			}
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "出错!", e);
		} finally {
			tableMenuInfo = null;
		}

		return menus;
	}

	/**
	 * The main menu is simply the menu whose id is "main".
	 */
	public Menu getMainMenu() throws UnauthorizedException, MenuNotFoundException {
		return getMenu("main");
	}

	public Menu getMenu(String menuId) throws UnauthorizedException,
			MenuNotFoundException {
		return new DbMenu(menuId, factory);
	}

	/**
	 * Inserts the row, clears the menu cache so later reads see it, and returns a DbMenu built
	 * from the arguments rather than re-read from the table. An SQLException is logged and
	 * rethrown as UnauthorizedException.
	 */
	public Menu createMenu(String menuId, String parentMenuId, String menuName,
			String menuNum, String operatorType, String operatorLink,
			String otherProp, Permission permission)
			throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableMenuInfo tableMenuInfo = new TableMenuInfo();

		try {
			dbConnection = DbResource.createSysDbConnection();
			tableMenuInfo.setDbConnection(dbConnection);

			tableMenuInfo.createMenu(factory.getSystemInfo().getSystemId(),
					menuId, parentMenuId, menuName, menuNum, operatorType,
					operatorLink, otherProp, permission);

			// Must follow the insert; cached "MENU" data from before the change would otherwise
			// still be served.
			dbConnection.createDbStatement().clearDataCache("MENU");

			tableMenuInfo = null;
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错!", sqle);
			throw new UnauthorizedException(sqle);
		} finally {
			tableMenuInfo = null;
		}

		return new DbMenu(menuId, parentMenuId, menuName, menuNum,
				operatorType, operatorLink, otherProp, permission, factory);
	}

	/**
	 * Deletes the menu row, then its role assignments, then clears the cache. If a later step
	 * throws, the exception is only logged and result keeps the value returned by the delete.
	 */
	public boolean deleteMenu(Menu menu) throws UnauthorizedException {
		boolean result = false;
		DbConnection dbConnection = null;
		TableMenuInfo tableMenuInfo = new TableMenuInfo();

		try {
			dbConnection = DbResource.createSysDbConnection();
			tableMenuInfo.setDbConnection(dbConnection);

			result = tableMenuInfo.deleteMenu(factory.getSystemInfo()
					.getSystemId(), menu.getMenuId());
			// 同时删除该菜单的角色分配
			factory.getPermissionsManager().deleteMenuRoles(menu);

			dbConnection.createDbStatement().clearDataCache("MENU");
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "出错!", e);
		} finally {
			tableMenuInfo = null;
		}

		return result;
	}

	/**
	 * Reuses one connection for both helpers: assignment rows give the role ids, and the full role
	 * result set is passed to each DbRole to look up its data. Errors are logged and the roles
	 * collected so far are returned.
	 */
	public List getRoles(String menuId) throws UnauthorizedException {
		DbResultSet dbrs = null;
		DbResultSet dbrsAllRoles = null;
		DbConnection dbConnection = null;
		TableRoleAssign tableRoleAssign = new TableRoleAssign();
		TableRoleInfo tableRoleInfo = new TableRoleInfo();
		List roles = new ArrayList();

		try {
			dbConnection = DbResource.createSysDbConnection();
			tableRoleAssign.setDbConnection(dbConnection);

			dbrs = tableRoleAssign.getMenuRoles(
					factory.getSystemInfo().getSystemId(), menuId);

			tableRoleInfo.setDbConnection(dbConnection);
			dbrsAllRoles = tableRoleInfo.getRoles(factory.getSystemInfo()
					.getSystemId(), true, null);

			while (dbrs.next()) {
				roles.add(new DbRole(dbrs.getRow().getString("角色Id"),
						dbrsAllRoles, factory));
			}
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "出错!", e);
		} finally {
			tableRoleAssign = null;
			tableRoleInfo = null;
		}

		return roles;
	}

	/**
	 * Replaces the menu's role assignments in one helper call. Any failure is logged and false is
	 * returned; unlike create and delete, no cache is cleared.
	 */
	public boolean setRoles(Menu menu, String[] roleIds)
			throws UnauthorizedException {
		DbConnection dbConnection = null;
		boolean result = false;
		TableRoleAssign tableRoleAssign = new TableRoleAssign();

		try {
			dbConnection = DbResource.createSysDbConnection();
			tableRoleAssign.setDbConnection(dbConnection);

			result = tableRoleAssign.setMenuRoles(factory.getSystemInfo()
					.getSystemId(), menu.getMenuId(), roleIds);
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "出错!", e);
		} finally {
			tableRoleAssign = null;
		}

		return result;
	}

	/**
	 * Queries menu rows with flag "T" and this menu's id, and builds each child from a map of
	 * those same rows. A null row collection gives an empty list.
	 */
	public List getSubMenus(Menu menu) throws UnauthorizedException {
		TableMenuInfo tableMenuInfo = new TableMenuInfo();
		DbConnection dbConnection = null;

		try {
			dbConnection = DbResource.createSysDbConnection();
			tableMenuInfo.setDbConnection(dbConnection);

			List subMenus = new ArrayList();
			Collection menuRows = tableMenuInfo.getMenus(factory
					.getSystemInfo().getSystemId(), "T", menu.getMenuId());

			if (menuRows != null) {
				String subMenuIds = null;
				Iterator iterator = menuRows.iterator();
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					if (StringUtils.isEmpty(subMenuIds)) {
						subMenuIds = "";
					} else {
						subMenuIds = new StringBuffer(subMenuIds).append(",")
								.toString();
					}

					subMenuIds = new StringBuffer(subMenuIds).append(
							row.getString("菜单Id")).toString();
				}

				Map menuMap = CollectionUtils.buildMapByKey(menuRows, "菜单ID");

				String[] menuIds = StringUtils.split(subMenuIds, ",");
				for (int i = 0; i < menuIds.length; i++) {
		            DbMenu dbMenu = new DbMenu(menuIds[i], menuMap, factory);
		            // Sets the field directly so depth follows the parent: a menu at level 1
		            // yields children at level 2.
		            dbMenu.level = menu.getLevel() + 1;
		            
		            subMenus.add(dbMenu);
		        }
	        }
	        
	        return subMenus;
	    } catch (UnauthorizedException e) {
	        throw e;
	    } catch (Exception e) {
	        SojaLog.log(SojaLevel.WARNING, new StringBuffer("获得 ").append(menu.getMenuId()).append(" 子菜单出错").toString(), e);
	        throw new UnauthorizedException(e.getMessage());
	    }
	}
}
