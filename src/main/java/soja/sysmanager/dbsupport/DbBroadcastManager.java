/*
 * Stores announcements for the current system in DfcBroadcast. Every operation goes through
 * execute, which binds string parameters and, for queries, turns each row into a DbBroadcast,
 * loading its publisher through the user manager. Any failure other than UnauthorizedException is
 * logged and rethrown as UnauthorizedException, so callers see a single exception type. Boolean
 * flags are written as "Y"/"N", and new announcements get a GUID id and the current time.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import soja.base.RandomStrg;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.database.DbResultSet;
import soja.database.DbStatement;
import soja.database.Row;
import soja.sysmanager.Broadcast;
import soja.sysmanager.BroadcastManager;
import soja.sysmanager.SysManagerFactory;
import soja.sysmanager.User;
import soja.sysmanager.UserNotFoundException;

/**
 * 通过数据库(DfcBroadcast)实现的公告管理器.
 */
public class DbBroadcastManager implements BroadcastManager {
	private SysManagerFactory factory;

	public DbBroadcastManager(SysManagerFactory factory) {
		this.factory = factory;
	}

	// 执行带参数的语句, 查询时返回公告列表; 数据库错误转为 UnauthorizedException
	private List execute(String sql, String[] values, boolean query) throws UnauthorizedException {
		// Starts as null so that finally closes only a statement that was actually created.
		DbStatement dbs = null;
		List broadcasts = new ArrayList();
		try {
			dbs = DbResource.createSysDbConnection().createDbStatement();
			dbs.setPstmt(sql);
			for (int i = 0; i < values.length; i++) {
				dbs.setString(i + 1, values[i]);
			}
			// Write statements return an empty list, never null.
			if (!query) {
				dbs.executeUpdate();
				return broadcasts;
			}
			DbResultSet dbrs = dbs.executeDbQuery();
			while (dbrs.next()) {
				Row row = dbrs.getRow();
				// 发布人已不存在时 getUser() 为 null
				User user = null;
				try {
					// One user lookup runs per row, so a long list costs one user query per
					// announcement.
					user = factory.getUserManager().getPureUser(row.getString("userId"));
				} catch (UserNotFoundException e) {
					SojaLog.log(SojaLevel.WARNING, e);
				}
				broadcasts.add(new DbBroadcast(row.getString("id"), user, row.getString("type"), row.getString("title"),
						row.getString("text"), row.getString("url"), row.getString("target"),
						StringUtils.toBoolean(row.getString("isTop"), false), StringUtils.toBoolean(row.getString("isUsed"), true),
						row.getDate("buildDate")));
			}
			return broadcasts;
		} catch (UnauthorizedException e) {
			throw e;
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING, "执行语句出错!", e);
			throw new UnauthorizedException(e.getMessage());
		} finally {
			if (dbs != null)
				dbs.close();
		}
	}

	/**
	 * 置顶的在前, 新的在前
	 */
	public List getBroadcasts() throws UnauthorizedException {
		// isTop Desc puts "Y" before "N" because the flags sort as strings. Within each group the
		// newest buildDate comes first, and inactive announcements are excluded.
		return execute("Select * From DfcBroadcast Where system = ? And isUsed = 'Y' Order By isTop Desc, buildDate Desc",
				new String[] { factory.getSystemInfo().getSystemId() }, true);
	}

	/**
	 * 没有找到时返回 null
	 */
	public Broadcast getBroadcast(String broadcastId) throws UnauthorizedException {
		List broadcasts = execute("Select * From DfcBroadcast Where system = ? And id = ?",
				new String[] { factory.getSystemInfo().getSystemId(), broadcastId }, true);
		// Takes the first row and ignores any further matches.
		return broadcasts.isEmpty() ? null : (Broadcast) broadcasts.get(0);
	}

	// 参数按调用者(代理和 Burlap 服务)传入的顺序: 类别, 标题, 内容, URL, 目标
	public void insertBroadcast(User user, String type, String title, String text, String url, String target,
			boolean isTop, boolean used) throws UnauthorizedException {
		// The id is a fresh GUID on each call. buildDate is the JVM's current time, bound as a
		// Timestamp string.
		execute("Insert Into DfcBroadcast(type, title, text, url, target, isTop, isUsed, id, system, userId, buildDate)"
				+ " Values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[] { type, title, text, url, target,
				isTop ? "Y" : "N", used ? "Y" : "N", RandomStrg.getGUID(), factory.getSystemInfo().getSystemId(),
				user.getUserId(), new Timestamp(System.currentTimeMillis()).toString() }, false);
	}

	public void updateBroadcast(Broadcast broadcast, String type, String title, String text, String url,
			String target, boolean isTop, boolean used) throws UnauthorizedException {
		// Matches on id alone, without the system condition. userId and buildDate keep their
		// original values.
		execute("Update DfcBroadcast Set type = ?, title = ?, text = ?, url = ?, target = ?, isTop = ?, isUsed = ?"
				+ " Where id = ?", new String[] { type, title, text, url, target, isTop ? "Y" : "N", used ? "Y" : "N",
				broadcast.getId() }, false);
	}

	public void deleteBroadcast(Broadcast broadcast) throws UnauthorizedException {
		// Deletes by id alone, whatever the system.
		execute("Delete From DfcBroadcast Where id = ?", new String[] { broadcast.getId() }, false);
	}
}
