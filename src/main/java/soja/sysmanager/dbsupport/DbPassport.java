/*
 * Authenticates a user when it is built and then carries the result for the session. init loads
 * the user through the given UserExtractor. For non-anonymous users, or whenever a session id is
 * given, it decrypts the configured license value and matches it against the system id and the
 * session's server name and port. It then checks the password, and any failure raises
 * UnauthorizedException. On success it records the login data in keyStr, which getKeyStr hands out
 * encrypted so that DbPassportFactory can later rebuild an equal passport; defineHand offers a
 * system database statement for handshakes.
 */
package soja.sysmanager.dbsupport;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.lang.handshake.HandData;
import soja.lang.handshake.HandShakeable;
import soja.security.DES;
import soja.sysmanager.Passport;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserExtractor;
import soja.sysmanager.UserNotFoundException;

/**
 * Passport 通行证.
 *
 */
public final class DbPassport implements Passport, Serializable, HandShakeable {

    private static final long serialVersionUID = -4240108996525217892L;

    private User user = null;

    private String userId = null;

    private String processId = null;

    private String sessionId = null;

    /**
     * Plain key/value record of userId, password, sessionId and creation time, filled only after
     * every check in init passes; never exposed unencrypted.
     */
    private String keyStr = null;

    private SysManagerFactory factory = null;

    public DbPassport() {
    }

    /**
     * Only reachable through DbPassportFactory in this package; a successfully constructed
     * instance is always fully authenticated.
     */
    protected DbPassport(Context context, SystemInfo systemInfo, UserExtractor userExtractor,
                         String userId, String password, String processId, String sessionId) throws UnauthorizedException {
        init(context, systemInfo, userExtractor, userId, password, processId, sessionId);
    }

    private void init(Context context, SystemInfo systemInfo, UserExtractor userExtractor,
                      String userId, String password, String processId, String sessionId) throws UnauthorizedException {

        // Stored before any user lookup so that extractor calls needing database resources see
        // this context.
        DbResource.setContext(context);
        this.userId = userId;
        this.processId = processId;
        this.sessionId = sessionId;


        try {
            // UserNotFoundException from here is caught below and turned into the generic
            // authentication failure, so callers cannot tell unknown users from wrong passwords.
            user = userExtractor.getPureUser(this.userId);
            if (!user.isAnonymous() || sessionId != null) {
                // The session id carries key/value pairs separated by commas; turning commas into
                // tabs lets getKeyValue read ServerName and ServerPort from it.
                String ls_SessionId = StringUtils.replace(sessionId, ",", "\t");
                String ls_ServerName = StringUtils.getKeyValue(ls_SessionId, "ServerName");
                String ls_ServerPort = StringUtils.getKeyValue(ls_SessionId, "ServerPort");

                String ls_LicInfo = ".l_i_c_e_n_s_e";
                // The property name is the literal with every underscore removed; the trimmed
                // property value is the encrypted license.
                ls_LicInfo = StringUtils.replace(ls_LicInfo, "_", "");
                ls_LicInfo = StringUtils.trim(SojaProperties.getAppProperty(ls_LicInfo));
                String ls_Key = SojaProperties.getSystemId();
                // The check runs only when the application has a system id configured; the DES key
                // then becomes the SystemInfo id plus ":" plus the session port, upper-cased, so a
                // license works only for that id and port.
                if (!StringUtils.isEmpty(ls_Key)) {
                    ls_Key = systemInfo.getSystemId();
                    DES des = new DES();
                    ls_Key = new StringBuffer(String.valueOf(ls_Key)).append(":").append(ls_ServerPort).toString();
                    des.setKey(StringUtils.toUpperCase(ls_Key));
                    try {
                        if (StringUtils.contains(ls_LicInfo, ":")) {
                            // Anything after the first colon in the license value is dropped
                            // before decoding.
                            ls_LicInfo = StringUtils.before(ls_LicInfo, ":");
                        }
                        ls_LicInfo = StringUtils.toNormalString(addCharU(ls_LicInfo));
                        ls_LicInfo = des.decrypt(ls_LicInfo);
                    } catch (Exception e) {
                        SojaLog.log(SojaLevel.FINEST, "** Invalid license info");
                        String ls_ErrInfo = "内_部_错_误";
                        throw new UnauthorizedException(StringUtils.replace(ls_ErrInfo, "_", ""));
                    }
                    ls_LicInfo = StringUtils.replace(ls_LicInfo, ",", "\t");

                    // SI, SN and SP hold the licensed system id, server names and port; a missing
                    // SI rejects the license.
                    String ls_SystemIdInLF = StringUtils.trim(StringUtils.getKeyValue(ls_LicInfo, "SI"));
                    String ls_ServerNameInLF = StringUtils.trim(StringUtils.getKeyValue(ls_LicInfo, "SN"));
                    String ls_ServerPortInLF = StringUtils.trim(StringUtils.getKeyValue(ls_LicInfo, "SP"));
                    if (StringUtils.isEmpty(ls_SystemIdInLF)) {
                        SojaLog.log(SojaLevel.FINEST, "** Invalid license info");
                        String ls_ErrInfo = "内_部_错_误";
                        throw new UnauthorizedException(StringUtils.replace(ls_ErrInfo, "_", ""));
                    }

                    // A server-name entry equal to the literal without underscores skips all
                    // matching; otherwise system id, server name list and port must each match,
                    // ignoring case.
                    if (!StringUtils.equalsIgnoreCase(ls_ServerNameInLF, StringUtils.replaceAll("u_n_l_i_c_e_n_s_e_d", "_", ""))
                            && (
                            !StringUtils.equalsIgnoreCase(systemInfo.getSystemId(), ls_SystemIdInLF)
                                    || !checkServerName(ls_ServerNameInLF, ls_ServerName)
                                    || !StringUtils.equalsIgnoreCase(ls_ServerPort, ls_ServerPortInLF)
                    )
                            ) {
                        String ls_ErrInfo = "内_部_错_误";
                        SojaLog.log(SojaLevel.FINEST, "** License not suitable");
                        throw new UnauthorizedException(StringUtils.replace(ls_ErrInfo, "_", ""));
                    }
                }
            }

        } catch (UserNotFoundException e) {
            SojaLog.log(SojaLevel.FINE,
                    SojaProperties.addPropertyParam(
                            SojaProperties.getProperty("soja.message.sysmanager.userNotFound", "用户没有找到"), userId));
            throw new UnauthorizedException(
                    SojaProperties.getProperty("soja.message.sysmanager.userPassportFailure", "用户认证失败"));
        }
        // Runs even when the license block is skipped, so anonymous users still go through the
        // extractor's password check.
        if (!userExtractor.checkPassword(user, password)) {
            throw new UnauthorizedException(
                    SojaProperties.getProperty("soja.message.sysmanager.userPassportFailure", "用户认证失败"));
        }
        keyStr = "";
        keyStr = StringUtils.setKeyValue(keyStr, "userId", userId);
        keyStr = StringUtils.setKeyValue(keyStr, "password", password);
        keyStr = StringUtils.setKeyValue(keyStr, "sessionId", sessionId);
        keyStr = StringUtils.setKeyValue(keyStr, "time", String.valueOf((new Date()).getTime()));

    }

