/*
 * Holds one role's id, name, note and order value and mirrors them to the role table through
 * TableRoleInfo, keyed by the factory's system id and the role id. One constructor inserts a new
 * row, one loads the row by id, and one copies values from an already fetched result set without
 * running a query. set updates both the fields and the row. SQL and missing-column errors are
 * logged and rethrown as UnauthorizedException.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.NoSuchColumnException;
import soja.sysmanager.Role;
import soja.sysmanager.RoleNotFoundException;
import soja.sysmanager.SysManagerFactory;

public class DbRole implements Role {
	private static final long serialVersionUID = -2600005548400186652L;
	/**
	 * roleId starts as "" and factory as null, so an instance from the no-arg constructor has no
	 * system id to key its row on. set needs the factory supplied by one of the other
	 * constructors.
	 */
	private String roleId = "";
	private String roleName = null;
	private String roleNote = null;
	private String orderId = null;
	private SysManagerFactory factory;

	public DbRole() {
	}

	/**
	 * Fields are assigned before the insert, so they hold the given values even when the insert
	 * fails. An SQLException is logged and turned into an UnauthorizedException carrying the same
	 * message.
	 */
	protected DbRole(String roleId, String roleName, String roleNote,
			String orderId, SysManagerFactory factory)
			throws UnauthorizedException, UnauthorizedException {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleNote = roleNote;
		this.orderId = orderId;
		this.factory = factory;

		DbConnection dbConnection = null;
		TableRoleInfo tableRoleInfo = new TableRoleInfo();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableRoleInfo.setDbConnection(dbConnection);
			tableRoleInfo.insert(factory.getSystemInfo().getSystemId(), roleId,
					roleName, roleNote, orderId);
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错!", sqle);
			throw new UnauthorizedException(sqle.getMessage());
		} finally {
			tableRoleInfo = null;
		}
	}

	protected DbRole(String roleId, SysManagerFactory factory)
			throws RoleNotFoundException, UnauthorizedException {
		this.roleId = roleId;
		// Null is rejected before any connection is opened, and the message then reads "Role:
		// null" followed by the not-found text.
		if (roleId == null) {
			throw new RoleNotFoundException(new StringBuffer().append("Role: ")
					.append(roleId).append(" 不存在").toString());
		}
		this.roleId = roleId;
		this.factory = factory;
		DbConnection dbConnection = null;
		TableRoleInfo tableRoleInfo = new TableRoleInfo();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableRoleInfo.setDbConnection(dbConnection);
			DbResultSet dbrs = tableRoleInfo.getRole(factory.getSystemInfo()
					.getSystemId(), roleId);
			// Only the first returned row is read. No row means the id does not exist for this
			// system, and that RoleNotFoundException is not caught by the handlers below, so it
			// reaches the caller unchanged.
			if (dbrs.next()) {
				roleName = dbrs.getRow().getString("角色名称");
				roleNote = dbrs.getRow().getString("角色说明");
				orderId = dbrs.getRow().getString("排序Id");
			} else {
				throw new RoleNotFoundException(new StringBuffer().append(
						"Role: ").append(roleId).append(" 不存在").toString());
			}
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错!", sqle);
			throw new UnauthorizedException(sqle.getMessage());
		} catch (NoSuchColumnException e) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错!", e);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableRoleInfo = null;
		}
	}

	protected DbRole(String roleId, DbResultSet dbrsRoles,
			SysManagerFactory factory) throws RoleNotFoundException,
			UnauthorizedException {
		this.roleId = roleId;
		if (roleId == null) {
			throw new RoleNotFoundException("RoleId 不能为空");
		}
		this.roleId = roleId;
		this.factory = factory;

		try {
			// Rewinding first lets the same result set be scanned again for each role built from
			// it. The scan is linear and stops at the first row whose role id column equals
			// roleId: with rows R1, R2, R3 and roleId R2 it reads the second row and breaks,
			// leaving the cursor there.
			dbrsRoles.beforeFirst();
			boolean lb_Found = false;
			while (dbrsRoles.next()) {
				if (!StringUtils.equals(dbrsRoles.getRow().getString("角色Id"),
						roleId)) {
					continue;
				}

				roleName = dbrsRoles.getRow().getString("角色名称");
				roleNote = dbrsRoles.getRow().getString("角色说明");
				orderId = dbrsRoles.getRow().getString("排序Id");
				lb_Found = true;
				break;
			}
			if (!lb_Found) {
				throw new RoleNotFoundException(new StringBuffer().append(
						"Role: ").append(roleId).append(" 无法建立").toString());
			}
		} catch (NoSuchColumnException e) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错!", e);
			throw new UnauthorizedException(e.getMessage());
		}
	}

	/**
	 * 取得角色 Id
	 * 
	 * @return
	 * @throws UnauthorizedException
	 */
	public String getRoleId() throws UnauthorizedException {
		// Values come from construction or the last set call; no getter reads the database.
		return roleId;
	}

	/**
	 * 取得角色名称
	 * 
	 * @return
	 * @throws UnauthorizedException
	 */
	public String getRoleName() throws UnauthorizedException {
		return roleName;
	}

	/**
	 * 取得角色说明
	 * 
	 * @return
	 * @throws UnauthorizedException
	 */
	public String getRoleNote() throws UnauthorizedException {
		return roleNote;
	}

	/**
	 * 取得角色排序 Id
	 * 
	 * @return
	 * @throws UnauthorizedException
	 */
	public String getOrderId() throws UnauthorizedException {
		return orderId;
	}

	/**
	 * 设定 Role 的值
	 * 
	 * @param roleName
	 * @param roleNote
	 * @param orderId
	 * @throws UnauthorizedException
	 */
	public void set(String roleName, String roleNote, String orderId)
			throws UnauthorizedException {
		// The fields change before the update runs, so after an SQLException the object already
		// holds the new values while the row may not.
		this.roleName = roleName;
		this.roleNote = roleNote;
		this.orderId = orderId;

		DbConnection dbConnection = null;
		TableRoleInfo tableRoleInfo = new TableRoleInfo();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableRoleInfo.setDbConnection(dbConnection);
			tableRoleInfo.update(factory.getSystemInfo().getSystemId(), roleId,
					roleName, roleNote, orderId);
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错!", sqle);
			throw new UnauthorizedException(sqle.getMessage());
		} finally {
			tableRoleInfo = null;
		}
	}
}
