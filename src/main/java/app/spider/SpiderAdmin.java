/*
 * Adapts SpiderContext to the DataStore interface; its methods serve status and
 * spider-registration tasks whatever their names suggest. getNamespace returns crawl statistics as
 * JSON, getRange registers a remote spider, and getEntries removes one. listKeys reports this
 * node's identity, and getValue reads a version from a jar manifest. Every operation delegates to
 * services held by the context.
 */
package app.spider;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class SpiderAdmin implements DataStore {
	private SpiderContext server;

	public SpiderAdmin(SpiderContext server) {
		this.server = server;
	}

	@Override
	public String getKeyPrefix() {
		// Always returns the constant "OK".
		return "OK";
	}

	@Override
	public String getNamespace() {
		CrawlStats stats = new CrawlStats();
		CounterStore counters = this.server.getCounters();
		stats.setCrawlUrlCount(counters.getValue(CrawlCounter.FURL.name(), null));
		stats.setCrawlUrlFailureCount(counters.getValue(CrawlCounter.FURLF.name(), null));
		stats.setFileDownloadFailureCount(counters.getValue(CrawlCounter.FILES.name(), null));
		
		// Today's date is formatted in the configured time zone, so the daily count follows that
		// zone's day boundary.
		String date = DateFormatter.format(new Date(), "yyyy-MM-dd", this.server.getConfig().getTimeZone());

		stats.setCrawlUrlCountDay(this.server.getDailyCounters().getDailyCount(CrawlCounter.DOUT.name(), date));

		return JsonUtils.toJson(stats);
	}

	@Override
	public int getSize() {
		return this.server.getCache().getSize();
	}

	@Override
	public int getCount() {
		return this.server.getCache().getCount();
	}

	/**
	 * No-op.
	 */
	@Override
	public void flush() {

	}

	@Override
	public boolean isConnected() {
		return this.server.getDatabase().isConnected();
	}

	@Override
	public Map<String, Object> getEntries(String url) {
		// Removes the crawl bot registered under url and always reports code 1.
		this.server.getCrawlBot().removeByUrl(url);
		Integer code = 1;
		String msg = "Success.";

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("code", code);
		result.put("msg", msg);
		return result;
	}

	@Override
	public Map<String, Object> getRange(String url, String rpcAuth) {
		CrawlBotService crawlBot = this.server.getCrawlBot();

		// Asks the remote spider for its info, then decides a result code; the first failing check
		// wins. Example: a GAE spider that is also registered gets -1, not -2. Code 0 is never
		// returned: it becomes negative or 1.
		crawlBot.checkSpiderAvailable(url);
		Map<String, String> spiderInfo = crawlBot.requestApi(url, rpcAuth);

		Integer code = 0;
		String msg = "";

		if ("gae".equals(spiderInfo.get("env"))) {
			code = -1;
			msg = "GAE spiders are not allowed.";

		}

		if (code == 0 && crawlBot.countCrawlBotsByUrl(url).intValue() > 0) {
			code = -2;
			msg = "Spider already exist.";

		}

		if (code == 0) {
			// The ApiRequest only carries the fetched fields into addCrawlBot.
			ApiRequest apiRequest = new ApiRequest(null, url, null, null,
					rpcAuth);
			apiRequest.setVersion(spiderInfo.get("version"));
			apiRequest.setProject(spiderInfo.get("project"));
			apiRequest.setKey(spiderInfo.get("key"));

			crawlBot.addCrawlBot(null, apiRequest.getUrl(), null,
					apiRequest.getVersion(), apiRequest.getProject(),
					apiRequest.getKey(), apiRequest.getRpcAuth(), false);

			code = 1;
			msg = "Success.";

		}

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("code", code);
		result.put("msg", msg);
		return result;
	}

	@Override
	public Long store(ApiRequest apiRequest) {
		// Marks sharing on before delegating the store; clear removes the same property.
		this.server.getSystemProperties().setProperty(
				"system.property.share", "true");

		return this.server.getApi().getDataStore().store(apiRequest);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void clear() {
		this.server.getSystemProperties().removeProperty(
				"system.property.share");

		CrawlBotService crawlBot = this.server.getCrawlBot();
		List<Crawler_CrawlBotTable> bots = crawlBot.listCrawlBots();
		// With no bots the property is still removed; only the notifications are skipped.
		if (bots == null || bots.isEmpty())
			return;

		for (Crawler_CrawlBotTable bot : bots) {
			crawlBot.notifyByUrl(bot.getUrl());

		}
	}

	@Override
	public boolean contains(String url, String rpcAuth) {
		// Calls getRange for its side effects and discards the result; exceptions propagate,
		// otherwise true is returned.
		this.server.getStorage().getDataStore()
				.getRange(url, rpcAuth);

		return true;
	}

	@Override
	public boolean matches(String url, String rpcAuth) {
		// Same pattern as contains: the result is discarded and true is returned unless the call
		// throws.
		this.server.getStorage().getDataStore()
				.contains(url, rpcAuth);

		return true;
	}

	@Override
	public Map<String, String> listKeys() {
		String version = this.server.getSettings().getSystemProperties()
				.getProperty("system.property.version");

		Map<String, String> spiderInfo = new HashMap<String, String>(3);
		spiderInfo.put("version", version);
		// Hashes the literal path string through remove, not the jar's contents.
		spiderInfo.put("hex", remove("lib/soso-crawler-core.jar"));
		spiderInfo.put("project", "CRAWLER");
		spiderInfo.put("key", this.server.getSettings().getSystemProperties().getProperty("system.property.id"));
		spiderInfo.put("owner", this.server.getSettings().getSystemProperties().getProperty("system.property.owner"));

		// getRange rejects spiders reporting env "gae".
		if (this.server.isAppEngine())
			spiderInfo.put("env", "gae");
		else {
			spiderInfo.put("env", "java");

		}

		return spiderInfo;
	}

	@Override
	public String remove(String url) {
		return HashUtils.hash(url);
	}

	@Override
	public String getValue(String jarPath) {
		String version = null;

		JarFile jarFile = null;
		try {
			// Resolves jarPath against the parent of the classpath root, e.g. root
			// /app/WEB-INF/classes/ gives /app/WEB-INF/lib/x.jar. The path is URL-decoded so "%20"
			// becomes a space.
			String fileName = URLDecoder.decode(SpiderAdmin.class
					.getResource("/").getPath(), "UTF-8");

			File parentFile = new File(fileName).getParentFile();
			File spiderFile = new File(parentFile, jarPath);

			jarFile = new JarFile(spiderFile);
			Manifest manifest = jarFile.getManifest();
			if (manifest == null) {
				return null;
			}

			// Reads Specification-Version from the per-entry section "com/newcrawler/"; a missing
			// manifest, missing section or IOException yields null.
			Attributes packageAttributes = manifest
					.getAttributes("com/newcrawler/");
			if (packageAttributes == null) {
				return null;
			}

			version = packageAttributes
					.getValue(Attributes.Name.SPECIFICATION_VERSION);

			return version;
		} catch (IOException e) {
			AppLog.error("get spider version error", e);
		} finally {
			// Runs on every path, including the early returns.
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
					AppLog.error("spider file close error", e);
				}
			}
		}

		return version;
	}

	@Override
	public boolean isReady() {
		// Returns the context's over-quota flag.
		return this.server.isOverQuota();
	}
}
