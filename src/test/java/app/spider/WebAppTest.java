/*
 * Drives InstallCheckFilter, AuthFilter, InstallServlet and
 * CrawlerContextListener.contextDestroyed with proxy fakes of the servlet API. All fakes in one
 * test share the calls list, where each invoked method is recorded with its arguments, and the
 * answers map, which supplies their return values. A test fills answers, makes one call, then
 * checks the order or the last entry of calls. Tests switch the static
 * CrawlerContextListener.enabled to act as installed or not, and restore() puts back the value
 * read when the test instance was built.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * The filters in front of every page, and the stop of the web application.
 */
public class WebAppTest {
	/**
	 * JUnit builds a new instance for each test, so this holds the value from before that test
	 * changed it.
	 */
	private final boolean enabled = CrawlerContextListener.enabled;
	/**
	 * Shared by request, response, chain and dispatcher fakes, so it shows their calls in one
	 * order.
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Keys are a method name, or "name:firstArg" when the first argument is a String.
	 */
	private final Map<String, Object> answers = new HashMap<String, Object>();

	@After
	public void restore() {
		CrawlerContextListener.enabled = enabled;
	}

	/** a fake that records its calls and answers by method name */
	@SuppressWarnings("unchecked")
	private <T> T fake(Class<T> type) {
		return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			// A call without arguments is kept as its bare name, as "getRequestURI"; others get
			// Arrays.toString, as "sendRedirect[/ctx/install/install.html]".
			calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
			// getParameter("dbName") first looks up "getParameter:dbName" and falls back to
			// "getParameter"; with neither the call answers null.
			Object answer = args != null && args[0] instanceof String ? answers.get(m.getName() + ":" + args[0]) : null;
			return answer != null ? answer : answers.get(m.getName());
		});
	}

	private void filter(BaseFilter filter, String servletPath) throws Exception {
		// Drops the calls of earlier runs, so assertions see only this request.
		calls.clear();
		answers.put("getRequestURI", "/ctx" + servletPath);
		answers.put("getServletPath", servletPath);
		filter.doFilter(fake(HttpServletRequest.class), fake(HttpServletResponse.class), fake(FilterChain.class));
	}

	@Test
	public void notInstalledLeadsEveryPageToTheInstallPage() throws Exception {
		CrawlerContextListener.enabled = false;
		answers.put("getContextPath", "/ctx");
		answers.put("getRequestDispatcher", fake(RequestDispatcher.class));
		filter(new InstallCheckFilter(), "/member/list");
		// The exact list shows the redirect comes before any other call and that the chain is
		// never called.
		assertEquals("[getRequestURI, getContextPath, getContextPath, sendRedirect[/ctx/install/install.html]]",
				calls.toString());
		// A path with "install" deeper inside still redirects; only the install page itself and
		// the favicon are forwarded.
		filter(new InstallCheckFilter(), "/member/install/list");
		assertTrue(calls.toString(), calls.contains("sendRedirect[/ctx/install/install.html]"));
		for (String page : new String[] { "/install/install.html", "/favicon.ico" }) {
			filter(new InstallCheckFilter(), page);
			assertTrue(calls.toString(), calls.contains("getRequestDispatcher[" + page + "]"));
			assertTrue(calls.get(calls.size() - 1).startsWith("forward"));
		}
	}

	@Test
	public void installedRecordsTheServerPathsOnceAndLetsThrough() throws Exception {
		CrawlerContextListener.enabled = true;
		ConfigStore config = ConfigStore.getInstance();
		// The modification time of config.properties on the test class path shows whether a save
		// happened.
		File file = new File(URLDecoder.decode(getClass().getResource("/config.properties").getPath(), "UTF-8"));
		String basePath = config.getProperty("base.path");
		String contextPath = config.getProperty("context.path");
		answers.put("getContextPath", "/ctx");
		answers.put("getScheme", "http");
		answers.put("getServerName", "localhost");
		answers.put("getServerPort", 18081);
		try {
			filter(new InstallCheckFilter(), "/index.html");
			// doFilter on the chain is the last call, so an installed application lets the request
			// through.
			assertTrue(calls.get(calls.size() - 1).startsWith("doFilter"));
			assertEquals("http://localhost:18081 /ctx",
					config.getProperty("base.path") + " " + config.getProperty("context.path"));
			// Set back to 1000 ms so that the unchanged second request can be seen to skip the
			// save.
			assertTrue(file.setLastModified(1000));
			filter(new InstallCheckFilter(), "/index.html");
			assertEquals("saved only when they change", 1000, file.lastModified());
			answers.put("getServerPort", 80);
			filter(new InstallCheckFilter(), "/index.html");
			assertEquals("http://localhost", ConfigStore.getInstance().getProperty("base.path"));
			assertTrue(file.lastModified() > 1000);
		} finally {
			// Removes what the test wrote, puts back the earlier pair only if a base path existed,
			// and saves the result.
			config.getProperties().remove("base.path");
			config.getProperties().remove("context.path");
			if (basePath != null) {
				config.getProperties().put("base.path", basePath);
				config.getProperties().put("context.path", contextPath);
			}
			config.save();
		}
	}

	@Test
	public void installPageKeepsNoSettingsOfAFailedInstallAndShowsTheHomeOnceInstalled() throws Exception {
		File settings = new File(URLDecoder.decode(getClass().getResource("/").getPath(), "UTF-8"),
				"datanucleus.properties");
		// Deleted first, so its absence afterwards shows the failed install left no settings
		// behind.
		settings.delete();
		answers.put("getServletContext", fake(ServletContext.class));
		answers.put("getRequestDispatcher", fake(RequestDispatcher.class));
		// These parameters name a database missing on the host, so the install fails with the
		// database's "Unknown database" error.
		answers.put("getParameter:type", "db");
		answers.put("getParameter:dbHost", "127.0.0.1");
		answers.put("getParameter:dbName", "newcrawler_missing");
		answers.put("getParameter:dbUser", "crawler");
		answers.put("getParameter:dbPassword", "crawler");
		InstallServlet servlet = new InstallServlet();
		servlet.init(fake(ServletConfig.class));
		CrawlerContextListener.enabled = false;
		try {
			servlet.doPost(fake(HttpServletRequest.class), fake(HttpServletResponse.class));
			fail("installed on a missing database");
		} catch (ServletException e) {
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Unknown database"));
		}
		assertFalse("the next start would fail on it", settings.exists());
		// Once installed, a post includes /index.html instead of installing again.
		CrawlerContextListener.enabled = true;
		calls.clear();
		servlet.doPost(fake(HttpServletRequest.class), fake(HttpServletResponse.class));
		assertTrue(calls.toString(), calls.contains("getRequestDispatcher[/index.html]"));
		assertTrue(calls.get(calls.size() - 1).startsWith("include"));
	}

	@Test
	public void memberPagesNeedASignedInUser() throws Exception {
		// No session is answered yet, so the request ends in a 401 error.
		filter(new AuthFilter(), "/member/list");
		assertEquals("sendError[401, Please sign in first.]", calls.get(calls.size() - 1));
		HttpSession session = fake(HttpSession.class);
		answers.put("getSession", session);
		// getAttribute answers "someone" for any name, so the test checks that "user" is the name
		// asked for.
		answers.put("getAttribute", "someone");
		filter(new AuthFilter(), "/member/list");
		assertTrue(calls.toString(), calls.contains("getAttribute[user]"));
		assertTrue(calls.get(calls.size() - 1).startsWith("doFilter"));
	}

	@Test
	public void stopShutsDownTheServicesOnlyWhenInstalled() throws Exception {
		SpiderContext context = TestSupport.context();
		try {
			CrawlerContextListener.enabled = false;
			// Not installed, the stop leaves the services running, and the null event is not used.
			new CrawlerContextListener().contextDestroyed(null);
			assertTrue(context.isRunning());
			CrawlerContextListener.enabled = true;
			new CrawlerContextListener().contextDestroyed(null);
			assertFalse(context.isRunning());
		} finally {
			// Puts the shared context back into SpiderContextHolder for the tests that follow.
			SpiderContextHolder.getInstance().initContext(context);
		}
	}
}
