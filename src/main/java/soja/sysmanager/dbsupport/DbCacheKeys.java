/*
 * Holds the cache name used for system-management data and, for each kind of data (users, offices,
 * menus, user offices, user subsystems, office subsystems, user and office properties,
 * subsystems), an enabled flag, a key and a life value. Each enabled flag is read once, when the
 * class is initialised, from the SojaProperties key passed to getSetting, with true as the
 * fallback. Because the flags are static final, changing a property after the class has loaded has
 * no effect on them.
 */
package soja.sysmanager.dbsupport;

import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * @explain 描述: 保存系统管理信息的缓存名称
 * <p>
 */
public class DbCacheKeys {
	/**
	 * Shared cache name; the per-type keys below identify entries for each kind of data.
	 */
	public static final String CACHE_NAME = "DbSys";
	
	/**
	 * 用户信息
	 */
	public static final boolean USER_CACHE_ENABLED = getSetting("soja.config.cache.user", true);
	/**
	 * user_cache_key
	 */
	public static final String USER_CACHE_KEY = "USER";
	public static final String USER_CACHE_LIFE = "5m";
	
	/**
	 * 机构信息
	 */
	public static final boolean OFFICE_CACHE_ENABLED = getSetting("soja.config.cache.office", true);
	/**
	 * office_cache_key
	 */
	public static final String OFFICE_CACHE_KEY = "OFFICE";
	public static final String OFFICE_CACHE_LIFE = "5m";
	
	/**
	 * 系统菜单列表
	 */
	public static final boolean MENU_CACHE_ENABLED = getSetting("soja.config.cache.menu", true);
	/**
	 * menu_cache_key
	 */
	public static final String MENU_CACHE_KEY  = "MENU";
	public static final String MENU_CACHE_LIFE = "30m";
	
	/**
	 * 用户拥有的职位
	 */
	public static final boolean USEROFFICE_CACHE_ENABLED = getSetting("soja.config.cache.userOffice", true);
	/**
	 * user menu cache key
	 */
	public static final String USEROFFICE_CACHE_KEY  = "USERMENU";
	/**
	 * The key string here is "USERMENU", not "USEROFFICE", so any lookup that uses a literal must
	 * use "USERMENU".
	 */
	public static final String USEROFFICE_CACHE_LIFE = "5m";
	
	/**
	 * 用户拥有的子系统
	 */
	public static final boolean USERSYSTEM_CACHE_ENABLED = getSetting("soja.config.cache.userSystem", true);
	/**
	 * user system cache key
	 */
	public static final String USERSYSTEM_CACHE_KEY  = "USERSYSTEM";
	public static final String USERSYSTEM_CACHE_LIFE = "5m";
	
	/**
	 * 职位拥有的子系统菜单列表
	 */
	public static final boolean OFFICESYSTEM_CACHE_ENABLED = getSetting("soja.config.cache.officeSystem", true);
	/**
	 * office system cache key
	 */
	public static final String OFFICESYSTEM_CACHE_KEY = "OFFICESYSTEM";
	public static final String OFFICESYSTEM_CACHE_LIFE = "5m";
	
	/**
	 * 用户属性
	 */
	public static final boolean USERPROP_CACHE_ENABLED = getSetting("soja.config.cache.userProp", true);
	/**
	 * user properties cache key
	 */
	public static final String USERPROP_CACHE_KEY  = "USERPROPERTIES";
	public static final String USERPROP_CACHE_LIFE = "5m";
	
	/**
	 * 职位属性
	 */
	public static final boolean OFFICEPROP_CACHE_ENABLED = getSetting("soja.config.cache.officeProp", true);
	/**
	 * office properties cache key
	 */
	public static final String OFFICEPROP_CACHE_KEY = "OFFICEPROPERTIES";
	public static final String OFFICEPROP_CACHE_LIFE = "5m";
	
	/**
	 * sytem information
	 */
	public static final boolean SYSTEM_CACHE_ENABLED = getSetting("soja.config.cache.system", true);
	/**
	 * system cache key
	 */
	public static final String SYSTEM_CACHE_KEY = "SYSTEM";
	public static final String SYSTEM_CACHE_LIFE = "5m";
	
	/**
	 * Passes the raw property value, which may be absent, to StringUtils.toBoolean with the
	 * caller's default, so an unset key gives the default (true for every flag above).
	 */
	private static boolean getSetting(String key, boolean defaultValue) {
		return StringUtils.toBoolean(SojaProperties.getProperty(key), defaultValue);
	}
}
