/*
 * Runs a query for one page of rows, fills per-column settings from a table's data dictionary and
 * other optional sources, and computes aggregates over the whole query next to running ones over
 * the rows read. Chained setters hold the SQL, table name, page window, parameters, SQL mappings
 * and override sources. build() picks a paging SQL by database provider, binds the parameters and
 * hands the result to DbResultSet.init. The private init then merges dictionary rows into column
 * properties and runs one Count/Sum/Avg query into total. As rows are read, next() updates
 * summary, and refreshData fills @...@ placeholders from system data or a row.
 */
package soja.dataview;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import soja.base.DeadCycle;
import soja.base.NumericUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.TreeViewItem;
import soja.database.DbFieldType;
import soja.database.DbProvider;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.database.SQLAnalyser;
import soja.sysmanager.Authorization;
import soja.sysmanager.SysManagerData;

/**
 * DataView 表示为一个可以引用,又可以运算的ResultSet, 可以提供关于数据的初始化定义.
 *<p/>
 * <b>使用方法：</b><br/>
 *  一般情况下: new DataView(诸参数).<br/>
 * 或者: new DataView(诸参数).setSql().build().<br/>
 *  并且可以增加: setEnableTotal(), setStartRow(), setEndRow, setParam(),
 *               setInitString(), setInitTreeViewItem() 的调用,
 *                  和
 *         setOrderByColumnList(), setTableName(), setColumnNameList()
 */
public class DataView extends DbResultSet
{
    private static final long serialVersionUID = -8905673308922032594L;

    /**
     * 开始记录数.
     */
    private int startRow = 1;

    /**
     * 结束记录数.
     */
    private int endRow = 10;

    /**
     * 包含在预处理Sql 中的参数.
     */
    private String[] param;

    /**
     * 权限认定类.
     */
    private Authorization authorization;

    /**
     * 数据库查询结果集.
     */
    private DbResultSet rs = null;

    /**
     * 表名.
     */
    private String tableName = null;

    /**
     * 要显示的字段列表名.
     */
    private String columnNameList = null;

    /**
     * 主键列表名.
     */
    private String primaryColumnList = null;

    /**
     * 初始化的字符串.
     */
    Properties initProperties = null;

    /**
     * 初始化树型的字符串.
     */
    private TreeViewItem initTreeViewItem = null;

    /**
     * 通用的初始化属性键值.
     */
    private String keyOfString = null;
    /**
     * Prefix for lookups in initTreeViewItem, set together with it by setInitTreeViewItem; getData
     * builds keys as prefix.column.key.
     */
    private String keyOfTVI = null;

    /**
     * 总数与均值.
     */
    private String[] totalNote = null;
    /**
     * Aggregates over the whole query, filled in init: slot 0 holds the row count and slot i+1
     * belongs to columns[i], the same layout as totalNote and summary.
     */
    private float[] total = null;
    /**
     * Running aggregates over the rows read so far, updated in next(): slot 0 counts rows, and
     * every other slot keeps a sum or a running average.
     */
    private float[] summary = null;

    /**
     * 是否启用合计.
     */
    private boolean lb_EnableTotal = true;

    /**
     * SQL映射.
     */
    private Map shifts = new HashMap();

    /**
     * Created by the first refreshData call whose string contains "@@", then reused.
     */
    private SysManagerData sysManagerData = null;

    /**
     * 构造与给语句查询结果分析器 ResultSet.
     * <br/><br/>
     * new DataView(new Authorization("1,user,password"), "Select * From STPROCESSNAME")....
     * <br/><br/>
     * 不推荐, 尽可能地使用 new DataView(Authorization).setTableName("STPROCESSNAME")...
     * @param authorization 权限认定类.
     * @param sql SQL语句.
     * @throws SQLException 可能存在的异常.
     */
    public DataView(Authorization authorization, String sql) throws SQLException
    {
        // rs stays null, so build() runs this SQL itself.
        super(SojaLevel.FINEST, sql);
        this.authorization = authorization;
    }

    /**
     * 用现有记录集产生其实例.
     * @param authorization 权限认定类
     * @param rs 记录集.
     * @throws SQLException 可能存在的异常.
     */
    public DataView(Authorization authorization, ResultSet rs) throws SQLException
    {
        super(SojaLevel.FINEST, rs);
        this.authorization = authorization;
        // Kept as rs so build() opens no connection, builds no paging SQL and reads these rows
        // directly.
        this.rs = new DbResultSet(SojaLevel.FINEST, rs);
    }

    public DataView(Authorization authorization) throws SQLException {
        // Starts without SQL; setTableName or setSql must supply it before build().
        super(SojaLevel.FINEST, (String) null);
        this.authorization = authorization;
    }

