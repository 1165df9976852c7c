/*
 * Starts an embedded Jetty on a free port that plays spiders over Hessian, registers crawl bots
 * pointing at it, and checks which spiders the quota job and the check-spider listener mark
 * Invalid. The servlet takes the spider name from the first path segment, counts requests per name
 * in asked, and answers DataStore calls through a proxy whose result depends on that name. asked
 * is static and shared by both tests, which only clear or read the keys of their own spiders.
 */
package app.spider;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.caucho.hessian.io.HessianFactory;

/**
 * Spiders in an embedded Jetty answer API202 isReady: /over/ is over quota, /free/ is not, /quota/ fails with
 * the quota message, /down/ answers HTTP 503, /broken/ fails otherwise.
 */
public class SpiderQuotaCheckerTest {
	private static Server server;
	private static String root;
	/**
	 * Written by Jetty's request threads and read by the test thread, hence a concurrent map.
	 */
	private static final Map<String, Integer> asked = new ConcurrentHashMap<String, Integer>();

	@BeforeClass
	public static void startSpiders() throws Exception {
		// Port 0 lets the system pick a free port; root reads it back from the connector once
		// started.
		server = new Server(0);
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
				// Path info "/over/" splits into "", "over", so index 1 is the spider name.
				final String spider = req.getPathInfo().split("/")[1];
				asked.merge(spider, 1, Integer::sum);
				if (spider.equals("down")) {
					// The 503 is sent before any Hessian decoding, so a down spider never reaches
					// the proxy.
					res.sendError(503, "OVERQUOTA");
					return;
				}
				// Every DataStore method lands in this handler: "quota" throws the quota message,
				// "broken" another error, and otherwise the answer is true only for "over".
				Object api = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DataStore.class },
						new InvocationHandler() {
							public Object invoke(Object proxy, Method method, Object[] args) {
								if (spider.equals("quota")) {
									throw new ApiException("The API call required more quota than is available.");
								} else if (spider.equals("broken")) {
									throw new ApiException("datastore error");
								}
								return spider.equals("over");
							}
						});
				try {
					// HessianCall reads the call from the body, invokes the proxy and writes the
					// reply; its checked failures are wrapped as IOException to fit doPost.
					new HessianCall(api, DataStore.class).call(req.getInputStream(), res.getOutputStream(),
							new HessianFactory());
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}), "/*");
		server.setHandler(handler);
		server.start();
		root = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterClass
	public static void stopSpiders() throws Exception {
		server.stop();
	}

	private static Long addBot(String spider) throws Exception {
		// The URL ends in the spider name and a slash so the servlet finds the name; the last
		// argument puts the bot in the pool.
		return TestSupport.context().getCrawlBot().addCrawlBot(null, root + spider + "/", 1, "2.5", "p", "k", null,
				true);
	}

	private static String status(Long id) throws Exception {
		return TestSupport.context().getCrawlBot().getCrawlBot(id).getStatus();
	}

	@Test
	public void quotaJobMarksOnlyTheSpiderOverQuotaInvalid() throws Exception {
		final Long over = addBot("over"), free = addBot("free");
		try {
			// Drops any earlier count so the wait below needs a request from this run.
			asked.remove("free");
			new SpiderQuotaJob(TestSupport.context()).execute(null);
			// The job works asynchronously, so the test polls until the over spider is Invalid and
			// the free one was asked.
			EventDispatchTest.await("over-quota spider marked", new EventDispatchTest.Check() {
				public boolean done() throws Exception {
					return "Invalid".equals(status(over)) && asked.containsKey("free");
				}
			});
			// The pause gives a late update time to show; the free spider must end Busy, not
			// Invalid.
			Thread.sleep(300);
			assertEquals("Busy", status(free));
			assertEquals("required more quota than is available",
					TestSupport.context().getCrawlBot().getCrawlBot(over).getRemark());
		} finally {
			TestSupport.context().getCrawlBot().removeCrawlBot(over);
			TestSupport.context().getCrawlBot().removeCrawlBot(free);
		}
	}

	@Test
	public void failureWithQuotaMessageOrHttp503MarksInvalidOtherFailuresDoNot() throws Exception {
		// handle is called directly, so each check is done when it returns.
		SpiderListener checker = TestSupport.context().getActionFactory().checkSpider();
		Long quota = addBot("quota"), down = addBot("down"), broken = addBot("broken");
		try {
			for (Long id : new Long[] { quota, down, broken }) {
				String url = TestSupport.context().getCrawlBot().getCrawlBot(id).getUrl();
				checker.handle(ApiRequest.builder().action(SpiderAction.CHECK_SPIDER).queue("DEFAULT")
						.params(Collections.<String, Object> singletonMap("spiderUrl", url)).build());
			}
			assertEquals("Invalid", status(quota));
			assertEquals("Invalid", status(down));
			assertEquals("Free", status(broken));
			// The broken spider was asked exactly once: a failure without the quota message is not
			// retried and leaves it Free.
			assertEquals(Integer.valueOf(1), asked.get("broken"));
		} finally {
			for (Long id : new Long[] { quota, down, broken }) {
				TestSupport.context().getCrawlBot().removeCrawlBot(id);
			}
		}
	}
}
