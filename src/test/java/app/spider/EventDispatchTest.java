/*
 * Sends ApiRequest objects through the remote client of the shared test context, then polls until
 * a worker thread's effect becomes visible. Delivery is asynchronous, so await checks a condition
 * up to 100 times at 100 ms intervals, about ten seconds, before failing. The first test tags its
 * request with a key unique to the run, so it can pick its own event out of everything
 * CrawlEngineAction has recorded.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** RemoteClient.send puts a request on its queue; a worker hands it to the listeners of its action */
public class EventDispatchTest {

	/**
	 * The condition is checked before each sleep, so a condition that is already true returns at
	 * once. After the last sleep, assertTrue checks it one final time.
	 */
	static void await(String what, Check check) throws Exception {
		for (int i = 0; i < 100 && !check.done(); i++) {
			Thread.sleep(100);
		}
		assertTrue(what, check.done());
	}

	interface Check {
		boolean done() throws Exception;
	}

	private static void send(SpiderAction action, String key) throws Exception {
		TestSupport.context().getServices().getRemoteClient().send(ApiRequest.builder().action(action)
				.queue(QueueKind.DEFAULT.name()).params(Collections.<String, Object> singletonMap("key", key)).build());
	}

	@Test
	public void sentRequestReachesTheCrawlEngineActionOfItsType() throws Exception {
		final String key = "k" + System.nanoTime();
		send(SpiderAction.CRAWL_SITE, key);
		await("request delivered", new Check() {
			public boolean done() {
				// Iterates over a copy, so the worker thread adding events at the same time cannot
				// disturb the loop.
				for (SpiderEvent event : new ArrayList<SpiderEvent>(CrawlEngineAction.getAsked())) {
					if (key.equals(((ApiRequest) event).getData().get("key"))) {
						assertEquals(SpiderAction.CRAWL_SITE, event.getType());
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void clearSpiderCacheRefreshesTheSpiderCache() throws Exception {
		final SpiderContext context = TestSupport.context();
		// Seeds a loaded queue and a sentinel SPLC value of "X", so the refresh can be seen:
		// afterwards the queue must be unloaded and SPLC replaced.
		context.getCache().getQueue().setAll(new ArrayList<SpiderItem>(Collections.singletonList(new SpiderItem())));
		context.getCache().getSettings().putSetting(SpiderStateKey.SPLC.name(), "X");
		// The value SPLC must hold after the refresh: "Y" when crawl bots are registered,
		// otherwise "N".
		final String splc = context.getCrawlBot().hasCrawlBots() ? "Y" : "N";
		send(SpiderAction.CLEAR_SPIDER_CACHE, null);
		await("cache refreshed", new Check() {
			public boolean done() {
				return !context.getCache().getQueue().isLoaded()
						&& splc.equals(context.getCache().getSettings().getSetting(SpiderStateKey.SPLC.name()));
			}
		});
	}
}
