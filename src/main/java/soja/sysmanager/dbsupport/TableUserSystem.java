/*
 * Maps the DfcUserSystem table, which links user ids to system ids, on top of the DbTable query
 * and update helpers. Each public method resets the inherited modify and query fields before
 * setting its own statement, because one instance carries that state from call to call. When
 * user-system caching is on, the two id lookups filter the full row list from getSystemIds instead
 * of querying, and insert and the delete methods clear that cache so later lookups reread the
 * table.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;
import soja.database.NoSuchColumnException;
import soja.search.ExpressionSearchFilter;
import soja.search.SearchUtils;

public class TableUserSystem extends DbTable {
	
	/**
	 * The labels 系统Id and 用户Id are the keys later passed to setQueryFieldValue and
	 * setModifyFieldValue, so they must match exactly.
	 */
	public TableUserSystem() {
		setTableName("DfcUserSystem");
		
		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("用户Id", "userId", DbFieldType.STRING);
	}
	
	// 转义SQL字符串常量中的单引号
	private static String quote(String value) {
		// Doubling each single quote keeps the value inside its SQL literal, so O'Neil becomes
		// O''Neil; null comes back as null, which StringBuffer.append then writes as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 获取所有用户与系统的对应关系
	 * @return
	 * @throws SQLException
	 */
	public List getSystemIds() throws SQLException, UnauthorizedException, NoSuchColumnException {
		this.clearModifyField();
		this.clearQueryField();
		  
		// The aliases 用户ID and 系统ID are the names the ${...} filters in getUserSystemIds and
		// getUsersBySystem match on, so renaming them breaks the cached lookups.
		String ls_Sql = "Select Distinct userId 用户ID, system 系统ID  From DfcUserSystem " ;		
		this.setSQL(ls_Sql);
		this.setMaxRow(0);

		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED) {
			this.enableDataCache(DbCacheKeys.USERSYSTEM_CACHE_KEY, DbCacheKeys.USERSYSTEM_CACHE_LIFE);			
		}
		return this.executeDbQuery().getRows();
	} 

	/**
	 * 检查用户是否还属于其他系统
	 * @param systemId
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public boolean checkOutside(String systemId, String userId) throws SQLException {  
		this.clearModifyField();
		this.clearQueryField();

		// Counts the user's rows in systems other than systemId: a user linked to A and B, checked
		// against A, counts 1 and gives true; a user linked only to A counts 0 and gives false.
		String ls_Sql = new StringBuffer("Select Count(*) From DfcUserSystem ")
			.append(" Where userId = '").append(quote(userId)).append("' ")
			.append(" And System <> '").append(quote(systemId)).append("'")
			.toString();
		
		this.setSQL(ls_Sql); 		
		try {
			DbResultSet dbrs = this.executeDbQuery();
			
			// An empty result and a missing column are both read as belonging to no other system.
			if (dbrs.next() == false) {
				return false;
			}
			if (Integer.parseInt(dbrs.getRow().getString(1)) <= 0) {
				return false;
			}else {
				return true;
			}
		}catch(NoSuchColumnException e) {
			return false;
		} 
	}
	
	/**
	 * 根据userId找到该用户所在系统的Id
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public List getUserSystemIds(String userId) throws SQLException, UnauthorizedException, NoSuchColumnException {  
		List lc_SystemsByUser = null;
		
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED) { 
			// Only a null search result falls through to the database query below; a non-null
			// empty list is returned as is.
			lc_SystemsByUser = (List)SearchUtils.search(getSystemIds(), new ExpressionSearchFilter(
					new StringBuffer("${用户ID=='").append(userId).append("'}").toString()));
		} 		
		if (lc_SystemsByUser == null) {
			this.clearModifyField();
			this.clearQueryField();
			
			this.setQueryFieldValue("用户Id", StringUtils.toUpperCase(userId));
			lc_SystemsByUser = this.executeDbQuery().getRows();
		}
		
		return lc_SystemsByUser;
	} 
 
	/**
	 * 获取某系统下的所有用户
	 * @param systemId
	 * @return
	 * @throws SQLException
	 */ 
	public Collection getUsersBySystem(String systemId) throws SQLException , UnauthorizedException, NoSuchColumnException {  
		List lc_UsersBySystem = null;
		
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED) { 
			// Same cache-then-database scheme as getUserSystemIds, filtering on 系统ID.
			lc_UsersBySystem = (List)SearchUtils.search(getSystemIds(), new ExpressionSearchFilter(
					new StringBuffer("${系统ID=='").append(systemId).append("'}").toString()));
		} 		
		if (lc_UsersBySystem == null) {
			this.clearModifyField();
			this.clearQueryField();
			
			this.setQueryFieldValue("系统Id", StringUtils.toUpperCase(systemId));
			lc_UsersBySystem = this.executeDbQuery().getRows();
		}
		
		return lc_UsersBySystem;
	} 
	 
	/**
	 * 获取不属于该系统的所有用户
	 * @param systemId
	 * @return
	 * @throws SQLException
	 */
	public DbResultSet getUsersExceptSystem(String systemId) throws SQLException, UnauthorizedException, NoSuchColumnException {    
		this.clearModifyField();
		this.clearQueryField();

		// Lists DfcUserInfo users with no row for the upper-cased system id, sorted by userId; the
		// empty literal fills the system column so rows keep this table's two-column shape.
		String ls_Sql = new StringBuffer("Select '' 系统Id, userId 用户Id ")
			.append(" From DfcUserInfo Where userId Not In ( Select userId From DfcUserSystem Where system = '")
			.append(quote(StringUtils.toUpperCase(systemId))).append("') ")
			.append(" Order By userId ")
			.toString();
		
		this.setSQL(ls_Sql);
		return this.executeDbQuery();
	}
	
	/**
	 * 将用户加入到系统中
	 * @param systemId
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public boolean insert(String systemId, String userId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField(); 
		
		// The system id is stored upper-cased, the user id exactly as given.
		this.setModifyFieldValue("系统Id", StringUtils.toUpperCase(systemId));
		this.setModifyFieldValue("用户Id", userId); 
		
		// The cache is cleared only when at least one row was inserted.
		if (this.insert() > 0) {
			if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED) {
				this.clearDataCache("USERSYSTEM");
			}
			return true;
		} 
		return false;
	}
	
	/**
	 * 将用户从系统中取出
	 * @param systemId
	 * @param userId
	 * @return
	 * @throws SQLException
	 */	
	public boolean delete(String systemId, String userId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField(); 
		
		this.setQueryFieldValue("系统Id", StringUtils.toUpperCase(systemId));
		this.setQueryFieldValue("用户Id", userId);
		
		// Here the cache is cleared before the delete runs, so it is dropped even when no row
		// matches.
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED) {
			this.clearDataCache("USERSYSTEM");
		} 
		if (this.delete() > 0) {
			return true;
		} 
		return false;
	}
	
	public boolean deleteBySystem(String systemId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField(); 
		
		// Only the system filter is set, so every user's link to that system is removed.
		this.setQueryFieldValue("系统Id", StringUtils.toUpperCase(systemId));
		
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED) {
			this.clearDataCache("USERSYSTEM");
		} 
		if (this.delete() > 0) {
			return true;
		} 
		return false;
	}
	
	public boolean deleteByUser(String userId) throws SQLException, UnauthorizedException {
		this.clearModifyField();
		this.clearQueryField(); 
		
		// The id is not upper-cased here, so it must match the stored value exactly.
		this.setQueryFieldValue("用户Id", userId);
		
		if (DbCacheKeys.USERSYSTEM_CACHE_ENABLED) {
			this.clearDataCache("USERSYSTEM");
		} 
		if (this.delete() > 0) {
			return true;
		} 
		return false;
	}
}
