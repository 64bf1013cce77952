/*
 * Creates, deletes and updates users in the system database through TableUserInfo, TableUserOffice
 * and direct DELETE statements, using managers injected through the setters. createUser checks and
 * normalizes the id and refuses one that already exists. It then inserts the row and returns a
 * UserImpl wired to the stored user and properties managers. Each write opens its own system
 * connection and, on success, clears the data cache under the key USER. SQL errors are rethrown as
 * UnauthorizedException, and all of them except those from the existence step are logged first.
 */
package soja.sysmanager.dbsupport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import soja.base.Permission;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.base.UnauthorizedException;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.DbStatement;
import soja.sysmanager.Office;
import soja.sysmanager.OfficeManager;
import soja.sysmanager.PropertiesManager;
import soja.sysmanager.User;
import soja.sysmanager.UserAlreadyExistsException;
import soja.sysmanager.UserCreator;
import soja.sysmanager.UserManager;
import soja.sysmanager.impl.UserImpl;

public class DbUserCreator implements UserCreator {

	private UserManager userManager;
	private PropertiesManager propertiesManager;

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public void setOfficeManager(OfficeManager officeManager) {
	}

	public void setPropertiesManager(PropertiesManager propertiesManager) {
		this.propertiesManager = propertiesManager;
	}

