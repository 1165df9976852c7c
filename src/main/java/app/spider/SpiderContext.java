/*
 * Declares the shared context for a crawl: one object through which the crawler's collaborators
 * are read and, for most of them, replaced. These include the crawl bot service, task queue,
 * fetcher, parser, store, proxy and settings. It also covers looking up and removing spiders by
 * Long id, and a running flag with a start method. In this document, SpiderQuotaJob and
 * SpiderQuotaChecker hold this context and pull the crawl bot service and proxy from it each time
 * they run.
 */
package app.spider;

import com.evsaro.plugin.UrlFetchPlugin;

import java.net.Proxy;
import java.util.Map;

/**
 * Interface methods are implicitly public and abstract, so the explicit modifiers below, and their
 * absence on getPlugins, change nothing. The quota checker calls getServices on this type, and no
 * such method is declared here, so it comes through BaseContext.
 */
public interface SpiderContext extends BaseContext {
	/**
	 * 返回起始蜘蛛
	 */
	public abstract Spider getSpider();
	

	/**
	 * Replaces the spider that getSpider returns; the interface declares it apart from
	 * setRootSpider and ties the two together in no way.
	 */
	public abstract void setSpider(Spider spider);
	
	
	/**
	 * No setter is declared for this, so which spider counts as current is up to the
	 * implementation, separately from getSpider and getRootSpider.
	 */
	public abstract Spider getCurrentSpider();
	
	
	/**
	 * Like getDepth, getPageLimit and getRetryCount, this int is read-only through the context, so
	 * changing it needs the implementing class.
	 */
	public abstract int getThreadCount();

	
	/**
	 * 扫描深度
	 */
	public abstract int getDepth(); 
	
	
	public abstract int getPageLimit();
	
	
	/**
	 * An int held apart from the SpiderRetry behind getRetry; nothing in the interface keeps the
	 * two consistent.
	 */
	public abstract int getRetryCount();
	

	/**
	 * getConfig, getSettings, getOptions and getConfigStore are separate accessors with no
	 * declared link between them.
	 */
	public abstract SpiderConfig getConfig();
	
	
	public abstract void setConfig(SpiderConfig config);
	
	
	public abstract SpiderStats getStats(); 
	
	
	public abstract void setStats(SpiderStats stats);
	
	
	/**
	 * SpiderQuotaJob calls this on every scheduled run, and SpiderQuotaChecker calls markOverQuota
	 * on the result. Neither checks for null, so a service must be set before either runs.
	 */
	public abstract CrawlBotService getCrawlBot();
	
	
	public abstract void setCrawlBot(CrawlBotService crawlBot);
	

	/**
	 * 排队队列
	 */
	public abstract SpiderTaskQueue getTaskQueue();
	

	/**
	 * The task queue and the SpiderQueue behind setQueue are two independent accessors here.
	 */
	public abstract void setTaskQueue(SpiderTaskQueue taskQueue);
	
	
	/**
	 * 过滤器
	 */
	public abstract SpiderFilter getFilter(); 
	
	
	public abstract void setFilter(SpiderFilter filter);
	
	
	/**
	 * 策略
	 */
	public abstract SpiderPolicy getPolicy();
	
	
	public abstract void setPolicy(SpiderPolicy policy);
	
	
	/**
	 * 规则
	 */
	public abstract SpiderRule getRule();
	
	
	public abstract void setRule(SpiderRule rule);
	
	
	/**
	 * 限制器
	 */
	public abstract SpiderLimit getLimit();
	
	
	public abstract void setLimit(SpiderLimit limit);
	
	
	/**
	 * 数据存储
	 */
	public abstract SpiderStore getStore();
	
	
	public abstract void setStore(SpiderStore store);
	
	
	/**
	 * 数据记录
	 */
	public abstract SpiderRecord getRecord();
	
	
	public abstract void setRecord(SpiderRecord record);
	
	
	/**
	 * 钩子
	 */
	public abstract SpiderHook getHook(); 
	
	
	public abstract void setHook(SpiderHook hook);
	
	
	/**
	 * 获取器
	 */
	public abstract SpiderFetcher getFetcher();
	
	
	public abstract void setFetcher(SpiderFetcher fetcher);
	
	
	/**
	 * 网页解析器
	 */
	public abstract SpiderParser getParser();
	
	
	public abstract void setParser(SpiderParser parser);
	
	
	/**
	 * 内容导出器
	 */
	public abstract SpiderExporter getExporter();
	
	
	public abstract void setExporter(SpiderExporter exporter);
	
	
	/**
	 * 监控器
	 */
	public abstract SpiderMonitor getMonitor();
	
	
	public abstract void setMonitor(SpiderMonitor monitor);
	
	
	/**
	 * 缓存器
	 */
	public abstract SpiderCache getCache();
	
	
	public abstract void setCache(SpiderCache cache);
	
	
	/**
	 * 记录器
	 */
	public abstract SpiderLogger getLogger();
	
	
	public abstract void setLogger(SpiderLogger logger);
	
	
	/**
	 * 蜘蛛
	 */
	public abstract Spider getRootSpider();
	
	
	public abstract void setRootSpider(Spider spider);
	
	
	/**
	 * 会话
	 */
	public abstract SpiderSession getSession();
	

