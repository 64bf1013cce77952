/*
 * Exercises DbStatement on the system connection, using table DB_STMT and procedure DB_STMT_ADD,
 * which are created once before the tests and dropped after them. Each test takes its own
 * statement from dbs() and empties the table first wherever it depends on the contents. The tests
 * cover batched and callable updates, maxRow paging that reuses bound parameters, value mapping
 * and query filters, and permission checks. They also cover exception translation into
 * DbSQLException subclasses, the shared data cache, the remote admin bean's output, row and window
 * access in DbResultSet, Burlap transfer of a result set and SQLAnalyser's splitting of clauses.
 */
package soja.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.caucho.burlap.io.BurlapInput;
import com.caucho.burlap.io.BurlapOutput;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.database.impl.DbSQLExceptionTranslatorOracle;
import soja.database.impl.DbSQLExceptionTranslatorSqlServer;
import soja.search.ExpressionSearchFilter;

/**
 * 语句、结果集、数据缓冲池与 SQL 管理 (表 DB_STMT 由测试建立和删除)
 */
public class DbStatementTest {

	/**
	 * Tests call this for every statement they need, so settings made on one statement, such as
	 * setPermission or setMaxRow, stay with that statement and do not reach the others.
	 */
	private static DbStatement dbs() throws Exception {
		return DbResource.createSysDbConnection().createDbStatement();
	}

	@BeforeClass
	public static void createTable() throws Exception {
		DbStatement dbs = dbs();
		// Dropping first lets a run start even if an earlier run left the table behind; the
		// procedure uses Or Replace for the same reason.
		dbs.execute("Drop Table If Exists DB_STMT");
		dbs.execute("Create Table DB_STMT (ID Int Primary Key, NAME VarChar(20), AMOUNT Decimal(10,2))");
		// The procedure inserts only ID and NAME, leaving AMOUNT null; queriesUpdatesAndCalls
		// calls it to add row 6.
		dbs.execute("Create Or Replace Procedure DB_STMT_ADD(p_Id In Int, p_Name In VarChar) As Begin "
				+ "Insert Into DB_STMT (ID, NAME) Values (p_Id, p_Name); End;");
	}

	@AfterClass
	public static void dropTable() throws Exception {
		// Both drops go through one execute call that takes a string array.
		dbs().execute(new String[] { "Drop Table DB_STMT", "Drop Procedure DB_STMT_ADD" });
	}

