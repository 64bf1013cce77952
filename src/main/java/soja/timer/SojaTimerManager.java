/*
 * Reads a per-system timer configuration file when the servlet starts. For each configured timer
 * it builds a SojaTimerTask through its no-argument constructor and a Schedule through its Map
 * constructor, and both receive the same attribute map of that timer entry. It then hands the pair
 * to one shared Scheduler and keeps the scheduled tasks in a list, which destroyed walks to cancel
 * each of them. If any step fails for one timer entry, that entry is logged and skipped, and the
 * other entries are still processed.
 */
package soja.timer;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;

import soja.base.DateUtils;
import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.base.SojaManager;
import soja.base.SojaProperties;
import soja.base.StringUtils;

/**
 * <p>
 * 定时器总管(SojaManager)
 * </p>
 * <p>
 * 针对系统中所有的定时任务(TimerTask)
 * </p>
 */
public class SojaTimerManager implements SojaManager {
	//定时任务列表
	private Vector lv_TimerTasks = new Vector();

	// 定时器(timer)
	private final Scheduler scheduler = new Scheduler();

	// 日志输出级别
	private SojaLevel logLevel = SojaLevel.FINER;

	/**
	 * 初始化定时器总管
	 */
	public void initialized(ServletContext servletContext) {
		String ls_SystemId = SojaProperties.getSystemId();
		String ls_ConfigFile = ls_SystemId + "_timer.xml";

		// for local
		if (!StringUtils.isEmpty(SojaProperties.getLocalName())) {
			// A local name selects a file named from both the system id and the local name, but
			// only when that file exists; otherwise the system-wide file stays chosen.
			String ls_LocalConfigFile = ls_SystemId + "_"
					+ SojaProperties.getLocalName() + "_timer.xml";
			if (SojaProperties.getFileExists(ls_LocalConfigFile))
				ls_ConfigFile = ls_LocalConfigFile;
		}

		// Without a config file nothing is scheduled and the task list stays empty, so a later
		// destroyed call has nothing to cancel.
		if (!SojaProperties.getFileExists(ls_ConfigFile)) {
			// 配置为空
			SojaLog.log(SojaLevel.INFO,
					"[Soja-Timer] 因无适合配置文件停止. (Halt cause of no config file!)");
			return;
		}

		// 启动
		SojaLog.log(SojaLevel.INFO, "[Soja-Timer] 启动! (Start!) configFile: "
				+ ls_ConfigFile);

		// 日志输出级别
		String ls_LogLevel = SojaProperties.getFileProperty(ls_ConfigFile,
				"log.level");
		// The parsed level is given to each task created below and also used for this manager's
		// start and cancel messages; without the property it stays FINER.
		if (!StringUtils.isEmpty(ls_LogLevel))
			logLevel = SojaLevel.parse(ls_LogLevel);

		// 启动所有Timer
		String[] ls_Timer = SojaProperties.getChildrenProperties(ls_ConfigFile,
				"timer");
		if (ls_Timer != null && ls_Timer.length != 0) {
			for (int i = 0; i < ls_Timer.length; i++) {
				String ls_TimerTask = SojaProperties.getFileAttributeValue(
						ls_ConfigFile, "timer." + ls_Timer[i], "timerTask");
				String ls_Schedule = SojaProperties.getFileAttributeValue(
						ls_ConfigFile, "timer." + ls_Timer[i], "schedule");
				Map config = SojaProperties.getAttributes(ls_ConfigFile,
						"timer." + ls_Timer[i]);
				// The entry's own name goes into the map that both the task and the schedule
				// receive, so either can read it under the key timer; this happens even for
				// entries skipped just below.
				config.put("timer", ls_Timer[i]);
				if (StringUtils.isEmpty(ls_TimerTask)) {
					SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] "
							+ ls_Timer[i] + " 没设置 timerTask");
					continue;
				}

				if (StringUtils.isEmpty(ls_Schedule)) {
					SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] "
							+ ls_Timer[i] + " 没设置 schedule");
					continue;
				}

				// 开始产生Timer任务(SojaTimerTask实现类)
				Object lo_TimerTask = null;
				try {
					// The class needs an accessible no-argument constructor; any failure to load
					// or create it skips only this timer.
					lo_TimerTask = Class.forName(ls_TimerTask).newInstance();
				} catch (Exception e) {
					//产生任务失败
					SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
							+ " 产生任务失败(" + "timerTask: " + ls_TimerTask
							+ ")");
					SojaLog.log(SojaLevel.WARNING, e);
					continue;
				}
				if (!(lo_TimerTask instanceof SojaTimerTask)) {
					//任务不是SojaTimerTask的子类
					SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
							+ " 产生任务失败(" + "timerTask: " + ls_TimerTask
							+ ", 不是一个 SojaTimerTask 的子类)");
					continue;
				}
				((SojaTimerTask) lo_TimerTask).setLogLevel(logLevel);
				((SojaTimerTask) lo_TimerTask).setConfig(config);

				// 开始产生计划任务(Schedule实现类)
				Object lo_Schedule = null;
				try {
					Class scheduleClass = Class.forName(ls_Schedule);
					// Only a public constructor taking a Map is found here, and it receives the
					// timer's attribute map. An exception thrown inside that constructor, such as
					// a missing setting, reaches the catch below and skips this timer.
					Constructor constructor = scheduleClass
							.getConstructor(new Class[] { Map.class });
					if (constructor == null) {
						SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] "
								+ ls_Timer[i] + " 产生计划失败(" + "schedule: "
								+ ls_Schedule + " 不支持 Map 参数)");
						continue;
					}
					lo_Schedule = constructor.newInstance(new Object[] { config });
				} catch (Exception e) {
					//产生计划失败
					SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
							+ " 产生计划失败(" + "schedule: " + ls_Schedule + ")");
					SojaLog.log(SojaLevel.WARNING, e);
					continue;
				}

				if (!(lo_Schedule instanceof Schedule)) {
					//计划不是Schedule的子类
					SojaLog.log(SojaLevel.WARNING, "[Soja-Timer] " + ls_Timer[i]
							+ " 产生计划失败(" + "schedule: " + ls_Schedule
							+ ", 不是一个 Schedule 的子类)");
					continue;
				}

				//可以启动
				scheduler.schedule((SojaTimerTask) lo_TimerTask,
						(Schedule) lo_Schedule);

				//启动成功
				SojaLog.log(logLevel, "[Soja-Timer] 启动: "
						+ ((SojaTimerTask) lo_TimerTask).getName() + "," + "("
						+ ls_Timer[i] + ") 成功, 最近运行: "
						+ DateUtils.formatDate(new Date(
								((SojaTimerTask) lo_TimerTask)
										.scheduledExecutionTime()),
								"yyyy-MM-dd HH:mm:ss"));

				//添加进列表中
				lv_TimerTasks.add(lo_TimerTask);
			}
		} else {
			//没有配置定时器
			SojaLog.log(SojaLevel.INFO, "[Soja-Timer] 没有设置 Timer 或者设置不正确");
		}
	}

	/**
	 * 销毁定时器总管
	 * 
	 * 取消所有正在运行的Timer
	 */
	public void destroyed(ServletContext servletContext) {
		//取消所有定时器
		Iterator lit_TimerTasks = lv_TimerTasks.iterator();
		while (lit_TimerTasks.hasNext()) {
			// Only tasks that reached the scheduler were added to this list, so entries skipped
			// during start are never cancelled here.
			SojaTimerTask st = (SojaTimerTask) lit_TimerTasks.next();
			SojaLog.log(logLevel, "[Soja-Timer] 取消: " + st.getName());
			st.cancel();
		}
	}
}
