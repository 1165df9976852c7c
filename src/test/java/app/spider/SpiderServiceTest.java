/*
 * Exercises CrawlBotService on the shared context: adding, listing, counting, paging, partial
 * updates, the SPLC setting, acquiring bots into the cache queue, replacing a removed bot and
 * freeing all. Each URL comes from url(), which records it so cleanUp deletes every bot with that
 * URL and drops the pool-size property after each test. Bots are added Free with rate 5 and RPC
 * auth "auth"; the last argument of add decides pool membership.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The spider pool of SpiderService on the context's store and cache.
 * Spider URLs point at a closed local port: the quota checks that freeAllCrawlBots sends fail quietly.
 */
public class SpiderServiceTest {
	private final List<String> urls = new ArrayList<String>();

	private static SpiderContext context() throws Exception {
		return TestSupport.context();
	}

	private static CrawlBotService bots() throws Exception {
		return context().getCrawlBot();
	}

	private String url(String name) {
		// Port 9 on localhost is closed; the nanoTime suffix keeps URLs distinct, so counts by URL
		// only see this test's bots.
		String url = "http://127.0.0.1:9/" + name + "-" + System.nanoTime() + "/";
		urls.add(url);
		return url;
	}

	private Long add(String url, boolean pool) throws Exception {
		return bots().addCrawlBot(null, url, 5, "2.5", "project", "key", "auth", pool);
	}

	private static List<String> urlsOf(List<SpiderItem> items) {
		List<String> urls = new ArrayList<String>();
		for (SpiderItem item : items) {
			urls.add(item.getUrl());
		}
		return urls;
	}

	@After
	public void cleanUp() throws Exception {
		context().getConfigStore().removeProperty("system.property.pool.size");
		for (String url : urls) {
			List<Crawler_CrawlBotTable> found = bots().listCrawlBotsByUrl(url);
			// listCrawlBotsByUrl gives null rather than an empty list when nothing matches, hence
			// the null check.
			for (int i = 0; found != null && i < found.size(); i++) {
				bots().deleteCrawlBot(found.get(i));
			}
		}
	}

	@Test
	public void botsAreAddedListedCountedAndRemoved() throws Exception {
		// Counts are compared with the count before, because other bots may already be in the
		// shared store.
		int count = bots().countCrawlBots();
		String poolUrl = url("pool"), otherUrl = url("other");
		Long poolId = add(poolUrl, true), otherId = add(otherUrl, false);
		Crawler_CrawlBotTable bot = bots().getCrawlBot(poolId);
		assertEquals("Free", bot.getStatus());
		assertEquals(poolUrl, bot.getUrl());
		assertNotNull(bot.getCreateDate());
		// On insertion the create and update dates are the same value.
		assertEquals(bot.getCreateDate(), bot.getUpdateDate());
		assertEquals(count + 2, bots().listCrawlBots().size());
		assertEquals(count + 2, (int) bots().countCrawlBots());
		assertEquals(1, (int) bots().countCrawlBotsByUrl(poolUrl));
		assertEquals(poolId, bots().listCrawlBotsByUrl(poolUrl).get(0).getId());
		List<Long> pool = new ArrayList<Long>();
		for (Crawler_CrawlBotTable t : bots().listSpiderPool()) {
			pool.add(t.getId());
		}
		assertTrue(pool.contains(poolId));
		assertFalse(pool.contains(otherId));

		// Both removeCrawlBot by id and deleteCrawlBot by row take a bot out of the store.
		bots().removeCrawlBot(poolId);
		bots().deleteCrawlBot(bots().getCrawlBot(otherId));
		assertNull(bots().listCrawlBotsByUrl(poolUrl));
		assertEquals(0, (int) bots().countCrawlBotsByUrl(otherUrl));
		assertEquals(count, (int) bots().countCrawlBots());
	}

	@Test
	public void updateCopiesOnlyTheFieldsGiven() throws Exception {
		Long id = add(url("update"), false);
		// Only id and remark are set; rate, status and auth keep their stored values, and the
		// stored update date equals the one now on changes, so the update stamps its argument.
		Crawler_CrawlBotTable changes = new Crawler_CrawlBotTable();
		changes.setId(id);
		changes.setRemark("renamed");
		bots().updateCrawlBot(changes);
		Crawler_CrawlBotTable bot = bots().getCrawlBot(id);
		assertEquals("renamed", bot.getRemark());
		assertEquals(5, (int) bot.getRate());
		assertEquals("Free", bot.getStatus());
		assertEquals("auth", bot.getRpcAuth());
		assertEquals(changes.getUpdateDate(), bot.getUpdateDate());
	}

