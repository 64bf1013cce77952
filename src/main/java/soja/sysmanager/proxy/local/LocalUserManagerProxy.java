package soja.sysmanager.proxy.local;

import java.util.List;

import soja.base.Permission;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.Role;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserManager;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;
import soja.sysmanager.util.AuthCheck;

/**
 * 用于在本地服务器模式下的用户管理器受限代理。该代理类的功能在于可根据操作用户的情况对用户的操作做出限定。
 * 受限代理模式下的所有User实例都必需设置操作用户对应的Authorization。
 */
public class LocalUserManagerProxy implements UserManager
{
	private UserManager userManager;
	private Authorization authorization;
    private WorkRecordManager workRecordManager;
    	

    /**
     * LocalUserManagerProxy构造器.
     * 
     * @param userManager UserManager实例
     */
    public LocalUserManagerProxy(UserManager userManager, Authorization authorization, WorkRecordManager workRecordManager)
    {
        this.userManager = userManager;
        this.authorization = authorization;
        this.workRecordManager = workRecordManager;
    }

    /**
     * 创建一个本地版的特定的 User 实例。
     * 
     * @param  userId String实例，表示系统中的唯一标识
     * @param  userName String实例，用户的真实名字
     * @param  password String实例，用户相应的密码
     * @param  office Office 实例，用户隶属的办公组织
     * @return 创建后的 User 实例
     * @throws UserAlreadyExistsException 如果用户已经存在的话，抛出该异常
     * @throws OfficeNotFoundException 如果所指定的办公组织不存在，抛出该异常
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
     */
    public User createUser(String userId, String userName, String password, Office office) 
			 		   throws UserAlreadyExistsException, 
			 		   		  OfficeNotFoundException,
			 		   		  UnauthorizedException 
	{
		AuthCheck.checkOfficeSetting(this.authorization, office);
        User user = userManager.createUser(userId, userName, password, office);
        
        this.workRecordManager.createWorkRecord(this.authorization.getSystemInfo(), this.authorization.getUser(), 
            WorkRecordFlag.SPECIAL, new StringBuffer("建立用户 ").append(userId).append("/").append(userName).toString());
        return user;
	}

    /**
     * 得到特定的User实例。
     * 
     * @param  userId String实例，表示系统中的唯一标识
     * @return 所需的 User 实例
     * @throws UserNotFoundException 如果指定的用户不存在的话，抛出该异常。
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
     */
	public User getUser(String userId) 
				 throws UserNotFoundException,
				 	    UnauthorizedException 
	{
		User user = userManager.getUser(userId);

		return new LocalUserProxy(user, authorization);
	}

    /**
     * 得到特定的User实例，不包括用户拥有的子系统。
     * 
     * @param  userId String实例，表示系统中的唯一标识
     * @return 所需的 User 实例
     * @throws UserNotFoundException 如果指定的用户不存在的话，抛出该异常。
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
     */
	public User getPureUser(String userId) 
				 throws UserNotFoundException,
				 	    UnauthorizedException 
	{
		User user = this.userManager.getPureUser(userId);

		return new LocalUserProxy(user, authorization);
	}
	
    /**
     * 删除特定的用户. 操作用户需要 SYSTEM_RIGHTS 权限，且不能删除自己。
        
     * @param    user   一个 User 实例
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
     */
	public void deleteUser(User user) 
				throws UnauthorizedException 
    {
		AuthCheck.checkUserSetting(this.authorization, user, AuthCheck.AUTH_SETRIGHT);
   		if (this.authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
   			if (this.authorization.getUser().equals(user)) {
    			throw new UnauthorizedException("不能删除自己!");
   			} else {
				this.userManager.deleteUser(user);
        
                this.workRecordManager.createWorkRecord(this.authorization.getSystemInfo(), this.authorization.getUser(), 
                    WorkRecordFlag.SPECIAL, new StringBuffer("删除用户 ").append(user.getUserId()).append("/").append(user.getUserName()).toString());
   			}
   		} else {
   			throw new UnauthorizedException("没有删除用户的权限!");
   		}    
    }
    
	/**
	 * 更新用户的名称.
	 * 
	 * @param user User实例，要修改的目标用户对象
	 * @param userName  String实例，新修改的名称
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
	 */ 
    public void updateUserName(User user, String userName)
                        throws UnauthorizedException
	{
		if (!this.authorization.getUser().equals(user) && !this.authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
			throw new UnauthorizedException(new StringBuffer("无权限设置用户 ").append(user.getUserId()).append(" 的名称").toString());
		}
        this.userManager.updateUserName(user, userName);
        
        this.workRecordManager.createWorkRecord(this.authorization.getSystemInfo(), this.authorization.getUser(), 
            WorkRecordFlag.SPECIAL, new StringBuffer("重新设置用户 ").append(user.getUserId()).append("/").append(userName).append(" 的名称").toString());
	}
	
