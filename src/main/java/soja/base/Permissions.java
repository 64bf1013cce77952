/*
 * Map from an id to its Permission, read back by id or iterated through ids().
 */
package soja.base;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 以 Id 为键的权限集合
 */
public class Permissions implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * LinkedHashMap keeps ids() in insertion order; setting an existing id replaces its permission
	 * without moving it.
	 */
	private Map permissions = new LinkedHashMap();

	public Permissions() {
	}

	public void setPermission(String id, Permission permission) {
		permissions.put(id, permission);
	}

	public Permission getPermission(String id) {
		return (Permission)permissions.get(id);
	}

	public Set ids() {
		return permissions.keySet();
	}
}