    /**
     * 设置SQL映射的工具.
     * @param shifts
     */
    public void setShifts(Map shifts)
    {
        if (shifts != null) {
            // Merges into the existing map: entries under other keys survive and equal keys are
            // overwritten. build() passes the map to DbStatement.setShifts before running the
            // query.
            this.shifts.putAll(shifts);
        }
    }

    /**
     * 设置映射的 SQL值.
     * @param columnName 字段名
     * @param shift SQL映射值.
     */
    public void setShift(String columnName, Map shift)
    {
        // Replaces any earlier mapping for this column name, with the key used exactly as given.
        shifts.put(columnName, shift);
    }

    /**
     * 设置是否允许聚合.
     * @param lb_EnableTotal
     */
    public DataView setEnableTotal(boolean lb_EnableTotal)
    {
        // When false, init skips the aggregate query, so total stays at zero, totalNote stays
        // empty and hasTotal() returns false.
        this.lb_EnableTotal = lb_EnableTotal;
        return this;
    }

    /**
     * 取得属性定义中的值.
     * @param ls_ColumnShowName 显示字段名.
     * @param ls_KeyName 定义中的键名.
     */
    public String getData(String ls_ColumnShowName, String ls_KeyName)
    {
        // Goes through the full lookup chain of the private overload, without a dictionary row.
        return getData(ls_ColumnShowName, ls_KeyName, null);
    }

    /**
     * 取得 columns[index] 的属性定义中的值.
     * @param index 字段位置.
     * @param ls_KeyName 定义中的键名.
     * @return 属性定义中的值.
     */
    public String getData(int index, String ls_KeyName) {
        // index is 0-based into columns. The show name is passed on, and the private overload
        // matches it against either name.
        String ls_ColumnShowName = columns[index].getShowName();
        return getData(ls_ColumnShowName, ls_KeyName, null);
    }

    /**
     * 取得属性定义中的值.
     * @param ps_ColumnName 字段名
     * @param ls_KeyName 键名
     * @param lrow Row结构
     * @return 返回值
     */
    private String getData(String ps_ColumnName, String ls_KeyName, Row lrow)
    {
        // Finds the column by real or show name, ignoring case. If none matches, ps_ColumnName
        // serves as the real name, the show-name lookups are skipped and no column property is
        // consulted.
        int li_Index = -1;
        String ls_ColumnName = ps_ColumnName;
        String ls_ColumnShowName = null;
        for(int i = 0 ;i < columns.length;i++)
        {
            if(StringUtils.equalsIgnoreCase(columns[i].getName(), ps_ColumnName)
                    || StringUtils.equalsIgnoreCase(columns[i].getShowName(), ps_ColumnName))
            {
                ls_ColumnName = columns[i].getName();
                ls_ColumnShowName = columns[i].getShowName();
                li_Index = i;
                break;
            }
        }

        String ls_Data = null;

        // Sources are tried in a fixed order and the first non-null value wins: init string by
        // real name, then by show name; tree item by real name, then by show name; the dictionary
        // row; the column's own property. For example, keyOfString "list", column NAME and key
        // fShow give the key "LIST.NAME.FSHOW".
        if(initProperties != null)
        {
            ls_Data = initProperties.getProperty(StringUtils.toUpperCase(
                    keyOfString + "." + ls_ColumnName + "." + ls_KeyName));
        }

        if(ls_Data == null && ls_ColumnShowName != null && initProperties != null)
        {
            ls_Data = initProperties.getProperty(StringUtils.toUpperCase(
                    keyOfString + "." + ls_ColumnShowName + "." + ls_KeyName));
        }

        if(ls_Data == null && initTreeViewItem != null)
        {
            // Tree item keys are used as built, without upper-casing.
            ls_Data = initTreeViewItem.getProperty(keyOfTVI + "." + ls_ColumnName + "." + ls_KeyName);
        }

        if(ls_Data == null && initTreeViewItem != null && ls_ColumnShowName != null)
        {
            ls_Data = initTreeViewItem.getProperty(keyOfTVI + "." + ls_ColumnShowName + "." + ls_KeyName);
        }

        if(ls_Data == null && lrow != null)
        {
            try
            {
                // The key is read as a column of the dictionary row. A missing column is logged
                // and the chain goes on.
                ls_Data = lrow.getString(ls_KeyName);
            }
            catch(NoSuchColumnException e) {
                SojaLog.log(SojaLevel.WARNING, "DataView.getData()", e);
            }
        }

        if(ls_Data == null && li_Index >= 0)
        {
            // Fallbacks here need a matched column. equals falls back to fDefault, and code is
            // taken from the code entry of the fCodeProp setting, which is itself resolved
            // recursively through this same chain.
            ls_Data = columns[li_Index].getProperty(ls_KeyName);
            if(ls_Data == null && ls_KeyName.equals("equals"))
                ls_Data = columns[li_Index].getProperty("fDefault");

            if(ls_Data == null && ls_KeyName.equals("code"))
                ls_Data = StringUtils.getKeyValue(getData(ps_ColumnName, "fCodeProp", lrow), "code");
        }

        // An equals, fMin or fMax value starting with param, such as param1, becomes @@param1@@.
        // refreshData sees the @@ marker and hands such strings to SysManagerData for
        // substitution.
        if(ls_Data != null && (ls_KeyName.equals("equals") || ls_KeyName.equals("fMin")
                        || ls_KeyName.equals("fMax")) && (ls_Data.startsWith("param")))
            ls_Data = "@@" + ls_Data + "@@";

        return ls_Data;
    }

