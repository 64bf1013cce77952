/*
 * Declares how user records are loaded from the security database for a given system, and must
 * first be given its user, office and properties managers through the three setters. getUser
 * includes the office and getPureUser leaves it out. The list and outside lookups take the
 * SystemInfo explicitly, while the matching UserManager methods take no system argument.
 */
package soja.sysmanager;

import java.util.List;

import soja.base.UnauthorizedException;

/**
 * 从安全数据库加载用户数据对象的接口。
 */
public interface UserExtractor extends java.io.Serializable {

    public void setUserManager(UserManager userManager);

    public void setOfficeManager(OfficeManager officeManager);

    public void setPropertiesManager(PropertiesManager propertiesManager);

    /**
     * 根据用户Id获取用户(包括单位)。
     */
    public User getUser(String userId) throws UserNotFoundException, UnauthorizedException;

    /**
     * 根据用户Id获取用户(不包括单位)。
     */
    public User getPureUser(String userId) throws UserNotFoundException, UnauthorizedException;

    /**
     * 检查用户的密码。
     */
    public boolean checkPassword(User user, String password);

    /**
     * 列出该用户有权访问的所有系统Id。
     */
    public List getUserSystemIds(User user) throws UnauthorizedException;

    public User getUserOutside(SystemInfo systemInfo, String userId) throws UserNotFoundException, UnauthorizedException;

    public List getUsers(SystemInfo systemInfo) throws UnauthorizedException;

    public List getUsersOutside(SystemInfo systemInfo) throws UnauthorizedException;

    public List getUsers(SystemInfo systemInfo, Office office) throws UnauthorizedException;

    public List getUsers(SystemInfo systemInfo, Role role) throws UnauthorizedException;
}
