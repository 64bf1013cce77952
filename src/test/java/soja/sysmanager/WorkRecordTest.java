/*
 * Checks that creating a user and an office under ADMIN leaves work records, and that
 * createWorkRecord files a SPECIAL record for the given user. The cleanup method carries both
 * @BeforeClass and @AfterClass, so "SYS2" rows are removed before the class runs and after it.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import soja.database.DbResultSet;

/**
 * 工作记录
 */
public class WorkRecordTest {

	@BeforeClass
	@AfterClass
	public static void tearDown() throws Exception {
		TestPassports.cleanUp("SYS2");
	}

	@Test
	public void workRecords() throws Exception {
		Authorization admin = TestPassports.authorize("ADMIN");
		SysManagerFactory factory = SysManagerFactory.getInstance(admin);
		User user = factory.getUserManager().createUser("SYS2W1", "记录用户", "secret99", factory.getOfficeManager().getOffice("01"));
		factory.getOfficeManager().createOffice("01", "SYS2WO", "记录单位");
		WorkRecordManager records = factory.getWorkRecordManager();
		assertTrue(records.createWorkRecord(admin.getSystemInfo(), user, WorkRecordFlag.SPECIAL, "SYS2W 特殊"));

		DbResultSet byAdmin = records.getWorkRecords(admin.getUser(), "SYS2W");
		assertEquals(2, byAdmin.getRowCount());
		assertTrue(byAdmin.next());
		// The two details are joined before searching, so the check holds whichever order the rows
		// come back in.
		String details = byAdmin.getRow().getString("信息");
		assertTrue(byAdmin.next());
		details += byAdmin.getRow().getString("信息");
		assertTrue(details.contains("建立用户 SYS2W1/记录用户"));
		assertTrue(details.contains("新增单位 SYS2WO/记录单位"));
		assertEquals(WorkRecordFlag.SPECIAL.getValue(), byAdmin.getRow().getString("标志"));

		DbResultSet byUser = records.getWorkRecords(user, "特殊");
		// Searching the user's records for "特殊" finds only the special record.
		assertEquals(1, byUser.getRowCount());
		assertTrue(byUser.next());
		assertEquals("SYS2W 特殊", byUser.getRow().getString("信息"));
	}
}
