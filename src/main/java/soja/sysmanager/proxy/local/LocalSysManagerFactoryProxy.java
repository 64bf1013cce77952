/*
 * Hands out permission-checking proxies in place of the managers of a wrapped SysManagerFactory,
 * each built around the same Authorization. On every call, each manager getter asks the wrapped
 * factory for a manager and wraps it in a new Local proxy, so nothing is cached here. The user and
 * office manager proxies also receive a work-record manager obtained through this class's own
 * getter, so that one arrives already wrapped. Only getProxiedSysManagerFactory can expose the
 * unwrapped factory, and only when authorization is null or its user has SYSTEM_RIGHTS.
 */
package soja.sysmanager.proxy.local;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.AlertManager;
import soja.sysmanager.Authorization;
import soja.sysmanager.BroadcastManager;
import soja.sysmanager.LayoutManager;
import soja.sysmanager.MenuManager;
import soja.sysmanager.MessageManager;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.PermissionsManager;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.RoleManager;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.UserManager;
import soja.sysmanager.WorkRecordManager;

/**
 * 用于本地服务器模式下, @see soja.sysmanager.SysManagerFactory的受限代理
 */
public class LocalSysManagerFactoryProxy extends SysManagerFactory
{

	/**
	 * Fixed version id for Java serialization of this factory.
	 */
	private static final long serialVersionUID = -7141510468031290451L;
	/**
	 * Wrapped factory that supplies every unrestricted manager; it is protected so subclasses can
	 * reach it directly.
	 */
	protected SysManagerFactory factory;
    /**
     * Passed unchanged into every proxy this class builds. When it is null,
     * getProxiedSysManagerFactory grants the raw factory.
     */
    private Authorization authorization = null;
    
    /**
     * 构造器
     */
    public LocalSysManagerFactoryProxy(Authorization authorization, SysManagerFactory factory)
    {
        this.factory = factory;
        this.authorization = authorization;
    }
    
    /**
     * 得到一个系统用户管理器实例.
     */ 
    public UserManager getUserManager()
    {
        // Calls this.getWorkRecordManager rather than factory.getWorkRecordManager, so the user
        // manager proxy gets a wrapped work-record manager instead of the raw one.
        return new LocalUserManagerProxy(factory.getUserManager(), authorization, this.getWorkRecordManager());
    }
    
    /**
     * 得到一个系统权限管理器实例.
     */ 
    public PermissionsManager getPermissionsManager()
    {
       return new LocalPermissionsManagerProxy(factory.getPermissionsManager(), authorization);
    }
    
    /**
     * 得到一个系统用户属性管理器实例.
     */ 
    public PropertiesManager getPropertiesManager()
    {
       return new LocalPropertiesManagerProxy(factory.getPropertiesManager(), authorization);
    }
    
    /**
     * 得到一个系统角色管理器实例.
     */
    public RoleManager getRoleManager()
    {
        return new LocalRoleManagerProxy(factory.getRoleManager(), authorization);
    } 
    
    /**
     * 得到一个系统菜单管理器实例.
     */
    public MenuManager getMenuManager()
    {
        return new LocalMenuManagerProxy(factory.getMenuManager(), authorization);
    } 
        
    /**
     * 得到一个系统办公组织管理器实例.
     */ 
    public OfficeManager getOfficeManager()
    {
        // Like getUserManager, the office proxy receives a freshly wrapped work-record manager
        // from this class.
        return new LocalOfficeManagerProxy(factory.getOfficeManager(), authorization, this.getWorkRecordManager());
    }
    
    /**
     * 得到一个消息管理器实例
     */ 
    public MessageManager getMessageManager()
    {
        return new LocalMessageManagerProxy(factory.getMessageManager(), authorization);
    }
    
    /**
     * 得到一个版面管理器实例
     */
    public LayoutManager getLayoutManager()
    {
        return new LocalLayoutManagerProxy(factory.getLayoutManager(), authorization);
    }
    
    /**
     * 得到一个告警管理器实例
     */
    public AlertManager getAlertManager()
    {
        return new LocalAlertManagerProxy(factory.getAlertManager(), authorization);
    }
  
    /**
     * 得到一个广播管理器实例
     */
    public BroadcastManager getBroadcastManager()
    {
        return new LocalBroadcastManagerProxy(factory.getBroadcastManager(), authorization);
    }
   
    /**
     * 得到一个值班日记管理器实例
     */
    public WorkRecordManager getWorkRecordManager()
    {
        return new LocalWorkRecordManagerProxy(factory.getWorkRecordManager(), authorization);
    }
    
    /**
     * 如果用户是系统管理员（或未设置authorization）的话，就可以得到SysManagerFactory的实例，否则将抛出一个UnauthorizedException
     */
    public SysManagerFactory getProxiedSysManagerFactory() throws UnauthorizedException
    {
        // The null test comes first, so a missing authorization returns the raw factory without
        // being dereferenced. A present authorization whose user lacks SYSTEM_RIGHTS falls through
        // to the exception.
        if (authorization == null || authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS))
            return factory;
        throw new UnauthorizedException();
    }
    
    
    public Authorization getAuthorization()
    {
        // Exposes the authorization given at construction, which may be null.
        return authorization;
    }
    
}