	public abstract void setSession(SpiderSession session);
	
	
	/**
	 * 索引
	 */
	public abstract SpiderIndex getIndex();
	
	
	public abstract void setIndex(SpiderIndex index);
	
	
	/**
	 * 状态
	 */
	public abstract SpiderState getState();
	
	
	public abstract void setState(SpiderState state);
	
	
	/**
	 * 队列
	 */
	public abstract SpiderQueue getQueue();
	
	
	public abstract void setQueue(SpiderQueue queue);

	
	/**
	 * 结果
	 */
	public abstract SpiderResult getResult();
	
	
	public abstract void setResult(SpiderResult result);
	
	
	/**
	 * 作用域
	 */
	public abstract SpiderScope getScope();
	

	public abstract void setScope(SpiderScope scope);
	
	
	/**
	 * 缓冲区
	 */
	public abstract SpiderBuffer getBuffer();
	

	public abstract void setBuffer(SpiderBuffer buffer);
	
	
	/**
	 * 管道
	 */
	public abstract SpiderPipeline getPipeline();
	

	public abstract void setPipeline(SpiderPipeline pipeline);

	
	/**
	 * 重试机制
	 */
	public abstract SpiderRetry getRetry();
	

	public abstract void setRetry(SpiderRetry retry);
	
	
	/**
	 * 定时器
	 */
	public abstract SpiderTimer getTimer();
	
	
	public abstract void setTimer(SpiderTimer timer);
	
	
	/**
	 * The id is a boxed Long, so a null id type-checks; what happens then is left to the
	 * implementation.
	 */
	public abstract SpiderEntryItem getItem(Long spiderId);
	
	public abstract void removeItem(Long spiderId);
	
	public abstract Spider getSpiderById(Long spiderId);
	
	/**
	 * removeSpider and deleteSpider take the same id, and the interface does not tell them apart.
	 */
	public abstract void removeSpider(Long spiderId);
	
	public abstract void deleteSpider(Long spiderId);
	
	/**
	 * Keyed by the same Long ids that getSpiderById, removeSpider and deleteSpider take.
	 */
	public abstract Map<Long, Spider> getSpiders();
	
	
	public abstract String getSpiderName();
	
	
	/**
	 * Read-only here, unlike getConfig.
	 */
	public abstract ConfigStore getConfigStore();
	

	public abstract SpiderTrace getTrace();
	

	public abstract void setTrace(SpiderTrace trace);
	
	
	public abstract SpiderNode getNode();
	
	
	public abstract void setNode(SpiderNode node);
	
	
	public abstract SpiderGroup getGroup();
	
	
	public abstract void setGroup(SpiderGroup group);
	
	
	public abstract SpiderToken getToken();
	
	
	public abstract void setToken(SpiderToken token);
	
	
	/**
	 * 请求标头
	 */
	public abstract SpiderHeader getHeader();
	
	
	/**
	 * 设置请求标头
	 */
	public abstract void setHeader(SpiderHeader header);
	
	
	public abstract SpiderBody getBody();
	
	
	public abstract void setBody(SpiderBody body);
	
	
	public abstract SpiderMeta getMeta();
	
	
	public abstract void setMeta(SpiderMeta meta);

	
	/*
	 * plugins
	 */
	public PluginRegistry<UrlFetchPlugin> getPlugins();

	
	/*
	 * 网络爬虫工作者
	 */
	public abstract SpiderWorker getWorker();
	

	public abstract void setWorker(SpiderWorker worker);
	
	
	/**
	 * 预算/配额管理器
	 */
	public abstract SpiderBudget getBudget();
	
	
	public abstract void setBudget(SpiderBudget budget);
	
	
	public abstract SpiderBlacklist getBlacklist(); 
	
	public abstract void setBlacklist(SpiderBlacklist blacklist);
	
	
	public abstract SpiderWhitelist getWhitelist();
	
	
	public abstract void setWhitelist(SpiderWhitelist whitelist);
	
	
	/**
	 * getCookie, getHeaders and getIdentity have no setters. getHeaders returns SpiderHeaders, a
	 * type distinct from the SpiderHeader used by getHeader and setHeader.
	 */
	public abstract SpiderCookie getCookie();
	
	
	/**
	 * 请求头
	 */
	public abstract SpiderHeaders getHeaders();
	

