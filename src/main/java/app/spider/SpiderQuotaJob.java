/*
 * Runs on a schedule and queues one quota check per crawl bot returned by acquireCrawlBots,
 * passing its url, key and RPC auth to SpiderQuotaChecker.checkSpider. It does nothing when
 * isSplcEnabled is false or the list is null or empty.
 */
package app.spider;

import com.evsaro.common.cron.schedule.ScheduleBean;

import java.util.List;

public class SpiderQuotaJob extends JobBase {
	
	private SpiderContext context;

	
	public SpiderQuotaJob(SpiderContext context) {
		super(context);
		
		this.context = context;
	}

	
	@Override
	public void execute(ScheduleBean schedule) {
		CrawlBotService crawlBot = this.context.getCrawlBot();
		
		if (!crawlBot.isSplcEnabled()) {
			return;
		}
		
		List<SpiderItem> spiders = crawlBot.acquireCrawlBots();
		if (spiders == null || spiders.isEmpty()) {
			return;
		}
		
		for (SpiderItem spider : spiders) {
			SpiderQuotaChecker.checkSpider(this.context,
					spider.getUrl(), spider.getKey(), spider.getRpcAuth());
		}
	}

}
