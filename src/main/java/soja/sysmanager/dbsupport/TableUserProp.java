package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Properties;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.NoSuchColumnException;

/**
 * 用户属性表 DfcUserProp
 */
public class TableUserProp extends DbTable {

	public TableUserProp() {
		setTableName("DfcUserProp");

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("用户Id", "userId", DbFieldType.STRING);
		appendField("属性名称", "propName", DbFieldType.STRING);
		appendField("属性值", "propValue", DbFieldType.STRING);
	}

	// 设置系统和用户条件
	private void setUserQuery(String systemId, String userId) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("用户Id", userId);
	}

	public Properties getUserProperties(String systemId, String userId) throws SQLException, NoSuchColumnException {
		setUserQuery(systemId, userId);
		if (DbCacheKeys.USERPROP_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.USERPROP_CACHE_KEY, DbCacheKeys.USERPROP_CACHE_LIFE);
		}
		DbResultSet dbrs = this.executeDbQuery();
		Properties properties = new Properties();
		while (dbrs.next()) {
			properties.setProperty(dbrs.getRow().getString("属性名称"),
					StringUtils.nullToString(dbrs.getRow().getString("属性值")));
		}
		return properties;
	}

	public void deleteUserProperty(String systemId, String userId, String name) throws SQLException, UnauthorizedException {
		setUserQuery(systemId, userId);
		this.setQueryFieldValue("属性名称", name);
		this.delete();
	}

	public void setUserProperty(String systemId, String userId, String name, String value) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("系统Id", systemId);
		this.setModifyFieldValue("用户Id", userId);
		this.setModifyFieldValue("属性名称", name);
		this.setModifyFieldValue("属性值", value);
		this.insert();
	}

	/**
	 * 修改名称匹配(LIKE)的属性值
	 */
	public void setUserProperties(String systemId, String userId, String nameLike, String value) throws SQLException, UnauthorizedException {
		setUserQuery(systemId, userId);
		this.setQueryFieldValue("属性名称", nameLike, "LIKE");
		this.setModifyFieldValue("属性值", value);
		this.update();
	}

	public void deleteUserProperties(String systemId, String userId) throws SQLException, UnauthorizedException {
		setUserQuery(systemId, userId);
		this.delete();
	}
}
