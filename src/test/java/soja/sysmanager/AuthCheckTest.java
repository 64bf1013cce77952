/*
 * Checks AuthCheck's office, user and top-system rules with three authorizations built once in
 * setUp. They are ADMIN in top office "01", and a SYSTEM_RIGHTS user and a plain user, both in a
 * new sub-office. The refused helpers count an UnauthorizedException as a pass and a returned call
 * as a failure. A mode of -1 selects the two-argument checkOfficeSetting overload.
 */
package soja.sysmanager;

import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.util.AuthCheck;

public class AuthCheckTest {

	/**
	 * Shared by every test and created once, so no test may change these users' rights.
	 */
	private static Authorization admin, data, subSystem;
	private static Office top, sub;

	@BeforeClass
	public static void setUp() throws Exception {
		// Removes leftovers of an earlier run with the SYS1A prefix before the same codes are
		// created again.
		TestPassports.cleanUp("SYS1A");
		admin = TestPassports.authorize("ADMIN");
		SysManagerFactory factory = SysManagerFactory.getInstance(admin);
		top = factory.getOfficeManager().getOffice("01");
		sub = factory.getOfficeManager().createOffice("01", "SYS1AO", "下级单位");
		UserManager userManager = factory.getUserManager();
		// The permission is set on the returned user before it is authorized below, so the SYS1AS
		// authorization carries SYSTEM_RIGHTS.
		userManager.createUser("SYS1AS", "system", "secret99", sub).setPermission(Permission.SYSTEM_RIGHTS);
		userManager.createUser("SYS1AT", "data", "secret99", sub);
		subSystem = TestPassports.authorize("SYS1AS");
		data = TestPassports.authorize("SYS1AT");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TestPassports.cleanUp("SYS1A");
	}

	@Test
	public void officeSettingTiers() throws Exception {
		// A null authorization is refused.
		refused(null, sub, AuthCheck.AUTH_OTHER);
		// 只能管理本单位及下属单位; 其他权限由代理检查: 本单位的名称只要读权限
		SysManagerFactory.getInstance(data).getOfficeManager().getOffice(sub.getOfficeId()).setOfficeName("下级单位");
		AuthCheck.checkOfficeSetting(admin, sub);
		refused(data, top, -1);
		// 下属单位的编号以本单位编号开头: 编号只是含有本单位编号的其他单位不能管理
		OfficeManager officeManager = SysManagerFactory.getInstance(admin).getOfficeManager();
		// Builds a branch apart from the sub-office: a new office under "01", then a child under
		// that office.
		Office other = officeManager.createOffice(officeManager.createOffice("01", "SYS1AOW", "其他").getOfficeId(), "SYS1AOM", "其他下级");
		Office holder;
		int i = 0;
		// Adds children until one's id ends with the sub-office id minus its first two characters.
		// With sub "0105", children are added until one ends in "05". The holder's id then
		// contains that suffix without lying under the sub-office.
		do {
			holder = officeManager.createOffice(other.getOfficeId(), "SYS1AOY" + i++, "其他下下级");
		} while (!holder.getOfficeId().endsWith(sub.getOfficeId().substring(2)));
		refused(data, holder, -1);
		// AUTH_SETRIGHT 需要 SYSTEM_RIGHTS
		refused(data, sub, AuthCheck.AUTH_SETRIGHT);
		AuthCheck.checkOfficeSetting(subSystem, sub, AuthCheck.AUTH_SETRIGHT);
		// 没有单位的目标只有顶级单位的用户才能管理
		AuthCheck.checkOfficeSetting(admin, null, AuthCheck.AUTH_OTHER);
		refused(subSystem, null, AuthCheck.AUTH_OTHER);
		// A SYSTEM_RIGHTS user may manage a plain user of the same sub-office, but the plain user
		// may not manage ADMIN.
		AuthCheck.checkUserSetting(subSystem, data.getUser());
		refusedUser(data, admin.getUser());
	}

	@Test
	public void topSystemRight() throws Exception {
		// Only ADMIN passes; SYSTEM_RIGHTS in a sub-office is not enough, and null is refused.
		AuthCheck.checkTopSystemRight(admin);
		refusedTop(subSystem);
		refusedTop(data);
		refusedTop(null);
	}

	/**
	 * A negative mode calls the overload without a mode.
	 */
	private static void refused(Authorization authorization, Office office, int mode) {
		try {
			if (mode < 0) {
				AuthCheck.checkOfficeSetting(authorization, office);
			} else {
				AuthCheck.checkOfficeSetting(authorization, office, mode);
			}
			// fail throws AssertionError, which the UnauthorizedException handler does not catch,
			// so a check that passes fails the test.
			fail("office setting passed");
		} catch (UnauthorizedException e) {
		}
	}

	private static void refusedUser(Authorization authorization, User user) {
		try {
			AuthCheck.checkUserSetting(authorization, user);
			fail("user setting passed");
		} catch (UnauthorizedException e) {
		}
	}

	private static void refusedTop(Authorization authorization) {
		try {
			AuthCheck.checkTopSystemRight(authorization);
			fail("top system right passed");
		} catch (UnauthorizedException e) {
		}
	}
}
