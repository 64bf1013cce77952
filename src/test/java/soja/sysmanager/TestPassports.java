/*
 * Test passport that carries a user read straight from the database and supplies no process,
 * session, key or factory. authorize(userId) wraps that user in such a passport and asks
 * AuthorizationFactory for an authorization in the configured system. user(userId) first makes
 * sure the user exists, creating it under an ADMIN authorization. cleanUp(prefix) deletes the rows
 * whose key columns match a prefix, so test classes start and finish without leftovers.
 */
package soja.sysmanager;

import soja.database.DbResource;
import soja.database.DbStatement;

/**
 * 测试用的通行证: 从数据库读取用户, 不经过许可检查。其他测试可用 authorize(userId) 或 user(userId) 取得授权。
 */
public class TestPassports implements Passport {

	private static final long serialVersionUID = 1L;

	private final User user;

	public TestPassports(User user) {
		this.user = user;
	}

	public static SystemInfo systemInfo() {
		return SysManagerConfig.getSystemInfoFactory().getSystemInfo();
	}

	/**
	 * 数据库中用户 userId 在配置的系统中的授权
	 */
	public static Authorization authorize(String userId) throws Exception {
		User user = SysManagerConfig.getUserExtractor().getPureUser(userId);
		return AuthorizationFactory.getAuthorization(systemInfo(), new TestPassports(user));
	}

	/**
	 * 用户 userId(不存在时在顶级单位中建立)的授权
	 */
	public static Authorization user(String userId) throws Exception {
		SysManagerFactory factory = SysManagerFactory.getInstance(authorize("ADMIN"));
		try {
			factory.getUserManager().getUser(userId);
		} catch (UserNotFoundException e) {
			// A missing user is created in office "01" with password "secret99" and the name
			// userId plus "名"; for "T1" the name is "T1名".
			factory.getUserManager().createUser(userId, userId + "名", "secret99", factory.getOfficeManager().getOffice("01"));
		}
		return authorize(userId);
	}

	/**
	 * 删除以 prefix 开始的角色、菜单、属性、消息、警告、公告(按用户)、布局(按标题)、用户、单位代码及提到 prefix 的工作记录
	 */
	public static void cleanUp(String prefix) throws Exception {
		// Child tables such as DfcUserMenu, DfcUserProp and DfcUserOffice are emptied before
		// DfcUserInfo. The DfcOfficeSystem subquery runs while DfcOfficeInfo still holds the
		// office rows; once those rows are gone it would match none.
		String[] sqls = { "Delete From DfcRoleInfo Where roleId Like ?", "Delete From DfcMenuInfo Where menuId Like ?",
			"Delete From DfcUserMenu Where roleId Like ?", "Delete From DfcUserMenu Where userId Like ?",
			"Delete From DfcUserProp Where userId Like ?", "Delete From DfcOfficeProp Where propName Like ?",
			"Delete From DfcUserMessage Where userId Like ?",
			"Delete From DfcUserMessage Where toUserId Like ?", "Delete From DfcUserAlert Where userId Like ?",
			"Delete From DfcAlertInfo Where alertName Like ?", "Delete From DfcBroadcast Where userId Like ?",
			"Delete From DfcLayoutInfo Where title Like ?",
			"Delete From DfcUserSystem Where userId Like ?",
			"Delete From DfcUserOffice Where userId Like ?",
			"Delete From DfcUserInfo Where userId Like ?",
			"Delete From DfcOfficeSystem Where officeId In (Select officeId From DfcOfficeInfo Where officeCode Like ?)",
			"Delete From DfcOfficeInfo Where officeCode Like ?",
			"Delete From DfcOfficeSystem Where system Like ?",
			"Delete From DfcWorkRecord Where detail Like ?" };
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		for (int i = 0; i < sqls.length; i++) {
			dbs.setPstmt(sqls[i]);
			// Each pattern is the prefix plus "%", a starts-with match. Only the last statement,
			// on work record detail, also gets a leading "%" so that any mention matches: "SYS2"
			// gives "SYS2%", and "%SYS2%" for details.
			dbs.setString(1, (i == sqls.length - 1 ? "%" : "") + prefix + "%");
			dbs.executeUpdate();
		}
		dbs.clearDataCache(null);
	}

	public User getUser() {
		return user;
	}

	public String getProcessId() {
		return null;
	}

	public String getSessionId() {
		return null;
	}

	public String getKeyStr() {
		return null;
	}

	public SysManagerFactory getSysManagerFactory() {
		return null;
	}
}
