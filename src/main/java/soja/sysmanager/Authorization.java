package soja.sysmanager;

import java.io.Serializable;
import java.sql.SQLException;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.database.DbStatement;

/**
 * 提供系统授权及系统数据库操作等基本功能的接口。
 */
public interface Authorization extends Serializable {

    /**
     * 获取当前系统信息。
     * @return 当前系统信息。
     */
    public SystemInfo getSystemInfo();

    /**
     * 获取当前系统代码。该代码对每个系统都是唯一的。
     * @return 当前系统代码。
     */
    public String getSystemId();

    /**
     * 获取当前系统名称。
     * @return 当前系统名称。
     */
    public String getSystemName();

    /**
     * 获取当前用户信息。
     * @return 当前用户信息。
     */
    public User getUser();

    /**
     * 获取当前会话代码。该代码对于每个会话都是唯一的。
     * @return 当前会话代码。
     */
    public String getSessionId();

    /**
     * 获取当前进程代码。该代码对于每个进程都是唯一的。
     * @return 当前进程代码。
     */
    public String getProcessId();

    /**
     * 获取当前安全授权接口。
     * @return 当前安全授权接口。
     */
    public Passport getPassport();

    /**
     * 创建一个普通的数据库操作，一般情况下该数据库操作将创建一个新
     * 的事务，而不是使用一个已有的事务。
     * 但是，由于该DbStatement是通过Authorization创建的，
     * 因此该DbStatement具备完整的维护系统的各种检查功能，如当前用户
     * 的权限判断、数据所属机构的判断等，并且在相应维护数据库记录后，
     * 会自动引发跟该操作有关的维护事件，以通知系统中监听器。
     * 因此，在系统中的大部分数据库记录操作，都应该使用Authorization
     * 来创建DbStatement。
     * @return 新创建的一个DbStatement。
     * @throws SQLException 创建DbStatement错误时由JDBC抛出SQLException。
     * @throws UnauthorizedException 如果安全判断时错误，则抛出该异常。
     */
    public DbStatement createDbStatement() throws SQLException, UnauthorizedException;

    /**
     * 创建一个系统的数据库操作。这个数据库操作跟
     * {@link #createDbStatement()} 创建的操作唯一的不同在于：它使用的是
     * 系统级的数据库连接。主要位于系统级的数据库上的系统数据表等数据
     * （如用户表、机构表、权限表等）时，就可以使用该数据库操作。
     * @return 新创建的一个DbStatement。
     * @throws SQLException 创建DbStatement错误时由JDBC抛出SQLException。
     * @throws UnauthorizedException 如果安全判断时错误，则抛出该异常。
     */
    public DbStatement createSysDbStatement() throws SQLException, UnauthorizedException;

    /**
     * 根据当前会话创建一个新的系统数据库操作。这个数据库操作跟
     * {@link #createSysDbStatement()} 创建的操作的不同在于：
     * 它只是一个普通的DbStatement，而不具备系统的相关数据权限检查的功能，
     * 因此，特殊情况下，可以利用该方法返回的DbStatement处理性能要求较
     * 高的系统数据库操作。
     * @return 新创建的一个DbStatement。
     * @throws SQLException 创建DbStatement错误时由JDBC抛出SQLException。
     * @throws UnauthorizedException 如果安全判断时错误，则抛出该异常。
     */
    public DbStatement createSysDbStatement(Permission permission) throws SQLException, UnauthorizedException;

}
