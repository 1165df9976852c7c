/*
 * Builds the listener for each spider action. All but two methods wrap a SpiderAction constant in
 * a new CrawlEngineAction, so each call returns a fresh listener. checkSpider returns the
 * registry's quota checker, and clearSpiderCache returns an anonymous listener that refreshes the
 * crawl bot's cache.
 */
package app.spider;

/**
 * 各动作的事件监听器；采集引擎的动作由 CrawlEngineAction 代替（见 stubs/）
 */
public class ActionFactory {
	private SpiderContext context;
	private ServiceRegistry services;

	public ActionFactory(SpiderContext context, ServiceRegistry services) {
		this.context = context;
		this.services = services;
	}

	public SpiderListener crawlSite() {
		return new CrawlEngineAction(SpiderAction.CRAWL_SITE);
	}

	public SpiderListener crawlData() {
		return new CrawlEngineAction(SpiderAction.CRAWL_DATA);
	}

	public SpiderListener removeData() {
		return new CrawlEngineAction(SpiderAction.REMOVE_DATA);
	}

	public SpiderListener backup() {
		return new CrawlEngineAction(SpiderAction.BACKUP);
	}

	public SpiderListener restore() {
		return new CrawlEngineAction(SpiderAction.RESTORE);
	}

	public SpiderListener deploy() {
		return new CrawlEngineAction(SpiderAction.DEPOLY);
	}

	public SpiderListener test() {
		return new CrawlEngineAction(SpiderAction.TEST);
	}

	public SpiderListener updateUrl() {
		return new CrawlEngineAction(SpiderAction.UPDATE_URL);
	}

	public SpiderListener statistic() {
		return new CrawlEngineAction(SpiderAction.STATISTIC);
	}

	public SpiderListener statisticReset() {
		return new CrawlEngineAction(SpiderAction.STATISTIC_RESET);
	}

	public SpiderListener deploySchedule() {
		return new CrawlEngineAction(SpiderAction.DEPOLY_SCHEDULE);
	}

	public SpiderListener fileSaveRetry() {
		return new CrawlEngineAction(SpiderAction.FILE_SAVE_RETRY);
	}

	public SpiderListener webhooks() {
		return new CrawlEngineAction(SpiderAction.WEBHOOKS);
	}

	/**
	 * Unlike the other actions, no new object is made here. The listener comes from the registry
	 * passed to the constructor.
	 */
	public SpiderListener checkSpider() {
		return services.getQuotaChecker();
	}

	public SpiderListener clearSpiderCache() {
		// The crawl bot is looked up when the event is handled, not when the listener is built, so
		// a crawl bot set on the context later is the one refreshed.
		return new SpiderListener() {
			@Override
			public void handle(SpiderEvent event) {
				context.getCrawlBot().refreshCache();
			}
		};
	}
}