    /**
     * 初始化基本结构与数据字典
     * @param dbs DbStatement
     * @param rs DbResultSet
     * @param tableName 表名
     */
    private void init(DbStatement dbs, DbResultSet rs, String tableName)
    {
        String ls_TotalSql = null;

        // Each array has one slot more than columns, with slot 0 for the row count. They are
        // created only when null, so repeated builds keep their size and contents.
        if(summary == null)
        {
            summary = new float[columns.length + 1];
            for(int i = 0; i < columns.length +1; i++)
                summary[i] = 0;
        }

        if(total == null)
        {
            total = new float[columns.length +1];
            for(int i = 0; i < columns.length +1; i++)
                total[i] = 0;
        }

        if(totalNote == null)
        {
            totalNote = new String[columns.length +1];
            for(int i = 0; i < columns.length +1; i++)
                totalNote[i] = null;
        }

        // The dictionary step runs only with a table name. Any exception in it is logged and
        // returns from init, which also skips the aggregate query.
        if(tableName != null)
        {
            try
            {
                // AllData yields the primary key list and one dictionary row per field. Each row's
                // oTrueName is matched to a result column name, ignoring case.
                AllData allData = new AllData(dbs, tableName);
                primaryColumnList = allData.getPrimaryKey();
                DbResultSet dbrs = allData.getAllData();
                boolean db_SearchOk = false;
                int li_tempIndex = 0;
                StringBuffer lsb_LogInfo = new StringBuffer();
                while(dbrs != null && dbrs.next())
                {
                    String ls_ColumnName = dbrs.getRow().getString("oTrueName");
                    for(int li_Index = 0 ; li_Index < columns.length; li_Index++)
                    {
                        if(columns[li_Index].getName().equalsIgnoreCase(ls_ColumnName))
                        {
                            db_SearchOk = true;
                            lsb_LogInfo.append(ls_ColumnName + "--> Column["+li_Index+"] ");
                            columns[li_Index].setProperty("fShow", getData(ls_ColumnName, "fShow", dbrs.getRow()));
                            String ls_Visible = getData(ls_ColumnName, "fShow", dbrs.getRow());
                            // visible is false only for fShow n or N; a missing fShow still shows
                            // the column.
                            if(ls_Visible == null)
                                columns[li_Index].setProperty("visible", "true");
                            else if(ls_Visible.equalsIgnoreCase("n"))
                                columns[li_Index].setProperty("visible", "false");
                            else
                                columns[li_Index].setProperty("visible", "true");
                            columns[li_Index].setProperty("fExpression", getData(ls_ColumnName, "fExpression", dbrs.getRow()));
                            columns[li_Index].setProperty("showName", getData(ls_ColumnName, "oChnName", dbrs.getRow()));
                            columns[li_Index].setProperty("fPrimary", getData(ls_ColumnName, "fPrimary", dbrs.getRow()));
                            // Every dictionary column is copied onto the matching column as a
                            // property of the same name; an empty fMessage gets a default.
                            for(int j = 0; j < dbrs.getColumns().length; j++)
                            {
                                String ls_AllDataColumnName = dbrs.getColumns()[j].getShowName();
                                if(ls_AllDataColumnName.equalsIgnoreCase("fMessage"))
                                {
                                    String ds_FMessage = getData(ls_ColumnName, "fMessage", dbrs.getRow());
                                    if(StringUtils.isEmpty(ds_FMessage))
                                        ds_FMessage = "错误的" + getData(ls_ColumnName, "oChnName", dbrs.getRow()) + "数据!";
                                    columns[li_Index].setProperty(ls_AllDataColumnName, ds_FMessage);
                                }
                                else {
                                    columns[li_Index].setProperty(ls_AllDataColumnName, getData(ls_ColumnName, ls_AllDataColumnName, dbrs.getRow()));
                                }
                            }
                            li_tempIndex ++;
                            // The break stops at the first matching column, so each dictionary row
                            // fills at most one column.
                            break;
                        }
                    }
                }

                String ls_LogInfo = lsb_LogInfo.toString();

                if(! StringUtils.isEmpty(ls_LogInfo))
                {
                    ls_LogInfo = "表 " + tableName + " 字段: " + ls_LogInfo;
                    SojaLog.log(SojaLevel.FINEST, ls_LogInfo);
                }

                if(! db_SearchOk)
                {
                    SojaLog.log(SojaLevel.FINE, "没有匹配到任何相同的字段!");
                }

                // Columns still without a showName take it from the SELECT list entry whose show
                // name equals the column name, ignoring case.
                SQLAnalyser sqlAnalyser = new SQLAnalyser(getSql());

                String[] ls_ColumnName = sqlAnalyser.getColumnName();
                String[] ls_ColumnShowName = sqlAnalyser.getColumnShowName();

                for(int i = 0;i < columns.length; i++ )
                {
                    int j = 0;
                    while(j < ls_ColumnName.length)
                    {
                        if(ls_ColumnShowName[j].equalsIgnoreCase(columns[i].getName()))
                        {
                            if(columns[i].getProperty("showName") == null)
                                columns[i].setProperty("showName", ls_ColumnShowName[j]);
                            break;
                        }
                        j++;
                    }
                }

            }
            catch(Exception e)
            {
                SojaLog.log(SojaLevel.WARNING, "DataView.init()", e);
                return ;
            }
        }

        if(lb_EnableTotal)
        {
            // Builds one aggregate query over the same FROM, WHERE, GROUP BY and HAVING. Count(*)
            // comes first, then one expression per column, so result column i+1 maps to
            // columns[i].
            ls_TotalSql = "Count(*)";
            totalNote[0] = "name=数量~tscale=0";

            SQLAnalyser sqlAnalyser = new SQLAnalyser(getSql());

            for(int i = 0; i < columns.length; i++)
            {
                ls_TotalSql += ", ";
                String ls_ColumnShowName = columns[i].getShowName();
                // The aggregate uses the underlying expression that replaceShowWithName gives for
                // a select-list alias, not the alias itself.
                String ls_ColumnName = sqlAnalyser.replaceShowWithName(columns[i].getName()); //不小心传过来一个列名.
                String ls_ColumnTotalProperty = getData(ls_ColumnShowName, "fTotal", null);
                String ls_ColumnTotalWay = StringUtils.getKeyValue(ls_ColumnTotalProperty, "方式");
                // Only numeric columns (type name starting with "N", or a DOUBLE/INT field type)
                // that have a 方式 setting are aggregated. The 数据序号 column is left out because it is the row number added by
                // the Oracle paging SQL. Every other column gets a "Null" slot so positions stay
                // aligned.
                if(!ls_ColumnShowName.equals("数据序号")
                        && (columns[i].getTypeName().startsWith("N") || DbFieldType.DOUBLE.equals(columns[i].getFieldType()) || DbFieldType.INT.equals(columns[i].getFieldType()))
                        && ls_ColumnTotalWay != null)
                {
                    // For example, a numeric column PRICE with 方式=求和 and a text column NAME give
                    // "Count(*), Sum(PRICE), Null". An unknown 方式 still yields Null, but the
                    // column gets a note.
                    if(StringUtils.equals(ls_ColumnTotalWay, "求和"))
                    {
                        ls_TotalSql += "Sum(" + ls_ColumnName + ")";
                    }
                    else if(StringUtils.equals(ls_ColumnTotalWay, "平均"))
                    {
                        ls_TotalSql += "Avg(" + ls_ColumnName + ")";
                    }
                    else
                    {
                        ls_TotalSql += "Null";
                    }

                    // fDec sets the decimal places of the total, and empty means 0. The note takes
                    // the form name=..~tscale=..~tway=.. and sits in slot i+1.
                    String ls_Scale = getData(ls_ColumnName, "fDec", null);
                    if(StringUtils.isEmpty(ls_Scale)) ls_Scale = "0";

                    totalNote[i +1] = "name=" + ls_ColumnShowName + "~tscale=" + ls_Scale + "~tway=" + ls_ColumnTotalWay;
                }
                else
                {
                    ls_TotalSql += "Null";
                }
            }

            // ORDER BY is left out because it does not change aggregates. Each clause is appended
            // after a space even when it is empty.
            ls_TotalSql = "Select " + ls_TotalSql + " "
                                + sqlAnalyser.getFrom() + " "
                                + sqlAnalyser.getWhere() + " "
                                + sqlAnalyser.getGroupBy() + " "
                                + sqlAnalyser.getHaving();

            SojaLog.log(SojaLevel.DEBUG, "求和的语句: " + ls_TotalSql);

            DbResultSet drs;

            if(ls_TotalSql != null)
            {
                try
                {
                    // The WHERE is reused, so the same parameters as the main query are bound,
                    // each at its array position. A null entry is skipped, not bound.
                    dbs.setPstmt(ls_TotalSql);
                    if(param != null)
                    {
                        for(int i = 0;i < param.length; i++)
                        {
                            if(param[i] != null)
                                dbs.setString(i + 1, param[i]);
                        }
                    }

                    drs = dbs.executeDbQuery();

                    // With GROUP BY there is one result row per group and the loop adds them up,
                    // so total holds sums over all groups and slot 0 the total row count. A null
                    // result leaves its slot unchanged.
                    while(drs.next())
                    {
                        for(int i = 0; i < drs.getColumns().length; i++)
                        {
                            if(drs.getRow().getString(i + 1) != null)
                                total[i] += drs.getRow().getFloat(i + 1);
                        }
                    }
                }
                catch(Exception e)
                {
                    // Failures are logged; totals added so far stay as they are.
                    SojaLog.log(SojaLevel.WARNING, "DataView.init(), 产生总数和总计信息", e);
                    return ;
                }
            }
        }
    }

