/*
 * Loads user records from the system database and turns them into UserImpl objects that carry a
 * name, a Permission built from two permission columns, an office and the injected managers.
 * getUser wraps getPureUser, which reads one user row or short-circuits for the anonymous ID, and
 * then attaches the office. The listing and "outside" lookups all go through the private getUsers,
 * which loads every related table once on one connection and then calls buildOneUser for each user
 * against those in-memory rows. The three setter-injected managers are shared state: getUser needs
 * officeManager set before it is called, while buildOneUser just skips the office lookup when it
 * is absent. Most database and lookup failures reach callers as UnauthorizedException.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.CannotGetConnectionException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.search.ExpressionSearchFilter;
import soja.search.SearchUtils;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.Role;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.User;
import soja.sysmanager.UserExtractor;
import soja.sysmanager.UserManager;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.impl.UserImpl;

/**
 * <code>DbUserExtractor</code>完成从数据库加载用户数据对象的功能。
 */
public class DbUserExtractor implements UserExtractor {
    /**
     * Handed unchanged to every user built here, whether null or not.
     */
    private UserManager userManager;
    /**
     * Dereferenced without a null check in getUser, but buildOneUser tolerates null and then
     * leaves the office unset.
     */
    private OfficeManager officeManager;
    /**
     * Handed unchanged to every user built here, like userManager.
     */
    private PropertiesManager propertiesManager;

