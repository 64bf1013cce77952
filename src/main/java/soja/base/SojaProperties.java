/*
 * Resolves the installation directories (sojaHome, sojaRoot) and reads and writes configuration
 * values, either from per-system XML or text files under sojaHome or, when the
 * "propertiesFromFile" switch is off, from one in-memory key-value string. A dotted name such as
 * "OPS.db.user" is split into a system id and a property name. getLocalConfigFileName then picks
 * the localized or the base config file, getXMLParser or getTextParser supplies a cached parser
 * for that file, and the private getProperty post-processes the value. The shared static state is
 * propertiesString, the init properties read once at class load, the lazily computed sojaHome,
 * sojaRoot, systemId and localName, and two parser caches. Each lazy value is fixed on its first
 * read, so setProperties, setSojaHome and setSojaRoot must run before the first lookup to have any
 * effect on it.
 */
package soja.base;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import soja.log.InnerLoggerManager;

public final class SojaProperties {
	/**
	 * Only instantiated inside getSojaHome, to reach getClass().getResource.
	 */
	private SojaProperties() {
	}

	// 变量
	private static String propertiesString = null;

	/**
	 * The string supplies the "propertiesFromFile" switch and, when that switch is off, every
	 * value and sojaHome itself; its format is whatever StringUtils.getKeyValue parses.
	 */
	public static void setProperties(String psPropertiesString) {
		SojaProperties.propertiesString = psPropertiesString;
	}

	private static final String SOJA_INIT_FILENAME = "/soja_init.properties";
	/**
	 * Loaded once during class initialization from the classpath root; keys are stored
	 * upper-cased, so lookups are case-insensitive, and a missing file yields an empty set.
	 */
	private static Properties initProperties = getSojaInit(SOJA_INIT_FILENAME);

	/**
	 * Null means not yet resolved; getSojaHome fills it on first call.
	 */
	private static String sojaHome = null;

	/**
	 * Appends "/" unless the path already ends in either separator, e.g. "C:\app" becomes
	 * "C:\app/"; null is stored as-is, which makes getSojaRoot resolve it again.
	 */
	public static void setSojaRoot(String newSojaRoot) {
		String sNewSojaRoot = newSojaRoot;
		if (sNewSojaRoot != null) {
			if (!StringUtils.endsWith(sNewSojaRoot, "\\") && !StringUtils.endsWith(sNewSojaRoot, "/")) {
				sNewSojaRoot = sNewSojaRoot + "/";
			}
		}
		SojaProperties.sojaRoot = sNewSojaRoot;
	}

	private static String sojaRoot = null;
	/**
	 * Resolution order is the "sojaRoot" init key, then two levels above sojaHome; e.g. home
	 * "/srv/app/WEB-INF/classes/" gives "/srv/app/WEB-INF/classes/../../", which names /srv/app.
	 */
	public static String getSojaRoot() {
		if (sojaRoot == null) {
			String ls_SojaRootInInitProperties = initProperties.getProperty("sojaRoot");
			if (!StringUtils.isEmpty(ls_SojaRootInInitProperties))
				sojaRoot = ls_SojaRootInInitProperties;
			else
				sojaRoot = getSojaHome() + "../../"; // 假定sojaRoot在sojaHome的上上层目录
		}
		return sojaRoot;
	}

	/**
	 * 设置系统的Soja根目录
	 */
	public static void setSojaHome(String newSojaHome) {
		// Same normalization as setSojaRoot; passing null forces getSojaHome to resolve the path
		// again on its next call.
		String sNewSojaHome = newSojaHome;
		if (sNewSojaHome != null) {
			if (!StringUtils.endsWith(sNewSojaHome, "\\") && !StringUtils.endsWith(sNewSojaHome, "/")) {
				sNewSojaHome = sNewSojaHome + "/";
			}
		}
		SojaProperties.sojaHome = sNewSojaHome;
	}

