package soja.sysmanager;

import javax.naming.Context;

import soja.base.UnauthorizedException;

/**
 * 安全接口工厂类。
 */
public abstract class PassportFactory {

    /**
     * 根据系统用户资料返回用户证书。
     * @param systemInfo 系统用户资料。
     * @param userId 用户代码。
     * @param password 用户密码。
     * @param processId 进程代码。
     * @param sessionId 会话代码。
     * @return 用户证书对象。
     * @throws UnauthorizedException 创建证书错误时，抛出该异常。
     */
    public static Passport getPassport(
        SystemInfo systemInfo, String userId, String password, String processId, String sessionId)
        throws UnauthorizedException {
        PassportFactory passportFactory = SysManagerConfig.getPassportFactory();
        return passportFactory.createPassport(
                null, systemInfo, userId, password, processId, sessionId);
    }

    /**
     * 根据系统用户资料和javax.naming.Context配置信息返回用户证书。
     * @param context javax.naming.Context配置信息。
     * @param systemInfo 系统用户资料。
     * @param userId 用户代码。
     * @param password 用户密码。
     * @param processId 进程代码。
     * @param sessionId 会话代码。
     * @return 用户证书对象。
     * @throws UnauthorizedException 创建证书错误时，抛出该异常。
     */
    public static Passport getPassport(
        Context context, SystemInfo systemInfo,
        String userId, String password, String processId, String sessionId) throws UnauthorizedException {
        PassportFactory passportFactory = SysManagerConfig.getPassportFactory();
        return passportFactory.createPassport(
                context, systemInfo, userId, password, processId, sessionId);
    }

    /**
     * 根据系统资料返回匿名用户证书。
     * @param systemInfo 系统用户资料。
     * @param processId 进程标识。
     * @param sessionId 会话代码。
     * @return 用户证书对象。
     * @throws UnauthorizedException 创建证书错误时，抛出该异常。
     */
    public static Passport getAnonymousPassport(SystemInfo systemInfo, String processId, String sessionId)
        throws UnauthorizedException {
        return getAnonymousPassport(null, systemInfo, processId, sessionId);
    }

    /**
     * 根据系统资料和javax.naming.Context配置信息返回匿名用户证书。
     * @param context javax.naming.Context配置信息。
     * @param systemInfo 系统用户资料。
     * @param processId 进程标识。
     * @param sessionId 会话代码。
     * @return 用户证书对象。
     * @throws UnauthorizedException 创建证书错误时，抛出该异常。
     */
    public static Passport getAnonymousPassport(
        Context context, SystemInfo systemInfo, String processId, String sessionId) throws UnauthorizedException {
        PassportFactory passportFactory = SysManagerConfig.getPassportFactory();
        return passportFactory.createAnonymousPassport(context, systemInfo, processId, sessionId);
    }

    /**
     * 根据键值注册证书。
     * @param systemInfo 系统用户资料。
     * @param keyStr 注册键值。
     * @param processId 进程标识。
     * @param sessionId 会话代码。
     * @return 用户证书对象。
     * @throws UnauthorizedException 创建证书错误时，抛出该异常。
     */
    public static Passport getPassport(
        SystemInfo systemInfo, String keyStr, String processId, String sessionId) throws UnauthorizedException {
        PassportFactory passportFactory = SysManagerConfig.getPassportFactory();
        return passportFactory.createPassport(
                null, systemInfo, keyStr, processId, sessionId);
    }

    /**
     * 根据键值注册证书。
     * @param context javax.naming.Context配置信息。
     * @param systemInfo 系统用户资料。
     * @param keyStr 注册键值。
     * @param processId 进程标识。
     * @param sessionId 会话代码。
     * @return 用户证书对象。
     * @throws UnauthorizedException 创建证书错误时，抛出该异常。
     */
    public static Passport getPassport(
        Context context, SystemInfo systemInfo, String keyStr, String processId, String sessionId)
        throws UnauthorizedException {
        PassportFactory passportFactory = SysManagerConfig.getPassportFactory();
        return passportFactory.createPassport(
                context, systemInfo, keyStr, processId, sessionId);
    }

    protected abstract Passport createPassport(
        Context context, SystemInfo systemInfo,
        String userId, String password, String processId, String sessionId) throws UnauthorizedException;

    protected abstract Passport createAnonymousPassport(
        Context context, SystemInfo systemInfo, String processId, String sessionId) throws UnauthorizedException;

    protected abstract Passport createPassport(
        Context context, SystemInfo systemInfo, String keyStr, String processId, String sessionId)
        throws UnauthorizedException;


}
