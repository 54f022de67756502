package com.peldaria.servicesuite.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldaria.ds.config.HttpResponse;
import com.peldaria.ds.util.HttpStreamHandler;
import com.peldaria.stubs.DesignerProxyStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** The scripted HTTP client against a local server, the way a test script calls it. */
public class HttpClientTest {

	private static Server server;
	private static String base;
	private static String secureBase;

	@BeforeClass
	public static void startServer() throws Exception {
		// Loopback only, port 0 for a free port. This connector is the plain HTTP one read back as
		// getConnectors()[0].
		server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		server.setHandler(new AbstractHandler() {
			public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
					throws IOException {
				baseRequest.setHandled(true);
				switch (target) {
				case "/redirect":
					response.setStatus(302);
					// A relative Location, which the client has to resolve against the requested
					// URL.
					response.setHeader("Location", "/shop/page.html");
					return;
				case "/shop/page.html":
					// Path=/ lets the cookie go with later requests to /echo.
					response.addHeader("Set-Cookie", "sid=abc123; Path=/");
					response.setContentType("text/html;charset=utf-8");
					// Three resources, addressed root-relative, absolute and page-relative. The
					// image resolves against /shop/ to /shop/img/logo.png, as the script test
					// expects.
					response.getWriter().write("<html><head><title>Shop</title><link rel=\"stylesheet\" href=\"/style.css\">"
							+ "<script src=\"" + base + "/app.js\"></script></head><body><h1>Welcome</h1>"
							+ "<img src=\"img/logo.png\"><a id=\"next\" href=\"/next\">Next</a></body></html>");
					return;
				case "/echo":
					JSONObject echo = new JSONObject();
					try {
						echo.put("method", request.getMethod());
						echo.put("cookie", String.valueOf(request.getHeader("Cookie")));
						echo.put("contentType", String.valueOf(request.getContentType()));
						echo.put("body", IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8));
					} catch (Exception e) {
						throw new IOException(e);
					}
					response.setContentType("application/json");
					response.getWriter().write(echo.toString());
					return;
				default:
					// a resource: its own name as content
					response.setContentType("text/plain");
					// Any other path answers its own name, e.g. /a.txt gives "content of /a.txt".
					response.getWriter().write("content of " + target);
				}
			}
		});
		File keystore = File.createTempFile("https", ".p12");
		// keytool gets a path with no file at it, so it creates the keystore instead of trying to
		// load the empty temp file.
		keystore.delete();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
				"-storetype", "PKCS12", "-storepass", "secret", "-alias", "local", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-validity", "1").inheritIO().start().waitFor();
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keystore.getPath());
		ssl.setKeyStorePassword("secret");
		ServerConnector https = new ServerConnector(server, ssl);
		https.setHost("localhost");
		server.addConnector(https);
		server.start();
		// Jetty has loaded the keystore during start, so the file is no longer needed.
		keystore.delete();
		// Index 0 is the plain connector made by the constructor; the HTTPS one was added after
		// it.
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		secureBase = "https://localhost:" + https.getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** A test script's run, as the script host exposes the client (_httpClient). */
	@Test
	public void scriptOpensAPageWithItsResourcesAndSendsTheCookieBack() throws Exception {
		Context cx = Context.enter();
		try {
			// Level -1 runs the script in Rhino's interpreter rather than compiling it to classes.
			cx.setOptimizationLevel(-1);
			Scriptable scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "_httpClient", Context.javaToJS(new HttpClient(), scope));
			ScriptableObject.putProperty(scope, "base", base);
			Object result = cx.evaluateString(scope, ""
					+ "var page = _httpClient.open(base + '/redirect');\n"
					+ "var found = [page.resp.status, page.page.getByXPath('//title').asText(), page.children.size(),\n"
					+ "  page.get('//link').getDataString(), page.get('//script').getDataString(),\n"
					+ "  page.get(new Packages.com.peldaria.servicesuite.http.TagElement('img', 'img/logo.png')).getDataString(),\n"
					+ "  page.page.getAttrByXPath(\"//a[@id='next']/@href\"), _httpClient.getCookieValue(base, 'sid')];\n"
					+ "found.push(_httpClient.extractJSON(_httpClient.get(base + '/echo')).getString('cookie'));\n"
					+ "found.push(_httpClient.extractJSON(_httpClient.submit(base + '/echo', {city: 'Graz'}).resp).getString('body'));\n"
					+ "_httpClient.clearCookies();\n"
					+ "found.push(_httpClient.extractJSON(_httpClient.get(base + '/echo')).getString('cookie'));\n"
					+ "found.join('|');\n", "script.js", 1, null);
			// The form body carries a trailing '&'. After clearCookies no Cookie header is sent,
			// and String.valueOf(null) on the server makes that "null".
			assertEquals("200|Shop|3|content of /style.css|content of /app.js|content of /shop/img/logo.png|/next|abc123"
					+ "|sid=abc123|city=Graz&|null", Context.toString(result));
		} finally {
			Context.exit();
		}
	}

	@Test
	public void requestsCarryJsonFormAndTextBodies() throws Exception {
		HttpClient client = new HttpClient();
		client.addGlobalHeader("X-Test", "1");
		JSONObject echo = (JSONObject) client.extractJSON(client.post(base + "/echo", new JSONObject("{\"a\":1}")));
		assertEquals("POST", echo.getString("method"));
		assertEquals("{\"a\":1}", echo.getString("body"));
		// Lower-cased so a change in the case of "UTF-8" does not fail the test.
		assertEquals("application/json;charset=utf-8", echo.getString("contentType").toLowerCase());
		echo = (JSONObject) client.extractJSON(client.put(base + "/echo", client.formData("city=Graz")));
		assertEquals("PUT", echo.getString("method"));
		assertEquals("city=Graz&", echo.getString("body"));
		assertEquals("application/x-www-form-urlencoded", echo.getString("contentType"));
		echo = (JSONObject) client.extractJSON(client.patch(base + "/echo", "plain words", "text/plain"));
		assertEquals("PATCH plain words", echo.getString("method") + " " + echo.getString("body"));
		echo = (JSONObject) client.extractJSON(client.delete(base + "/echo"));
		assertEquals("DELETE", echo.getString("method"));
		HttpResponse head = client.head(base + "/a.txt");
		assertEquals(200, head.status);
		// A HEAD answer carries no body, so the data is the empty string.
		assertEquals("", head.getDataString());
	}

	@Test
	public void httpsRequestsGoOverTls() throws Exception {
		HttpClient client = new HttpClient();
		assertEquals("content of /a.txt", client.get(secureBase + "/a.txt").getDataString());
		JSONObject echo = (JSONObject) client.extractJSON(client.post(secureBase + "/echo", new JSONObject("{\"s\":1}")));
		assertEquals("POST {\"s\":1}", echo.getString("method") + " " + echo.getString("body"));
	}

	@Test
	public void extractsByXPathRegexAndHeader() throws Exception {
		HttpClient client = new HttpClient();
		HttpResponse resp = client.get(base + "/shop/page.html");
		assertEquals("img/logo.png", ((HtmlElement) client.extractHTML(resp)).getAttrByXPath("//img/@src"));
		assertEquals("Welcome", client.extract("xpath", resp, "//h1"));
		assertEquals("Shop", client.extract("regex", resp, "<title>(.*?)</title>"));
		assertEquals("sid=abc123; Path=/", client.extract("header", resp, "Set-Cookie"));
	}

	/** A server that answers one request per connection and then drops it, chunked and gzipped. */
	@Test
	public void keptAliveSocketClosedByServerIsRetried() throws Exception {
		final ServerSocket raw = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final AtomicInteger connections = new AtomicInteger();
		Thread thread = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = raw.accept();
						// Each answer names its connection number, so "answer 2" proves the second
						// get came in over a new connection.
						int n = connections.incrementAndGet();
						// The request is read in full before answering, so the client is not cut
						// off mid-send.
						HttpStreamHandler.getHTTPData(socket.getInputStream());
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						GZIPOutputStream gzip = new GZIPOutputStream(body);
						gzip.write(("answer " + n).getBytes(StandardCharsets.UTF_8));
						gzip.close();
						OutputStream out = socket.getOutputStream();
						// Chunked framing: the chunk size is in hex, e.g. a 30-byte gzip body is
						// announced as "1e". ISO-8859-1 maps each character to one byte.
						out.write(("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nTransfer-Encoding: chunked\r\n\r\n"
								+ Integer.toHexString(body.size()) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
						out.write(body.toByteArray());
						// CRLF ends the data chunk, then a zero-size chunk and an empty line end
						// the body.
						out.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
						// Closing after one answer leaves the client holding a kept-alive socket
						// that is already dead when the second get uses it.
						socket.close();
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		// Daemon so the blocked accept cannot keep the JVM alive; closing raw in finally makes
		// accept throw and ends the loop.
		thread.setDaemon(true);
		thread.start();
		try {
			HttpClient client = new HttpClient();
			String url = "http://127.0.0.1:" + raw.getLocalPort() + "/";
			assertEquals("answer 1", client.get(url).getDataString());
			assertEquals("answer 2", client.get(url).getDataString());
			// Exactly one connection per answered request: the retry on the dead socket opens no
			// extra accepted connection that goes unanswered.
			assertEquals(2, connections.get());
		} finally {
			raw.close();
		}
	}

	@Test
	public void serverThatNeverAnswersIsReportedAfterThreeRetries() throws Exception {
		final ServerSocket raw = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread() {
			public void run() {
				try {
					// Every connection is closed at once without a byte, so each attempt of the
					// client fails the same way.
					while (true)
						raw.accept().close();
				} catch (IOException e) {
					// closed
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		try {
			new HttpClient().get("http://127.0.0.1:" + raw.getLocalPort() + "/");
			fail("no answer must fail");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Connection reset on"));
		} finally {
			raw.close();
		}
	}

	@Test
	public void designerProxySocketRecordsTheRequestsAsHar() throws Exception {
		DesignerProxyStandIn ds3 = DesignerProxyStandIn.start(0);
		try {
			HttpClient control = new HttpClient();
			// The returned number is the recording proxy's port. It also identifies that proxy in
			// the calls below.
			int socket = control.startTestDesignerProxy("localhost", ds3.getPort());
			assertTrue(control.startTestDesignerProxyRercording("localhost", ds3.getPort(), socket));
			HttpClient recorded = new HttpClient();
			recorded.setProxy("localhost", socket, null, null);
			assertEquals("content of /a.txt", recorded.get(base + "/a.txt?x=1").getDataString());
			recorded.post(base + "/echo", new JSONObject("{\"b\":2}"));
			JSONArray har = control.consumeTestDesignerProxyHAR("localhost", ds3.getPort(), socket);
			assertEquals(2, har.length());
			assertEquals(base + "/a.txt?x=1", har.getJSONObject(0).getJSONObject("request").getString("url"));
			// The query string of /a.txt?x=1 is recorded split into name/value pairs.
			assertEquals("x", har.getJSONObject(0).getJSONObject("request").getJSONArray("queryString").getJSONObject(0).getString("name"));
			assertEquals("content of /a.txt", har.getJSONObject(0).getJSONObject("response").getJSONObject("content").getString("text"));
			JSONObject post = har.getJSONObject(1).getJSONObject("request");
			assertEquals("POST {\"b\":2}", post.getString("method") + " " + post.getJSONObject("postData").getString("text"));
			assertTrue(control.stopTestDesignerProxyRercording("localhost", ds3.getPort(), socket));
			recorded.get(base + "/b.txt");
			// The /b.txt request made after recording stopped is not in the HAR.
			assertEquals(0, control.consumeTestDesignerProxyHAR("localhost", ds3.getPort(), socket).length());
			control.stopTestDesignerProxy("localhost", ds3.getPort(), socket);

			HttpClient client = new HttpClient();
			// The first forward names the target; after startForward it is implied, and after
			// stopForward forwarding throws "Forward not started".
			assertEquals("content of /c.txt", client.forward(client.createGet(base + "/c.txt"), "localhost", ds3.getPort()).getDataString());
			client.startForward("localhost", ds3.getPort());
			assertEquals("content of /d.txt", client.forward(client.createGet(base + "/d.txt")).getDataString());
			client.stopForward();
			try {
				client.forward(client.createGet(base + "/e.txt"));
				fail("forward after stopForward must fail");
			} catch (Exception e) {
				assertEquals("Forward not started", e.getMessage());
			}
		} finally {
			ds3.stop();
		}
	}
}
