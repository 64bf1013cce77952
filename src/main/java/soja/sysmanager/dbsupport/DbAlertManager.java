/*
 * Builds each user's alert list for the current system by joining three sources. The first is the
 * system's configured alerts, in their stored order. The second is the user's saved show flags.
 * The third is the user's count of new received messages, which is substituted into each alert's
 * check expression and text. The admin methods insert, update and delete alert definitions, and
 * setAlert stores one show flag per user and alert name. Every database call goes through execute,
 * which opens a fresh statement on the system connection, binds all parameters as strings, and
 * closes it afterwards.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.NoSuchColumnException;
import soja.database.Row;
import soja.sysmanager.AlertManager;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageRead;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;

/**
 * 通过数据库实现的警告信息(实时消息计数器)管理器. 警告配置保存在 DfcAlertInfo,
 * 用户的显示标志保存在 DfcUserAlert.
 */
public class DbAlertManager implements AlertManager {
	/**
	 * Supplies the current system id, which scopes every query, and the message manager that
	 * getAlerts uses for the new-message count.
	 */
	private SysManagerFactory factory;

	public DbAlertManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	// 执行带参数的语句, 查询时返回结果集
	private DbResultSet execute(String sql, String[] values, boolean query) throws SQLException, UnauthorizedException {
		// A new statement is created on each call and closed in finally, whether the statement
		// succeeds or throws.
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		try {
			dbs.setPstmt(sql);
			// JDBC parameters are 1-based, so values[0] binds to the first ?. The array order must
			// match the ? order in sql exactly.
			for (int i = 0; i < values.length; i++) {
				dbs.setString(i + 1, values[i]);
			}
			if (query) {
				return dbs.executeDbQuery();
			}
			dbs.executeUpdate();
			return null;
		} finally {
			dbs.close();
		}
	}

	/**
	 * 检查表达式中的 $MESSAGES、$ALERTS 替换后不为 0 时用 existsText, 否则用 zeroText(表达式为空时用 existsText);
	 * 文本中的 $MESSAGES、$ALERTS 替换为数目, url 不为空时 $URL 替换为 url. 用户没有设置显示标志时显示.
	 */
	public List getAlerts(User processUser) throws UnauthorizedException, SQLException {
		List alerts = new ArrayList();
		DbResultSet dbrsAlerts = getDbAlerts();
		DbResultSet dbrsShows = execute("Select alertName, showFlag From DfcUserAlert Where system = ? And userId = ?",
				new String[] { factory.getSystemInfo().getSystemId(), processUser.getUserId() }, true);
		// Counts only new messages in the receive box across all modules. This number replaces
		// $MESSAGES in both the check expression and the text.
		String messages = String.valueOf(factory.getMessageManager().getMessageCount(processUser,
				MessageBox.RECEIVE, MessageModual.ALL, MessageRead.NEW));
		// $ALERTS becomes the number of alert definitions configured for this system, not the
		// number currently showing. For example, 4 rows in DfcAlertInfo gives "4".
		String count = String.valueOf(dbrsAlerts.getRowCount());
		try {
			Properties shows = new Properties();
			// Maps alertName to showFlag. If the same name appears more than once, the later row
			// overwrites the earlier one.
			while (dbrsShows.next()) {
				shows.setProperty(dbrsShows.getRow().getString("alertName"), dbrsShows.getRow().getString("showFlag"));
			}
			while (dbrsAlerts.next()) {
				Row row = dbrsAlerts.getRow();
				String url = row.getString("url");
				// The expression is only text-substituted, never evaluated. With checkExp
				// "$MESSAGES" and 0 new messages, check becomes "0" and zeroText is chosen; with 3
				// messages it becomes "3" and existsText is chosen. An expression such as
				// "$MESSAGES+0" yields "0+0", which is not "0", so existsText is chosen.
				String check = StringUtils.replace(StringUtils.replace(row.getString("checkExp"), "$MESSAGES", messages), "$ALERTS", count);
				String text = StringUtils.isEmpty(check) || !StringUtils.equals(check.trim(), "0")
						? row.getString("existsText") : row.getString("zeroText");
				text = StringUtils.replace(StringUtils.replace(text, "$MESSAGES", messages), "$ALERTS", count);
				// When url is empty, any $URL in the text is left as it is.
				if (!StringUtils.isEmpty(url)) {
					text = StringUtils.replace(text, "$URL", url);
				}
				// An alert with no saved flag for this user shows. Only a stored "0" hides it.
				alerts.add(new DbAlert(row.getString("alertName"),
						!StringUtils.equals(shows.getProperty(row.getString("alertName")), "0"), text, url, row.getString("target")));
			}
		} catch (NoSuchColumnException e) {
			// A missing column is rethrown as SQLException carrying only the original message, so
			// callers deal with a single exception type.
			throw new SQLException(e.getMessage());
		}
		return alerts;
	}

