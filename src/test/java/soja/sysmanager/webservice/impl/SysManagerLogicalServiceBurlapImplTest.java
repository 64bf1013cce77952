/*
 * Runs the Burlap servlet inside an embedded Jetty server and calls it only through a
 * SysManagerLogicalService client proxy, so every argument, result and exception crosses the wire.
 * start cleans up, boots the server and builds the proxy; stop shuts the server down and then
 * cleans up again. One test checks that a passport request is refused. The other uses an
 * authorization built locally with TestPassports to walk users, roles, menus, properties,
 * messages, alerts, broadcasts and layouts, all named with the "WEB" prefix so that cleanUp can
 * remove them.
 */
package soja.sysmanager.webservice.impl;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.caucho.burlap.client.BurlapProxyFactory;

import soja.base.Permission;
import soja.base.UnauthorizedException;
import soja.database.DbResource;
import soja.database.DbStatement;
import soja.sysmanager.Alert;
import soja.sysmanager.Authorization;
import soja.sysmanager.Broadcast;
import soja.sysmanager.Layout;
import soja.sysmanager.Menu;
import soja.sysmanager.Message;
import soja.sysmanager.MessageBox;
import soja.sysmanager.MessageModual;
import soja.sysmanager.MessageRead;
import soja.sysmanager.Office;
import soja.sysmanager.Role;
import soja.sysmanager.TestPassports;
import soja.sysmanager.User;
import soja.sysmanager.UserNotFoundException;
import soja.sysmanager.webservice.SysManagerLogicalService;

/**
 * Burlap 安全服务 (web.xml: /sysmanager)
 */
public class SysManagerLogicalServiceBurlapImplTest {

	private static Server server;

	private static SysManagerLogicalService service;

	@BeforeClass
	public static void start() throws Exception {
		cleanUp();
		// Port 0 lets the server choose a free port; the real port is read back from the first
		// connector once the server has started.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder holder = new ServletHolder(new SysManagerLogicalServiceBurlapImpl());
		holder.setInitParameter("api-class", SysManagerLogicalService.class.getName());
		context.addServlet(holder, "/sysmanager");
		server.setHandler(context);
		server.start();
		String url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/sysmanager";
		service = (SysManagerLogicalService) new BurlapProxyFactory().create(SysManagerLogicalService.class, url);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		cleanUp();
	}

	private static void cleanUp() throws Exception {
		DbStatement dbs = DbResource.createSysDbConnection().createDbStatement();
		// The broadcasts here are inserted by ADMIN, so TestPassports.cleanUp, which deletes
		// broadcasts by user id, would miss them; they are removed by title instead.
		dbs.setPstmt("Delete From DfcBroadcast Where title Like ?");
		dbs.setString(1, "WEB%");
		dbs.executeUpdate();
		TestPassports.cleanUp("WEB");
	}

	// 具名用户取通行证: 许可检查拒绝, 客户端收到 UnauthorizedException
	@Test
	public void passportOfSeededUserIsRefused() throws Exception {
		try {
			// The refusal raised on the server reaches the client as UnauthorizedException.
			service.getPassport(TestPassports.systemInfo(), "ADMIN", "admin", null, null);
			fail("passport given");
		} catch (UnauthorizedException e) {
		}
	}

