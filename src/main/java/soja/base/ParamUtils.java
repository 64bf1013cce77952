/*
 * Reads a request parameter by name directly from the servlet request.
 */
package soja.base;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数工具类
 */
public final class ParamUtils {
	private ParamUtils() {
	}

	public static String getParameter(HttpServletRequest request, String name) {
		return request.getParameter(name);
	}
}