	/**
	 * 获取系统的Soja根目录 优先级别：静态变量==soja_init.properties中的sojaHome值>属性文件
	 */
	public static String getSojaHome() {
		// Resolved once and cached, so later changes to propertiesString or the init file do not
		// move it.
		if (sojaHome == null) {
			// In file mode the path is searched for; otherwise it is read from propertiesString
			// under "sojaHome".
			if (StringUtils.toBoolean(StringUtils.getKeyValue(propertiesString, "propertiesFromFile"))) {
				// 先判断初始化文件及系统变量中是否已存有SojaHome值
				sojaHome = initProperties.getProperty("sojaHome");
				// The init file wins over a JVM system property of the same name.
				if (sojaHome == null) sojaHome = System.getProperty("sojaHome");

				// 如果没有指定，则由所在的路径判断
				if (sojaHome == null) {
					// Each fallback is entered when a resource lookup returns null and the chained
					// getPath throws NullPointerException.
					try {
						// 查找当前相对/同级目录
						sojaHome = (new SojaProperties()).getClass().getResource(".").getPath();
					} catch (NullPointerException e) {
						URL url = SojaProperties.class.getClassLoader().getResource(SOJA_INIT_FILENAME);
						if (url != null) sojaHome = url.getPath();
						if (sojaHome == null) {
							// 在自己的目录查找soja_init.properties文件
							try {
								// Uses the directory holding soja_init.properties, with a
								// separator appended.
								sojaHome = new File((new SojaProperties()).getClass().getResource(SOJA_INIT_FILENAME).getPath()).getParentFile().getAbsolutePath() + File.separator;
							} catch (NullPointerException e1) { // 直接到soja平台的类所在位置查找，若在jar包内则截去“!”之后的部分
								try {
									sojaHome = (new SojaProperties()).getClass().getResource("/soja/base/SojaProperties.class").getPath();
									if (StringUtils.indexOf(sojaHome, "!") >= 0) {
										sojaHome = StringUtils.left(sojaHome, StringUtils.indexOf(sojaHome, "!"));
									}
									sojaHome = StringUtils.left(sojaHome, StringUtils.lastIndexOf(sojaHome, "/"));
								} catch (NullPointerException e2) {
									new InnerLoggerManager().log(SojaLevel.WARNING, "\u65e0\u6cd5\u5b9a\u4f4d sojaHome \u7684\u503c!");
									sojaHome = null;
								}
							}
						}
					}
					// 处理返回值
					if (sojaHome != null) {
						// A path such as "/C:/app/classes/" has its drive letter at index 1 and
						// the colon at index 2; dropping the leading "/" gives "C:/app/classes/".
						if (sojaHome.startsWith("/") && sojaHome.indexOf(":") == 2) {
							// 去掉开头的“/”
							sojaHome = sojaHome.substring(1);
						}
						// Inside a web application the home becomes the classes folder; e.g.
						// "/srv/app/WEB-INF/lib/" becomes "/srv/app/WEB-INF//classes/", since the
						// kept prefix already ends in "/".
						if (sojaHome.indexOf("/WEB-INF/") >= 0) {
							// Web应用中，定位到WEB-INF下的classes目录
							sojaHome = sojaHome.substring(0, sojaHome.indexOf("/WEB-INF/") + "/WEB-INF/".length()) + "/classes/";
						} else {
							// 路径中可能使用“\”作为分隔符
							if (sojaHome.indexOf("\\WEB-INF\\") >= 0) {
								// Same cut for backslash paths; the appended "/classes/" leaves
								// mixed separators, which java.io.File accepts on Windows.
								sojaHome = sojaHome.substring(0, sojaHome.indexOf("\\WEB-INF\\") + "\\WEB-INF\\".length()) + "/classes/";
							} else {
								// Keeps everything up to the first "/classes/", e.g.
								// "/p/target/classes/soja/base/" becomes "/p/target/classes/".
								if (sojaHome.indexOf("/classes/") >= 0) {
									sojaHome = sojaHome.substring(0, sojaHome.indexOf("/classes/") + "/classes/".length());
								}
							}
						}
					}
				}
			} else {
				// Outside file mode, the home comes only from the key-value string.
				sojaHome = StringUtils.getKeyValue(propertiesString, "sojaHome"); // SojaHome
			}
			// A trailing separator lets callers append file names directly.
			if (!StringUtils.endsWith(sojaHome, "/") && !StringUtils.endsWith(sojaHome, "\\")) {
				sojaHome = sojaHome + "/";
			}
			// Strips a URL scheme left by getResource paths, e.g. "file:/C:/app/" becomes
			// "C:/app/".
			if (StringUtils.startsWith(sojaHome, "file:/")) {
				sojaHome = StringUtils.substring(sojaHome, 6);
			}
		}
		return sojaHome;
	}

	public static boolean isSojaHomeReadable() {
		// Checks the resolved directory itself, not any config file in it.
		return new File(getSojaHome()).canRead();
	}

	public static boolean isSojaHomeWritable() {
		return new File(getSojaHome()).canWrite();
	}

	/**
	 * 返回一个系统配置文件名
	 * 
	 * @param systemId
	 *            系统代码
	 * @return 返回系统配置文件名
	 */
	public static String getSojaConfigFileName(String systemId) {
		return getSojaConfigFileName(systemId, null);
	}

	/**
	 * 返回一个系统配置文件名
	 * 
	 * @param systemId
	 *            系统代码
	 * @return 返回系统配置文件名
	 */
	public static String getSojaConfigFileName(String systemId, String processId) {
		// The key is systemId, or systemId_processId; e.g. "ops" and "BJ" give "ops_BJ". The init
		// file may map that key to a file name; otherwise "ops_BJ_Config.xml" is used. Either name
		// is upper-cased ("OPS_BJ_CONFIG.XML") and appended to sojaHome.
		if ((systemId == null) || (getSojaHome() == null)) return null;

		String ls_Key = systemId;
		if (!StringUtils.isEmpty(processId)) ls_Key = ls_Key + "_" + processId;
		String configFileName = initProperties.getProperty(ls_Key);
		if (configFileName == null) configFileName = ls_Key + "_Config.xml";
		return getSojaHome() + configFileName.toUpperCase();
	}

