/*
 * Starts one Jetty server on port 18093 for the whole class, with the servlets mapped in start.
 * The tests then reach it over HTTP through RemoteApiClient and DataStoreClient with no proxy.
 * Tests that change the shared settings or the over-quota flag restore them in finally, because
 * later tests use the same server and settings. The getRange test registers this server as a
 * spider and then removes it again through notifyByUrl.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.caucho.hessian.io.HessianFactory;

/**
 * HessianRemoteServlet in an embedded Jetty that also serves the works page, the central service
 * stand-in and a spider on App Engine; this server is the spider of its own pool. The record gateway
 * stand-in is served here as API201, a service that asks for the rpcAuth header.
 */
public class RemoteApiTest {
	private static final String URL = "http://localhost:18093/";
	private static Server jetty;
	private static SpiderContext context;
	/**
	 * The live settings object that the servlets also read, so changes here apply to requests at
	 * once.
	 */
	private static Properties settings = ConfigStore.getInstance().getProperties();

	/** a spider on App Engine: its works page answers, its listKeys says env gae */
	public static class GaeSpider extends HttpServlet {
		private static final long serialVersionUID = 1L;

		/**
		 * The object whose listKeys the Hessian call in doPost invokes.
		 */
		public static class Keys {
			public Map<String, String> listKeys() {
				return Collections.singletonMap("env", "gae");
			}
		}

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
			res.getWriter().print("It works!");
		}

		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			try {
				// Reads the Hessian call from the request body, invokes it on Keys and writes the
				// reply. Any failure is rethrown as an IOException.
				new HessianCall(new Keys(), Keys.class).call(req.getInputStream(), res.getOutputStream(),
						new HessianFactory());
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		context = TestSupport.context();
		// Registered before the server starts, so the servlet can resolve API201; stop removes it
		// again.
		context.getServices().getServiceMap().put("API201", new RecordGatewayStub.Records());
		ServletContextHandler handler = new ServletContextHandler();
		// The resource base is relative to the working directory, and DefaultServlet on "/" serves
		// its files for paths that no other mapping takes.
		handler.setResourceBase("src/main/webapp");
		handler.addServlet(HessianRemoteServlet.class, "/_ah/remote/*");
		handler.addServlet(CentralServiceStub.class, "/stub/central/_ah/remote/API202");
		handler.addServlet(GaeSpider.class, "/gae/*");
		handler.addServlet(DefaultServlet.class, "/");
		jetty = new Server(18093);
		jetty.setHandler(handler);
		jetty.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		context.getServices().getServiceMap().remove("API201");
		jetty.stop();
	}

	private static String errorOf(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		// The \A delimiter reads the whole error body as one token, and an empty body gives "".
		java.util.Scanner body = new java.util.Scanner(connection.getErrorStream(), "UTF-8").useDelimiter("\\A");
		return status + " " + (body.hasNext() ? body.next() : "");
	}

	private static void assertRefused(String status, RecordGateway gateway) {
		try {
			gateway.lookup("any");
			fail("call accepted");
		} catch (RuntimeException e) {
			// Passes only if lookup throws a RuntimeException whose message contains the expected
			// status.
			assertTrue(e.getMessage(), e.getMessage().contains(status));
		}
	}

	@Test
	public void servletRefusesGetAndUnknownServices() throws Exception {
		HttpURLConnection get = (HttpURLConnection) new URL(URL + "_ah/remote/API202").openConnection();
		// (?s) lets .* cross the line breaks of the error page.
		assertTrue(errorOf(get).matches("(?s)500 .*Hessian Requires POST.*"));

		HttpURLConnection unknown = (HttpURLConnection) new URL(URL + "_ah/remote/API999").openConnection();
		unknown.setDoOutput(true);
		// An empty POST gets past the method check, so the servlet fails on the unknown service
		// name instead.
		unknown.getOutputStream().close();
		assertTrue(errorOf(unknown).matches("(?s)500 .*Remote service not found.*"));
	}

	@Test
	public void servletAsksTheTokenOfOtherServicesThanTheOpenOnes() throws Exception {
		assertRefused("401", new RemoteApiClient(Proxy.NO_PROXY, URL, "app", "wrong"));
		// Without the rpcAuth setting, even the right token is refused with 401.
		String token = (String) settings.remove("system.property.rpcAuth");
		try {
			assertRefused("401", new RemoteApiClient(Proxy.NO_PROXY, URL, "app", "secret"));
			((StoreSettings) context).setOverQuota(true);
			// With the over-quota flag set, the refusal becomes 503.
			assertRefused("503", new RemoteApiClient(Proxy.NO_PROXY, URL, "app", "secret"));
			// API202 needs no header
			assertTrue(new DataStoreClient(Proxy.NO_PROXY, URL).isReady());
		} finally {
			((StoreSettings) context).setOverQuota(false);
			settings.setProperty("system.property.rpcAuth", token);
		}
	}

