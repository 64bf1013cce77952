/*
 * Produces the run times of a once-a-day timer. Init places the calendar on the last occurrence of
 * the given hour, minute and second strictly before a start moment. Each call to next then moves
 * the calendar forward one day and returns it, whatever the current time is.
 */
package soja.timer.schedule;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import soja.base.DateUtils;
import soja.base.StringUtils;
import soja.timer.Schedule;
import soja.timer.ScheduleErrorException;

/**
 * 按天调度
 * 
 */
public class DailySchedule implements Schedule {
	// 调度日历
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * 构造一个按天调度计划
	 * 
	 * @param hourOfDay
	 *            : 小时 0..23
	 * @param minute
	 *            : 分钟 0..59
	 * @param second
	 *            : 秒钟 0..59
	 */
	public DailySchedule(int hourOfDay, int minute, int second) {
		this(hourOfDay, minute, second, new Date());
	}

	/**
	 * 构造一个按天调度计划
	 * 
	 * @param hourOfDay
	 *            : 小时 0..23
	 * @param minute
	 *            : 分钟 0..59
	 * @param second
	 *            : 秒钟 0..59
	 * @param date
	 *            : 开始日期
	 */
	public DailySchedule(int hourOfDay, int minute, int second, Date date) {
		init(hourOfDay, minute, second, date);
	}

	/**
	 * 构造一个按天调度计划
	 * 
	 * @param config
	 *            : 参数{hour,minute,second[,date]}
	 * @throws ScheduleErrorException
	 */
	public DailySchedule(Map config) throws ScheduleErrorException {
		super();
		try {
			//日期（yyyy-MM-dd）
			Date date = new Date();
			// A missing or empty date keeps the start at construction time. Hour, minute and
			// second are required, and a non-numeric value throws NumberFormatException, which is
			// not caught here.
			String ls_Date = (config == null ? null : (String) config
					.get("date"));
			if (!StringUtils.isEmpty(ls_Date))
				date = DateUtils.parseUtilDate(ls_Date);

			//小时（0-23）
			String ls_Hour = (config == null ? null : (String) config
					.get("hour"));
			if (StringUtils.isEmpty(ls_Hour))
				throw new ScheduleErrorException("无效的 hour 参数");
			int li_Hour = Integer.parseInt(ls_Hour);

			//分钟（0-59）
			String ls_Minute = (config == null ? null : (String) config
					.get("minute"));
			if (StringUtils.isEmpty(ls_Minute))
				throw new ScheduleErrorException("无效的 minute 参数");
			int li_Minute = Integer.parseInt(ls_Minute);

			//秒（0-59）
			String ls_Second = (config == null ? null : (String) config
					.get("second"));
			if (StringUtils.isEmpty(ls_Second))
				throw new ScheduleErrorException("无效的 second 参数");
			int li_Second = Integer.parseInt(ls_Second);

			init(li_Hour, li_Minute, li_Second, date);
		} catch (ParseException pe) {
			throw new ScheduleErrorException(pe);
		}
	}

	/**
	 * 取得下一次计划执行时间
	 * 
	 * @return 下一次计划执行时间
	 */
	public Date next() {
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}

	/**
	 * 初始化
	 * 
	 * @param hourOfDay
	 *            : 小时 0..23
	 * @param minute
	 *            : 分钟 0..59
	 * @param second
	 *            : 秒钟 0..59
	 * @param date
	 *            : 日期
	 */
	private void init(int hourOfDay, int minute, int second, Date date) {
		// Example with a start of 10:00: for 08:00 the calendar stays at 08:00 that day, so the
		// first next gives 08:00 on the following day. For 12:00 the time is not before the start,
		// so it moves back to 12:00 the previous day, and the first next gives 12:00 on the start
		// day.
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		//如果时间不早于date（当前时间），那么需要前一天作为第一次运行时间
		if (!calendar.getTime().before(date))
			calendar.add(Calendar.DATE, -1);
	}
}
