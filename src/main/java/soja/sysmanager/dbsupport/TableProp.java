/*
 * Shared base for property tables that keep name/value rows keyed by a system id and an owner
 * column. The constructor registers the four columns and keeps the owner column and the cache
 * settings. Each query-based operation resets the table through setIdQuery before adding its own
 * filter. getProperties turns the matching rows into a Properties object, using the data cache
 * when it is enabled. setProperty instead hands a delete and an insert, with positional
 * parameters, to the statement together.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Properties;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbParameters;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.NoSuchColumnException;

/**
 * 属性表(DfcUserProp, DfcOfficeProp)的共用操作, 属性属于 idName 列所指的用户或单位
 */
abstract class TableProp extends DbTable {

	private String idName;
	private String idColumn;
	private boolean cacheEnabled;
	private String cacheKey;
	private String cacheLife;

	/**
	 * idName is the field label that queries filter on, and it is registered for idColumn.
	 * idColumn is the raw column name that setProperty writes into its SQL text.
	 */
	TableProp(String tableName, String idName, String idColumn, boolean cacheEnabled, String cacheKey, String cacheLife) {
		setTableName(tableName);

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField(idName, idColumn, DbFieldType.STRING);
		appendField("属性名称", "propName", DbFieldType.STRING);
		appendField("属性值", "propValue", DbFieldType.STRING);

		this.idName = idName;
		this.idColumn = idColumn;
		this.cacheEnabled = cacheEnabled;
		this.cacheKey = cacheKey;
		this.cacheLife = cacheLife;
	}

	// 设置系统和用户(单位)条件
	private void setIdQuery(String systemId, String id) throws SQLException {
		// This table object is reused across calls. Clearing both the modify and the query fields
		// stops conditions or values from an earlier call leaking into the next statement.
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue(idName, id);
	}

	Properties getProperties(String systemId, String id) throws SQLException, NoSuchColumnException {
		setIdQuery(systemId, id);
		// Caching is switched on for each query, after the conditions are set, with the key and
		// life given to the constructor.
		if (cacheEnabled) {
			this.enableDataCache(cacheKey, cacheLife);
		}
		DbResultSet dbrs = this.executeDbQuery();
		Properties properties = new Properties();
		while (dbrs.next()) {
			// Properties is a Hashtable and rejects null values, so the value passes through
			// nullToString. A name that occurs twice keeps the value of the last row read.
			properties.setProperty(dbrs.getRow().getString("属性名称"),
					StringUtils.nullToString(dbrs.getRow().getString("属性值")));
		}
		return properties;
	}

	void deleteProperty(String systemId, String id, String name) throws SQLException, UnauthorizedException {
		setIdQuery(systemId, id);
		// The name filter is added on top of the system and owner conditions, so only that one
		// property row is deleted.
		this.setQueryFieldValue("属性名称", name);
		this.delete();
	}

	/**
	 * 删除旧值并插入新值, 两个语句在同一事务中, 插入失败时旧值保留
	 */
	void setProperty(String systemId, String id, String name, String value) throws SQLException, UnauthorizedException {
		// Parameters 1 to 3 form the key that both statements share. The insert set is a clone of
		// it plus index 4. For example, ("SOJA", "u1", "theme", "blue") deletes on the first three
		// values and inserts all four.
		DbParameters key = new DbParameters();
		key.setString(1, systemId);
		key.setString(2, id);
		key.setString(3, name);
		DbParameters row = (DbParameters) key.clone();
		row.setString(4, value);
		this.getDbStatement().executeUpdate(new String[] {
				"Delete From " + getTableName() + " Where system = ? And " + idColumn + " = ? And propName = ?",
				"Insert Into " + getTableName() + " (system, " + idColumn + ", propName, propValue) Values (?, ?, ?, ?)" },
				new DbParameters[] { key, row });
	}

	/**
	 * 修改名称匹配(LIKE)的属性值
	 */
	void setProperties(String systemId, String id, String nameLike, String value) throws SQLException, UnauthorizedException {
		setIdQuery(systemId, id);
		// nameLike is matched with LIKE, so % and _ act as wildcards. For example, "menu.%"
		// updates every property of this owner whose name starts with "menu.". No row is inserted
		// when nothing matches.
		this.setQueryFieldValue("属性名称", nameLike, "LIKE");
		this.setModifyFieldValue("属性值", value);
		this.update();
	}

	void deleteProperties(String systemId, String id) throws SQLException, UnauthorizedException {
		// Only the system and owner conditions are set, so every property of that owner in that
		// system is removed.
		setIdQuery(systemId, id);
		this.delete();
	}
}