	/**
	 * 根据相对文件名，返回绝对文件路径
	 */
	public static String getFileNameWithPath(String fileName) {
		String ls_FileNameWithPath = fileName;
		// A name containing ":" (drive letter or URL) is left alone. A leading slash resolves
		// against sojaRoot, anything else against sojaHome, and names already carrying either
		// prefix are not prefixed twice. E.g. "conf/a.xml" with home "/h/" gives "/h/conf/a.xml".
		if ((getSojaHome() != null) && (StringUtils.indexOf(fileName, ":") < 0)) {
			if (StringUtils.startsWith(fileName, "/") || StringUtils.startsWith(fileName, "\\")) {
				if (!StringUtils.startsWith(fileName, getSojaRoot()) && !StringUtils.startsWith(fileName, getSojaHome()))
					ls_FileNameWithPath = getSojaRoot() + fileName;
			} else {
				if (!StringUtils.startsWith(fileName, getSojaHome()))
					ls_FileNameWithPath = getSojaHome() + fileName;
			}
		}
		return ls_FileNameWithPath;
	}

	/**
	 * 检查该文件是否存在
	 * 
	 * @param fileName
	 *            指定文件名(相对路径)
	 * @return 存在返回true，否则返回false
	 */
	public static boolean getFileExists(String fileName) {
		// Callers may pass an already resolved path; the prefix checks in getFileNameWithPath
		// leave it unchanged.
		String ls_FileName = getFileNameWithPath(fileName);
		File lf_File = new File(ls_FileName);
		return lf_File.exists();
	}

	/**
	 * 返回XML节点
	 * 
	 * @param name
	 *            指定的参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @return 返回指定参数名的节点
	 */
	public static Element getElement(String name) {
		// Splits at the first "." only when it is not at index 0, e.g. "OPS.db.user" gives system
		// "ops" and name "db.user"; "user" or ".user" falls back to system "soja". This overload
		// uses the base config file, never the localized one.
		name = StringUtils.trim(name);
		String ls_app, ls_name; // 系统名称，属性名称
		if (name.indexOf(".") > 0) {
			ls_app = name.substring(0, name.indexOf(".")).toLowerCase();
			ls_name = name.substring(name.indexOf(".") + 1);
		} else {
			ls_app = "soja";
			ls_name = name;
		}
		return getElement(getSojaConfigFileName(ls_app), ls_name);
	}

	/**
	 * 返回XML节点
	 * 
	 * @param fileName
	 *            指定的配置文件名
	 * @param name
	 *            指定的参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @return 返回指定参数名的节点
	 */
	public static Element getElement(String fileName, String name) {
		// Null when the home is unresolved or the file does not exist.
		if (getSojaHome() == null) return null;

		XMLParser properties = getXMLParser(fileName);
		if (properties == null) return null;

		return properties.getElement(name);
	}

	/**
	 * 返回指定配置文件中某个参数名的值
	 * 
	 * @param name
	 *            指定的参数名
	 * @return 返回指定参数名的值
	 */
	public static String getProperty(String name) {
		return getProperty(name, null);
	}

	/**
	 * 返回指定配置文件中某个字段对应的值，如果配置文件中不存在该字段，则返回默认值
	 * 
	 * @param name
	 *            参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @param defaultValue
	 *            默认值
	 * @return 返回对应参数的值
	 */
	public static String getProperty(String name, String defaultValue) {
		name = StringUtils.trim(name);
		// A leading dot means "relative to the current system". With systemId "OPS", local "BJ"
		// and name ".x", the lookup tries "OPS_BJ.x", then "OPS.x", then "soja.x"; only the last
		// call carries defaultValue. These rebuilt names never start with ".", so the recursion
		// ends in the else branch.
		if (StringUtils.startsWith(name, ".")) { // 优先找子系统的LocalName值
			String ls_SystemId = getSystemId();
			String ls_LocalName = getLocalName();
			String ls_Property = null;

			// 1. 优先找本地化设置的值
			if (!StringUtils.isEmpty(ls_SystemId) && !StringUtils.isEmpty(ls_LocalName)) {
				ls_Property = getProperty(ls_SystemId + "_" + ls_LocalName + name, null);
			}
			// 2. 如果没有找到，找子系统的值，则在缺省的ＳｙｓｔｅｍＩｄ找值
			if (ls_Property == null) {
				if (!StringUtils.isEmpty(ls_SystemId)) ls_Property = getProperty(ls_SystemId + name, null);
			}
			// 3. 如果仍然没有找到，则在soja的值中找
			if (ls_Property == null) {
				ls_Property = getProperty("soja" + name, defaultValue);
			}
			return ls_Property;
		} else {
			String ls_app, ls_name; // 系统名称，属性名称
			if (name.indexOf(".") > 0) {
				ls_app = name.substring(0, name.indexOf(".")).toLowerCase();
				ls_name = name.substring(name.indexOf(".") + 1);
			} else {
				ls_app = "soja";
				ls_name = name;
			}
			// Chooses the localized file only if it actually contains this element.
			String ls_ConfigFileName = getLocalConfigFileName(ls_app, ls_name);
			return getProperty(ls_ConfigFileName, ls_name, null, defaultValue);
		}
	}

