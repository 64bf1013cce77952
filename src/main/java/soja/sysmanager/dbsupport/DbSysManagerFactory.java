/*
 * Database-backed SysManagerFactory that creates one instance of each of its ten DB manager
 * classes in the constructor and hands them out through the getters. Each manager receives this
 * factory, which is how DbRoleManager, for example, reaches getSystemInfo() for the system id it
 * uses as a query key. The getters return the fields the constructor set, so any state a manager
 * keeps is shared by all callers of the same factory.
 */
package soja.sysmanager.dbsupport;

import soja.sysmanager.AlertManager;
import soja.sysmanager.BroadcastManager;
import soja.sysmanager.LayoutManager;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MessageManager;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.PermissionsManager;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.RoleManager;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.WorkRecordManager;

public class DbSysManagerFactory extends SysManagerFactory {
	private static final long serialVersionUID = -5757357039048882077L;

	protected DbPermissionsManager permissionManager; // 权限管理

	protected DbOfficeManager officeManager; // 机构管理

	protected DbPropertiesManager propertiesManager; // 用户属性管理

	protected DbMessageManager messageManager; // 消息管理

	protected DbRoleManager roleManager; // 角色管理

	protected DbMenuManager menuManager; // 菜单管理

	protected DbLayoutManager layoutManager; // 版面设置管理

	protected DbAlertManager alertManager; // 稍后提醒管理

	protected DbBroadcastManager broadcastManager; // 广播信息管理

	protected DbWorkRecordManager workRecordManager; // 工作记录管理

	protected int sysmanagerCount = -1;

	protected long[] sysmanagers = null;

	protected long[] popularSysManagers = null;

	protected long[] popularThreads = null;

	/**
	 * This factory is passed to each manager before the later fields are assigned. A manager's
	 * constructor must therefore only store the reference and not call back into the factory, as
	 * DbRoleManager does. Moving a manager ahead of one it depends on in this list would expose a
	 * null field.
	 */
	public DbSysManagerFactory() {
		this.permissionManager = new DbPermissionsManager(this);
		this.officeManager = new DbOfficeManager(this);
		this.propertiesManager = new DbPropertiesManager(this);
		this.messageManager = new DbMessageManager(this);
		this.roleManager = new DbRoleManager(this);
		this.menuManager = new DbMenuManager(this);
		this.layoutManager = new DbLayoutManager(this);
		this.alertManager = new DbAlertManager(this);
		this.broadcastManager = new DbBroadcastManager(this);
		this.workRecordManager = new DbWorkRecordManager(this);
	}

	/**
	 * 取得权限管理器
	 * 
	 * @return PermissionsManager
	 */
	public PermissionsManager getPermissionsManager() {
		return permissionManager;
	}

	/**
	 * 取得属性管理器
	 * 
	 * @return PropertiesManager
	 */
	public PropertiesManager getPropertiesManager() {
		return propertiesManager;
	}

	/**
	 * 取得机构管理器
	 * 
	 * @return OfficeManager
	 */
	public OfficeManager getOfficeManager() {
		return officeManager;
	}

	/**
	 * 取得消息管理器
	 * 
	 * @return MessageManager
	 */
	public MessageManager getMessageManager() {
		return messageManager;
	}

	/**
	 * 取得角色管理器
	 * 
	 * @return RoleManager
	 */
	public RoleManager getRoleManager() {
		return roleManager;
	}

	/**
	 * 取得菜单管理器
	 * 
	 * @return MenuManager
	 */
	public MenuManager getMenuManager() {
		return menuManager;
	}

	/**
	 * 取得版面设置管理器
	 * 
	 * @return LayoutManager
	 */
	public LayoutManager getLayoutManager() {
		return layoutManager;
	}

	/**
	 * 取得稍后提醒器
	 * 
	 * @return AlertManager
	 */
	public AlertManager getAlertManager() {
		return alertManager;
	}

	/**
	 * 取得广播信息管理器
	 * 
	 * @return BroadcastManager
	 */
	public BroadcastManager getBroadcastManager() {
		return broadcastManager;
	}

	/**
	 * 取得工作记录管理器
	 * 
	 * @return WorkRecordManager
	 */
	public WorkRecordManager getWorkRecordManager() {
		return workRecordManager;
	}
}
