/*
 * Tests create, read, update and delete for broadcasts and home-page layouts through managers from
 * SysManagerFactory. It also checks who may change them. Another plain user may neither delete a
 * user's broadcast nor insert one in that user's name, but ADMIN may delete it. A user without
 * system rights may not delete a layout. User ids and titles start with "SYS2", the prefix cleaned
 * up after the class.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import soja.base.UnauthorizedException;

/**
 * 公告与主页布局
 */
public class BroadcastLayoutTest {

	@AfterClass
	public static void tearDown() throws Exception {
		TestPassports.cleanUp("SYS2");
	}

	@Test
	public void broadcasts() throws Exception {
		Authorization auth = TestPassports.user("SYS2BU");
		BroadcastManager broadcasts = SysManagerFactory.getInstance(auth).getBroadcastManager();
		// Both boolean arguments are true here, and isTop reads back true.
		broadcasts.insertBroadcast(auth.getUser(), "通知", "SYS2标题", "内容", "b.jsp", "_blank", true, true);

		Broadcast broadcast = broadcast(broadcasts.getBroadcasts(), "SYS2标题");
		assertEquals("通知", broadcast.getType());
		assertEquals("内容", broadcast.getText());
		assertEquals("b.jsp", broadcast.getUrl());
		assertEquals("_blank", broadcast.getTarget());
		assertTrue(broadcast.isTop());
		assertEquals("SYS2BU", broadcast.getUser().getUserId());
		assertNotNull(broadcast.getBuildDate());

		// The update passes false for both flags. Afterwards the title is gone from getBroadcasts,
		// but getBroadcast by id still finds it with isUsed false.
		broadcasts.updateBroadcast(broadcasts.getBroadcast(broadcast.getId()), "公告", "SYS2标题", "新内容", null, null, false, false);
		assertNull(broadcast(broadcasts.getBroadcasts(), "SYS2标题"));
		Broadcast changed = broadcasts.getBroadcast(broadcast.getId());
		assertEquals("新内容", changed.getText());
		assertFalse(changed.isUsed());

		// 只有本人或系统管理员才能修改和删除
		BroadcastManager other = SysManagerFactory.getInstance(TestPassports.user("SYS2BV")).getBroadcastManager();
		try {
			other.deleteBroadcast(changed);
			fail("another user's broadcast deleted");
		} catch (UnauthorizedException e) {
		}
		try {
			// SYS2BV tries to insert with SYS2BU's user as the author.
			other.insertBroadcast(auth.getUser(), "通知", "SYS2冒名", null, null, null, false, true);
			fail("broadcast inserted in another user's name");
		} catch (UnauthorizedException e) {
		}
		// ADMIN's delete succeeds, and getBroadcast then returns null instead of throwing.
		SysManagerFactory.getInstance(TestPassports.authorize("ADMIN")).getBroadcastManager().deleteBroadcast(changed);
		assertNull(broadcasts.getBroadcast(broadcast.getId()));
	}

	@Test
	public void layouts() throws Exception {
		LayoutManager layouts = SysManagerFactory.getInstance(TestPassports.authorize("ADMIN")).getLayoutManager();
		// Read back by the getters: the second number is the start row, the third the start
		// column, the fifth the column span, then width "50%", height "100", class "cls", the used
		// flag and setup URL "set.jsp".
		layouts.insertLayout("SYS2布局", 1, 2, 1, 3, "50%", "100", "box", "cls", true, "set.jsp");
		Layout layout = null;
		// Scans the whole list and keeps the last layout whose title matches.
		for (Iterator it = layouts.getLayouts().iterator(); it.hasNext();) {
			Layout l = (Layout) it.next();
			if (l.getTitle().equals("SYS2布局")) {
				layout = l;
			}
		}
		assertEquals(2, layout.getStartCol());
		assertEquals(3, layout.getColSpan());
		assertEquals("50%", layout.getWidth());
		assertEquals("cls", layout.getClassName());
		assertEquals("set.jsp", layout.getSetupUrl());
		assertTrue(layout.isUsed());

		// The second argument is now 2, and getStartRow returns it; height becomes "200" and the
		// used flag false.
		layouts.updateLayout(layout, "SYS2布局二", 2, 1, 1, 1, "30%", "200", null, null, false, null);
		Layout changed = layouts.getLayout(layout.getId());
		assertEquals("SYS2布局二", changed.getTitle());
		assertEquals(2, changed.getStartRow());
		assertEquals("200", changed.getHeight());
		assertFalse(changed.isUsed());

		try {
			SysManagerFactory.getInstance(TestPassports.user("SYS2LU")).getLayoutManager().deleteLayout(changed);
			fail("layout deleted by a user without system rights");
		} catch (UnauthorizedException e) {
		}
		// Once deleted, getLayout throws UnauthorizedException, unlike getBroadcast, which returns
		// null.
		layouts.deleteLayout(changed);
		try {
			layouts.getLayout(layout.getId());
			fail("deleted layout found");
		} catch (UnauthorizedException e) {
		}
	}

	/**
	 * A linear search by exact title returns the first match or null; the check after the update
	 * relies on the null.
	 */
	private static Broadcast broadcast(List broadcasts, String title) {
		for (Iterator it = broadcasts.iterator(); it.hasNext();) {
			Broadcast broadcast = (Broadcast) it.next();
			if (broadcast.getTitle().equals(title)) {
				return broadcast;
			}
		}
		return null;
	}
}
