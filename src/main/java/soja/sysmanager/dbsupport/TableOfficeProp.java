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
 * 单位属性表 DfcOfficeProp
 */
public class TableOfficeProp extends DbTable {

	public TableOfficeProp() {
		setTableName("DfcOfficeProp");

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("单位Id", "officeId", DbFieldType.STRING);
		appendField("属性名称", "propName", DbFieldType.STRING);
		appendField("属性值", "propValue", DbFieldType.STRING);
	}

	// 设置系统和单位条件
	private void setOfficeQuery(String systemId, String officeId) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("单位Id", officeId);
	}

	public Properties getOfficeProperties(String systemId, String officeId) throws SQLException, NoSuchColumnException {
		setOfficeQuery(systemId, officeId);
		if (DbCacheKeys.OFFICEPROP_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.OFFICEPROP_CACHE_KEY, DbCacheKeys.OFFICEPROP_CACHE_LIFE);
		}
		DbResultSet dbrs = this.executeDbQuery();
		Properties properties = new Properties();
		while (dbrs.next()) {
			properties.setProperty(dbrs.getRow().getString("属性名称"),
					StringUtils.nullToString(dbrs.getRow().getString("属性值")));
		}
		return properties;
	}

	public void deleteOfficeProperty(String systemId, String officeId, String name) throws SQLException, UnauthorizedException {
		setOfficeQuery(systemId, officeId);
		this.setQueryFieldValue("属性名称", name);
		this.delete();
	}

	public void setOfficeProperty(String systemId, String officeId, String name, String value) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("系统Id", systemId);
		this.setModifyFieldValue("单位Id", officeId);
		this.setModifyFieldValue("属性名称", name);
		this.setModifyFieldValue("属性值", value);
		this.insert();
	}

	/**
	 * 修改名称匹配(LIKE)的属性值
	 */
	public void setOfficeProperties(String systemId, String officeId, String nameLike, String value) throws SQLException, UnauthorizedException {
		setOfficeQuery(systemId, officeId);
		this.setQueryFieldValue("属性名称", nameLike, "LIKE");
		this.setModifyFieldValue("属性值", value);
		this.update();
	}

	public void deleteOfficeProperties(String systemId, String officeId) throws SQLException, UnauthorizedException {
		setOfficeQuery(systemId, officeId);
		this.delete();
	}
}