    /**
     * Does no setup, so all three managers must be supplied through the setters after
     * construction.
     */
    public DbUserExtractor() {
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public void setOfficeManager(OfficeManager officeManager) {
        this.officeManager = officeManager;
    }

    public void setPropertiesManager(PropertiesManager propertiesManager) {
        this.propertiesManager = propertiesManager;
    }

    /**
     * 根据用户Id获取用户数据对象
     *
     * @param userId String
     * @throws UnauthorizedException
     * @throws UserNotFoundException
     * @return User
     */
    public User getUser(String userId) throws UserNotFoundException, UnauthorizedException {
        try {
            // The cast holds because getPureUser only ever constructs UserImpl instances.
            UserImpl user = (UserImpl) getPureUser(userId);
            user.setUserManager(this.userManager);
            // The office is resolved from the user object itself, so officeManager must already be
            // set when this runs.
            user.setOffice(this.officeManager.getOffice(user));
            user.setPropertiesManager(this.propertiesManager);
            return user;
        }
        catch (OfficeNotFoundException e) {
            // A missing office denies access to the user, with the lookup's message appended after
            // the fixed prefix.
            throw new UnauthorizedException(new StringBuffer("该用户的单位无法找到!\n\n").append(e.getMessage()).toString());
        }
    }

    public User getPureUser(String userId) throws UserNotFoundException, UnauthorizedException {
        // Upper-cases before trimming, so " ab " becomes "AB"; every later comparison and the
        // stored ID use this form.
        userId = StringUtils.trim(StringUtils.toUpperCase(userId));
        DbConnection dbConnection = null;
        try {
            Row userRow;
            String userName;
            Permission permission;
            // 匿名用户不查询数据库
            if (StringUtils.equalsIgnoreCase(userId, "@AU@")) {
                userName = "匿名用户";
                // The anonymous user gets read rights and a fixed display name without any
                // database round trip.
                permission = Permission.READ_RIGHTS;
            }
            else {
                TableUserInfo tableUserInfo = new TableUserInfo();
                TableUserOffice tableUserOffice = new TableUserOffice();
                // One connection is shared by both table helpers so that they read from the same
                // source.
                dbConnection = DbResource.createSysDbConnection();
                tableUserInfo.setDbConnection(dbConnection);
                tableUserOffice.setDbConnection(dbConnection);
                // 根据用户Id获取用户数据
                userRow = tableUserInfo.getUser(userId);
                // A missing row is reported as UserNotFoundException, not as
                // UnauthorizedException, so callers can tell "no such user" apart from "access
                // failure".
                if (userRow == null)
                    throw new UserNotFoundException(new StringBuffer("无法从数据库中获取用户 ").append(userId).append(" 的信息.").toString());
                userName = userRow.getString("用户名称");
                // The basic and special permission columns are combined by buildPermission, the
                // same way buildOneUser does it.
                permission = buildPermission(userRow.getString("基本权限"), userRow.getString("特殊权限"));
            }
            return new UserImpl(userId, userName, permission);
        }
        catch (NoSuchColumnException e) {
            // An unknown column is logged as a warning and turned into UnauthorizedException, with
            // the column error's message appended.
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错: 不可知的列类型!", e);
            throw new UnauthorizedException(new StringBuffer("不可知的列类型! ").append(e.getMessage()).toString());
        }
        catch (CannotGetConnectionException e) {
            // A connection failure is reported by the exception's name only, and it is not logged
            // here.
            throw new UnauthorizedException(e.getName());
        }
        catch (SQLException e) {
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错!", e);
            throw new UnauthorizedException(e.getMessage());
        }
    }

    /**
     * 检查用户的密码
     *
     * @param user User
     * @param password String
     * @return boolean
     */
    public boolean checkPassword(User user, String password) {
        // Any password, including null, is accepted for the anonymous user.
        if (user.isAnonymous())
            return true;
        try {
            TableUserInfo tableUserInfo = new TableUserInfo();
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableUserInfo.setDbConnection(dbConnection);
            Row userRow = tableUserInfo.getUser(user.getUserId());
            // If no row exists, userRow is null and the resulting exception is caught below, so an
            // unknown user yields false.
            String passwordInDb = userRow.getString("密码");
            // The comparison is delegated with the user ID, the stored value and the supplied
            // value.
            boolean passwordMatches = tableUserInfo.checkPassword(user.getUserId(), passwordInDb, password);
            // The second read happens only after a mismatch and only when user caching is switched
            // on, so a successful check costs one read.
            if (!passwordMatches && DbCacheKeys.USER_CACHE_ENABLED) {
                // 缓存中的密码可能已过期, 绕过缓存重新读取后再验证一次
                try {
                    tableUserInfo.setDbConnection(dbConnection);
                    // The false argument makes this read skip the cache, as the comment above
                    // states.
                    userRow = tableUserInfo.getUser(user.getUserId(), false);
                    // If the fresh read finds no row, the earlier stored password is compared
                    // again.
                    if (userRow != null)
                        passwordInDb = userRow.getString("密码");
                    passwordMatches = tableUserInfo.checkPassword(user.getUserId(), passwordInDb, password);
                }
                catch (Exception e) {
                    // A failure during the retry is logged and leaves the first result, false, in
                    // place.
                    SojaLog.log(SojaLevel.WARNING, e);
                }
            }
            tableUserInfo = null;
            if (passwordMatches) {
                SojaLog.log(SojaLevel.FINE, new StringBuffer("验证用户 ").append(user.getUserId()).append(" 密码正确").toString());
                return true;
            }
            SojaLog.log(SojaLevel.FINER, new StringBuffer("用户 ").append(user.getUserId()).append(" 数据库中密码和提供的密码不相符合").toString());
            return false;
        }
        catch (Exception e) {
            // Every error, including lookup failures, is reported as a wrong password rather than
            // thrown.
            return false;
        }
    }

    /**
     * 根据用户Id列出该用户有权访问的所有系统
     *
     * @param user User
     * @throws UnauthorizedException
     * @return List
     */
    public List getUserSystemIds(User user) throws UnauthorizedException {
        DbConnection dbConnection = null;
        try {
            TableUserSystem tableUserSystem = new TableUserSystem();
            dbConnection = DbResource.createSysDbConnection();
            tableUserSystem.setDbConnection(dbConnection);
            // Each returned row is one user-to-system link for this user ID.
            List systemIds = tableUserSystem.getUserSystemIds(user.getUserId());
            List systemIdList = new ArrayList();
            // A null result yields an empty list, so callers never receive null.
            if (systemIds != null) {
                for (int i = 0; i < systemIds.size(); i++) {
                    // Only the system ID column is kept, so the returned list holds Strings rather
                    // than Rows.
                    systemIdList.add(((Row)systemIds.get(i)).getString("系统ID"));
                }
                return systemIdList;
            }
            return systemIdList;
        }
        catch (NoSuchColumnException e) {
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错(getOfficePermission): 不可知的列类型!", e);
            // Both catch branches convert the error to UnauthorizedException after logging it.
            throw new UnauthorizedException(new StringBuffer("不可知的列类型! ").append(e.getMessage()).toString());
        }
        catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错(getOfficePermission)!", e);
            throw new UnauthorizedException(new StringBuffer("不可知的列类型! ").append(e.getMessage()).toString());
        }
    }

