/*
 * Context object handed to the services it builds. It owns the data store, cache, counters, DAOs,
 * central service, crawl bot, service registry, action factory and scheduler, plus many plain
 * state slots with getters and setters. The constructor reads config and auth from the ConfigStore
 * singleton and sets a direct proxy, and configure then builds the store and everything that
 * depends on it. A scheduler must be set, directly or through setQueueManager, and configure must
 * have run before warmUp or start. Several getters return one shared object under different names,
 * and spiders sit in a concurrent map keyed by id.
 */
package app.spider;

import com.evsaro.plugin.UrlFetchPlugin;

import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 程序的上下文：数据存储、缓存、服务和任务队列
 */
public class StoreSettings implements SpiderContext {
	/**
	 * The same spider is returned by both getSpider and getCurrentSpider.
	 */
	private Spider spider;
	private SpiderConfig config;
	private SpiderStats stats;
	private CrawlBotService crawlBot;
	private SpiderTaskQueue taskQueue;
	private SpiderFilter filter;
	private SpiderPolicy policy;
	private SpiderRule rule;
	private SpiderLimit limit;
	private SpiderStore store;
	private SpiderRecord record;
	private SpiderHook hook;
	private SpiderFetcher fetcher;
	private SpiderParser parser;
	private SpiderExporter exporter;
	private SpiderMonitor monitor;
	private SpiderCache cache;
	private SpiderLogger logger;
	private Spider rootSpider;
	private SpiderSession session;
	private SpiderIndex index;
	private SpiderState state;
	private SpiderQueue queue;
	private SpiderResult result;
	private SpiderScope scope;
	private SpiderBuffer buffer;
	private SpiderPipeline pipeline;
	private SpiderRetry retry;
	private SpiderTimer timer;
	private SpiderTrace trace;
	private SpiderNode node;
	private SpiderGroup group;
	private SpiderToken token;
	private SpiderHeader header;
	private SpiderBody body;
	private SpiderMeta meta;
	private SpiderWorker worker;
	private SpiderBudget budget;
	private SpiderBlacklist blacklist;
	private SpiderWhitelist whitelist;
	private SpiderAuth auth;
	/**
	 * Starts null; nothing here gives it a default.
	 */
	private String userAgent;
	/**
	 * The constructor sets this to Proxy.NO_PROXY, so clients built by CentralService connect
	 * directly until setProxy changes it.
	 */
	private Proxy proxy;
	private SpiderDomain domain;
	private SpiderClock clock;
	private SpiderSecurity security;
	private SpiderTransport transport;
	private SpiderDecoder decoder;
	private SpiderEncoder encoder;
	private SpiderFormatter formatter;
	private SpiderHandler handler;
	private SpiderListener listener;
	private SpiderWatcher watcher;
	private SpiderScheduler scheduler;
	private SpiderCounter counter;
	private SpiderLock lock;
	private SpiderList<SpiderEntry> entries;
	private SpiderList<SpiderLink> links;
	private SpiderStatus status;
	private SpiderPath path;
	private SpiderPath outputPath;
	private SpiderRequest request;
	private SpiderResponse response;
	private SpiderOptions options;
	/**
	 * The constructor points this at the config object. A later setConfig does not update it, so
	 * the two can then differ.
	 */
	private SpiderSettings settings;

