/*
 * Maps the menu table and reads menus filtered by system, optional menu type and menu or parent
 * id, with results cached under the menu cache key when menu caching is enabled. Read methods
 * build their conditions through setMenuQuery and then add their own extra condition. Writes clear
 * the field state first and share setMenuValues. updateMenu clears the menu cache after writing,
 * so cached menu reads pick up the change. getMenusByRole runs raw SQL on DfcUserMenu instead of
 * this table's fields.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;

import soja.base.Permission;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.Row;

/**
 * 菜单信息表 DfcMenuInfo. 菜单类型为空时不过滤, 新建的菜单类型为 "T".
 */
public class TableMenuInfo extends DbTable {

	public TableMenuInfo() {
		setTableName("DfcMenuInfo");

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("菜单Id", "menuId", DbFieldType.STRING);
		appendField("菜单父Id", "parentMenuId", DbFieldType.STRING);
		appendField("菜单名称", "menuName", DbFieldType.STRING);
		appendField("菜单编号", "menuNum", DbFieldType.STRING);
		appendField("执行类型", "operatorType", DbFieldType.STRING);
		appendField("执行链接", "operatorLink", DbFieldType.STRING);
		appendField("其他属性", "otherProp", DbFieldType.STRING);
		appendField("基本权限", "baseRights", DbFieldType.STRING);
		appendField("菜单类型", "menuType", DbFieldType.STRING);
	}

	// 设置系统和菜单类型条件, 并按菜单编号排序
	private void setMenuQuery(String systemId, String flag) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		// An empty or null flag adds no menu type condition, so menus of every type are returned.
		if (!StringUtils.isEmpty(flag)) {
			this.setQueryFieldValue("菜单类型", flag);
		}
		this.setOrderField("菜单编号");
		// Caching is switched on per query, after the conditions are set, for every read that goes
		// through this helper.
		if (DbCacheKeys.MENU_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.MENU_CACHE_KEY, DbCacheKeys.MENU_CACHE_LIFE);
		}
	}

	/**
	 * 取菜单, 没有时返回 null
	 */
	public Row getMenu(String systemId, String flag, String menuId) throws SQLException {
		setMenuQuery(systemId, flag);
		// Adds the id condition on top of the system and type conditions. If the menu exists but
		// has a different type, the method returns null.
		this.setQueryFieldValue("菜单Id", menuId);
		DbResultSet dbrs = this.executeDbQuery();
		if (dbrs.next()) {
			return dbrs.getRow();
		}
		return null;
	}

	public DbResultSet getMenus(String systemId, String flag) throws SQLException {
		setMenuQuery(systemId, flag);
		return this.executeDbQuery();
	}

	/**
	 * 取直接子菜单
	 */
	public Collection getMenus(String systemId, String flag, String parentMenuId) throws SQLException {
		setMenuQuery(systemId, flag);
		this.setQueryFieldValue("菜单父Id", parentMenuId);
		// Matches exact parentMenuId equality, so only direct children are returned, sorted by
		// menu number.
		return this.executeDbQuery().getRows();
	}

	/**
	 * 取角色拥有的菜单
	 */
	public DbResultSet getMenusByRole(String systemId, String roleId) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		// The columns are aliased to the same Chinese labels, so rows from this query are read
		// with the names used elsewhere. Rows with a null menuId are excluded.
		this.setSQL("Select menuId 菜单Id, roleId 角色Id From DfcUserMenu Where system = ? And roleId = ? And menuId Is Not Null");
		// The parameters are bound on the statement that setSQL prepared, in the order of the ?
		// marks: system first, then role.
		this.getDbStatement().setString(1, systemId);
		this.getDbStatement().setString(2, roleId);
		return this.executeDbQuery();
	}

	public void createMenu(String systemId, String menuId, String parentMenuId, String menuName, String menuNum,
			String operatorType, String operatorLink, String otherProp, Permission permission)
			throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("系统Id", systemId);
		this.setModifyFieldValue("菜单Id", menuId);
		// Every menu created here has type "T". Queries that pass flag "T" include it, and an
		// empty flag matches all types.
		this.setModifyFieldValue("菜单类型", "T");
		setMenuValues(parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission);
		this.insert();
	}

	public void updateMenu(String systemId, String menuId, String parentMenuId, String menuName, String menuNum,
			String operatorType, String operatorLink, String otherProp, Permission permission)
			throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		setMenuValues(parentMenuId, menuName, menuNum, operatorType, operatorLink, otherProp, permission);
		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("菜单Id", menuId);
		this.update();
		// Runs after update, so the cache is emptied only once the write has been issued.
		this.clearDataCache(DbCacheKeys.MENU_CACHE_KEY);
	}

	// 没有基本权限时保存为 "0"
	private void setMenuValues(String parentMenuId, String menuName, String menuNum, String operatorType,
			String operatorLink, String otherProp, Permission permission) throws SQLException {
		this.setModifyFieldValue("菜单父Id", parentMenuId);
		this.setModifyFieldValue("菜单名称", menuName);
		this.setModifyFieldValue("菜单编号", menuNum);
		this.setModifyFieldValue("执行类型", operatorType);
		this.setModifyFieldValue("执行链接", operatorLink);
		this.setModifyFieldValue("其他属性", otherProp);
		// A null permission is stored as "0". Otherwise the permission's advanced value is
		// written.
		this.setModifyFieldValue("基本权限", permission == null ? "0" : permission.getAdvancedValue());
	}

	public boolean deleteMenu(String systemId, String menuId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("菜单Id", menuId);
		// Returns true when at least one row was deleted, and false when the system and id matched
		// nothing.
		return this.delete() > 0;
	}
}
