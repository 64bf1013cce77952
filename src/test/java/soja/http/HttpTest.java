/*
 * Tests three HTTP helpers: UserAgent's browser and OS names taken from agent strings,
 * PageNoUtils' two HTML modes of page links, and TimeStamp's comparison of a page with its copy
 * under the public path. Requests and servlet contexts are java.lang.reflect.Proxy instances that
 * answer only the calls these helpers make.
 */
package soja.http;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import soja.base.SojaProperties;

public class HttpTest {

	/** a request answering getHeader("User-Agent") and getServletPath() */
	static HttpServletRequest request(final String agent, final String servletPath) {
		// Every other method answers null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getHeader")
						? ("User-Agent".equals(a[0]) ? agent : null) : m.getName().equals("getServletPath") ? servletPath : null);
	}

	/**
	 * Returns the browser name first and then the OS name.
	 */
	private static String[] detect(String agent) {
		UserAgent ua = new UserAgent(request(agent, null));
		return new String[] { ua.getBrowserName(), ua.getOSName() };
	}

	@Test
	public void userAgentNamesBrowserAndOs() {
		// Mozilla/5.0 agents report Netscape 5 whatever engine follows, while MSIE and Opera keep
		// their own names with the major version.
		assertArrayEquals(new String[] { "Netscape 5", "Linux" },
				detect("Mozilla/5.0 (X11; Linux x86_64; rv:109.0) Gecko/20100101 Firefox/115.0"));
		assertArrayEquals(new String[] { "Netscape 5", "Windows NT" }, detect(
				"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"));
		assertArrayEquals(new String[] { "MSIE 6", "Windows NT" },
				detect("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)"));
		assertArrayEquals(new String[] { "MSIE 5", "Windows 98" },
				detect("Mozilla/4.0 (compatible; MSIE 5.5; Windows 98; Win 9x 4.90)"));
		assertArrayEquals(new String[] { "Opera 9", "Linux" },
				detect("Opera/9.80 (X11; Linux i686; U; en) Presto/2.12.388 Version/12.16"));
		assertArrayEquals(new String[] { "Netscape 5", "Mac" }, detect(
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Safari/605.1.15"));
		// A null agent gives Other for both names.
		assertArrayEquals(new String[] { "Other", "Other" }, detect(null));
	}

	@Test
	public void userAgentReadsWholeMsieAndOperaVersion() {
		// The major version is read whole up to the dot, giving 10 and 12, and Opera is also found
		// after a Mozilla prefix.
		assertEquals("MSIE 10", detect("Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; Trident/6.0)")[0]);
		assertEquals("Opera 12", detect("Opera/12.02 (Android 4.1; Linux; Opera Mobi/ADR-1212030829)")[0]);
		assertEquals("Opera 12", detect("Mozilla/5.0 (Windows NT 6.1; rv:2.0b7) Gecko/20100101 Firefox/4.0 Opera 12.14")[0]);
	}

	@Test
	public void pageNoPrintsBothModes() {
		// {page}, {firstPage} and {lastPage} in the template are filled for each link.
		String url = "list?p={page}&f={firstPage}&l={lastPage}";
		// Mode 1 with pages 1 to 20 and current page 10 gives a first-page link, an ellipsis,
		// pages 6 to 14 around the bold 10, another ellipsis and the last-page link.
		String mode1 = new PageNoUtils().printPageNo(1, 1, 20, 10, url);
		assertTrue(mode1.startsWith("<a href=\"list?p=1&f=1&l=20\" title=\"首页\">[1]</a>  ... "
				+ "<a href=\"list?p=6&f=1&l=20\" title=\"\">[6]</a> "));
		assertTrue(mode1.contains("[9]</a> [<b>10</b>] <a href=\"list?p=11&f=1&l=20\" title=\"\">[11]</a> "));
		assertTrue(mode1.endsWith("[14]</a>  ... <a href=\"list?p=20&f=1&l=20\" title=\"尾页\">[20]</a> "));
		// a window that reaches both ends has no ellipsis; an unknown mode falls back to mode 1
		assertEquals("[<b>1</b>] [2] [3] ", new PageNoUtils().printPageNo(7, 1, 3, 1, ""));

		// Mode 2 uses blocks of 10: page 23 lies in block 21 to 30, shown between links to 11, the
		// previous block start, and 31, the next block start, with links to pages 1 and 35 at the
		// ends.
		String mode2 = new PageNoUtils().printPageNo(2, 1, 35, 23, 10, "p={page}");
		assertTrue(mode2.startsWith("<a href=\"p=1\" title=\"首页\"><font face=webdings>9</font></a> "
				+ "<a href=\"p=11\" title=\"上十页\"><font face=webdings>7</font></a> <a href=\"p=21\" title=\"\">21</a>  "));
		assertTrue(mode2.endsWith("<b>23</b> <a href=\"p=24\" title=\"\">24</a>  "
				+ "<a href=\"p=25\" title=\"\">25</a>  <a href=\"p=26\" title=\"\">26</a>  <a href=\"p=27\" title=\"\">27</a>  "
				+ "<a href=\"p=28\" title=\"\">28</a>  <a href=\"p=29\" title=\"\">29</a>  <a href=\"p=30\" title=\"\">30</a>  "
				+ "<a href=\"p=31\" title=\"后十页\"><font face=webdings>8</font></a> "
				+ "<a href=\"p=35\" title=\"尾页\"><font face=webdings>:</font></a> "));
		// a page that is an exact multiple belongs to the block it ends
		assertTrue(new PageNoUtils().printPageNo(2, 1, 35, 20, 10, "p={page}")
				.contains("title=\"上十页\"><font face=webdings>7</font></a> <a href=\"p=11\" title=\"\">11</a>"));
		// first block: 上十页 without link; the single page past the block still gets 后十页; pages
		// past the last one are dropped
		String first = new PageNoUtils().printPageNo(2, 1, 11, 5, 10, "p={page}");
		// Page 5 is in the first block, so the back symbol is plain text and is followed by the
		// link to page 1.
		assertTrue(first.contains("</a> <font face=webdings>7</font> <a href=\"p=1\""));
		assertTrue(first.contains("<a href=\"p=11\" title=\"后十页\">"));
		// With three pages and current page 3, both forward symbols are plain text.
		String last = new PageNoUtils().printPageNo(2, 1, 3, 3, 10, "p={page}");
		assertTrue(last.endsWith("<b>3</b> <font face=webdings>8</font> <font face=webdings>:</font> "));
	}

	@Test
	public void timeStampComparesWithPublicCopy() throws Exception {
		// Two temp directories serve as the public path and the application root; the context
		// answers every call with the application path plus its argument, so a lookup of /page.jsp
		// lands on the local file.
		File pub = Files.createTempDirectory("sec-pub").toFile();
		final File app = Files.createTempDirectory("sec-app").toFile();
		File local = new File(app, "page.jsp");
		File copy = new File(pub, "page.jsp");
		local.createNewFile();
		copy.createNewFile();
		ServletContext application = (ServletContext) Proxy.newProxyInstance(HttpTest.class.getClassLoader(),
				new Class[] { ServletContext.class }, (p, m, a) -> app.getPath() + a[0]);
		HttpServletRequest request = request(null, "/page.jsp");
		try {
			SojaProperties.setProperties("propertiesFromFile=false");
			// A publicPath of false gives an empty message.
			SojaProperties.setProperty("soja.common.publicPath", "false");
			assertEquals("", TimeStamp.putTimeStamp(application, request));

			SojaProperties.setProperty("soja.common.publicPath", pub.getPath());
			// Equal modification times give no message; a public copy 60000 ms newer flags the
			// local page as expired, one 60000 ms older flags the public copy as too old, and with
			// no copy at all nothing is reported.
			local.setLastModified(1000000000000L);
			copy.setLastModified(1000000000000L);
			assertEquals("", TimeStamp.putTimeStamp(application, request));
			copy.setLastModified(1000000060000L);
			assertEquals("本程序(/page.jsp)版本过期!", TimeStamp.putTimeStamp(application, request));
			copy.setLastModified(999999940000L);
			assertEquals("公共程序(/page.jsp)版本过旧!", TimeStamp.putTimeStamp(application, request));
			copy.delete();
			assertEquals("", TimeStamp.putTimeStamp(application, request));

			// A soja_ directory in the public path carries a version: 99.0.0 gives the expired
			// message, while 0.9 gives none.
			File version = new File(pub, "soja_99.0.0");
			version.mkdir();
			assertEquals("Soja版本过期!", TimeStamp.putTimeStamp(application, request));
			version.delete();
			new File(pub, "soja_0.9").mkdir();
			assertEquals("", TimeStamp.putTimeStamp(application, request));
		} finally {
			// setProperties(null) resets the properties set above, and the files are removed first
			// so that the temp directories can be deleted.
			SojaProperties.setProperties(null);
			new File(pub, "soja_0.9").delete();
			local.delete();
			pub.delete();
			app.delete();
		}
	}
}
