/*
 * Builds and runs single-table SQL statements from field descriptions held in maps. A subclass
 * registers columns into table_Fields with appendField. Each setQueryFieldValue or
 * setModifyFieldValue call then looks the column up by its upper-cased alias and stores a new
 * DbField in query_Fields or modify_Fields. insert, update, delete, executeDbQuery and getRowCount
 * turn those maps into a prepared statement on the shared DbStatement: getQueryString produces the
 * WHERE clause, and addColumn/addColumns bind the parameters in the same map order. Raw SQL, an
 * extra WHERE fragment, ordering, DISTINCT and paging persist across calls until a clear method
 * resets them, and a DbStatement must be set before any statement runs.
 */
package soja.database;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.lang.cache.DataBuilder;
import soja.tools.ReflectUtils;

/**
 * 以对象的方式操作数据表, 提供更新数据、删除数据、插入数据、查询数据功能.
 * 子类通过 appendField 定义字段, 通过 setQueryFieldValue / setModifyFieldValue 设置条件和修改值,
 * 然后调用 insert、update、delete、executeDbQuery 执行.
 */
public class DbTable implements DataBuilder {

	/**
	 * Placed verbatim after "insert into", "Update", "Delete From" and "from" in every generated
	 * statement.
	 */
	protected String table_name;
	
	/**
	 * Every registered column, keyed by the alias DbField reports; getTableField upper-cases and
	 * trims the requested alias, so a field is found only when it was stored under that upper-case
	 * form.
	 */
	protected HashMap table_Fields;

	/**
	 * Values for insert columns or update SET clauses, one entry per alias, so setting the same
	 * alias twice keeps only the last value.
	 */
	protected HashMap modify_Fields;

	/**
	 * Conditions for the WHERE clause; iteration order fixes both the order of conditions in
	 * getQueryString and the order their "?" parameters are bound in addColumns.
	 */
	protected HashMap query_Fields;
	
	private DbConnection dbConnection = null;

	/**
	 * Statement used by all SQL; the cache and max-row setters silently do nothing while it is
	 * null, whereas the statement-building methods throw.
	 */
	private DbStatement dbs = null;
	
	/**
	 * Either empty or text starting with " Order By ", grown one column per setOrderField call.
	 */
	protected String order_by = "";

        /**
         * CLOB/BLOB fields written as EMPTY_CLOB()/EMPTY_BLOB(); a helper DbTable receives them as
         * its columns for the LOB follow-up step.
         */
        protected HashMap lob_fields;
			
        /**
         * Set while building SQL when a CLOB placeholder was written; triggers updateLOB after
         * executeUpdate and is reset afterwards.
         */
        protected boolean hasLob;

        /**
         * Same role as hasLob for BLOB fields, triggering updateBLOB in insert.
         */
        protected boolean hasBLob;

        /**
         * When false, update and delete refuse to run without any condition; both set it back to
         * false after running, so the permission covers one call.
         */
        private boolean all = false;

        /**
         * Raw SQL from setSQL; when non-empty it replaces the statement update, delete and
         * executeDbQuery would otherwise build.
         */
        private String sql = null;

        /**
         * Extra condition text, joined as " And (...)" to the generated conditions or used alone
         * as " Where (...)".
         */
        private String where = null;

        private boolean	distinct = false;

        /**
         * 1-based page number; paging only applies when both this and rowsPerPage are positive.
         */
        private int		pageNo = 0;

        private int		rowsPerPage = 0;	

	/**
	 * Starts with empty maps and no statement, so setDbStatement or setDbConnection must follow
	 * before any SQL runs.
	 */
	public DbTable(){
                table_Fields = new HashMap();
                modify_Fields = new HashMap();
                query_Fields = new HashMap();
                lob_fields = new HashMap();
                hasLob = false;
	}

	/**
	 * Same empty maps as the default constructor, with the statement supplied up front; insert and
	 * update use this form for their LOB helper.
	 */
	public DbTable(DbStatement dbs){
                table_Fields = new HashMap();
                modify_Fields = new HashMap();
                query_Fields = new HashMap();
                lob_fields = new HashMap();
                hasLob = false;
		this.dbs = dbs;
	}
		
	public DbConnection getDbConnection() {
		return this.dbConnection;
	}
	
	
	/**
	 * Creates a fresh statement from the connection; SQLException and UnauthorizedException are
	 * logged and rethrown as a RuntimeException carrying only a fixed message.
	 */
	public void setDbConnection(DbConnection dbConnection) {
		try
		{
			this.dbConnection = dbConnection;
			this.dbs = dbConnection.createDbStatement();
		}
		catch(SQLException e)
		{
			SojaLog.log(SojaLevel.WARNING, e);
			throw new RuntimeException("Can't connect to database!");
		}
		catch(UnauthorizedException e)
		{
			SojaLog.log(SojaLevel.WARNING, e);
			throw new RuntimeException("Can't connect to database!");
		}
	}
	
