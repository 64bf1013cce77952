/*
 * Tests PassportFactory and AuthorizationFactory with the system from TestPassports. Anonymous
 * passports work and can be rebuilt from their key string. Authorization needs both the system
 * assignment and an office. The SYS1P users are removed after the class.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.Test;

import soja.base.Permission;
import soja.base.UnauthorizedException;

public class PassportTest {

	@AfterClass
	public static void cleanUp() throws Exception {
		TestPassports.cleanUp("SYS1P");
	}

	@Test
	public void passports() throws Exception {
		SystemInfo sys = TestPassports.systemInfo();
		// 具名用户在许可检查处被拒绝, 口令正确也一样
		refused(sys, "ADMIN", "admin", null);
		refused(sys, "SYS1PNOBODY", "x", null);

		Passport anonymous = PassportFactory.getAnonymousPassport(sys, null, null);
		assertTrue(anonymous.getUser().isAnonymous());

		// The key string rebuilds an anonymous passport when the last argument is null; with
		// "other" there the result is null.
		Passport again = PassportFactory.getPassport(sys, anonymous.getKeyStr(), null, null);
		assertTrue(again.getUser().isAnonymous());
		assertNull(PassportFactory.getPassport(sys, anonymous.getKeyStr(), null, "other"));
	}

	@Test
	public void anonymousAuthorization() throws Exception {
		Passport anonymous = PassportFactory.getAnonymousPassport(TestPassports.systemInfo(), "p1", null);
		Authorization authorization = AuthorizationFactory.getAuthorization(TestPassports.systemInfo(), anonymous);
		// The anonymous user belongs to top office "01".
		assertEquals("01", authorization.getUser().getOffice().getOfficeId());
	}

	@Test
	public void licenceRefusesAnyPassportWithSession() throws Exception {
		// 有会话的匿名通行证也要经过许可检查
		refused(TestPassports.systemInfo(), null, null, "ServerName=localhost,ServerPort=8080");
	}

	@Test
	public void authorization() throws Exception {
		Authorization admin = TestPassports.authorize("ADMIN");
		assertEquals("ADMIN", admin.getUser().getUserId());
		assertEquals("01", admin.getUser().getOffice().getOfficeId());
		assertTrue(admin.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS));

		SysManagerFactory factory = SysManagerFactory.getInstance(admin);
		UserManager userManager = factory.getUserManager();
		Office top = factory.getOfficeManager().getOffice("01");
		// A user created in the top office authorizes with office "01".
		User user = userManager.createUser("SYS1PA", "Test", "secret99", top);
		assertEquals("01", TestPassports.authorize("SYS1PA").getUser().getOffice().getOfficeId());

		// Without the system assignment authorization is refused. After the system is reassigned,
		// taking the user out of its office refuses it again.
		userManager.revokeSystem(user, admin.getSystemInfo());
		refusedAuthorization("SYS1PA");
		userManager.assignSystem(user, admin.getSystemInfo());
		top.revokeUser(user);
		refusedAuthorization("SYS1PA");
	}

	/**
	 * A null userId asks for an anonymous passport instead of a named one.
	 */
	private static void refused(SystemInfo sys, String userId, String password, String sessionId) {
		try {
			if (userId == null) {
				PassportFactory.getAnonymousPassport(sys, null, sessionId);
			} else {
				PassportFactory.getPassport(sys, userId, password, null, sessionId);
			}
			fail("passport given");
		} catch (UnauthorizedException e) {
		}
	}

	private static void refusedAuthorization(String userId) throws Exception {
		try {
			TestPassports.authorize(userId);
			fail("authorization given");
		} catch (UnauthorizedException e) {
		}
	}
}
