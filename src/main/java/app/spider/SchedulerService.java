/*
 * Runs each schedule that the schedule DAO reports as due, then records the run time and the next
 * due time worked out from the schedule text. nextTime understands three formats, evaluated in the
 * configured time zone: a repeating interval in minutes or hours, a daily clock time, and a
 * one-off date-time.
 */
package app.spider;

import com.evsaro.common.cron.schedule.ScheduleBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 执行到期的定时任务，并计算它们的下次时间
 */
public class SchedulerService {
	private static final Pattern EVERY = Pattern.compile("every (\\d+) (minutes|hours)");
	private static final Pattern DAILY = Pattern.compile("every Day (\\d+):(\\d+)");

	private SpiderContext context;

	private SchedulerService(SpiderContext context) {
		this.context = context;
	}

	public static SchedulerService of(SpiderContext context) {
		return new SchedulerService(context);
	}

	public void execute() {
		Date now = new Date();
		List<ScheduleBean> beans = context.getScheduleDao().findDueRunningSchedules(now.getTime());
		for (ScheduleBean bean : beans) {
			// Only SPIDER_CHECK_FREE maps to a job. Any other task name is logged and skipped.
			JobBase job = jobFor(bean.getTaskName());
			if (job == null) {
				AppLog.info("No job for schedule task '" + bean.getTaskName() + "'.");
			} else {
				// Throwable is caught so that one failing job cannot stop the loop, and the update
				// below still runs.
				try {
					job.execute(bean);
				} catch (Throwable e) {
					AppLog.error("schedule task '" + bean.getTaskName() + "' error", e);
				}
			}
			// This runs for every due bean, including failed or job-less ones, so each one still
			// gets a new last-run time and next time.
			context.getScheduleDao().updateLastRunTime(bean.getId(), now,
					nextTime(bean.getScheduleTime(), now, context.getSettings().getTimeZone()));
		}
	}

	private JobBase jobFor(String taskName) {
		if (ScheduleTaskType.SPIDER_CHECK_FREE.name().equals(taskName)) {
			return new SpiderQuotaJob(context);
		}
		return null;
	}

	/**
	 * 下次执行的时间：every N minutes / every N hours 为 now 之后 N 分钟 / 小时； every Day HH:mm
	 * 为下一个 HH:mm；一次性的 yyyy-MM-dd HH:mm 执行后不再执行（Long.MAX_VALUE）
	 */
	public static long nextTime(String scheduleTime, Date now, TimeZone timeZone) {
		Matcher every = EVERY.matcher(scheduleTime);
		if (every.matches()) {
			// For example, "every 2 hours" gives 120 minutes, so the result is now plus 7,200,000
			// ms.
			long minutes = Long.parseLong(every.group(1)) * ("hours".equals(every.group(2)) ? 60 : 1);
			return now.getTime() + minutes * 60 * 1000L;
		}
		Matcher daily = DAILY.matcher(scheduleTime);
		if (daily.matches()) {
			Calendar next = Calendar.getInstance(timeZone);
			next.setTime(now);
			next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(daily.group(1)));
			next.set(Calendar.MINUTE, Integer.parseInt(daily.group(2)));
			next.set(Calendar.SECOND, 0);
			next.set(Calendar.MILLISECOND, 0);
			// If today's HH:mm is not after now, use tomorrow instead. With now at 10:30, "every
			// Day 09:00" gives 09:00 the next day, while "every Day 11:00" gives 11:00 today.
			if (!next.getTime().after(now)) {
				next.add(Calendar.DAY_OF_MONTH, 1);
			}
			return next.getTimeInMillis();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(timeZone);
		try {
			long once = format.parse(scheduleTime).getTime();
			// A one-off time already in the past returns Long.MAX_VALUE, meaning it is never due
			// again. Text that fits none of the three formats gets the same value.
			return once > now.getTime() ? once : Long.MAX_VALUE;
		} catch (ParseException e) {
			AppLog.warn("Unknown schedule time '" + scheduleTime + "'.");
			return Long.MAX_VALUE;
		}
	}
}