	@Test
	public void recordGatewayKeepsWhatTheClientSaves() {
		RecordGateway gateway = new RemoteApiClient(Proxy.NO_PROXY, URL, "app", "secret");
		RecordItem item = gateway.openByName("table", "rt-" + System.nanoTime()).getItem();
		gateway.save(item);
		// The first save gives the item version 1.
		assertEquals(1, gateway.lookup(item.getKey()).getItem().getVersion());
		gateway.delete(item);
		assertNull(gateway.lookup(item.getKey()));
	}

	@Test
	public void spiderAdminTellsItsKeys() {
		Map<String, String> keys = new DataStoreClient(Proxy.NO_PROXY, URL).listKeys();
		assertEquals("test-id", keys.get("key"));
		assertEquals("tester", keys.get("owner"));
		assertEquals("CRAWLER", keys.get("project"));
		assertEquals("java", keys.get("env"));
		// The hex value must equal HashUtils.hash of that core jar path.
		assertEquals(HashUtils.hash("lib/soso-crawler-core.jar"), keys.get("hex"));
	}

	@Test
	public void getValueReadsTheSpecificationVersionOfAJar() throws Exception {
		File jar = File.createTempFile("spider", ".jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes attributes = new Attributes();
		attributes.put(Attributes.Name.SPECIFICATION_VERSION, "2.5.1");
		// The jar has no file entries, only a manifest section "com/newcrawler/" with
		// Specification-Version 2.5.1.
		manifest.getEntries().put("com/newcrawler/", attributes);
		new JarOutputStream(new FileOutputStream(jar), manifest).close();
		// relative to the parent of the classes directory, as SpiderAdmin resolves it
		File base = new File(URLDecoder.decode(SpiderAdmin.class.getResource("/").getPath(), "UTF-8"))
				.getParentFile();
		// The temporary file may lie outside the base, so the relative path can contain ".."
		// segments.
		String path = base.toPath().relativize(jar.toPath()).toString();
		try {
			assertEquals("2.5.1", new DataStoreClient(Proxy.NO_PROXY, URL).getValue(path));
		} finally {
			jar.delete();
		}
	}

	@Test
	public void storeGoesToTheCentralService() {
		String rootUrl = settings.getProperty("system.root.url");
		// Points the central service at the mapping served by this server.
		settings.setProperty("system.root.url", URL + "stub/central/");
		try {
			String url = "http://localhost:18093/shared-" + System.nanoTime() + "/";
			Long id = new DataStoreClient(Proxy.NO_PROXY, URL).store(new ApiRequest(null, url, "2.5", "CRAWLER", "k"));
			assertTrue(id > 0);
			// A successful store also sets the share setting to "true", and the finally block
			// removes it.
			assertEquals("true", settings.getProperty("system.property.share"));
			// The stored URL and key must then be found on the central service.
			assertTrue(new DataStoreClient(Proxy.NO_PROXY, URL + "stub/central/").contains(url, "k"));
		} finally {
			settings.setProperty("system.root.url", rootUrl);
			ConfigStore.getInstance().removeProperty("system.property.share");
		}
	}

	@Test
	public void getRangeAddsAWorkingJavaSpiderOnce() {
		DataStore admin = new DataStoreClient(Proxy.NO_PROXY, URL);
		CrawlBotService bots = context.getCrawlBot();
		try {
			// A URL without a works page is refused with an error that mentions it.
			admin.getRange(URL + "none/", "secret");
			fail("spider without works page added");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("works page"));
		}
		// The App Engine spider gives code -1, and the count below shows it was not added.
		assertEquals(-1, admin.getRange(URL + "gae/", "secret").get("code"));
		try {
			assertEquals(1, admin.getRange(URL, "secret").get("code"));
			assertEquals(1, bots.countCrawlBotsByUrl(URL).intValue());
			// The first call adds this server as a spider with code 1. The same URL a second time
			// gives -2 and adds nothing.
			assertEquals(-2, admin.getRange(URL, "secret").get("code"));
		} finally {
			// tells the spider (this server) through its API202, then removes it
			bots.notifyByUrl(URL);
		}
		// After notifyByUrl, no spider with this server's URL remains.
		assertEquals(0, bots.countCrawlBotsByUrl(URL).intValue());
		assertEquals(0, bots.countCrawlBotsByUrl(URL + "gae/").intValue());
	}
}
