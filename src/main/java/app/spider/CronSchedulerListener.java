/*
 * Every 60 seconds after a 60-second start-up delay, runs the crawler scheduler on a single
 * background thread while the web application is deployed. The servlet container starts the
 * schedule in contextInitialized and stops it in contextDestroyed. Each run is skipped when
 * crawling is disabled or the cron system property is "stop".
 */
package app.spider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * CronSchedulerListener - Cron调度监听器
 * 定期执行调度任务
 */
public class CronSchedulerListener implements ServletContextListener {

    /**
     * Created when the class loads, and static, so every listener instance shares this one thread;
     * once shut down it rejects new schedules.
     */
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        scheduler.shutdown();
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        // Fixed delay means the next run starts 60 seconds after the previous one finishes, so
        // runs never overlap.
        scheduler.scheduleWithFixedDelay(new CronJob(), 60, 60, TimeUnit.SECONDS);
    }

    class CronJob implements Runnable {
        @Override
        public void run() {
            // Catching every Throwable keeps the job scheduled, because a scheduled executor
            // suppresses all later runs once a run throws.
            try {
                if (!CrawlerContextListener.enabled) {
                    return;
                }
                SpiderContext context = SpiderContextHolder.getInstance().getContext();
                RequestScope scope = RequestScope.getInstance();
                String cronStatus = context.getSystemProperties().getProperty("system.property.cron");
                if ("stop".equalsIgnoreCase(cronStatus)) {
                    AppLog.info(
                            MessageBundle.getString("schedulingServlet.stop"));
                    return;
                }
                SchedulerService.of(context).execute();
                // Reached only after execute returns normally; early returns and exceptions skip
                // the clear.
                scope.clear();
            } catch (Throwable error) {
                ErrorLogger.log(error);
            }
        }
    }
}
