package soja.timer.schedule;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.StringUtils;
import soja.timer.Schedule;

/**
 * <p>
 * 周期性的调度，从固定的时间开始，按每个周期进行调度
 * </p>
 */
public class PeriodSchedule implements Schedule {
	// 调度周期（秒为单位）
	int periodSecond = 3600;

	// 调度日历
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * 构造一个周期性的调度计划
	 * 
	 * @param periodSecond
	 *            : 调度周期
	 */
	public PeriodSchedule(int periodSecond) {
		this(new Date(), periodSecond);
	}

	/**
	 * 构造一个周期性的调度计划
	 * 
	 * @param time
	 *            : 开始时间
	 * @param periodSecond
	 *            : 调度周期
	 */
	public PeriodSchedule(Date time, int periodSecond) {
		// A zero or negative period would make next() loop forever.
		if (periodSecond <= 0)
			throw new RuntimeException("定时器周期(period)必须大于0");
		calendar.setTime(time);
		this.periodSecond = periodSecond;
	}

	/**
	 * 构造一个周期性的调度计划
	 * 
	 * @param config
	 *            : 参数{date/start,period}
	 */
	public PeriodSchedule(Map config) {
		super();
		try {
			//开始时间
			String ls_Date = (config == null ? null : (String) config
					.get("date"));
			// "start" is read only when "date" is absent, not when it is empty.
			if (ls_Date == null)
				ls_Date = (config == null ? null : (String) config.get("start"));
			if (!StringUtils.isEmpty(ls_Date)) {
				//yyyy-MM-dd HH:mm:ss
				ls_Date = DateUtils.formatDate(new Date(), "yyyy-MM-dd") + " "
						+ StringUtils.trim(ls_Date);
				calendar.setTime(DateUtils
						.parseUtilDate(ls_Date, "yyyy-MM-dd HH:mm:ss"));
			}

			//计划执行周期
			String ls_Period = (config == null ? null : (String) config
					.get("period"));
			// Milliseconds become whole seconds, e.g. 1500 gives 1. A period under one second (or
			// unreadable, read as 0) would make next() loop forever.
			if (!StringUtils.isEmpty(ls_Period))
				periodSecond = (int) (DateUtils.parseMilliSecond(ls_Period) / 1000);
			if (periodSecond <= 0)
				throw new RuntimeException("定时器周期(period)必须大于0");
		} catch (ParseException pe) {
			// On a parse error the defaults remain: start at construction time, period 3600
			// seconds.
			SojaLog.log(SojaLevel.WARNING, pe);
		}
	}

	/**
	 * <p>
	 * 在当前时间的基础上，推算调度计划的下一次执行时间
	 * </p>
	 * 算法说明：
	 * <ul>
	 * <li>首先确定几个标准变量：start起始时间（初始化设置），current当前时间，period调度周期。</li>
	 * <li>其次从start开始按period逐次累加，直到晚于current。</li>
	 * </ul>
	 * 
	 * @return 下一次计划执行时间
	 */
	public Date next() {
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		// Example: start 08:00, period 3600, now 10:30 gives 11:00. The calendar keeps that value,
		// so later calls continue from it. A start that is after now is returned unchanged.
		while (!calendar.after(now)) {
			calendar.add(Calendar.SECOND, periodSecond);
		}
		return calendar.getTime();
	}
}
