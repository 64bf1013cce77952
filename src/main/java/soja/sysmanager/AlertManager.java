package soja.sysmanager;

import java.sql.SQLException;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.database.DbResultSet;

/**
 * 系统警告信息管理器接口。
 */
public interface AlertManager extends java.io.Serializable {

    /**
     * 获取系统当前的警告信息列表。
     * @param processUser 警告运行当前所处的过程用户。
     * 该过程用户不具备跟相应警告有关的君主，
     * 则在警告文本中不显示该警告有关的数字。
     * 例如该用户没有看"人事信息"接收消息的权限，
     * 则在警告文本中不显示人事信息相关的消息个数。
     * @return 系统当前的警告信息列表。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的读取权限，
     * 则抛出该异常。
     * @throws SQLException 数据库处理错误时由JDBC抛出该异常。
     */
    public List getAlerts(User processUser) throws UnauthorizedException, SQLException;

    /**
     * 设置系统警告信息的显示标志。
     * @param processUser 过程用户。
     * @param alertName 警告代码。
     * @param show 显示标志。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的更改权限，
     * 则抛出该异常。
     * @throws SQLException 数据库处理错误时由JDBC抛出该异常。
     */
    public void setAlert(User processUser, String alertName, int show) throws UnauthorizedException, SQLException;

    /**
     * 获取所有系统警告信息的数据结果集。
     * @return 系统警告信息的数据结果集。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的读取或修改权限，
     * 则抛出该异常。
     * @throws SQLException 数据库处理错误时由JDBC抛出该异常。
     */
    public DbResultSet getDbAlerts() throws UnauthorizedException, SQLException;

    /**
     * 获取某种系统警告信息的数据结果集。
     * @param alertName 警告代码。
     * @return 某种系统警告信息的数据结果集。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的读取或修改权限，
     * 则抛出该异常。
     * @throws SQLException 数据库处理错误时由JDBC抛出该异常。
     */
    public DbResultSet getDbAlerts(String alertName) throws UnauthorizedException, SQLException;

    /**
     * 在数据库中插入一个指定的警告记录。
     * @param alertName 警告代码。
     * @param orders 排列顺序。
     * @param existsText 检查表达式不为0时的警告文本。该文本内可以包含$URL、$MESSAGES和$ALERTS占位符。
     * $MESSAGES将由系统自动替换为该用户的新消息数，$ALERTS将由系统自动替换为系统的警告数，
     * 如果警告文本包含"$URL" 且url不为空时，系统支持将"$URL"自动替换为警告URL，超链接URL
     * 会自动添加WorkId参数，以维护有效的会话状态。
     * @param zeroText 检查表达式为0时的警告文本。
     * @param checkExp 检查表达式，其中的$MESSAGES和$ALERTS同样被替换。
     * @param url 警告URL。
     * @param target 打开链接时的目标。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的修改权限，
     * 则抛出该异常。
     * @throws SQLException 数据库处理错误时由JDBC抛出该异常。
     */
    public void insertAlert(String alertName, int orders,
                            String existsText, String zeroText, String checkExp,
                            String url, String target) throws UnauthorizedException, SQLException;

    /**
     * 根据警告代码更新系统警告消息记录。
     * @param alertName 警告代码。
     * @param orders 排列顺序。
     * @param existsText 检查表达式不为0时的警告文本。该文本内可以包含$URL、$MESSAGES和$ALERTS占位符。
     * $MESSAGES将由系统自动替换为该用户的新消息数，$ALERTS将由系统自动替换为系统的警告数，
     * 如果警告文本包含"$URL"且url不为空时，系统支持将"$URL"自动替换为警告URL，超链接URL
     * 会自动添加WorkId参数，以维护有效的会话状态。
     * @param zeroText 检查表达式为0时的警告文本。
     * @param checkExp 检查表达式，其中的$MESSAGES和$ALERTS同样被替换。
     * @param url 警告URL。
     * @param target 打开链接时的目标。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的修改权限，
     * 则抛出该异常。
     * @throws SQLException 数据库处理错误时由JDBC抛出该异常。
     */
    public void updateAlert(String alertName, int orders,
                            String existsText, String zeroText, String checkExp,
                            String url, String target) throws UnauthorizedException, SQLException;

    /**
     * 根据警告代码删除系统警告消息记录。
     * @param alertName 警告代码。
     * @throws UnauthorizedException 如果当前用户下没有"警告"资源的修改权限，
     * 则抛出该异常。
     * @throws SQLException 数据库处理错误时由JDBC抛出该异常。
     */
    public void deleteAlert(String alertName) throws UnauthorizedException, SQLException;

}
