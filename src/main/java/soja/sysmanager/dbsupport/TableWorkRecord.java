/*
 * Reads and writes log rows in DfcWorkRecord, each holding a system, a time stamp, a user, a flag,
 * a computer name and a text. getWorkRecords builds a filtered, ordered query from the inherited
 * query and order fields, and createWorkRecord fills all six modify fields and inserts one row.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbFieldType;
import soja.database.DbResultSet;
import soja.database.DbTable;

public class TableWorkRecord extends DbTable {
	 
	public TableWorkRecord() {
		setTableName("DfcWorkRecord");

		appendField("系统Id", "system", DbFieldType.STRING);
		appendField("日期", "wrDate", DbFieldType.DATE);
		appendField("用户Id", "userId", DbFieldType.STRING);
		appendField("标志", "flag", DbFieldType.STRING);
		appendField("计算机", "compName", DbFieldType.STRING);
		appendField("信息", "detail", DbFieldType.STRING); 
	}
	 
	public DbResultSet getWorkRecords(String systemId, String userId, String like) throws SQLException {
		this.clearQueryField();
		this.clearOrderField();
	
		this.setQueryFieldValue("系统Id", systemId);

		// A null or empty userId leaves the query open to every user of the system.
		if (StringUtils.isEmpty(userId) == false) {
			this.setQueryFieldValue("用户Id", userId);
		}
		
		if (StringUtils.isEmpty(like) == false) {
			// The text is wrapped for a contains match, so "err" becomes "%err%" and is compared
			// with LIKE.
			this.setQueryFieldValue("信息", new StringBuffer("%").append(like).append("%").toString(), "LIKE");
		}
		
		this.setOrderField("日期", false);
		return this.executeDbQuery();
	}

	public boolean createWorkRecord(String systemId, String userId, String flag, String compName, String info) 
				throws SQLException, UnauthorizedException { 
		this.clearQueryField();
		this.clearOrderField();
		 
		this.setModifyFieldValue("系统Id", systemId);
		// The date comes from the clock at insert time, not from the caller.
		this.setModifyFieldValue("日期", new Timestamp(new Date().getTime()));
		this.setModifyFieldValue("用户Id", userId);
		this.setModifyFieldValue("标志", flag);
		this.setModifyFieldValue("计算机", compName);
		this.setModifyFieldValue("信息", info); 
		
		if (this.insert() >= 1) {
			return true;
		}
		return false;
	}
}