    /**
     * Build a list.
     * @throws SQLException possible exception
     */
    public void build() throws SQLException
    {
        // The process id of the authorization selects the database connection.
        String ls_ProcessId = authorization.getProcessId();

        // Without a column name list the query path runs. With one, DbResultSet is set up from the
        // list alone, and no dictionary or totals are prepared.
        if(columnNameList == null)
        {
            DbStatement dbs = null;

            try
            {
                // The default window for super.init, reset to 0 when the SQL itself already limits
                // the rows.
                int minRow = startRow;
                int maxRow = endRow;

                // Rows from the constructor's ResultSet skip all querying; setSql clears them.
                if(rs == null)
                {
                    dbs = DbResource.createDbConnection(ls_ProcessId).createDbStatement();

                    setDbProvider(dbs.getDbProvider());

                    String ls_Sql;
                    // MariaDB(MYSQL) 在 sql_mode=ORACLE 下同样支持 rownum
                    if(dbs.getDbProvider().equals(DbProvider.ORACLE) || dbs.getDbProvider().equals(DbProvider.MYSQL))
                    {
                        // With both bounds positive, rownum numbers the rows in an inner query and
                        // the outer one keeps startRow..endRow inclusive, so 11 and 20 return ten
                        // rows. The number appears as the column 数据序号, which the totals skip.
                        // Otherwise all rows are returned, numbered.
                        if(startRow > 0 && endRow > 0) {
                            ls_Sql = "Select * From (Select rownum 数据序号, a.* From (" + getSql() + ") a ) Where 数据序号 Between "
                                    + startRow + " And " + endRow;
                        } else {
                            ls_Sql = "Select rownum 数据序号, a.* From (" + getSql() + ") a ";
                        }
                        minRow = 0;
                        maxRow = 0;
                    }
                    else//PgSql， MsSql, SQLite 没有rownum
                    {
                        // Without rownum, paging needs the table's primary key. With no key, the
                        // SQL runs unchanged and the window is left for super.init.
                        ls_Sql = getSql();
                        if(startRow > 0 && endRow > 0) {
                            String ls_PrimaryKey = getPrimaryKey(dbs, tableName);
                            if(! StringUtils.isEmpty(ls_PrimaryKey)) {
                                SQLAnalyser sqlAnalyser = new SQLAnalyser(getSql());
                                String ls_Select = StringUtils.trim(sqlAnalyser.getSelect());
                                if(StringUtils.startsWithIgnoreCase(ls_Select, "select")) { //Like select tableName.*
                                    ls_Select = StringUtils.substring(ls_Select, 7);
                                }
                                String ls_From = sqlAnalyser.getFrom();
                                String ls_Where = sqlAnalyser.getWhere();
                                // A TOP-based page takes endRow-startRow+1 rows whose key is not
                                // among the first startRow-1. For 11..20 this gives top 10 rows,
                                // excluding a subquery's top 10.
                                ls_Sql = "select top " + (endRow - startRow + 1) + " " + ls_Select + " " + ls_From + " " + ls_Where + " ";
                                // The key condition joins with and when WHERE is present;
                                // otherwise it opens a WHERE clause.
                                if(StringUtils.indexOfWord(StringUtils.toUpperCase(ls_Where), "WHERE") >= 0) {
                                    ls_Sql += " and ";
                                } else{
                                    ls_Sql += " Where ";
                                }
                                // A composite key A,B becomes A+B, so NOT IN compares one combined
                                // expression.
                                ls_PrimaryKey = ls_PrimaryKey.replace(',', '+');
                                ls_Sql += ls_PrimaryKey +" not in (" + "select top " + (startRow - 1) + " " + ls_PrimaryKey + " "
                                            + ls_From + " " + ls_Where + " " +  sqlAnalyser.getGroupBy() + " "
                                            + sqlAnalyser.getHaving() + " " + sqlAnalyser.getOrderBy()
                                            + ")";
                                // The subquery uses the same ORDER BY as the outer query, so both
                                // count rows in the same order.
                                ls_Sql += sqlAnalyser.getGroupBy() + " "
                                        + sqlAnalyser.getHaving() + " " + sqlAnalyser.getOrderBy();
                                minRow = 0;
                                maxRow = 0;
                            }
                        }
                    }

                    SojaLog.log(SojaLevel.FINEST, ls_Sql);

                    dbs.setPstmt(ls_Sql);
                    if(param != null)
                    {
                        // Parameters bind at their array position, and j counts the non-null ones
                        // bound.
                        int j = 0;
                        for(int i = 0;i < param.length; i++)
                        {
                            if(param[i] != null) {
                                dbs.setString(i + 1, param[i]);
                                j++;
                            }
                        }

                        // 非 Oracle 的分页语句(按主键改写过的)在子查询中再次使用同样的参数
                        if(! dbs.getDbProvider().equals(DbProvider.ORACLE) && ! dbs.getDbProvider().equals(DbProvider.MYSQL)
                                && ! ls_Sql.equals(getSql())) {
                            // The second set starts after j, for the placeholders of the copied
                            // WHERE in the subquery, which follow those of the outer query.
                            for(int i = 0;i < param.length; i++) {
                                if(param[i] != null) {
                                    dbs.setString(j + (i + 1), param[i]);
                                }
                            }
                        }
                    }

                    // Mappings must be set on the statement before the query executes.
                    dbs.setShifts(shifts);

                    rs = dbs.executeDbQuery();
                }

                // The window goes in as startRow-1 and endRow, with defaults 0 and 10. After a
                // paged SQL it is -1 and 0.
                super.init(rs, minRow - 1, maxRow);

                // Runs after super.init because it reads the columns set up there, and before
                // finally, because the aggregate query reuses dbs.
                init(dbs, rs, tableName);
            }
            catch(SQLException e)
            {
                // SQLExceptions pass through unchanged. Any other failure is logged and rethrown
                // as a generic SQLException.
                throw e;
            }
            catch(Exception e)
            {
                SojaLog.log(SojaLevel.WARNING, "DataView.build()", e);
                throw new SQLException("产生 DataView 错误");
            }
            finally
            {
                try {
                    // Errors while closing are ignored.
                    if(dbs != null) dbs.close();
                }
                catch(Exception e) {}
            }
        }
        else
        {
            super.init(columnNameList);
        }
    }