	/**
	 * 更新用户的登录密码.
	 * 
	 * @param user User实例，要修改的目标用户对象
	 * @param password  String实例，新修改的密码
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
	 */ 
    public void updateUserPassword(User user, String password)
                        throws UnauthorizedException
	{
        AuthCheck.checkNotNull(authorization);
		if (!this.authorization.getUser().equals(user) && !this.authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
			throw new UnauthorizedException(new StringBuffer("无权限设置用户 ").append(user.getUserId()).append(" 的密码").toString());
		}
        password = StringUtils.trim(password);
        if (StringUtils.length(password) < 6) {
            throw new UnauthorizedException("密码长度至少为6位");
        }
        
		this.userManager.updateUserPassword(user, password);
        
        this.workRecordManager.createWorkRecord(this.authorization.getSystemInfo(), this.authorization.getUser(), 
            WorkRecordFlag.SPECIAL, new StringBuffer("重新设置用户 ").append(user.getUserId()).append("/").append(user.getUserName()).append(" 的密码").toString());
	}

    /**
     * 更新用户的权限（仅具有 SYSTEM_RIGHTS 权限的用户才能执行此操作）
     * 
     * @param user User实例，要修改的目标用户对象
     * @param permission 新修改的权限
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
     */
    public void updateUserPermission(User user, Permission permission)
                        throws UnauthorizedException
    {
        AuthCheck.checkNotNull(this.authorization);
        if (!authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException(new StringBuffer("无权限设置用户 ").append(user.getUserId()).append(" 的权限").toString());
        }
        this.userManager.updateUserPermission(user, permission);
    }

    /**
     * 得到一个用户拥有的系统的ID值.
     * 
     * @param user User 实例，指定想要查询的用户
     * @return List  包含产生的用户系统ID集合
     */ 
	public List getUserSystemIds(User user)
						   throws UnauthorizedException
	{
        return this.userManager.getUserSystemIds(user);
	}

	/**
	 * 根据用户代号得到用户实例.  
	 * 
     * @param  userId String实例，表示用户代号
     * @return 所需的 User 实例
     * @throws UserNotFoundException 如果指定的用户不存在的话，抛出该异常。
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
	 */
	public User getUserOutside(String userId) 
                throws UserNotFoundException, UnauthorizedException
	{
        User user = this.userManager.getUserOutside(userId);
        
        return new LocalUserProxy(user, this.authorization);        
	}
	
	/**
     * 获取系统中所有的用户集合.
     * 
     * @return List 用户的集合
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
	 */				 
	public List getUsers() throws UnauthorizedException 
	{		
        return this.userManager.getUsers();
	}

	/**
	 * 得到特定办公组织的用户集合.
	 * 
	 * @param office 特定的办公组织实例
     * @return List 产生的用户集合
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
	 */
	public List getUsers(Office office) 
						 throws UnauthorizedException 
	{		
        return this.userManager.getUsers(office);
	}

   /**
    * 得到特定角色的用户集合.
	* 
	* @param role 特定的角色实例
    * @return List 产生的用户集合
    * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
	*/
	public List getUsers(Role role) 
				   throws UnauthorizedException
	{
        return this.userManager.getUsers(role);
	}
    
    /**
     * 获取外部用户集合.
     * @return List 用户集合
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
     */
	public List getUsersOutside() throws UnauthorizedException
	{
        return this.userManager.getUsersOutside();
	}

	/**
	 * 分配用户可使用的系统. 
	 * 
	 * @param user 一个特定的发生分配系统动作的用户
	 * @param systemInfo 一个特定的用户可使用的系统。
	 * @return 如果成功的返回true，否则返回false
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
	 */
    public boolean assignSystem(User user, SystemInfo systemInfo)
						 throws UnauthorizedException
	{
		AuthCheck.checkUserSetting(this.authorization, user, AuthCheck.AUTH_SETRIGHT);		
        return this.userManager.assignSystem(user, systemInfo);
    }

	/**
	 * 撤销用户可使用的系统 
	 * 
	 * @param user 一个特定的发生撤销系统动作的用户
	 * @param systemInfo 一个特定的用户所使用的即将被撤销的系统。
	 * @return 如果成功的返回true，否则返回false
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
	 */
    public boolean revokeSystem(User user, SystemInfo systemInfo)
						 throws UnauthorizedException
	{
		AuthCheck.checkUserSetting(this.authorization, user, AuthCheck.AUTH_SETRIGHT);
        
    	if (this.authorization.getPassport().getUser().equals(user)) {
    		throw new UnauthorizedException("不允许操作自身用户!");
    	}	
        return this.userManager.revokeSystem(user, systemInfo);
    }
}
