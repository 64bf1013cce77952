/*
 * Starts an embedded Jetty server on a free port with the Center servlet mapped to /console, then
 * drives it with HTTP form posts. Each post sends the command as a URL-encoded form field. Once
 * the server has sent a Set-Cookie header, each later post returns that cookie, so a run of posts
 * shares one servlet session. The test checks that command output and the [LOGIN] marker stay
 * bound to that session.
 */
package soja.console;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import soja.database.DbResource;

/**
 * Web 控制台 (web.xml: soja.console.Center 在 /console)
 */
public class CenterWebTest {

	private static Server server;

	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server pick a free port. The real port is read back from the first
		// connector only after start, so url exists only once start() has run.
		server = new Server(0);
		// SESSIONS gives the context an HTTP session manager, which the test needs to keep the
		// login state between posts.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new Center()), "/console");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/console";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * 以 POST 提交命令, cookie[0] 保存会话
	 */
	private static String post(String command, String[] cookie) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		if (cookie[0] != null)
			con.setRequestProperty("Cookie", cookie[0]);
		try (OutputStream out = con.getOutputStream()) {
			out.write(("command=" + URLEncoder.encode(command, "UTF-8")).getBytes("UTF-8"));
		}
		assertEquals(200, con.getResponseCode());
		if (con.getHeaderField("Set-Cookie") != null)
			cookie[0] = con.getHeaderField("Set-Cookie").split(";")[0];
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	// help, show ver, login system, show database, 无效命令; 登录状态按 HTTP 会话保持
	@Test
	public void commandsAndLoginPerSession() throws Exception {
		String[] session = { null };
		String page = post("help", session);
		assertTrue(page, page.contains("Result for command: help") && page.contains("&nbsp;ver&nbsp;:&nbsp;manager&nbsp;version"));
		assertFalse(page.contains("[LOGIN]"));
		page = post("show ver", session);
		assertTrue(page, page.contains("Version:"));
		page = post("login system wrong", session);
		assertTrue(page, page.contains("Invalid&nbsp;password!") && !page.contains("[LOGIN]"));
		page = post("login system manager", session);
		assertTrue(page, page.contains("Login&nbsp;successfully!") && page.contains("[LOGIN]"));
		// Opens the system connection before show database so the listing has the SYS entry that
		// the next assertion expects.
		DbResource.createSysDbConnection();
		page = post("show database", session);
		assertTrue(page, page.contains("key=SYS,&nbsp;userName=soja"));
		page = post("foo bar", session);
		assertTrue(page, page.contains("is&nbsp;not&nbsp;valid") && page.contains("[LOGIN]"));

		// A fresh holder has no cookie, so this post starts a new session, and that session must
		// not be logged in.
		String[] other = { null };
		page = post("show ver", other);
		assertFalse(page.contains("[LOGIN]"));
	}
}