	public abstract SpiderAuth getAuth();
	

	public abstract void setAuth(SpiderAuth auth);
	

	public abstract String getUserAgent();
	

	public abstract void setUserAgent(String userAgent);
	

	/**
	 * SpiderQuotaChecker passes this proxy to every DataStoreClient it builds, so a proxy set here
	 * also reaches quota checks.
	 */
	public abstract Proxy getProxy();
	

	public abstract void setProxy(Proxy proxy);
	
	
	public abstract void resetState();
	
	
	public abstract SpiderDomain getDomain();
	
	
	public abstract void setDomain(SpiderDomain domain);
	
	
	/**
	 * 时钟
	 */
	public abstract SpiderClock getClock();
	
	
	public abstract void setClock(SpiderClock clock);
	
	
	/**
	 * 安全
	 */
	public abstract SpiderSecurity getSecurity();
	
	
	public abstract void setSecurity(SpiderSecurity security);
	
	
	/**
	 * 传输
	 */
	public abstract SpiderTransport getTransport();
	
	
	public abstract void setTransport(SpiderTransport transport);
	
	
	/**
	 * 解码器
	 */
	public abstract SpiderDecoder getDecoder();
	
	
	public abstract void setDecoder(SpiderDecoder decoder);
	
	
	/**
	 * 编码器
	 */
	public abstract SpiderEncoder getEncoder();
	
	
	public abstract void setEncoder(SpiderEncoder encoder);
	
	
	/**
	 * 格式化器
	 */
	public abstract SpiderFormatter getFormatter();
	
	
	public abstract void setFormatter(SpiderFormatter formatter);
	
	
	/**
	 * 处理器
	 */
	public abstract SpiderHandler getHandler();
	
	
	public abstract void setHandler(SpiderHandler handler);
	
	
	/**
	 * 监听器
	 */
	public abstract SpiderListener getListener();
	
	
	public abstract void setListener(SpiderListener listener);
	
	
	/**
	 * 观察器
	 */
	public abstract SpiderWatcher getWatcher();
	
	
	public abstract void setWatcher(SpiderWatcher watcher);
	
	
	/**
	 * 调度器
	 */
	public abstract SpiderScheduler getScheduler();
	
	
	public abstract void setScheduler(SpiderScheduler scheduler);
	
	
	/**
	 * 计数器
	 */
	public abstract SpiderCounter getCounter();
	
	
	public abstract void setCounter(SpiderCounter counter);
	
	
	/**
	 * 锁
	 */
	public abstract SpiderLock getLock();
	
	
	public abstract void setLock(SpiderLock lock);
	
	
	/**
	 * Entries and links are SpiderList values whose setters take a whole list; no per-item add or
	 * remove is declared.
	 */
	public abstract SpiderList<SpiderEntry> getEntries();
	
	
	public abstract void setEntries(SpiderList<SpiderEntry> entries);
	
	
	public abstract SpiderList<SpiderLink> getLinks();
	
	
	public abstract void setLinks(SpiderList<SpiderLink> links);
	
	
	public abstract SpiderStatus getStatus();
	
	
	public abstract void setStatus(SpiderStatus status);
	
	
	/**
	 * 路径
	 */
	public abstract SpiderPath getPath();
	
	
	public abstract void setPath(SpiderPath path);
	
	
	/**
	 * A second SpiderPath, independent of getPath.
	 */
	public abstract SpiderPath getOutputPath(); 
	
	
	public abstract void setOutputPath(SpiderPath outputPath);

	
	public abstract SpiderRequest getRequest();
	
	
	public abstract void setRequest(SpiderRequest request);
	
	
	public abstract SpiderResponse getResponse();
	
	
	public abstract void setResponse(SpiderResponse response);
	
	
	public abstract SpiderIdentity getIdentity();
	
	
	public abstract SpiderOptions getOptions();
	
	
	public abstract void setOptions(SpiderOptions options);
	
	
	public abstract SpiderSettings getSettings();
	
	
	public abstract void setSettings(SpiderSettings settings);
	
	
	/**
	 * setDebug and setObserver are write-only, with no getter declared for either.
	 */
	public abstract void setDebug(boolean debug);
	
	
	public abstract void setObserver(SpiderObserver observer);
	
	
	/**
	 * setRunning is public, so the flag reported by isRunning can be changed without going through
	 * start.
	 */
	public abstract void start();
	
	
	public abstract boolean isRunning();
	
	public abstract void setRunning(boolean running);

}
