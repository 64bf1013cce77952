package soja.sysmanager;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

import soja.base.Permission;
import soja.base.UnauthorizedException;

/**
 * 系统用户接口。
 */
public interface User extends Serializable {

    /**
     * 获取用户Id。
     */
    public String getUserId();

    /**
     * 获取用户名称。
     */
    public String getUserName();

    /**
     * 设置用户名称。
     */
    public void setUserName(String userName) throws UnauthorizedException;

    /**
     * 更新用户口令。
     */
    public void setPassword(String password) throws UnauthorizedException;

    /**
     * 获取用户单位。
     */
    public Office getOffice() throws UnauthorizedException;

    /**
     * 设置用户单位。
     */
    public void setOffice(Office office) throws UnauthorizedException;

    /**
     * 获取在本系统的操作权限。
     */
    public Permission getPermission() throws UnauthorizedException;

    /**
     * 设置用户进入本系统的权限。
     */
    public void setPermission(Permission permission) throws UnauthorizedException;

    /**
     * 判断是否是匿名用户。
     */
    public boolean isAnonymous();

    /**
     * 返回该用户所在的系统ID(List里面的内容为String)。
     */
    public List getSystemIds();

    /**
     * 将本用户分配给系统。
     */
    public boolean assignSystem(SystemInfo systemInfo) throws UnauthorizedException;

    /**
     * 将本用户从系统中取消。
     */
    public boolean revokeSystem(SystemInfo systemInfo) throws UnauthorizedException;

    /**
     * 判断两个User是否相同。
     */
    public boolean equals(User otherUser);

    /**
     * 获取用户属性。
     */
    public Properties getUserProperties() throws UnauthorizedException;

    /**
     * 获取用户的某个属性。
     */
    public String getUserProperty(String key) throws UnauthorizedException;

    /**
     * 设置(更新)用户属性。
     */
    public void setUserProperty(String key, String value) throws UnauthorizedException;

    /**
     * 是否根单位(单位级别为1)的用户。
     */
    public boolean isRootUser();

    /**
     * 是否具有系统管理权限的用户。
     */
    public boolean isSystemUser();
}
