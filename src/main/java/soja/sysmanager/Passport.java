package soja.sysmanager;

import java.io.Serializable;

/**
 * 用户注册证书接口。
 */
public interface Passport extends Serializable {

    /**
     * 取当前用户信息。
     * @return 当前用户信息。
     */
    public User getUser();

    /**
     * 取当前进程代码。
     * @return 当前进程代码。
     */
    public String getProcessId();

    /**
     * 取当前会话代码。
     * @return 当前会话代码。
     */
    public String getSessionId();

    /**
     * 取所有注册信息的键值串，该Key可用于JNDI查找Passport。
     * @return 所有注册信息的键值串。
     */
    public String getKeyStr();

    /**
     * 安全管理器。
     */
    public SysManagerFactory getSysManagerFactory();

}
