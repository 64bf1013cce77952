/*
 * Checked exception for a configuration file that cannot be parsed, optionally wrapping its cause.
 */
package soja.base;

/**
 * 配置文件分析出错
 */
public class FileParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public FileParserException(String message) {
		super(message);
	}

	public FileParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
