/*
 * Tests OnlineManager alone: registering an Online under a session key, replacing it under the
 * same key, leaving idle entries out of getOnlines, and removing by key.
 */
package soja.sysmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * 在线用户
 */
public class OnlineManagerTest {

	@Test
	public void idleOnlinesAreDropped() {
		OnlineManager onlines = new OnlineManager();
		onlines.register("s1", online(0, "a.jsp"));
		// s2's last activity was 6*60*1000 = 360000 ms ago, and it is not listed.
		onlines.register("s2", online(6 * 60 * 1000L, "b.jsp"));
		// Registering s1 again replaces its first entry, so only "c.jsp" is listed.
		onlines.register("s1", online(0, "c.jsp"));

		List list = onlines.getOnlines();
		assertEquals(1, list.size());
		assertEquals("c.jsp", ((Online) list.get(0)).getTrace());
		onlines.unregister("s1");
		assertTrue(onlines.getOnlines().isEmpty());
	}

	/**
	 * Sets the active time idle milliseconds before now.
	 */
	private static Online online(long idle, String trace) {
		Online online = new Online();
		online.setActiveTime(new Date(System.currentTimeMillis() - idle));
		online.setTrace(trace);
		return online;
	}
}
