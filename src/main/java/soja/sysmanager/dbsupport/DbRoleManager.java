/*
 * Provides role lookup, creation, deletion and per-user listing for the system the factory
 * reports. Single-role reads and writes are handed to DbRole's constructors, while deletion and
 * listing work directly on TableRoleInfo and TableUserMenu. Deletion removes a role's user links
 * and menu links before the role row itself, and listing runs one query and then builds every
 * DbRole from that same result set.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.sysmanager.Role;
import soja.sysmanager.RoleAlreadyExistsException;
import soja.sysmanager.RoleManager;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

public class DbRoleManager implements RoleManager {

	private SysManagerFactory factory;

	public DbRoleManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	/**
	 * 取得角色对象
	 * 
	 * @param roleId
	 *            角色Id
	 * @return Role 实体
	 * @throws RoleNotFoundException
	 * @throws UnauthorizedException
	 */
	public Role getRole(String roleId) throws RoleNotFoundException,
			UnauthorizedException {
		return new DbRole(roleId, factory);
	}

	/**
	 * 建立角色
	 * 
	 * @param roleId
	 *            角色Id
	 * @param roleName
	 *            角色名称
	 * @param roleNote
	 *            角色说明
	 * @param orderId
	 *            排序Id
	 * @return Role
	 * @throws RoleAlreadyExistsException
	 * @throws UnauthorizedException
	 */
	public Role createRole(String roleId, String roleName, String roleNote,
			String orderId) throws RoleAlreadyExistsException,
			UnauthorizedException {
		// Existence is tested by trying a lookup: if getRole returns, the id is taken and
		// RoleAlreadyExistsException is thrown. Only the RoleNotFoundException path reaches the
		// constructor that inserts.
		try {
			this.getRole(roleId); // 若查到此角色,抛出 RoleAlreadyExists 异常
			throw new RoleAlreadyExistsException();
		} catch (RoleNotFoundException e) {
			return new DbRole(roleId, roleName, roleNote, orderId, factory);
		}
	}

	/**
	 * 删除角色
	 * 
	 * @param roleId
	 *            角色Id
	 * @return 成功与否
	 * @throws RoleNotFoundException
	 * @throws UnauthorizedException
	 */
	public boolean deleteRole(String roleId) throws RoleNotFoundException,
			UnauthorizedException {
		DbConnection dbConnection = null;
		boolean lb_Return = true;
		TableRoleInfo tableRoleInfo = new TableRoleInfo();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableRoleInfo.setDbConnection(dbConnection);
			// The user-role and menu-role link rows are deleted first, on the same connection as
			// the role delete, so no link is left pointing at a removed role.
			TableUserMenu tableUserMenu = new TableUserMenu();
			tableUserMenu.setDbConnection(dbConnection);
			// 删除用户角色表
			tableUserMenu.deleteUserRole(factory.getSystemInfo().getSystemId(),
					null, roleId);
			// 删除菜单角色表
			tableUserMenu.deleteMenuRole(factory.getSystemInfo().getSystemId(),
					null, roleId);

			// The boolean result comes from the role-table delete alone, and an SQLException from
			// any of the three steps is reported as RoleNotFoundException.
			lb_Return = tableRoleInfo.delete(factory.getSystemInfo()
					.getSystemId(), roleId);
		} catch (SQLException e) {
			throw new RoleNotFoundException();
		} finally {
			tableRoleInfo = null;
		}
		return lb_Return;
	}

	/**
	 * 取得用户拥有的所有有效角色
	 * 
	 * @return 角色们
	 * @throws UnauthorizedException
	 */
	public List getRoles(User user) throws UnauthorizedException {

		DbConnection dbConnection = null;
		DbResultSet dbrs = null;
		TableRoleInfo tableRoleInfo = new TableRoleInfo();
		List lv_Roles = new ArrayList();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableRoleInfo.setDbConnection(dbConnection);

			// A user whose office is at level 1 and whose advanced permission equals SYSTEM_RIGHTS
			// gets the query with the flag set to true, and every other user gets false.
			// TableRoleInfo.getRoles decides what that flag selects.
			if (user.getOffice().getOfficeLevel() == 1
					&& user.getPermission().getAdvanced().equals(
							Permission.SYSTEM_RIGHTS)) {
				dbrs = tableRoleInfo.getRoles(factory.getSystemInfo()
						.getSystemId(), true, user.getUserId());
			} else {
				dbrs = tableRoleInfo.getRoles(factory.getSystemInfo()
					.getSystemId(), false, user.getUserId());
			}
			
			// The ids are joined into one comma-separated string and later split back. Rows with
			// ids 10, 20 and 30 give "10,20,30", because a comma is added only once the string is
			// non-empty.
			String ls_RoleIdList = "";
			// 10, 20, 30
			while (dbrs.next()) {
				if (!StringUtils.isEmpty(ls_RoleIdList)) {
					ls_RoleIdList = new StringBuffer().append(ls_RoleIdList)
							.append(",").toString();
				}
				ls_RoleIdList = new StringBuffer().append(ls_RoleIdList)
						.append(dbrs.getRow().getString("角色Id")).toString();
			}

			String[] ls_RoleId = StringUtils.split(ls_RoleIdList, ",");
			// Each id becomes a DbRole built from the same result set dbrs, which that constructor
			// rewinds and scans, so the list keeps the query's row order.
			for (int i = 0; i < ls_RoleId.length; i++) {
				lv_Roles.add(new DbRole(ls_RoleId[i], dbrs, factory));
			}
			return lv_Roles;
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "出错!", e);
		} finally {
			tableRoleInfo = null;
		}
		return lv_Roles;
	}
}
