/*
 * Mutable holder of four crawl counts, with Lombok-generated getters and setters.
 */
package app.spider;

import lombok.Getter;
import lombok.Setter;

/**
 * 采集统计
 */
@Getter
@Setter
public class CrawlStats {
	private long crawlUrlCount;
	private long crawlUrlFailureCount;
	private long fileDownloadFailureCount;
	private long crawlUrlCountDay;
}
