/*
 * Fills the data cache with one cached query, then runs console commands through CenterTest.run.
 * It checks that show database lists the SYS pool with its counts, and that clear database is
 * refused before login and leaves the cache intact. After login, clear database must empty the
 * cache.
 */
package soja.console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import soja.database.DbResource;
import soja.database.DbStatement;

/**
 * 控制台的 database 命令
 */
public class DatabaseTest {

	@Test
	public void showAndClear() throws Exception {
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		dbs.enableDataCache("DBCONSOLE", "5m");
		dbs.executeDbQuery("Select 1 From Dual");

		String out = CenterTest.run("show database\nclear database\nexit\n");
		assertTrue(out, out.matches("(?s).*\\d\\) key=SYS, userName=soja@[^,]*, numActive=\\d+, numIdle=\\d+.*"));
		assertTrue(out, out.contains("please login at first!"));
		assertFalse(dbs.getDataCacheStatus().isEmpty());

		out = CenterTest.run("login system manager\nclear database\nexit\n");
		assertTrue(out, out.contains("clear database datacache finished!"));
		assertTrue(dbs.getDataCacheStatus().isEmpty());
	}
}
