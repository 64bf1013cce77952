/*
 * Returns the library's fixed version string.
 */
package soja.base;

/**
 * Soja 版本
 */
public final class SojaVersion {
	private SojaVersion() {
	}

	public static String getVersion() {
		return "soja 1.0.0";
	}
}
