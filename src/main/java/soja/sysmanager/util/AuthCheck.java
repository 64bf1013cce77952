/*
 * Static checks that throw UnauthorizedException when the caller behind an Authorization may not
 * act on a target office or user. Each public check starts with checkNotNull. It then compares the
 * caller's office with the target's through Office.contains, or with the top of the office tree
 * when no target office is given. AUTH_SETRIGHT mode and checkTopSystemRight add the SYSTEM_RIGHTS
 * test.
 */
package soja.sysmanager.util;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.User;

/**
 * 本地代理的权限检查。目标单位(或目标用户的单位)必须是操作用户的单位或其下级单位;
 * 没有单位的目标只有顶级单位的用户才能管理。AUTH_SETRIGHT 还须具有 SYSTEM_RIGHTS;
 * 其他的权限由调用者按自己的规则检查。
 */
public final class AuthCheck {

	/**
	 * 设置权限(删除用户、分配或撤消系统等)
	 */
	public static final int AUTH_SETRIGHT = 1;

	/**
	 * 其他设置(属性等), 权限由调用者检查
	 */
	public static final int AUTH_OTHER = 2;

	private AuthCheck() {
	}

	public static void checkNotNull(Authorization authorization) throws UnauthorizedException {
		if (authorization == null || authorization.getUser() == null) {
			throw new UnauthorizedException("还未获得认证(Authorization), 不能进行该操作");
		}
	}

	/**
	 * 只有顶级单位的系统管理员才能通过
	 */
	public static void checkTopSystemRight(Authorization authorization) throws UnauthorizedException {
		checkNotNull(authorization);
		User user = authorization.getUser();
		// Missing SYSTEM_RIGHTS fails, and so does an office that has a parent. A caller with no
		// office also fails, since isTopOffice returns false for null.
		if (!user.getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS) || !isTopOffice(user.getOffice())) {
			throw new UnauthorizedException("只有顶级单位的系统管理员才能进行该操作");
		}
	}

	public static void checkOfficeSetting(Authorization authorization, Office office) throws UnauthorizedException {
		checkOfficeSetting(authorization, office, AUTH_OTHER);
	}

	public static void checkOfficeSetting(Authorization authorization, Office office, int mode) throws UnauthorizedException {
		checkNotNull(authorization);
		User user = authorization.getUser();
		Office userOffice = user.getOffice();
		if (userOffice == null) {
			throw new UnauthorizedException("操作用户没有对应的单位");
		}
		// Office scope is checked before rights, so a caller out of scope gets the scope message
		// even in AUTH_SETRIGHT mode.
		if (office == null ? !isTopOffice(userOffice) : !userOffice.contains(office)) {
			throw new UnauthorizedException("只能管理本单位及下属单位的数据");
		}
		// Any mode other than AUTH_SETRIGHT skips the rights test, not just AUTH_OTHER.
		if (mode == AUTH_SETRIGHT && !user.getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
			throw new UnauthorizedException("需要 SYSTEM_RIGHTS 权限");
		}
	}

	public static void checkUserSetting(Authorization authorization, User user) throws UnauthorizedException {
		checkUserSetting(authorization, user, AUTH_OTHER);
	}

	public static void checkUserSetting(Authorization authorization, User user, int mode) throws UnauthorizedException {
		checkNotNull(authorization);
		// The target user's office decides the check. A target user with no office can be managed
		// only from a top office.
		checkOfficeSetting(authorization, user.getOffice(), mode);
	}

	private static boolean isTopOffice(Office office) throws UnauthorizedException {
		try {
			// A failed parent lookup becomes UnauthorizedException, so callers see one exception
			// type.
			return office != null && office.getOfficeParent() == null;
		} catch (OfficeNotFoundException e) {
			throw new UnauthorizedException(e.getMessage());
		}
	}
}
