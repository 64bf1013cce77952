/*
 * Builds a SystemInfo from the soja.common.systemId and soja.common.systemName properties, and
 * reads the name from the system table only when the name property is absent and an id is set.
 */
package soja.sysmanager.dbsupport;

import java.util.List;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaProperties;
import soja.base.StringUtils;
import soja.database.DbConnection;
import soja.database.DbResource;
import soja.database.Row;
import soja.sysmanager.SystemInfo;
import soja.sysmanager.SystemInfoFactory;
import soja.sysmanager.impl.SystemInfoImpl;

/**
 * 系统信息工厂
 * 
 */
public class DbSystemInfoFactory implements SystemInfoFactory {

	public SystemInfo getSystemInfo() {
		String ls_SystemId = SojaProperties.getProperty("soja.common.systemId");
		String ls_SystemName = SojaProperties
				.getProperty("soja.common.systemName");
		try {
			// Only the first row from getAllSystems supplies the name, without matching it against
			// ls_SystemId. If the lookup throws, the error is logged and the SystemInfo is still
			// built, leaving the name null.
			if (ls_SystemName == null && !StringUtils.isEmpty(ls_SystemId)) {
				TableSystemInfo tableSystemInfo = new TableSystemInfo();
				DbConnection dbConnection = DbResource.createSysDbConnection();
				tableSystemInfo.setDbConnection(dbConnection);
				List rows = tableSystemInfo.getAllSystems();
				if (!rows.isEmpty()) {
					ls_SystemName = ((Row) rows.get(0)).getString("系统名称");
				}
			}
		} catch (Exception e) {
			SojaLog.log(SojaLevel.WARNING,
					"[DbAuthorization] Execute SQL error.执行语句出错!", e);
		}
		SystemInfoImpl systemInfo = new SystemInfoImpl(ls_SystemId,
				ls_SystemName);
		return systemInfo;
	}
}
