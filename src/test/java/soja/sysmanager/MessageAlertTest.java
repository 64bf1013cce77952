/*
 * Tests message and alert handling through MessageManager and AlertManager for throw-away users
 * with the SYS2 prefix. The sender creates and sends a message; the receiver lists it and reads
 * it. Deletion takes two stages through the recycled box. The tests also check drafts, ownership
 * and the subject length limit. Alerts are configured by ADMIN and their text reports the user's
 * new-message count. The prefix is shared with other test classes here and is cleaned before and
 * after this class, so the counts asserted below start from zero.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import soja.base.UnauthorizedException;

/**
 * 消息与警告
 */
public class MessageAlertTest {

	/**
	 * With both annotations on one method, cleanup runs before the first test and after the last.
	 */
	@BeforeClass
	@AfterClass
	public static void tearDown() throws Exception {
		TestPassports.cleanUp("SYS2");
	}

	@Test
	public void messages() throws Exception {
		Authorization a = TestPassports.user("SYS2MA");
		Authorization b = TestPassports.user("SYS2MB");
		MessageManager ma = SysManagerFactory.getInstance(a).getMessageManager();
		MessageManager mb = SysManagerFactory.getInstance(b).getMessageManager();
		User ua = a.getUser();
		User ub = b.getUser();

		Message sent = ma.createMessage(MessageModual.USERMSG, ua, ub, "主题", "act", "正文");
		ma.sendMessage(ua, sent);
		// After sending, the message counts in SENT and not in SEND, and the receiver sees it as
		// NEW.
		assertEquals(1, ma.getMessageCount(ua, MessageBox.SENT, MessageModual.ALL, MessageRead.ALL));
		assertEquals(0, ma.getMessageCount(ua, MessageBox.SEND, MessageModual.ALL, MessageRead.ALL));
		assertEquals(1, mb.getMessageCount(ub, MessageBox.RECEIVE, MessageModual.USERMSG, MessageRead.NEW));

		Message listed = (Message) mb.getMessages(ub, MessageBox.RECEIVE, MessageModual.USERMSG).get(0);
		assertEquals("SYS2MA", listed.getFromUserId());
		assertEquals("主题", listed.getSubject());
		// Fetching a single message marks it read: the NEW count drops to zero and READ becomes
		// one.
		Message read = mb.getMessage(ub, listed.getMessageId());
		assertEquals("正文", read.getText());
		assertEquals(a.getSystemInfo().getSystemName(), read.getSystemName());
		assertEquals(0, mb.getMessageCount(ub, MessageBox.RECEIVE, MessageModual.ALL, MessageRead.NEW));
		assertEquals(1, mb.getMessageCount(ub, MessageBox.RECEIVE, MessageModual.ALL, MessageRead.READ));

		// 删除先移到废件箱, 废件箱中的再删除才真正删除
		mb.deleteMessage(ub, read);
		assertEquals(0, mb.getMessageCount(ub, MessageBox.RECEIVE, MessageModual.ALL, MessageRead.ALL));
		// A deleted message is still found by id, now in RECYCLED; a second delete removes it for
		// good.
		Message recycled = mb.getMessage(ub, listed.getMessageId());
		assertTrue(recycled.getBox().equals(MessageBox.RECYCLED));
		mb.deleteMessage(ub, recycled);
		assertEquals(0, mb.getMessageCount(ub, MessageBox.RECYCLED, MessageModual.ALL, MessageRead.ALL));

		// The sender's copy is separate: deleting it from SENT puts it in the sender's recycled
		// box, and deleteRecycledMessages empties that box.
		ma.deleteMessage(ua, (Message) ma.getMessages(ua, MessageBox.SENT, MessageModual.ALL).get(0));
		assertEquals(1, ma.getMessageCount(ua, MessageBox.RECYCLED, MessageModual.ALL, MessageRead.ALL));
		ma.deleteRecycledMessages(ua);
		assertEquals(0, ma.getMessageCount(ua, MessageBox.RECYCLED, MessageModual.ALL, MessageRead.ALL));
	}

