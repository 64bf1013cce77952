package soja.sysmanager;

import java.io.Serializable;

/**
 * 系统信息接口。
 */
public interface SystemInfo extends Serializable {

    /**
     * 获取系统的ID。
     */
    public String getSystemId();

    /**
     * 获取系统的名称。
     */
    public String getSystemName();
}
