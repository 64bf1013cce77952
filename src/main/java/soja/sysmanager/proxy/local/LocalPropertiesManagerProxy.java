/*
 * Guards a PropertiesManager holding named properties per office and per user, choosing the
 * required right by whether the target is the caller's own office or the caller's own user. Reads
 * call AuthCheck.checkNotNull, then need READ_RIGHTS for the caller's own office or user and
 * DBA_RIGHTS otherwise. Office writes and deletes first pass checkOfficeSetting with AUTH_OTHER,
 * then need DBA_RIGHTS on the caller's own office and SYSTEM_RIGHTS elsewhere. User writes and
 * deletes pass checkUserSetting with AUTH_OTHER, then need DATA_RIGHTS on oneself and
 * SYSTEM_RIGHTS for others. Only then is the call handed to the wrapped manager.
 */
package soja.sysmanager.proxy.local;

import java.util.Properties;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

public class LocalPropertiesManagerProxy implements PropertiesManager {

	private PropertiesManager propertiesManager;
	private Authorization authorization;

	public LocalPropertiesManagerProxy( PropertiesManager propertiesManager, Authorization authorization ) {
		this.propertiesManager = propertiesManager;
		this.authorization = authorization;
	}

	public String getOfficeProperty( Office office, String name ) throws UnauthorizedException {
		// The own-office test uses Office.equals of the caller's office against the argument,
		// unlike LocalOfficeProxy, which compares ids.
		AuthCheck.checkNotNull( authorization );
		// 判断是不是本单位用户
		if ( authorization.getUser().getOffice().equals( office ) ) {
			// 本单位用户，就判断读取本单位信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.READ_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限读取单位的属性!" );
			}
		} else {
			// Reading another office's properties needs DBA_RIGHTS, while the write methods below
			// need SYSTEM_RIGHTS for another office, so a caller passing DBA_RIGHTS but not
			// SYSTEM_RIGHTS may read but not change them.
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DBA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限读取单位的属性!" );
			}
		}
		// Reached only after the branch above passes; the delegate's value is returned as is.
		return propertiesManager.getOfficeProperty( office, name );
	}

	public Properties getOfficeProperties( Office office ) throws UnauthorizedException {
		AuthCheck.checkNotNull( authorization );
		// 判断是不是本单位用户
		if ( authorization.getUser().getOffice().equals( office ) ) {
			// 本单位用户，就判断读取本单位信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.READ_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限读取单位的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DBA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限读取单位的属性!" );
			}
		}
		return propertiesManager.getOfficeProperties( office );
	}

	public void setOfficeProperty( Office office, String name, String value ) throws UnauthorizedException {
		// The setting check with AUTH_OTHER runs before the rights split; a refusal there ends the
		// call before any right is tested.
		AuthCheck.checkOfficeSetting( authorization, office, AuthCheck.AUTH_OTHER );
		// 判断是不是本单位用户
		if ( authorization.getUser().getOffice().equals( office ) ) {
			// 本单位用户，就判断修改本单位信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DBA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置单位的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置单位的属性!" );
			}
		}
		propertiesManager.setOfficeProperty( office, name, value );
	}

	/**
	 * Same checks as setOfficeProperty; nameLike and value go to the delegate unchanged.
	 */
	public void setOfficeProperties( Office office, String nameLike, String value ) throws UnauthorizedException {
		AuthCheck.checkOfficeSetting( authorization, office, AuthCheck.AUTH_OTHER );
		// 判断是不是本单位用户
		if ( authorization.getUser().getOffice().equals( office ) ) {
			// 本单位用户，就判断修改本单位信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DBA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置单位的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置单位的属性!" );
			}
		}
		propertiesManager.setOfficeProperties( office, nameLike, value );
	}

	/**
	 * Deleting an office's properties uses exactly the write rules, differing only in the error
	 * text.
	 */
	public void deleteOfficeProperties( Office office ) throws UnauthorizedException {
		AuthCheck.checkOfficeSetting( authorization, office, AuthCheck.AUTH_OTHER );
		// 判断是不是本单位用户
		if ( authorization.getUser().getOffice().equals( office ) ) {
			// 本单位用户，就判断修改本单位信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DBA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限删除单位的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限删除单位的属性!" );
			}
		}
		propertiesManager.deleteOfficeProperties( office );
	}

	public String getUserProperty( User user, String name ) throws UnauthorizedException {
		// The self test relies on User.equals of the caller's user; reading one's own properties
		// needs only READ_RIGHTS, anyone else's needs DBA_RIGHTS.
		AuthCheck.checkNotNull( authorization );
		// 判断是不是本用户
		if ( authorization.getUser().equals( user ) ) {
			// 本用户自己，就判断读取本用户信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.READ_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限读取用户的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DBA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限读取用户的属性!" );
			}
		}
		return propertiesManager.getUserProperty( user, name );
	}

	public Properties getUserProperties( User user ) throws UnauthorizedException {
		AuthCheck.checkNotNull( authorization );
		// 判断是不是本用户
		if ( authorization.getUser().equals( user ) ) {
			// 本用户自己，就判断读取本用户信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.READ_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限读取用户的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DBA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限读取用户的属性!" );
			}
		}
		return propertiesManager.getUserProperties( user );
	}

	public void setUserProperty( User user, String name, String value ) throws UnauthorizedException {
		// User writes need DATA_RIGHTS for oneself, a different right from the DBA_RIGHTS asked
		// for one's own office, and SYSTEM_RIGHTS for others. E.g. a caller passing DATA_RIGHTS
		// but not SYSTEM_RIGHTS can edit their own properties but is refused on another user's.
		AuthCheck.checkUserSetting( authorization, user, AuthCheck.AUTH_OTHER );
		// 判断是不是本用户
		if ( authorization.getUser().equals( user ) ) {
			// 本用户自己，就判断修改本用户信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DATA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置用户的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置用户的属性!" );
			}
		}
		propertiesManager.setUserProperty( user, name, value );
	}

	/**
	 * Same checks as setUserProperty; nameLike and value go to the delegate unchanged.
	 */
	public void setUserProperties( User user, String nameLike, String value ) throws UnauthorizedException {
		AuthCheck.checkUserSetting( authorization, user, AuthCheck.AUTH_OTHER );
		// 判断是不是本用户
		if ( authorization.getUser().equals( user ) ) {
			// 本用户自己，就判断修改本用户信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DATA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置用户的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置用户的属性!" );
			}
		}
		propertiesManager.setUserProperties( user, nameLike, value );
	}

	/**
	 * Deletion mirrors setUserProperty's checks, differing only in the error text; the delegate is
	 * called only once they pass.
	 */
	public void deleteUserProperties( User user ) throws UnauthorizedException {
		AuthCheck.checkUserSetting( authorization, user, AuthCheck.AUTH_OTHER );
		// 判断是不是本用户
		if ( authorization.getUser().equals( user ) ) {
			// 本用户自己，就判断修改本用户信息的权限
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DATA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限删除用户的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限删除用户的属性!" );
			}
		}
		propertiesManager.deleteUserProperties( user );
	}

}
