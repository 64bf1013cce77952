/*
 * Timer task whose run only increments a static counter shared by every instance, letting tests
 * count runs.
 */
package soja.timer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 测试用定时任务: 记录运行次数
 */
public class CountTimerTask extends SojaTimerTask {
	static final AtomicInteger runs = new AtomicInteger();

	public String getName() {
		return "count";
	}

	public void run() {
		runs.incrementAndGet();
	}
}
