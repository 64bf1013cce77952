/*
 * Expands @@name@@ placeholders in a string by scanning left to right. Each name is looked up in
 * the request parameters or the current authorization, and unknown or unavailable names are copied
 * back unchanged.
 */
package soja.sysmanager;

import javax.servlet.http.HttpServletRequest;

import soja.base.StringUtils;
import soja.base.UnauthorizedException;

/**
 * 替换字符串中的系统数据 @@名称@@: @@paramXxx@@ 为请求参数 Xxx 的值, systemId、systemName、userId、
 * userName、officeId、officeCode、officeName 取自当前授权; 其他名称保持不变。
 */
public class SysManagerData {

	public SysManagerData() {
	}

	public String refreshData(String baseString, Authorization authorization, HttpServletRequest request) {
		StringBuffer result = new StringBuffer();
		String rest = baseString;
		int start;
		// Scanning continues on the text after each closing @@, so substituted values are never
		// rescanned. An opening @@ with no partner ends the loop, and the rest is copied verbatim.
		// Example: "a@@userId@@b@@x" with user u1 gives "au1b@@x".
		while ((start = StringUtils.indexOf(rest, "@@")) >= 0) {
			int end = rest.indexOf("@@", start + 2);
			if (end < 0) {
				break;
			}
			String name = rest.substring(start + 2, end);
			String value = getData(name, authorization, request);
			result.append(rest.substring(0, start));
			if (value == null) {
				result.append("@@").append(name).append("@@");
			} else {
				result.append(value);
			}
			rest = rest.substring(end + 2);
		}
		return result.append(rest).toString();
	}

	private String getData(String name, Authorization authorization, HttpServletRequest request) {
		// Only the "param" prefix is case-sensitive, and the remainder is the parameter name:
		// @@paramId@@ reads parameter "Id". All other names compare ignoring case.
		if (name.startsWith("param")) {
			return StringUtils.nullToString(request == null ? null : request.getParameter(name.substring(5)));
		}
		// Without an authorization every non-param name stays as its placeholder.
		if (authorization == null) {
			return null;
		}
		if (name.equalsIgnoreCase("systemId")) {
			return authorization.getSystemId();
		}
		if (name.equalsIgnoreCase("systemName")) {
			return authorization.getSystemName();
		}
		User user = authorization.getUser();
		if (name.equalsIgnoreCase("userId")) {
			return user.getUserId();
		}
		if (name.equalsIgnoreCase("userName")) {
			return user.getUserName();
		}
		// An UnauthorizedException from getOffice, or a user without an office, leaves the office
		// placeholders unreplaced.
		try {
			Office office = user.getOffice();
			if (office != null && name.equalsIgnoreCase("officeId")) {
				return office.getOfficeId();
			}
			if (office != null && name.equalsIgnoreCase("officeCode")) {
				return office.getOfficeCode();
			}
			if (office != null && name.equalsIgnoreCase("officeName")) {
				return office.getOfficeName();
			}
		} catch (UnauthorizedException e) {
		}
		return null;
	}
}
