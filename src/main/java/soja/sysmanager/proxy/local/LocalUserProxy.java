/*
 * Wraps a User so that reading or changing sensitive fields is gated on the permissions of the
 * user held by an Authorization. Most guarded methods follow one pattern. When the wrapped user's
 * id equals the authorized user's id, READ_RIGHTS suffices; for anyone else, SYSTEM_RIGHTS (name,
 * password, permission) or DBA_RIGHTS (office) is needed. setPermission always needs
 * SYSTEM_RIGHTS, and system assignment is judged by AuthCheck.checkUserSetting. The remaining
 * getters and property accessors pass straight to the wrapped user with no check.
 */
package soja.sysmanager.proxy.local;

import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.Office;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

/**
 * 系统用户类受限代理
 */
public class LocalUserProxy implements User
{
    private static final long serialVersionUID = 6375959309744577002L;
    
    /**
     * Wrapped user that every call delegates to once its check, if any, passes.
     */
    private User user;
    /**
     * Source of the caller's identity and Permission; each check reads it afresh through getUser,
     * so no result is cached in this proxy.
     */
    private Authorization authorization;
    
    /**
     * 构造器
     * 
     * @param user 用户实例
     */
    public LocalUserProxy(User user, Authorization authorization)
    {
        this.user = user;  
        this.authorization = authorization;
    }
    
    /**
     * 得到用户ID.
     */
    public String getUserId()
    {
        return this.user.getUserId();
    }
    
    /**
     * 得到用户名.
     */
    public String getUserName()
    {
        return this.user.getUserName();
    }
    
