/*
 * Contract for creating, deleting and updating users in the security store, with the user, office
 * and properties managers injected through setters.
 */
package soja.sysmanager;

import soja.base.Permission;
import soja.base.UnauthorizedException;

/**
 * 在安全数据库中建立、删除和修改用户的接口。
 */
public interface UserCreator extends java.io.Serializable {

    /**
     * SysManagerFactory.getUserManager calls these three setters on the shared creator each time
     * it builds a user manager, so the most recent managers are the ones in use.
     */
    public void setUserManager(UserManager userManager);

    public void setOfficeManager(OfficeManager officeManager);

    public void setPropertiesManager(PropertiesManager propertiesManager);

    public User createUser(String userId, String userName, String password, Office office)
            throws UserAlreadyExistsException, UnauthorizedException;

    public void deleteUser(User user) throws UnauthorizedException;

    public void updateUserName(User user, String userName) throws UnauthorizedException;

    public void updateUserPassword(User user, String password) throws UnauthorizedException;

    public void updateUserPermission(User user, Permission permission) throws UnauthorizedException;
}
