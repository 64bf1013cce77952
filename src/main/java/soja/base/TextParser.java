/*
 * Loads a java.util.Properties file by name, returning whatever was read when the file is missing
 * or unreadable.
 */
package soja.base;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 文本(properties 格式)配置文件
 */
public final class TextParser {
	private TextParser() {
	}

	/**
	 * 读取文件，文件不存在或出错时返回空的 Properties
	 * 
	 * @param mode 文件格式，1 为 java.util.Properties 格式(目前唯一的格式)
	 */
	public static Properties LoadProperties(String fileName, int mode) {
		Properties lp = new Properties();
		try {
			// The mode argument is not consulted; every file is read in java.util.Properties
			// format.
			InputStream in = new FileInputStream(fileName);
			try {
				lp.load(in);
			} finally {
				// Closed in finally even if load fails; the outer catch then swallows the
				// exception, so the caller gets the Properties as far as it got.
				in.close();
			}
		} catch (Exception e) {
		}
		return lp;
	}
}
