/*
 * Configuration node whose attributes are set by name and value.
 */
package soja.base;

/**
 * 配置文件中的节点
 */
public interface Element {
	void setAttribute(String name, String value);
}
