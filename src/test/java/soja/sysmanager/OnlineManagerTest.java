/*
 * Tests OnlineManager's register, unregister and listing. Entries idle too long are left out of
 * the list, and registering an existing key replaces the entry. Listing must not fail while
 * another thread keeps changing the entries.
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
		// This entry has been idle for six minutes, and the test expects it to be dropped from the
		// list.
		onlines.register("s2", online(6 * 60 * 1000L, "b.jsp"));
		// The same key "s1" replaces the first entry, so the listed trace is c.jsp.
		onlines.register("s1", online(0, "c.jsp"));

		List list = onlines.getOnlines();
		assertEquals(1, list.size());
		assertEquals("c.jsp", ((Online) list.get(0)).getTrace());
		onlines.unregister("s1");
		assertTrue(onlines.getOnlines().isEmpty());
	}

	@Test
	public void listWhileOthersRegister() throws Exception {
		OnlineManager onlines = new OnlineManager();
		for (int i = 0; i < 1000; i++) {
			onlines.register("s" + i, online(0, "a.jsp"));
		}
		// This thread registers and unregisters keys t0 to t49 while the main thread lists. An
		// exception from getOnlines ends the test.
		Thread other = new Thread(() -> {
			for (int i = 0; i < 100000; i++) {
				onlines.register("t" + i % 50, online(0, "b.jsp"));
				onlines.unregister("t" + (i + 25) % 50);
			}
		});
		other.start();
		while (other.isAlive()) {
			onlines.getOnlines();
		}
		other.join();
	}

	/**
	 * The idle time is subtracted from now to give the active time.
	 */
	private static Online online(long idle, String trace) {
		Online online = new Online();
		online.setActiveTime(new Date(System.currentTimeMillis() - idle));
		online.setTrace(trace);
		return online;
	}
}
