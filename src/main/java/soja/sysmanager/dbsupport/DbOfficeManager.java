/*
 * Manages offices stored in the system database: creating, finding, deleting and moving them,
 * assigning them to systems, and listing this system's offices, other systems' offices and an
 * office's sub-offices. An office ID encodes its place in the tree: a child's ID is its parent's
 * ID plus two digits. So descendants are found by prefix and length, and moving an office means
 * giving it a new ID. Most methods open a system connection, work through the TableOfficeInfo,
 * TableOfficeSystem and TableUserOffice helpers, and clear the "OFFICE" data cache (sometimes
 * "USER" too) after writing. Failures are mostly rethrown as UnauthorizedException, but the
 * system-assignment and listing methods log them and return a default instead.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.CannotGetConnectionException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.lang.cache.DataBuilder;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeAlreadyExistsException;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.OfficeNotFoundException;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

/** 单位经理类。
 *
 *  <p> 定义创建、获取、删除单位、单位分配指定系统，单位可调整上下级关系等，获取单位的上下级单位等操作。
 *  当需创建或获取单位以外的系统管理对象，可使用 SysManagerFactory 方法
 *  getOfficeManager() 取得当前单位经理对象进行操作。
 *
 *  <p> 单位可以调整上下级关系，其实就是修改单位代码，即需要修改有关联此单位的主键，为保持系统的正常运作，
 *  特此定义配置文件的项为 ".config.className.changingParentOffice"，
 *  这个键的值引导一个实现了 soja.lang.cache.DataBuilder 的类，
 *  当系统调整单位上下级关系时，即将调用此实例所定义的修改其他有关联此单位内容的数据定义。
 *  <p> 如果确认无其他关联数据，那么可以不定义此配置项，
 *  但此时必须手工维护相关关联数据，否则会导致系统运作不正常。
 */
public class DbOfficeManager implements OfficeManager
{
    /**
     * Configuration key read only by setOfficeParent. Its value is the name of a class
     * instantiated by reflection and run inside the reparenting transaction. When the key is
     * unset, only the office, system, property and user-office tables are moved to the new ID.
     */
    public static final String CHANGING_PARENT_CLASSKEY = ".config.className.changingParentOffice";

    /**
     * Source of the current system's ID, of the office manager and properties manager used in
     * deleteOffice, and is handed to every DbOffice this class builds.
     */
    private SysManagerFactory factory = null;

    public DbOfficeManager(SysManagerFactory factory)
    {
        this.factory = factory;
    }

    /** 创建单位。检查单位代码是否已存在，是则抛出 OfficeAlreadyExistsException 异常，否则创建Office对象。
     *  @param parentOfficeId 父单位ID
     *  @param officeCode 新单位代码
     *  @param officeName 新单位名称
     *  @return 创建后的Office对象
     *  @exception OfficeAlreadyExistsException 如果无效则抛出此异常
     *  @exception UnauthorizedException 如果创建异常则抛出此异常
     *  @exception OfficeNotFoundException 如果创建异常抛出此异常
     */
    public Office createOffice(String parentOfficeId, String officeCode, String officeName)
        throws OfficeAlreadyExistsException, UnauthorizedException,
        OfficeNotFoundException
    {
        Office newOffice = null;
        DbConnection dbConnection = null;
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        try
        {
            dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            // The code is checked before the parent, so a duplicate code raises
            // OfficeAlreadyExistsException even when the parent is also invalid.
            if (tableOfficeInfo.checkOfficeByCode(officeCode))
                throw new OfficeAlreadyExistsException();
            // The returned office is discarded; the call is kept only so an unknown parent raises
            // OfficeNotFoundException before the new office is built.
            getOffice(parentOfficeId);
            // The four-argument DbOffice constructor builds the new office from the parent ID,
            // code and name.
            newOffice = new DbOffice(parentOfficeId, officeCode, officeName,
                factory);
            // Clearing the "OFFICE" cache lets later reads see the new office.
            dbConnection.createDbStatement().clearDataCache("OFFICE");
        }
        catch (SQLException e)
        {
            // Only the message of the database error is kept; the original exception is not
            // attached.
            throw new UnauthorizedException(e.getMessage());
        }
        finally
        {
            tableOfficeInfo = null;
        }

        return newOffice;
    }

