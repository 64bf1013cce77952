/*
 * Checked exception for failed authentication or missing rights, with optional message or cause.
 */
package soja.base;

/**
 * 权限不足或认证失败
 */
public class UnauthorizedException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnauthorizedException() {
		super();
	}

	public UnauthorizedException(String message) {
		super(message);
	}

	public UnauthorizedException(Throwable cause) {
		super(cause);
	}
}
