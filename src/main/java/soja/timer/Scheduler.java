/*
 * Runs a task at each time a Schedule yields, keeping one timer entry at a time. schedule() marks
 * the task as scheduled and calls reschedule. reschedule asks for the next time and arms a
 * one-shot TimerTask that runs the task and then calls reschedule again. A null time cancels the
 * task, and task.lock guards its state between callers and the timer thread.
 */
package soja.timer;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 调度器
 * 
 * 按调度计划(Schedule)的每一次执行时间运行定时任务(SojaTimerTask)
 */
public class Scheduler {
	// 定时器(守护线程, 任务由 SojaTimerTask.cancel() 取消)
	private final Timer timer = new Timer(true);

	/**
	 * 按调度计划启动定时任务
	 * 
	 * @param task
	 *            定时任务
	 * @param schedule
	 *            调度计划
	 */
	public void schedule(SojaTimerTask task, Schedule schedule) {
		synchronized (task.lock) {
			// A task can be started only once; a task that is scheduled or cancelled is rejected.
			if (task.state != SojaTimerTask.VIRGIN)
				throw new IllegalStateException("任务已经启动或取消");
			task.state = SojaTimerTask.SCHEDULED;
			reschedule(task, schedule);
		}
	}

	// 取下一次执行时间, 单次启动
	private void reschedule(final SojaTimerTask task, final Schedule schedule) {
		synchronized (task.lock) {
			// A cancel that arrives while a run is in progress stops the chain here instead of
			// arming another entry.
			if (task.state == SojaTimerTask.CANCELLED)
				return;
			Date time = schedule.next();
			if (time == null) {
				task.cancel();
				return;
			}
			task.timerTask = new TimerTask() {
				public void run() {
					task.run();
					reschedule(task, schedule);
				}
			};
			timer.schedule(task.timerTask, time);
		}
	}
}
