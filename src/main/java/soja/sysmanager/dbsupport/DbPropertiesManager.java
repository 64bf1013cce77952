package soja.sysmanager.dbsupport;

import java.util.Properties;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.sysmanager.Office;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

/**
 * 数据库方式管理单位和用户的参数属性信息
 *
 * @see soja.sysmanager.PropertiesManager
 */
public class DbPropertiesManager implements PropertiesManager {
	/**
	 * Supplies the system id that scopes every write. A failed save is logged as a warning and
	 * thrown; other failures below are logged and swallowed.
	 */
	private SysManagerFactory factory;
	
	/** 
	 *  单位和用户属性管理类
	 * 
	 * @param factory 取得系统当前配置信息的系统管理器,从此取得部分配置项
	 */
	public DbPropertiesManager(SysManagerFactory factory) {
		this.factory = factory;
	}
	
	/**
	 * 取单位属性项
	 * 
	 * @param office 取属性的单位
	 * @param name 属性名称
	 * @return 指定名称的单位属性项
	 */
	public String getOfficeProperty(Office office, String name) throws UnauthorizedException {
		// Null means the read failed, but a missing name also yields null, so the caller cannot
		// tell the two apart.
		Properties prop = getOfficeProperties(office);
		if( prop != null )
			return(prop.getProperty(name));
		return(null);
	}

