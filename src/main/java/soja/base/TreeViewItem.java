/*
 * Holds string properties for one tree item, looked up by composite key.
 */
package soja.base;

import java.io.Serializable;
import java.util.Properties;

/**
 * 树形数据项，以 "key.column.name" 形式的键取值
 */
public class TreeViewItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private Properties properties = new Properties();

	public TreeViewItem() {
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public String getProperty(String key) {
		// Properties throws on a null key, so null is answered directly with null.
		return key == null ? null : properties.getProperty(key);
	}
}
