package soja.sysmanager.impl;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Office;
import soja.sysmanager.Role;
import soja.sysmanager.SysManagerConfig;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserCreator;
import soja.sysmanager.UserExtractor;
import soja.sysmanager.UserManager;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.UserSystem;
import soja.validator.Validator;

/**
 * Delegates to the extractor, creator and system-link handler read from SysManagerConfig. Each
 * call throws UnauthorizedException when the part it needs is missing.
 */
public class UserManagerImpl implements UserManager {

	private UserExtractor userExtractor = null;
	private UserCreator userCreator = null;
	private UserSystem userSystem = null;
	
	private SysManagerFactory factory = null;
	
	public UserManagerImpl(SysManagerFactory factory) {
		this.factory = factory;
		// The handlers are read once here, so later configuration changes are not seen by this
		// instance.
		this.userExtractor = SysManagerConfig.getUserExtractor();
		this.userCreator = SysManagerConfig.getUserCreator();
		this.userSystem = SysManagerConfig.getUserSystem();
	}

	/**
	 * 在安全数据库中创建用户，同时将该用户分配给当前系统
	 * 
	 * @param userId
	 * @param userName
	 * @param password
	 * @param office
	 * @return User
	 * @exception UserAlreadyExistsException
	 */
	public User createUser(String userId, String userName, String password, Office office)
			throws UserAlreadyExistsException, UnauthorizedException {
		// Creates the user, then assigns it to the factory's system. If the assignment throws, the
		// created user is deleted again and the error passed on. A false result from assignSystem
		// is ignored.
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		User user = userCreator.createUser(userId, userName, password, office);
		try {
			assignSystem(user, factory.getSystemInfo());
		} catch (UnauthorizedException e) {
			userCreator.deleteUser(user);
			throw e;
		}
		return user;
	}

	/**
	 * 根据userId从安全数据库中获取一个User实例
	 * 
	 * @param userId
	 * @return User
	 * @exception UserNotFoundException
	 */
	public User getUser(String userId) throws UserNotFoundException, UnauthorizedException {
		// The user is returned whether or not it is assigned to this system; getPureUser is the
		// variant that checks this.
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		return userExtractor.getUser(userId);
	}

	/**
	 * 根据userId从安全数据库中获取一个User实例，如果该用户没有分配给本系统, 
	 * 则会抛出异常
	 * 
	 * @param userId
	 * @return User
	 * @exception UserNotFoundException
	 */
	public User getPureUser(String userId) throws UserNotFoundException, UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		return userExtractor.getPureUser(userId);
	}

	/**
	 * 从安全数据库中删除用户
	 * 
	 * @param user
	 */
	public void deleteUser(User user) throws UnauthorizedException {
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		userCreator.deleteUser(user);
	}

	/**
	 * 更新用户名称
	 * 
	 * @param user
	 * @param userName
	 */
	public void updateUserName(User user, String userName) throws UnauthorizedException {
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		userCreator.updateUserName(user, userName);
	}

	/**
	 * 更新用户口令
	 * 
	 * @param user
	 * @param password
	 */
	public void updateUserPassword(User user, String password) throws UnauthorizedException {
		// The configured password checker runs on every change before the creator stores the
		// password.
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		Validator pwdChecker = SysManagerConfig.getPwdChecker();
		pwdChecker.validate(password);
		
		userCreator.updateUserPassword(user, password);
	} 

	/**
	 * 更改用户对本系统的操作权限
	 * 
	 * @param user
	 * @param permission
	 */
	public void updateUserPermission(User user, Permission permission) throws UnauthorizedException {
		if (userCreator == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		userCreator.updateUserPermission(user, permission);
	}

	/**
	 * 该用户分配给哪些系统
	 * 
	 * @param user
	 * @return systemIds
	 */
	public List getUserSystemIds(User user) throws UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		} 
		return userExtractor.getUserSystemIds(user);
	}
	
	/**
	 * 只获取安全数据库中的用户实例，不检查是否已经分配给本系统
	 * 
	 * @param userId
	 * @return User
	 * @exception UserNotFoundException
	 */
	public User getUserOutside(String userId) throws UserNotFoundException, UnauthorizedException {
		// Passes the factory's system info, so the lookup is done relative to the current system.
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserCreator");
		}
		return userExtractor.getUserOutside(factory.getSystemInfo(), userId);
	}

	/**
	 * 获取本系统所有用户
	 * @return
	 * @throws UnauthorizedException
	 */
	public List getUsers() throws UnauthorizedException {
		// Every list method passes the factory's system info, so results are scoped to the current
		// system.
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserExtractor");
		}
		return userExtractor.getUsers(factory.getSystemInfo());
	}
	
	/**
	 * 从安全数据库中获取用户表
	 * 
	 * @return List List里面的内容为User
	 */
	public List getUsersOutside() throws UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserExtractor");
		}
		return userExtractor.getUsersOutside(factory.getSystemInfo());
	}

	/**
	 * 获取本系统某单位所有用户
	 * @return
	 * @throws UnauthorizedException
	 */
	public List getUsers(Office office) throws UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserExtractor");
		}
		return userExtractor.getUsers(factory.getSystemInfo(), office);
	}

	/**
	 * 根据用户角色获取一个User列表
	 * @param role
	 * @return 返回一个List,内容为User对象集
	 * @throws UnauthorizedException
	 */
	public List getUsers(Role role) throws UnauthorizedException {
		if (userExtractor == null) {
			throw new UnauthorizedException("Not defined UserExtractor");
		}
		return userExtractor.getUsers(factory.getSystemInfo(), role);
	} 
	 
	/**
	 * 将用户分配给系统
	 * 
	 * @param user
	 * @param systemInfo
	 * @return
	 * @throws UnauthorizedException
	 */
	public boolean assignSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
		// Assignment and revocation go through UserSystem only, not the creator, so they work even
		// when no UserCreator is configured.
		if (userSystem == null) {
			throw new UnauthorizedException("Not defined UserSystem");
		}
		return userSystem.assignSystem(user, systemInfo);
	}

	/**
	 * 将用户从系统中取消
	 * 
	 * @param user
	 * @param systemInfo
	 * @return
	 * @throws UnauthorizedException
	 */
	public boolean revokeSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
		if (userSystem == null) {
			throw new UnauthorizedException("Not defined UserSystem");
		}
		return userSystem.revokeSystem(user, systemInfo);
	}
	 
}