	public DbStatement getDbStatement()
	{
		return this.dbs;
	}
	
	public void setDbStatement(DbStatement dbs)
	{
		this.dbs = dbs;
	}
        
    public void setConfig(Map config)
    {
    }
			
	/**
	* 打开数据缓存
	* @param preDataName 数据名的前缀.
	* @param dataLifeTime 数据生命周期.
	*/
	public void enableDataCache(String preDataName, long  dataLifeTime) {
		// With no statement the cache request is dropped without error.
		if (dbs == null) return;
		dbs.enableDataCache(preDataName, dataLifeTime);
	}
	
	
		
	/**
	* 打开数据缓存
	* @param preDataName 数据名的前缀.
	* @param dataLifeTime 数据生命周期.
	*/
	public void enableDataCache(String preDataName, String  dataLifeTime) {
		if (dbs == null) return;
		dbs.enableDataCache(preDataName, dataLifeTime);
	}
					
	
	public void clearDataCache(String preDataName) {
		if(dbs == null) return;
		dbs.clearDataCache(preDataName);
	}


	/**
	* 设置返回最大的行数
	* @param maxRow 最大的行数
	*/	
	public void setMaxRow(int maxRow) {
		if (dbs == null) return;
		dbs.setMaxRow(maxRow);
	}
	
	/**
	 * Resolves the key reflectively against this object; the parameters map is not read.
	 */
	public Object buildData(String key, java.util.Map parameters){
		return ReflectUtils.getValue(this, key);
	}
	
	
	
	public void clearData()
	{
		
	}
	
	
	
	
	public String getTableName()
	{
		return table_name;
	}
	
	protected void setTableName(String tableName)
	{
		table_name = tableName;
	}

        protected void setSQL(String ls_Sql) {
		sql = ls_Sql;
        }

        protected void setWhere(String ls_Where) {
		where = ls_Where;
        }