	/**
	 * 返回指定配置文件中某个字段对应的值
	 * 
	 * @param name
	 *            参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @return 返回对应参数的值
	 */
	public static Map getProperties(String name) {
		// Same name splitting and file choice as getProperty, but returns the parser's map for the
		// node.
		name = StringUtils.trim(name);
		String ls_app, ls_name; // 系统名称，属性名称
		if (name.indexOf(".") > 0) {
			ls_app = name.substring(0, name.indexOf(".")).toLowerCase();
			ls_name = name.substring(name.indexOf(".") + 1);
		} else {
			ls_app = "soja";
			ls_name = name;
		}
		String ls_ConfigFileName = getLocalConfigFileName(ls_app, ls_name);
		return getProperties(ls_ConfigFileName, ls_name);
	}

	/**
	 * 返回指定配置文件中某个字段对应的值
	 * 
	 * @param fileName
	 *            指定的配置文件名
	 * @param name
	 *            参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @return 返回对应参数的值
	 */
	public static Map getProperties(String fileName, String name) {
		// Logs and returns null when the file is missing.
		if (getSojaHome() == null) return null;

		XMLParser properties = getXMLParser(fileName);
		if (properties == null) {
			printErrMsg("\u914d\u7f6e\u6587\u4ef6: \u8bfb\u53d6 " + name + " \u9519\u8bef(null)!");
			return null;
		}

		return properties.getProperties(name);
	}

	/**
	 * 返回指定配置文件中某个字段的某个属性的值
	 * 
	 * @param name
	 *            指定的参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @param attribute
	 *            指定属性
	 * @return 返回对应参数的属性的值
	 */
	public static String getAttributeValue(String name, String attribute) {
		return getAttributeValue(name, attribute, null);
	}

	/**
	 * 返回指定配置文件中某个字段的某个属性的值
	 * 
	 * @param name
	 *            指定的参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @param attribute
	 *            指定属性
	 * @param defaultValue
	 *            默认值
	 * @return 返回对应参数的属性的值
	 */
	public static String getAttributeValue(String name, String attribute, String defaultValue) {
		name = StringUtils.trim(name);
		String ls_app, ls_name; // 系统名称，属性名称
		if (name.indexOf(".") > 0) {
			ls_app = name.substring(0, name.indexOf(".")).toLowerCase();
			ls_name = name.substring(name.indexOf(".") + 1);
		} else {
			ls_app = "soja";
			ls_name = name;
		}
		String ls_ConfigFileName = getLocalConfigFileName(ls_app, ls_name);
		return getProperty(ls_ConfigFileName, ls_name, attribute, defaultValue);
	}

	/**
	 * Does nothing when the file or the element is absent; unlike other setters it takes an
	 * explicit file name.
	 */
	public static void setAttributeValue(String fileName, String name, String attribute, String value) {
		// 获取属性的XML节点,如果节点存在的话，才写入
		Element element = getElement(fileName, name);
		if (element != null) element.setAttribute(attribute, value);
	}

	/**
	 * 返回文件配置文件中某个字段对应的值
	 * 
	 * @param fileName
	 *            指定的配置文件名
	 * @param name
	 *            参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @return 返回对应参数的值
	 */
	public static String getFileProperty(String fileName, String name) {
		return getProperty(fileName, name, null, null);
	}

	/**
	 * 返回文件配置文件中某个字段对应的值，如果配置文件中不存在该字段，则返回默认值
	 * 
	 * @param fileName
	 *            指定的配置文件名
	 * @param name
	 *            参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @param defaultValue
	 *            默认值
	 * @return 返回对应参数的值
	 */
	public static String getFileProperty(String fileName, String name, String defaultValue) {
		return getProperty(fileName, name, null, defaultValue);
	}

	/**
	 * 返回指定配置文件中某个字段对应的值
	 * 
	 * @param fileName
	 *            指定的配置文件名
	 * @param name
	 *            参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @param attribute
	 *            指定属性
	 * @return 返回对应参数的值
	 */
	public static String getFileAttributeValue(String fileName, String name, String attribute) {
		return getProperty(fileName, name, attribute, null);
	}

	/**
	 * 返回指定配置文件中某个字段对应的值，如果配置文件中不存在该字段，则返回默认值
	 * 
	 * @param fileName
	 *            指定的配置文件名
	 * @param name
	 *            参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @param attribute
	 *            指定属性
	 * @param defaultValue
	 *            默认值
	 * @return 返回对应参数的值
	 */
	public static String getFileAttributeValue(String fileName, String name, String attribute, String defaultValue) {
		return getProperty(fileName, name, attribute, defaultValue);
	}

