/*
 * Tests DataView over table DB_DV, whose column properties come from its dictionary rows in
 * AllData: display names, a hidden primary key, a message for NAME, and sum and average totals.
 * The setup inserts both the table rows and the dictionary rows, and the teardown removes both.
 * One test swaps the SYS connection for one built without a driver setting and restores it in
 * finally.
 */
package soja.dataview;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.Permission;
import soja.base.SojaProperties;
import soja.database.Column;
import soja.database.DbResource;
import soja.database.DbStatement;
import soja.database.impl.DbConnectionImpl;
import soja.database.impl.DbcpConnectionPool;
import soja.sysmanager.Authorization;
import soja.sysmanager.TestPassports;

/**
 * 数据视图: 分页、合计与平均、数据字典中的字段属性 (表 DB_DV 及其字典行由测试建立和删除)
 */
public class DataViewTest {

	private static DbStatement dbs() throws Exception {
		return DbResource.createSysDbConnection().createDbStatement();
	}

	@BeforeClass
	public static void createTable() throws Exception {
		DbStatement dbs = dbs();
		dbs.execute("Drop Table If Exists DB_DV");
		// The ID row has fShow n and fPrimary y; AMOUNT sums and SCORE averages through fTotal;
		// only NAME has an fMessage.
		dbs.execute(new String[] { "Create Table DB_DV (ID Int Primary Key, NAME VarChar(20), AMOUNT Decimal(10,2), SCORE Int)",
				"Insert Into DB_DV Values (1, 'a', 10, 1), (2, 'b', 20, 2), (3, 'c', 30.5, 3), (4, 'd', 40, 6)",
				"Delete From AllData Where oTableName = 'DB_DV'",
				"Insert Into AllData (oTableName, oTrueName, oChnName, fShow, fPrimary, fTotal, fDec, fMessage) Values "
						+ "('DB_DV', 'ID', '编号', 'n', 'y', Null, Null, Null), ('DB_DV', 'NAME', '名称', Null, Null, Null, Null, '名称必须填写'), "
						+ "('DB_DV', 'AMOUNT', '金额', Null, Null, '方式=求和', '1', Null), ('DB_DV', 'SCORE', '分数', Null, Null, '方式=平均', '2', Null)" });
	}

	@AfterClass
	public static void dropTable() throws Exception {
		dbs().execute(new String[] { "Drop Table DB_DV", "Delete From AllData Where oTableName = 'DB_DV'" });
	}

	/**
	 * Gives the zero-based position of the column with that display name, or -1.
	 */
	private static int indexOf(DataView view, String showName) {
		Column[] columns = view.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (showName.equals(columns[i].getShowName()))
				return i;
		}
		return -1;
	}

	@Test
	public void pagesWithTotalsAndDictionary() throws Exception {
		// Rows 2 to 3 of four are shown, but totals cover the whole table: 10+20+30.5+40 = 100.5
		// and (1+2+3+6)/4 = 3.0.
		DataView view = new DataView(TestPassports.authorize("ADMIN")).setTableName("DB_DV").setStartRow(2).setEndRow(3);
		view.build();

		assertEquals(2, view.getRowCount());
		assertEquals("ID", view.getPrimaryKey());
		assertEquals("false", view.getColumns()[indexOf(view, "编号")].getProperty("visible"));
		// The total, summary and note getters take one-based column numbers, hence the + 1.
		int amount = indexOf(view, "金额") + 1;
		int score = indexOf(view, "分数") + 1;
		assertEquals(4, view.getTotalRowCount());
		assertEquals("100.5", view.getTotal(amount));
		assertEquals("3.0", view.getTotal(score));
		assertEquals("金额", view.getTotalNoteName(amount));
		assertEquals("名称必须填写", view.getData("NAME", "fMessage"));
		// AMOUNT has no dictionary message, so a default built from its display name comes back.
		assertEquals("错误的金额数据!", view.getData("AMOUNT", "fMessage"));
		// 以 param 开始的上下限都标上 @@, 由 refreshData 替换
		view.getColumns()[indexOf(view, "名称")].setProperty("fMax", "paramTo");
		assertEquals("@@paramTo@@", view.getData("NAME", "fMax"));

		StringBuffer names = new StringBuffer();
		// Summaries cover only the shown rows b and c: 20+30.5 = 50.5 and (2+3)/2 = 2.5.
		while (view.next()) {
			names.append(view.getRow().getString("NAME"));
		}
		assertEquals("bc", names.toString());
		assertEquals("50.5", view.getSummary(amount));
		assertEquals("2.5", view.getSummary(score));
	}

	// 没有 rownum 的数据库(驱动不明)不分页时, 参数只绑定一次
	@Test
	public void bindsParamsOnceWithoutRownum() throws Exception {
		Authorization admin = TestPassports.authorize("ADMIN");
		Properties settings = new Properties();
		settings.putAll(SojaProperties.getProperties("soja.database.sys"));
		// The pool is built from the system settings minus driver and put in place of SYS; finally
		// puts back the old entry and releases the pool even if the build fails.
		settings.remove("driver");
		DbcpConnectionPool pool = new DbcpConnectionPool();
		pool.init(null, settings);
		DbConnectionImpl unknown = new DbConnectionImpl(new Permission("2"));
		unknown.setConnectionCreator(pool);
		Object sys = DbResource.getDbConnections().put("SYS", unknown);
		try {
			// setStartRow(0) asks for no paging; with the single parameter b bound one time, the
			// query yields one row.
			DataView view = new DataView(admin, "Select * From DB_DV Where NAME = ?").setParam(new String[] { "b" }).setStartRow(0);
			view.build();
			assertEquals(1, view.getRowCount());
		} finally {
			DbResource.getDbConnections().put("SYS", sys);
			pool.release();
		}
	}

	@Test
	public void viewsMixedCaseTable() throws Exception {
		// A table name given in mixed case must still be found and yield rows.
		DataView view = new DataView(TestPassports.authorize("ADMIN")).setTableName("DfcUserInfo");
		view.build();
		assertEquals(true, view.getTotalRowCount() > 0);
	}
}