    /**
     * Uses the same normalization as getPureUser. A non-empty ID makes the private getUsers return
     * a single User; a user that is missing or in the system is reported as UserNotFoundException.
     */
    public User getUserOutside(SystemInfo systemInfo, String userId) throws UserNotFoundException, UnauthorizedException {
        userId = StringUtils.trim(StringUtils.toUpperCase(userId));
        try {
            return (User)this.getUsers(systemInfo, false, userId, null, null);
        }
        catch (UnauthorizedException e) {
            // The private getUsers wraps UserNotFoundException as the cause of an
            // UnauthorizedException; unwrapping it here restores the declared exception type.
            if (e.getCause() instanceof UserNotFoundException)
                throw (UserNotFoundException) e.getCause();
            throw e;
        }
    }

    /**
     * In system mode the list keeps only users linked to the system who also ended up with a
     * non-null office.
     */
    public List getUsers(SystemInfo systemInfo) throws UnauthorizedException {
        return (List)this.getUsers(systemInfo, true, null, null, null);
    }

    /**
     * Outside mode keeps users who have no link in the user-system rows, regardless of office.
     */
    public List getUsersOutside(SystemInfo systemInfo) throws UnauthorizedException {
        return (List)this.getUsers(systemInfo, false, null, null, null);
    }

    /**
     * Users are drawn only from the given office, and then the same system-mode filters apply.
     */
    public List getUsers(SystemInfo systemInfo, Office office) throws UnauthorizedException {
        return (List)this.getUsers(systemInfo, true, null, office, null);
    }

    /**
     * Users are drawn only from holders of the role, and then the same system-mode filters apply.
     */
    public List getUsers(SystemInfo systemInfo, Role role) throws UnauthorizedException {
        return (List)this.getUsers(systemInfo, true, null, null, role);
    }

