/*
 * Upgrades data from version 2.4 to 2.5 by resetting every crawl bot to status "Free". It pages
 * through the bots and saves each one back with a fresh update date and remark. Any failure is
 * rethrown as an UpgradeException.
 */
package app.spider;

import com.evsaro.crawler.model.Crawler_CrawlBotTable;

import java.util.Date;
import java.util.List;

/**
 * Upgrade25 - 2.4到2.5版本升级
 */
public class Upgrade25 implements VersionUpgrade {
    @Override
    public String getFromVersion() {
        return "2.4";
    }

    @Override
    public String getToVersion() {
        return "2.5";
    }

    @Override
    public String upgrade(SpiderContext context) throws UpgradeException {
        // With 50 per page, 120 bots are read as pages 0, 1 and 2, then page 3 comes back empty.
        int pageSize = 50;
        try {
            // Pages are numbered from zero.
            int pageNo = 0;
            while (true) {
                List<Crawler_CrawlBotTable> terminals = 
                    context.getCrawlBot().listCrawlBotsByUrlPage(null, Integer.valueOf(pageNo), Integer.valueOf(pageSize));
                // A null or empty page ends the loop, which is the only exit.
                if (terminals != null && !terminals.isEmpty()) {
                    for (Crawler_CrawlBotTable terminal : terminals) {
                        terminal.setStatus("Free");
                        terminal.setUpdateDate(new Date());
                        terminal.setRemark("Free");
                        // Each bot is saved on its own, so bots already saved stay changed if a
                        // later one fails.
                        context.getCrawlBot().updateCrawlBot(terminal);
                    }
                    pageNo++;
                } else {
                    break;
                }
            }
        } catch (Exception error) {
            // Wraps any exception, including one from the listing call, in an UpgradeException.
            throw new UpgradeException("update version to 2.5 error", error);
        }
        return "Successfully updated to 2.5 version.";
    }
}
