/*
 * Maps the office table. Offices are system-independent, and their link to a system lives in
 * DfcOfficeSystem. Lookups match by id or code. The list methods use a prefix match on the
 * hierarchical officeId, so a parent's id selects its whole subtree. When a system id is given, a
 * subquery restricts results to offices assigned to that system. Reads are cached under the office
 * cache key when office caching is enabled.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.DbTable;
import soja.database.Row;

/**
 * 单位表 DfcOfficeInfo。单位Id每级两位数字, 如 "01" 为一级, "0102" 为二级。
 */
public class TableOfficeInfo extends DbTable {

	public TableOfficeInfo() {
		setTableName("DfcOfficeInfo");

		appendField("单位Id", "officeId", DbFieldType.STRING);
		appendField("单位代码", "officeCode", DbFieldType.STRING);
		appendField("单位名称", "officeName", DbFieldType.STRING);
	}

	/**
	 * 按单位Id和(或)单位代码取得单位, 没有时返回 null。单位本身不分系统, systemId 不参与查找
	 */
	public Row getOffice(String systemId, String officeId, String officeCode) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		// Each key adds a condition only when it is non-empty. Passing both requires both to match
		// the same row.
		if (!StringUtils.isEmpty(officeId)) {
			this.setQueryFieldValue("单位Id", officeId);
		}
		if (!StringUtils.isEmpty(officeCode)) {
			this.setQueryFieldValue("单位代码", officeCode);
		}
		if (DbCacheKeys.OFFICE_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.OFFICE_CACHE_KEY, DbCacheKeys.OFFICE_CACHE_LIFE);
		}
		DbResultSet dbrs = this.executeDbQuery();
		if (dbrs.next()) {
			return dbrs.getRow();
		}
		return null;
	}

	public void insertOffice(String officeId, String officeCode, String officeName) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("单位Id", officeId);
		this.setModifyFieldValue("单位代码", officeCode);
		this.setModifyFieldValue("单位名称", officeName);
		this.insert();
	}

	/**
	 * Changes the code and name of the office with the given id. Returns false when no office has
	 * that id.
	 */
	public boolean saveOffice(String officeId, String officeCode, String officeName) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("单位代码", officeCode);
		this.setModifyFieldValue("单位名称", officeName);
		this.setQueryFieldValue("单位Id", officeId);
		return this.update() > 0;
	}

	/**
	 * 单位代码是否已经存在
	 */
	public boolean checkOfficeByCode(String officeCode) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("单位代码", officeCode);
		// Any matching row means the code is already in use. Only the first row is read.
		return this.executeDbQuery().next();
	}

	public void deleteOffice(String officeId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("单位Id", officeId);
		// Removes only the DfcOfficeInfo row. Links in DfcOfficeSystem are not removed by this
		// method.
		this.delete();
	}

	/**
	 * 取得分配给该系统的单位; systemId 为 null 时取所有单位
	 */
	public Collection getOffices(String systemId) throws SQLException {
		// The parent prefix is null, so the pattern becomes "%" and every office assigned to the
		// system is returned.
		return getOffices(systemId, null).getRows();
	}

	/**
	 * 取得单位Id以 parentOfficeId 开始(包括该单位本身)的、分配给该系统的单位
	 */
	public DbResultSet getOffices(String systemId, String parentOfficeId) throws SQLException {
		// The pattern is the parent id plus "%". For example, "01" gives "01%", which matches "01"
		// itself and "0102" below it. A null parent becomes "%", which matches every office.
		String ls_Sql = "Select officeId 单位Id, officeCode 单位代码, officeName 单位名称 From DfcOfficeInfo Where officeId Like ?";
		// With a null systemId both the subquery and the second bind are skipped, so the statement
		// has exactly one parameter.
		if (systemId != null) {
			ls_Sql += " And officeId In (Select officeId From DfcOfficeSystem Where system = ?)";
		}
		DbStatement dbs = this.getDbStatement();
		if (DbCacheKeys.OFFICE_CACHE_ENABLED) {
			dbs.enableDataCache(DbCacheKeys.OFFICE_CACHE_KEY, DbCacheKeys.OFFICE_CACHE_LIFE);
		}
		// Sorting by officeId places each parent before its children, because child ids extend the
		// parent's id.
		dbs.setPstmt(ls_Sql + " Order By officeId");
		dbs.setString(1, StringUtils.nullToString(parentOfficeId) + "%");
		if (systemId != null) {
			dbs.setString(2, systemId);
		}
		return dbs.executeDbQuery();
	}

	/**
	 * 取得所有单位
	 */
	public DbResultSet getOffices() throws SQLException {
		return getOffices(null, null);
	}
}