	/**
	 * 返回指定配置文件中某个字段对应的值
	 * 
	 * @param fileName
	 *            指定的配置文件名
	 * @param name
	 *            参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @param attribute
	 *            指定属性
	 * @param defaultValue
	 *            默认值
	 * @return 返回对应参数的值
	 */
	private static String getProperty(String fileName, String name, String attribute, String defaultValue) {
		// This is the single read path that every public value getter ends in.
		String ls_value = null; // 返回值

		// In non-file mode the file name is ignored and only the name is looked up in
		// propertiesString.
		if (StringUtils.toBoolean(StringUtils.getKeyValue(propertiesString, "propertiesFromFile"))) {
			if (getSojaHome() == null) {
				ls_value = null;
			} else {
				String ls_FileWithPath = getFileNameWithPath(fileName);
				// The resolved file's extension, case-insensitive, picks the parser: ".xml" goes
				// to XMLParser, anything else is read as a properties text file.
				if (ls_FileWithPath.toUpperCase().endsWith(".XML")) {
					XMLParser properties = getXMLParser(fileName);
					if (properties == null) {
						printErrMsg("\u914d\u7f6e\u6587\u4ef6: \u8bfb\u53d6 " + name + " \u9519\u8bef(null)!");
						return null;
					}

					if (attribute == null) {
						ls_value = properties.getProperty(name);
					} else {
						ls_value = properties.getAttributeValue(name, attribute);
					}
				} else {
					Properties properties = getTextParser(fileName);
					if (properties != null) ls_value = properties.getProperty(name);
				}

				// 按ISO8859_1取字节后以默认编码重新构造字符串
				if (ls_value != null) {
					try {
						// Takes each char's low byte and decodes the bytes with the platform
						// default charset, so text that was read as Latin-1 bytes comes back as
						// intended; a char above 255 turns into '?'. ISO8859_1 is a charset every
						// JVM must support, so the catch is never reached.
						ls_value = new String(ls_value.getBytes("ISO8859_1"));
					} catch (UnsupportedEncodingException e) {
					}
				}

				// An empty string counts as missing and is replaced by the default.
				if ((ls_value == null) || (ls_value.length() == 0)) ls_value = defaultValue;

				// 替换换行符及尖括号的转义
				if (ls_value != null) {
					// Escapes are expanded after the default is applied, so defaults may use "~n",
					// "~<" and "~>" too.
					ls_value = ls_value.replaceAll("~n", "\n");
					ls_value = ls_value.replaceAll("~<", "<");
					ls_value = ls_value.replaceAll("~>", ">");
				}
			}
		} else {
			ls_value = StringUtils.getKeyValue(propertiesString, name, defaultValue);
		}
		return ls_value;
	}

	/**
	 * 返回指定配置文件中某个参数名的值
	 * 
	 * @param name
	 *            指定的参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段。该参数中参数名第一个字段
	 *            ，总系统中将以这样的规则寻找，如OPS.Password，先到OPS_Config.xml文件中寻找OPS配置文件中的username值，
	 *            如果找不到，则到SOJA_Config.xml文件中寻找
	 * @return 返回指定参数名的值
	 */
	public static String getAppProperty(String name) {
		return getAppProperty(name, null);
	}

	/**
	 * 返回指定配置文件中某个参数名的值
	 * 
	 * @param name
	 *            指定的参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段。该参数中参数名第一个字段
	 *            ，总系统中将以这样的规则寻找，如OPS.Password，先到OPS_Config.xml文件中寻找OPS配置文件中的username值，
	 *            如果找不到，则到SOJA_Config.xml文件中寻找
	 * 
	 * @return 返回指定参数名的值
	 */
	public static String getAppProperty(String name, String defaultValue) {
		// Unlike the other splitters this one accepts a dot at index 0, so ".x" targets the
		// current system id. For "OPS.Password" with local "BJ", it tries ops.Password,
		// ops_BJ.Password, ops_sys.Password, ops_BJ_sys.Password and soja.Password. Empty results
		// count as not found, and each attempt may itself switch to a localized file.
		String ls_Value = null;
		String ls_app, ls_name; // 系统名称，属性名称
		name = StringUtils.trim(name);
		if (name.indexOf(".") >= 0) {
			ls_app = name.substring(0, name.indexOf(".")).toLowerCase();
			if (StringUtils.isEmpty(ls_app)) ls_app = getSystemId();
			ls_name = name.substring(name.indexOf(".") + 1);
		} else {
			ls_app = "soja";
			ls_name = name;
		}
		// 1. 找系统代码.属性名
		ls_Value = getProperty(ls_app + "." + ls_name);
		String ls_LocalName = getLocalName();
		// 2. 本地地区及所属系统_Config.xml文件
		if (StringUtils.isEmpty(ls_Value)) {
			if (!StringUtils.isEmpty(ls_LocalName)) ls_Value = getProperty(ls_app + "_" + ls_LocalName + "." + ls_name);
		}
		// 3. sys_Config.xml文件
		if (StringUtils.isEmpty(ls_Value)) ls_Value = getProperty(ls_app + "_sys." + ls_name);
		// 本地地区及所属系统_sys_Config.xml文件
		if (StringUtils.isEmpty(ls_Value)) {
			if (!StringUtils.isEmpty(ls_LocalName)) ls_Value = getProperty(ls_app + "_" + ls_LocalName + "_sys." + ls_name);
		}
		// 4. soja_config.xml文件
		if (StringUtils.isEmpty(ls_Value)) ls_Value = getProperty("soja." + ls_name);
		if (StringUtils.isEmpty(ls_Value)) {
			ls_Value = defaultValue;
		}
		return ls_Value;
	}

