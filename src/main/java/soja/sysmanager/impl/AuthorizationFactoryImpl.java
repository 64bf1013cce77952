/*
 * Factory hook that builds an AuthorizationImpl for the given system and passport; any
 * UnauthorizedException from its checks reaches the caller.
 */
package soja.sysmanager.impl;

import javax.naming.Context;

import soja.base.UnauthorizedException;
import soja.sysmanager.Authorization;
import soja.sysmanager.AuthorizationFactory;
import soja.sysmanager.Passport;
import soja.sysmanager.SystemInfo;

public class AuthorizationFactoryImpl extends AuthorizationFactory {

	public Authorization createAuthorization(Context context, SystemInfo systemInfo, Passport passport) throws UnauthorizedException {
		return new AuthorizationImpl(context, systemInfo , passport);
	}
}
