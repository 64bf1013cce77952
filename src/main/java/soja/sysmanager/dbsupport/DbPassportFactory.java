/*
 * Builds DbPassport instances using the UserExtractor from SysManagerConfig. Named logins pass the
 * user id and password; anonymous logins use the marker "@AU@" with an empty password. An
 * UnauthorizedException from DbPassport is rethrown unchanged, while any other exception becomes a
 * generic internal-failure UnauthorizedException. The protected overload rebuilds a passport from
 * a token produced by DbPassport.getKeyStr, decrypting it with the same date-derived key and
 * re-running the full authentication with the stored credentials.
 */
package soja.sysmanager.dbsupport;

import javax.naming.Context;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.security.DES;
import soja.sysmanager.Passport;
import soja.sysmanager.PassportFactory;
import soja.sysmanager.SysManagerConfig;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.UserExtractor;

public class DbPassportFactory extends PassportFactory {

    public DbPassportFactory() {
    }

    public Passport createPassport(Context context, SystemInfo systemInfo,
                                   String userId, String password, String processId, String sessionId) throws UnauthorizedException {

        try {
            UserExtractor userExtractor = SysManagerConfig.getUserExtractor();
            return new DbPassport(context, systemInfo, userExtractor
                    , userId, password, processId, sessionId);
        } catch (UnauthorizedException e) {
            // Rethrown as is so the caller keeps the specific failure message instead of the
            // generic one below.
            throw e;

        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, e);
            throw new UnauthorizedException("内部故障, 没办法获得通行证(Passport), " +
                    "请联系系统管理员以解决故障");
        }
    }

    public Passport createAnonymousPassport(Context context, SystemInfo systemInfo,
                                            String processId, String sessionId) throws UnauthorizedException {

        try {
            UserExtractor userExtractor = SysManagerConfig.getUserExtractor();
            return new DbPassport(context, systemInfo, userExtractor
                    , "@AU@", "", processId, sessionId);
        } catch (UnauthorizedException e) {
            throw e;

        } catch (Exception e) {
            throw new UnauthorizedException("内部故障, 没办法获得通行证(Passport), " +
                    "请联系系统管理员以解决故障");
        }
    }

    /**
     * Returns null rather than throwing when the token is missing, cannot be decrypted, or belongs
     * to a different session; authentication failures of the rebuilt login still throw.
     */
    protected Passport createPassport(Context context, SystemInfo systemInfo, String keyStr,
                                      String processId, String sessionId) throws UnauthorizedException {
        if (keyStr == null) {
            return null;
        }

        try {
            DES des = new DES();
            des.setKey(StringUtils.left(DateUtils.getToday(), 10));
            keyStr = des.decrypt(StringUtils.toNormalString(keyStr));
        } catch (Exception e) {
            return null;
        }

        String userId = StringUtils.getKeyValue(keyStr, "userId");
        String password = StringUtils.getKeyValue(keyStr, "password");
        String keySessionId = StringUtils.getKeyValue(keyStr, "sessionId");
        // The token is bound to the session it was issued for; the caller's session id must equal
        // the stored one.
        if (!StringUtils.equals(sessionId, keySessionId)) {
            return null;
        }
        // The anonymous marker is tested before the empty check, so an anonymous token rebuilds an
        // anonymous passport instead of being rejected.
        if (StringUtils.equalsIgnoreCase(userId, "@AU@")) {
            return createAnonymousPassport(context, systemInfo, processId, sessionId);
        } else if (StringUtils.isEmpty(userId)) {
            return null;
        } else {
            return createPassport(context, systemInfo, userId, password, processId, sessionId);
        }
    }

}
