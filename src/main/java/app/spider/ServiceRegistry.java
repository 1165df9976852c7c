/*
 * Builds one instance of each crawler service from a single SpiderContext and hands them out
 * through getters. The constructor creates them all at once, so every service exists as soon as
 * the registry does. Most services can be swapped later through setters, while the event service
 * and remote client are fixed for the registry's lifetime. A string-keyed map holds extra objects
 * looked up by key.
 */
package app.spider;

import java.util.HashMap;
import java.util.Map;

/**
 * ServiceRegistry - 服务注册表
 * 集中管理所有服务的创建和访问
 */
public class ServiceRegistry implements QueuedfetchServices {
    private TaskService taskService;
    private CrawlerService crawlerService;
    private ProxyService proxyService;
    private AccountService accountService;
    private SettingService settingService;
    private LogService logService;
    private DictService dictService;
    private CacheService cacheService;
    private QueueService queueService;
    private StatService statService;
    private ExportService exportService;
    private NotifyService notifyService;
    private ReportService reportService;
    private SpiderQuotaChecker quotaChecker;
    private BackupService backupService;
    /**
     * Filled only by the constructor here; callers reach it through getServiceMap.
     */
    private Map<String, Object> serviceMap;
    private EventService eventService;
    private RemoteClient remoteClient;

    /**
     * Passes the same context to every service, so they all share its configuration and state; a
     * failure in any constructor aborts building the registry.
     */
    public ServiceRegistry(SpiderContext context) {
        this.taskService = new TaskService(context);
        this.crawlerService = new CrawlerService(context);
        this.proxyService = new ProxyService(context);
        this.accountService = new AccountService(context);
        this.settingService = new SettingService(context);
        this.logService = new LogService(context);
        this.dictService = new DictService(context);
        this.cacheService = new CacheService(context);
        this.queueService = new QueueService(context);
        this.statService = new StatService(context);
        this.notifyService = new NotifyService(context);
        this.reportService = new ReportService(context);
        this.exportService = new ExportService(context);
        this.quotaChecker = new SpiderQuotaChecker(context);
        this.backupService = new BackupService(context);
        this.serviceMap = new HashMap<String, Object>();
        // The map starts with exactly one entry, a SpiderAdmin stored under the key "API202".
        this.serviceMap.put("API202", new SpiderAdmin(context));
        // Created after the map, but nothing between these steps depends on that order.
        this.eventService = new EventService(context);
        this.remoteClient = new RemoteClient(context);
    }

    public TaskService getTaskService() {
        return taskService;
    }

    /**
     * Replaces the reference with no null check, so passing null makes later getTaskService calls
     * return null; the same holds for every setter below.
     */
    public void setTaskService(TaskService taskService) {
        this.taskService = taskService;
    }

    public CrawlerService getCrawlerService() {
        return crawlerService;
    }

    public void setCrawlerService(CrawlerService crawlerService) {
        this.crawlerService = crawlerService;
    }

    public ProxyService getProxyService() {
        return proxyService;
    }

    public void setProxyService(ProxyService proxyService) {
        this.proxyService = proxyService;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public SettingService getSettingService() {
        return settingService;
    }

    public void setSettingService(SettingService settingService) {
        this.settingService = settingService;
    }

    public LogService getLogService() {
        return logService;
    }

    public void setLogService(LogService logService) {
        this.logService = logService;
    }

    public DictService getDictService() {
        return dictService;
    }

    public void setDictService(DictService dictService) {
        this.dictService = dictService;
    }

    public CacheService getCacheService() {
        return cacheService;
    }

    public void setCacheService(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    public QueueService getQueueService() {
        return queueService;
    }

    public void setQueueService(QueueService queueService) {
        this.queueService = queueService;
    }

    public StatService getStatService() {
        return statService;
    }

    public void setStatService(StatService statService) {
        this.statService = statService;
    }

    public ExportService getExportService() {
        return exportService;
    }

    public void setExportService(ExportService exportService) {
        this.exportService = exportService;
    }

    public NotifyService getNotifyService() {
        return notifyService;
    }

    public void setNotifyService(NotifyService notifyService) {
        this.notifyService = notifyService;
    }

    public ReportService getReportService() {
        return reportService;
    }

    public void setReportService(ReportService reportService) {
        this.reportService = reportService;
    }

    /**
     * Holds a SpiderQuotaChecker, not a service, but it is created and swapped the same way as the
     * services.
     */
    public SpiderQuotaChecker getQuotaChecker() {
        return quotaChecker;
    }

    public void setQuotaChecker(SpiderQuotaChecker quotaChecker) {
        this.quotaChecker = quotaChecker;
    }

    public BackupService getBackupService() {
        return backupService;
    }

    public void setBackupService(BackupService backupService) {
        this.backupService = backupService;
    }

    /**
     * Returns the map field itself, so entries a caller adds or removes change what every other
     * caller sees.
     */
    public Map<String, Object> getServiceMap() {
        return serviceMap;
    }

    /**
     * No setter exists, so this is always the instance made in the constructor; the same applies
     * to getRemoteClient.
     */
    public EventService getEventService() {
        return eventService;
    }

    public RemoteClient getRemoteClient() {
        return remoteClient;
    }
}
