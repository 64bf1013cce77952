package soja.pat;

import static org.junit.Assert.*;

import org.junit.Test;

public class RegexTest {

	@Test
	public void perlCodeFlagsAndGroups() {
		Regex reg = Regex.perlCode("m#opera/(\\d)|opera (\\d)#i");
		assertTrue(reg.search("Mozilla/4.0 (Windows 98) OPERA 7.11 [en]"));
		assertTrue(reg.didMatch());
		assertNull(reg.stringMatched(1));
		assertEquals("7", reg.stringMatched(2));
		assertEquals("OPERA 7", reg.stringMatched(0));

		// without the i flag the case must agree
		Regex exact = Regex.perlCode("m#opera#");
		assertFalse(exact.search("OPERA"));
		assertTrue(exact.search("opera"));

		// a failed or null search clears the previous match
		assertFalse(reg.search("Firefox"));
		assertNull(reg.stringMatched(1));
		assertTrue(reg.search("opera/9"));
		assertFalse(reg.search(null));
		assertFalse(reg.didMatch());
	}
}