    public User getUser() {
        return user;
    }

    public String getProcessId() {
        return processId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Key is the first ten characters of DateUtils.getToday(), the same key the factory uses to
     * decrypt, so a token is read back only while that value stays unchanged; null on any
     * encryption error.
     */
    public String getKeyStr() {
        try {
            DES des = new DES();
            des.setKey(StringUtils.left(DateUtils.getToday(), 10));
            return StringUtils.toUnicodeString(des.encrypt(keyStr));
        } catch (Exception e) {
            return null;
        }
    }

    public SysManagerFactory getSysManagerFactory() {
        return factory;
    }

    /**
     * Opens a new system connection and exposes its statement under SYSDBS; on error the failure
     * is logged and an empty map is returned.
     */
    public Map defineHand() {
        Map map = new HashMap<>();
        try {
            DbConnection dbConnection = null;
            dbConnection = DbResource.createSysDbConnection();
            map.put("SYSDBS", new HandData(dbConnection.createDbStatement()));
        } catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, e);
        }
        return map;
    }

    /**
     * Example: list "a.com;b.com" with server "b.com" gives true; "b.com;localhost" gives false,
     * because a localhost or 127 entry ends the loop with false even after a match. The list value
     * DEVELOPEMENT instead accepts only a server of localhost or 127.0.0.1.
     */
    private static boolean checkServerName(String serverNameInLF, String serverName) {
        if (serverNameInLF == null) return false;
        boolean lb_Found = false;
        if (!StringUtils.equalsIgnoreCase(serverNameInLF, "DEVELOPEMENT")) {
            String[] ls_ServerName = StringUtils.split(serverNameInLF, new String[]{";", " "});
            for (int i = 0; i < ls_ServerName.length; i++) {
                if (StringUtils.equalsIgnoreCase(StringUtils.trim(ls_ServerName[i]), "localhost")) {
                    lb_Found = false;
                    break;
                } else if (StringUtils.startsWith(StringUtils.trim(ls_ServerName[i]), "127")) {
                    lb_Found = false;
                    break;
                }
                if (StringUtils.equalsIgnoreCase(StringUtils.trim(ls_ServerName[i]), serverName)) {
                    lb_Found = true;
                }
            }
        } else {

            if ((StringUtils.equalsIgnoreCase(serverName, "localhost")) || (StringUtils.equalsIgnoreCase(serverName, "127.0.0.1"))) {
                lb_Found = true;
            } else {
                lb_Found = false;
            }
        }
        return lb_Found;
    }

    private static String addCharU(String baseString) {
        if (baseString == null) return null;
        if (StringUtils.startsWith(baseString, "u")) {
            return StringUtils.replace(baseString, "u", "\\u");
        } else {
            StringBuffer ls_Return = new StringBuffer();
            char c[] = baseString.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (i % 4 == 0) {
                    ls_Return.append("\\u");
                }
                ls_Return.append(c[i]);

            }
            return ls_Return.toString();
        }
    }
}
