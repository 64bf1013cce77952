package soja.timer;

import java.util.Map;
import java.util.TimerTask;

import soja.base.SojaLevel;

/**
 * <p>
 * <b>SojaTimerTask</b> 是所有定时任务的抽象类
 * </p>
 */
public abstract class SojaTimerTask implements Runnable {

	protected SojaTimerTask() {
		super();
	}

	/**
	 * 设置日志输出级别
	 * 
	 * @param logLevel
	 *            日志输出级别
	 */
	protected void setLogLevel(SojaLevel logLevel) {
		this.logLevel = logLevel;
	}

	/**
	 * 取得日志输出级别
	 * 
	 * @return 日志输出级别
	 */
	protected SojaLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * 取得Timer名称
	 * 
	 * @return Timer名称
	 */
	public abstract String getName();

	/**
	 * <p>
	 * 显示调用该抽象类时.需要运行的内容
	 * </p>
	 * 这些内容在这里定义以后,有Timer不断启动该任务的execution(运行)
	 */
	public abstract void run();

	/**
	 * 取消正在运行的Timer
	 * 
	 * @return : true - 表示成功取消
	 */
	public boolean cancel() {
		// The underlying TimerTask is cancelled if one is attached. The result is true only when
		// the state was SCHEDULED. The state always becomes CANCELLED, so a second call returns
		// false.
		synchronized (lock) {
			if (timerTask != null)
				timerTask.cancel();
			boolean result = (state == SCHEDULED);
			state = CANCELLED;
			return result;
		}
	}

	/**
	 * 取得最近执行该定时任务的时间
	 */
	public long scheduledExecutionTime() {
		synchronized (lock) {
			// Returns 0 while no TimerTask is attached.
			return (timerTask == null ? 0 : timerTask.scheduledExecutionTime());
		}
	}

	/**
	 * 设置配置参数
	 * 
	 * @param config
	 *            : 配置参数
	 */
	public void setConfig(Map config) {
		this.config = config;
	}

	/**
	 * 取得配置参数
	 * 
	 * @return : 配置参数
	 */
	public Map getConfig() {
		return this.config;
	}

	// 同步锁
	final Object lock = new Object();

	// 任务状态
	int state = VIRGIN;

	/**
	 * cancel() moves any of these states to CANCELLED.
	 */
	static final int VIRGIN = 0;

	static final int SCHEDULED = 1;

	static final int CANCELLED = 2;

	// 日志输出级别
	protected SojaLevel logLevel = SojaLevel.FINER;

	//定时器
	TimerTask timerTask;

	// Timer配置信息
	private Map config = null;
}
