/*
 * Static entry point that asks the factory configured in SysManagerConfig for an Authorization.
 * Subclasses supply createAuthorization, which here always receives a null naming context and may
 * refuse with UnauthorizedException.
 */
package soja.sysmanager;

import javax.naming.Context;

import soja.base.UnauthorizedException;

/**
 * 授权工厂类。
 */
public abstract class AuthorizationFactory {

    /**
     * 根据系统信息和用户证书返回授权。
     * @throws UnauthorizedException 用户无权使用该系统时，抛出该异常。
     */
    public static Authorization getAuthorization(SystemInfo systemInfo, Passport passport)
        throws UnauthorizedException {
        AuthorizationFactory authorizationFactory = SysManagerConfig.getAuthorizationFactory();
        return authorizationFactory.createAuthorization(null, systemInfo, passport);
    }

    protected abstract Authorization createAuthorization(
        Context context, SystemInfo systemInfo, Passport passport) throws UnauthorizedException;
}
