/*
 * Binds a passport's user to one system and checks that the user may enter it. init validates the
 * inputs, attaches the user's office, checks system membership for non-anonymous users and only
 * then wires the user and properties managers into the user. The other methods expose the system,
 * user and passport data and open database statements, which defineHand also hands out under fixed
 * names.
 */
package soja.sysmanager.impl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.database.DbStatement;
import soja.lang.handshake.HandData;
import soja.lang.handshake.HandShakeable;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Passport;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;

public final class AuthorizationImpl implements Authorization, Serializable, HandShakeable {

	private static final long serialVersionUID = -3787110148072666825L;

	private SystemInfo systemInfo = null;
	private Passport passport = null;
	private UserImpl user = null;

	@SuppressWarnings("unchecked")
	private void init(Context context, SystemInfo systemInfo, Passport passport) throws UnauthorizedException {
		if (systemInfo == null) {
			throw new UnauthorizedException("SystemInfo 系统必须指定");
		}
		if (passport == null) {
			throw new UnauthorizedException("还未获得通行证(Passport), 不能产生认证");
		}

		this.systemInfo = systemInfo;
		this.passport = passport;

		SysManagerFactory factory = SysManagerFactory.getInstance(this);

		try {
			// The passport's user must be a UserImpl, since setOffice and the manager setters are
			// called on it below.
			user = (UserImpl) passport.getUser();

			Office office = factory.getOfficeManager().getOffice(user);
			user.setOffice(office);

			// Anonymous users skip the membership check; any other user needs the current system
			// id in their list, and a null list counts as no access.
			if (user.isAnonymous() == false) {
				List lv_Systems = factory.getUserManager().getUserSystemIds(user);
				if (lv_Systems == null ||  lv_Systems.contains(systemInfo.getSystemId()) == false) { 
					throw new UnauthorizedException("该用户无权限访问本系统");
				}
			}
			
			// The managers are wired only after every check has passed.
			user.setUserManager(factory.getUserManager());
			user.setPropertiesManager(factory.getPropertiesManager());
		} catch (OfficeNotFoundException e) {
			SojaLog.log(SojaLevel.FINE, new StringBuffer("用户 ").append(user.getUserId()).append(" 没有对应的单位").toString());
			throw new UnauthorizedException(SojaProperties.getProperty("soja.message.sysmanager.userAuthorizationFailure", "用户认证失败"));
		}
	}
	
	/**
	 * Constructor for HandShake interface 
	 */
	public AuthorizationImpl() {}

	protected AuthorizationImpl(Context context, SystemInfo systemInfo, Passport passport) throws UnauthorizedException {
		init(context, systemInfo, passport);
	}


	/**
	 * 获取系统信息
	 * 
	 * @return
	 */
	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	public String getSystemId() {
		return systemInfo.getSystemId();
	}

	public String getSystemName() {
		return systemInfo.getSystemName();
	}

	/**
	 * 获取用户
	 * 
	 * @return
	 */
	public User getUser() {
		return user;
	}

	public String getSessionId() {
		return passport.getSessionId();
	}

	public String getProcessId() {
		return passport.getProcessId();
	}

	public Passport getPassport() {
		return passport;
	}

	public DbStatement createDbStatement()
			throws SQLException, UnauthorizedException {
		// The application connection is chosen by the passport's process id, while the system
		// connection below takes no id.
		return DbResource.createDbConnection(getProcessId())
				.createDbStatement();
	}

	public DbStatement createSysDbStatement()
			throws SQLException, UnauthorizedException {
		return DbResource.createSysDbConnection()
				.createDbStatement();
	}

	// 创建对系统数据库的连接
	public DbStatement createSysDbStatement(Permission permission) throws SQLException , UnauthorizedException {
		return DbResource.createSysDbConnection().createDbStatement();
	}
	
	public Map defineHand() {
		Map map = new HashMap();
		// A failure is logged and the map is returned as far as it got, so if the system statement
		// fails the map holds only APPDBS.
		try {
			map.put("APPDBS", new HandData(createDbStatement()));
			map.put("SYSDBS", new HandData(createSysDbStatement()));
		}catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, e);
		}
		
		return map;
	}
}
