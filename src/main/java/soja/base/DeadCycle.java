/*
 * Throws IllegalStateException on the 10,001st call to remove(), capping a loop that calls it each
 * pass.
 */
package soja.base;

/**
 * 死循环保护: 每次循环调用 remove()，超过次数后抛出例外
 */
public class DeadCycle {
	private int count = 10000;

	public DeadCycle() {
	}

	public void remove() {
		if (--count < 0) throw new IllegalStateException("dead cycle!");
	}
}
