/*
 * Lists the shared parts a context exposes besides spider state: data store and persistence, DAOs,
 * services and action factory, caches, counters, system properties, the central service, and quota
 * and host flags. Implementations may return the same object from several of these getters.
 */
package app.spider;

/**
 * 上下文中 SpiderContext 之外的部分：存储、服务、缓存、统计和系统属性
 */
public interface BaseContext {

	public SpiderStore getDataStore();

	public CrawlPersistence getPersistence();

	public StoreContext getStoreContext();

	public QueuedfetchServices getServices();

	public ActionFactory getActionFactory();

	public SpiderCache getBotCache();

	public SpiderCache getCacheHub();

	/**
	 * Takes the flag rather than returning it. Callers push whether crawl bots exist.
	 */
	public void updateSpiderStatus(boolean hasCrawlBots);

	/**
	 * 本服务的地址，如 http://host:port
	 */
	public String getServerUrl();

	/**
	 * 本服务的路径，如 /newcrawler/
	 */
	public String getApiPath();

	public CounterStore getStatistics();

	public CounterStore getCounters();

	public CounterStore getDailyCounters();

	public SpiderStore getDatabase();

	public SystemProperties getSystemProperties();

	public CentralService getApi();

	public CentralService getStorage();

	public boolean isAppEngine();

	public boolean isOverQuota();

	public ScheduleService getScheduleDao();

	public QueueDao getQueueDao();

	public CrawlDao getCrawlDao();

	public TaskDao getTaskDao();

	public DbTemplate getDbAccess();
}
