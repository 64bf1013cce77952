package soja.sysmanager;

import soja.database.DbResource;
import soja.database.DbStatement;

/**
 * 测试用的通行证: 从数据库读取用户, 不经过许可检查。其他测试可用 authorize(userId) 取得授权。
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
	 * 删除以 prefix 开始的用户、单位代码及提到 prefix 的工作记录
	 */
	public static void cleanUp(String prefix) throws Exception {
		String[] sqls = {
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
