/*
 * Finds the first stack frame outside the logging classes, so log output can name the real caller.
 */
package soja.base;

/**
 * 取得日志函数的调用者
 */
public final class StackTrace {
	private StackTrace() {
	}

	/**
	 * 第一个不属于日志类的调用栈
	 */
	public static String getCaller() {
		StackTraceElement[] elements = new Throwable().getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			String ls_Class = elements[i].getClassName();
			// Skips this class, SojaLog and everything under soja.log.; the frame prints as
			// "pkg.Class.method(File.java:42)", or "" if all frames are skipped.
			if (!ls_Class.equals(StackTrace.class.getName()) && !ls_Class.equals(SojaLog.class.getName()) && !ls_Class.startsWith("soja.log.")) return elements[i].toString();
		}
		return "";
	}
}
