/*
 * Guards a PermissionsManager that reads and writes role Permission values for users and menus.
 * Every getter passes straight through to the delegate. Role changes for a single user require
 * AuthCheck.checkUserSetting for that user and then hasAdvanced(SYSTEM_RIGHTS). Changes that act
 * on a whole role or menu require AuthCheck.checkTopSystemRight instead of the per-user check.
 */
package soja.sysmanager.proxy.local;

import soja.base.Permission;
import soja.base.Permissions;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Menu;
import soja.sysmanager.PermissionsManager;
import soja.sysmanager.Role;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

public class LocalPermissionsManagerProxy implements PermissionsManager {

	private PermissionsManager permManager;
	/**
	 * Caller context used by the write methods; package-private, unlike permManager.
	 */
	Authorization authorization;

	public LocalPermissionsManagerProxy( PermissionsManager permManager, Authorization authorization ) {
		this.permManager = permManager;
		this.authorization = authorization;
	}

	public Permission getUserRole( User user, Role role ) {
		return permManager.getUserRole( user, role );
	}

	public Permissions getUserRoles( User user ) {
		return permManager.getUserRoles( user );
	}

	public boolean setUserRole( User user, Role role, Permission permission ) throws UnauthorizedException {
		// The per-user check comes before the rights test; failing either throws
		// UnauthorizedException and the delegate is never reached.
		AuthCheck.checkUserSetting( authorization, user );
		if ( authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
			return permManager.setUserRole( user, role, permission );
		} else {
			throw new UnauthorizedException();
		}
	}

	public boolean setUserRoles( User user, Permissions permissions ) throws UnauthorizedException {
		AuthCheck.checkUserSetting( authorization, user );
		if ( authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
			return permManager.setUserRoles( user, permissions );
		} else {
			throw new UnauthorizedException();
		}
	}

	public boolean deleteUserRole( User user, Role role ) throws UnauthorizedException {
		AuthCheck.checkUserSetting( authorization, user );
		if ( authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
			return permManager.deleteUserRole( user, role );
		} else {
			throw new UnauthorizedException();
		}
	}

	public boolean deleteUserRole( Role role ) throws UnauthorizedException {
		// Removing a role from all users takes checkTopSystemRight rather than a per-user check,
		// and SYSTEM_RIGHTS on top.
		AuthCheck.checkTopSystemRight( authorization );
		if ( authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
			return permManager.deleteUserRole( role );
		} else {
			throw new UnauthorizedException();
		}
	}

	public Permission getMenuRole( Menu menu, Role role ) {
		return permManager.getMenuRole( menu, role );
	}

	public Permissions getMenuRoles( Menu menu ) {
		return permManager.getMenuRoles( menu );
	}

	public Permissions getMenuRoles( Role role ) {
		return permManager.getMenuRoles( role );
	}

	public boolean setMenuRole( Menu menu, Role role, Permission permission ) throws UnauthorizedException {
		// Menu-role writes use the same pair: checkTopSystemRight, then SYSTEM_RIGHTS.
		AuthCheck.checkTopSystemRight( authorization );
		if ( authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
			return permManager.setMenuRole( menu, role, permission );
		} else {
			throw new UnauthorizedException();
		}
	}

	public boolean setMenuRoles( Menu menu, Permissions permissions ) throws UnauthorizedException {
		AuthCheck.checkTopSystemRight( authorization );
		if ( authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
			return permManager.setMenuRoles( menu, permissions );
		} else {
			throw new UnauthorizedException();
		}
	}

	/**
	 * Deleting menu roles relies on checkTopSystemRight alone; no separate SYSTEM_RIGHTS test
	 * follows.
	 */
	public boolean deleteMenuRoles( Menu menu ) throws UnauthorizedException {
		AuthCheck.checkTopSystemRight( authorization );
		return permManager.deleteMenuRoles( menu );
	}

	public boolean deleteMenuRoles( Role role ) throws UnauthorizedException {
		AuthCheck.checkTopSystemRight( authorization );
		return permManager.deleteMenuRoles( role );
	}

	/**
	 * User-to-menu permission reads apply no checks.
	 */
	public Permission getUserMenu( User user, Menu menu ) {
		return permManager.getUserMenu( user, menu );
	}

	public Permissions getUserMenus( User user ) {
		return permManager.getUserMenus( user );
	}

}
