/*
 * Wraps an OfficeManager so that office operations pass permission checks before they reach it,
 * and writes SPECIAL work records for changes to the office tree. Creating, deleting and
 * reparenting require SYSTEM_RIGHTS plus office-setting rights on the office involved (the parent,
 * for create). Assigning and revoking systems require office-setting rights, and a user whose
 * office is below level 1 must also have an office that contains the target. Single-office lookups
 * wrap the result in LocalOfficeProxy with the same authorization; list lookups return the
 * delegate's lists unwrapped and unchecked.
 */
package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeAlreadyExistsException;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.User;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;
import soja.sysmanager.util.AuthCheck;

/**
 * 单位管理代理类,权限检查
 */
public class LocalOfficeManagerProxy implements OfficeManager {

	/**
	 * Every method ends by delegating to this wrapped manager.
	 */
	private OfficeManager officeManager;
	/**
	 * Supplies the user, passport and system info for checks and work records, and is handed to
	 * every LocalOfficeProxy this class creates.
	 */
	private Authorization authorization;
	/**
	 * Receives the audit entries for create, delete and successful reparent.
	 */
	private WorkRecordManager workRecordManager;

	/**
	 * Stores the collaborators as given, with no null checks.
	 */
	public LocalOfficeManagerProxy( OfficeManager officeManager, Authorization authorization,
	        WorkRecordManager workRecordManager ) {
		this.officeManager = officeManager;
		this.authorization = authorization;
		this.workRecordManager = workRecordManager;
	}

	public Office createOffice( String parentOfficeId, String officeCode, String officeName ) throws OfficeAlreadyExistsException,
	        OfficeNotFoundException, UnauthorizedException {

		// Runs before authorization is dereferenced anywhere in this method.
		AuthCheck.checkNotNull( authorization );

		/**
		 * 管理单位只能由系统管理员操作
		 */
		if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
			throw new UnauthorizedException();
		}

		// parentOfficeId is first looked up as an existing office through this proxy, and that office is
		// checked for office-setting rights. Only then is the same id handed to the underlying
		// createOffice. A lookup failure surfaces as OfficeNotFoundException before anything is
		// created.
		Office parentOffice = getOffice( parentOfficeId );
		AuthCheck.checkOfficeSetting( authorization, parentOffice );

		// The delegate receives the raw id, not the proxied parentOffice looked up above.
		Office office = officeManager.createOffice( parentOfficeId, officeCode, officeName );

		// The record is written only after the delegate returns, so a failed create leaves no
		// record.
		workRecordManager.createWorkRecord( authorization.getSystemInfo(), authorization.getUser(), WorkRecordFlag.SPECIAL,
		        new StringBuffer( "新增单位 " ).append( officeCode ).append( "/" ).append( officeName ).toString() );

