package soja.sysmanager;

/**
 * 系统信息工厂接口。
 */
public interface SystemInfoFactory {

    /**
     * 获取当前配置的系统信息。
     */
    public SystemInfo getSystemInfo();
}
