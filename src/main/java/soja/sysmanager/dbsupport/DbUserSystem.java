/*
 * Grants and removes a user's access to a system by inserting or deleting the matching row through
 * TableUserSystem over a system database connection. After each change it clears the cached
 * USERSYSTEM data so later reads see it. Both methods log failures and return false rather than
 * throwing.
 */
package soja.sysmanager.dbsupport;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserSystem;

/**
 * 完成用户对象对于用户系统功能的支持
 */
public class DbUserSystem implements UserSystem {
    public DbUserSystem() {
    }

    /**
     * 为用户赋予管理一个系统的权限.
     *
     * @param user User
     * @param systemInfo SystemInfo
     * @throws UnauthorizedException
     * @return boolean
     */
    public boolean assignSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
        boolean result = false;
        DbConnection dbConnection = null;
        TableUserSystem tableUserSystem = new TableUserSystem();
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableUserSystem.setDbConnection(dbConnection);
            // The row is keyed by system id and user id; the result is the table helper's own
            // return value.
            result = tableUserSystem.insert(systemInfo.getSystemId(), user.getUserId());
            // The cache is cleared only after the insert returns; if the insert throws, the cache
            // is left alone and false is returned.
            dbConnection.createDbStatement().clearDataCache("USERSYSTEM");
        }
        catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        finally {
            tableUserSystem = null;
        }
        return result;
    }

    /**
     * 取消用户管理某一系统的权限.
     *
     * @param user User
     * @param systemInfo SystemInfo
     * @throws UnauthorizedException
     * @return boolean
     */
    public boolean revokeSystem(User user, SystemInfo systemInfo) throws UnauthorizedException {
        boolean result = false;
        DbConnection dbConnection = null;
        TableUserSystem tableUserSystem = new TableUserSystem();
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableUserSystem.setDbConnection(dbConnection);
            // As with assignSystem, the cache is cleared only after the delete returns without an
            // exception.
            result = tableUserSystem.delete(systemInfo.getSystemId(), user.getUserId());
            dbConnection.createDbStatement().clearDataCache("USERSYSTEM");
        }
        catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        finally {
            tableUserSystem = null;
        }
        return result;
    }
}
