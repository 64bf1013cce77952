/*
 * Checks how PeriodSchedule and DailySchedule compute their next run time, whether built from
 * direct arguments or from a map of string settings. Period cases are measured against the current
 * clock and run under a ten-second timeout, while daily cases use fixed dates parsed with F in the
 * local time zone.
 */
package soja.timer.schedule;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import soja.timer.ScheduleErrorException;

public class ScheduleTest {

	private static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 从开始时间按周期累加到晚于当前时间(按时运行后不在同一时刻重复运行); 周期按 DateUtils.parseMilliSecond 读取
	@Test(timeout = 10000)
	public void periodNextIsFirstStartPlusPeriodsAfterNow() {
		long now = System.currentTimeMillis();
		// Start 90 minutes ago with a 3600-second period: start+1h is 30 minutes ago and is
		// skipped, start+2h is 30 minutes ahead and is returned.
		PeriodSchedule schedule = new PeriodSchedule(new Date(now - 90 * 60000L), 3600);
		Date next = schedule.next();
		assertEquals(now - 90 * 60000L + 2 * 3600000L, next.getTime());
		assertEquals(next, schedule.next());
		long start = System.currentTimeMillis();
		// The start equals the clock reading taken just before, so it is not later than now and
		// one 60-second period is added.
		assertEquals(start + 60000L, new PeriodSchedule(new Date(start), 60).next().getTime());

		// 配置: 当天 start 时刻开始, 周期 1d
		Map config = new HashMap();
		config.put("start", "12:30:00");
		config.put("period", "1d");
		// Expected first run is today at 12:30, moved to tomorrow if that moment has already
		// passed.
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.HOUR_OF_DAY, 12);
		expected.set(Calendar.MINUTE, 30);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		if (expected.getTime().getTime() < System.currentTimeMillis())
			expected.add(Calendar.DATE, 1);
		assertEquals(expected.getTime(), new PeriodSchedule(config).next());
		// 25 天以上的周期不溢出
		config.put("period", "30d");
		// 30 days is 2,592,000,000 ms, above the int maximum of 2,147,483,647; if today's 12:30
		// had passed, the run is 30 days after it, which is tomorrow plus 29 days.
		if (expected.get(Calendar.DATE) != Calendar.getInstance().get(Calendar.DATE))
			expected.add(Calendar.DATE, 29);
		assertEquals(expected.getTime(), new PeriodSchedule(config).next());
		// 不足一秒的周期不被接受(否则 next() 不停地循环)
		config.put("period", "500ms");
		try {
			new PeriodSchedule(config);
			fail();
		} catch (RuntimeException e) {
		}
	}

	// 第一次为当天(或次日)的指定时刻, 之后每次加一天; 缺少 hour 或日期错误抛 ScheduleErrorException
	@Test
	public void dailyNextAndConfigErrors() throws Exception {
		Date ten = F.parse("2024-03-10 10:00:00");
		// At 10:00, 14:00 is still ahead the same day; each later call adds one day.
		DailySchedule afternoon = new DailySchedule(14, 0, 0, ten);
		assertEquals(F.parse("2024-03-10 14:00:00"), afternoon.next());
		assertEquals(F.parse("2024-03-11 14:00:00"), afternoon.next());
		// 08:30 has already passed at 10:00, so the first run is the next day.
		assertEquals(F.parse("2024-03-11 08:30:00"), new DailySchedule(8, 30, 0, ten).next());

		Map config = new HashMap();
		// Without an "hour" entry the config is rejected.
		config.put("minute", "0");
		config.put("second", "0");
		try {
			new DailySchedule(config);
			fail();
		} catch (ScheduleErrorException e) {
		}
		config.put("hour", "6");
		config.put("date", "no date");
		try {
			new DailySchedule(config);
			fail();
		} catch (ScheduleErrorException e) {
		}
		config.put("date", "2024-03-10");
		// With a valid date the first run is 06:00 on that date, even though that moment lies in
		// the past.
		assertEquals(F.parse("2024-03-10 06:00:00"), new DailySchedule(config).next());
	}
}