	/**
	 * Null until configure runs, as are the store, cache, counters, central service, DAOs, crawl
	 * bot, registry and action factory.
	 */
	private StoreContext storeContext;
	/**
	 * Built in configure after the crawl bot and then passed into the action factory, which keeps
	 * its own reference.
	 */
	private ServiceRegistry services;
	private ActionFactory actionFactory;
	/**
	 * One CounterStore serves getStatistics, getCounters and getDailyCounters, so counts written
	 * through any one of them show in all three.
	 */
	private CounterStore counters;
	/**
	 * getApi and getStorage both return this single central service.
	 */
	private CentralService central;
	private ScheduleService scheduleDao;
	private QueueDao queueDao;
	private CrawlDao crawlDao;
	private TaskDao taskDao;
	private DbTemplate dbTemplate;
	/**
	 * Created at construction, unlike the parts configure fills, so these getters work before
	 * configure.
	 */
	private AntiSpiderManager antiSpiderManager = new AntiSpiderManager();
	private Proxys proxys = new Proxys();
	private PluginRegistry<UrlFetchPlugin> plugins;
	/**
	 * Keyed by spider id. ConcurrentHashMap allows concurrent reads and removals, but it rejects
	 * null keys, so looking up or removing a null id throws NullPointerException.
	 */
	private Map<Long, Spider> spiders = new ConcurrentHashMap<Long, Spider>();
	private String baseUrl;
	private boolean hasCrawlBots;
	private boolean overQuota;
	/**
	 * Becomes true only through start, after the scheduler's start returns, or through setRunning.
	 */
	private boolean running;
	private boolean debug;
	private SpiderObserver observer;

	/**
	 * Reads settings eagerly from the ConfigStore singleton, so that store must be readable before
	 * construction. The data store, cache and services are left for configure.
	 */
	public StoreSettings() {
		ConfigStore configStore = ConfigStore.getInstance();
		setConfig(new SpiderConfig(configStore));
		setSettings(getConfig());
		setAuth(new SpiderAuth(configStore));
		setProxy(Proxy.NO_PROXY);
	}

	/**
	 * 打开数据存储，建立缓存和服务
	 */
	public void configure(StoreContext storeContext) {
		this.storeContext = storeContext;
		// Registers the properties under the data-source key first, and the SpiderStore made next
		// is opened with that same key.
		PersistenceSessions.getInstance().register(storeContext.getDataSourceKey(), storeContext.getProperties());
		SpiderStore store = new SpiderStore(storeContext.getDataSourceKey());
		setStore(store);
		ConfigStore configStore = ConfigStore.getInstance();
		// Any value of system.cache other than "redis", including a missing one, leaves the
		// backend null, and SpiderCache receives that null.
		BackendFactory backend = null;
		if ("redis".equals(configStore.getProperty("system.cache"))) {
			backend = new RedisCacheService(getConfig().getCacheConfig());
		}
		setCache(new SpiderCache(backend, configStore));
		// The counters are built on the cache just set, so the cache step must come first.
		counters = new CounterStore(getCache());
		// These services get this context or the store in their constructors, so they must come
		// after the store and cache are set above.
		central = new CentralService(this);
		scheduleDao = new ScheduleService(this);
		queueDao = new QueueDao(store);
		crawlDao = new CrawlDao(store);
		taskDao = new TaskDao(store);
		dbTemplate = new DbTemplate(store);
		// The action factory takes the service registry, so the registry must be built before the
		// factory, the last step here.
		setCrawlBot(new SpiderService(this));
		services = new ServiceRegistry(this);
		actionFactory = new ActionFactory(this, services);
	}

	/**
	 * The queue manager becomes the scheduler that warmUp and start use.
	 */
	public void setQueueManager(TaskQueueManager queueManager) {
		setScheduler(queueManager);
	}

	/**
	 * A non-null value here takes precedence over the base.path property in getServerUrl.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public AntiSpiderManager getAntiSpiderManager() {
		return antiSpiderManager;
	}

	public Proxys getProxys() {
		return proxys;
	}

	/**
	 * 初始化系统定时任务，载入数据库中的队列，重新投递未完成的任务
	 */
	public void warmUp() {
		// Needs configure to have run, which fills scheduleDao, and a scheduler to be set.
		// Otherwise these calls throw NullPointerException.
		scheduleDao.initDefaultSchedules();
		getScheduler().reloadQueues();
		getScheduler().recoverStuckTasks();
	}