    /**
     * 取得合计行的总行数。
     * @return totalRows 总行数
     */
    public int getTotalRowCount()
    {
        // Reads slot 0, the Count(*) result. parseInt throws NumberFormatException when getTotal
        // returns null.
        return Integer.parseInt(getTotal(0));
    }

    /**
     * 取得合计的值.
     * @param index 字段的位置
     * @return total
     */
    public String getTotal(int index)
    {
        // Slot 0 is the row count and slot i+1 is columns[i]. The scale read from the note by
        // getKeyValue sets the format: 0 or less truncates to an int, more rounds with
        // NumericUtils.round. With no scale, the result is null.
        if(index < 0 || index >= totalNote.length)
            return null;

        String ls_Scale = StringUtils.getKeyValue(totalNote[index], "scale");

        if(ls_Scale != null)
        {
            int li_Scale = Integer.parseInt(ls_Scale);

            if(li_Scale <= 0)
                return String.valueOf((int)total[index]);
            else
                return String.valueOf(NumericUtils.round(total[index], li_Scale));
        }
        else
        {
            return null;
        }
    }

    /**
     * 取得合计行的总行数。
     * @return totalRows 总行数
     */
    public int getSummaryRowCount()
    {
        // Slot 0 of summary counts the rows passed through next(), not the whole query.
        return Integer.parseInt(getSummary(0));
    }