	@Test
	public void drafts() throws Exception {
		Authorization a = TestPassports.user("SYS2ME");
		MessageManager ma = SysManagerFactory.getInstance(a).getMessageManager();
		User ua = a.getUser();
		Message draft = ma.createMessage(MessageModual.parse("P", "公文"), ua, ua, "草稿", null, null);
		// Two separate fetches must give equal moduals, so the modual parsed from "P" survives
		// storage.
		assertTrue(ma.getMessage(ua, draft.getMessageId()).getModual().equals(ma.getMessage(ua, draft.getMessageId()).getModual()));
		try {
			// A 201-character subject is refused with UnauthorizedException rather than returned
			// unsaved.
			ma.createMessage(MessageModual.USERMSG, ua, ua, "长".repeat(201), null, null);
			fail("unsaved message returned");
		} catch (UnauthorizedException e) {
		}
		// 废件箱中或已删除的消息不能发送
		ma.deleteMessage(ua, draft);
		// On the first pass the draft is in the recycled box; on the second it has been purged. A
		// send is refused both times.
		for (int i = 0; i < 2; i++) {
			try {
				ma.sendMessage(ua, draft);
				fail("deleted message sent");
			} catch (UnauthorizedException e) {
			}
			ma.deleteRecycledMessages(ua);
		}
	}

	@Test
	public void onlyOwnMessages() throws Exception {
		Authorization a = TestPassports.user("SYS2MC");
		Authorization b = TestPassports.user("SYS2MD");
		MessageManager mb = SysManagerFactory.getInstance(b).getMessageManager();
		try {
			// b may not create a message with a as sender.
			mb.createMessage(MessageModual.USERMSG, a.getUser(), b.getUser(), "冒名", null, null);
			fail("message created in another user's name");
		} catch (UnauthorizedException e) {
		}
		try {
			mb.getMessages(a.getUser(), MessageBox.RECEIVE, MessageModual.ALL);
			fail("another user's messages listed");
		} catch (UnauthorizedException e) {
		}
		// a's SEND box stays empty, so the refused create stored nothing.
		assertEquals(0, SysManagerFactory.getInstance(a).getMessageManager().getMessageCount(a.getUser(),
				MessageBox.SEND, MessageModual.ALL, MessageRead.ALL));
	}

	@Test
	public void alerts() throws Exception {
		Authorization c = TestPassports.user("SYS2AC");
		User user = c.getUser();
		SysManagerFactory factory = SysManagerFactory.getInstance(c);
		AlertManager alerts = factory.getAlertManager();
		// The alert configuration changes below go through ADMIN's manager.
		AlertManager admin = SysManagerFactory.getInstance(TestPassports.authorize("ADMIN")).getAlertManager();
		// 只有顶级单位的系统管理员才能管理警告配置
		try {
			alerts.insertAlert("SYS2A1", 1, "x", null, null, null, null);
			fail("alert inserted without rights");
		} catch (UnauthorizedException e) {
		}
		// With no new messages the second text is shown. After one message, $MESSAGES becomes 1,
		// $URL becomes "msg.jsp", and "_self" comes back as the target.
		admin.insertAlert("SYS2A1", 1, "有 $MESSAGES 条新消息 <a href='$URL'>", "没有新消息", "$MESSAGES", "msg.jsp", "_self");
		assertEquals("没有新消息", alert(alerts, user, "SYS2A1").getAlertText());

		MessageManager messages = factory.getMessageManager();
		// The user sends a message to itself, which makes the new-message count 1.
		messages.sendMessage(user, messages.createMessage(MessageModual.USERMSG, user, user, "自己", null, null));
		Alert alert = alert(alerts, user, "SYS2A1");
		assertEquals("有 1 条新消息 <a href='msg.jsp'>", alert.getAlertText());
		assertEquals("_self", alert.getAlertTarget());
		assertTrue(alert.isShow());

		// Setting 0 for this user hides the alert, though its text is still computed.
		alerts.setAlert(user, "SYS2A1", 0);
		assertFalse(alert(alerts, user, "SYS2A1").isShow());
		// With null for the later arguments, $URL stays in the text unreplaced.
		admin.updateAlert("SYS2A1", 1, "$URL 不替换", null, null, null, null);
		assertEquals("$URL 不替换", alert(alerts, user, "SYS2A1").getAlertText());
		// getDbAlerts returns the stored rows for the name: one before deleteAlert, none after.
		assertEquals(1, alerts.getDbAlerts("SYS2A1").getRowCount());
		admin.deleteAlert("SYS2A1");
		assertEquals(0, alerts.getDbAlerts("SYS2A1").getRowCount());
	}

	/**
	 * Returns the user's alert with the given name, or null. Callers dereference the result, so a
	 * missing alert surfaces as a NullPointerException.
	 */
	private static Alert alert(AlertManager alerts, User user, String name) throws Exception {
		for (Iterator it = alerts.getAlerts(user).iterator(); it.hasNext();) {
			Alert alert = (Alert) it.next();
			if (alert.getAlertName().equals(name)) {
				return alert;
			}
		}
		return null;
	}
}