		return ( office );
	}

	public Office getOffice( User user ) throws OfficeNotFoundException, UnauthorizedException {
		Office office = officeManager.getOffice( user );
		// Any later call on the returned office goes through LocalOfficeProxy under this same
		// authorization.
		return new LocalOfficeProxy( office, authorization );
	}

	public Office getOffice( String officeID ) throws OfficeNotFoundException, UnauthorizedException {
		Office office = officeManager.getOffice( officeID );
		return new LocalOfficeProxy( office, authorization );
	}

	public Office getOfficeByCode( String officeCode ) throws OfficeNotFoundException, UnauthorizedException {
		Office office = officeManager.getOfficeByCode( officeCode );
		return new LocalOfficeProxy( office, authorization );
	}

	public void deleteOffice( Office office ) throws UnauthorizedException {

		AuthCheck.checkNotNull( authorization );
		/**
		 * 管理单位只能由系统管理员操作
		 */
		if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
			throw new UnauthorizedException();
		}

		AuthCheck.checkOfficeSetting( authorization, office );
		officeManager.deleteOffice( office );

		// Code and name are read from the passed object after deletion, for a text like "删除单位
		// code/name".
		workRecordManager.createWorkRecord( authorization.getSystemInfo(), authorization.getUser(), WorkRecordFlag.SPECIAL,
		        new StringBuffer( "删除单位 " ).append( office.getOfficeCode() ).append( "/" ).append( office.getOfficeName() ).toString() );
	}

	public boolean setOfficeParent( Office office, Office parentOffice, int orderId ) throws UnauthorizedException {

		if ( !authorization.getUser().getPermission().hasAdvanced( Permission.SYSTEM_RIGHTS ) ) {
			throw new UnauthorizedException();
		}

		AuthCheck.checkOfficeSetting( authorization, office );

		// Only offices without sub-offices can move; an office with even one sub-office is
		// rejected before the delegate is called.
		if ( !office.getSubOffices().isEmpty() ) {
			throw new UnauthorizedException( "存在子单位的单位不能修改父单位" );
		}
		// Relies on Office.equals to stop an office from becoming its own parent.
		if ( office.equals( parentOffice ) ) {
			throw new UnauthorizedException( "自身单位不能设置为父单位" );
		}
		boolean lb_Result = officeManager.setOfficeParent( office, parentOffice, orderId );

		// A false result from the delegate writes no record and is returned unchanged.
		if ( lb_Result ) {
			workRecordManager.createWorkRecord( authorization.getSystemInfo(), authorization.getUser(), WorkRecordFlag.SPECIAL,
			        new StringBuffer( "修改单位 " ).append( office.getOfficeCode() ).append( "/" ).append( office.getOfficeName() ).append(
			                " 的父单位为 " ).append( parentOffice.getOfficeCode() ).append( "/" ).append( parentOffice.getOfficeName() ).toString() );
		}

		return ( lb_Result );
	}

	public boolean assignSystem( Office office, String systemId ) throws UnauthorizedException {
		AuthCheck.checkNotNull( authorization );
		AuthCheck.checkOfficeSetting( authorization, office );
		// For example, a user whose office has level 2 may assign only to offices that office
		// contains, while a user with no office or a level-1 office skips this check.
		if ( authorization.getPassport().getUser().getOffice() != null
		        && authorization.getPassport().getUser().getOffice().getOfficeLevel() > 1
		        && !authorization.getPassport().getUser().getOffice().contains( office ) )
			throw new UnauthorizedException( "非顶级单位管理员只能管理下属单位的系统数据" );

		return officeManager.assignSystem( office, systemId );
	}

	/**
	 * Same rules as assignSystem, and likewise no work record is written.
	 */
	public boolean revokeSystem( Office office, String systemId ) throws UnauthorizedException {
		AuthCheck.checkNotNull( authorization );
		AuthCheck.checkOfficeSetting( authorization, office );
		if ( authorization.getPassport().getUser().getOffice() != null
		        && authorization.getPassport().getUser().getOffice().getOfficeLevel() > 1
		        && !authorization.getPassport().getUser().getOffice().contains( office ) )
			throw new UnauthorizedException( "非顶级单位管理员只能管理下属单位的系统数据" );

		return officeManager.revokeSystem( office, systemId );
	}

	public List getOffices() throws UnauthorizedException {
		// No permission check, and the list items are not wrapped in LocalOfficeProxy.
		return officeManager.getOffices();
	}

	public List getSubOffices( Office office ) throws UnauthorizedException {
		return officeManager.getSubOffices( office );
	}

	public List getDirectSubOffices( Office office ) throws UnauthorizedException {
		return officeManager.getDirectSubOffices( office );
	}

	public Office getOfficeOutside( String officeID ) throws OfficeNotFoundException, UnauthorizedException {
		// Wrapped like getOffice, so access to the office from outside still runs through the
		// proxy.
		Office office = officeManager.getOfficeOutside( officeID );
		return new LocalOfficeProxy( office, authorization );
	}

	public List getOfficesOutside() throws UnauthorizedException {
		return officeManager.getOfficesOutside();
	}

}
