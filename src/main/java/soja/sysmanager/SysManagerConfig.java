/*
 * Central registry of security-management implementations. Each getter reads a class name from the
 * property ".config.className.<name>", instantiates it by reflection once, and caches it in a
 * static field for all later callers. The getters are synchronized on the class, so two threads
 * never create competing instances. If the configured class cannot be created the default class is
 * tried; if that also fails, the getter returns null and retries on its next call.
 * newSysManagerFactory is the exception and builds a new instance every time.
 */
package soja.sysmanager;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.validator.Validator;

/**
 * 安全管理的配置。各实现类由配置项 ".config.className.xxx" 指定, 未指定时使用缺省的实现;
 * 建立后的实例被缓存共用。
 */
public final class SysManagerConfig {

	private static PassportFactory passportFactory = null;
	private static AuthorizationFactory authorizationFactory = null;
	private static UserExtractor userExtractor = null;
	private static UserCreator userCreator = null;
	private static UserSystem userSystem = null;
	private static SystemInfoFactory systemInfoFactory = null;
	private static Validator pwdChecker = null;

	private SysManagerConfig() {
	}

	public static synchronized PassportFactory getPassportFactory() {
		if (passportFactory == null) {
			passportFactory = (PassportFactory) newInstance("passportFactory", "soja.sysmanager.dbsupport.DbPassportFactory");
		}
		return passportFactory;
	}

	public static synchronized AuthorizationFactory getAuthorizationFactory() {
		if (authorizationFactory == null) {
			authorizationFactory = (AuthorizationFactory) newInstance("authorizationFactory", "soja.sysmanager.impl.AuthorizationFactoryImpl");
		}
		return authorizationFactory;
	}

	public static synchronized UserExtractor getUserExtractor() {
		if (userExtractor == null) {
			userExtractor = (UserExtractor) newInstance("userExtractor", "soja.sysmanager.dbsupport.DbUserExtractor");
		}
		return userExtractor;
	}

	public static synchronized UserCreator getUserCreator() {
		if (userCreator == null) {
			userCreator = (UserCreator) newInstance("userCreator", "soja.sysmanager.dbsupport.DbUserCreator");
		}
		return userCreator;
	}

	public static synchronized UserSystem getUserSystem() {
		if (userSystem == null) {
			userSystem = (UserSystem) newInstance("userSystem", "soja.sysmanager.dbsupport.DbUserSystem");
		}
		return userSystem;
	}

	public static synchronized SystemInfoFactory getSystemInfoFactory() {
		if (systemInfoFactory == null) {
			systemInfoFactory = (SystemInfoFactory) newInstance("systemInfoFactory", "soja.sysmanager.dbsupport.DbSystemInfoFactory");
		}
		return systemInfoFactory;
	}

	/**
	 * 口令检查器; 未配置时不检查(口令长度由 LocalUserManagerProxy 检查)。
	 */
	public static synchronized Validator getPwdChecker() {
		if (pwdChecker == null) {
			// No default class is given, so an absent property yields null and the fallback
			// validator accepts every value.
			pwdChecker = (Validator) newInstance("pwdChecker", null);
			if (pwdChecker == null) {
				pwdChecker = new Validator() {
					public void validate(String value) {
					}
				};
			}
		}
		return pwdChecker;
	}

	/**
	 * 建立一个新的(未代理的)安全管理工厂。
	 */
	public static SysManagerFactory newSysManagerFactory() {
		// Not cached: SysManagerFactory.getInstance keeps the result per system id itself.
		return (SysManagerFactory) newInstance("sysManagerFactory", "soja.sysmanager.dbsupport.DbSysManagerFactory");
	}

	/**
	 * 按配置的类名建立实例; 失败时记录日志并改用缺省的类。
	 */
	private static Object newInstance(String name, String defaultClassName) {
		// Example: with ".config.className.userSystem" unset, DbUserSystem is created. With it set
		// to a class that fails to load, a warning is logged and DbUserSystem is tried once.
		String className = SojaProperties.getProperty(".config.className." + name, defaultClassName);
		Object instance = newInstance(className);
		if (instance == null && defaultClassName != null && !defaultClassName.equals(className)) {
			instance = newInstance(defaultClassName);
		}
		return instance;
	}

	private static Object newInstance(String className) {
		if (className == null) {
			return null;
		}
		try {
			// The class needs an accessible no-argument constructor. A class of the wrong type
			// still loads here and only fails at the cast in the calling getter, outside this try.
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "[SysManagerConfig] 无法建立类 " + className, e);
			return null;
		}
	}
}