    /**
     * 取得合计的值.
     * @param index 字段的位置
     * @return total
     */
    public String getSummary(int index)
    {
        // Uses the same notes as getTotal for format and range, but takes values from the running
        // summary.
        if(index < 0 || index >= totalNote.length)
            return null;

        String ls_Scale = StringUtils.getKeyValue(totalNote[index], "scale");

        if(ls_Scale != null)
        {
            int li_Scale = Integer.parseInt(ls_Scale);

            if(li_Scale <= 0)
                return String.valueOf((int)summary[index]);
            else
                return String.valueOf(NumericUtils.round(summary[index], li_Scale));
        }
        else
        {
            return null;
        }
    }

    /**
     * 取得合计的注释。
     * @return totalNote 合计注释
     */
    public String[] getTotalNotes()
    {
        // Returns the array itself, so changes by the caller affect this view.
        return totalNote;
    }

    /**
     * 逐行取得合计的注释。
     * @return totalNote 合计注释
     */
    public String getTotalNote(int index)
    {
        if(index < 0 || index >= totalNote.length)
            return null;

        return totalNote[index];
    }

    /**
     * 逐行取得合计字段的显示名称.
     * @param index 位置
     * @return
     */
    public String getTotalNoteName(int index)
    {
        // The name entry of the note, for example 数量 for slot 0.
        return StringUtils.getKeyValue(getTotalNote(index), "name");
    }