	/**
	 * 建立用户
	 * 
	 * @param userId
	 *            用户Id
	 * @param userName
	 *            用户名称
	 * @param password
	 *            用户口令
	 * @param office
	 *            用户机构
	 * @throws UserAlreadyExistsException
	 * @throws UnauthorizedException
	 */
	public User createUser(String userId, String userName, String password,
			Office office) throws UserAlreadyExistsException,
			UnauthorizedException {
		// The @ check runs on the raw id before case folding and trimming, and it throws with no
		// message.
		if (userId.indexOf("@") >= 0) {
			throw new UnauthorizedException();
		}

		// Upper-casing then trimming turns " abc1 " into "ABC1", so spaces at the edges pass,
		// while an inner space as in "AB C1" fails the next check.
		userId = userId.toUpperCase().trim();
		// 验证
		if (StringUtils.indexOf(userId, " ") >= 0) {
			throw new UnauthorizedException(new StringBuffer().append(
					"用户Id非法! 用户Id(").append(userId).append(")中含有空格!").toString());

		}
		if (StringUtils.indexOf(userId, "<") >= 0) {
			throw new UnauthorizedException(new StringBuffer().append(
					"用户Id非法! 用户Id(").append(userId).append(")中含有 < 符号!").toString());

		}
		if (StringUtils.indexOf(userId, ">") >= 0) {
			throw new UnauthorizedException(new StringBuffer().append(
					"用户Id非法! 用户Id(").append(userId).append(")中含有 > 符号!").toString());

		}
		if (StringUtils.indexOf(userId, ".") >= 0) {
			throw new UnauthorizedException(new StringBuffer().append(
					"用户Id非法! 用户Id(").append(userId).append(")中含有 . 符号!").toString());

		}

		// The existence check and the insert both use the normalized id. A match throws
		// UserAlreadyExistsException, which the SQLException handlers below do not catch.
		TableUserInfo tableUserInfo = new TableUserInfo();
		DbConnection dbConnection = null;
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserInfo.setDbConnection(dbConnection);
			if (tableUserInfo.checkExists(userId)) {
				throw new UserAlreadyExistsException();
			}

			String officeId = office.getOfficeId();
			UserImpl user = null;

			try {
				// A second connection is created and handed to tableUserInfo before the insert.
				// The insert stores Permission.DATA_RIGHTS's advanced value, and the returned
				// UserImpl carries that same Permission.
				dbConnection = DbResource.createSysDbConnection();
				tableUserInfo.setDbConnection(dbConnection);
				if (!tableUserInfo.insertUser(userId, userName, password,
						officeId, Permission.DATA_RIGHTS.getAdvancedValue())) {
					throw new UnauthorizedException("产生数据出错!");
				}
				// The cache is cleared only after a successful insert; a false return from
				// insertUser throws before reaching this line.
				dbConnection.createDbStatement().clearDataCache("USER");
				user = new UserImpl(userId, userName, Permission.DATA_RIGHTS);
				user.setOffice(office);
				user.setPropertiesManager(propertiesManager);
				user.setUserManager(userManager);
				return user;
			} catch (SQLException sqle) {
				SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错!", sqle);
				throw new UnauthorizedException(sqle.getMessage());
			}
		} catch (SQLException sqle) {
			// Errors from opening the first connection or from checkExists arrive here and are
			// rethrown without logging.
			throw new UnauthorizedException(sqle.getMessage());
		} finally {
			tableUserInfo = null;
		}
	}

	public void deleteUser(User user) throws UnauthorizedException {
		String userId = user.getUserId();
		// SQL 字符串中的单引号需转义
		String ls_SqlUserId = userId == null ? null : userId.replace("'", "''");

		DbConnection dbConnection = null;
		try {
			// 开始连接
			dbConnection = DbResource.createSysDbConnection();

			TableUserOffice tableUserOffice = new TableUserOffice();
			tableUserOffice.setDbConnection(dbConnection);
			// For a user with an office, checkAllSystem is asked before revokeUser removes the
			// user from that office. A true result skips every delete below, so only the office
			// link goes. A user without an office always has all rows deleted.
			Office office = user.getOffice();
			boolean lb_CheckOutside = false;
			if (office != null) {
				lb_CheckOutside = tableUserOffice.checkAllSystem(user
						.getUserId(), user.getOffice().getOfficeId());
				user.getOffice().revokeUser(user);
			}

			if (!lb_CheckOutside) {

				// All seven statements go to executeUpdate in one call, with DfcUserInfo last,
				// after the group, office, alert, menu, message and property rows keyed by the
				// same id.
				List lv_Sql = new ArrayList();
				DbStatement dbs = dbConnection.createDbStatement();
				dbs.setStmt();

				String ls_Sql = new StringBuffer().append(
						"DELETE FROM DfcUserGroup WHERE userId = '").append(
						ls_SqlUserId).append("'").toString();
				lv_Sql.add(ls_Sql);

				ls_Sql = new StringBuffer().append(
						"DELETE FROM DfcUserOffice WHERE userId = '").append(
						ls_SqlUserId).append("'").toString();
				lv_Sql.add(ls_Sql);

				ls_Sql = new StringBuffer().append(
						"DELETE FROM DfcUserAlert WHERE userId = '").append(
						ls_SqlUserId).append("'").toString();
				lv_Sql.add(ls_Sql);

				ls_Sql = new StringBuffer().append(
						"DELETE FROM DfcUserMenu WHERE userId = '").append(
						ls_SqlUserId).append("'").toString();
				lv_Sql.add(ls_Sql);

				ls_Sql = new StringBuffer().append(
						"DELETE FROM DfcUserMessage WHERE userId = '").append(
						ls_SqlUserId).append("'").toString();
				lv_Sql.add(ls_Sql);

				ls_Sql = new StringBuffer().append(
						"DELETE FROM DfcUserProp WHERE userId = '").append(
						ls_SqlUserId).append("'").toString();
				lv_Sql.add(ls_Sql);

				ls_Sql = new StringBuffer().append(
						"DELETE FROM DfcUserInfo WHERE userId = '").append(
						ls_SqlUserId).append("'").toString();
				lv_Sql.add(ls_Sql);

				dbs.executeUpdate(lv_Sql);
				dbs.clearDataCache("USER");
			}
		} catch (SQLException e) {
			// The SQL message is not passed on, so callers see only a fixed text naming
			// deleteUser.
			SojaLog.log(SojaLevel.WARNING, "执行管理用户管理(UserManager)语句出错!", e);
			throw new UnauthorizedException("执行语句出错(deleteUser)");
		} 
	}

	/**
	 * 改变用户名称
	 * 
	 * @param userName
	 *            用户名称
	 * @throws UnauthorizedException
	 */
	public void updateUserName(User user, String userName)
			throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserInfo tableUserInfo = new TableUserInfo();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserInfo.setDbConnection(dbConnection);
			// Only the stored row changes; the User passed in is read for its id and is not
			// updated. The same holds for the password and permission updates below.
			tableUserInfo.saveUserName(user.getUserId(), userName);
			dbConnection.createDbStatement().clearDataCache("USER");
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.SEVERE, "执行语句出错(setUserName)!", sqle);
			throw new UnauthorizedException(sqle.getMessage());
		} finally {
			tableUserInfo = null;
		}
	}

	/**
	 * 改变口令
	 * 
	 * @param password
	 *            用户口令
	 * @throws UnauthorizedException
	 */
	public void updateUserPassword(User user, String password)
			throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserInfo tableUserInfo = new TableUserInfo();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserInfo.setDbConnection(dbConnection);
			tableUserInfo.saveUserPassword(user.getUserId(), password);
			dbConnection.createDbStatement().clearDataCache("USER");
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.SEVERE, "执行语句出错(setPassword)!", sqle);
			throw new UnauthorizedException(sqle.getMessage());
		} finally {
			tableUserInfo = null;
		}
	}

	/**
	 * 改变权限
	 * 
	 * @param permission
	 *            权限值
	 * @throws UnauthorizedException
	 */
	public void updateUserPermission(User user, Permission permission)
			throws UnauthorizedException {
		DbConnection dbConnection = null;
		TableUserInfo tableUserInfo = new TableUserInfo();
		try {
			dbConnection = DbResource.createSysDbConnection();
			tableUserInfo.setDbConnection(dbConnection);
			// Failures here log at WARNING, while the name and password updates log at SEVERE.
			tableUserInfo.saveUserRights(user.getUserId(), permission);
			dbConnection.createDbStatement().clearDataCache("USER");
		} catch (SQLException sqle) {
			SojaLog.log(SojaLevel.WARNING, "[DbUser] 执行语句出错(setPermission)!",
					sqle);
			throw new UnauthorizedException(sqle.getMessage());
		} finally {
			tableUserInfo = null;
		}
	}

}
