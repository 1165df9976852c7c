/*
 * Keeps crawl bot rows in the data store in step with the cached SPLC setting, the cached spider
 * queue and the bot cache. Each add, remove, delete or update ends in refreshCache, which resets
 * the queue, clears the cache store and recomputes the SPLC flag from a row count.
 * acquireCrawlBots fills the queue from the store and marks the chosen rows Busy. A bot removed by
 * url is swapped out of the queue for one Free row. markOverQuota sets a row to Invalid, and
 * queryAvailableBots then leaves that row out of the pool.
 */
package app.spider;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;

import org.apache.commons.lang.StringUtils;

/**
 * spider service like add,remove,select and so on.
 * 
 */
public final class SpiderService implements CrawlBotService {

	private SpiderContext context;

	public SpiderService(SpiderContext context) {
		this.context = context;
	}

	@Override
	public boolean isSplcEnabled() {
		// Reads the cached SPLC setting first; on a miss it runs a count query, caches "Y" or "N",
		// and reuses that value on later calls. Any value other than "Y" yields false.
		String status = null;
		if (context.getCache().getSettings().hasSetting(SpiderStateKey.SPLC.name())) {
			status = context.getCache().getSettings().getSetting(SpiderStateKey.SPLC.name());
		} else {
			// update status to cache
			if (context.getCrawlBot().hasCrawlBots()) {
				status = "Y";
			} else {
				status = "N";
			}
			context.getCache().getSettings().putSetting(SpiderStateKey.SPLC.name(), status);
		}
		if ("Y".equals(status)) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean hasCrawlBots() {
		// One or more rows, of any status, counts as having bots.
		String sql = "select from " + Crawler_CrawlBotTable.class.getName();
		int count = context.getDataStore().count(sql);
		if (count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public Long addCrawlBot(Long id, String url, Integer rate, String ver, String project, String key, String rpcAuth,
			Boolean spiderPool) {
		// The null argument is filled in later: saveCrawlBot always sets the status to Free before
		// inserting.
		Crawler_CrawlBotTable table = new Crawler_CrawlBotTable(id, url, rate, null, rpcAuth);
		table.setVer(ver);
		table.setProject(project);
		table.setKey(key);
		table.setIsSpiderPool(spiderPool);
		return saveCrawlBot(table);
	}

	@Override
	public Long saveCrawlBot(Crawler_CrawlBotTable table) {
		table.setStatus("Free");
		// Update date is set to the same Date instance as the create date, so a newly saved row
		// has equal timestamps.
		table.setCreateDate(new Date());
		table.setUpdateDate(table.getCreateDate());
		context.getDataStore().insert(table);
		// The refresh runs after the insert so that the count it takes includes the new row.
		refreshCache();
		return table.getId();
	}

	@Override
	public boolean removeCrawlBot(Long id) {
		context.getDataStore().delete(Crawler_CrawlBotTable.class, id);
		context.getBotCache().evict(id);
		refreshCache();
		// Always returns true; the delete's outcome is not checked here.
		return true;
	}

	@Override
	public boolean deleteCrawlBot(Crawler_CrawlBotTable table) {
		// The cache entry is evicted before the row is removed, so a cached entry does not outlive
		// the stored row.
		context.getBotCache().evict(table.getId());
		context.getDataStore().removeObject(table);
		refreshCache();
		return true;
	}

	/**
	 * update the current crawlBot
	 * 
	 * @param table
	 * @return
	 */
	@Override
	public boolean updateCrawlBot(Crawler_CrawlBotTable table) {
		table.setUpdateDate(new Date());
		context.getDataStore().update(Crawler_CrawlBotTable.class, table.primaryKey(), table);
		context.getBotCache().evict(table.getId());
		refreshCache();
		return true;
	}

	@Override
	public void refreshCache() {
		// Resetting the queue means the next acquireCrawlBots call reloads it from the store
		// instead of returning stale items.
		context.getCache().getQueue().reset();
		context.getCacheHub().getCacheStore().clearAll();
		boolean hasBots = hasCrawlBots();
		if (hasBots) {
			// String.valueOf('Y') gives "Y", which is the value isSplcEnabled compares against.
			context.getCache().getSettings().putSetting(SpiderStateKey.SPLC.name(),
					String.valueOf('Y'));
		} else {
			context.getCache().getSettings().putSetting(SpiderStateKey.SPLC.name(),
					String.valueOf('N'));
		}
		context.updateSpiderStatus(hasBots);
	}

	@Override
	public Crawler_CrawlBotTable getCrawlBot(Long id) {
		return context.getDataStore().get(Crawler_CrawlBotTable.class, id);
	}

	@Override
	public List<Crawler_CrawlBotTable> listCrawlBots() {
		String sql = "select from " + Crawler_CrawlBotTable.class.getName();
		return context.getDataStore().query(sql);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Crawler_CrawlBotTable> listCrawlBotsByUrlPage(String url, Integer page, Integer size) {
		// Runs in two steps: it fetches ids in the range page to page + size, then loads full rows
		// whose id is in that list. The page argument is an offset, not a page number: page 20 and
		// size 10 ask for range 20 to 30. Both values must be non-null, because page + size
		// unboxes them.
		String sql = "select id from " + Crawler_CrawlBotTable.class.getName();
		List<?> result = null;
		List<Object> params = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(url)) {
			sql += " where url==urlParam parameters String urlParam";
			params.add(url);
		}
		// params is never null here. The parameterised query runs only when a url was given; an
		// empty or null url pages over all bots.
		if (params != null && params.isEmpty() == false) {
			result = context.getDataStore().queryRangeWithParams(sql, page, page + size, params.toArray());
		} else {
			result = context.getDataStore().queryRange(sql, page, page + size);
		}
		// Returns null, not an empty list, when no ids match. The createDate ordering applies only
		// to the rows within the fetched range.
		if (result != null && result.isEmpty() == false) {
			return context.getDataStore().queryIn(
					"select from " + Crawler_CrawlBotTable.class.getName()
							+ " where :p.contains(id) order by createDate desc", result);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Crawler_CrawlBotTable> listCrawlBotsByUrl(String url) {
		String sql = "select id from " + Crawler_CrawlBotTable.class.getName();
		List<?> result = null;
		List<Object> params = new ArrayList<Object>();
		// As in the paged variant, an empty url selects every bot, and an empty result yields
		// null.
		if (StringUtils.isNotEmpty(url)) {
			sql += " where url==urlParam parameters String urlParam";
			params.add(url);
		}
		if (params != null && params.isEmpty() == false) {
			result = context.getDataStore().queryWithParams(sql, params.toArray());
		} else {
			result = context.getDataStore().query(sql);
		}
		if (result != null && result.isEmpty() == false) {
			return context.getDataStore().queryIn(
					"select from " + Crawler_CrawlBotTable.class.getName()
							+ " where :p.contains(id) order by createDate desc", result);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Crawler_CrawlBotTable> listSpiderPool() {
		String sql = "select id from " + Crawler_CrawlBotTable.class.getName()
				+ " where isSpiderPool==isSpiderPoolParam parameters Boolean isSpiderPoolParam";
		List<Object> params = new ArrayList<Object>();
		params.add(true);

		List<?> result = null;
		if (params != null && params.isEmpty() == false) {
			result = context.getDataStore().queryWithParams(sql, params.toArray());
		} else {
			result = context.getDataStore().query(sql);
		}
		if (result != null && result.isEmpty() == false) {
			return context.getDataStore().queryIn(
					"select from " + Crawler_CrawlBotTable.class.getName()
							+ " where :p.contains(id) order by createDate desc", result);
		}
		return null;
	}

	/**
	 * remove without remote api
	 * 
	 * @param url
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final boolean removeByUrl(String url) {
		// Only the first matching row is recycled, and true is returned whether or not a row
		// matched. The row itself stays in the data store; only the caches and the queue change.
		List<Crawler_CrawlBotTable> tables = null;
		String sql = "select from " + Crawler_CrawlBotTable.class.getName()
				+ " where url==urlParam parameters String urlParam";
		tables = context.getDataStore().queryWithParams(sql, url);
		if (tables != null && tables.isEmpty() == false) {
			recycleCrawlBot(tables.get(0));
			return true;
		}
		return true;
	}

	/**
	 * recycle the entry to spiderPool
	 * 
	 * @param table
	 */
	private final void recycleCrawlBot(Crawler_CrawlBotTable table) {
		Long id = table.getId();
		String url = table.getUrl();

		// The caches are cleared before the queue check, so they are cleared even when the queue
		// was never loaded.
		context.getBotCache().evict(id); // evict entry
		context.getCacheHub().getCacheStore().clearAll(); // reset cache

		SpiderItem item = null;
		List<SpiderItem> list = null;
		// Without a loaded queue there is nothing to rebuild; the next acquireCrawlBots call loads
		// the queue from the store.
		if (context.getCache().getQueue().isLoaded() == false) {
			return;
		}
		list = context.getCache().getQueue().getAll();
		if (list != null) {
			List<SpiderItem> temp = new ArrayList<SpiderItem>();
			for (SpiderItem spider : list) {
				// Drops every queued item with that url, not only the first one.
				if (spider.getUrl().equals(url)) {
					continue;
				}
				temp.add(spider);
			}
			// get free bot
			List<Crawler_CrawlBotTable> freeBots = queryFreeBots(1);
			// One Free row, if any, takes the removed bot's place. It is marked Busy so that later
			// Free queries skip it. When no Free row exists, the queue shrinks by the removed
			// items.
			if (freeBots != null && freeBots.isEmpty() == false) {
				Crawler_CrawlBotTable t = freeBots.get(0);
				item = toSpiderItem(t);
				temp.add(item);

				t.setStatus("Busy");
				context.getDataStore().update(t);
			}
			// set new cache
			context.getCache().getQueue().setAll(temp);
		}
	}

	private SpiderItem toSpiderItem(Crawler_CrawlBotTable table) {
		// Carries only key, rate, url, id and rpcAuth into the queue item; status, project and ver
		// stay on the row.
		SpiderItem item = new SpiderItem();
		item.setKey(table.getKey());
		item.setRate(table.getRate());
		item.setUrl(table.getUrl());
		item.setId(table.getId());
		item.setRpcAuth(table.getRpcAuth());
		return item;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void freeAllCrawlBots() {
		List<Crawler_CrawlBotTable> all = listAllCrawlBots();
		if (all != null && all.isEmpty() == false) {
			for (int i = 0, size = all.size(); i < size; i++) {
				Crawler_CrawlBotTable table = all.get(i);
				String url = table.getUrl();

				// Every row is set to Free, including rows earlier marked Invalid, so those rows
				// can return to the pool.
				table.setStatus("Free");
				// entry status setting
				context.getDataStore().update(table);
				// backup deletion
				BackupService.deleteBackup(context, url);
				// spider quota setting
				SpiderQuotaChecker.checkSpider(context, url, table.getKey(), table.getRpcAuth());
			}

			// Queue and cache are reset only when at least one bot exists.
			context.getCache().getQueue().reset();
			context.getCacheHub().getCacheStore().clearAll();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final List<SpiderItem> acquireCrawlBots() {
		List<SpiderItem> spiderList = null;
		List<Crawler_CrawlBotTable> bots = null;
		// A loaded queue is returned as it is, without reading the store or changing any status.
		if (context.getCache().getQueue().isLoaded()) {
			spiderList = context.getCache().getQueue().getAll();
		} else {
			String value = context.getCache().getProperties()
					.getProperty("system.property.pool.size");
			Integer rows = null;
			// A missing, empty or non-numeric pool size leaves rows null, which selects every
			// available bot. For example, "5" limits the selection to the first five rows.
			if (value != null && "".equals(value) == false) {
				try {
					rows = Integer.valueOf(value);
				} catch (NumberFormatException nfe) {
					AppLog.warn(nfe.getMessage());
				}
			}
			spiderList = new ArrayList<SpiderItem>();
			bots = queryAvailableBots(rows);
			if (bots != null && bots.isEmpty() == false) {
				for (int i = 0, size = bots.size(); i < size; i++) {
					Crawler_CrawlBotTable table = bots.get(i);
					spiderList.add(toSpiderItem(table));

					// spiderbot status setting
					table.setStatus("Busy");
					context.getDataStore().update(table);
				}
				// setAll is called only when rows were found; otherwise the method returns an
				// empty list and the queue is left as it was.
				context.getCache().getQueue().setAll(spiderList);
			}
		}
		return spiderList;
	}

	@SuppressWarnings("unchecked")
	private List<Crawler_CrawlBotTable> queryAvailableBots(Integer rows) {
		// Excludes Invalid rows and sorts by the status string, ascending, so a Busy row comes
		// before a Free one.
		String sql = "select from " + Crawler_CrawlBotTable.class.getName() + " where status!='"
				+ "Invalid" + "' order by status";
		List<Crawler_CrawlBotTable> bots = null;
		// A null, zero or negative row count skips the range and returns every match.
		if (rows != null && rows >= 1) {
			bots = context.getDataStore().queryRange(sql, 0, rows);
		} else {
			bots = context.getDataStore().query(sql);
		}
		return bots;
	}

	private List<Crawler_CrawlBotTable> listAllCrawlBots() {
		return listCrawlBots();
	}

	@SuppressWarnings("unchecked")
	private List<Crawler_CrawlBotTable> queryFreeBots(Integer rows) {
		String sql = "select from " + Crawler_CrawlBotTable.class.getName() + " where status=='"
				+ "Free" + "'";
		List<Crawler_CrawlBotTable> bots = null;
		if (rows != null && rows >= 1) {
			bots = context.getDataStore().queryRange(sql, 0, rows);
		} else {
			bots = context.getDataStore().query(sql);
		}
		return bots;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Integer countCrawlBots() {
		String sql = "select from " + Crawler_CrawlBotTable.class.getName();
		return context.getDataStore().count(sql);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Integer countCrawlBotsByUrl(String url) {
		String sql = "select id from " + Crawler_CrawlBotTable.class.getName();
		List<Object> params = new ArrayList<Object>();
		if (StringUtils.isNotEmpty(url)) {
			sql += " where url==urlParam parameters String urlParam";
			params.add(url);
		}
		// With an empty url the parameter array is empty, so the count covers all rows.
		return context.getDataStore().countWithParams(sql, params.toArray());
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void markOverQuota(String url) {
		SpiderStore dataStore = context.getDataStore();
		String sql = "select from " + Crawler_CrawlBotTable.class.getName()
				+ " where url==urlParam parameters String urlParam";

		List<Crawler_CrawlBotTable> tables = null;
		// The method opens its own session on the store's unit name, so the query and the update
		// share one transaction.
		PersistenceSession session = PersistenceSessions.getInstance().open(
				dataStore.getUnitName());
		try {
			PersistenceManager manager = session.getManager();
			session.begin();

			Query query = manager.newQuery(sql);
			tables = (List<Crawler_CrawlBotTable>) query.execute(url);
			if (tables != null && tables.isEmpty() == false) {
				Crawler_CrawlBotTable table = tables.get(0);
				// Only the first row with that url is marked Invalid, and the caches are not
				// refreshed here.
				table.setStatus("Invalid");
				table.setUpdateDate(new Date());
				table.setRemark("required more quota than is available");
				dataStore.updateWithManager(manager, table);
			}
			session.commit();
		} catch (Exception e) {
			AppLog.error("add over quota spider error", e);
			if (session.isActive()) {
				session.rollback();
			}
		} finally {
			session.close();
		}
	}

	@Override
	public void checkSpiderAvailable(String url) {
		try {
			HttpRequest req = new HttpRequest(AppUrls.getRootUrl());
			req.setEncoding("UTF-8");
			// The path is the url followed by "works", so the url is expected to end with a slash.
			req.setPath(url + "works");
			req.setRetryCount(15);
			req.setConnectTimeout(15 * 1000);
			req.setReadTimeout(40 * 1000);
			req.setProxy(context.getProxy());

			HttpResponse httpRes = HttpClient.execute(req);
			if (httpRes == null || httpRes.getBody() == null
					|| httpRes.getBody().indexOf("It works!") == -1) {
				throw new SpiderException(MessageBundle.getString("app.work.exception"));
			}
		} catch (Exception e) {
			// This catch also wraps the SpiderException thrown above, so every failure reaches the
			// caller prefixed with the url.
			throw new SpiderException(url + ", log:" + e.getMessage());
		}
	}

	@Override
	public Map<String, String> requestApi(String url, String rpcAuth) {
		// The remote endpoint path is appended directly to url, which therefore needs a trailing
		// slash.
		url = url + "_ah/remote/" + "API202";
		RpcClient rpcClient = new RpcClient(context);
		Map<String, String> args = new HashMap<String, String>();
		args.put("rpcAuth", rpcAuth);
		return rpcClient.call(DataStore.class, url, args).getResult();
	}

	/**
	 * remove crawlBot and re-set scheduler by url
	 * 
	 * @param url
	 * @return
	 */
	@Override
	public boolean notifyByUrl(String url) {
		// Returns true when no row matches. Otherwise it returns the result of the last
		// deleteCrawlBot call, which is always true.
		boolean done = true;
		List<Crawler_CrawlBotTable> tables = listCrawlBotsByUrl(url);
		if (tables != null && tables.isEmpty() == false) {
			for (Crawler_CrawlBotTable table : tables) {
				try {
					Map<String, String> args = new HashMap<String, String>();
					args.put("rpcAuth", table.getRpcAuth());

					// Reassigning url does not affect the loop, since the url argument was used
					// only for the lookup above. An empty url there selects every bot.
					url = table.getUrl() + "_ah/remote/" + "API202";
					DataStore api = (DataStore) RemoteClientFactory.create(DataStore.class, url,
							true, args);
					if (api.isConnected()) {
						api.getEntries(context.getServerUrl() + context.getApiPath());
					}
				} catch (MalformedURLException mue) {
					// A malformed url stops the loop, and rows already processed stay deleted.
					throw new CacheException(mue);
				}
				done = deleteCrawlBot(table);
			}
		}
		return done;
	}
}
