/*
 * Loads an XML configuration file into a JDOM2 document and answers reads by walking dot-separated
 * paths from the root element. Changes are written back to the same file. setFileName must succeed
 * first: until then document is null, every lookup returns null and saveFile does nothing. File
 * text is handled as ISO8859_1, one char per byte, and toFileText and fromFileText convert between
 * that form and default-encoding strings. setProperty and deleteProperty save the whole document
 * after each change.
 */
package soja.xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.LineSeparator;
import org.jdom2.output.XMLOutputter;

import soja.base.FileParserException;
import soja.base.SojaLevel;
import soja.base.StringUtils;
import soja.base.XMLParser;
import soja.log.InnerLoggerManager;

/**
 * 以 JDOM2 读写 XML 配置文件
 * 路径以点分段，从根元素之下算起，如 "common.systemId"
 * 文件按 ISO8859_1 读写，每个字节对应一个字符: SojaProperties 取值时按 ISO8859_1 取字节后以默认编码重新构造字符串,
 * getProperties 与 getAttributes 返回的 Map 在此同样还原
 */
public class JDomParser implements XMLParser {
	private String fileName = null;
	private Document document = null;
	/**
	 * buildDate is null until the first successful setFileName and is renewed by each later one.
	 */
	private Date buildDate = null;

	public JDomParser() {
	}

	public void setFileName(String fileName) throws FileParserException {
		try {
			// ISO8859_1 maps every byte to one char, so any byte sequence decodes without error,
			// whatever encoding the file really uses.
			Reader in = new InputStreamReader(new FileInputStream(fileName), "ISO8859_1");
			try {
				document = new SAXBuilder().build(in);
			} finally {
				in.close();
			}
			// If the build throws, the earlier document, fileName and buildDate all stay as they
			// were.
			this.fileName = fileName;
			buildDate = new Date();
		} catch (Exception e) {
			// Any failure, including a missing file or malformed XML, is rethrown as
			// FileParserException with the file name and the cause attached.
			throw new FileParserException("\u914d\u7f6e\u6587\u4ef6 " + fileName + " \u5206\u6790\u9519\u8bef: " + e.getMessage(), e);
		}
	}

	/**
	 * 写入的值以默认编码取字节，每个字节对应一个字符
	 */
	private static String toFileText(String value) {
		try {
			// With a UTF-8 default, "中" becomes three bytes and so three chars. saveFile later
			// writes those chars back as the same three bytes.
			return value == null ? null : new String(value.getBytes(), "ISO8859_1");
		} catch (java.io.UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 读出的值按 ISO8859_1 取字节后以默认编码重新构造，同 SojaProperties.getProperty
	 */
	private static String fromFileText(String value) {
		try {
			// This reverses toFileText: the three chars from the example become three bytes again
			// and decode as one "中".
			return new String(value.getBytes("ISO8859_1"));
		} catch (java.io.UnsupportedEncodingException e) {
			return value;
		}
	}

	public Date getBuildDate() {
		return buildDate;
	}

	/**
	 * 按路径查找节点，create 为 true 时建立不存在的节点
	 */
	private org.jdom2.Element find(String path, boolean create) {
		// Each segment selects the first child with that name. With create false, a missing
		// segment ends the walk with null. With create true, the missing element is appended. For
		// example, "common.systemId" under the root resolves to root > common > systemId.
		if (document == null || path == null) return null;
		org.jdom2.Element element = document.getRootElement();
		String[] ls_Names = StringUtils.split(path, "\\.");
		for (int i = 0; i < ls_Names.length && element != null; i++) {
			org.jdom2.Element child = element.getChild(ls_Names[i]);
			if (child == null && create) {
				child = new org.jdom2.Element(ls_Names[i]);
				element.addContent(child);
			}
			element = child;
		}
		return element;
	}

	public soja.base.Element getElement(String path) {
		final org.jdom2.Element element = find(path, false);
		if (element == null) return null;
		// The wrapper converts the value but does not save it. A caller must call saveFile to
		// persist an attribute set this way.
		return new soja.base.Element() {
			public void setAttribute(String name, String value) {
				element.setAttribute(name, toFileText(value));
			}
		};
	}

	public String getProperty(String path) {
		org.jdom2.Element element = find(path, false);
		// This returns the trimmed text without fromFileText, unlike getProperties and
		// getAttributes.
		return element == null ? null : element.getTextTrim();
	}

	public String getAttributeValue(String path, String attribute) {
		org.jdom2.Element element = find(path, false);
		return element == null ? null : element.getAttributeValue(attribute);
	}

	public Map getProperties(String path) {
		org.jdom2.Element element = find(path, false);
		if (element == null) return null;
		Map lm = new HashMap();
		for (Iterator it = element.getChildren().iterator(); it.hasNext();) {
			org.jdom2.Element child = (org.jdom2.Element)it.next();
			// If two children share a name, the map keeps the text of the last one.
			// getChildrenProperties lists every child name, repeats included.
			lm.put(child.getName(), fromFileText(child.getTextTrim()));
		}
		return lm;
	}

	public String[] getChildrenProperties(String path) {
		org.jdom2.Element element = find(path, false);
		if (element == null) return null;
		List children = element.getChildren();
		String[] ls_Names = new String[children.size()];
		for (int i = 0; i < ls_Names.length; i++) {
			ls_Names[i] = ((org.jdom2.Element)children.get(i)).getName();
		}
		return ls_Names;
	}

	public Map getAttributes(String path) {
		org.jdom2.Element element = find(path, false);
		if (element == null) return null;
		Map lm = new HashMap();
		for (Iterator it = element.getAttributes().iterator(); it.hasNext();) {
			Attribute attribute = (Attribute)it.next();
			lm.put(attribute.getName(), fromFileText(attribute.getValue()));
		}
		return lm;
	}

	/**
	 * 设置节点的值并写入文件
	 */
	public void setProperty(String path, String value) {
		org.jdom2.Element element = find(path, true);
		if (element == null) return;
		// Because find builds any missing elements, setting "a.b.c" on a file without <a> adds a,
		// b and c before the text replaces c's content.
		element.setText(toFileText(value));
		saveFile();
	}

	/**
	 * 删除节点并写入文件
	 */
	public void deleteProperty(String path) {
		org.jdom2.Element element = find(path, false);
		// A path that resolves to the root element is ignored, because the root has no parent
		// element to remove it from.
		if (element == null || element.getParentElement() == null) return;
		element.getParentElement().removeContent(element);
		saveFile();
	}

	public void saveFile() {
		if (document == null) return;
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(fileName), "ISO8859_1");
			try {
				// Raw format writes the document without re-indenting, using Unix line ends. A
				// write failure is only logged, so setProperty and deleteProperty do not report
				// it, and the in-memory change stays.
				new XMLOutputter(Format.getRawFormat().setLineSeparator(LineSeparator.UNIX)).output(document, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			new InnerLoggerManager().log(SojaLevel.WARNING, "[Soja] \u65e0\u6cd5\u4fdd\u5b58\u914d\u7f6e\u6587\u4ef6 " + fileName, e);
		}
	}
}
