/*
 * Checked exception carrying a message and cause for a failed expression evaluation.
 */
package soja.lang.el;

/**
 * 表达式求值失败
 */
public class ELException extends Exception {

	public ELException(String message, Throwable cause) {
		super(message, cause);
	}
}
