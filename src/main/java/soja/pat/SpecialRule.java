/*
 * Base for replacement rules that write into a text buffer using a match result.
 */
package soja.pat;

/**
 * 替换规则
 */
public abstract class SpecialRule {

	public abstract void apply(StringBufferLike sb, RegRes res);

	public abstract String toString1();
}
