/*
 * Wraps an Alert and answers each query by calling the matching getter on the wrapped object,
 * returning its value unchanged.
 */
package soja.sysmanager.proxy.local;

import soja.base.UnauthorizedException;
import soja.sysmanager.Alert;
import soja.sysmanager.Authorization;

/**
 * 实时消息计数器控制代理.
 * @see soja.sysmanager.Alert.java
 * 
 */
public class LocalAlertProxy implements Alert {

    /**
     * Fixed serialization version for this class; changing it breaks reading forms serialized
     * earlier.
     */
    private static final long serialVersionUID = -1563104547391365299L;
    /**
     * The field shares its name with the type, so in expressions inside this class Alert resolves
     * to this field.
     */
    private Alert Alert;

    /** 传递实时消息计数器控制者 */
    public LocalAlertProxy(Alert Alert, Authorization authorization) {
        this.Alert = Alert;
    }

    /** 取得中断名称 */
    public String getAlertName() throws UnauthorizedException {
        return this.Alert.getAlertName();
    }

    /** 是否显示消息计数器 */
    public boolean isShow() throws UnauthorizedException {
        return this.Alert.isShow();
    }

    /** 取得显示消息内容 */
    public String getAlertText() throws UnauthorizedException {
        return this.Alert.getAlertText();
    }

    /** 取得中断的URL */
    public String getAlertUrl() throws UnauthorizedException {
        // The URL, target and text are read only from the wrapped alert; no value is cached here.
        return this.Alert.getAlertUrl();
    }

    /** 取得显示目标 */
    public String getAlertTarget() throws UnauthorizedException {
        return this.Alert.getAlertTarget();
    }

}
