/*
 * Passes work-record queries and inserts straight to a wrapped WorkRecordManager without any
 * permission check. It keeps the same proxy shape the factory hands out for other managers while
 * adding no restriction.
 */
package soja.sysmanager.proxy.local;

import soja.base.UnauthorizedException;
import soja.database.DbResultSet;
import soja.sysmanager.Authorization;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.WorkRecordFlag;
import soja.sysmanager.WorkRecordManager;

public class LocalWorkRecordManagerProxy implements WorkRecordManager
{
    /**
     * Only state held; every call is forwarded to it.
     */
    private WorkRecordManager workRecordManager;
    
    /**
     * LocalWorkRecordManagerProxy构造器. authorization 参数目前未被使用.
     * 
     * @param workRecordManager WorkRecordManager 实例
     */
    public LocalWorkRecordManagerProxy(WorkRecordManager workRecordManager, Authorization authorization)
    {
        this.workRecordManager = workRecordManager;
    }
    
    /**
     * @see soja.sysmanager.WorkRecordManager#getWorkRecords(soja.sysmanager.User, java.lang.String)
     */ 
    public DbResultSet getWorkRecords(User user, String like) throws UnauthorizedException
    {
        // Any UnauthorizedException here comes from the wrapped manager, not from this class.
        return this.workRecordManager.getWorkRecords(user, like);
    }
    
    /**
     * 增加一条值班日志.
     * @return 如果操作成功则返回 true， 否则返回 false
     * @throws UnauthorizedException 此用户没有相应的操作权限，请尝试请系统管理员
     */ 
    public boolean createWorkRecord(SystemInfo systemInfo, User user, WorkRecordFlag flag, String info) throws UnauthorizedException
    {
        // Forwarded unchanged; the system, user, flag and info reach the wrapped manager as given.
        return this.workRecordManager.createWorkRecord(systemInfo, user, flag, info);
    }
}