	@Test
	public void pagesRunFromOffsetToOffsetPlusSize() throws Exception {
		String url = url("page");
		// Three bots with one URL: pages of 2 at offsets 0, 1 and 2 hold 2, 2 and 1 rows, so the
		// offset counts rows, and offset 3 is past the end and gives null.
		for (int i = 0; i < 3; i++) {
			add(url, false);
		}
		assertEquals(2, bots().listCrawlBotsByUrlPage(url, 0, 2).size());
		assertEquals(2, bots().listCrawlBotsByUrlPage(url, 1, 2).size());
		assertEquals(1, bots().listCrawlBotsByUrlPage(url, 2, 2).size());
		assertNull(bots().listCrawlBotsByUrlPage(url, 3, 2));
	}

	@Test
	public void splcSettingFollowsEveryChange() throws Exception {
		SpiderCache.Settings settings = context().getCache().getSettings();
		// Forcing "N" shows the flag is read from the setting; adding a bot turns it to "Y",
		// removing one sets it by whether any bot remains.
		settings.putSetting(SpiderStateKey.SPLC.name(), "N");
		assertFalse(bots().isSplcEnabled());
		Long id = add(url("splc"), false);
		assertEquals("Y", settings.getSetting(SpiderStateKey.SPLC.name()));
		assertTrue(bots().isSplcEnabled());
		bots().removeCrawlBot(id);
		assertEquals(bots().hasCrawlBots() ? "Y" : "N", settings.getSetting(SpiderStateKey.SPLC.name()));
		// After the cache store is cleared, isSplcEnabled rebuilds the setting from the bots in
		// the store.
		context().getCacheHub().getCacheStore().clearAll();
		assertEquals(bots().hasCrawlBots(), bots().isSplcEnabled());
		assertTrue(settings.hasSetting(SpiderStateKey.SPLC.name()));
	}

	@Test
	public void acquireTakesValidBotsUpToPoolSizeAndMarksThemBusy() throws Exception {
		String freeUrl = url("free"), overUrl = url("over");
		Long freeId = add(freeUrl, true), overId = add(overUrl, true);
		// Marking by URL sets Invalid and the quota remark.
		bots().markOverQuota(overUrl);
		Crawler_CrawlBotTable over = bots().getCrawlBot(overId);
		assertEquals("Invalid", over.getStatus());
		assertEquals("required more quota than is available", over.getRemark());

		// With pool size 1, one bot is taken, marked Busy, and the cache queue holds exactly that
		// bot.
		context().getConfigStore().setProperty("system.property.pool.size", "1");
		List<SpiderItem> items = bots().acquireCrawlBots();
		assertEquals(1, items.size());
		assertEquals("Busy", bots().getCrawlBot(items.get(0).getId()).getStatus());
		assertEquals(urlsOf(items), urlsOf(context().getCache().getQueue().getAll()));

		context().getConfigStore().removeProperty("system.property.pool.size");
		// Without the limit a second acquire returns the loaded queue unchanged instead of taking
		// more bots.
		assertEquals(urlsOf(items), urlsOf(bots().acquireCrawlBots()));
		// After reset, acquire loads again from the store: the Free bot is taken and the Invalid
		// one skipped.
		context().getCache().getQueue().reset();
		List<String> all = urlsOf(bots().acquireCrawlBots());
		assertTrue(all.contains(freeUrl));
		assertFalse(all.contains(overUrl));
		assertEquals("Busy", bots().getCrawlBot(freeId).getStatus());
	}

	@Test
	public void removeByUrlPutsAFreeBotInItsPlace() throws Exception {
		String goneUrl = url("gone"), nextUrl = url("next");
		add(goneUrl, true);
		Long nextId = add(nextUrl, true);
		// Both bots are acquired; next is set back to Free directly in the data store so it can
		// serve as the replacement.
		List<String> before = urlsOf(bots().acquireCrawlBots());
		Crawler_CrawlBotTable next = bots().getCrawlBot(nextId);
		next.setStatus("Free");
		context().getDataStore().update(next);

		bots().removeByUrl(goneUrl);
		List<String> after = urlsOf(context().getCache().getQueue().getAll());
		assertFalse(after.contains(goneUrl));
		assertEquals(before.size(), after.size());
		// The replacement goes to the end of the queue, the size stays the same, and it is marked
		// Busy.
		assertEquals(nextUrl, after.get(after.size() - 1));
		assertEquals("Busy", bots().getCrawlBot(nextId).getStatus());
	}

	@Test
	public void freeAllFreesEveryBotAndEmptiesTheQueue() throws Exception {
		String overUrl = url("over");
		Long busyId = add(url("busy"), true), overId = add(overUrl, true);
		bots().acquireCrawlBots();
		bots().markOverQuota(overUrl);
		// Freeing all sets even the Invalid bot back to Free and leaves the queue unloaded.
		bots().freeAllCrawlBots();
		assertEquals("Free", bots().getCrawlBot(busyId).getStatus());
		assertEquals("Free", bots().getCrawlBot(overId).getStatus());
		assertFalse(context().getCache().getQueue().isLoaded());
	}
}
