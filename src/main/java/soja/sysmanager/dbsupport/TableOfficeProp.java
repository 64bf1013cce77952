/*
 * Office property store: a thin adapter over TableProp bound to DfcOfficeProp, with the office id
 * as owner key. Each method passes its arguments one-to-one to the matching TableProp operation,
 * scoped by system id and office id. Caching follows the office-property settings in DbCacheKeys.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Properties;

import soja.base.UnauthorizedException;
import soja.database.NoSuchColumnException;

/**
 * 单位属性表 DfcOfficeProp
 */
public class TableOfficeProp extends TableProp {

	/**
	 * Passes, in order: the table name, the owner field label and its column, then whether caching
	 * is on, the cache key and the cache lifetime.
	 */
	public TableOfficeProp() {
		super("DfcOfficeProp", "单位Id", "officeId", DbCacheKeys.OFFICEPROP_CACHE_ENABLED, DbCacheKeys.OFFICEPROP_CACHE_KEY,
				DbCacheKeys.OFFICEPROP_CACHE_LIFE);
	}

	public Properties getOfficeProperties(String systemId, String officeId) throws SQLException, NoSuchColumnException {
		return getProperties(systemId, officeId);
	}

	public void deleteOfficeProperty(String systemId, String officeId, String name) throws SQLException, UnauthorizedException {
		deleteProperty(systemId, officeId, name);
	}

	public void setOfficeProperty(String systemId, String officeId, String name, String value) throws SQLException, UnauthorizedException {
		setProperty(systemId, officeId, name, value);
	}

	public void setOfficeProperties(String systemId, String officeId, String nameLike, String value) throws SQLException, UnauthorizedException {
		setProperties(systemId, officeId, nameLike, value);
	}

	public void deleteOfficeProperties(String systemId, String officeId) throws SQLException, UnauthorizedException {
		deleteProperties(systemId, officeId);
	}
}