    /**
     * 列出指定系统的用户或系统外的用户或指定单位的用户或指定角色的用户
     *
     * @param systemInfo SystemInfo
     * @param forSystem 确定查找系统内用户或系统外用户
     * @param userId String
     * @param office Office
     * @param role Role
     * @throws UnauthorizedException
     * @return Object
     */
    private Object getUsers(SystemInfo systemInfo, boolean forSystem, String userId, Office office, Role role) throws UnauthorizedException {
        // The result is a List in list mode or a single User when userId is non-empty, which is
        // why the public wrappers cast it.
        Object result = null;
        List users = new ArrayList();
        DbConnection dbConnection = null;
        String systemId = null;
        // A null systemInfo leaves systemId null, which disables both system filters below and
        // changes buildOneUser's office search.
        if (systemInfo != null) {
            systemId = systemInfo.getSystemId();
        }
        Collection userRows = null;
        TableUserInfo tableUserInfo = new TableUserInfo();
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        TableUserSystem tableUserSystem = new TableUserSystem();
        TableUserOffice tableUserOffice = new TableUserOffice();
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
        Collection officeRows = null;
        Collection userOfficeRows = null;
        Collection userSystemRows = null;
        Collection officeSystemRows = null;
        try {
            dbConnection = DbResource.createSysDbConnection();
            tableUserInfo.setDbConnection(dbConnection);
            tableOfficeInfo.setDbConnection(dbConnection);
            tableUserSystem.setDbConnection(dbConnection);
            tableUserOffice.setDbConnection(dbConnection);
            tableOfficeSystem.setDbConnection(dbConnection);
            // When both office and role are given, office takes precedence and role is ignored.
            if (office != null)
                userRows = tableUserInfo.getUsersOfOffice(office.getOfficeId()).getRows();
            else if (role != null)
                userRows = tableUserInfo.getUsersHaveRole(role.getRoleId()).getRows();
            else
                userRows = tableUserInfo.getUsers();
            officeRows = tableOfficeInfo.getOffices(systemId);
            // User-office rows are selected by the connection's system ID, not by the systemInfo
            // argument.
            userOfficeRows = tableUserOffice.getOfficeIds(dbConnection.getSystemId());
            userSystemRows = tableUserSystem.getSystemIds();
            if (systemId != null) {
                // For systemId "S1" the filter expression becomes ${系统ID=='S1'}, which keeps only
                // links to that system.
                userSystemRows = SearchUtils.search(userSystemRows, new ExpressionSearchFilter(new StringBuffer("${系统ID=='").append(systemId).append("'}").toString()));
            }
            officeSystemRows = tableOfficeSystem.getOfficeSystem();
            if (systemId != null) {
                // Office-system links are narrowed the same way, so buildOneUser only matches
                // offices tied to this system.
                officeSystemRows = SearchUtils.search(officeSystemRows, new ExpressionSearchFilter(new StringBuffer("${系统ID=='").append(systemId).append("'}").toString()));
            }
            // Empty userId means list mode; otherwise one user is built and a
            // UserNotFoundException ends in the outer catch, which passes it on as the cause.
            if (StringUtils.isEmpty(userId)) {
                Row userRow;
                User user;
                for (Iterator iterator = userRows.iterator(); iterator.hasNext(); ) {
                    userRow = (Row) iterator.next();
                    try {
                        // Every user is matched against the full preloaded collections, so the
                        // cost grows with the number of users times the number of rows.
                        user = this.buildOneUser(systemId, userRow.getString("用户ID"), userRows, officeRows, userOfficeRows, userSystemRows, officeSystemRows, forSystem);
                        if (forSystem) {
                            // A null office means no office linked to the system was found for
                            // this user, or none could be resolved.
                            if (user.getOffice() != null) {
                                users.add(user);
                            }
                        }
                        else {
                            users.add(user);
                        }
                    }
                    catch (UserNotFoundException e) {
                        // 不符合条件的用户直接跳过
                    }
                }
                result = users;
            }
            else {
                result = this.buildOneUser(systemId, userId, userRows, officeRows, userOfficeRows, userSystemRows, officeSystemRows, forSystem);
            }
        }
        catch (UserNotFoundException e) {
            // Wrapping the exception keeps UserNotFoundException as the cause, which
            // getUserOutside depends on.
            throw new UnauthorizedException(e);
        }
        catch (Exception e) {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
            // Any other failure, including OfficeNotFoundException from buildOneUser, is logged
            // and passed on with its message only.
            throw new UnauthorizedException(e.getMessage());
        }
        finally {
            tableUserInfo = null;
            tableOfficeInfo = null;
        }
        return result;
    }

