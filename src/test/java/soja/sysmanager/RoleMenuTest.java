/*
 * Tests RoleManager, MenuManager and PermissionsManager. ADMIN creates, changes, lists and deletes
 * roles and menus, and ties roles to users and menus with a Permission each. A user's rights on a
 * menu come from the roles that link the two. The plain user created in setUp sees only roles
 * given to them and is refused every change. Data uses the SYS2 prefix and is cleaned before and
 * after the class.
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

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;

/**
 * 角色、菜单及权限
 */
public class RoleMenuTest {

	private static SysManagerFactory admin;
	/**
	 * Shared across tests; roles given to it in one test remain unless that test removes them.
	 */
	private static Authorization userAuth;

	@BeforeClass
	public static void setUp() throws Exception {
		TestPassports.cleanUp("SYS2");
		admin = SysManagerFactory.getInstance(TestPassports.authorize("ADMIN"));
		userAuth = TestPassports.user("SYS2RU");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestPassports.cleanUp("SYS2");
	}

	@Test
	public void roles() throws Exception {
		RoleManager roles = admin.getRoleManager();
		// The last argument is what getOrderId returns, "8" after the set below.
		roles.createRole("SYS2R1", "角色一", "说明", "9");
		try {
			roles.createRole("SYS2R1", "again", null, null);
			fail("duplicate role");
		} catch (RoleAlreadyExistsException e) {
		}
		roles.getRole("SYS2R1").set("新角色", "新说明", "8");
		Role role = roles.getRole("SYS2R1");
		assertEquals("新角色", role.getRoleName());
		assertEquals("8", role.getOrderId());

		// 系统管理员看到所有角色, 普通用户只看到自己的角色
		assertTrue(ids(roles.getRoles(null)).contains("SYS2R1"));
		SysManagerFactory user = SysManagerFactory.getInstance(userAuth);
		assertFalse(ids(user.getRoleManager().getRoles(userAuth.getUser())).contains("SYS2R1"));
		// After SYS2R1 is given with DATA_RIGHTS it must be the only role the user sees, so the
		// joined ids equal "SYS2R1" exactly.
		admin.getPermissionsManager().setUserRole(userAuth.getUser(), role, Permission.DATA_RIGHTS);
		assertEquals("SYS2R1", ids(user.getRoleManager().getRoles(userAuth.getUser())));

		assertTrue(roles.deleteRole("SYS2R1"));
		try {
			roles.getRole("SYS2R1");
			fail("deleted role found");
		} catch (RoleNotFoundException e) {
		}
		// Deleting the role also removes it from the user, leaving the empty string.
		assertEquals("", ids(user.getRoleManager().getRoles(userAuth.getUser())));
	}

	@Test
	public void menus() throws Exception {
		MenuManager menus = admin.getMenuManager();
		Menu main = menus.getMainMenu();
		// m1 under main has READ_RIGHTS as its default permission; m2 under m1 has none, and
		// getPermission returns null for it.
		Menu m1 = menus.createMenu("SYS2M1", "main", "菜单一", "01", "MENU", null, "1F", Permission.READ_RIGHTS);
		menus.createMenu("SYS2M2", "SYS2M1", "菜单二", "02", "URL", "a.jsp", "1F", null);

		assertEquals("main", menus.getMenu("SYS2M1").getParentMenu().getMenuId());
		assertTrue(menuIds(main.getSubMenus()).contains("SYS2M1"));
		Menu m2 = (Menu) m1.getSubMenus().get(0);
		assertEquals("SYS2M2", m2.getMenuId());
		// A child of main's child is level 2.
		assertEquals(2, m2.getLevel());
		assertNull(m2.getPermission());
		assertEquals("SYS2M1", m2.getParentMenu().getMenuId());

		// The same arguments as createMenu without the id; the parent stays SYS2M1.
		menus.getMenu("SYS2M2").set("SYS2M1", "改名", "03", "URL", "b.jsp", "0D", Permission.DATA_RIGHTS);
		Menu changed = menus.getMenu("SYS2M2");
		assertEquals("改名", changed.getMenuName());
		assertEquals("b.jsp", changed.getOperatorLink());
		assertEquals(Permission.DATA_RIGHTS, changed.getPermission());

		Role role = admin.getRoleManager().createRole("SYS2R2", "菜单角色", null, "1");
		assertTrue(menus.setRoles(m1, new String[] { "SYS2R2" }));
		assertEquals("SYS2R2", ((Role) menus.getRoles("SYS2M1").get(0)).getRoleId());
		assertEquals("SYS2M1", menuIds(menus.getMenus(role)));
		// 设置角色时取菜单的默认权限
		assertEquals(Permission.READ_RIGHTS, admin.getPermissionsManager().getMenuRole(m1, role));

		// Deletes the changed child menu, after which lookup throws MenuNotFoundException.
		assertTrue(menus.deleteMenu(changed));
		try {
			menus.getMenu("SYS2M2");
			fail("deleted menu found");
		} catch (MenuNotFoundException e) {
		}
	}

	@Test
	public void deletingMenuKeepsRoleOtherMenus() throws Exception {
		MenuManager menus = admin.getMenuManager();
		Menu a = menus.createMenu("SYS2M7", "main", "A", "07", "MENU", null, "1F", null);
		Menu b = menus.createMenu("SYS2M8", "main", "B", "08", "MENU", null, "1F", null);
		Role role = admin.getRoleManager().createRole("SYS2R7", "七", null, "7");
		// Both menus are linked to one role; deleting one must keep the role's link to the other.
		assertTrue(menus.setRoles(a, new String[] { "SYS2R7" }) && menus.setRoles(b, new String[] { "SYS2R7" }));
		assertTrue(menus.deleteMenu(a));
		assertEquals("SYS2M8", menuIds(menus.getMenus(role)));
	}