    /** 根据用户获取所在单位。
     *  @param user 当前用户对象
     *  @return 获取的单位对象
     *  @exception OfficeNotFoundException 如果无效则抛出此异常
     *  @exception UnauthorizedException 如果操作异常抛出此异常
     */
    public Office getOffice(User user) throws OfficeNotFoundException,
        UnauthorizedException
    {
        try
        {
            String officeId = null;
            TableUserOffice tableUserOffice = new TableUserOffice();
            DbConnection dbConnection = DbResource.createSysDbConnection();
            tableUserOffice.setDbConnection(dbConnection);
            // Looks up the user's office rows for the system of the current connection, not of the
            // factory.
            java.util.List data = tableUserOffice.getOfficeIds(dbConnection
                .getSystemId(), user.getUserId());
            // Only the first row is used, so a user linked to several offices gets whichever row
            // comes first.
            if (!data.isEmpty()) officeId = ((Row)data.get(0)).getString("单位ID");

            // No row, or a null "单位ID" value, both end as OfficeNotFoundException.
            if (officeId == null)
                throw new OfficeNotFoundException("没有对应的Office");

            return new DbOffice(officeId, factory);
        }
        catch (NoSuchColumnException e)
        {
            // Each checked error is turned into UnauthorizedException; OfficeNotFoundException
            // from the DbOffice constructor passes through unchanged.
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错: 不可知的列类型!", e);
            throw new UnauthorizedException("不可知的列类型! " + e.getMessage());
        }
        catch (CannotGetConnectionException e)
        {
            // A failed connection is reported by the exception's name rather than its message.
            throw new UnauthorizedException(e.getName());
        }
        catch (SQLException e)
        {
            SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错!", e);
            throw new UnauthorizedException(e.getMessage());
        }
    }

    /** 根据单位ID获取单位。本方法为最基本的单位获取方法。
     *  @param officeId 单位ID
     *  @return 获取的单位对象
     *  @exception OfficeNotFoundException 如果无效则抛出此异常
     *  @exception UnauthorizedException 如果操作异常抛出此异常
     */
    public Office getOffice(String officeId) throws OfficeNotFoundException,
        UnauthorizedException
    {
        // IDs are normalised to upper case and trimmed, so " a01 " and "A01" reach the same
        // office; the ID must not be null.
        officeId = officeId.toUpperCase().trim();
        return new DbOffice(officeId, factory);
    }

    /** 根据单位编码获取单位。
     *  单位的编号是创建时由用户输入的原始编号。
     *  @param officeCode 单位编码
     *  @return 获取的单位对象
     *  @exception OfficeNotFoundException 如果无效则抛出此异常
     *  @exception UnauthorizedException 如果操作异常抛出此异常
     */
    public Office getOfficeByCode(String officeCode)
        throws OfficeNotFoundException, UnauthorizedException
    {
        // Codes are only trimmed, not upper-cased, so code lookups keep the caller's case, unlike
        // ID lookups.
        officeCode = officeCode.trim();
        return new DbOffice(null, officeCode, factory);
    }