	@Override
	public void start() {
		// If the scheduler's start throws, running stays false.
		getScheduler().start();
		running = true;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setOverQuota(boolean overQuota) {
		this.overQuota = overQuota;
	}

	@Override
	public boolean isOverQuota() {
		return overQuota;
	}

	@Override
	public boolean isAppEngine() {
		// Fixed at false for this context.
		return false;
	}

	@Override
	public SpiderStore getDataStore() {
		// getDataStore, getPersistence and getDatabase all return the same store object, so they
		// share its state.
		return getStore();
	}

	@Override
	public CrawlPersistence getPersistence() {
		return getStore();
	}

	@Override
	public SpiderStore getDatabase() {
		return getStore();
	}

	@Override
	public StoreContext getStoreContext() {
		return storeContext;
	}

	@Override
	public QueuedfetchServices getServices() {
		return services;
	}

	@Override
	public ActionFactory getActionFactory() {
		return actionFactory;
	}

	@Override
	public SpiderCache getBotCache() {
		// The bot cache and the cache hub are one SpiderCache.
		return getCache();
	}

	@Override
	public SpiderCache getCacheHub() {
		return getCache();
	}

	@Override
	public void updateSpiderStatus(boolean hasCrawlBots) {
		// Only records the flag.
		this.hasCrawlBots = hasCrawlBots;
	}

	/**
	 * 测试环境中为 system.env.web.service.url，否则为 InstallCheckFilter 记录的 base.path
	 */
	@Override
	public String getServerUrl() {
		// A set baseUrl wins even when base.path also exists. With neither set, the result is
		// null.
		return baseUrl != null ? baseUrl : ConfigStore.getInstance().getProperty("base.path");
	}

	@Override
	public String getApiPath() {
		String contextPath = ConfigStore.getInstance().getProperty("context.path");
		// A missing context.path gives "/", and "/app" gives "/app/". The slash is always
		// appended, so "/app/" becomes "/app//".
		return (contextPath == null ? "" : contextPath) + "/";
	}

	@Override
	public CounterStore getStatistics() {
		return counters;
	}

	@Override
	public CounterStore getCounters() {
		return counters;
	}

	@Override
	public CounterStore getDailyCounters() {
		return counters;
	}

	@Override
	public SystemProperties getSystemProperties() {
		// Reads through settings, which the constructor set to the config object.
		return getSettings().getSystemProperties();
	}

	@Override
	public CentralService getApi() {
		return central;
	}

	@Override
	public CentralService getStorage() {
		return central;
	}

	@Override
	public ScheduleService getScheduleDao() {
		return scheduleDao;
	}

	@Override
	public QueueDao getQueueDao() {
		return queueDao;
	}

	@Override
	public CrawlDao getCrawlDao() {
		return crawlDao;
	}

	@Override
	public TaskDao getTaskDao() {
		return taskDao;
	}

	@Override
	public DbTemplate getDbAccess() {
		return dbTemplate;
	}

	@Override
	public ConfigStore getConfigStore() {
		// Always the ConfigStore singleton, not a stored field.
		return ConfigStore.getInstance();
	}

	@Override
	public Spider getCurrentSpider() {
		return getSpider();
	}

	@Override
	public int getThreadCount() {
		// Thread count, page limit and retry count are read from the current config on each call,
		// so a replaced config takes effect at once.
		return getConfig().getPoolSize();
	}

	@Override
	public int getDepth() {
		// Depth is fixed at 0 in this context.
		return 0;
	}

	@Override
	public int getPageLimit() {
		return getConfig().getPageSize();
	}

	@Override
	public int getRetryCount() {
		return getConfig().getMaxRetries();
	}

	@Override
	public SpiderEntryItem getItem(Long spiderId) {
		// Returns null for every id, unlike getSpiderById, which looks in the map.
		return null;
	}

	@Override
	public void removeItem(Long spiderId) {
		// removeItem, removeSpider and deleteSpider all just drop the id from the map. An absent
		// id is a no-op, and a null id throws.
		spiders.remove(spiderId);
	}

	@Override
	public Spider getSpiderById(Long spiderId) {
		return spiders.get(spiderId);
	}

	@Override
	public void removeSpider(Long spiderId) {
		spiders.remove(spiderId);
	}

	@Override
	public void deleteSpider(Long spiderId) {
		spiders.remove(spiderId);
	}

	@Override
	public Map<Long, Spider> getSpiders() {
		// Returns the live map, not a copy, so changes made by callers are seen here.
		return spiders;
	}

	@Override
	public String getSpiderName() {
		// Fixed name for this context.
		return "CRAWLER";
	}

	@Override
	public PluginRegistry<UrlFetchPlugin> getPlugins() {
		return plugins;
	}

	@Override
	public SpiderCookie getCookie() {
		// Cookie, headers and identity are always null here.
		return null;
	}

	@Override
	public SpiderHeaders getHeaders() {
		return null;
	}

	@Override
	public SpiderIdentity getIdentity() {
		return null;
	}

	@Override
	public void resetState() {
		// Clears state by setting it to null.
		setState(null);
	}

	@Override
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	@Override
	public void setObserver(SpiderObserver observer) {
		this.observer = observer;
	}

	@Override
	public Spider getSpider() {
		return spider;
	}

	@Override
	public void setSpider(Spider spider) {
		this.spider = spider;
	}

	@Override
	public SpiderConfig getConfig() {
		return config;
	}

	@Override
	public void setConfig(SpiderConfig config) {
		this.config = config;
	}

	@Override
	public SpiderStats getStats() {
		return stats;
	}

	@Override
	public void setStats(SpiderStats stats) {
		this.stats = stats;
	}

	@Override
	public CrawlBotService getCrawlBot() {
		return crawlBot;
	}

	@Override
	public void setCrawlBot(CrawlBotService crawlBot) {
		this.crawlBot = crawlBot;
	}

	@Override
	public SpiderTaskQueue getTaskQueue() {
		return taskQueue;
	}

	@Override
	public void setTaskQueue(SpiderTaskQueue taskQueue) {
		this.taskQueue = taskQueue;
	}

	@Override
	public SpiderFilter getFilter() {
		return filter;
	}

	@Override
	public void setFilter(SpiderFilter filter) {
		this.filter = filter;
	}

	@Override
	public SpiderPolicy getPolicy() {
		return policy;
	}

	@Override
	public void setPolicy(SpiderPolicy policy) {
		this.policy = policy;
	}

	@Override
	public SpiderRule getRule() {
		return rule;
	}

	@Override
	public void setRule(SpiderRule rule) {
		this.rule = rule;
	}

	@Override
	public SpiderLimit getLimit() {
		return limit;
	}

	@Override
	public void setLimit(SpiderLimit limit) {
		this.limit = limit;
	}

	@Override
	public SpiderStore getStore() {
		return store;
	}

	@Override
	public void setStore(SpiderStore store) {
		this.store = store;
	}

	@Override
	public SpiderRecord getRecord() {
		return record;
	}

	@Override
	public void setRecord(SpiderRecord record) {
		this.record = record;
	}

	@Override
	public SpiderHook getHook() {
		return hook;
	}

	@Override
	public void setHook(SpiderHook hook) {
		this.hook = hook;
	}

	@Override
	public SpiderFetcher getFetcher() {
		return fetcher;
	}

	@Override
	public void setFetcher(SpiderFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public SpiderParser getParser() {
		return parser;
	}

	@Override
	public void setParser(SpiderParser parser) {
		this.parser = parser;
	}

	@Override
	public SpiderExporter getExporter() {
		return exporter;
	}

	@Override
	public void setExporter(SpiderExporter exporter) {
		this.exporter = exporter;
	}

	@Override
	public SpiderMonitor getMonitor() {
		return monitor;
	}

	@Override
	public void setMonitor(SpiderMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public SpiderCache getCache() {
		return cache;
	}

	@Override
	public void setCache(SpiderCache cache) {
		this.cache = cache;
	}

	@Override
	public SpiderLogger getLogger() {
		return logger;
	}

	@Override
	public void setLogger(SpiderLogger logger) {
		this.logger = logger;
	}

	@Override
	public Spider getRootSpider() {
		return rootSpider;
	}

	@Override
	public void setRootSpider(Spider rootSpider) {
		this.rootSpider = rootSpider;
	}

	@Override
	public SpiderSession getSession() {
		return session;
	}

	@Override
	public void setSession(SpiderSession session) {
		this.session = session;
	}

	@Override
	public SpiderIndex getIndex() {
		return index;
	}

	@Override
	public void setIndex(SpiderIndex index) {
		this.index = index;
	}

	@Override
	public SpiderState getState() {
		return state;
	}

	@Override
	public void setState(SpiderState state) {
		this.state = state;
	}

	@Override
	public SpiderQueue getQueue() {
		return queue;
	}

	@Override
	public void setQueue(SpiderQueue queue) {
		this.queue = queue;
	}

	@Override
	public SpiderResult getResult() {
		return result;
	}

	@Override
	public void setResult(SpiderResult result) {
		this.result = result;
	}

	@Override
	public SpiderScope getScope() {
		return scope;
	}

	@Override
	public void setScope(SpiderScope scope) {
		this.scope = scope;
	}

	@Override
	public SpiderBuffer getBuffer() {
		return buffer;
	}

	@Override
	public void setBuffer(SpiderBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public SpiderPipeline getPipeline() {
		return pipeline;
	}

	@Override
	public void setPipeline(SpiderPipeline pipeline) {
		this.pipeline = pipeline;
	}

	@Override
	public SpiderRetry getRetry() {
		return retry;
	}

	@Override
	public void setRetry(SpiderRetry retry) {
		this.retry = retry;
	}

	@Override
	public SpiderTimer getTimer() {
		return timer;
	}

	@Override
	public void setTimer(SpiderTimer timer) {
		this.timer = timer;
	}

	@Override
	public SpiderTrace getTrace() {
		return trace;
	}

	@Override
	public void setTrace(SpiderTrace trace) {
		this.trace = trace;
	}

	@Override
	public SpiderNode getNode() {
		return node;
	}

	@Override
	public void setNode(SpiderNode node) {
		this.node = node;
	}

	@Override
	public SpiderGroup getGroup() {
		return group;
	}

	@Override
	public void setGroup(SpiderGroup group) {
		this.group = group;
	}

	@Override
	public SpiderToken getToken() {
		return token;
	}

	@Override
	public void setToken(SpiderToken token) {
		this.token = token;
	}

	@Override
	public SpiderHeader getHeader() {
		return header;
	}

	@Override
	public void setHeader(SpiderHeader header) {
		this.header = header;
	}

	@Override
	public SpiderBody getBody() {
		return body;
	}

	@Override
	public void setBody(SpiderBody body) {
		this.body = body;
	}

	@Override
	public SpiderMeta getMeta() {
		return meta;
	}

	@Override
	public void setMeta(SpiderMeta meta) {
		this.meta = meta;
	}

	@Override
	public SpiderWorker getWorker() {
		return worker;
	}

	@Override
	public void setWorker(SpiderWorker worker) {
		this.worker = worker;
	}

	@Override
	public SpiderBudget getBudget() {
		return budget;
	}

	@Override
	public void setBudget(SpiderBudget budget) {
		this.budget = budget;
	}

	@Override
	public SpiderBlacklist getBlacklist() {
		return blacklist;
	}

	@Override
	public void setBlacklist(SpiderBlacklist blacklist) {
		this.blacklist = blacklist;
	}

	@Override
	public SpiderWhitelist getWhitelist() {
		return whitelist;
	}

	@Override
	public void setWhitelist(SpiderWhitelist whitelist) {
		this.whitelist = whitelist;
	}

	@Override
	public SpiderAuth getAuth() {
		return auth;
	}

	@Override
	public void setAuth(SpiderAuth auth) {
		this.auth = auth;
	}

	@Override
	public String getUserAgent() {
		return userAgent;
	}

	@Override
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public Proxy getProxy() {
		return proxy;
	}

	@Override
	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public SpiderDomain getDomain() {
		return domain;
	}

	@Override
	public void setDomain(SpiderDomain domain) {
		this.domain = domain;
	}

	@Override
	public SpiderClock getClock() {
		return clock;
	}

	@Override
	public void setClock(SpiderClock clock) {
		this.clock = clock;
	}

	@Override
	public SpiderSecurity getSecurity() {
		return security;
	}

	@Override
	public void setSecurity(SpiderSecurity security) {
		this.security = security;
	}

	@Override
	public SpiderTransport getTransport() {
		return transport;
	}

	@Override
	public void setTransport(SpiderTransport transport) {
		this.transport = transport;
	}

	@Override
	public SpiderDecoder getDecoder() {
		return decoder;
	}

	@Override
	public void setDecoder(SpiderDecoder decoder) {
		this.decoder = decoder;
	}

	@Override
	public SpiderEncoder getEncoder() {
		return encoder;
	}

	@Override
	public void setEncoder(SpiderEncoder encoder) {
		this.encoder = encoder;
	}

	@Override
	public SpiderFormatter getFormatter() {
		return formatter;
	}

	@Override
	public void setFormatter(SpiderFormatter formatter) {
		this.formatter = formatter;
	}

	@Override
	public SpiderHandler getHandler() {
		return handler;
	}

	@Override
	public void setHandler(SpiderHandler handler) {
		this.handler = handler;
	}

	@Override
	public SpiderListener getListener() {
		return listener;
	}

	@Override
	public void setListener(SpiderListener listener) {
		this.listener = listener;
	}

	@Override
	public SpiderWatcher getWatcher() {
		return watcher;
	}

	@Override
	public void setWatcher(SpiderWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public SpiderScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Must be called, directly or through setQueueManager, before warmUp or start.
	 */
	@Override
	public void setScheduler(SpiderScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public SpiderCounter getCounter() {
		return counter;
	}

	@Override
	public void setCounter(SpiderCounter counter) {
		this.counter = counter;
	}

	@Override
	public SpiderLock getLock() {
		return lock;
	}

	@Override
	public void setLock(SpiderLock lock) {
		this.lock = lock;
	}

	@Override
	public SpiderList<SpiderEntry> getEntries() {
		return entries;
	}

	@Override
	public void setEntries(SpiderList<SpiderEntry> entries) {
		this.entries = entries;
	}

	@Override
	public SpiderList<SpiderLink> getLinks() {
		return links;
	}

	@Override
	public void setLinks(SpiderList<SpiderLink> links) {
		this.links = links;
	}

	@Override
	public SpiderStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(SpiderStatus status) {
		this.status = status;
	}

	@Override
	public SpiderPath getPath() {
		return path;
	}

	@Override
	public void setPath(SpiderPath path) {
		this.path = path;
	}

	@Override
	public SpiderPath getOutputPath() {
		return outputPath;
	}

	@Override
	public void setOutputPath(SpiderPath outputPath) {
		this.outputPath = outputPath;
	}

	@Override
	public SpiderRequest getRequest() {
		return request;
	}

	@Override
	public void setRequest(SpiderRequest request) {
		this.request = request;
	}

	@Override
	public SpiderResponse getResponse() {
		return response;
	}

	@Override
	public void setResponse(SpiderResponse response) {
		this.response = response;
	}

	@Override
	public SpiderOptions getOptions() {
		return options;
	}

	@Override
	public void setOptions(SpiderOptions options) {
		this.options = options;
	}

	@Override
	public SpiderSettings getSettings() {
		return settings;
	}

	@Override
	public void setSettings(SpiderSettings settings) {
		this.settings = settings;
	}
}
