package soja.sysmanager;

import soja.database.DbResource;
import soja.database.DbStatement;

/**
 * 第二部分测试共用: 授权, 顶级单位中的测试用户, 清除以 SYS2 开始的数据
 */
class Sys2Fixture {

	static Authorization admin() throws Exception {
		return TestPassports.authorize("ADMIN");
	}

	/**
	 * 用户 userId(不存在时在顶级单位中建立)的授权
	 */
	static Authorization user(String userId) throws Exception {
		SysManagerFactory factory = SysManagerFactory.getInstance(admin());
		try {
			factory.getUserManager().getUser(userId);
		} catch (UserNotFoundException e) {
			factory.getUserManager().createUser(userId, userId + "名", "secret99", factory.getOfficeManager().getOffice("01"));
		}
		return TestPassports.authorize(userId);
	}

	static void cleanUp() throws Exception {
		String[] sqls = { "Delete From DfcRoleInfo Where roleId Like ?", "Delete From DfcMenuInfo Where menuId Like ?",
				"Delete From DfcUserMenu Where roleId Like ?", "Delete From DfcUserMenu Where userId Like ?",
				"Delete From DfcUserProp Where userId Like ?", "Delete From DfcOfficeProp Where propName Like ?",
				"Delete From DfcUserMessage Where userId Like ?",
				"Delete From DfcUserMessage Where toUserId Like ?", "Delete From DfcUserAlert Where userId Like ?",
				"Delete From DfcAlertInfo Where alertName Like ?", "Delete From DfcBroadcast Where userId Like ?",
				"Delete From DfcLayoutInfo Where title Like ?" };
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		for (int i = 0; i < sqls.length; i++) {
			dbs.setPstmt(sqls[i]);
			dbs.setString(1, "SYS2%");
			dbs.executeUpdate();
		}
		TestPassports.cleanUp("SYS2");
	}
}