	/**
	 * 返回指定参数的子属性
	 * 
	 * @param name
	 *            指定的参数名，参数名以点来分段，如WeblogicServer.user，前面WeblogicServer代表配置文件中对应的表，user代表对应该表中的字段
	 * @return 返回指定参数的子属性
	 */
	public static String[] getChildrenProperties(String name) {
		// Same split and localized file choice; returns the child names under the node.
		name = StringUtils.trim(name);
		String ls_app, ls_name; // 系统名称，属性名称
		if (name.indexOf(".") > 0) {
			ls_app = name.substring(0, name.indexOf(".")).toLowerCase();
			ls_name = name.substring(name.indexOf(".") + 1);
		} else {
			ls_app = "soja";
			ls_name = name;
		}
		String ls_ConfigFileName = getLocalConfigFileName(ls_app, ls_name);
		return getChildrenProperties(ls_ConfigFileName, ls_name);
	}

	public static String[] getChildrenProperties(String fileName, String name) {
		// Null when the home is unresolved or the file cannot be parsed.
		if (getSojaHome() == null) return null;

		XMLParser properties = getXMLParser(fileName);
		if (properties == null) {
			printErrMsg("\u914d\u7f6e\u6587\u4ef6: \u8bfb\u53d6 " + name + " \u9519\u8bef(null)!");
			return null;
		}

		return properties.getChildrenProperties(name);
	}

	/**
	 * Same split and localized file choice; returns the node's attributes as a map.
	 */
	public static Map getAttributes(String name) {
		name = StringUtils.trim(name);
		String ls_app, ls_name; // 系统名称，属性名称
		if (name.indexOf(".") > 0) {
			ls_app = name.substring(0, name.indexOf(".")).toLowerCase();
			ls_name = name.substring(name.indexOf(".") + 1);
		} else {
			ls_app = "soja";
			ls_name = name;
		}
		String ls_ConfigFileName = getLocalConfigFileName(ls_app, ls_name);
		return getAttributes(ls_ConfigFileName, ls_name);
	}

	public static Map getAttributes(String fileName, String name) {
		if (getSojaHome() == null) return null;

		XMLParser properties = getXMLParser(fileName);
		if (properties == null) {
			printErrMsg("\u914d\u7f6e\u6587\u4ef6: \u8bfb\u53d6 " + name + " \u9519\u8bef(null)!");
			return null;
		}

		return properties.getAttributes(name);
	}

	/**
	 * Acts only in file mode and only for XML files that exist; it saves the state held by the
	 * cached parser for that path.
	 */
	public static void saveXmlFile(String fileName) {
		if (StringUtils.toBoolean(StringUtils.getKeyValue(propertiesString, "propertiesFromFile"))) {
			String ls_FileWithPath = getFileNameWithPath(fileName);
			if (ls_FileWithPath.toUpperCase().endsWith(".XML")) {
				XMLParser properties = getXMLParser(fileName);
				if (properties != null) {
					properties.saveFile();
				}
			}
		}
	}

	/**
	 * The "**INIT**" marker tells "never read" apart from a missing value; a missing value is
	 * stored as null and never re-read.
	 */
	private static String systemId = "**INIT**";
	public static String getSystemId() {
		// Cached upper-cased, matching the upper-cased file names built from it.
		if (StringUtils.equalsIgnoreCase(systemId, "**INIT**")) systemId = StringUtils.toUpperCase(getProperty("soja.common.systemId", null));
		return systemId;
	}

	public static void setSystemId(String systemId) {
		// Empty or null ids are ignored.
		if (!StringUtils.isEmpty(systemId)) setProperty("soja.common.systemId", systemId);
	}

	private static String localName = "**INIT**";
	public static String getLocalName() {
		// Same sentinel caching as systemId, but the value keeps its case.
		if (StringUtils.equalsIgnoreCase(localName, "**INIT**")) localName = getProperty("soja.common.local", null);
		return localName;
	}

	public static String getLocalHome() {
		// E.g. root "/r/" and local "BJ" give "/r/local/BJ/".
		return getSojaRoot() + "local/" + getLocalName() + "/";
	}
	public static void setLocalName(String localName) {
		if (!StringUtils.isEmpty(localName)) setProperty("soja.common.local", localName);
	}

	/**
	 * For a system not starting with "soja" (case-sensitive) and a non-empty local name, the file
	 * "SYSTEM_LOCAL_CONFIG.XML" wins if it holds the element. E.g. "ops", "BJ" and "db.user" check
	 * OPS_BJ_CONFIG.XML, else use OPS_CONFIG.XML. The probe parses and caches the local file as a
	 * side effect.
	 */
	public static String getLocalConfigFileName(String systemId, String name) {
		String ls_ConfigFileName = getSojaConfigFileName(systemId);
		if (!StringUtils.startsWith(systemId, "soja")) { // 非核心程序，才存在本地化配置文件
			String ls_LocalName = getLocalName();
			if (!StringUtils.isEmpty(ls_LocalName)) {
				String ls_LocalFileName = getSojaConfigFileName(systemId, ls_LocalName);
				if (getElement(ls_LocalFileName, name) != null) {
					ls_ConfigFileName = ls_LocalFileName;
				} else
					// 未找到，直接使用原来的
					ls_LocalName = null;
			}
		}
		return ls_ConfigFileName;
	}