	/**
	 * Reads from the current cursor position to the end and joins the id values with spaces,
	 * trimming the last one, so an exhausted set gives an empty string; the lower-case "id"
	 * against the upper-case column relies on Row matching names without regard to case.
	 */
	private static String ids(DbResultSet rs) throws Exception {
		StringBuffer ids = new StringBuffer();
		while (rs.next()) {
			ids.append(rs.getRow().getString("id")).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void queriesUpdatesAndCalls() throws Exception {
		DbStatement dbs = dbs();
		// The tests share DB_STMT, and JUnit runs them in no fixed order, so each one that counts
		// rows empties the table first.
		dbs.execute("Delete From DB_STMT");
		List sets = new ArrayList();
		// Five parameter sets for one prepared insert; the batch call is expected to report 5
		// affected rows in total, and AMOUNT gets 1.5, 3.0 and so on up to 7.5.
		for (int i = 1; i <= 5; i++) {
			DbParameters parameters = new DbParameters();
			parameters.setInt(1, i);
			parameters.setString(2, "n" + i);
			parameters.setDouble(3, i * 1.5);
			sets.add(parameters);
		}
		assertEquals(5, dbs.executeUpdate("Insert Into DB_STMT (ID, NAME, AMOUNT) Values (?, ?, ?)", sets));
		DbParameters call = new DbParameters();
		call.setInt(1, 6);
		call.setString(2, "n6");
		dbs.executeCallable("{call DB_STMT_ADD(?, ?)}", call);
		// The update of ID 1 and the delete of ID 5 each touch one row, giving 2; the table now
		// holds IDs 1, 2, 3, 4 and 6, and row 1 is named xn1.
		assertEquals(2, dbs.executeUpdate(new String[] { "Update DB_STMT Set NAME = 'x' || NAME Where ID = 1",
				"Delete From DB_STMT Where ID = 5" }));

		// 按 maxRow 分页, 第二页沿用参数
		dbs.setMaxRow(2);
		dbs.setPstmt("Select ID, NAME From DB_STMT Where ID >= ? Order By ID");
		dbs.setInt(1, 1);
		// With maxRow 2, each executeDbQuery call on the same prepared statement and bound
		// parameter returns the next two rows: 1 2, then 3 4, then 6, since 5 is gone. getRow
		// before any next() already gives row 1, and the next() inside ids() still starts at row
		// 1.
		DbResultSet page = dbs.executeDbQuery();
		assertEquals("xn1", page.getRow().getString("name"));
		assertEquals("1 2", ids(page));
		assertEquals("3 4", ids(dbs.executeDbQuery()));
		assertEquals("6", ids(dbs.executeDbQuery()));

		// The second argument names the column whose first-row value comes back as a string.
		assertEquals("n6", dbs.executeValueQuery("Select NAME From DB_STMT Where ID = 6", "name"));

		// SQL映射与过滤器
		dbs.setMaxRow(0);
		// setShift shows the NAME value n4 as 四, and the filter keeps rows with id above 2,
		// leaving IDs 3, 4 and 6; with maxRow back at 0, all three come through, and the second of
		// them, ID 4, shows 四.
		dbs.setShift("NAME", Collections.singletonMap("n4", "四"));
		dbs.setQueryFilter(new ExpressionSearchFilter("${id > 2}"));
		DbResultSet filtered = dbs.executeDbQuery("Select ID, NAME From DB_STMT Order By ID");
		assertEquals(3, filtered.getRowCount());
		assertEquals("四", ((Row) filtered.getRows().get(1)).getString("NAME"));
	}

	@Test
	public void updateRulesAndErrors() throws Exception {
		DbStatement dbs = dbs();
		dbs.execute("Delete From DB_STMT");
		// The second insert of ID 1 breaks the primary key and must arrive as
		// DataIntegrityException.
		dbs.executeUpdate("Insert Into DB_STMT (ID) Values (1)");
		try {
			dbs.executeUpdate("Insert Into DB_STMT (ID) Values (1)");
			fail();
		} catch (DataIntegrityException e) {
		}
		try {
			dbs.executeDbQuery("Select NOSUCH From DB_STMT");
			fail();
		} catch (BadSqlGrammarException e) {
		}
		// With READ_RIGHTS the delete is refused with UnauthorizedException, yet the statement can
		// still read, and the count of 1 shows the row survived.
		dbs.setPermission(Permission.READ_RIGHTS);
		try {
			dbs.execute("Delete From DB_STMT");
			fail();
		} catch (UnauthorizedException e) {
		}
		assertEquals("1", dbs.executeValueQuery("Select Count(*) From DB_STMT"));
	}

	@Test
	public void dataCache() throws Exception {
		DbStatement dbs = dbs();
		dbs.execute("Delete From DB_STMT");
		String sql = "Select Count(*) From DB_STMT";
		// The first query stores count 0 in pool DBSTMT for five minutes; the insert through
		// another statement does not touch that entry, so the second cached query still reads 0.
		dbs.enableDataCache("DBSTMT", "5m");
		assertEquals("0", dbs.executeDbQuery(sql).getRow().getString(1));
		dbs().executeUpdate("Insert Into DB_STMT (ID) Values (1)");
		dbs.enableDataCache("DBSTMT", "5m");
		assertEquals("0", dbs.executeDbQuery(sql).getRow().getString(1));
		// 缓冲池由同一数据库的所有语句共用
		DbResource.createSysDbConnection().createDbStatement().clearDataCache("DBSTMT");
		// After clearing, a 100 ms lifetime lets the query see 1; after the next insert and a 200
		// ms wait that entry has expired, so the count 2 is read fresh.
		dbs.enableDataCache("DBSTMT", 100);
		assertEquals("1", dbs.executeDbQuery(sql).getRow().getString(1));
		dbs.executeUpdate("Insert Into DB_STMT (ID) Values (2)");
		Thread.sleep(200);
		dbs.enableDataCache("DBSTMT", 100);
		assertEquals("2", dbs.executeDbQuery(sql).getRow().getString(1));

		// 语句与参数各自的散列码都在键中
		dbs.execute(new String[] { "Delete From DB_STMT", "Insert Into DB_STMT (ID, NAME) Values (10, 'a'), (20, 'b'), (30, 'c'), (40, 'd')" });
		String below = "Select ID, NAME From DB_STMT Where NAME <> ? And ID < ";
		DbParameters b = new DbParameters(), a = new DbParameters();
		b.setString(1, "b");
		a.setString(1, "a");
		dbs.enableDataCache("DBSTMT", "5m");
		// The two queries differ in both SQL text and parameter: NAME <> 'b' with ID < 35 gives 10
		// and 30, and NAME <> 'a' with ID < 45 gives 20, 30 and 40, so the second result proves it
		// was not served from the first entry.
		assertEquals("10 30", ids(dbs.executeDbQuery(below + 35, b)));
		dbs.enableDataCache("DBSTMT", "5m");
		assertEquals("20 30 40", ids(dbs.executeDbQuery(below + 45, a)));
		// Clearing the pool leaves no cached result for later tests.
		dbs.clearDataCache("DBSTMT");
	}

	@Test
	public void remoteAdmin() throws Exception {
		dbs().execute("Delete From DB_STMT");
		// The bean runs its SQL text through the given statement and answers with an affected-row
		// message or an HTML table.
		DbRemoteAdminBean bean = new DbRemoteAdminBean();
		bean.setDbStatement(dbs());
		// The leading soja word and the trailing semicolon are accepted around the insert; the
		// value a<b later checks that cell text is HTML-escaped.
		bean.setSql("soja insert into DB_STMT (ID, NAME) values (7, 'a<b');");
		assertEquals("Record(s) affected: 1", bean.getResult());
		bean.setSql("select ID, NAME from DB_STMT");
		String html = bean.getResult();
		assertTrue(html, html.contains("<b>NAME</b>") && html.contains("<td>7</td>") && html.contains("<td>a&lt;b</td>"));
		// A drop comes back as an "Invalid SQL statement" message instead of an exception, while
		// empty SQL text throws.
		bean.setSql("drop table DB_STMT");
		assertTrue(bean.getResult().startsWith("Invalid SQL statement"));
		bean.setSql("");
		try {
			bean.getResult();
			fail();
		} catch (Exception e) {
			assertEquals("Missing SQL stetement", e.getMessage());
		}
		// 出错时也释放保持的连接
		DbConnection connection = DbResource.createSysDbConnection();
		// The active count is taken before a statement with auto-close off runs a failing query;
		// an equal count afterwards shows the bean released that connection although the query
		// threw.
		int active = connection.getNumActive();
		DbStatement held = dbs();
		held.setAutoClose(false);
		bean.setDbStatement(held);
		bean.setSql("select NOSUCH from DB_STMT");
		try {
			bean.getResult();
			fail();
		} catch (BadSqlGrammarException e) {
		}
		assertEquals(active, connection.getNumActive());
	}

	@Test
	public void metaData() throws Exception {
		DbStatement dbs = dbs();
		// The table pattern DB_STMT finds the table made in createTable; the statement is closed
		// because metadata use leaves it open.
		assertTrue(dbs.getMetaData().getTables(null, null, "DB_STMT", null).next());
		dbs.close();
	}

	@Test
	public void rowsAndWindows() throws Exception {
		DbStatement dbs = dbs();
		dbs.execute("Delete From DB_STMT");
		dbs.execute("Insert Into DB_STMT (ID, NAME, AMOUNT) Values (1, Null, 2.50), (2, 'b', 3), (3, 'c', 4)");
		// Arguments 2 and 3 keep rows 2 through 3 of the ordered result, counted from 1, so the
		// count is 2 and the first row is ID 2.
		DbResultSet rs = dbs.executeDbQuery("Select ID 编号, NAME, AMOUNT From DB_STMT Order By ID", 2, 3);
		assertEquals(2, rs.getRowCount());
		Row row = rs.getRow(); // next() 之前即为首行
		assertEquals("b", row.getString("name"));
		// Names match column aliases such as 编号, and indexes start at 1, so index 3 is AMOUNT, 3
		// for this row.
		assertEquals(2, row.getInt("编号"));
		assertEquals(3, row.getInt(3));
		// get also matches the name without regard to case.
		assertEquals("b", row.get("Name"));
		try {
			row.getString("NOSUCH");
			fail();
		} catch (NoSuchColumnException e) {
		}
		try {
			// Column 2 holds the text b, which has no int form, so the conversion throws
			// UnsupportedConversionException.
			row.getInt(2);
			fail();
		} catch (UnsupportedConversionException e) {
		}
		// executeRowQuery gives only the first row: its null NAME reads as null and AMOUNT 2.50
		// reads as 2.5.
		Row first = dbs.executeRowQuery("Select ID, NAME, AMOUNT From DB_STMT Order By ID");
		assertNull(first.getString(2));
		assertEquals(2.5f, first.getFloat(3), 0.001);

		// The first next() lands on ID 2 and the second on ID 3, the window's last row;
		// beforeFirst then rewinds to the window's own first row, ID 2, not to the table's first
		// row.
		rs.next();
		rs.next();
		assertEquals("3", rs.getRow().getString(1));
		assertTrue(!rs.next());
		rs.beforeFirst();
		assertTrue(rs.next());
		assertEquals("2", rs.getRow().getString(1));
		// init copies a window out of another result set: bounds 1 and 2 keep only ID 2, while -1
		// and 0 keep all three rows.
		DbResultSet window = new DbResultSet(null, (String) null);
		window.init(dbs.executeDbQuery("Select ID From DB_STMT Order By ID"), 1, 2);
		assertEquals("2", ids(window));
		window.init(dbs.executeDbQuery("Select ID From DB_STMT Order By ID"), -1, 0);
		assertEquals("1 2 3", ids(window));
	}

	@Test
	public void resultSetOverBurlap() throws Exception {
		// 经 Burlap 服务传出的结果集, 其各行仍可按列名读取
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Dual gives a one-row result of constants; after it is written to bytes and read back
		// with BurlapInput, the row must still resolve the lower-case name.
		new BurlapOutput(bytes).writeObject(dbs().executeDbQuery("Select 7 ID, 'x' NAME From Dual"));
		DbResultSet rs = (DbResultSet) new BurlapInput(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("x", rs.getRow().getString("name"));
	}

	@Test
	public void exceptionTranslation() {
		// The Oracle translator maps vendor code 942 to BadSqlGrammarException and SQL state 08S01
		// to CannotGetConnectionException; the SQL Server one maps code 2627 to
		// DataIntegrityException.
		assertTrue(new DbSQLExceptionTranslatorOracle().buildDbSQLException("t", new SQLException("x", null, 942), "s")
				instanceof BadSqlGrammarException);
		assertTrue(new DbSQLExceptionTranslatorOracle().buildDbSQLException("t", new SQLException("x", "08S01", 0), "s")
				instanceof CannotGetConnectionException);
		assertTrue(new DbSQLExceptionTranslatorSqlServer().buildDbSQLException("t", new SQLException("x", null, 2627), "s")
				instanceof DataIntegrityException);
		// State HY000 with code 942 matches no SQL Server rule, so a plain DbSQLException keeps
		// the code and ends its message with the parameters joined by a semicolon.
		DbSQLException other = new DbSQLExceptionTranslatorSqlServer().buildDbSQLException("t",
				new SQLException("x", "HY000", 942), new String[] { "a", "b" });
		assertEquals(DbSQLException.class, other.getClass());
		assertEquals(942, other.getErrorCode());
		assertTrue(other.getMessage().endsWith("a;b"));
	}

	@Test
	public void sqlAnalyser() {
		// The query mixes an alias without As, an As alias, a subquery column with the word where
		// inside quotes, and a Where subquery with its own Group By; the asserts check that nested
		// or quoted keywords never split a clause.
		SQLAnalyser analyser = new SQLAnalyser("Select a.ID 编号, Count(*) As CNT, (Select Max(x) From B Where y = 'where') M, NAME"
				+ " From A a Where a.ID In (Select ID From C Group By ID) Group By a.ID, NAME Having Count(*) > 1 Order By 编号");
		assertEquals("[a.ID, Count(*), (Select Max(x) From B Where y = 'where'), NAME]",
				java.util.Arrays.asList(analyser.getColumnName()).toString());
		assertEquals("[编号, CNT, M, NAME]", java.util.Arrays.asList(analyser.getColumnShowName()).toString());
		// A display name, matched without regard to case (cnt against CNT), is turned back into
		// its column expression; unknown names come back unchanged.
		assertEquals("Count(*)", analyser.replaceShowWithName("cnt"));
		assertEquals("OTHER", analyser.replaceShowWithName("OTHER"));
		assertEquals("From A a", analyser.getFrom());
		assertEquals("Where a.ID In (Select ID From C Group By ID)", analyser.getWhere());
		assertEquals("Group By a.ID, NAME", analyser.getGroupBy());
		assertEquals("Having Count(*) > 1", analyser.getHaving());
		assertEquals("Order By 编号", analyser.getOrderBy());
		// A clause that is absent comes back as an empty string.
		assertEquals("", new SQLAnalyser("Select * From A").getWhere());
	}
}