    /**
     * 设置用户名.
     * @throws UnauthorizedException 当SojaClient的authorization实例的Permission
     *         没有更高等级时, 抛出该异常
     */
    public void setUserName(String username) throws UnauthorizedException
    {
        // The self test compares ids only. Example: authorization user u1 holding READ_RIGHTS may
        // rename proxy user u1, but renaming u2 throws unless hasAdvanced(SYSTEM_RIGHTS) is also
        // true for u1.
        if (this.getUserId().equals(this.authorization.getUser().getUserId())) {
            if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
                throw new UnauthorizedException("读取自己用户的信息, 则需要 READ_RIGHTS 权限");
            }
        } else if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("读取其他用户的信息, 则需要 SYSTEM_RIGHTS 权限");
        }
        this.user.setUserName(username);
        return;
    }
    
    /**
     * 更新密码.
     * @throws UnauthorizedException 如果不是本系统服务器非法的请求，抛出该异常
     */
    public void setPassword(String password) throws UnauthorizedException
    {
        // Same self-or-SYSTEM_RIGHTS rule as setUserName, but the exceptions thrown here carry no
        // message.
        if (this.getUserId().equals(this.authorization.getUser().getUserId())) {
            if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
                throw new UnauthorizedException();
            }
        } else if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException();
        }
        this.user.setPassword(password);
        return;
    }
    
    /**
     * 得到用户所在的单位实例
     * @throws UnauthorizedException 当SojaClient的authorization实例的Permission
     *         没有更高等级时, 抛出该异常
     */
    public Office getOffice() throws UnauthorizedException
    {
        // Reading another user's office needs DBA_RIGHTS, not the SYSTEM_RIGHTS used for name,
        // password and permission.
        if (this.getUserId().equals(this.authorization.getUser().getUserId())) {
            if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
                throw new UnauthorizedException("读取自己用户的单位信息，需要 READ_RIGHTS 权限");
            }
        } else if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.DBA_RIGHTS)) {
            throw new UnauthorizedException("读取其他用户的单位信息，需要 DBA_RIGHTS 权限");
        }
        return this.user.getOffice();
    }
    
    /**
     * 将用户所在的单位设置为office
     * 
     * @param office 一个单位实例
     * @throws UnauthorizedException 当SojaClient的authorization实例的Permission
     *         没有更高等级时, 抛出该异常
     */
    public void setOffice(Office office) throws UnauthorizedException
    {
        // Mirrors getOffice: READ_RIGHTS for one's own record, DBA_RIGHTS for anyone else's.
        if (this.getUserId().equals(this.authorization.getUser().getUserId())) {
            if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
                throw new UnauthorizedException("设置自己用户的单位信息，需要 READ_RIGHTS 权限");
            }
        } else if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.DBA_RIGHTS)) {
            throw new UnauthorizedException("设置其他用户的单位信息，需要 DBA_RIGHTS 权限");
        }
        this.user.setOffice(office);
        return;
    }
    
    /**
     * 得到用户的权限
     * 
     * @return 用户的权限 Permission 实例 
     * @throws UnauthorizedException 当SojaClient的authorization实例的Permission
     *         没有更高等级时, 抛出该异常
     */
    public Permission getPermission() throws UnauthorizedException
    {
        // Self or SYSTEM_RIGHTS, the same split as for the user name.
        if (this.getUserId().equals(this.authorization.getUser().getUserId())) {
            if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.READ_RIGHTS)) {
                throw new UnauthorizedException("读取自己用户的权限，需要 READ_RIGHTS 权限");
            }
        } else if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("读取其他用户的权限，需要 SYSTEM_RIGHTS 权限");
        }
        return this.user.getPermission();
    }
    
    /**
     * 设置用户权限.
     * 
     * @param permission 新的权限值
     * @throws UnauthorizedException 当SojaClient的authorization实例的Permission
     *         没有更高等级时, 抛出该异常
     */
    public void setPermission(Permission permission) throws UnauthorizedException
    {
        // There is no self exemption here: a user changing its own permission also needs
        // SYSTEM_RIGHTS, so READ_RIGHTS alone cannot change one's own level.
        if (!this.authorization.getUser().getPermission().hasAdvanced(Permission.SYSTEM_RIGHTS)) {
            throw new UnauthorizedException("设置用户的权限，需要 SYSTEM_RIGHTS 权限");
        }
        this.user.setPermission(permission);
        return;
    }

    /**
     * 转换User为对象字符串描述
     */
    public String toString()
    {
        return this.user.toString();
    }
    
    /**
     * 判断是否是匿名用户
     * 
     * @return 如果是匿名用户则返回true
     */
    public boolean isAnonymous()
    {
        return this.user.isAnonymous();
    }
    
    /**
     * 得到用户拥有的系统IDs.
     * 
     * @return 包含用户拥有的系统 List 实例，
     *         该 List 中的每一个元素为一个 Soja System ID, 类型为 String.
     */
    public List getSystemIds()
    {
        // Returned as the wrapped user gives it, with no permission check.
        return this.user.getSystemIds();
    }

    /**
     * 分配用户可使用的系统.
     * 
     * @param systemInfo 一个特定的用户可使用的系统。
     * @return 如果成功的返回true，否则返回false
     * @throws UnauthorizedException 主当前用户非系统主系统不可设置其属性
     */
    public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException
    {
        // The rule for assigning systems lives in AuthCheck under AUTH_SETRIGHT, and it receives
        // the wrapped user rather than this proxy.
        AuthCheck.checkUserSetting(this.authorization, this.user, AuthCheck.AUTH_SETRIGHT);
        return this.user.assignSystem(systemInfo);
    }

    /**
     * 撤销用户可使用的系统.
     * 
     * @param systemInfo 一个特定的用户所使用的即将被撤销的系统。
     * @return 如果成功的返回true，否则返回false
     * @throws UnauthorizedException 主当前用户非系统主系统不可设置其属性
     */
    public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException
    {
        // Same check as assignSystem, so assigning and revoking a system are governed by one rule.
        AuthCheck.checkUserSetting(this.authorization, this.user, AuthCheck.AUTH_SETRIGHT);
        return this.user.revokeSystem(systemInfo);
    }
    
    /**
     * 检查两个User是否是同一个人
     * 
     * @param otherUser 另外一个用户实例，用于进行比较的用户实例
     * @return 如果两个用户为同一个用户的话，则返回true，否则返回false
     */
    public boolean equals(User otherUser)
    {
        // This overloads equals with a User parameter rather than overriding equals(Object); the
        // comparison itself is left to the wrapped user.
        return this.user.equals(otherUser);
    }

    /**
     * 得到用户所有扩展属性集
     * 
     * @return 包含用户属性 Properties 实例，
     *         该 Properties 中的每一个的关键字就是属性名称，值就是属性值.
     * @throws UnauthorizedException 如果用户出现认证错误将抛出此异常
     */
    public Properties getUserProperties() throws UnauthorizedException
    {
        // The property reads and writes below add no check of their own; any UnauthorizedException
        // can only come from the wrapped user.
        return this.user.getUserProperties();
    }

    /**
     * 得到用户属性值
     * 
     * @param key String 实例，表示用户属性名称
     * @return 属性值，如果指定的属性不存在，则返回 <code>null</code>.
     * @throws UnauthorizedException 如果用户出现认证错误将抛出此异常
     */
    public String getUserProperty(String key) throws UnauthorizedException
    {
        return this.user.getUserProperty(key);
    }

    /**
     * 设置用户属性值
     * 
     * @param key String 实例，表示用户属性名称
     * @param value String 实例，表示用户属性值
     * @throws UnauthorizedException 如果用户出现认证错误将抛出此异常
     */
    public void setUserProperty(String key, String value) throws UnauthorizedException
    {
        this.user.setUserProperty(key, value);
    }

    /**
     * 判断用户是否是系统根用户
     * 
     * @return 是系统根用户则返回 true, 否则返回 flase
     */
    public boolean isRootUser()
    {
        // Root and system-user flags are reported straight from the wrapped user without any
        // check.
        return this.user.isRootUser();
    }

    /**
     * 判断用户是否是系统主管理用户
     * 
     * @return 如果当前用户为系统主管理用户，则返回 true, 否则返回 flase
     */
    public boolean isSystemUser()
    {
        return this.user.isSystemUser();
    }
}
