package soja.sysmanager;

import soja.base.UnauthorizedException;

/**
 * 用户与系统对应关系的接口。
 */
public interface UserSystem extends java.io.Serializable {

    /**
     * 为用户赋予使用一个系统的权限。
     */
    public boolean assignSystem(User user, SystemInfo systemInfo) throws UnauthorizedException;

    /**
     * 取消用户使用某一系统的权限。
     */
    public boolean revokeSystem(User user, SystemInfo systemInfo) throws UnauthorizedException;
}
