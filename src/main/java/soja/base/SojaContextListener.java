/*
 * Starts the timer manager when the web application starts; on shutdown it stops the timers and
 * then destroys the logger manager.
 */
package soja.base;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import soja.timer.SojaTimerManager;

/**
 * 随Web应用启动/停止 SojaManager (在 web.xml 中注册)
 */
public class SojaContextListener implements ServletContextListener {
	// 定时器总管
	private final SojaManager timerManager = new SojaTimerManager();

	public void contextInitialized(ServletContextEvent event) {
		timerManager.initialized(event.getServletContext());
	}

	public void contextDestroyed(ServletContextEvent event) {
		timerManager.destroyed(event.getServletContext());
		// Runs after the timers stop, so anything logged while they shut down still reaches the
		// logger manager before it is destroyed.
		SojaLog.getLoggerManager().destroyed(event.getServletContext());
	}
}
