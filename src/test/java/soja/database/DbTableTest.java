/*
 * Uses a DbTable subclass bound to the scratch table DB_ITEM to insert, update, delete and page
 * rows, naming fields by display name rather than by column. Modify fields hold the values to
 * write and query fields hold the conditions. Both keep their values across calls, so each step
 * first clears whatever it must not carry over. The table is created before the class runs and
 * dropped after it.
 */
package soja.database;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 以对象的方式操作数据表 (表 DB_ITEM 由测试建立和删除)
 */
public class DbTableTest {

	/**
	 * Each appendField pairs a display name with a column and a field type. Later calls such as
	 * setModifyFieldValue, setQueryFieldValue and getString use the display name.
	 */
	static class TableItem extends DbTable {
		TableItem() throws Exception {
			setTableName("DB_ITEM");
			appendField("编号", "ID", DbFieldType.INT);
			appendField("名称", "NAME", DbFieldType.STRING);
			appendField("日期", "DAY", DbFieldType.DATE);
			setDbConnection(DbResource.createSysDbConnection());
		}
	}

	@BeforeClass
	public static void createTable() throws Exception {
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		dbs.execute("Drop Table If Exists DB_ITEM");
		dbs.execute("Create Table DB_ITEM (ID Int Primary Key, NAME VarChar(20), DAY Date)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		DbResource.createSysDbConnection().createDbStatement().execute("Drop Table DB_ITEM");
	}

	private static String names(DbResultSet rs) throws Exception {
		StringBuffer names = new StringBuffer();
		while (rs.next()) {
			names.append(rs.getRow().getString("名称")).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void insertUpdateDeleteAndPages() throws Exception {
		TableItem table = new TableItem();
		for (int i = 1; i <= 5; i++) {
			table.clearModifyField();
			table.setModifyFieldValue("编号", i);
			table.setModifyFieldValue("名称", "n" + i);
			table.setModifyFieldValue("日期", "2024-01-0" + i);
			assertEquals(1, table.insert());
		}
		table.clearModifyField();
		table.clearQueryField();
		table.setModifyFieldValue("名称", "二");
		table.setQueryFieldValue("编号", "2");
		assertEquals(1, table.update());
		table.clearModifyField();
		table.clearQueryField();
		table.setQueryFieldValue("编号", "5");
		assertEquals(1, table.delete());

		table.clearQueryField();
		table.setOrderField("编号");
		DbResultSet all = table.executeDbQuery();
		assertEquals("n1 二 n3 n4", names(all));
		assertEquals(java.sql.Date.valueOf("2024-01-03"), ((Row) all.getRows().get(2)).getDate("日期"));

		table.clearQueryField();
		// Descending order by 编号 over the four remaining rows gives n4, n3, 二, n1. With three rows
		// per page, page 2 holds only n1.
		table.setOrderField("编号", false);
		table.setPageNo(2);
		table.setRowsPerPage(3);
		assertEquals("n1", names(table.executeDbQuery()));
		// Adds an explicit >= operator, so the condition is id >= 3, and rows 3 and 4 match.
		table.setQueryFieldValue("编号", "3", ">=");
		assertEquals(2, table.getRowCount());
	}
}
