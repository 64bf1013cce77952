/*
 * Holds one user's id, name, office and permission. The constructor upper-cases and trims the id
 * and rejects a space, <, > or . in it, so stored ids are normalized before comparison. Persistent
 * changes go through a UserManager and a PropertiesManager set after construction; without them,
 * property, assign and revoke calls throw UnauthorizedException, setPassword and setPermission do
 * nothing, and setUserName changes only the local field. The id @AU@ marks the anonymous user,
 * whose id and name read back as a fixed placeholder.
 */
package soja.sysmanager.impl;

import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserManager;

public class UserImpl implements User {

	private static final long serialVersionUID = 443074550954240280L;

	private String userId = null;
	private String userName = null;
	private Office office = null;
	private Permission permission = null;

	/**
	 * Both stay null until their setters run, and several methods change behaviour on that null.
	 */
	private UserManager userManager = null;
	private PropertiesManager propertiesManager = null;

	public UserImpl() {
	}

	/**
	 * userId must not be null. Trimming follows upper-casing, so only outer spaces go: " ab c "
	 * becomes "AB C" and is rejected for its inner space.
	 */
	public UserImpl(String userId, String userName, Permission permission) throws UnauthorizedException {
		this.userId = userId.toUpperCase().trim();
		
		if (StringUtils.indexOf(this.userId, " ") >= 0) {
			throw new UnauthorizedException(new StringBuffer("用户Id非法! 用户Id(").append(this.userId).append(")中含有空格!").toString());
		} 
		if (StringUtils.indexOf(this.userId, "<") >= 0) {
			throw new UnauthorizedException(new StringBuffer("用户Id非法! 用户Id(").append(this.userId).append(")中含有 < 符号!").toString());
		} 
		if (StringUtils.indexOf(this.userId, ">") >= 0) {
			throw new UnauthorizedException(new StringBuffer("用户Id非法! 用户Id(").append(this.userId).append(")中含有 > 符号!").toString());
		} 
		if (StringUtils.indexOf(this.userId, ".") >= 0) {
			throw new UnauthorizedException(new StringBuffer("用户Id非法! 用户Id(").append(this.userId).append(")中含有 . 符号!").toString());
		}
		 
		this.userName = userName;
		this.permission = permission;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public void setPropertiesManager(PropertiesManager propertiesManager) {
		this.propertiesManager = propertiesManager;
	}

	/**
	 * 获取用户ID
	 * 
	 * @return
	 */
	public String getUserId() {
		if (isAnonymous()) {
			return "匿名用户";
		}
		return userId;
	}

	/**
	 * 获取用户名称
	 * 
	 * @return
	 */
	public String getUserName() {
		if (isAnonymous()) {
			return "匿名用户";
		}
		// The stored name stays raw; HTML tags are escaped on each read.
		return StringUtils.escapeHTMLTags(userName);
	}

	/**
	 * 设置用户名称
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) throws UnauthorizedException {
		// The local name changes before the manager call, so if updateUserName throws, this object
		// keeps the new name.
		this.userName = userName;
		if (this.userManager != null) {
			this.userManager.updateUserName(this, userName);
		}
	}

	/**
	 * 更新用户口令
	 * 
	 * @param password
	 */
	public void setPassword(String password) throws UnauthorizedException {
		if (this.userManager != null) {
			this.userManager.updateUserPassword(this, password);
		}
	}

	/**
	 * 获取用户单位
	 * 
	 * @return
	 */
	public Office getOffice() throws UnauthorizedException {
		return office;
	}

	/**
	 * 设置用户单位
	 * 
	 * @param office
	 */
	public void setOffice(Office office) throws UnauthorizedException {
		this.office = office;
	}

	/**
	 * 获取在本系统的操作权限
	 * 
	 * @return
	 */
	public Permission getPermission() throws UnauthorizedException {
		return permission;
	}

	/**
	 * 设置用户进入本系统的权限
	 * 
	 * @param permission
	 */
	public void setPermission(Permission permission) throws UnauthorizedException {
		// Unlike setUserName, the local permission changes only after the manager update returns,
		// and not at all without a manager.
		if (this.userManager != null) {
			this.userManager.updateUserPermission(this, permission);
			this.permission = permission;
		}
	}
	
	public String toString() {
		// Returns the raw stored id, @AU@ included, unlike getUserId.
		return userId;
	}
	
	/**
	 *判断两个User是否相同
	 **/
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object != null && object instanceof UserImpl) {
			if (this.userId != null && this.userId.equals(((UserImpl)object).getUserId())) {
				return true;
			}			
		}
		return false;
	}
	 
	/**
	 * 判断是否是匿名用户
	 */
	public boolean isAnonymous() {
		// Throws NullPointerException when userId was never set, as after the no-arg constructor,
		// and so do getUserId and getUserName through it.
		return userId.equals("@AU@");
	}

	/**
	 * 返回该用户所在的系统ID
	 */
	public List getSystemIds() {
		// Returns null both without a manager and when the manager throws, so callers must check
		// for null.
		if (this.userManager != null) {
			try {
				return this.userManager.getUserSystemIds(this);
			}catch(UnauthorizedException e) {
				return null;
			}
		} 
		return null;
	}
	
	/**
	 * This overload is chosen at compile time only when the argument's static type is User; it
	 * compares getUserId values ignoring case, so two anonymous users compare equal.
	 */
	public boolean equals(User otherUser) { 
		return getUserId().equalsIgnoreCase(otherUser.getUserId());
	}
	
	public Properties getUserProperties() throws UnauthorizedException {
		if (this.propertiesManager != null) {
			return this.propertiesManager.getUserProperties(this);
		}
		throw new UnauthorizedException("UserImpl: Not defined PropertiesManager");
	}
	
	public String getUserProperty(String key) throws UnauthorizedException {
		if (this.propertiesManager != null) {
			return this.propertiesManager.getUserProperty(this, key);
		}
		throw new UnauthorizedException("UserImpl: Not defined PropertiesManager");
	}
	
	/**
	 * 设置(更新)用户属性
	 * 
	 * @param key
	 * @param value
	 * @exception UnauthorizedException
	 */
	public void setUserProperty(String key, String value) throws UnauthorizedException {
		if (this.propertiesManager != null) {
			this.propertiesManager.setUserProperty(this, key, value);
			return;
		}
		throw new UnauthorizedException("UserImpl: Not defined PropertiesManager");
	}
	 
	/**
	 * 将本用户分配给系统
	 * 
	 * @param systemInfo
	 * @return
	 */
	public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException {
		 if (this.userManager != null) {
			 return this.userManager.assignSystem(this, systemInfo);
		 } 
		 throw new UnauthorizedException("UserImpl: Not defined UserManager");
	}

	/**
	 * 将本用户从系统中取消
	 * 
	 * @param systemInfo
	 * @return
	 */
	public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException {
		if (this.userManager != null) {
			 return this.userManager.revokeSystem(this, systemInfo);
		 } 
		 throw new UnauthorizedException("UserImpl: Not defined UserManager");
	}

	/**
	 * Without an office the user is never treated as root.
	 */
	public boolean isRootUser() {
		if (office == null) {
			return false;
		}
		// 单位级别为1表示根单位
		if (office.getOfficeLevel() == 1) {
			return true;
		}
		return false;
 	}
	
	public boolean isSystemUser() {
		try {
			// An UnauthorizedException from the permission lookup counts as having no system
			// rights.
			return getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS);
		}catch(UnauthorizedException e) {
			return false;
		}
	}
}
