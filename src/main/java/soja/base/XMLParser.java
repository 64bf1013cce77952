/*
 * Contract for reading and editing an XML configuration file: set the file first, then query
 * elements, text, attributes and child names by dotted path, change or delete values, and save.
 */
package soja.base;

import java.util.Date;
import java.util.Map;

/**
 * XML 配置文件分析器，由 SojaProperties 按类名创建
 * 路径以点分段，位于根元素之下，如 "common.systemId"
 */
public interface XMLParser {
	void setFileName(String fileName) throws FileParserException;

	Date getBuildDate();

	Element getElement(String path);

	String getProperty(String path);

	String getAttributeValue(String path, String attribute);

	Map getProperties(String path);

	String[] getChildrenProperties(String path);

	Map getAttributes(String path);

	void setProperty(String path, String value);

	void deleteProperty(String path);

	void saveFile();
}
