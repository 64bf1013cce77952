package soja.sysmanager;

import java.util.List;

import soja.base.Permission;
import soja.base.UnauthorizedException;

/**
 * 用户管理接口。
 */
public interface UserManager extends java.io.Serializable {

    /**
     * 在安全数据库中创建用户，同时将该用户分配给当前系统。
     */
    public User createUser(String userId, String userName, String password, Office office)
            throws UserAlreadyExistsException, OfficeNotFoundException, UnauthorizedException;

    /**
     * 根据userId获取一个User实例。
     */
    public User getUser(String userId) throws UserNotFoundException, UnauthorizedException;

    /**
     * 根据userId获取一个User实例，不包括单位等信息。
     */
    public User getPureUser(String userId) throws UserNotFoundException, UnauthorizedException;

    /**
     * 删除用户。
     */
    public void deleteUser(User user) throws UnauthorizedException;

    /**
     * 更新用户名称。
     */
    public void updateUserName(User user, String userName) throws UnauthorizedException;

    /**
     * 更新用户口令。
     */
    public void updateUserPassword(User user, String password) throws UnauthorizedException;

    /**
     * 更改用户对本系统的操作权限。
     */
    public void updateUserPermission(User user, Permission permission) throws UnauthorizedException;

    /**
     * 该用户分配给哪些系统(List里面的内容为String)。
     */
    public List getUserSystemIds(User user) throws UnauthorizedException;

    /**
     * 获取系统以外的用户。
     */
    public User getUserOutside(String userId) throws UserNotFoundException, UnauthorizedException;

    /**
     * 获取本系统所有用户。
     */
    public List getUsers() throws UnauthorizedException;

    /**
     * 获取系统以外的用户。
     */
    public List getUsersOutside() throws UnauthorizedException;

    /**
     * 获取本系统某单位所有用户。
     */
    public List getUsers(Office office) throws UnauthorizedException;

    /**
     * 根据用户角色获取用户列表。
     */
    public List getUsers(Role role) throws UnauthorizedException;

    /**
     * 将用户分配给系统。
     */
    public boolean assignSystem(User user, SystemInfo systemInfo) throws UnauthorizedException;

    /**
     * 将用户从系统中取消。
     */
    public boolean revokeSystem(User user, SystemInfo systemInfo) throws UnauthorizedException;
}
