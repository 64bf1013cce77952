package soja.console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

import soja.database.DbResource;
import soja.database.DbStatement;

/**
 * 控制台的 database 命令
 */
public class DatabaseTest {

	/**
	 * 在控制台中输入各行命令, 返回其输出
	 */
	private static String console(String commands) {
		InputStream in = new ByteArrayInputStream(commands.getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream oldIn = java.lang.System.in;
		PrintStream oldOut = java.lang.System.out;
		java.lang.System.setIn(in);
		java.lang.System.setOut(new PrintStream(out));
		try {
			Center.main(new String[0]);
		} finally {
			java.lang.System.setIn(oldIn);
			java.lang.System.setOut(oldOut);
		}
		return out.toString();
	}

	@Test
	public void showAndClear() throws Exception {
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		dbs.enableDataCache("DBCONSOLE", "5m");
		dbs.executeDbQuery("Select 1 From Dual");

		String out = console("show database\nclear database\nexit\n");
		assertTrue(out, out.matches("(?s).*\\d\\) key=SYS, userName=soja@[^,]*, numActive=\\d+, numIdle=\\d+.*"));
		assertTrue(out, out.contains("please login at first!"));
		assertFalse(dbs.getDataCacheStatus().isEmpty());

		out = console("login system manager\nclear database\nexit\n");
		assertTrue(out, out.contains("clear database datacache finished!"));
		assertTrue(dbs.getDataCacheStatus().isEmpty());
	}
}
