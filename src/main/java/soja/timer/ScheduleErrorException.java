/*
 * Signals that a schedule's parameters are invalid, carrying either a message or a cause.
 */
package soja.timer;

/**
 * 调度计划参数错误
 */
public class ScheduleErrorException extends Exception {

	private static final long serialVersionUID = 3610575092736152364L;

	public ScheduleErrorException(String message) {
		super(message);
	}

	public ScheduleErrorException(Throwable cause) {
		super(cause);
	}
}
