/*
 * Holds a system's id, stored upper-cased, and its display name.
 */
package soja.sysmanager.impl;

import soja.base.StringUtils;
import soja.sysmanager.SystemInfo;

public class SystemInfoImpl implements SystemInfo {

	private static final long serialVersionUID = 8551657754444528274L;

	private String systemId = null;
	private String systemName = null;

	public SystemInfoImpl(String systemId, String systemName) {
		this.systemId = StringUtils.toUpperCase(systemId);
		// A null name falls back to the id, so ("crm", null) gives both id and name "CRM".
		if (systemName == null) {
			this.systemName = this.systemId;
		} else {
			this.systemName = systemName;
		}
	}

	/**
	 * 获取系统的ID
	 * 
	 * @return
	 */
	public String getSystemId() {
		return systemId;
	}

	/**
	 * 获取系统的名称
	 * 
	 * @return
	 */
	public String getSystemName() {
		return systemName;
	}

}
