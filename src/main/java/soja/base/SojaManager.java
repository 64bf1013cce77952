/*
 * Lifecycle hooks called with the ServletContext when the web application starts and stops.
 */
package soja.base;

import javax.servlet.ServletContext;

/**
 * 随 Web 应用启动及停止的管理器
 */
public interface SojaManager {
	void initialized(ServletContext servletContext);

	void destroyed(ServletContext servletContext);
}
