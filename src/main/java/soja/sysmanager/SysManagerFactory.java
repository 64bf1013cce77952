/*
 * Hands out security-management factories. getInstance keeps one underlying factory per system id
 * in a static map, and on every call wraps it in a new local proxy bound to the caller's
 * authorization. Subclasses provide the individual managers. getUserManager builds a user manager
 * and wires it, together with this factory's office and properties managers, into the shared
 * extractor and creator from SysManagerConfig.
 */
package soja.sysmanager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import soja.sysmanager.impl.UserManagerImpl;
import soja.sysmanager.proxy.local.LocalSysManagerFactoryProxy;

/**
 * 安全管理工厂。getInstance 返回本地服务器模式下的受限代理, 被代理的工厂每个系统只建立一个。
 */
public abstract class SysManagerFactory implements Serializable {

	private static final long serialVersionUID = 2590325734466385101L;

	// 每个系统Id对应一个被代理的工厂
	private static final Map factories = new HashMap();

	private SystemInfo systemInfo = null;

	/**
	 * 取得授权对应系统的安全管理工厂; authorization 为 null 时使用配置的系统。
	 */
	public static SysManagerFactory getInstance(Authorization authorization) {
		SystemInfo systemInfo;
		if (authorization != null) {
			systemInfo = authorization.getSystemInfo();
		} else {
			// With no authorization, the system comes from the configured SystemInfoFactory.
			systemInfo = SysManagerConfig.getSystemInfoFactory().getSystemInfo();
		}

		SysManagerFactory factory;
		// Lookup and insert happen under one lock, so two callers for the same system id never
		// create two underlying factories. Systems "A" and "B" each get one factory, shared by all
		// of their proxies.
		synchronized (factories) {
			factory = (SysManagerFactory) factories.get(systemInfo.getSystemId());
			if (factory == null) {
				factory = SysManagerConfig.newSysManagerFactory();
				factory.setSystemInfo(systemInfo);
				factories.put(systemInfo.getSystemId(), factory);
			}
		}

		// A new proxy per call carries the caller's authorization, which may be null, over the
		// shared factory, and is given the same system info.
		SysManagerFactory proxy = new LocalSysManagerFactoryProxy(authorization, factory);
		proxy.setSystemInfo(systemInfo);
		return proxy;
	}

	/**
	 * 取得系统信息
	 */
	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	protected void setSystemInfo(SystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}

	/**
	 * 取得用户管理器, 并将本工厂的管理器交给配置的用户读取器和用户建立器
	 */
	public UserManager getUserManager() {
		// A new UserManagerImpl is made on each call, but the extractor and creator are
		// process-wide singletons. Each call therefore rewires them to the latest managers.
		UserManager userManager = new UserManagerImpl(this);

		UserExtractor userExtractor = SysManagerConfig.getUserExtractor();
		userExtractor.setUserManager(userManager);
		userExtractor.setOfficeManager(getOfficeManager());
		userExtractor.setPropertiesManager(getPropertiesManager());

		UserCreator userCreator = SysManagerConfig.getUserCreator();
		if (userCreator != null) {
			userCreator.setUserManager(userManager);
			userCreator.setOfficeManager(getOfficeManager());
			userCreator.setPropertiesManager(getPropertiesManager());
		}
		return userManager;
	}

	public abstract PermissionsManager getPermissionsManager();

	public abstract PropertiesManager getPropertiesManager();

	public abstract OfficeManager getOfficeManager();

	public abstract MessageManager getMessageManager();

	public abstract RoleManager getRoleManager();

	public abstract MenuManager getMenuManager();

	public abstract LayoutManager getLayoutManager();

	public abstract AlertManager getAlertManager();

	public abstract BroadcastManager getBroadcastManager();

	public abstract WorkRecordManager getWorkRecordManager();
}