    /**
     * 是否有合计字段.
     * @return 是否有合计字段
     */
    public boolean hasTotal()
    {
        boolean lb_HaveTotal = false;

        // Starts at 1 because slot 0, the count, always has a note once totals have run.
        for(int i = 1; i < totalNote.length; i++)
        {
            if(totalNote[i] != null)
            {
                lb_HaveTotal = true;
                break;
            }
        }

        return lb_HaveTotal;
    }

    /**
     * 设置排序字段列表, 当前不起作用.
     * @param orderByColumnList 排序列表
     */
    public DataView setOrderByColumnList(String orderByColumnList) {
        // Ignores its argument and only returns this, so a call chain stays intact.
        return this;
    }

    /**
     * 设置表名.
     * @param tableName 表名
     * @return
     */
    public DataView setTableName(String tableName) {
        if(tableName != null) {
            // A null name is ignored. The upper-cased name is used for the dictionary, key lookup
            // and @TABLENAME@ in refreshData.
            this.tableName = tableName.toUpperCase();
            // A default query is created only when no SQL has been set, from the name as given:
            // table names may be case-sensitive. The upper-cased name serves the dictionary.
            if(getSql() == null) {
                setSql("Select * From " + tableName);
            }
        }
        return this;
    }

    /**
     * 设置SQL语句.
     * @param sql SQL语句
     * @return this
     */
    public DbResultSet setSql(String sql) {
        super.setSql(sql);
        // Clearing rs makes the next build() query the new SQL, even for a view made from a
        // ResultSet.
        rs = null;
        return this;
    }

    /**
     * 设置要显示的字段列表名，名与Row里的一样.
     * @param columnNameList 字段列表
     * @return
     */
    public DataView setColumnNameList(String columnNameList) {
        if(columnNameList != null) {
            // A null list is ignored and leaves any earlier one in place.
            this.columnNameList = columnNameList;
        }
        return this;
    }

    /**
     * 设置开始的行数.
     * @param startRow 开始的行数
     * @return
     */
    public DataView setStartRow(int startRow) {
        // 1-based and inclusive together with endRow. Both must be positive for the SQL to be
        // paged.
        this.startRow = startRow;
        return this;
    }

    /**
     * 设置结束的行数.
     * @param endRow 结束的行数
     * @return
     */
    public DataView setEndRow(int endRow) {
        this.endRow = endRow;
        return this;
    }

    /**
     * 设置参数.
     * @param param 参数
     * @return
     */
    public DataView setParam(String[] param) {
        // Bound in order to the ? placeholders, both in the main query and in the aggregate query.
        // The array is kept, not copied.
        this.param = param;
        return this;
    }

    /**
     * 设置InitString
     *
     * @param initString String
     * @param key 键值
     */
    public DataView setInitString(String initString, String key) {
        // The key becomes the prefix of every init-string lookup in getData.
        initProperties = StringUtils.parseOneProperties(initString, true);
        keyOfString = key;
        return this;
    }

    /**
     * 设置TreeViewItem
     *
     * @param initTreeViewItem TreeViewItem
     * @param key 键值
     */
    public DataView setInitTreeViewItem(TreeViewItem initTreeViewItem, String key) {
        this.initTreeViewItem = initTreeViewItem;
        keyOfTVI = key;
        return this;
    }

    public boolean next()
    {
        // Each row reached adds to summary. Slot 0 counts rows, and slot i sums or averages
        // getRow().getFloat(i) as the way entry of note i says. Because slot 0 already holds the
        // new count, values 2 then 4 average to 2, then (1*2+4)/2 = 3. Errors are logged and the
        // row still counts as read.
        boolean lb_SuperNext = super.next();

        if(lb_SuperNext)
        {
            try
            {
                //写下合计的值:
                for(int i = 0; i < summary.length; i++)
                {
                    if(i == 0)
                    {
                        summary[i] = summary[i] +1;
                    }
                    else
                    {
                        if(getTotalNoteName(i) != null)
                        {
                            if(StringUtils.equals(StringUtils.getKeyValue(getTotalNote(i), "way"), "求和"))
                            {
                                summary[i] = summary[i] + getRow().getFloat(i);
                            }
                            else if(StringUtils.equals(StringUtils.getKeyValue(getTotalNote(i), "way"), "平均"))
                            {
                                summary[i] = ((summary[0] - 1) * summary[i] + getRow().getFloat(i)) / summary[0];
                            }
                        }
                    }
                }
            }
            catch(Exception e) {
                SojaLog.log(SojaLevel.WARNING, "DataView.next()", e);
            }
        }

        return lb_SuperNext;
    }

