/*
 * Holds two ints, which the class comment reads as a half-open range.
 */
package soja.tools;

/**
 * 区间 [x, y)
 */
public class Pair {
	private int x;

	private int y;

	public Pair(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
