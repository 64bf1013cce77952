/*
 * Supplies the user property table to TableProp: DfcUserProp, the 用户Id label on the userId column,
 * and the user-property cache settings from DbCacheKeys. Each public method forwards unchanged to
 * the matching TableProp operation, with the user id as owner.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Properties;

import soja.base.UnauthorizedException;
import soja.database.NoSuchColumnException;

/**
 * 用户属性表 DfcUserProp
 */
public class TableUserProp extends TableProp {

	public TableUserProp() {
		super("DfcUserProp", "用户Id", "userId", DbCacheKeys.USERPROP_CACHE_ENABLED, DbCacheKeys.USERPROP_CACHE_KEY,
				DbCacheKeys.USERPROP_CACHE_LIFE);
	}

	public Properties getUserProperties(String systemId, String userId) throws SQLException, NoSuchColumnException {
		return getProperties(systemId, userId);
	}

	public void deleteUserProperty(String systemId, String userId, String name) throws SQLException, UnauthorizedException {
		deleteProperty(systemId, userId, name);
	}

	public void setUserProperty(String systemId, String userId, String name, String value) throws SQLException, UnauthorizedException {
		setProperty(systemId, userId, name, value);
	}

	/**
	 * nameLike is a SQL LIKE pattern applied to property names.
	 */
	public void setUserProperties(String systemId, String userId, String nameLike, String value) throws SQLException, UnauthorizedException {
		setProperties(systemId, userId, nameLike, value);
	}

	public void deleteUserProperties(String systemId, String userId) throws SQLException, UnauthorizedException {
		deleteProperties(systemId, userId);
	}
}