	// 许可检查之后(测试中建立的授权): 各类对象经 Burlap 往返
	@Test
	public void securitySystemOverBurlap() throws Exception {
		Authorization a = TestPassports.authorize("ADMIN");
		User admin = service.getUser(a, "ADMIN");
		Office top = service.getOfficeByUser(a, admin);
		assertEquals("01", top.getOfficeId());
		User user = service.createUser(a, "WEBU1", "网页用户", "secret99", top);
		assertTrue(ids(service.getUsersByOffice(a, top)).contains("WEBU1"));
		// Creating WEBU1 leaves exactly one work record that mentions it.
		assertEquals(1, service.getWorkRecords(a, admin, "WEBU1").getRowCount());

		Role role = service.createRole(a, "WEBR1", "网页角色", null, "1");
		service.setRole(a, role, "网页角色二", null, "1");
		assertEquals("网页角色二", service.getRole(a, "WEBR1").getRoleName());
		assertTrue(service.setUserRolePermission(a, user, role, Permission.DATA_RIGHTS));
		// ids joins its entries with commas, so comparing against "WEBR1" asserts that the user
		// has that one role and no other.
		assertEquals("WEBR1", ids(service.getRolesByUser(a, user)));
		Menu menu = service.createMenu(a, "WEBM1", "main", "网页菜单", "01", "URL", "w.jsp", "1F", Permission.READ_RIGHTS);
		assertTrue(service.setRoles(a, menu, new String[] { "WEBR1" }));
		assertEquals("WEBM1", ids(service.getMenus(a, role)));
		assertEquals(Permission.READ_RIGHTS, service.getMenuRolePermissionsByRole(a, role).getPermission("WEBM1"));

		service.setUserProperty(a, user, "webKey", "值");
		assertEquals("值", service.getUserProperties(a, user).getProperty("webKey"));

		Authorization u = TestPassports.authorize("WEBU1");
		// Two messages sent from WEBU1 to itself make the count of new received user messages two.
		for (int i = 0; i < 2; i++)
			service.sendMessage(u, user, service.createMessage(u, MessageModual.USERMSG, user, user, "WEB主题", null, "正文"));
		assertEquals(2, service.getMessageCount(u, user, MessageBox.RECEIVE, MessageModual.USERMSG, MessageRead.NEW));
		List received = service.getMessages(u, user, MessageBox.RECEIVE, MessageModual.ALL);
		assertEquals("WEB主题", ((Message) received.get(1)).getSubject());
		service.insertAlert(a, "WEBA1", 1, "有 $MESSAGES 条", "没有", "$MESSAGES", "m.jsp", "_self");
		// The alert's $MESSAGES placeholder is filled with the message count, which turns "有
		// $MESSAGES 条" into "有 2 条".
		assertTrue(ids(service.getAlerts(u, user)).contains("有 2 条"));
		// 删除先移入废件箱, 再删除才真正删除
		service.deleteMessage(u, user, (Message) received.get(0));
		service.deleteMessage(u, user, (Message) service.getMessages(u, user, MessageBox.RECYCLED, MessageModual.ALL).get(0));
		assertEquals(0, service.getMessages(u, user, MessageBox.RECYCLED, MessageModual.ALL).size());

		// The broadcast and layout titles start with "WEB", so the title patterns in cleanUp
		// remove them.
		service.insertBroadcast(a, admin, "通知", "WEB标题", "内容", null, null, false, true);
		assertTrue(ids(service.getBroadcasts(a)).contains("WEB标题"));
		service.insertLayout(a, "WEB布局", 1, 1, 1, 1, "10%", "10", null, null, true, null);
		assertTrue(ids(service.getLayouts(a)).contains("WEB布局"));

		service.deleteUser(a, user);
		try {
			service.getUser(a, "WEBU1");
			fail("user not deleted");
		} catch (UserNotFoundException e) {
		}
	}

	/**
	 * Joins identifying text from a list with commas: ids for users, roles and menus, the text for
	 * alerts and titles for broadcasts. Any other element is cast to Layout and its title is used.
	 * An empty list gives "".
	 */
	private static String ids(List list) throws Exception {
		StringBuffer ids = new StringBuffer();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object o = it.next();
			ids.append(ids.length() > 0 ? "," : "");
			if (o instanceof User)
				ids.append(((User) o).getUserId());
			else if (o instanceof Role)
				ids.append(((Role) o).getRoleId());
			else if (o instanceof Menu)
				ids.append(((Menu) o).getMenuId());
			else if (o instanceof Alert)
				ids.append(((Alert) o).getAlertText());
			else if (o instanceof Broadcast)
				ids.append(((Broadcast) o).getTitle());
			else
				ids.append(((Layout) o).getTitle());
		}
		return ids.toString();
	}
}
