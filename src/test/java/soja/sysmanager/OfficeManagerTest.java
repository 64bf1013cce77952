/*
 * Tests OfficeManager as ADMIN: creating, finding, renaming and moving offices, linking users and
 * systems, and deleting. A child's id is its parent id plus a two-digit sequence number. Moving an
 * office renumbers it under the new parent, and a deleted office's id is given to the next new
 * office. Codes use the SYS1O prefix, cleaned before and after the class.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OfficeManagerTest {

	private static Authorization admin;
	private static OfficeManager officeManager;

	@BeforeClass
	public static void setUp() throws Exception {
		TestPassports.cleanUp("SYS1O");
		admin = TestPassports.authorize("ADMIN");
		officeManager = SysManagerFactory.getInstance(admin).getOfficeManager();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestPassports.cleanUp("SYS1O");
	}

	@Test
	public void offices() throws Exception {
		Office a = officeManager.createOffice("01", "SYS1OA", "单位A");
		Office b = officeManager.createOffice("01", "SYS1OB", "单位B");
		assertEquals("单位A", officeManager.getOffice(a.getOfficeId()).getOfficeName());
		assertEquals(a.getOfficeId(), officeManager.getOfficeByCode("SYS1OA").getOfficeId());
		assertTrue(ids(officeManager.getOffices()).contains(b.getOfficeId()));
		Office top = officeManager.getOffice("01");
		assertTrue(ids(officeManager.getSubOffices(top)).contains(a.getOfficeId()));
		assertTrue(ids(officeManager.getDirectSubOffices(top)).contains(b.getOfficeId()));
		// Codes are unique; reusing SYS1OA throws OfficeAlreadyExistsException.
		try {
			officeManager.createOffice("01", "SYS1OA", "单位C");
			fail("duplicate code taken");
		} catch (OfficeAlreadyExistsException e) {
		}

		a = officeManager.getOffice(a.getOfficeId());
		// The name is read back HTML-escaped from getOfficeName, while toString later returns the
		// raw text.
		a.setOfficeName("R&D <lab>");
		a.setOfficeCode("SYS1OA2");
		assertEquals("R&amp;D &lt;lab&gt;", officeManager.getOfficeByCode("SYS1OA2").getOfficeName());

		User user = SysManagerFactory.getInstance(admin).getUserManager().createUser("SYS1OU", "用户", "secret99", a);
		assertEquals(a.getOfficeId(), officeManager.getOffice(user).getOfficeId());
		// Moving a under b, which has no children, makes it b's first child, so its id becomes b's
		// id plus "01".
		assertTrue(officeManager.setOfficeParent(a, b, 1));
		// Looked up again by code because the old object holds the id from before the move.
		a = officeManager.getOfficeByCode("SYS1OA2");
		assertEquals(b.getOfficeId() + "01", a.getOfficeId());
		assertEquals("R&D <lab>", a.toString());
		// The user moves with its office, so the user's office id changes too.
		assertEquals(a.getOfficeId(), officeManager.getOffice(user).getOfficeId());
		assertTrue(a.revokeUser(user));
		assertTrue(b.assignUser(user));
		assertEquals(b.getOfficeId(), officeManager.getOffice(user).getOfficeId());

		// Revoking ADMIN's system hides a from getOffices, while getOfficesOutside still lists it.
		assertTrue(officeManager.revokeSystem(a, admin.getSystemId()));
		assertFalse(ids(officeManager.getOffices()).contains(a.getOfficeId()));
		assertTrue(ids(officeManager.getOfficesOutside()).contains(a.getOfficeId()));
		assertTrue(officeManager.assignSystem(a, "SYS1OSYS"));
		assertTrue(officeManager.revokeSystem(a, "SYS1OSYS"));

		// Lookup of a deleted office throws OfficeNotFoundException.
		officeManager.deleteOffice(a);
		try {
			officeManager.getOffice(a.getOfficeId());
			fail("deleted office found");
		} catch (OfficeNotFoundException e) {
		}
	}

	@Test
	public void officeIdLevels() throws Exception {
		Office p = officeManager.createOffice("01", "SYS1OP", "上级");
		Office c1 = officeManager.createOffice(p.getOfficeId(), "SYS1OC1", "下级1");
		Office c2 = officeManager.createOffice(p.getOfficeId(), "SYS1OC2", "下级2");
		// A child of "01" is level 2 and its child level 3; each level adds two digits to the id.
		assertEquals(2, p.getOfficeLevel());
		assertEquals(p.getOfficeId() + "01", c1.getOfficeId());
		assertEquals(p.getOfficeId() + "02", c2.getOfficeId());
		assertEquals(3, c2.getOfficeLevel());
		assertEquals(p.getOfficeId(), c2.getOfficeParent().getOfficeId());
		// 下级单位没有用户时, 其Id也已占用
		Office m = officeManager.createOffice("01", "SYS1OM", "移入");
		assertTrue(officeManager.setOfficeParent(m, p, 1));
		assertEquals(p.getOfficeId() + "03", officeManager.getOfficeByCode("SYS1OM").getOfficeId());
		assertNull(officeManager.getOffice("01").getOfficeParent());
		try {
			// An office that still has sub-offices cannot be deleted.
			officeManager.deleteOffice(p);
			fail("office with sub-offices deleted");
		} catch (soja.base.UnauthorizedException e) {
		}
	}

	@Test
	public void newOfficeGetsNoPropertiesOfDeletedOne() throws Exception {
		Office x = officeManager.createOffice("01", "SYS1OX", "X");
		x.setOfficeProperty("SYS1OPROP", "x");
		officeManager.deleteOffice(x);
		Office y = officeManager.createOffice("01", "SYS1OY", "Y");
		// y reuses x's freed id, but x's property must not carry over to it.
		assertEquals(x.getOfficeId(), y.getOfficeId());
		assertNull(y.getOfficeProperty("SYS1OPROP"));
	}

	/**
	 * Collects office ids so that membership can be checked with contains.
	 */
	private static List ids(List offices) {
		List ids = new java.util.ArrayList();
		for (Iterator it = offices.iterator(); it.hasNext();) {
			ids.add(((Office) it.next()).getOfficeId());
		}
		return ids;
	}
}