    /**
     * 构造一个用户数据对象
     *
     * @param systemId String
     * @param userId String
     * @param userRows Collection
     * @param officeRows Collection
     * @param userOfficeRows Collection
     * @param userSystemRows Collection
     * @param officeSystemRows Collection
     * @param forSystem boolean
     * @throws UnauthorizedException
     * @throws UserNotFoundException
     * @return User
     */
    private User buildOneUser(String systemId
                              , String userId
                              , Collection userRows
                              , Collection officeRows
                              , Collection userOfficeRows
                              , Collection userSystemRows
                              , Collection officeSystemRows
                              , boolean forSystem
                              ) throws UnauthorizedException, UserNotFoundException, OfficeNotFoundException {
        // matched records that the user row exists; found records that a qualifying office was
        // found, or that no system was given.
        boolean found = false;
        boolean matched = false;
        try {
            // An empty ID is rejected before any scanning takes place.
            if ((userId == null) || userId.equals("")) throw new UserNotFoundException("无效的用户Id!");
            userId = userId.toUpperCase().trim();
            String officeId = null;
            String userName = null;
            String advancedPermission = null;
            String specialPermission = null;
            Row userRow;
            Row userOfficeRow;
            Row officeSystemRow;
            Row userSystemRow;
            Iterator iterator;
            for (iterator = userRows.iterator(); iterator.hasNext(); ) {
                userRow = (Row) iterator.next();
                // IDs are compared case-insensitively, and only the first matching row is used
                // because of the break below.
                if (StringUtils.equalsIgnoreCase(userRow.getString("用户Id"), userId)) {
                    matched = true;
                    userName = userRow.getString("用户名称");
                    advancedPermission = userRow.getString("基本权限");
                    specialPermission = userRow.getString("特殊权限");
                    boolean foundInUserSystem = false;

                    // userSystemRows were already narrowed to systemId when one is given, so a hit
                    // means the user is linked to this system, or to any system when systemId is
                    // null.
                    for (Iterator userSystemIterator = userSystemRows.iterator(); userSystemIterator.hasNext(); ) {
                        userSystemRow = (Row) userSystemIterator.next();
                        if (StringUtils.equals(userSystemRow.getString("用户ID"), userId)) {
                            foundInUserSystem = true;
                            break;
                        }
                    }
                    // System mode rejects unlinked users and outside mode rejects linked ones, so
                    // each user qualifies for exactly one of the two modes.
                    if (forSystem) {
                        if (!foundInUserSystem) {
                            throw new UserNotFoundException("该用户不在系统允许的清单中");
                        }
                    }
                    else {
                        if (foundInUserSystem) {
                            throw new UserNotFoundException("该用户不在系统允许的清单中");
                        }
                    }

                    // 查找用户所在的、属于该系统的单位
                    if (!StringUtils.isEmpty(systemId)) {
                        // The first user-office row whose office is linked to systemId wins;
                        // officeId may end up holding a non-matching office, but found stays false
                        // in that case, so no office is attached.
                        for (Iterator userOfficeIterator = userOfficeRows.iterator(); userOfficeIterator.hasNext(); ) {
                            userOfficeRow = (Row) userOfficeIterator.next();
                            if (StringUtils.equalsIgnoreCase(userOfficeRow.getString("用户Id"), userId)) {
                                officeId = userOfficeRow.getString("单位Id");
                                for (Iterator officeSystemIterator = officeSystemRows.iterator(); officeSystemIterator.hasNext(); ) {
                                     officeSystemRow = (Row) officeSystemIterator.next();
                                     if (StringUtils.equalsIgnoreCase(officeSystemRow.getString("单位Id"), officeId) &&
                                        StringUtils.equalsIgnoreCase(officeSystemRow.getString("系统Id"), systemId)) {
                                         found = true;
                                         break;
                                     }
                                }
                                if (found) {
                                    break;
                                }
                            }
                        }
                        // This break stops the user scan after the first matching user row,
                        // whether or not an office was found.
                        break;
                    }
                    else {
                        // Without a system, found is set but officeId stays null, so no office is
                        // looked up for the user.
                        found = true;
                        break;
                    }
                }
            }
            // Reaching this point without a match means no row had this ID.
            if (!matched)
                throw new UserNotFoundException(new StringBuffer("无法从数据库中获取用户 ").append(userId).append(" 的信息.").toString());
            // The permission is built even when found is false, so a user without a qualifying
            // office still gets a Permission.
            Permission permission = buildPermission(advancedPermission, specialPermission);
            UserImpl user = new UserImpl(userId, userName, permission);
            if (found) {
                Office office = null;
                // A missing officeManager or an empty officeId leaves the office null instead of
                // failing.
                if ((this.officeManager != null)
                    && !StringUtils.isEmpty(officeId)) {
                    try {
                        office = this.officeManager.getOffice(officeId);
                    }
                    catch (Exception e) {
                        // This exception is not caught in list mode, so one failed office lookup
                        // aborts the whole listing with an UnauthorizedException.
                        throw new OfficeNotFoundException(e.getMessage());
                    }
                }
                user.setOffice(office);
            }
            // The managers are attached whether or not an office was found.
            user.setUserManager(this.userManager);
            user.setPropertiesManager(this.propertiesManager);
            return user;
        }
        catch (NoSuchColumnException e) {
            SojaLog.log(SojaLevel.WARNING, e);
            // In list mode this UserNotFoundException is caught per user, so a row with a missing
            // column is skipped silently.
            throw new UserNotFoundException(e.getMessage());
        }
    }


    /**
     * 根据基本权限和特殊权限字符串创建一个<code>Permission</code>对象.
     *
     * @param advancedPermission String 基本权限
     * @param specialPermission  String 特殊权限
     * @return Permission
     */
    private Permission buildPermission(String advancedPermission, String specialPermission) {
        // The basic permission string is parsed first, and the special permission string is then
        // applied on top of that base.
        Permission basePermission = new Permission(advancedPermission);
        return new Permission(basePermission, specialPermission);
    }
}
