/*
 * Represents one system menu and can be built in three ways: from explicit values, by loading one
 * row from the menu table, or from a preloaded map of rows keyed by menu id. The id "main" (in any
 * letter case) is a built-in root menu with parent "root" that is never read from the table. A
 * stored permission of "0" becomes a null Permission. set changes the fields and then writes them
 * through TableMenuInfo.updateMenu. The parent menu and the sub-menus are resolved on demand
 * through the factory's menu manager.
 */
package soja.sysmanager.dbsupport;

import java.util.List;
import java.util.Map;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.Row;
import soja.sysmanager.Menu;
import soja.sysmanager.MenuNotFoundException;
import soja.sysmanager.SysManagerFactory;

/**
 * @explain 描述: 操作员拥有的系统菜单实现
 * </p>
 */
public class DbMenu implements Menu {
	private static final long serialVersionUID = -8435931882410398478L;
	
	/** 菜单Id */
	private String menuId  = "";
	/** 父菜单Id */
	private String parentMenuId = null;
	/** 菜单名称(显示时候的名称) */
	private String menuName = null;
	/** 菜单编号(消息处理编号) */
	private String menuNum = null;
	/** 操作类型 */
	private String operatorType = null;
	/** 操作链接 */
	private String operatorLink = null;
	/** 其他属性 */
	private String otherProp = null;
	
	/** 基本权限 */
	private Permission permission = null;
	
	/**
	 * Supplies the system id and the menu manager. The no-argument constructor leaves it null, so
	 * getParentMenu, getSubMenus and set need an instance built by one of the other constructors.
	 */
	private SysManagerFactory factory;
	
	/**
	 * Starts at 1. In this class it is assigned only in the "main" branch, again to 1; it is
	 * protected, so subclasses or other classes in the package can change it.
	 */
	protected int level = 1;
	
	public DbMenu() { /** empty */ }
	
	/**
	 * Stores the values exactly as given: no trimming, no empty-id check and no database access.
	 */
	protected DbMenu(String menuId, String parentMenuId, String menuName, String menuNum,
			String operatorType, String operatorLink, String otherProp, Permission permission, SysManagerFactory factory) throws UnauthorizedException {
		this.menuId = menuId;
		this.parentMenuId = parentMenuId;
		this.menuName     = menuName;
		this.menuNum      = menuNum;
		this.operatorType = operatorType;
		this.operatorLink = operatorLink;
		this.otherProp    = otherProp;
		this.permission   = permission;
		this.factory = factory;
	}
	