	public static String addPropertyParam(String property, String param1) {
		return addPropertyParam(property, param1, "", "");
	}
	public static String addPropertyParam(String property, String param1, String param2) {
		return addPropertyParam(property, param1, param2, "");
	}
	public static String addPropertyParam(String property, String param1, String param2, String param3) {
		// Null template or parameters become "", so e.g. "Row %1 of %2" with "3" and null gives
		// "Row 3 of ".
		String result = property;
		if (result == null) result = "";

		if (param1 == null) param1 = "";
		if (param2 == null) param2 = "";
		if (param3 == null) param3 = "";

		// The parameters are replaced in order. A "%2" inside param1 is therefore replaced by
		// param2 in turn. A parameter is inserted as written, "$" and "\" included.
		return (result.replace("%1", param1).replace("%2", param2).replace("%3", param3));
	}

	/**
	 * Same split and localized file choice as getProperty, so a write lands in the file a read
	 * would use.
	 */
	public static void setProperty(String name, String value) {
		name = StringUtils.trim(name);
		String ls_app, ls_name; // 系统名称，属性名称
		if (name.indexOf(".") > 0) {
			ls_app = name.substring(0, name.indexOf(".")).toLowerCase();
			ls_name = name.substring(name.indexOf(".") + 1);
		} else {
			ls_app = "soja";
			ls_name = name;
		}
		String ls_ConfigFileName = getLocalConfigFileName(ls_app, ls_name);
		setProperty(ls_ConfigFileName, ls_name, value);
	}

	/**
	 * In file mode the parser is changed and its cache entry, keyed by resolved path, is dropped,
	 * so the next access builds a new parser for that path. Otherwise the key-value string is
	 * updated and the file name is ignored.
	 */
	public static void setProperty(String fileName, String name, String value) {
		if (StringUtils.toBoolean(StringUtils.getKeyValue(propertiesString, "propertiesFromFile"))) {
			if (getSojaHome() == null) return;

			XMLParser properties = getXMLParser(fileName);
			if (properties == null) {
				printErrMsg("\u914d\u7f6e\u6587\u4ef6: \u8bfb\u53d6 " + name + " \u9519\u8bef(null)!");
				SojaLog.log(SojaLevel.WARNING, "\u914d\u7f6e\u6587\u4ef6: \u8bfb\u53d6 " + name + " \u9519\u8bef(null)!");
				return;
			}

			properties.setProperty(name, value);
			propXMLParser.remove(getFileNameWithPath(fileName));
		} else {
			propertiesString = StringUtils.setKeyValue(propertiesString, name, value);
		}
	}

	/**
	 * Splits like setProperty but without trimming the name first.
	 */
	public static void deleteProperty(String name) {
		String ls_app, ls_name; // 系统名称，属性名称
		if (name.indexOf(".") > 0) {
			ls_app = name.substring(0, name.indexOf(".")).toLowerCase();
			ls_name = name.substring(name.indexOf(".") + 1);
		} else {
			ls_app = "soja";
			ls_name = name;
		}
		String ls_ConfigFileName = getLocalConfigFileName(ls_app, ls_name);
		deleteProperty(ls_ConfigFileName, ls_name);
	}

	/**
	 * Does not consult propertiesFromFile; a missing file only logs.
	 */
	public static void deleteProperty(String fileName, String name) {
		XMLParser properties = getXMLParser(fileName);
		if (properties == null) {
			printErrMsg("\u914d\u7f6e\u6587\u4ef6: \u8bfb\u53d6 " + name + " \u9519\u8bef(null)!");
			return;
		}
		properties.deleteProperty(name);
	}

	/**
	 * The parser class comes from the init key "XMLParser.className" (case-insensitive) and
	 * defaults to soja.xml.JDomParser. It is created by reflection through its no-argument
	 * constructor, and any failure is logged and returns null.
	 */
	private static synchronized XMLParser loadProperties() {
		String ls_XMLParserClassName = initProperties.getProperty("XMLParser.className");

		XMLParser properties = null;

		if (ls_XMLParserClassName == null) ls_XMLParserClassName = "soja.xml.JDomParser";

		try {
			properties = (XMLParser)Class.forName(ls_XMLParserClassName).newInstance();
		} catch (ClassNotFoundException e) {
			printErrMsg("\u65e0\u6cd5\u8fdb\u884cXML\u5206\u6790! ClassName=" + ls_XMLParserClassName + ", Exception=(ClassNotFoundException)" + e.getMessage());
		} catch (InstantiationException e) {
			printErrMsg("\u65e0\u6cd5\u8fdb\u884cXML\u5206\u6790! ClassName=" + ls_XMLParserClassName + ", \u5b9e\u4f8b\u5316\u5f02\u5e38, Exception=(InstantiationException)" + e.getMessage());
		} catch (IllegalAccessException e) {
			printErrMsg("\u65e0\u6cd5\u8fdb\u884cXML\u5206\u6790! \u975e\u6cd5\u7684\u8bbf\u95ee(IllegalAccessException)!");
		}

		return properties;
	}

