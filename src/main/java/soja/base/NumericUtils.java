/*
 * Rounds double and float values half-up to a given number of decimal places.
 */
package soja.base;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值工具类
 */
public final class NumericUtils {
	private NumericUtils() {
	}

	/**
	 * 四舍五入到 scale 位小数
	 */
	public static double round(double value, int scale) {
		// Building the BigDecimal from the decimal string, not the binary value, makes 2.675 round
		// to 2.68 at scale 2.
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static float round(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
	}
}
