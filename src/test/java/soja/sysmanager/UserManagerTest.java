/*
 * Exercises user management through an administrator's authorization: setUp authorizes "ADMIN" and
 * stores that authorization, its factory's user manager and office "01" in static fields shared by
 * every test. TestPassports.cleanUp is called with "SYS1U", the text that begins every user id the
 * tests use, once before and once after the class runs. The tests cover the create, read, update
 * and delete cycle, moving a user out of the admin's system and back, refusals of duplicate or
 * badly formed ids and of callers without rights, and that a failed system assignment leaves no
 * user behind. Each test works on its own user id, so they do not depend on each other's records.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.impl.UserManagerImpl;

public class UserManagerTest {

	private static Authorization admin;
	private static UserManager userManager;
	private static Office top;

	@BeforeClass
	public static void setUp() throws Exception {
		TestPassports.cleanUp("SYS1U");
		admin = TestPassports.authorize("ADMIN");
		SysManagerFactory factory = SysManagerFactory.getInstance(admin);
		userManager = factory.getUserManager();
		top = factory.getOfficeManager().getOffice("01");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestPassports.cleanUp("SYS1U");
	}

	@Test
	public void users() throws Exception {
		// The id is given in lower case but comes back upper-cased, so every later lookup uses
		// "SYS1UA".
		User user = userManager.createUser("sys1ua", "用户A", "secret99", top);
		assertEquals("SYS1UA", user.getUserId());
		// Creation also writes a work record, looked up under the admin user for the new id;
		// next() returning true shows at least one record exists.
		assertTrue(SysManagerFactory.getInstance(admin).getWorkRecordManager()
			.getWorkRecords(admin.getUser(), "SYS1UA").next());

		user = userManager.getUser("SYS1UA");
		assertEquals("用户A", user.getUserName());
		assertEquals("01", user.getOffice().getOfficeId());
		assertTrue(ids(userManager.getUsers()).contains("SYS1UA"));
		assertTrue(ids(userManager.getUsers(top)).contains("SYS1UA"));

		userManager.updateUserName(user, "用户B");
		assertEquals("用户B", userManager.getUser("SYS1UA").getUserName());
		// A five-character password is refused with UnauthorizedException, while the
		// eight-character "secret77" below is accepted.
		try {
			userManager.updateUserPassword(user, "short");
			fail("short password taken");
		} catch (UnauthorizedException e) {
		}
		userManager.updateUserPassword(user, "secret77");
		assertTrue(SysManagerConfig.getUserExtractor().checkPassword(user, "secret77"));
		userManager.updateUserPermission(user, Permission.DBA_RIGHTS);
		assertTrue(userManager.getUser("SYS1UA").getPermission().hasAdvanced(Permission.DBA_RIGHTS));

		// Revoking the admin's system moves the user outside it: it then shows in getUsersOutside
		// and getUserOutside and drops out of getUsers, until assignSystem brings it back.
		assertTrue(userManager.revokeSystem(user, admin.getSystemInfo()));
		assertTrue(ids(userManager.getUsersOutside()).contains("SYS1UA"));
		assertFalse(ids(userManager.getUsers()).contains("SYS1UA"));
		assertEquals("SYS1UA", userManager.getUserOutside("SYS1UA").getUserId());
		// 系统内的用户和没有的用户都不在系统外; 不给系统时列出不在任何系统中的用户
		for (String id : new String[] { "ADMIN", "SYS1UX" }) {
			try {
				userManager.getUserOutside(id);
				fail(id + " found outside");
			} catch (UserNotFoundException e) {
			}
		}
		assertTrue(ids(SysManagerConfig.getUserExtractor().getUsersOutside(null)).contains("SYS1UA"));
		assertTrue(userManager.assignSystem(user, admin.getSystemInfo()));
		assertTrue(ids(userManager.getUsers()).contains("SYS1UA"));

		// The user is fetched again before deletion, so the delete works on the stored record
		// rather than the object used above.
		userManager.deleteUser(userManager.getUser("SYS1UA"));
		try {
			userManager.getUser("SYS1UA");
			fail("deleted user found");
		} catch (UserNotFoundException e) {
		}
	}

	@Test
	public void permissionShowsOnSameUser() throws Exception {
		User user = userManager.createUser("SYS1UC", "用户C", "secret99", top);
		// Setting the permission on the returned object is enough for isSystemUser on that same
		// object, without calling updateUserPermission.
		user.setPermission(Permission.SYSTEM_RIGHTS);
		assertTrue(user.isSystemUser());
	}

	@Test
	public void createRefusals() throws Exception {
		userManager.createUser("SYS1UB", "用户B", "secret99", top);
		try {
			userManager.createUser("SYS1UB", "用户B", "secret99", top);
			fail("duplicate user created");
		} catch (UserAlreadyExistsException e) {
		}
		// Ids containing a space or a dot are refused with UnauthorizedException rather than
		// created.
		refused("SYS1U C");
		refused("SYS1U.C");
		// 新用户只有 DATA_RIGHTS, 不能删除用户
		try {
			SysManagerFactory.getInstance(TestPassports.authorize("SYS1UB")).getUserManager().deleteUser(admin.getUser());
			fail("user deleted without rights");
		} catch (UnauthorizedException e) {
		}
	}

	@Test
	public void userProxyNeedsSystemRights() throws Exception {
		userManager.createUser("SYS1UF", "用户F", "secret99", top);
		// Both calls go through user objects fetched by the SYS1UE manager, so the rights checked
		// are that caller's; each must throw, and the final check shows SYS1UF is still in the
		// admin's system.
		UserManager own = SysManagerFactory.getInstance(TestPassports.user("SYS1UE")).getUserManager();
		try {
			own.getUser("SYS1UE").assignSystem(admin.getSystemInfo());
			fail("system assigned without rights");
		} catch (UnauthorizedException e) {
		}
		try {
			own.getUser("SYS1UF").revokeSystem(admin.getSystemInfo());
			fail("system revoked without rights");
		} catch (UnauthorizedException e) {
		}
		assertTrue(ids(userManager.getUsers()).contains("SYS1UF"));
	}

	@Test
	public void failedSystemAssignmentLeavesNoUser() throws Exception {
		// A fresh manager has its private userSystem field cleared through reflection, so the
		// system assignment step inside createUser fails.
		UserManagerImpl manager = new UserManagerImpl(SysManagerFactory.getInstance(admin));
		Field userSystem = UserManagerImpl.class.getDeclaredField("userSystem");
		userSystem.setAccessible(true);
		userSystem.set(manager, null);
		try {
			manager.createUser("SYS1UG", "用户G", "secret99", top);
			fail("user created without a UserSystem");
		} catch (UnauthorizedException e) {
		}
		// Creating SYS1UG again must succeed; a user left behind by the failed attempt would raise
		// UserAlreadyExistsException here, as createRefusals shows for duplicates.
		userManager.createUser("SYS1UG", "用户G", "secret99", top);
	}

	private static void refused(String userId) throws Exception {
		try {
			userManager.createUser(userId, "x", "secret99", top);
			fail("user " + userId + " created");
		} catch (UnauthorizedException e) {
		}
	}

	/**
	 * Maps a raw list of User objects to their ids, so the tests can check membership with
	 * contains.
	 */
	private static List ids(List users) {
		List ids = new java.util.ArrayList();
		for (Iterator it = users.iterator(); it.hasNext();) {
			ids.add(((User) it.next()).getUserId());
		}
		return ids;
	}
}