	/**
	 * Replaces the flag by deleting any row for this system, user and alert name and then
	 * inserting a new one. The int is stored as decimal text, and getAlerts treats only "0" as
	 * hidden. The two statements run through separate execute calls.
	 */
	public void setAlert(User processUser, String alertName, int show) throws UnauthorizedException, SQLException {
		String[] keys = new String[] { factory.getSystemInfo().getSystemId(), processUser.getUserId(), alertName };
		execute("Delete From DfcUserAlert Where system = ? And userId = ? And alertName = ?", keys, false);
		execute("Insert Into DfcUserAlert(system, userId, alertName, showFlag) Values(?, ?, ?, ?)",
				new String[] { keys[0], keys[1], keys[2], String.valueOf(show) }, false);
	}

	/**
	 * The rows are ordered by the orders column, and getAlerts keeps that order in the list it
	 * returns.
	 */
	public DbResultSet getDbAlerts() throws UnauthorizedException, SQLException {
		return execute("Select * From DfcAlertInfo Where system = ? Order By orders",
				new String[] { factory.getSystemInfo().getSystemId() }, true);
	}

	/**
	 * Returns an empty result set when no alert with this name exists in the current system.
	 */
	public DbResultSet getDbAlerts(String alertName) throws UnauthorizedException, SQLException {
		return execute("Select * From DfcAlertInfo Where system = ? And alertName = ?",
				new String[] { factory.getSystemInfo().getSystemId(), alertName }, true);
	}

	// 参数按调用者(代理和 Burlap 服务)传入的意义: 排列顺序, 不为0时的文本, 为0时的文本, 检查表达式, URL, 目标
	public void insertAlert(String alertName, int orders, String existsText, String zeroText, String checkExp,
			String url, String target) throws UnauthorizedException, SQLException {
		// The system id and alertName are bound last to match the column list. orders is stored as
		// its string form.
		execute("Insert Into DfcAlertInfo(orders, existsText, zeroText, checkExp, url, target, system, alertName)"
				+ " Values(?, ?, ?, ?, ?, ?, ?, ?)", new String[] { String.valueOf(orders), existsText, zeroText,
				checkExp, url, target, factory.getSystemInfo().getSystemId(), alertName }, false);
	}

	public void updateAlert(String alertName, int orders, String existsText, String zeroText, String checkExp,
			String url, String target) throws UnauthorizedException, SQLException {
		// Matches on system and alertName. The affected row count is not checked, so updating an
		// unknown name changes nothing and reports nothing.
		execute("Update DfcAlertInfo Set orders = ?, existsText = ?, zeroText = ?, checkExp = ?, url = ?, target = ?"
				+ " Where system = ? And alertName = ?", new String[] { String.valueOf(orders), existsText, zeroText,
				checkExp, url, target, factory.getSystemInfo().getSystemId(), alertName }, false);
	}

	/**
	 * Removes only the definition. Users' show flags for this name in DfcUserAlert are left in
	 * place.
	 */
	public void deleteAlert(String alertName) throws UnauthorizedException, SQLException {
		execute("Delete From DfcAlertInfo Where system = ? And alertName = ?",
				new String[] { factory.getSystemInfo().getSystemId(), alertName }, false);
	}
}
