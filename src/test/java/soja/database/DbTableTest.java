/*
 * Tests DbTable through TableItem, which maps the display names 编号, 名称, 日期 and 图 to columns of
 * DB_ITEM. Values are set by display name, as modify fields for insert and update and as query
 * fields for conditions, and both sets are cleared between operations. The tests cover insert,
 * update, delete, ordering and paging, in-lists and raw where text, blob length, auto-commit after
 * a failed insert on a held connection, and a field name under a Turkish default locale.
 */
package soja.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 以对象的方式操作数据表 (表 DB_ITEM 由测试建立和删除)
 */
public class DbTableTest {

	/**
	 * Each TableItem gets its own system connection in its constructor, so tests create fresh
	 * instances rather than reuse settings.
	 */
	static class TableItem extends DbTable {
		TableItem() throws Exception {
			setTableName("DB_ITEM");
			appendField("编号", "ID", DbFieldType.INT);
			appendField("名称", "NAME", DbFieldType.STRING);
			appendField("日期", "DAY", DbFieldType.DATE);
			appendField("图", "PIC", DbFieldType.BLOB);
			setDbConnection(DbResource.createSysDbConnection());
		}
	}

	@BeforeClass
	public static void createTable() throws Exception {
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		dbs.execute("Drop Table If Exists DB_ITEM");
		dbs.execute("Create Table DB_ITEM (ID Int Primary Key, NAME VarChar(20), DAY Date, PIC Blob)");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		DbResource.createSysDbConnection().createDbStatement().execute("Drop Table DB_ITEM");
	}

	/**
	 * Joins the 名称 value of each remaining row with spaces.
	 */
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
		// update takes the new values from modify fields and the condition from query fields;
		// clearing both first keeps the insert values from leaking into the update.
		table.clearModifyField();
		table.clearQueryField();
		table.setModifyFieldValue("名称", "二");
		table.setQueryFieldValue("编号", "2");
		assertEquals(1, table.update());
		table.clearModifyField();
		table.clearQueryField();
		table.setQueryFieldValue("编号", "5");
		assertEquals(1, table.delete());

		// The rows left are IDs 1, 2 (now 二), 3 and 4; ID 5 was deleted.
		table.clearQueryField();
		table.setOrderField("编号");
		DbResultSet all = table.executeDbQuery();
		assertEquals("n1 二 n3 n4", names(all));
		assertEquals(java.sql.Date.valueOf("2024-01-03"), ((Row) all.getRows().get(2)).getDate("日期"));

		table.clearQueryField();
		// In descending order the rows are 4 3 2 1, so page 2 at three rows per page holds only ID
		// 1.
		table.setOrderField("编号", false);
		table.setPageNo(2);
		table.setRowsPerPage(3);
		assertEquals("n1", names(table.executeDbQuery()));
		// getRowCount counts every match of the query fields, not only the current page: IDs 3 and
		// 4.
		table.setQueryFieldValue("编号", "3", ">=");
		assertEquals(2, table.getRowCount());
	}

	@Test
	public void conditionsBlobsAndErrors() throws Exception {
		TableItem table = new TableItem();
		DbStatement dbs = table.getDbStatement();
		for (int i = 11; i <= 13; i++) {
			table.clearModifyField();
			table.setModifyFieldValue("编号", i);
			table.setModifyFieldValue("图", "p" + i);
			assertEquals(1, table.insert());
		}
		// The blob is written from the string p11, so its length is 3.
		assertEquals("3", dbs.executeValueQuery("Select Length(PIC) From DB_ITEM Where ID = 11"));
		// The in operator takes a comma-separated list, so 11 and 12 match.
		table.setQueryFieldValue("编号", "11, 12", "in");
		assertEquals(2, table.getRowCount());
		// The where text is added to the query fields, leaving only 12.
		table.setWhere("ID > 11");
		assertEquals(1, table.getRowCount());
		table.clearQueryField();
		table.clearModifyField();
		table.setModifyFieldValue("名称", "w");
		// Once the query fields are cleared, only the where text limits the update, so IDs 12 and
		// 13 are renamed.
		assertEquals(2, table.update());
		// Resetting the where text keeps it out of later operations on this table.
		table.setWhere(null);

		// 插入失败后, 保持的连接也恢复自动提交
		DbStatement held = DbResource.createSysDbConnection().createDbStatement();
		held.setAutoClose(false);
		table.setDbStatement(held);
		table.clearModifyField();
		table.setModifyFieldValue("编号", 11);
		try {
			table.insert();
			fail();
		} catch (DataIntegrityException e) {
		}
		// This insert runs on the held statement after its failed insert and is read through
		// another statement; a count of 1 shows it was committed.
		held.execute("Insert Into DB_ITEM (ID) Values (14)");
		String count = dbs.executeValueQuery("Select Count(*) From DB_ITEM Where ID = 14");
		held.close();
		assertEquals("1", count);

		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("tr"));
		try {
			// The instance initializer adds the field ids on column ID next to 编号.
			table = new TableItem() {{ appendField("ids", "ID", DbFieldType.INT); }};
			table.setModifyFieldValue("ids", 15);
			assertEquals(1, table.insert());
		} finally {
			Locale.setDefault(locale);
			dbs.execute("Delete From DB_ITEM Where ID > 10");
		}
	}

	@Test
	public void fieldTypesAndStreams() {
		// parse accepts the lower-case type name.
		assertSame(DbFieldType.BOOLEAN, DbFieldType.parse("boolean"));
		try {
			// A stream that throws on read must make setFieldStream throw.
			new DbField().setFieldStream(new InputStream() {
				public int read() throws IOException {
					throw new IOException();
				}
			});
			fail();
		} catch (Exception e) {
		}
	}
}
