/*
 * Maps each SpiderAction to the task the context's action factory builds for it, passes incoming
 * events to the listeners registered for the event's type, and hands the context's scheduler to
 * the TaskBinder base as its queue manager.
 */
package app.spider;

public final class SpiderActionBinder extends TaskBinder {

	protected SpiderContext context;

	public SpiderActionBinder(SpiderContext context) {
		this.context = context;
		// Registration runs last in the constructor because every register call reads the action
		// factory through context, which must already be assigned.
		registerActions();
	}

	protected void registerActions() {
		register(SpiderAction.CRAWL_SITE, context.getActionFactory().crawlSite());
		register(SpiderAction.CRAWL_DATA, context.getActionFactory().crawlData());
		register(SpiderAction.REMOVE_DATA, context.getActionFactory().removeData());
		register(SpiderAction.BACKUP, context.getActionFactory().backup());
		register(SpiderAction.RESTORE, context.getActionFactory().restore());
		register(SpiderAction.DEPOLY, context.getActionFactory().deploy());
		register(SpiderAction.TEST, context.getActionFactory().test());

		register(SpiderAction.UPDATE_URL, context.getActionFactory().updateUrl());
		register(SpiderAction.STATISTIC, context.getActionFactory().statistic());
		register(SpiderAction.STATISTIC_RESET, context.getActionFactory().statisticReset());

		register(SpiderAction.DEPOLY_SCHEDULE, context.getActionFactory().deploySchedule());
		register(SpiderAction.FILE_SAVE_RETRY, context.getActionFactory().fileSaveRetry());

		register(SpiderAction.WEBHOOKS, context.getActionFactory().webhooks());

		register(SpiderAction.CHECK_SPIDER, context.getActionFactory().checkSpider());
		register(SpiderAction.CLEAR_SPIDER_CACHE, context.getActionFactory().clearSpiderCache());
	}

	@Override
	public void onEvent(SpiderEvent event) {
		// An event whose type has no listener entry is ignored, and listeners for a type run in
		// the order the stored list holds them.
		if (listeners.containsKey(event.getType())) {
			for (SpiderListener listener : listeners.get(event.getType())) {
				listener.handle(event);
			}
		}
	}

	@Override
	protected QueueManager createScheduler() {
		return context.getScheduler();
	}
}