	@Test
	public void permissions() throws Exception {
		PermissionsManager perms = admin.getPermissionsManager();
		User user = userAuth.getUser();
		Role r3 = admin.getRoleManager().createRole("SYS2R3", "三", null, "3");
		Role r4 = admin.getRoleManager().createRole("SYS2R4", "四", null, "4");
		Menu menu = admin.getMenuManager().createMenu("SYS2M3", "main", "菜单三", "03", "MENU", null, "1F", null);

		// Permissions are compared with equals, so a new Permission("2", "A") matches the stored
		// one.
		assertTrue(perms.setUserRole(user, r3, new Permission("2", "A")));
		assertEquals(new Permission("2", "A"), perms.getUserRole(user, r3));
		Permissions userRoles = new Permissions();
		userRoles.setPermission("SYS2R3", Permission.READ_RIGHTS);
		userRoles.setPermission("SYS2R4", Permission.DATA_RIGHTS);
		// Gives both roles at once: SYS2R3 with READ_RIGHTS and SYS2R4 with DATA_RIGHTS.
		assertTrue(perms.setUserRoles(user, userRoles));
		assertEquals(Permission.DATA_RIGHTS, perms.getUserRoles(user).getPermission("SYS2R4"));

		// No role links the user to the menu yet, so the result is NONE_RIGHTS.
		assertEquals(Permission.NONE_RIGHTS, perms.getUserMenu(user, menu));
		assertTrue(perms.setMenuRole(menu, r3, new Permission("1", "B")));
		Permissions menuRoles = new Permissions();
		menuRoles.setPermission("SYS2R3", new Permission("1", "B"));
		menuRoles.setPermission("SYS2R4", new Permission("1", "C"));
		// The menu now holds both roles, hence two ids below.
		assertTrue(perms.setMenuRoles(menu, menuRoles));
		assertEquals(new Permission("1", "C"), perms.getMenuRole(menu, r4));
		assertEquals(2, perms.getMenuRoles(menu).ids().size());
		assertEquals(new Permission("1", "B"), perms.getMenuRoles(r3).getPermission("SYS2M3"));

		// 用户通过两个角色得到菜单, 特殊权限合并
		Permission through = perms.getUserMenu(user, menu);
		assertTrue(through.hasAdvanced(Permission.DBA_RIGHTS));
		assertEquals(2, through.getSpecialValue().length());
		assertEquals(2, perms.getUserMenus(user).getPermission("SYS2M3").getSpecialValue().length());

		// With R4 removed only R3's "B" remains.
		assertTrue(perms.deleteUserRole(user, r4));
		assertEquals("B", perms.getUserMenu(user, menu).getSpecialValue());
		// Dropping every menu link of R3 leaves no path from the user to the menu.
		assertTrue(perms.deleteMenuRoles(r3));
		assertEquals(Permission.NONE_RIGHTS, perms.getUserMenu(user, menu));
		// Removes R3 from all users, so this user has no roles left.
		assertTrue(perms.deleteUserRole(r3));
		assertEquals(0, perms.getUserRoles(user).ids().size());
		assertTrue(perms.deleteMenuRoles(menu));
		assertEquals(0, perms.getMenuRoles(menu).ids().size());
	}

	@Test
	public void onlyTopSystemManagersChangeRolesMenusAndRights() throws Exception {
		// Each attempt by the plain user must throw; the asserts at the end show none of them
		// stored anything.
		SysManagerFactory user = SysManagerFactory.getInstance(userAuth);
		Role role = admin.getRoleManager().createRole("SYS2R5", "五", null, "5");
		Menu menu = admin.getMenuManager().createMenu("SYS2M5", "main", "菜单五", "05", "MENU", null, "1F", null);
		try {
			user.getRoleManager().createRole("SYS2R6", "六", null, "6");
			fail("role created");
		} catch (UnauthorizedException e) {
		}
		try {
			// The role's set here takes three values.
			user.getRoleManager().getRole("SYS2R5").set("改", null, null);
			fail("role changed");
		} catch (UnauthorizedException e) {
		}
		try {
			user.getMenuManager().setRoles(menu, new String[] { "SYS2R5" });
			fail("menu roles set");
		} catch (UnauthorizedException e) {
		}
		try {
			user.getPermissionsManager().setUserRole(userAuth.getUser(), role, Permission.SYSTEM_RIGHTS);
			fail("own rights raised");
		} catch (UnauthorizedException e) {
		}
		try {
			user.getPermissionsManager().setMenuRole(menu, role, Permission.DBA_RIGHTS);
			fail("menu rights set");
		} catch (UnauthorizedException e) {
		}
		// Neither menu roles nor user roles were stored by the refused calls.
		assertEquals(0, admin.getPermissionsManager().getMenuRoles(menu).ids().size());
		assertEquals(Permission.NONE_RIGHTS, admin.getPermissionsManager().getUserRole(userAuth.getUser(), role));
	}

	/**
	 * Joins role ids with commas and gives "" for an empty list, so a whole list can be compared
	 * as one string.
	 */
	private static String ids(List roles) throws Exception {
		StringBuffer ids = new StringBuffer();
		for (Iterator it = roles.iterator(); it.hasNext();) {
			ids.append(ids.length() > 0 ? "," : "").append(((Role) it.next()).getRoleId());
		}
		return ids.toString();
	}

	/**
	 * Joins menu ids the same way.
	 */
	private static String menuIds(List menus) throws Exception {
		StringBuffer ids = new StringBuffer();
		for (Iterator it = menus.iterator(); it.hasNext();) {
			ids.append(ids.length() > 0 ? "," : "").append(((Menu) it.next()).getMenuId());
		}
		return ids.toString();
	}
}