    /** 删除单位。操作前先检查存在属于该单位的用户或存在子单位时，抛出 UnauthorizedException 异常。
     *  <p>当本系统创建了单位，分配到其他系统后，当其他系统删除该单位时，
     *  不删除单位，只是撤消分配。
     *  @param office 要删除的单位对象
     *  @exception UnauthorizedException 如果无效则抛出此异常
     */
    public void deleteOffice(Office office) throws UnauthorizedException
    {
        String officeId = office.getOfficeId();
        DbConnection dbConnection = null;
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
        try
        {
            dbConnection = DbResource.createSysDbConnection();
            DbStatement statement = dbConnection.createDbStatement();
            DbResultSet resultSet;

            // First guard: the office must have no users linked to it in DfcUserOffice.
            statement.setPstmt("Select Count(*) From DfcUserOffice Where OfficeId = ?");
            statement.setString(1, officeId);
            resultSet = statement.executeDbQuery();
            if (resultSet.next() && resultSet.getRow().getInt(1) > 0)
                throw new UnauthorizedException("存在属于该单位的用户!");

            // Second guard: any longer ID with this ID as prefix is a descendant. For "0102" the
            // pattern is "0102%" with length over 4, which matches both "010203" and "01020304".
            // The length is written into the SQL text as a number.
            String sql = "Select Count(*) From DfcOfficeInfo Where OfficeId Like ? " +
                " And Length(OfficeId) > " + officeId.length();

            // The SQL is passed through the statement's provider before being prepared.
            sql = statement.getDbProvider().refreshSql(sql);
            statement.setPstmt(sql);
            // The parameter carries the LIKE pattern, so the ID itself is bound rather than
            // concatenated.
            statement.setString(1, officeId + "%");
            resultSet = statement.executeDbQuery();
            if (resultSet.next() && resultSet.getRow().getInt(1) > 0)
                throw new UnauthorizedException("该单位存在子单位!");

            tableOfficeSystem.setDbConnection(dbConnection);
            // If the office is also used outside the current system, it is only unassigned from
            // this system and all its rows stay. Otherwise it is removed completely.
            if (tableOfficeSystem.checkOutside(factory.getSystemInfo().getSystemId(), officeId))
                factory.getOfficeManager().revokeSystem(office, factory.getSystemInfo().getSystemId());
            else
            {
                // Assignments go first, then the office row, then its properties, so no
                // DfcOfficeSystem row refers to a deleted office.
                tableOfficeSystem.deleteByOffice(officeId);
                tableOfficeInfo.setDbConnection(dbConnection);
                tableOfficeInfo.deleteOffice(officeId);
                // 同时删除单位属性, 以免新单位取得该Id后继承
                factory.getPropertiesManager().deleteOfficeProperties(office);
                // The cache is cleared only on the full-delete branch; revokeSystem clears it
                // itself on the other branch.
                dbConnection.createDbStatement().clearDataCache("OFFICE");
            }
        }
        catch (Exception e)
        {
            // The two guard exceptions thrown above are also caught here, so their messages come
            // out prefixed with "内部数据库错误!" and are logged as SEVERE.
            SojaLog.log(SojaLevel.SEVERE, "deleteOffice: 执行单位(Office)语句出错!", e);
            throw new UnauthorizedException("内部数据库错误! " + e.getMessage());
        }
        finally
        {
            tableOfficeSystem = null;
            tableOfficeInfo = null;
        }
    }