	protected void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}

	protected void setRowsPerPage(int rowsPerPage)
	{
		this.rowsPerPage = rowsPerPage;
	}
	
	/**
	 * Wraps the SQL for page selection only for ORACLE and MYSQL providers; for any other
	 * provider, or when paging is off, the SQL comes back unchanged.
	 */
	private String refreshSqlWithPage(String sql)
	{
		if (pageNo > 0 && rowsPerPage > 0)
		{
			// Example: pageNo 3 with rowsPerPage 10 gives startRows 21 and endRows 30, so rows 21
			// to 30 of the inner numbering are kept.
			int startRows = (pageNo - 1) * rowsPerPage + 1;
			int endRows = pageNo * rowsPerPage;
			// MariaDB(MYSQL) 在 sql_mode=ORACLE 下同样支持 rowNum
			if (dbs.getDbProvider().equals(DbProvider.ORACLE) || dbs.getDbProvider().equals(DbProvider.MYSQL))
			{
				// The inner query numbers its rows as 内部序号 via rowNum and the outer query filters
				// on that range, so the caller's ORDER BY inside sql decides which rows fall on
				// each page.
				sql = new StringBuffer("Select * From (Select rowNum 内部序号, t.* From ( ").append(sql).append(") t )")
					.append(" where 内部序号 between ").append(String.valueOf(startRows))
					.append(" and ")
					.append(String.valueOf(endRows)).toString();
			}
		}

		return sql;
	}

        protected void setDistinct(){
                setDistinct(true);
        }

        protected void setDistinct(boolean distinct){
                this.distinct = distinct;
        }


	/**
	 * Registers a column whose alias equals its name; the returned DbField lets the caller adjust
	 * it further.
	 */
	protected DbField appendField(String columnName, DbFieldType dbFieldType)
	{
		return appendField(columnName, columnName, dbFieldType, null);
	}

	protected DbField appendField(String columnAlias, String columnName, DbFieldType dbFieldType)
	{
		return appendField(columnAlias, columnName, dbFieldType, null);
	}


	
	protected DbField appendField(String columnName, DbFieldType dbFieldType, String operater)
	{
		return appendField(columnName, columnName, dbFieldType, operater);
	}

	/**
	 * Stores the new field under its alias in table_Fields, so registering an alias a second time
	 * replaces the earlier field.
	 */
	protected DbField appendField(String columnAlias, String columnName, DbFieldType dbFieldType, String operater)
	{
		DbField dbfield = new DbField();
		dbfield.setFieldName(columnName);
		dbfield.setFieldAlias(columnAlias);
		dbfield.setFieldType(dbFieldType);
		table_Fields.put(dbfield.getFieldAlias(), dbfield);
		dbfield.setOperater(columnAlias);
		return dbfield;
	}

        /**
         * The entry in modify_Fields is a new DbField built from the table field, not the table
         * field object itself.
         */
        private void appendModifyField(DbField dbField){
                modify_Fields.put(dbField.getFieldAlias(), new DbField(dbField));
        }

        private void appendQueryField(DbField dbField){
                query_Fields.put(dbField.getFieldAlias(), new DbField(dbField));
        }
        
	
	/**
	 * Uses the same upper-cased, trimmed key as getTableField; query and modify entries for that
	 * alias are left in place.
	 */
	protected void removeField(String columnAlias)
	{
		table_Fields.remove(StringUtils.toUpperCase(StringUtils.trim(columnAlias)));		
	}
	
	/**
	 * Drops all column definitions and the ordering but keeps query and modify values, raw SQL and
	 * paging.
	 */
	protected void clearField()
	{
		table_Fields.clear();		
		clearOrderField();
	}

	
	/**
	 * Resets everything tied to one query: conditions, raw SQL, ordering and paging; modify values
	 * remain.
	 */
	protected void clearQueryField()
	{
		query_Fields.clear();		
		sql = null;
		clearOrderField();
		pageNo = 0;
		rowsPerPage = 0;
	}
	
        /**
         * Counterpart of clearQueryField for modify values; query conditions remain.
         */
        protected void clearModifyField(){
        	modify_Fields.clear();
		clearOrderField();
		sql = null;
		pageNo = 0;
		rowsPerPage = 0;
        }
	
	protected void clearOrderField(){
		order_by = "";
	}
	
	
	
	protected void setQueryFieldValue(String columnAlias, String columnValue)
		throws SQLException{
		this.setQueryFieldValue(columnAlias, columnValue, "=");
	}
	
	
        /**
         * Writes value and operator onto the table field, then stores a new DbField built from it
         * in query_Fields; an unknown alias throws SQLException naming table and alias.
         */
        protected void setQueryFieldValue(String columnAlias, String columnValue, String columnOperater)
		throws SQLException {
		DbField dbfield = getTableField(columnAlias);
		if (dbfield != null)
		{
			dbfield.setFieldValue(columnValue);
			// getQueryString places this operator verbatim between column and "?", except
			// "in"/"not in", whose value is inlined into the SQL text instead.
			dbfield.setOperater(columnOperater);
                        appendQueryField(dbfield);
		}
		else
			throw new SQLException(new StringBuffer("操作表(").append(table_name).append(")时出现无效的列和列别名(").append(columnAlias).append(")").toString());
	}

        protected void setModifyFieldValue(String columnAlias, String columnValue)
		throws SQLException{
		this.setModifyFieldValue(columnAlias, columnValue, "=");	
        }

        /**
         * Same lookup-then-store pattern into modify_Fields; in update the operator "muti" (any
         * case) makes the SET clause column = column || ?, any other operator a plain assignment.
         */
        protected void setModifyFieldValue(String columnAlias, String columnValue, String columnOperater)
		throws SQLException {
		DbField dbfield = getTableField(columnAlias);
		if (dbfield != null)
		{
			dbfield.setFieldValue(columnValue);
			dbfield.setOperater(columnOperater);
			appendModifyField(dbfield);
		}
		else 
			throw new SQLException(new StringBuffer("操作表(").append(table_name).append(")时出现无效的列和列别名(").append(columnAlias).append(")").toString());
		
	}

		protected void setModifyFieldValue(String columnAlias, java.sql.Date columnValue) throws SQLException{
			this.setModifyFieldValue(columnAlias, columnValue, "=");
		}

		/**
		 * Date value; for DATE fields addColumn binds it with setDate when no Timestamp is held.
		 */
		protected void setModifyFieldValue(String columnAlias, java.sql.Date columnValue, String columnOperater)
			throws SQLException {
			DbField dbfield = getTableField(columnAlias);
			if (dbfield != null)
			{
				dbfield.setFieldValue(columnValue);
				dbfield.setOperater(columnOperater);
				appendModifyField(dbfield);
			}
			else 
				throw new SQLException(new StringBuffer("操作表(").append(table_name).append(")时出现无效的列和列别名(").append(columnAlias).append(")").toString());
		
		}

        protected void setModifyFieldValue(String columnAlias, Timestamp columnValue)
		throws SQLException{
		this.setModifyFieldValue(columnAlias, columnValue, "=");	
        }

        /**
         * Timestamp value; for DATE fields addColumn checks a held Timestamp before a Date.
         */
        protected void setModifyFieldValue(String columnAlias, Timestamp columnValue, String columnOperater)
		throws SQLException {
		DbField dbfield = getTableField(columnAlias);
		if (dbfield != null)
		{
			dbfield.setFieldValue(columnValue);
			dbfield.setOperater(columnOperater);
			appendModifyField(dbfield);
		}
		else 
			throw new SQLException(new StringBuffer("操作表(").append(table_name).append(")时出现无效的列和列别名(").append(columnAlias).append(")").toString());
		
	}


	/**
	 * Goes through the String overload, so the value is stored as its decimal text, e.g. 42
	 * becomes "42".
	 */
	protected void setModifyFieldValue(String columnAlias, int columnValue)
		throws SQLException{
		this.setModifyFieldValue(columnAlias, String.valueOf(columnValue), "=");	
	}

	protected void setModifyFieldValue(String columnAlias, int columnValue, String columnOperater)
		throws SQLException {
		DbField dbfield = getTableField(columnAlias);
		if (dbfield != null)
		{
			dbfield.setFieldValue(columnValue);
			dbfield.setOperater(columnOperater);
			appendModifyField(dbfield);
		}
		else 
			throw new SQLException(new StringBuffer("操作表(").append(table_name).append(")时出现无效的列和列别名(").append(columnAlias).append(")").toString());
		
	}
	
	protected void setOrderField(String columnAlias)
			throws SQLException{
		setOrderField(columnAlias, true);
	}
	
	/**
	 * Appends the column name, not the alias; setOrderField("A") then setOrderField("B", false)
	 * yields " Order By A, B Desc ".
	 */
	protected void setOrderField(String columnAlias, boolean isAsc)
	throws SQLException{
		DbField dbfield = getTableField(columnAlias);
		if (dbfield != null)
		{
			if (StringUtils.isEmpty(order_by)){
				order_by = new StringBuffer(" Order By ").append(dbfield.getFieldName()).toString();
			}
			else {
				order_by = new StringBuffer(order_by).append(", ").append(dbfield.getFieldName()).toString();
			}
			if (!isAsc)
				order_by = new StringBuffer(order_by).append(" Desc ").toString();
		}
		else 
			throw new SQLException(new StringBuffer("操作表(").append(table_name).append(")时出现无效的列和列别名(").append(columnAlias).append(")").toString());
	}
        
        /**
         * final, so subclasses cannot change how the unconditional-operation flag is set.
         */
        protected final void setAll(boolean all){
                this.all = all;
        }

        protected int insert() throws SQLException, UnauthorizedException{
                // With no statement this throws, so the following return is never reached.
                if(dbs == null)throw new SQLException("还没有设置数据库设置(DbStatement)!");
                if(dbs == null)return -99;
                // Builds the column and value lists from modify_Fields; i counts only "?"
                // placeholders, so bind indices match the value list.
                Iterator iterator = modify_Fields.keySet().iterator();
                String ls_ColumnList = "";
                String ls_ValueList = "";
                int		i = 1;
                while (iterator.hasNext()) {
                        String ls_FieldName = (String) iterator.next();
                        DbField dbfield = getDbField("表", ls_FieldName);
                        if (!StringUtils.isEmpty(ls_ColumnList))
                                ls_ColumnList = new StringBuffer(ls_ColumnList).append(", ").toString();
                        ls_ColumnList = new StringBuffer(ls_ColumnList).append(dbfield.getFieldName()).toString();
                        if (!StringUtils.isEmpty(ls_ValueList))
                                ls_ValueList = new StringBuffer(ls_ValueList).append(", ").toString();

                        // A LOB becomes an empty locator only when query_Fields is non-empty,
                        // since those conditions are what the LOB step reuses to reach the new
                        // row; otherwise it is bound through "?" like any other value.
                        if (dbfield.getFieldType().equals(DbFieldType.CLOB) && query_Fields.size() > 0){
                                ls_ValueList = new StringBuffer(ls_ValueList).append("EMPTY_CLOB()").toString();
                                lob_fields.put(dbfield.getFieldAlias(), dbfield);
                                hasLob = true;
                        }
                        else if (dbfield.getFieldType().equals(DbFieldType.BLOB) && query_Fields.size() > 0){
                                ls_ValueList = new StringBuffer(ls_ValueList).append("EMPTY_BLOB()").toString();
                                lob_fields.put(dbfield.getFieldAlias(), dbfield);
                                hasBLob = true;
                        }
                        else {
                                ls_ValueList = new StringBuffer(ls_ValueList).append("?").toString();
                                DbField dbFieldValue = (DbField) modify_Fields.get(ls_FieldName);
                                addColumn(dbFieldValue, i++);	//添加要修改的字段
                        }
                }
                // Example: modify fields A and B give "insert into T (A, B ) values (?, ?)".
                String ls_Sql = new StringBuffer("insert into ").append(table_name).append(" (").append(ls_ColumnList)
						.append(" )").append(" values (").append(ls_ValueList).append(")").toString();
			dbs.setPstmt(ls_Sql);
						
                int li_Count;
                try {
                        // One transaction: autocommit off, execute, LOB follow-up, commit; a
                        // SQLException rolls back and is rethrown, and autocommit is restored
                        // either way.
                        dbs.setAutoCommit(false);
                        li_Count = dbs.executeUpdate();	//执行成功
                        if (hasLob){
                                // The helper shares this statement, treats the collected LOB
                                // fields as its columns and reuses the current conditions, so its
                                // LOB writes happen before the commit.
                                DbTable dbTable = new DbTable(dbs);
                                dbTable.table_name = table_name;
                                dbTable.table_Fields = lob_fields;
                                dbTable.query_Fields = query_Fields;
                                dbTable.updateLOB();
                                hasLob = false;
                        }

                        if (hasBLob){
                                DbTable dbTable = new DbTable(dbs);
                                dbTable.table_name = table_name;
                                dbTable.table_Fields = lob_fields;
                                dbTable.query_Fields = query_Fields;
                                dbTable.updateBLOB();
                                hasBLob = false;
                        }

                        dbs.commit();
                } catch (SQLException e) {
                        dbs.rollback();
                        throw e;
                } finally {
                        dbs.setAutoCommit(true);
                }
                return li_Count;
	}
	
	/**
	 * Hook for writing CLOB content after the row exists; empty in this class.
	 */
	protected void updateLOB()
		throws SQLException{	
	}
	
	protected int update()
		throws SQLException, UnauthorizedException{
		// Unlike delete, a missing statement is reported as SQLException.
		if(dbs == null) throw new SQLException("数据库连接不可用");

		String ls_Sql;
		// With raw SQL set it is used as-is, but modify then query values are still bound starting
		// at index 1.
		if(StringUtils.isEmpty(sql)){
		Iterator iteratorModify = modify_Fields.keySet().iterator();
		if (!iteratorModify.hasNext()) throw new SQLException("没有设置修改的目标字段!");
		String ls_ColumnList = "";
		String ls_Where = "";
		while (iteratorModify.hasNext())
		{
			String ls_ModifyColumnAlias = (String)iteratorModify.next();
			DbField dbfield = getDbField("修改", ls_ModifyColumnAlias);
			String ls_Operator = dbfield.getOperater();
			if (!StringUtils.isEmpty(ls_ColumnList))
				ls_ColumnList = new StringBuffer(ls_ColumnList).append(", ").toString();
			// Each SET entry starts "column = " and the branch below supplies the right-hand side.
			ls_ColumnList = new StringBuffer(ls_ColumnList).append(dbfield.getFieldName()).append(" = ").toString();
			if(ls_Operator.equalsIgnoreCase("muti"))
				ls_ColumnList = new StringBuffer(ls_ColumnList).append(dbfield.getFieldName()).append(" || ?").toString(); //有且仅有一个累加
                        else if (dbfield.getFieldType().equals(DbFieldType.CLOB) && query_Fields.size() > 0){
                                ls_ColumnList = new StringBuffer(ls_ColumnList).append("EMPTY_CLOB()").toString();
                                lob_fields.put(dbfield.getFieldAlias(), dbfield);
                                hasLob = true;
                        }
			else ls_ColumnList = new StringBuffer(ls_ColumnList).append("?").toString();
		}
		
		ls_Where = getQueryString();
                        
       	// Example: modify NAME, query ID with "=", where "X > 0" gives "Update T set NAME = ?
       	// Where ID = ?  And (X > 0)".
       	ls_Sql = new StringBuffer("Update ").append(table_name).append(" set ").append(ls_ColumnList).toString();
       	if (!StringUtils.isEmpty(ls_Where))
       	        {
                        ls_Sql = new StringBuffer(ls_Sql).append(" ").append(ls_Where).toString();
                        if(!StringUtils.isEmpty(where))
                                ls_Sql = new StringBuffer(ls_Sql).append(" And (").append(where).append(")").toString();
       	        }
       	else if(!StringUtils.isEmpty(where))
       	        {
                        ls_Sql = new StringBuffer(ls_Sql).append(" Where (").append(where).append(")").toString();
       	        }
        // Checked after building but before execution, so an unconditional update throws before
        // anything reaches the database unless setAll(true) was called.
        if(StringUtils.isEmpty(ls_Where) && StringUtils.isEmpty(where) && !all) throw new SQLException("在部分数据操作模式, 不能缺少条件");
                }
        else ls_Sql = sql;
        dbs.setPstmt(ls_Sql); 	//执行sql
		// Binding order must match placeholder order: SET values first, then WHERE conditions,
		// each in its map's iteration order, with i carrying the next index across both calls.
		int i = 1;
		i = addColumns(modify_Fields, i);
		i = addColumns(query_Fields, i);
		int li_Count;
		try {
			dbs.setAutoCommit(false);
			li_Count = dbs.executeUpdate();	//执行成功
			if (hasLob){
				DbTable dbTable = new DbTable(dbs);
				dbTable.table_name = table_name;
				dbTable.table_Fields = lob_fields;
				dbTable.query_Fields = query_Fields;
				dbTable.updateLOB();
				hasLob = false;
			}

			dbs.commit();
		} catch (SQLException e) {
			dbs.rollback();
			throw e;
		} finally {
			dbs.setAutoCommit(true);
		}
		// Reached only on success; when an exception propagates, all keeps its current value.
		all = false;
		return li_Count;		
	}
	
	/**
	 * Does not switch autocommit or commit itself, unlike insert and update.
	 */
	protected int delete()
		throws SQLException, UnauthorizedException {
		// A missing statement is reported as UnauthorizedException here, not SQLException.
		if(dbs == null)	throw new UnauthorizedException("数据库连接没有设置!");
		if(!StringUtils.isEmpty(sql)){
			dbs.setPstmt(sql);
		}else{
		String ls_Sql = new StringBuffer("Delete From ").append(table_name).toString();
		String ls_Where = getQueryString();
       	        if (!StringUtils.isEmpty(ls_Where)){
                        // getQueryString already starts with " Where ", so no separator is needed
                        // here.
                        ls_Sql = new StringBuffer(ls_Sql).append(ls_Where).toString();
                        if(!StringUtils.isEmpty(where))
                                ls_Sql = new StringBuffer(ls_Sql).append(" And (").append(where).append(")").toString();
       	        }else if(!StringUtils.isEmpty(where)) {
       	                ls_Sql = new StringBuffer(ls_Sql).append(" Where (").append(where).append(")").toString();
	    	}else if(!all) throw new SQLException("在部分数据操作模式, 不能缺少条件");
        dbs.setPstmt(ls_Sql); 	//执行sql
		// Only the built statement binds conditions; raw SQL from setSQL runs with whatever
		// parameters the statement already holds.
		addColumns(query_Fields, 1);
                }

		int li_Count = dbs.executeUpdate();	//执行成功
		all = false;
		return li_Count;		
	}

        protected DbResultSet executeDbQuery() throws SQLException{
                return executeDbQuery(null);
        }

        /**
         * Picks the statement in order: the argument, then raw SQL, then a built select; paging
         * applies to all three, but only the built one binds query_Fields parameters.
         */
        protected DbResultSet executeDbQuery(String ps_Sql) throws SQLException{
                if(dbs == null) throw new SQLException("数据库连接不可用");
                String ls_Sql;
                if(!StringUtils.isEmpty(ps_Sql)){
                        ls_Sql = refreshSqlWithPage(ps_Sql);
                        dbs.setPstmt(ls_Sql); 	//执行sql
                }
                else if(!StringUtils.isEmpty(sql)){
			ls_Sql = refreshSqlWithPage(sql);
                        dbs.setPstmt(ls_Sql);
                }
                else {
		    // Select list follows table_Fields order: the column name alone, or "NAME ALIAS" when
		    // they differ; with no registered fields it selects *.
		    Iterator iterator = table_Fields.keySet().iterator();
			String ls_Select = "";
			if (iterator.hasNext()){
				while (iterator.hasNext()){
					if (!StringUtils.isEmpty(ls_Select))
						ls_Select = new StringBuffer(ls_Select).append(", ").toString();
					String ls_TableColumnName = (String)iterator.next();
						DbField dbField = (DbField)table_Fields.get(ls_TableColumnName);
						if(StringUtils.equals(dbField.getFieldName(), dbField.getFieldAlias()))
							ls_Select = new StringBuffer(ls_Select).append(dbField.getFieldName()).toString();
						else ls_Select = new StringBuffer(ls_Select).append(dbField.getFieldName()).append(" ").append(dbField.getFieldAlias()).toString();
				}
			}else ls_Select = new StringBuffer(ls_Select).append(" * ").toString();

                        if(distinct)
                                ls_Select = new StringBuffer("Select Distinct ").append(ls_Select).append(" from ").append(table_name).toString();
                        else ls_Select = new StringBuffer("Select ").append(ls_Select).append(" from ").append(table_name).toString();

			ls_Sql = ls_Select;
			String ls_Where = getQueryString();
       	        if(!StringUtils.isEmpty(ls_Where)){
                        ls_Sql = new StringBuffer(ls_Sql).append(" ").append(ls_Where).toString();
                        if(!StringUtils.isEmpty(where))
                                ls_Sql = new StringBuffer(ls_Sql).append(" And (").append(where).append(")").toString();
	       	        }else if(!StringUtils.isEmpty(where)) 
                                ls_Sql = new StringBuffer(ls_Sql).append(" Where (").append(where).append(")").toString();

       	                // Ordering goes after conditions and before paging, so refreshSqlWithPage
       	                // numbers rows in sorted order.
       	                ls_Sql = new StringBuffer(ls_Sql).append(" ").append(StringUtils.nullToString(order_by)).toString();
			ls_Sql = refreshSqlWithPage(ls_Sql);
		       dbs.setPstmt(ls_Sql);
		       addColumns(query_Fields, 1);
		}
                return dbs.executeDbQuery();
        }

        /**
         * Uses the same conditions and extra where as the built query but ignores ordering,
         * distinct and paging.
         */
        protected long getRowCount() throws SQLException{
                if(dbs == null) throw new SQLException("数据库连接不可用");
                String ls_Select = new StringBuffer("Select Count(*) From ").append(table_name).toString();
                String ls_Where = getQueryString();
                if(!StringUtils.isEmpty(where))
                        ls_Where = new StringBuffer(ls_Where).append(StringUtils.isEmpty(ls_Where) ? " Where (" : " And (").append(where).append(")").toString();
                String ls_Sql = new StringBuffer(ls_Select).append(ls_Where).toString();
                dbs.setPstmt(ls_Sql); 	//执行sql
                addColumns(query_Fields, 1);
                DbResultSet dbrs = dbs.executeDbQuery();
                try {
                        // No row yields 0; a column lookup or conversion failure is logged and
                        // also yields 0, and the int count is widened to long.
                        if (!dbrs.next()) return 0;
                        return dbrs.getRow().getInt(1);
                }catch (NoSuchColumnException e)
					{
						SojaLog.log(SojaLevel.WARNING, e);
					}catch (UnsupportedConversionException e)
					{
						SojaLog.log(SojaLevel.WARNING, e);
					}
		return 0;
        }

        /**
         * Chooses the JDBC setter from the field type; every exception is logged and swallowed, so
         * a bad value never aborts the statement.
         */
        protected void addColumn(DbField dbfield, int i)
    {
        try
        {
        	// DATE fields try a held Timestamp, then a held Date, then parse the string as a
        	// timestamp and finally as an SQL date.
        	if (dbfield.getFieldType().equals(DbFieldType.DATE))
            {
        		try
        		{
	        		if (dbfield.getFieldTimestampValue() != null) dbs.setTimestamp(i, dbfield.getFieldTimestampValue());
	        		else if (dbfield.getFieldDateValue() != null) dbs.setDate(i, dbfield.getFieldDateValue());	
	        		else
	        		{
	        			//string 可能是java.sql.Timestamp 或  jdbc date
	        			java.sql.Timestamp ts = null;
	        			try
	        			{
	        				ts = DateUtils.parseTimestamp(dbfield.getFieldValue());
	        			}
	        			catch(Exception e)
	        			{
	        				
	        			}
	        			if (ts != null) dbs.setTimestamp(i, ts);
	        			else
	        			{
	        				java.sql.Date date = null;
		        			try
		        			{
		        				date = DateUtils.parseSqlDate(dbfield.getFieldValue());
		        			}
		        			catch(Exception e)
		        			{
		        				
		        			}
		        			// When both parses failed, date is still null and a null date is
		        			// bound.
		        			dbs.setDate(i, date);
	        			}	        			
	        		}
        		}
        		catch (Exception e)
        		{
        			SojaLog.log(SojaLevel.WARNING, e);
        			dbs.setDate(i, null);
        		}
            }
            else if (dbfield.getFieldType().equals(DbFieldType.INT))
            {
                try {
                    // An empty value is bound as a string unchanged; unparseable text such as
                    // "abc" makes parseInt throw and binds 0.
                    if(StringUtils.isEmpty(dbfield.getFieldValue())) dbs.setString(i, dbfield.getFieldValue());
                    else dbs.setInt(i, Integer.parseInt(dbfield.getFieldValue()));
                }
                catch (Exception e) {dbs.setInt(i, 0);}
            }
            else if (dbfield.getFieldType().equals(DbFieldType.DOUBLE))
            {
                try {
                    // Same rule as INT: empty stays a string, unparseable text binds 0.0.
                    if(StringUtils.isEmpty(dbfield.getFieldValue())) dbs.setString(i, dbfield.getFieldValue());
                    else dbs.setDouble(i, Double.parseDouble(dbfield.getFieldValue()));
                }catch (Exception e) {dbs.setDouble(i, 0);}
            }
            else if (dbfield.getFieldType().equals(DbFieldType.STRING))
            	dbs.setString(i, dbfield.getFieldValue());
            else if (dbfield.getFieldType().equals(DbFieldType.BLOB)){
		// Stream length is the byte array's length, or 0 when no bytes are held.
		dbs.setBinaryStream(i, dbfield.getFieldStream(), dbfield.getFieldByte() == null ? 0 : dbfield.getFieldByte().length);
            }
            else if (dbfield.getFieldType().equals(DbFieldType.BYTE)){
		dbs.setBytes(i, dbfield.getFieldByte());
            }
            else{
	           // Types without a branch above are bound as strings.
	           dbs.setString(i, dbfield.getFieldValue());
            }
        }catch (Exception e) {SojaLog.log(SojaLevel.WARNING, e);}
    }

        /**
         * Hook for writing BLOB content after insert; empty in this class.
         */
        protected void updateBLOB()
                throws SQLException{
        }

        /**
         * Hook for writing BLOB content from a file region; empty in this class.
         */
        protected void updateBLOBLowMemory(RandomAccessFile Raf, int iBegin, int iLength) 
                throws SQLException ,IOException{
        }

        /**
         * Returns a one-byte array in this class whatever the argument.
         */
        protected byte[] getBlobFieldbyte(String s)
                throws SQLException, IOException{
        return new byte[1];
        }

        /**
         * The label picks the map: "表" table_Fields, "修改" modify_Fields, "查询" query_Fields,
         * compared case-insensitively; any other label throws SQLException, and a missing alias
         * returns null.
         */
        private DbField getDbField(String ls_Type, String ls_ColumnAlias) throws SQLException{
                HashMap fields = null;
                if (StringUtils.equalsIgnoreCase(ls_Type, "表")) fields = table_Fields;
                else if (StringUtils.equalsIgnoreCase(ls_Type, "修改")) fields = modify_Fields;
                else if (StringUtils.equalsIgnoreCase(ls_Type, "查询")) fields = query_Fields;
                if (fields == null) throw new SQLException(new StringBuffer(ls_Type).append("字段还未设置").toString());
                return (DbField)fields.get(ls_ColumnAlias);
        }

        private DbField getTableField(String ls_ColumnAlias){
                // Trims and upper-cases the alias before lookup, so " name " finds a field stored
                // under "NAME".
                return (DbField)table_Fields.get(StringUtils.toUpperCase(StringUtils.trim(ls_ColumnAlias)));	//转换成大写
        }

        /**
         * Joins conditions with " And " and prefixes " Where "; with no conditions it returns "".
         */
        private String getQueryString(){
		String ls_Where = "";
		Iterator iterator = query_Fields.keySet().iterator();
		while (iterator.hasNext()){
			if (!StringUtils.isEmpty(ls_Where))
				ls_Where = new StringBuffer(ls_Where).append(" And ").toString();
			String ls_QueryColumnName = (String)iterator.next();
			DbField dbQueryField = (DbField)query_Fields.get(ls_QueryColumnName);
			String ls_Operater = StringUtils.trim(dbQueryField.getOperater()); 
			ls_Where = new StringBuffer(ls_Where).append(dbQueryField.getFieldName()).toString();
			// Example: operator "in" with value "1,2" gives "ID in (1,2)"; a value already
			// starting with "(" is used as-is, and no parameter is bound for it.
			if(ls_Operater.equalsIgnoreCase("in") || ls_Operater.equalsIgnoreCase("not in")){
				String ls_FieldValue = StringUtils.trim(dbQueryField.getFieldValue());
				if(!StringUtils.startsWith(ls_FieldValue, "("))
					ls_FieldValue = new StringBuffer("(").append(ls_FieldValue).append(")").toString();
				ls_Where = new StringBuffer(ls_Where).append(" ").append(ls_Operater).append(" ").append(ls_FieldValue).append(" ").toString();
			}else ls_Where = new StringBuffer(ls_Where).append(" ").append(ls_Operater).append(" ? ").toString();
		}
		if (!StringUtils.isEmpty(ls_Where))
			ls_Where = new StringBuffer(" Where ").append(ls_Where).append(" ").toString();
        	return ls_Where;
	}

	/**
	 * Skips CLOB fields and in/not in conditions, which have no "?" to fill; returns the next free
	 * index so a second call continues the numbering.
	 */
	private int addColumns(HashMap fileds, int start){
		Iterator iterator = fileds.values().iterator();//添加参与修改的字段值
		while (iterator.hasNext()){
			DbField dbField = (DbField)iterator.next();
			String ls_Operater = StringUtils.trim(dbField.getOperater());
			if(dbField.getFieldType().equals(DbFieldType.CLOB)) continue;
			else if(ls_Operater.equalsIgnoreCase("in") || ls_Operater.equalsIgnoreCase("not in")) continue;
			else addColumn(dbField, start++);
		}
		return start;
	}

        /**
         * Prints the all flag and each field map to standard output for inspection.
         */
        protected void show(){
                System.out.println(new StringBuffer("All: ").append(all).toString());
                show("table_Fields", table_Fields);
                show("modify_Fields", modify_Fields);
                show("query_Fields", query_Fields);
        }

        /**
         * Prints each field as "alias = value" in map iteration order.
         */
        protected void show(String name, HashMap fileds){
                System.out.println(new StringBuffer("== ").append(name).append(" ==").toString());
                Iterator iterator = fileds.values().iterator();
                while (iterator.hasNext()){
                        DbField dbField = (DbField)iterator.next();
                        System.out.println(new StringBuffer(dbField.getFieldAlias()).append(" = ").append(dbField.getFieldValue()).toString());
                }
        }
	
}
