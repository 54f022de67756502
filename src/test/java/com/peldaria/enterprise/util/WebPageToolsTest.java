package com.peldaria.enterprise.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldaria.AntSupport;
import com.peldaria.enterprise.tool.parser.html.FormElement;
import com.peldaria.enterprise.tool.parser.html.HTMLForm;
import com.peldaria.enterprise.tool.parser.html.HTMLParser;
import com.peldaria.enterprise.tool.parser.html.SelectElement;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** HTML forms of a page, site maps and URL generic forms, on pages of a local server. */
public class WebPageToolsTest {

	/**
	 * Maps a request path to the body of its page. The handler answers 404 for any path that is
	 * not a key here.
	 */
	private static final Map<String, String> pages = new HashMap<String, String>();
	private static HttpServer server;
	private static String base;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into base. Binding to
		// loopback keeps the server on this machine.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getPath());
			// An unknown path answers 404 with a short body. The site-map reader has to treat that
			// as no urls.
			byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
		// Pages are added only after start: the site maps embed base, and base holds the chosen
		// port only from this point on.
		pages.put("/login.html", "<html><body><form enctype=\"multipart/form-data\" action=\"/login\" method=\"post\">\n"
				+ "<input type=\"text\" name=\"user\" value=\"ann\">\n<input type=\"password\" name=\"pw\">\n"
				+ "<input type=\"hidden\" name=\"token\" value=\"t1\">\n<input type=\"checkbox\" name=\"remember\" value=\"yes\" checked>\n"
				+ "<input type=\"radio\" name=\"lang\" value=\"en\" checked><input type=\"radio\" name=\"lang\" value=\"de\">\n"
				+ "<select name=\"country\"><option value=\"at\">Austria</option><option value=\"de\" selected>Germany</option></select>\n"
				+ "<textarea name=\"note\">hello</textarea>\n<input type=\"submit\" name=\"go\" value=\"Sign in\">\n</form>\n"
				+ "<form action=\"/search\" method=\"get\"><input type=\"text\" name=\"q\"></form></body></html>");
		// The index points to two site maps on this same server, so reading it takes three
		// requests.
		pages.put("/sitemap_index.xml", "<?xml version=\"1.0\"?>\n<sitemapindex>\n<sitemap><loc>" + base + "/sitemap-a.xml</loc></sitemap>\n"
				+ "<sitemap><loc>" + base + "/sitemap-b.xml</loc></sitemap>\n</sitemapindex>");
		pages.put("/sitemap-a.xml", "<urlset>\n<url><loc>" + base + "/a1.html</loc></url>\n<url><loc>" + base + "/a2.html</loc></url>\n</urlset>");
		// The spaces around this loc check that site-map urls are trimmed before they are
		// returned.
		pages.put("/sitemap-b.xml", "<urlset>\n<url><loc> " + base + "/b1.html </loc></url>\n</urlset>");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void formsOfAServedPage() throws Exception {
		// The forms come back in page order, so index 0 is the login form and index 1 is the
		// search form.
		HTMLForm[] forms = new HTMLParser(new URI(base + "/login.html")).parse();
		assertEquals(2, forms.length);
		assertEquals("/login post multipart/form-data", forms[0].getAction() + " " + forms[0].getMethod() + " " + forms[0].getEncoding());
		Map<String, String> values = new HashMap<String, String>();
		// Keys are type plus name. The two radio inputs share a name, so the map ends up with
		// fewer entries than the form has elements.
		for (Object element : forms[0].getElements()) {
			FormElement field = (FormElement) element;
			values.put(field.getType() + " " + field.getName(), field instanceof SelectElement
					? ((SelectElement) field).getValues().toString() : field.getValueAsString());
		}
		// Nine elements in all, because each radio button counts on its own.
		assertEquals(9, forms[0].getElements().size());
		assertEquals("ann", values.get("text user"));
		assertEquals("t1", values.get("hidden token"));
		// A select gives the values of its selected options, not their labels.
		assertEquals("[de]", values.get("select country"));
		assertEquals("hello", values.get("textarea note"));
		assertEquals("Sign in", values.get("submit go"));
		assertEquals("/search get", forms[1].getAction() + " " + forms[1].getMethod());
	}

	@Test
	public void siteMapIndexIsReadThroughItsSiteMaps() {
		// An index is followed into its site maps and the union of their urls is returned. A plain
		// site map gives just its own urls.
		assertEquals(new HashSet<String>(Arrays.asList(base + "/a1.html", base + "/a2.html", base + "/b1.html")),
				SiteMapProcessor.siteMapReader(base + "/sitemap_index.xml"));
		assertEquals(new HashSet<String>(Arrays.asList(base + "/a1.html", base + "/a2.html")),
				SiteMapProcessor.siteMapReader(base + "/sitemap-a.xml"));
		// A missing site map gives an empty set rather than an exception.
		assertTrue(SiteMapProcessor.siteMapReader(base + "/missing.xml").isEmpty());
	}

	/** The program reads test/master.har of its working folder and prints each url's generic form. */
	@Test
	public void genericFormsOfTheUrlsOfAHar() throws Exception {
		// The program reads test/master.har relative to its working folder. It therefore runs in
		// its own JVM with the temporary folder as its directory.
		File test = folder.newFolder("test");
		StringBuilder har = new StringBuilder("{\n  \"log\": {\n    \"entries\": [\n");
		for (String url : new String[] { "http://shop.example/catalog/item?id=1&lang=en", "http://shop.example/catalog/item?id=2&lang=de",
				"http://shop.example/about/", "http://shop.example/?q=shoes", "http://shop.example" })
			har.append("      {\n        \"request\": {\n          \"method\": \"GET\",\n          \"url\": \"").append(url)
					.append("\",\n          \"httpVersion\": \"HTTP/1.1\"\n        }\n      },\n");
		// The entry list ends with a trailing comma after the last entry, and the har reader
		// accepts it.
		har.append("    ]\n  }\n}\n");
		AntSupport.write(test, "master.har", har.toString());
		// The same java binary and class path as this test are used. Error output is merged so
		// that failures show up in the assertion message.
		Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), URLNormalizer.class.getName()).directory(folder.getRoot()).redirectErrorStream(true).start();
		// The output is read fully before waitFor, so a full pipe buffer cannot block the child
		// process.
		String output = IOUtils.toString(program.getInputStream(), StandardCharsets.UTF_8);
		program.waitFor();
		// The generic forms follow the first blank line of the output, one per line.
		List<String> forms = Arrays.asList(output.substring(output.indexOf("\n\n") + 2).trim().split("\n"));
		// Five urls give five lines but only four distinct forms: the two item urls differ only in
		// their parameter values.
		assertEquals(output, 5, forms.size());
		// The scheme, a trailing slash and parameter values are dropped, while parameter names
		// stay.
		assertEquals(new HashSet<String>(Arrays.asList("shop.example/catalog/item?id&lang", "shop.example/about", "shop.example?q",
				"shop.example")), new HashSet<String>(forms));
	}
}