    /** 调整单位的上下级关系。
     *  @param office 要调整关系的单位
     *  @param parentOffice 新的上级单位，不允许为 null 值
     *  @param orderId 同一父单位范围类的顺序号，主要用以确定同一父单位下的显示顺序
     *  @return 是否成功
     *  @exception UnauthorizedException 如果操作异常抛出此异常
     */
    public boolean setOfficeParent(Office office, Office parentOffice, int orderId)
        throws UnauthorizedException
    {
        // A null value means no extra DataBuilder runs during the move.
        String className = SojaProperties.getProperty(CHANGING_PARENT_CLASSKEY);
        DbConnection dbConnection = null;
        DbStatement statement = null;
        try
        {
            dbConnection = DbResource.createSysDbConnection();
            statement = dbConnection.createDbStatement();

            String oldOfficeId = office.getOfficeId();
            // The new ID goes under the new parent at the first free two-digit slot from orderId
            // upward; see getNewOfficeId.
            String newOfficeId = getNewOfficeId(statement, parentOffice.getOfficeId(), orderId);
            String oldOfficeCode = office.getOfficeCode();
            // The "*" prefix keeps the new row's code different from the old row's while both rows
            // exist; the last statement restores the real code after the old row is gone.
            String newOfficeCode = "*" + office.getOfficeCode();
            // The name as stored; getOfficeName gives it HTML-escaped.
            String officeName = office.toString();
            // The level is taken before the move and only passed on to the DataBuilder.
            String officeLevel = String.valueOf(office.getOfficeLevel());

            //本操作采用事务来保证正确执行
            statement.setAutoCommit(false);
            // Statements run in this order: insert the new row, point the system, property and
            // user links at it, delete the old row, restore the code. Each link must have its new
            // target before the old row is deleted. Every value goes through escapeSql because it
            // is concatenated into the SQL text.
            java.util.List sqls = new java.util.ArrayList();

            //插入新的单位，officeCode 拟加上“*”号，用来区分新增加的单位
            sqls.add("Insert Into DfcOfficeInfo (officeId, officeCode, officeName) Values('"
                + escapeSql(newOfficeId) + "', '" + escapeSql(newOfficeCode)
                + "', '" + escapeSql(officeName) + "')");

            //将原来单位的相关数据转到新单位，并删除原来的单位
            sqls.add("Update DfcOfficeSystem Set officeId = '" + escapeSql(newOfficeId) + "'"
                + " Where officeId = '" + escapeSql(oldOfficeId) + "'");
            // Properties move with the office instead of being deleted, unlike in deleteOffice.
            sqls.add("Update DfcOfficeProp Set officeId = '" + escapeSql(newOfficeId) + "'"
                + " Where officeId = '" + escapeSql(oldOfficeId) + "'");
            sqls.add("Update DfcUserOffice Set officeId = '" + escapeSql(newOfficeId) + "'"
                + " Where officeId = '" + escapeSql(oldOfficeId) + "'");
            sqls.add("Delete From DfcOfficeInfo Where officeId = '" + escapeSql(oldOfficeId) + "'");

            //将新增单位的代码恢复为原来的代码
            sqls.add("Update DfcOfficeInfo Set officeCode = '" + escapeSql(oldOfficeCode)
                + "' Where officeId = '" + escapeSql(newOfficeId) + "'");
            // The whole list runs in one call on the non-auto-commit statement, so a failure
            // leaves everything for the rollback in the finally block.
            statement.executeUpdate(sqls);

            //取得额外的数据定义
            if (className != null)
            {
                // The class needs a no-argument constructor that can be reached. Missing or
                // unusable classes map to the ClassNotFoundException, InstantiationException and
                // IllegalAccessException handlers below.
                Object instance = Class.forName(className).newInstance();
                java.util.Map parameters = new java.util.HashMap();
                // The builder gets both IDs plus the unchanged code, name and level. For example,
                // moving office "0102" to slot 1 under parent "03" passes oldOfficeId "0102" and
                // newOfficeId "0301".
                parameters.put("oldOfficeId", oldOfficeId);
                parameters.put("newOfficeId", newOfficeId);
                parameters.put("officeCode", oldOfficeCode);
                parameters.put("officeName", officeName);
                parameters.put("officeLevel", officeLevel);

                if (instance instanceof DataBuilder)
                {
                    DataBuilder dataBuilder = (DataBuilder)instance;
                    dataBuilder.setDbConnection(dbConnection);
                    // The builder shares this connection, so its changes commit or roll back
                    // together with the statements above.
                    dataBuilder.buildData(null, parameters);
                }
                else throw new UnauthorizedException("类 " + className + " 必须是 DataBuilder 的实例");
            }
            // Commit happens only after both the SQL list and the builder succeed.
            statement.commit();
            // A null cache name is passed here, rather than "OFFICE" or "USER" as elsewhere,
            // because the move touches several tables.
            statement.clearDataCache(null);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            throw new UnauthorizedException("内部错误(类类" + className + ") 不存在");
        }
        catch (SQLException e)
        {
            throw new UnauthorizedException("内部数据库执行错误(" + e.getMessage() + ")");
        }
        catch (InstantiationException e)
        {
            throw new UnauthorizedException("内部错误(类 " + className + " 无效");
        }
        catch (IllegalAccessException e)
        {
            throw new UnauthorizedException("内部错误(类 " + className + " 无效");
        }
        catch (NoSuchColumnException e)
        {
            throw new UnauthorizedException("内部数据库执行错误(" + e.getMessage() + ")");
        }
        catch (Exception e)
        {
            // This also catches the "must be a DataBuilder" UnauthorizedException thrown above, so
            // its message reaches the caller wrapped in "内部执行错误(...)".
            throw new UnauthorizedException("内部执行错误(" + e.getMessage() + ")");
        }
        finally
        {
            if (statement != null)
            {
                try
                {
                    // The rollback runs on every path. After a successful commit there is nothing
                    // left to undo; after a failure it discards the batch and any builder changes.
                    // Auto-commit is then restored, and errors from either call are ignored.
                    statement.rollback();
                    statement.setAutoCommit(true);
                }
                catch (Exception ex)
                {
                }
            }
        }

        // Every failure throws, so this method never returns false.
        return true;
    }

