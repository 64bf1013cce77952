/*
 * Exercises the security helpers. It round-trips text through DS and DES under chosen keys, and
 * checks that altered ciphertext or a different key does not give the text back. It then checks
 * the MD5 digest and the console login, which is driven through the soja.manager.password
 * property. The last test replaces the process-wide SojaProperties and resets them in a finally
 * block.
 */
package soja.security;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import soja.base.DateUtils;
import soja.base.SojaProperties;
import soja.base.StringUtils;

public class SecurityTest {

	@Test
	public void dsRoundTripsAndRejectsTamperedText() throws Exception {
		DS ds = new DS();
		ds.setKey("OPS:8080");
		String text = "userId=sec\tpassword=p~1";
		String cipher = ds.encrypt(text);
		// The cipher must be all digits, so the tamper steps below can change a single digit and
		// still pass decrypt a string of the same form.
		assertTrue(cipher.matches("\\d+"));
		assertEquals(text, ds.decrypt(cipher));
		assertEquals("用户=中文 sec", ds.decrypt(ds.encrypt("用户=中文 sec")));
		// one changed digit in the body breaks the CRC
		char c = cipher.charAt(4);
		// Raises the fifth character by one, and turns '9' into '8' so the result stays a digit
		// and always differs; for example "...3..." becomes "...4...".
		String tampered = cipher.substring(0, 4) + (c == '9' ? '8' : (char) (c + 1)) + cipher.substring(5);
		// A rejected cipher is expected to decrypt to the empty string rather than throw.
		assertEquals("", ds.decrypt(tampered));
		// so does a changed CRC
		String crc = cipher.substring(cipher.length() - 3);
		// Treats the last three digits as the check value; adding one modulo 1000 always changes
		// it, so 999 becomes 0.
		String otherCrc = String.valueOf((Integer.parseInt(crc) + 1) % 1000);
		// Left-pads back to three digits, so 0 becomes "000" and 42 becomes "042", keeping the
		// cipher length unchanged.
		otherCrc = "000".substring(otherCrc.length()) + otherCrc;
		assertEquals("", ds.decrypt(cipher.substring(0, cipher.length() - 3) + otherCrc));
	}

	@Test
	public void desRoundTripsUnderItsKeyOnly() throws Exception {
		// as the passport key string travels: encrypt, toUnicodeString, toNormalString, decrypt
		String text = "userId=用户sec\tpassword=a=b\tsessionId=ServerName=x,ServerPort=80";
		DES des = new DES();
		des.setKey(StringUtils.left(DateUtils.getToday(), 10));
		// The round trip below only holds if toNormalString reverses toUnicodeString exactly,
		// including the Chinese characters in the text.
		String wire = StringUtils.toUnicodeString(des.encrypt(text));
		DES same = new DES();
		same.setKey(StringUtils.left(DateUtils.getToday(), 10));
		assertEquals(text, same.decrypt(StringUtils.toNormalString(wire)));

		DES other = new DES();
		other.setKey("2000-01-01");
		String result;
		// A wrong key may either throw or return other text; both count as a refusal, so an
		// exception is folded into a null result.
		try {
			result = other.decrypt(StringUtils.toNormalString(wire));
		} catch (Exception e) {
			result = null;
		}
		assertFalse(text.equals(result));
		// keys longer than 8 chars are used whole
		des.setKey("OPS:8080-A");
		other.setKey("OPS:8080-B");
		// This time the cipher goes straight to decrypt without the Unicode conversion.
		String cipher = des.encrypt(text);
		try {
			result = other.decrypt(cipher);
		} catch (Exception e) {
			result = null;
		}
		assertFalse(text.equals(result));
	}

	@Test
	public void md5DigestAndConsoleLogin() {
		assertEquals("1d0258c2440a8d19e716292b231e3190", new MD5().hashCode("manager"));
		assertNull(new MD5().hashCode(null));
		try {
			// Properties come from this string instead of a file, so the first login attempt runs
			// with no stored manager password.
			SojaProperties.setProperties("propertiesFromFile=false");
			soja.console.System system = new soja.console.System();
			Map params = new HashMap();
			// The console key stays the same for every attempt; only "parameter" changes.
			params.put("SOJA_CONSOLE_KEY", "sec-console");
			// no password set: no login
			params.put("parameter", "manager");
			assertEquals("Invalid password!", system.login(params).toString());
			// Stores the MD5 digest, not the plain text, yet login with the plain "sec-Pass1"
			// succeeds.
			SojaProperties.setProperty("soja.manager.password", new MD5().hashCode("sec-Pass1"));
			params.put("parameter", "sec-Pass1");
			assertEquals("Login successfully!", system.login(params).toString());
			params.put("parameter", "manager");
			assertEquals("Invalid password!", system.login(params).toString());
			// With no parameter at all the login is refused as well.
			params.remove("parameter");
			assertEquals("Invalid password!", system.login(params).toString());
		} finally {
			// Runs even when an assertion fails, so the changed manager password does not reach
			// other tests.
			SojaProperties.setProperties(null);
		}
	}
}
