/*
 * Reads and changes desktop layout records for the current subsystem. Each method opens its own
 * system database connection through DbResource.createSysDbConnection and hands it to a fresh
 * TableLayoutInfo. Every query and change is scoped by factory.getSystemInfo().getSystemId(). Read
 * methods map each row's Chinese-named columns onto a LayoutImpl. Failures are logged at WARNING
 * and rethrown as UnauthorizedException carrying the original message.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.Row;
import soja.sysmanager.Layout;
import soja.sysmanager.LayoutManager;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.impl.LayoutImpl;

/**
 * @explain 描述: 取得桌面区域信息
 * <p>
 */
public class DbLayoutManager implements LayoutManager {
	/**
	 * Source of the subsystem id that scopes every table call.
	 */
	private SysManagerFactory factory;
	
	public DbLayoutManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	/**
	 * Builds one LayoutImpl per returned row, in result-set order; if no rows match, it returns an
	 * empty list rather than throwing.
	 */
	public List getLayouts() throws UnauthorizedException {
		List layouts = new ArrayList();
		DbConnection dbConnection = null;
		DbResultSet resultSet = null;
		TableLayoutInfo tableLayoutInfo = new TableLayoutInfo();
		LayoutImpl layout = null;
		
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableLayoutInfo.setDbConnection(dbConnection);
			resultSet = tableLayoutInfo.getLayouts(factory.getSystemInfo().getSystemId());
			while(resultSet.next()) {
				Row row = resultSet.getRow();
				layout = new LayoutImpl();
				
				layout.setId(row.getString("ID"));
				layout.setTitle(row.getString("标题"));
				layout.setStartRow(row.getInt("起始行"));
				layout.setStartCol(row.getInt("起始列"));
				layout.setRowSpan(row.getInt("行跨度"));
				layout.setColSpan(row.getInt("列跨度"));
				layout.setWidth(row.getString("宽度"));
				layout.setHeight(row.getString("高度"));
				layout.setBorderType(row.getString("边框类型"));
				layout.setClassName(row.getString("类名称"));
				// A missing or unreadable 是否使用 value is passed to toBoolean with true as the
				// default, so the layout is treated as in use.
				layout.setUsed(StringUtils.toBoolean(row.getString("是否使用"), true));
				layout.setSetupUrl(row.getString("设置URL"));
				layouts.add(layout);
				layout = null;
			}
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableLayoutInfo = null;
		}
		
		return layouts;
	}

	/**
	 * Reads only the first matching row; if there is none, an exception is raised.
	 */
	public Layout getLayout(String id) throws UnauthorizedException {
		DbConnection dbConnection = null;
		DbResultSet resultSet = null;
		TableLayoutInfo tableLayoutInfo = new TableLayoutInfo();
		LayoutImpl layout = null;
		
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableLayoutInfo.setDbConnection(dbConnection);
			resultSet = tableLayoutInfo.getLayout(factory.getSystemInfo().getSystemId(), id);
			if (resultSet.next()) {
				Row row = resultSet.getRow();
				layout = new LayoutImpl();
				
				layout.setId(row.getString("ID"));
				layout.setTitle(row.getString("标题"));
				layout.setStartRow(row.getInt("起始行"));
				layout.setStartCol(row.getInt("起始列"));
				layout.setRowSpan(row.getInt("行跨度"));
				layout.setColSpan(row.getInt("列跨度"));
				layout.setWidth(row.getString("宽度"));
				layout.setHeight(row.getString("高度"));
				layout.setBorderType(row.getString("边框类型"));
				layout.setClassName(row.getString("类名称"));
				layout.setUsed(StringUtils.toBoolean(row.getString("是否使用"), true));
				layout.setSetupUrl(row.getString("设置URL"));
			} else {
				// This exception is thrown inside the try, so the catch below also logs it and
				// rewraps it as a new UnauthorizedException with the same message.
				throw new UnauthorizedException("桌面信息没有找到");
			}
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableLayoutInfo = null;
		}
		
		return layout;
	}

	/**
	 * @see soja.sysmanager.LayoutManager#insertLayout(java.lang.String, int, int, int, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String)
	 */
	public void insertLayout(String titleName, int startRow, int startCol, int rowSpan, int colSpan, String width, String height, String borderType, String className, boolean isUsed, String setUrl) throws UnauthorizedException {
		// Adds a layout for the current subsystem; no id is passed, so the id comes from
		// TableLayoutInfo.insert or the database. Any exception is wrapped.
		DbConnection dbConnection = null;
		TableLayoutInfo tableLayoutInfo = new TableLayoutInfo();
		
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableLayoutInfo.setDbConnection(dbConnection);
			tableLayoutInfo.insert(factory.getSystemInfo().getSystemId(), titleName, startRow, startCol, rowSpan, colSpan, width, height, borderType, className, isUsed, setUrl);
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableLayoutInfo = null;
		}
	}

	/**
	 * @see soja.sysmanager.LayoutManager#updateLayout(soja.sysmanager.Layout, java.lang.String, int, int, int, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.String)
	 */
	public void updateLayout(Layout layout, String titleName, int startRow, int startCol, int rowSpan, int colSpan, String width, String height, String borderType, String className, boolean isUsed, String setUrl) throws UnauthorizedException {
		// Only SQLException is wrapped here; a runtime failure such as a null layout (from
		// layout.getId()) propagates unwrapped, unlike in insertLayout. The record to change is
		// identified by the system id plus layout.getId().
		DbConnection dbConnection = null;
		TableLayoutInfo tableLayoutInfo = new TableLayoutInfo();
		
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableLayoutInfo.setDbConnection(dbConnection);
			tableLayoutInfo.update(factory.getSystemInfo().getSystemId(), layout.getId(), titleName, startRow, startCol, rowSpan, colSpan, width, height, borderType, className, isUsed, setUrl);
		} catch(SQLException e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableLayoutInfo = null;
		}
	}

	/**
	 * @see soja.sysmanager.LayoutManager#deleteLayout(soja.sysmanager.Layout)
	 */
	public void deleteLayout(Layout layout) throws UnauthorizedException {
		// Deletes by system id plus layout id; as in updateLayout, only SQLException is converted
		// to UnauthorizedException.
		DbConnection dbConnection = null;
		TableLayoutInfo tableLayoutInfo = new TableLayoutInfo();
		
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableLayoutInfo.setDbConnection(dbConnection);
			tableLayoutInfo.delete(factory.getSystemInfo().getSystemId(), layout.getId());
		} catch(SQLException e) {
			SojaLog.log(SojaLevel.WARNING, e);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableLayoutInfo = null;
		}
	}
}
