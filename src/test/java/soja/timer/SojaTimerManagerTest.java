/*
 * Tests timers two ways. One test writes a config file that SojaContextListener reads when it
 * starts inside an embedded Jetty context. The other schedules tasks directly through Scheduler
 * with hand-written schedules. waitFor polls a counter until it reaches a target, and each test
 * asserts afterwards, because waitFor itself never fails.
 */
package soja.timer;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import soja.base.SojaContextListener;
import soja.base.SojaProperties;

public class SojaTimerManagerTest {

	/**
	 * Waits through at most 100 sleeps of 100 ms, about ten seconds, and returns as soon as count
	 * reaches n.
	 */
	private static void waitFor(AtomicInteger count, int n) throws InterruptedException {
		for (int i = 0; i < 100 && count.get() < n; i++)
			Thread.sleep(100);
	}

	// 应用启动时(SojaContextListener) <systemId>_timer.xml 中的 Timer 开始运行, 应用停止时停止; 无法产生的 Timer 被跳过
	@Test
	public void timersFromConfigFileRunWhileApplicationRuns() throws Exception {
		File file = new File(SojaProperties.getFileNameWithPath(SojaProperties.getSystemId() + "_timer.xml"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Of the three entries, noTask names a class that does not exist and noHour lacks the
			// hour a daily schedule needs. Only count is expected to run, once a second.
			out.write(("<soja><log><level>INFO</level></log><timer>"
					+ "<noTask timerTask=\"soja.timer.NoSuchTask\" schedule=\"soja.timer.schedule.PeriodSchedule\" period=\"1s\"/>"
					+ "<noHour timerTask=\"soja.timer.CountTimerTask\" schedule=\"soja.timer.schedule.DailySchedule\" minute=\"0\" second=\"0\"/>"
					+ "<count timerTask=\"soja.timer.CountTimerTask\" schedule=\"soja.timer.schedule.PeriodSchedule\" period=\"1s\"/>"
					+ "</timer></soja>").getBytes("UTF-8"));
		}
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addEventListener(new SojaContextListener());
		server.setHandler(context);
		try {
			server.start();
			waitFor(CountTimerTask.runs, 2);
			assertTrue(CountTimerTask.runs.get() >= 2);
		} finally {
			server.stop();
			file.delete();
		}
		// The count is sampled after stop, and an unchanged value after a 1.5 s wait shows that
		// the timer stopped with the application.
		int runs = CountTimerTask.runs.get();
		Thread.sleep(1500);
		assertEquals(runs, CountTimerTask.runs.get());
	}

	// 取消任务: 只有已启动的任务取消时返回 true, 取消后不再运行也不能再启动; 计划返回 null 则不运行
	@Test
	public void cancelStopsTaskAndSchedulingRules() throws Exception {
		final AtomicInteger count = new AtomicInteger();
		SojaTimerTask task = new SojaTimerTask() {
			public String getName() { return "t"; }
			public void run() { count.incrementAndGet(); }
		};
		final Date first = new Date(System.currentTimeMillis() + 50);
		final Date[] last = { null };
		Scheduler scheduler = new Scheduler();
		// The schedule returns first on its first call and now plus 20 ms on every later call. The
		// one-element array holds the last answer because a lambda may only capture effectively
		// final locals.
		scheduler.schedule(task, () -> last[0] = (last[0] == null ? first : new Date(System.currentTimeMillis() + 20)));
		assertEquals(first.getTime(), task.scheduledExecutionTime());
		waitFor(count, 3);
		assertTrue(task.cancel());
		assertFalse(task.cancel());
		int runs = count.get();
		Thread.sleep(200);
		assertEquals(runs, count.get());
		try {
			scheduler.schedule(task, () -> new Date());
			fail();
		} catch (IllegalStateException e) {
		}

		SojaTimerTask never = new SojaTimerTask() {
			public String getName() { return "n"; }
			public void run() { count.incrementAndGet(); }
		};
		scheduler.schedule(never, () -> null);
		assertFalse(never.cancel());
		assertEquals(0, never.scheduledExecutionTime());
	}
}
