/*
 * Contract for crawl bots kept as Crawler_CrawlBotTable records. It covers adding, saving,
 * updating and removing bots by id, record or address, and listing and counting them, optionally
 * by address and page. It also covers the spider pool list, cache refresh, acquiring and freeing
 * bots, per-address quota and availability checks, and remote API requests and notifications.
 */
package app.spider;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

import java.util.List;
import java.util.Map;

/**
 * 蜘蛛池服务
 */
public interface CrawlBotService {

	public boolean isSplcEnabled();

	public boolean hasCrawlBots();

	public Long addCrawlBot(Long id, String url, Integer rate, String ver, String project, String key, String rpcAuth,
			Boolean spiderPool);

	public Long saveCrawlBot(Crawler_CrawlBotTable table);

	public boolean removeCrawlBot(Long id);

	public boolean deleteCrawlBot(Crawler_CrawlBotTable table);

	public boolean updateCrawlBot(Crawler_CrawlBotTable table);

	public void refreshCache();

	public Crawler_CrawlBotTable getCrawlBot(Long id);

	public List<Crawler_CrawlBotTable> listCrawlBots();

	public List<Crawler_CrawlBotTable> listCrawlBotsByUrlPage(String url, Integer page, Integer size);

	public List<Crawler_CrawlBotTable> listCrawlBotsByUrl(String url);

	public List<Crawler_CrawlBotTable> listSpiderPool();

	public boolean removeByUrl(String url);

	public void freeAllCrawlBots();

	public List<SpiderItem> acquireCrawlBots();

	public Integer countCrawlBots();

	public Integer countCrawlBotsByUrl(String url);

	public void markOverQuota(String url);

	public void checkSpiderAvailable(String url);

	public Map<String, String> requestApi(String url, String rpcAuth);

	public boolean notifyByUrl(String url);
}