    /** 给单位分配特定系统。
     *  @param office 单位对象
     *  @param systemId 要分配的系统ID
     *  @return 是否成功
     *  @exception UnauthorizedException 如果操作异常抛出此异常
     */
    public boolean assignSystem(Office office, String systemId)
        throws UnauthorizedException
    {
        boolean result = false;
        DbConnection dbConnection = null;
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
        try
        {
            dbConnection = DbResource.createSysDbConnection();
            tableOfficeSystem.setDbConnection(dbConnection);
            // The result of the insert is the return value; a failed insert that throws leaves it
            // false.
            result = tableOfficeSystem.insert(systemId, office.getOfficeId());
            // Both caches are cleared because system assignment affects which users and offices
            // the system sees.
            dbConnection.createDbStatement().clearDataCache("USER");
            dbConnection.createDbStatement().clearDataCache("OFFICE");
        }
        catch (Exception e)
        {
            // Errors are logged and reported only as a false result; no UnauthorizedException is
            // thrown from here.
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        finally
        {
            tableOfficeSystem = null;
        }

        return result;
    }

    /** 撤消已分配的特定系统。
     *  @param office 单位对象
     *  @param systemId 要撤消的系统ID
     *  @return 是否成功
     *  @exception UnauthorizedException 如果操作异常抛出此异常
     */
    public boolean revokeSystem(Office office, String systemId)
        throws UnauthorizedException
    {
        boolean result = false;
        DbConnection dbConnection = null;
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
        try
        {
            dbConnection = DbResource.createSysDbConnection();
            tableOfficeSystem.setDbConnection(dbConnection);
            // Mirror of assignSystem with delete. deleteOffice uses it through the factory's
            // office manager when the office still belongs to another system.
            result = tableOfficeSystem.delete(systemId, office.getOfficeId());
            dbConnection.createDbStatement().clearDataCache("USER");
            dbConnection.createDbStatement().clearDataCache("OFFICE");
        }
        catch (Exception e)
        {
            // As in assignSystem, a failure yields false instead of an exception.
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        finally
        {
            tableOfficeSystem = null;
        }

        return result;
    }

    /** 获取本系统所属的单位。
     *  @return 单位清单
     *  @exception UnauthorizedException 如果操作异常抛出此异常
     */
    public java.util.List getOffices() throws UnauthorizedException
    {
        java.util.List offices = new java.util.ArrayList();
        DbConnection dbConnection = null;
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        java.util.Collection officeInfos = null;
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
        java.util.Collection officeSystems = null;
        try
        {
            dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            // Office rows for this system; unlike the other lookups, this call returns a
            // collection directly, without getRows().
            officeInfos = tableOfficeInfo.getOffices(factory.getSystemInfo().getSystemId());
            tableOfficeSystem.setDbConnection(dbConnection);
            // This system's assignment rows, loaded once and shared by every DbOffice built below.
            officeSystems = tableOfficeSystem.getOfficesBySystem(factory.getSystemInfo().getSystemId()).getRows();

            // IDs are collected first and each office is then built from the preloaded rows; the
            // true flag marks offices looked up within this system.
            String[] officeIds = new String[officeInfos.size()];

            java.util.Iterator officeIterator = officeInfos.iterator();
            int index = 0;
            while (officeIterator.hasNext())
            {
                Row row = (Row)officeIterator.next();
                officeIds[index++] = row.getString("单位ID");
            }

            for (index = 0; index < officeIds.length; index++)
            {
                // A DbOffice failure jumps to the catch block, leaving the offices built so far in
                // the list.
                Office office = new DbOffice(officeIds[index], officeInfos,
                    officeSystems, factory, true);
                offices.add(office);
            }

            return offices;
        }
        catch (Exception e)
        {
            // On any error the partly filled list, possibly empty, is returned and no exception is
            // thrown.
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        finally
        {
            tableOfficeInfo = null;
            tableOfficeSystem = null;
        }

        return offices;
    }

    /** 获取指定单位的所有下级单位。
     *  @param office 单位对象
     *  @return 单位清单
     *  @exception UnauthorizedException 如果操作异常抛出此异常
     */
    public java.util.List getSubOffices(Office office)
        throws UnauthorizedException
    {
        // All descendants at every depth, not only direct children.
        return getSubOffices(office, false);
    }
    /**
     * Only children exactly one level down, whose IDs are the parent's ID plus two characters.
     */
    public java.util.List getDirectSubOffices(Office office)
        throws UnauthorizedException
    {
        return getSubOffices(office, true);
    }

    /**
     * Loads the rows once, then filters and recurses in memory, so the whole tree needs only two
     * queries.
     */
    private java.util.List getSubOffices(Office office, boolean direct)
        throws UnauthorizedException
    {
        java.util.List subOffices = new java.util.ArrayList();
        DbConnection dbConnection = null;
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        java.util.Collection officeInfos = null;
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
        java.util.Collection officeSystems = null;
        try
        {
            dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            // Office rows for this system, narrowed by the parent office's ID.
            officeInfos = tableOfficeInfo.getOffices(factory.getSystemInfo().getSystemId(), office.getOfficeId()).getRows();
            tableOfficeSystem.setDbConnection(dbConnection);
            officeSystems = tableOfficeSystem.getOfficesBySystem(factory.getSystemInfo().getSystemId()).getRows();
            // On error the list from before the failure (initially empty) is returned and only a
            // warning is logged.
            subOffices = getSubOffices(office, officeInfos, officeSystems, direct);
        }
        catch (Exception e)
        {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
        }
        finally
        {
            tableOfficeInfo = null;
            tableOfficeSystem = null;
        }

        return subOffices;
    }

    /**
     * Walks the loaded rows depth first. Each child is added, then its own descendants, before the
     * next child. The recursion ends because every level needs IDs two characters longer.
     */
    private java.util.List getSubOffices(Office office,
        java.util.Collection offices, java.util.Collection officeSystems, boolean direct)
        throws UnauthorizedException
    {
        java.util.List subOffices = new java.util.ArrayList();
        java.util.List subOfficeIds = new java.util.ArrayList();

        java.util.Iterator officeIterator = offices.iterator();
        while (officeIterator.hasNext())
        {
            Row row = (Row)officeIterator.next();
            try
            {
                String subOfficeId = row.getString("单位ID");
                // A child starts with the parent's ID and is exactly two characters longer. For
                // parent "01", "0103" matches, while "010301" does not match at this level and is
                // found only in the recursive call for "0103".
                if (StringUtils.startsWith(subOfficeId, office.getOfficeId())
                    && StringUtils.length(subOfficeId) == StringUtils.length(office.getOfficeId()) + 2)
                    subOfficeIds.add(subOfficeId);
            }
            catch (NoSuchColumnException e) {}
        }

        java.util.Iterator subOfficeIterator = subOfficeIds.iterator();
        while (subOfficeIterator.hasNext())
        {
            String subOfficeId = (String)subOfficeIterator.next();
            try
            {
                // Rows lacking the ID column are skipped above. A child that cannot be built is
                // skipped here together with its whole subtree.
                Office subOffice = new DbOffice(subOfficeId, offices,
                    officeSystems, factory, true);
                subOffices.add(subOffice);
                // When direct is true the recursion stops after the first level.
                if (!direct)
                    subOffices.addAll(getSubOffices(subOffice, offices,
                        officeSystems, direct));
            }
            catch (OfficeNotFoundException e) {}
        }
        return subOffices;
    }


    /** 取得系统以外的单位对象。
     *  @param officeId 单位ID
     *  @return 获取的单位对象
     *  @exception OfficeNotFoundException 如果无效则抛出此异常
     *  @exception UnauthorizedException 如果操作异常抛出此异常
     */
    public Office getOfficeOutside(String officeId)
        throws OfficeNotFoundException, UnauthorizedException
    {
        // Same normalisation as getOffice(String): upper case, then trimmed.
        officeId = officeId.toUpperCase().trim();
        DbConnection dbConnection = null;
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        java.util.Collection officeInfos = null;
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
        java.util.Collection officeSystems = null;
        try
        {
            dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            // All office rows, not only this system's, because the office looked up belongs to
            // other systems.
            officeInfos = tableOfficeInfo.getOffices().getRows();
            tableOfficeSystem.setDbConnection(dbConnection);
            // Only assignment rows of systems other than the current one.
            officeSystems = tableOfficeSystem.getOfficesExceptSystem(factory.getSystemInfo().getSystemId()).getRows();
            // The false flag marks an office taken from outside the current system; any failure,
            // including an unknown ID, becomes UnauthorizedException.
            return new DbOffice(officeId, officeInfos, officeSystems, factory, false);
        }
        catch (Exception e)
        {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
            throw new UnauthorizedException(e.getMessage());
        }
        finally
        {
            tableOfficeInfo = null;
            tableOfficeSystem = null;
        }
    }

    public java.util.List getOfficesOutside() throws UnauthorizedException
    {
        java.util.List offices = new java.util.ArrayList();
        DbConnection dbConnection = null;
        TableOfficeInfo tableOfficeInfo = new TableOfficeInfo();
        java.util.Collection officeInfos = null;
        TableOfficeSystem tableOfficeSystem = new TableOfficeSystem();
        java.util.Collection officeSystems = null;
        try
        {
            dbConnection = DbResource.createSysDbConnection();
            tableOfficeInfo.setDbConnection(dbConnection);
            officeInfos = tableOfficeInfo.getOffices().getRows();
            tableOfficeSystem.setDbConnection(dbConnection);
            officeSystems = tableOfficeSystem.getOfficesExceptSystem(factory.getSystemInfo().getSystemId()).getRows();

            // One Office is built for each assignment row from other systems, so the list size
            // equals the number of those rows.
            String[] officeIds = new String[officeSystems.size()];

            java.util.Iterator officeIterator = officeSystems.iterator();
            int index = 0;
            while (officeIterator.hasNext())
            {
                Row row = (Row)officeIterator.next();
                // The ID is read from the assignment rows rather than the office rows.
                officeIds[index++] = row.getString("单位Id");
            }

            for (index = 0; index < officeIds.length; index++)
            {
                // Unlike getOffices, any error here is rethrown instead of returning a partial
                // list.
                Office office = new DbOffice(officeIds[index], officeInfos,
                    officeSystems, factory, false);
                offices.add(office);
            }

            return offices;
        }
        catch (Exception e)
        {
            SojaLog.log(SojaLevel.WARNING, "出错!", e);
            throw new UnauthorizedException(e.getMessage());
        }
        finally
        {
            tableOfficeInfo = null;
            tableOfficeSystem = null;
        }
    }

    /**
     * Finds the first free two-digit child slot under parentOfficeId at or after orderId. It scans
     * existing IDs in ascending order and steps past each one that is taken. The statement is
     * reused, so it must not hold a pending query the caller still needs.
     */
    public static String getNewOfficeId(DbStatement statement,
        String parentOfficeId, int orderId) throws SQLException,
        NoSuchColumnException
    {
        // Two-digit suffix: orderId 3 gives "003", whose right two characters are "03", so parent
        // "01" yields "0103"; orderId 12 gives "12". Only the last two digits are kept, so 105
        // becomes "05".
        String newOfficeId = parentOfficeId +
            StringUtils.right("00" + orderId, 2);

        // Sorting the fixed-width digit strings as text gives the same order as their numbers, so
        // the loop sees slots in ascending order.
        String sql = "Select officeId From DfcOfficeInfo  Where officeId Like ?" +
            " And officeId >= ?" +
            " Order By officeId";

        statement.setPstmt(sql);
        statement.setString(1, parentOfficeId + "%");
        statement.setString(2, newOfficeId);
        DbResultSet resultSet = statement.executeDbQuery();
        // Trace for parent "01", orderId 3, existing "0103", "0104" and "0106": 3 is taken so it
        // becomes 4; 4 is taken so it becomes 5; 6 is greater than 5, so the loop stops and the
        // result is "0105".
        while (resultSet.next())
        {
            String id = resultSet.getRow().getString("officeId");
            // Grandchildren such as "010301" also match the prefix and are skipped by this length
            // test.
            if (StringUtils.length(id) != StringUtils.length(parentOfficeId) + 2)
                continue;
            // The last two characters of a direct child are read as its slot number.
            int order = Integer.valueOf(StringUtils.right(id, 2));
            // A taken slot moves the candidate one up; the next row is then compared with the new
            // value.
            if (order == orderId) orderId++;
            // A gap has been found, so no later row can take the candidate.
            if (order > orderId) break;
        }

        // Rebuilt from the possibly increased orderId with the same two-digit rule.
        newOfficeId = parentOfficeId + StringUtils.right("00" + orderId, 2);
        return newOfficeId;
    }

    /** 转义 SQL 字符串字面量中的单引号。 */
    private static String escapeSql(String value)
    {
        // Doubling each quote keeps the value inside one SQL literal: "O'Brien" becomes
        // "O''Brien". A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
