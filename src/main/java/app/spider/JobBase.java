/*
 * Base for scheduled work: the context comes in through the constructor, and subclasses implement
 * execute for one schedule.
 */
package app.spider;

import com.evsaro.common.cron.schedule.ScheduleBean;

/**
 * 定时任务要执行的工作
 */
public abstract class JobBase {
	protected SpiderContext spiderContext;

	public JobBase(SpiderContext context) {
		this.spiderContext = context;
	}

	public abstract void execute(ScheduleBean schedule);
}
