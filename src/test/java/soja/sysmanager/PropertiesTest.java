/*
 * Tests user and office properties. Values set through PropertiesManager and through the User and
 * Office objects reach the same stored values. A 1001-character value is refused and the old value
 * kept. Only the owner may touch user properties, and setting office properties needs DBA rights.
 * SYS2 data is removed after the class.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.Test;

import soja.base.UnauthorizedException;

/**
 * 用户和单位的属性
 */
public class PropertiesTest {

	@AfterClass
	public static void tearDown() throws Exception {
		TestPassports.cleanUp("SYS2");
	}

	@Test
	public void userProperties() throws Exception {
		Authorization auth = TestPassports.user("SYS2PU");
		User user = auth.getUser();
		PropertiesManager props = SysManagerFactory.getInstance(auth).getPropertiesManager();

		props.setUserProperty(user, "sys2.a", "1");
		user.setUserProperty("sys2.b", "2");
		// Setting an existing name replaces its value.
		props.setUserProperty(user, "sys2.a", "3");
		assertEquals("3", user.getUserProperty("sys2.a"));
		assertEquals("2", props.getUserProperty(user, "sys2.b"));
		try {
			props.setUserProperty(user, "sys2.b", "x".repeat(1001));
			fail("too long value saved");
		} catch (UnauthorizedException e) {
		}
		assertEquals("2", props.getUserProperty(user, "sys2.b"));

		// "sys2.%" matches by pattern: both sys2.a and sys2.b become 9, and the count stays 2.
		props.setUserProperties(user, "sys2.%", "9");
		assertEquals(2, props.getUserProperties(user).size());
		assertEquals("9", props.getUserProperties(user).getProperty("sys2.b"));
		// Removes every property of the user, which the User object then shows too.
		props.deleteUserProperties(user);
		assertTrue(user.getUserProperties().isEmpty());
	}

	@Test
	public void officeProperties() throws Exception {
		SysManagerFactory admin = SysManagerFactory.getInstance(TestPassports.authorize("ADMIN"));
		PropertiesManager props = admin.getPropertiesManager();
		Office office = admin.getOfficeManager().createOffice("01", "SYS2PO", "属性单位");

		office.setOfficeProperty("sys2.x", "1");
		props.setOfficeProperty(office, "sys2.y", "2");
		assertEquals("1", props.getOfficeProperty(office, "sys2.x"));
		assertEquals("2", office.getOfficeProperty("sys2.y"));
		try {
			props.setOfficeProperty(office, "sys2.y", "x".repeat(1001));
			fail("too long value saved");
		} catch (UnauthorizedException e) {
		}
		assertEquals("2", office.getOfficeProperty("sys2.y"));

		// The exact name changes only sys2.x, so sys2.y keeps 2.
		props.setOfficeProperties(office, "sys2.x", "5");
		assertEquals("5", office.getOfficeProperties().getProperty("sys2.x"));
		assertEquals("2", office.getOfficeProperties().getProperty("sys2.y"));
		props.deleteOfficeProperties(office);
		assertNull(props.getOfficeProperty(office, "sys2.y"));
	}

	@Test
	public void rightsOnOthersProperties() throws Exception {
		Authorization auth = TestPassports.user("SYS2PV");
		PropertiesManager props = SysManagerFactory.getInstance(auth).getPropertiesManager();
		Authorization admin = TestPassports.authorize("ADMIN");
		try {
			props.setUserProperty(admin.getUser(), "sys2.z", "1");
			fail("other user's property set");
		} catch (UnauthorizedException e) {
		}
		try {
			props.getUserProperties(admin.getUser());
			fail("other user's properties read");
		} catch (UnauthorizedException e) {
		}
		// A plain user may not set properties even of their own office.
		try {
			props.setOfficeProperty(auth.getUser().getOffice(), "sys2.z", "1");
			fail("own office property set without DBA rights");
		} catch (UnauthorizedException e) {
		}
		// The refused set above stored nothing.
		assertEquals(null, SysManagerFactory.getInstance(admin).getPropertiesManager().getUserProperty(admin.getUser(), "sys2.z"));
	}
}
