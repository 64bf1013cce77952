package soja.sysmanager;

import soja.base.UnauthorizedException;
import soja.database.DbResultSet;

/**
 * 值班日志管理接口。
 */
public interface WorkRecordManager extends java.io.Serializable {

    /**
     * 取得用户的值班日志, like 为信息的过滤条件。
     */
    public DbResultSet getWorkRecords(User user, String like) throws UnauthorizedException;

    /**
     * 增加一条值班日志。
     */
    public boolean createWorkRecord(SystemInfo systemInfo, User user, WorkRecordFlag flag, String info)
            throws UnauthorizedException;
}