	/**
	 * Loads a single menu by id. A null or empty id is rejected with UnauthorizedException before
	 * anything else; otherwise the id is trimmed and kept.
	 */
	protected DbMenu(final String menuId, SysManagerFactory factory) throws UnauthorizedException, MenuNotFoundException {
		if (StringUtils.isEmpty(menuId)) {
			throw new UnauthorizedException(new StringBuffer("菜单 ").append(menuId).append(" 没有找到!").toString());
		}
		
		this.menuId = menuId.trim();
		this.factory = factory;
		
		/* 0. main */
		DbConnection dbConnection = null;
		Row menuRow = null;
		TableMenuInfo tableMenuInfo = new TableMenuInfo();
		
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableMenuInfo.setDbConnection(dbConnection);
			
			// The comparison uses the trimmed id, so " Main " becomes "Main" and matches; this
			// branch fills fixed values and does no table lookup, leaving menuNum, operatorType,
			// operatorLink, otherProp and permission null.
			if (StringUtils.equalsIgnoreCase(this.menuId, "main")) {
				this.parentMenuId = "root";
				this.menuName = "主菜单";
				this.level = 1;
			} else {
				// The lookup is scoped by the current subsystem id. A null row means no such menu
				// and raises MenuNotFoundException.
				menuRow = tableMenuInfo.getMenu(factory.getSystemInfo().getSystemId(), "T", this.menuId);
				if (menuRow == null) {
					throw new MenuNotFoundException(new StringBuffer("菜单 ").append(menuId).append(" 没有找到!").toString());
				}
				
				this.parentMenuId = menuRow.getString("菜单父Id");
				this.menuName = menuRow.getString("菜单名称");
				this.menuNum  = menuRow.getString("菜单编号");
				this.operatorType = menuRow.getString("执行类型");
				this.operatorLink = menuRow.getString("执行链接");
				this.otherProp = menuRow.getString("其他属性");
				
				// The permission string "0" maps to a null Permission; any other value, including
				// null, is passed to the Permission constructor.
				if (StringUtils.equals(menuRow.getString("基本权限"), "0")) {
					this.permission = null;
				} else {
					this.permission = new Permission(menuRow.getString("基本权限"));
				}
			}
			
		} catch (MenuNotFoundException e) {
			throw e;
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableMenuInfo = null;
		}
	}
	
	/**
	 * Builds the menu from a map of Rows keyed by trimmed menu id, without touching the database.
	 * "main" gets no special case here, so it must be present in the map like any other id. A null
	 * map causes an exception in menus.get that the general catch turns into
	 * UnauthorizedException.
	 */
	protected DbMenu(final String menuId, final Map menus, SysManagerFactory factory) throws UnauthorizedException, MenuNotFoundException {
		if (StringUtils.isEmpty(menuId)) {
			throw new UnauthorizedException(new StringBuffer("菜单 ").append(menuId).append(" 没有找到!").toString());
		}
		
		this.menuId = menuId.trim();
		this.factory = factory;
		
		try {
			Row menuRow = (Row) menus.get(this.menuId);
			if (menuRow == null) {
				throw new MenuNotFoundException(new StringBuffer("没有菜单Id为 ").append(menuId).append(" 的菜单!").toString());
			}
			
			this.parentMenuId = menuRow.getString("菜单父Id");
			this.menuName = menuRow.getString("菜单名称");
			this.menuNum  = menuRow.getString("菜单编号");
			this.operatorType = menuRow.getString("执行类型");
			this.operatorLink = menuRow.getString("执行链接");
			this.otherProp = menuRow.getString("其他属性");
			
			if (StringUtils.equals(menuRow.getString("基本权限"), "0")) {
				this.permission = null;
			} else {
				this.permission = new Permission(menuRow.getString("基本权限"));
			}
		} catch (MenuNotFoundException e) {
			throw e;
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		}
	}

	/**
	 * @see soja.sysmanager.Menu#getMenuId()
	 */
	public String getMenuId() throws UnauthorizedException {
		return this.menuId;
	}

	/**
	 * @see soja.sysmanager.Menu#getParentMenuId()
	 */
	public String getParentMenuId() throws UnauthorizedException {
		return parentMenuId;
	}

	/**
	 * @see soja.sysmanager.Menu#getParentMenu()
	 */
	public Menu getParentMenu() throws UnauthorizedException {
		// A null parent id gives null. Otherwise the parent is fetched through the menu manager,
		// so the "main" menu's parent "root" is looked up like any other id, and a not-found
		// result surfaces as UnauthorizedException.
		if (parentMenuId == null) {
			return null;
		} else {
			try {
				return factory.getMenuManager().getMenu(parentMenuId);
			} catch (MenuNotFoundException e) {
				throw new UnauthorizedException(e);
			}
		}
	}
	
	/**
	 * @see soja.sysmanager.Menu#getLevel()
	 */
	public int getLevel() throws UnauthorizedException {
		return level;
	}

	/**
	 * @see soja.sysmanager.Menu#getMenuName()
	 */
	public String getMenuName() throws UnauthorizedException {
		return menuName;
	}

	/**
	 * @see soja.sysmanager.Menu#getMenuNum()
	 */
	public String getMenuNum() throws UnauthorizedException {
		return menuNum;
	}

	/**
	 * @see soja.sysmanager.Menu#getOperatorType()
	 */
	public String getOperatorType() throws UnauthorizedException {
		return operatorType;
	}

	/**
	 * @see soja.sysmanager.Menu#getOperatorLink()
	 */
	public String getOperatorLink() throws UnauthorizedException {
		return operatorLink;
	}
	
	/**
	 * @see soja.sysmanager.Menu#getOtherProp()
	 */
	public String getOtherProp() throws UnauthorizedException {
		return otherProp;
	}
	
	/**
	 * @see soja.sysmanager.Menu#getPermission()
	 */
	public Permission getPermission() throws UnauthorizedException {
		return this.permission;
	}
	
	/**
	 * @see soja.sysmanager.Menu#set(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, soja.base.Permission)
	 */
	public void set(String parentMenuId, String menuName, String menuNum,
			String operatorType, String operatorLink, String otherProp,
			Permission permission) throws UnauthorizedException {
		// Only menus with a non-empty id can be saved; a menu from the no-argument constructor has
		// id "" and is rejected here.
		if (StringUtils.isEmpty(menuId)) {
			throw new UnauthorizedException(new StringBuffer("菜单 ").append(menuId).append(" 没有找到!").toString());
		}
		
		// The fields are changed before the database write, so if the write fails this object
		// already holds the new values while the table does not.
		this.parentMenuId = parentMenuId;
		this.menuName = menuName;
		this.menuNum  = menuNum;
		this.operatorType = operatorType;
		this.operatorLink = operatorLink;
		this.otherProp = otherProp;
		this.permission = permission;
		
		DbConnection dbConnection = null;
		TableMenuInfo tableMenuInfo = new TableMenuInfo();
		
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableMenuInfo.setDbConnection(dbConnection);
			
			// The row is chosen by the subsystem id and this menu's id; the menu id itself cannot
			// be changed through set.
			tableMenuInfo.updateMenu(factory.getSystemInfo().getSystemId(), menuId, parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission);
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableMenuInfo = null;
		}
	}
	
	/**
	 * @see soja.sysmanager.Menu#getSubMenus()
	 */
	public List getSubMenus() throws UnauthorizedException {
		// Sub-menus are not cached on this object; each call asks the menu manager again, passing
		// this menu.
		return factory.getMenuManager().getSubMenus(this);
	}
}
