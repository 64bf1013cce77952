/*
 * Wraps one Office so that reads pass straight to it while changes are gated by the caller's
 * Authorization. The code and name setters compare this office's id with the caller's own office
 * id. The caller's own office needs hasAdvanced(READ_RIGHTS), and any other office needs
 * SYSTEM_RIGHTS; AuthCheck.checkOfficeSetting runs after that test. User and system assignment
 * rely on the setting check, property writes use a stricter split, and equality and text form come
 * from the wrapped office.
 */
package soja.sysmanager.proxy.local;

import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

/**
 * 代理类
 */

public class LocalOfficeProxy implements Office {

	private static final long serialVersionUID = 4010376509728952400L;
	
	/**
	 * Wrapped office that receives each call once its checks pass.
	 */
	private Office office;
	/**
	 * Caller context consulted by each guarded method; it is set once in the constructor.
	 */
	private Authorization authorization;

	public LocalOfficeProxy( Office office, Authorization authorization ) {
		this.office = office;
		this.authorization = authorization;
	}

	public String getOfficeId() {
		return office.getOfficeId();
	}

	public String getOfficeCode() {
		return office.getOfficeCode();
	}

	public boolean setOfficeCode( String officeCode ) throws UnauthorizedException {
		// Compares ids rather than objects, so a wrapped and an unwrapped copy of the caller's own
		// office both count as its own; the caller's user must have an office here.
		if ( getOfficeId().equals( authorization.getUser().getOffice().getOfficeId() ) ) {
			/**
			 * 管理自己所在的单位，只要有读权限就行了。(权限应该为部门管理员级别)
			 */
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.READ_RIGHTS ) )
				throw new UnauthorizedException();
		} else {
			/**
			 * 非自己所在的单位需要系统管理权限
			 */
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
				throw new UnauthorizedException();
			}
		}

		// Runs after the rights test, so both must pass before the code changes.
		AuthCheck.checkOfficeSetting( authorization, office );
		return office.setOfficeCode( officeCode );
	}

	public String getOfficeName() {
		return office.getOfficeName();
	}

	public boolean setOfficeName( String officename ) throws UnauthorizedException {
		if ( getOfficeId().equals( authorization.getUser().getOffice().getOfficeId() ) ) {
			/**
			 * 管理自己所在的单位，只要有读权限就行了。(权限应该为部门管理员级别)
			 */
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.READ_RIGHTS ) )
				throw new UnauthorizedException();
		} else {
			/**
			 * 非自己所在的单位需要系统管理权限
			 */
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
				throw new UnauthorizedException();
			}
		}
		AuthCheck.checkOfficeSetting( authorization, office );
		return office.setOfficeName( officename );
	}

	public int getOfficeLevel() {
		return office.getOfficeLevel();
	}

	public Office getOfficeParent() throws UnauthorizedException, OfficeNotFoundException {
		return office.getOfficeParent();
	}

	public List getSubOffices() throws UnauthorizedException {
		return office.getSubOffices();
	}

	public List getDirectSubOffices() throws UnauthorizedException {
		return office.getDirectSubOffices();
	}

	public boolean assignUser( User user ) throws UnauthorizedException {
		// Assigning a user needs only checkOfficeSetting; no rights level of the caller is tested
		// here.
		AuthCheck.checkOfficeSetting( authorization, office );
		return office.assignUser( user );
	}

	public boolean revokeUser( User user ) throws UnauthorizedException {
		AuthCheck.checkOfficeSetting( authorization, office );
		// Callers cannot remove their own user from the office; the match is decided by the
		// caller's User.equals.
		if ( authorization.getUser().equals( user ) )
			throw new UnauthorizedException( "不允许操作自身用户!" );
		return office.revokeUser( user );
	}

	public boolean assignSystem( SystemInfo systemInfo ) throws UnauthorizedException {
		AuthCheck.checkNotNull( authorization );
		AuthCheck.checkOfficeSetting( authorization, office );
		return office.assignSystem( systemInfo );
	}

	public boolean revokeSystem( SystemInfo systemInfo ) throws UnauthorizedException {
		AuthCheck.checkNotNull( authorization );
		AuthCheck.checkOfficeSetting( authorization, office );
		return office.revokeSystem( systemInfo );
	}

	public String toString() {
		return office.toString();
	}

	public Properties getOfficeProperties() throws UnauthorizedException {
		return office.getOfficeProperties();
	}

	public String getOfficeProperty( String key ) throws UnauthorizedException {
		return office.getOfficeProperty( key );
	}

	public void setOfficeProperty( String key, String value ) throws UnauthorizedException {
		// checkOfficeSetting with AUTH_OTHER runs first; then the caller's own office needs
		// DBA_RIGHTS and any other office SYSTEM_RIGHTS, both failing with the same message.
		AuthCheck.checkOfficeSetting( authorization, office, AuthCheck.AUTH_OTHER );
		if ( getOfficeId().equals( authorization.getUser().getOffice().getOfficeId() ) ) {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.DBA_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置单位的属性!" );
			}
		} else {
			if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
				throw new UnauthorizedException( "没有权限设置单位的属性!" );
			}
		}
		office.setOfficeProperty( key, value );
	}

	public boolean contains( Office subOffice ) throws UnauthorizedException {
		return office.contains( subOffice );
	}

	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is Office; the comparison is delegated to the wrapped office.
	 */
	public boolean equals( Office otherOffice ) {
		return office.equals( otherOffice );
	}
}
