/*
 * A special rule whose apply leaves the buffer untouched; its text form is a fixed placeholder.
 */
package soja.pat;

public class WantMoreTextReplaceRule extends SpecialRule {

	@Override
	public void apply(StringBufferLike sb, RegRes res) {

	}

	@Override
	public String toString1() {
		return "${WANT_MORE_TEXT}";
	}

}