    /**
     * @return primaryColumnList
     */
    public String getPrimaryKey()
    {
        // Set only when init read the dictionary for a table name.
        return primaryColumnList;
    }

    /**
     * @return primaryColumnList
     */
    public String getPrimaryKey(DbStatement dbs, String tableName)
    {
        // Asks the dictionary afresh on each call, for the given statement and table.
        AllData allData = new AllData(dbs, tableName);
        return allData.getPrimaryKey();
    }

    //辅助工具
    /**
     * 取得排序列表的字符串.
     * @return
     */
    public String getOrderByList()
    {
        // Orders columns by their fSort position. For example, B with fSort 1 and A with fSort 2
        // give "B,A".
        String ls_OrderByList = "";

        // Placeholders [1] to [29] mark the slots that columns can fill.
        for(int i = 1; i < 30; i++) //Suppose sQfSort Length = 30
        {
            ls_OrderByList += "[" + i + "]";
        }

        for(int i = 0; i < columns.length; i++)
        {
             String ls_ColumnName = columns[i].getShowName();
             String ls_FSort = getData(ls_ColumnName, "fSort");
             // Positions outside 1..29 match no placeholder and are dropped. When two columns
             // share a position, only the first one is kept.
             if(!StringUtils.isEmpty(ls_FSort))
             {
                 ls_FSort = ls_FSort.trim();
                ls_OrderByList = StringUtils.replace(ls_OrderByList,
                                 "[" + ls_FSort + "]", ls_ColumnName + ",");
            }
        }

        // Removes the slots that no column filled.
        for(int i = 1; i < 30; i++) //Suppose sQfSort Length = 30
        {
            ls_OrderByList = StringUtils.replace(ls_OrderByList, "[" + i + "]", "");
        }

        // No sorted column gives null; otherwise the trailing comma is cut off.
        if(StringUtils.isEmpty(ls_OrderByList))
        {
            ls_OrderByList = null;
        }
        else if(ls_OrderByList.endsWith(","))
        {
            ls_OrderByList = ls_OrderByList.substring(0, ls_OrderByList.length() - 1);
        }

        return ls_OrderByList;
    }

    /**
     * 传入包含Row的基本字符串, 取得被替换过的一个字符串.
     * @param baseString 参数字符串
     */
    public String refreshData(String baseString)
    {
        return refreshData(baseString, null, null, null);
    }

    public String refreshData(String baseString, Row dRow)
    {
        return refreshData(baseString, dRow, null, null);
    }

    public String refreshData(String baseString, Row dRow, HttpServletRequest request, HttpSession session)
    {
        // System substitution runs only when "@@" occurs, as in the param values that getData
        // marks.
        if(StringUtils.indexOf(baseString, "@@") >= 0)
        {
            if(sysManagerData == null)
            {
                sysManagerData = new SysManagerData();
            }

            // Uses the upper-cased table name stored by setTableName.
            baseString = StringUtils.replaceIgnoreCase(baseString, "@TABLENAME@", tableName);
            baseString = sysManagerData.refreshData(baseString, authorization, request);
        }

        // Each remaining @name@ is replaced by that column's value from dRow, with null as empty
        // via nullToString, until no @...@ pair is left. Replacement covers every occurrence of a
        // name at once.
        if(dRow != null)
        {
            String ls_ColumnName = null;
            try
            {
                DeadCycle deadCycle = new DeadCycle();
                while(true)
                {
                    deadCycle.remove();
                    ls_ColumnName = StringUtils.substringBySperator(baseString, "@", "@");
                    if(ls_ColumnName == null) break;
                    String ls_ColumnValue = StringUtils.nullToString(dRow.getString(ls_ColumnName));
                    baseString = StringUtils.replace(baseString, "@" + ls_ColumnName + "@", ls_ColumnValue);
                }
           }
           catch(Exception e)
           {
                // A failed lookup is logged, and the partly replaced string is returned.
                SojaLog.log(SojaLevel.WARNING, "获取 " + baseString + " 中的字段 " + ls_ColumnName + " 的值", e);
           }
        }

        return baseString;
    }
}
