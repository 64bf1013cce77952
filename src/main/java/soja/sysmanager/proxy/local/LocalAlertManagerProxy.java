/*
 * Wraps another AlertManager and runs an AuthCheck test on the stored Authorization before
 * forwarding each call unchanged. Reading alerts, setting an alert value and reading alert
 * configuration pass through AuthCheck.checkNotNull, while inserting, updating and deleting
 * configuration pass through AuthCheck.checkTopSystemRight. The wrapped manager and the
 * authorization are fixed at construction and shared by every call.
 */
package soja.sysmanager.proxy.local;

import java.sql.SQLException;
import java.util.List;

import soja.base.UnauthorizedException;
import soja.database.DbResultSet;
import soja.sysmanager.AlertManager;
import soja.sysmanager.Authorization;
import soja.sysmanager.User;
import soja.sysmanager.util.AuthCheck;

/**
 * 实时消息计数器控制管理器代理.
 * @see soja.sysmanager.AlertManager.java
 * 
 */
public class LocalAlertManagerProxy implements AlertManager {

    /**
     * Wrapped manager that does the real work; every method forwards to it after its check.
     */
    private AlertManager alertManager;
    /**
     * Caller's authorization, tested on every call rather than once here.
     */
    private Authorization authorization;

    /** 传递实时消息计数器控制管理器 */
    public LocalAlertManagerProxy(AlertManager alertManager,
            Authorization authorization) {
        // Neither argument is validated at construction; the authorization is examined only when a
        // method runs.
        this.alertManager = alertManager;
        this.authorization = authorization;
    }

    /** 取得实时消息中断信息 */
    public List getAlerts(User user) throws UnauthorizedException, SQLException {
        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // The list comes back as the wrapped manager returns it; the proxy does no filtering by
        // user.
        return this.alertManager.getAlerts(user);
    }

    /** 实时消息中断变量 */
    public void setAlert(User user, String alertName, int value)
            throws UnauthorizedException, SQLException {
        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        // The check runs first, so if it throws, the alert value is never changed.
        this.alertManager.setAlert(user, alertName, value);
    }

    /** 取得所有实时消息中断配置信息 */
    public DbResultSet getDbAlerts() throws UnauthorizedException, SQLException {
        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        return this.alertManager.getDbAlerts();
    }

    /** 取某个实时消息中断配置信息 */
    public DbResultSet getDbAlerts(String alertName)
            throws UnauthorizedException, SQLException {
        // 检验是否通过授权
        AuthCheck.checkNotNull(this.authorization);

        return this.alertManager.getDbAlerts(alertName);
    }

    /** 增加实时消息中断配置 */
    public void insertAlert(String alertName, int orders, String existsText,
            String zeroText, String checkExp, String url, String target)
            throws UnauthorizedException, SQLException {
        // 仅顶级单位的系统管理员才能管理实时消息中断配置
        AuthCheck.checkTopSystemRight(this.authorization);

        // Arguments are forwarded in the same order, with no validation of their own.
        this.alertManager.insertAlert(alertName, orders, existsText, zeroText,
                checkExp, url, target);
    }

    /** 更新实时消息中断配置信息 */
    public void updateAlert(String alertName, int orders, String existsText,
            String zeroText, String checkExp, String url, String target)
            throws UnauthorizedException, SQLException {
        // 仅顶级单位的系统管理员才能管理实时消息中断配置
        AuthCheck.checkTopSystemRight(this.authorization);

        this.alertManager.updateAlert(alertName, orders, existsText, zeroText,
                checkExp, url, target);
    }

    /** 删除实时消息中断配置 */
    public void deleteAlert(String alertName) throws UnauthorizedException,
            SQLException {
        // 仅顶级单位的系统管理员才能管理实时消息中断配置
        AuthCheck.checkTopSystemRight(this.authorization);

        // As with insert and update, the top-level system right is required before the delete is
        // forwarded.
        this.alertManager.deleteAlert(alertName);
    }

}
