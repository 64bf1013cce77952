/*
 * Maps the home-page layout table and gives CRUD operations keyed by system id and layout id. Each
 * method first clears the modify and query fields held in this DbTable instance, so conditions or
 * values left from an earlier call cannot leak into the next statement. It then sets values or
 * conditions through the Chinese field labels registered in the constructor and runs the
 * statement. Insert and update share setLayoutValues, so both write the same columns the same way.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.RandomStrg;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

/**
 * 主页布局表 DfcLayoutInfo
 */
public class TableLayoutInfo extends DbTable {

	public TableLayoutInfo() {
		setTableName("DfcLayoutInfo");

		// The first argument is the label that later set*FieldValue and setOrderField calls use as
		// the key, the second is the database column, and the third is its type.
		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("ID", "id", DbFieldType.STRING);
		appendField("标题", "title", DbFieldType.STRING);
		appendField("起始行", "startRow", DbFieldType.INT);
		appendField("起始列", "startCol", DbFieldType.INT);
		appendField("行跨度", "rowSpan", DbFieldType.INT);
		appendField("列跨度", "colSpan", DbFieldType.INT);
		appendField("宽度", "width", DbFieldType.STRING);
		appendField("高度", "height", DbFieldType.STRING);
		appendField("边框类型", "borderType", DbFieldType.STRING);
		appendField("类名称", "className", DbFieldType.STRING);
		appendField("是否使用", "isUsed", DbFieldType.STRING);
		appendField("设置URL", "setupUrl", DbFieldType.STRING);
	}

	public DbResultSet getLayouts(String systemId) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		// The order fields are applied in call order, so layouts sort by start row and then by
		// start column within a row.
		this.setOrderField("起始行");
		this.setOrderField("起始列");
		return this.executeDbQuery();
	}

	public DbResultSet getLayout(String systemId, String id) throws SQLException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("ID", id);
		// Both the system and the id are required to match. When no layout matches, the result set
		// is empty.
		return this.executeDbQuery();
	}

	/**
	 * 插入布局, 布局标识自动生成
	 */
	public void insert(String systemId, String title, int startRow, int startCol, int rowSpan, int colSpan,
			String width, String height, String borderType, String className, boolean isUsed, String setupUrl)
			throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setModifyFieldValue("系统Id", systemId);
		// Each insert generates a new GUID, so calling it twice creates two separate layouts.
		this.setModifyFieldValue("ID", RandomStrg.getGUID());
		setLayoutValues(title, startRow, startCol, rowSpan, colSpan, width, height, borderType, className, isUsed, setupUrl);
		this.insert();
	}

	public void update(String systemId, String id, String title, int startRow, int startCol, int rowSpan, int colSpan,
			String width, String height, String borderType, String className, boolean isUsed, String setupUrl)
			throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		// Only the columns in setLayoutValues are written. The system and ID are used as
		// conditions, so a layout's identity never changes.
		setLayoutValues(title, startRow, startCol, rowSpan, colSpan, width, height, borderType, className, isUsed, setupUrl);
		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("ID", id);
		this.update();
	}

	private void setLayoutValues(String title, int startRow, int startCol, int rowSpan, int colSpan, String width,
			String height, String borderType, String className, boolean isUsed, String setupUrl) throws SQLException {
		this.setModifyFieldValue("标题", title);
		this.setModifyFieldValue("起始行", startRow);
		this.setModifyFieldValue("起始列", startCol);
		this.setModifyFieldValue("行跨度", rowSpan);
		this.setModifyFieldValue("列跨度", colSpan);
		this.setModifyFieldValue("宽度", width);
		this.setModifyFieldValue("高度", height);
		this.setModifyFieldValue("边框类型", borderType);
		this.setModifyFieldValue("类名称", className);
		// The boolean is stored as "Y" or "N" text in a string column.
		this.setModifyFieldValue("是否使用", isUsed ? "Y" : "N");
		this.setModifyFieldValue("设置URL", setupUrl);
	}

	/**
	 * Deletes the one layout that matches both the system and the id.
	 */
	public void delete(String systemId, String id) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField();

		this.setQueryFieldValue("系统Id", systemId);
		this.setQueryFieldValue("ID", id);
		this.delete();
	}
}