	/**
	 * The "[Soja] " prefix marks messages from this class in the shared log.
	 */
	private static void printErrMsg(String errMsg) {
		(new InnerLoggerManager()).log(SojaLevel.WARNING, "[Soja] " + errMsg);
	}

	/**
	 * Empties both parser caches so the next lookups reread the files; the cached home, root,
	 * systemId and localName are kept.
	 */
	public static void clear() {
		propXMLParser.clear();
		propTextParser.clear();
	}

	/**
	 * Used as hash maps, not as key-value text: XML parsers are keyed by resolved path, text
	 * Properties by the file name as passed to getTextParser.
	 */
	private static Properties propXMLParser = new Properties();
	private static Properties propTextParser = new Properties();

	/**
	 * Hands out the live cache, not a copy.
	 */
	public static Properties getXMLParserProperties() {
		return propXMLParser;
	}
	public static Properties getTextParserProperties() {
		return propTextParser;
	}

	public static boolean isDevelopement() {
		// The key is built by removing every "*" from this literal. Its value is cut after the
		// first ":", hex-decoded, and has commas turned into tabs, and the result is true only
		// when its "SN" entry equals "DEVELOPEMENT", ignoring case.
		String ls_Key = "l**icen**se";

		String ls_Lcns = SojaProperties.getProperty("soja." + StringUtils.replace(ls_Key, "*", ""));
		ls_Lcns = StringUtils.after(ls_Lcns, ":");
		ls_Lcns = StringUtils.replace(StringUtils.decodeHexString(ls_Lcns), ",", "\t");
		return StringUtils.equalsIgnoreCase(StringUtils.getKeyValue(ls_Lcns, "SN"), "DEVELOPEMENT");
	}

	/**
	 * Captured once during class initialization.
	 */
	static Date startTime = DateUtils.getTodayForUtilDate();
	public static Date getStartTime() {
		return startTime;
	}

	private static XMLParser getXMLParser(String fileName) {
		XMLParser parser = null;
		String ls_FileWithPath = getFileNameWithPath(fileName);
		// Returns null for a missing file, so every caller can treat null as "no file".
		if (!getFileExists(ls_FileWithPath)) {
			return parser;
		}
		try {
			// The cache is keyed by the resolved path, so every name of one file shares a parser.
			parser = (XMLParser)propXMLParser.get(ls_FileWithPath);
			if (parser == null) {
				parser = loadProperties();
				parser.setFileName(ls_FileWithPath);
				propXMLParser.put(ls_FileWithPath, parser);
			}
		} catch (FileParserException e) {
			printErrMsg(e.getMessage());
		}
		return parser;
	}

	private static Properties getTextParser(String ls_FileName) {
		String ls_FileWithPath = getFileNameWithPath(ls_FileName);
		Properties parser = null;

		// Parsed once per name and reused until clear() is called.
		parser = (Properties)propTextParser.get(ls_FileName);
		if (parser == null) {
			// Reads the resolved path; the 1 is a mode argument passed to TextParser.
			parser = TextParser.LoadProperties(ls_FileWithPath, 1);
			propTextParser.put(ls_FileName, parser);
		}

		return parser;
	}

	/**
	 * Copies every key upper-cased into the case-insensitive wrapper. A missing resource or a read
	 * error leaves the set empty, and the stream is closed in every case.
	 */
	private static Properties getSojaInit(String initFileName) {
		CaseInSentiveProperties initProps = new CaseInSentiveProperties();
		InputStream in = null;
		try {
			in = SojaProperties.class.getClassLoader().getResourceAsStream(initFileName);
			if (in != null) {
				Properties lp_Props = new Properties();
				lp_Props.load(in);

				Iterator lit_Keys = lp_Props.keySet().iterator();
				String key;
				while (lit_Keys.hasNext()) {
					key = (String)lit_Keys.next();
					initProps.setProperty(StringUtils.toUpperCase(key), lp_Props.getProperty(key));
				}
				return initProps;
			}
		} catch (Exception e) {
			(new InnerLoggerManager()).log(SojaLevel.WARNING, "Error reading Soja properties in SojaProperties", e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}

		return initProps;
	}

	/**
	 * Only the two getProperty forms upper-case their key; get and containsKey still need the
	 * stored upper-case form.
	 */
	private static class CaseInSentiveProperties extends Properties {
		private static final long serialVersionUID = 7782944141944112902L;

		public String getProperty(String key) {
			return super.getProperty(StringUtils.toUpperCase(key));
		}

		public String getProperty(String key, String defaultValue) {
			return super.getProperty(StringUtils.toUpperCase(key), defaultValue);
		}
	}
}
