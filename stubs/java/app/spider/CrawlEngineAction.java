package app.spider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the crawl engine, which is not part of this code: each of the
 * engine's thirteen actions only records that it was asked for, with its event.
 */
public class CrawlEngineAction implements SpiderListener {
	private static final List<SpiderEvent> asked = Collections.synchronizedList(new ArrayList<SpiderEvent>());

	private SpiderAction action;

	public CrawlEngineAction(SpiderAction action) {
		this.action = action;
	}

	@Override
	public void handle(SpiderEvent event) {
		asked.add(event);
		AppLog.info("Crawl engine action " + action + " asked for: " + event);
	}

	/** the events the engine's actions were asked for, oldest first */
	public static List<SpiderEvent> getAsked() {
		return asked;
	}
}