	/**
	 * 取得单位所有属性
	 * 
	 * @param office 取属性的单位
	 * 
	 * @return 单位属性项集合,读取出错时为null
	 */
	public Properties getOfficeProperties(Office office) throws UnauthorizedException {
		Properties lp_OfficeProperties = null;  // 存储特定单位的属性
		DbConnection dbConnection = null;
		TableOfficeProp tableOfficeProp = new TableOfficeProp();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableOfficeProp.setDbConnection(dbConnection);
			lp_OfficeProperties = tableOfficeProp.getOfficeProperties(dbConnection.getSystemId(), office.getOfficeId());
			// A null from the table becomes an empty set, so a null return from this method
			// signals a read failure only.
			if( lp_OfficeProperties == null )
				lp_OfficeProperties = new Properties();
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, "读取单位属性出错", e, null);
		}
		return(lp_OfficeProperties);
	}

	/**
	 * 修改单位属性项,如果属性项不存在则增加它
	 * 
	 * @param office 单位
	 * @param name 属性名称
	 * @param value 属性值
	 */
	public void setOfficeProperty(Office office, String name, String value) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableOfficeProp tableOfficeProp = new TableOfficeProp();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableOfficeProp.setDbConnection(dbConnection);
			// 删除旧数据并重新保存(同一事务),省去修改的步骤
			tableOfficeProp.setOfficeProperty(factory.getSystemInfo().getSystemId(), office.getOfficeId(), name, value);
			// The cache is cleared only after both the delete and the insert succeed. If either
			// throws, both are undone, this line is skipped and the failure is thrown.
			dbConnection.createDbStatement().clearDataCache("OFFICEPROPERTIES");
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, "保存单位属性出错", e, null);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableOfficeProp = null;
		}
	}


	/**
	 * 修改名称匹配的单位属性项
	 * 
	 * @param office 单位
	 * @param nameLike 属性名称匹配条件
	 * @param value 属性值
	 */
	public void setOfficeProperties(Office office, String nameLike, String value) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableOfficeProp tableOfficeProp = new TableOfficeProp();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableOfficeProp.setDbConnection(dbConnection);
			// 修改属性项
			tableOfficeProp.setOfficeProperties(factory.getSystemInfo().getSystemId(), office.getOfficeId(), nameLike, value);
			// Cleared only when the pattern update did not throw.
			dbConnection.createDbStatement().clearDataCache("OFFICEPROPERTIES");
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, "保存单位属性出错", e, null);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableOfficeProp = null;
		}
	}


	/**
	 * 删除单位所有属性项
	 * 
	 * @param office 单位
	 */
	public void deleteOfficeProperties(Office office) throws UnauthorizedException {
		TableOfficeProp tableOfficeProp = new TableOfficeProp();
		DbConnection dbConnection = null;
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableOfficeProp.setDbConnection(dbConnection);
			tableOfficeProp.deleteOfficeProperties(factory.getSystemInfo().getSystemId(), office.getOfficeId());
			// Cleared only when the delete did not throw.
			dbConnection.createDbStatement().clearDataCache("OFFICEPROPERTIES");
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, "删除单位属性出错", e, null);
		} finally {
			tableOfficeProp = null;
		}
	}


	/**
	 * 取指定用户属性
	 * 
	 * @param user 用户
	 * @param name 属性名称
	 * @return 指定名称的用户属性项
	 */
	public String getUserProperty(User user, String name) throws UnauthorizedException {
		// Null means the read failed, but a missing name also yields null, so the caller cannot
		// tell the two apart.
		Properties prop = getUserProperties(user);
		if( prop != null )
			return(prop.getProperty(name));
		return(null);
	}

	/**
	 * 取用户自定义属性
	 * 
	 * @param user 取属性的用户
	 * @return 返回用户自定义的属性集合,读取出错时为null
	 */
	public Properties getUserProperties(User user) throws UnauthorizedException {
		Properties lp_UserProperties = null;  // 存储特定用户各项属性
		// 如果有特定用户的属性,加载属性
		DbConnection dbConnection = null;
		TableUserProp tableUserProp = new TableUserProp();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserProp.setDbConnection(dbConnection);
			lp_UserProperties = tableUserProp.getUserProperties(dbConnection.getSystemId(), user.getUserId());
			// A null from the table becomes an empty set, so a null return from this method
			// signals a read failure only.
			if( lp_UserProperties == null )
				lp_UserProperties = new Properties();
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, "读取用户属性出错", e, null);
		}
		return(lp_UserProperties);
	}

	/**
	 * 修改用户属性项,如果属性项不存在则增加它
	 * 
	 * @param user 用户
	 * @param name 属性名称
	 * @param value 属性值
	 */
	public void setUserProperty(User user, String name, String value) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserProp tableUserProp = new TableUserProp();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserProp.setDbConnection(dbConnection);
			// 删除旧数据并重新保存(同一事务),省去修改的步骤
			tableUserProp.setUserProperty(factory.getSystemInfo().getSystemId(), user.getUserId(), name, value);
			// The cache is cleared only after both the delete and the insert succeed. If either
			// throws, both are undone, this line is skipped and the failure is thrown.
			dbConnection.createDbStatement().clearDataCache("USERPROPERTIES");
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, "保存用户属性出错", e, null);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableUserProp = null;
		}
	}


	/**
	 * 修改名称匹配的用户属性项
	 * 
	 * @param user 用户
	 * @param nameLike 属性名称匹配条件
	 * @param value 属性值
	 */
	public void setUserProperties(User user, String nameLike, String value) throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserProp tableUserProp = new TableUserProp();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserProp.setDbConnection(dbConnection);
			// 修改属性项
			tableUserProp.setUserProperties(factory.getSystemInfo().getSystemId(), user.getUserId(), nameLike, value);
			// Cleared only when the pattern update did not throw.
			dbConnection.createDbStatement().clearDataCache("USERPROPERTIES");
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, "保存用户属性出错", e, null);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			tableUserProp = null;
		}
	}


	/**
	 * 删除用户所有属性项
	 * 
	 * @param user 用户
	 */
	public void deleteUserProperties(User user) throws UnauthorizedException {
		TableUserProp tableUserProp = new TableUserProp();
		DbConnection dbConnection = null;
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserProp.setDbConnection(dbConnection);
			tableUserProp.deleteUserProperties(factory.getSystemInfo().getSystemId(), user.getUserId());
			// Cleared only when the delete did not throw.
			dbConnection.createDbStatement().clearDataCache("USERPROPERTIES");
		} catch(Exception e) {
			SojaLog.log(SojaLevel.WARNING, "删除用户属性出错", e, null);
		} finally {
			tableUserProp = null;
		}
	}
}
