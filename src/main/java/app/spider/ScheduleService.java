/*
 * Stores, reads and converts crawler schedule records through the store and settings held by the
 * SpiderContext passed to the constructor; the context is the only state the class keeps. System
 * tasks are seeded by initDefaultSchedules, which goes through upsertSchedule so that records are
 * keyed by task name. Per-site CRAWL schedules are written by saveCrawlSchedule, read back by
 * getCronInfo in the same cronDate/cronTime form, and switched between "run" and "stop" by the
 * stop and resume methods. A nextTime of -1 satisfies "nextTime < now" for any positive now, so
 * the due queries pick such records up at once.
 */
package app.spider;

import com.evsaro.common.cron.schedule.ScheduleBean;
import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jdo.PersistenceManager;

public final class ScheduleService {

    /**
     * Used with matches(), so the whole cronDate must be four, two and two digits joined by
     * dashes; "0000-00-00" passes and is the daily marker in saveCrawlSchedule.
     */
    private static final Pattern CRON_DATE_PATTERN = Pattern.compile("\\d\\d\\d\\d-\\d\\d-\\d\\d");

    /**
     * One or more digits on each side of the colon, so hours are not capped at 23; in interval
     * mode "90:5" is accepted and becomes 5405 minutes.
     */
    private static final Pattern CRON_TIME_PATTERN = Pattern.compile("\\d+:\\d+");

    /**
     * Source of the store used by every query and of the time zone used to parse one-off run
     * times.
     */
    private SpiderContext context;

    public ScheduleService(SpiderContext spiderContext) {
        context = spiderContext;
    }

    /**
     * Uses the caller's PersistenceManager and passes offset + count as the range end, so offset
     * 20 with count 10 asks for the range 20 to 30.
     */
    @SuppressWarnings("unchecked")
    public List<Crawler_ScheduleTable> listSchedulesPage(PersistenceManager manager, Integer offset, Integer count) {
        final String query = "select from " + Crawler_ScheduleTable.class.getName();
        return context.getStore().queryRange(manager, query, offset, offset + count);
    }

    /**
     * A null siteId adds no filter, so every schedule record is returned.
     */
    @SuppressWarnings("unchecked")
    public List<Crawler_ScheduleTable> findSchedulesBySite(Long siteId) {
        String query = "select from " + Crawler_ScheduleTable.class.getName();
        if (siteId != null) {
            query += " where siteId==" + siteId;
        }
        return context.getStore().query(query);
    }

    /**
     * Selects types '1' and '2', the two types that initDefaultSchedules writes, and caps the
     * result at the first 100 records. Four task names get a description from MessageBundle. The
     * others keep the desc copied by toScheduleBean.
     */
    @SuppressWarnings("unchecked")
    public List<ScheduleBean> listSystemScheduleBeans() {
        final int start = 0, max = 100;
        final String query = "select from " + Crawler_ScheduleTable.class.getName() + " where " + "type == '1' || type == '2' ";
        final List<Crawler_ScheduleTable> tables = context.getStore().queryRange(query, start, max);
        final List<ScheduleBean> beans = new ArrayList<ScheduleBean>();
        if (tables != null && !tables.isEmpty()) {
            final Map<String, String> descriptions = new HashMap<String, String>();
            descriptions.put(ScheduleTaskType.PERSISTENT_CACHE.name(), MessageBundle.getString("schedule.persistent.cache"));
            descriptions.put(ScheduleTaskType.RETRY_DEPOLY.name(), MessageBundle.getString("schedule.data.deploy.retry"));
            descriptions.put(ScheduleTaskType.STATISTIC_INFO.name(), MessageBundle.getString("schedule.statistic.info"));
            descriptions.put(ScheduleTaskType.REMOVE_DATA.name(), MessageBundle.getString("schedule.invalid.data.remove"));
            for (final Crawler_ScheduleTable table : tables) {
                final ScheduleBean bean = toScheduleBean(table);
                if (descriptions.containsKey(bean.getTaskName())) {
                    bean.setDesc(descriptions.get(bean.getTaskName()));
                }
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Returns at most 100 running records of one type whose nextTime is before now, earliest
     * nextTime first and then by lastTime. Further due records are left for a later call.
     */
    @SuppressWarnings("unchecked")
    public List<ScheduleBean> findDueSchedulesByType(final long now, final String type) {
        final int start = 0, max = 100;
        final String query = "select from " + Crawler_ScheduleTable.class.getName() + " where nextTime < " + now + " && status=='" + "run" + "' && type == '" + type + "'" + " order by nextTime, lastTime asc";
        final List<Crawler_ScheduleTable> tables = context.getStore().queryRange(query, start, max);
        final List<ScheduleBean> beans = new ArrayList<ScheduleBean>();
        if (tables != null && !tables.isEmpty()) {
            for (final Crawler_ScheduleTable table : tables) {
                beans.add(toScheduleBean(table));
            }
        }
        return beans;
    }

    /**
     * Same as findDueSchedulesByType but with no type filter, so crawl and system schedules share
     * the 100-record cap.
     */
    @SuppressWarnings("unchecked")
    public List<ScheduleBean> findDueRunningSchedules(final long now) {
        final int start = 0, max = 100;
        final String query = "select from " + Crawler_ScheduleTable.class.getName() + " where nextTime < " + now + " && status=='" + "run" + "'" + " order by nextTime, lastTime asc";
        final List<Crawler_ScheduleTable> tables = context.getStore().queryRange(query, start, max);
        final List<ScheduleBean> beans = new ArrayList<ScheduleBean>();
        if (tables != null && !tables.isEmpty()) {
            for (final Crawler_ScheduleTable table : tables) {
                beans.add(toScheduleBean(table));
            }
        }
        return beans;
    }

    /**
     * Seeds eight system tasks with runMode 1 and nextTime and lastTimeMillis set to -1. Each goes
     * through upsertSchedule, which matches on task name, so a second call does not insert a
     * second record for the same task. On a later call only a changed scheduleTime or status is
     * written to the stored record.
     */
    public void initDefaultSchedules() {
        final Crawler_ScheduleTable cacheTable = new Crawler_ScheduleTable();
        cacheTable.setScheduleTime("every 2 minutes");
        cacheTable.setTaskName(ScheduleTaskType.PERSISTENT_CACHE.name());
        cacheTable.setType("1");
        cacheTable.setStatus("run");
        cacheTable.setRunMode(1);
        cacheTable.setNextTime(-1L);
        cacheTable.setLastTimeMillis(-1L);
        cacheTable.setDesc("Cache persistent");
        upsertSchedule(cacheTable);
        final Crawler_ScheduleTable retryTable = new Crawler_ScheduleTable();
        retryTable.setScheduleTime("every 30 minutes");
        retryTable.setTaskName(ScheduleTaskType.RETRY_DEPOLY.name());
        retryTable.setType("1");
        retryTable.setStatus("run");
        retryTable.setRunMode(1);
        retryTable.setNextTime(-1L);
        retryTable.setLastTimeMillis(-1L);
        retryTable.setDesc("Data publish retry");
        upsertSchedule(retryTable);
        final Crawler_ScheduleTable removeTable = new Crawler_ScheduleTable();
        removeTable.setScheduleTime("every 12 hours");
        removeTable.setTaskName(ScheduleTaskType.REMOVE_DATA.name());
        removeTable.setType("1");
        removeTable.setStatus("run");
        removeTable.setRunMode(1);
        removeTable.setNextTime(-1L);
        removeTable.setLastTimeMillis(-1L);
        removeTable.setDesc("Invalid data clear");
        upsertSchedule(removeTable);
        final Crawler_ScheduleTable statisticTable = new Crawler_ScheduleTable();
        statisticTable.setScheduleTime("every Day 00:01");
        statisticTable.setTaskName(ScheduleTaskType.STATISTIC_INFO.name());
        statisticTable.setType("1");
        statisticTable.setStatus("run");
        statisticTable.setRunMode(1);
        statisticTable.setNextTime(-1L);
        statisticTable.setLastTimeMillis(-1L);
        statisticTable.setDesc("Every day statistic");
        upsertSchedule(statisticTable);
        // This task and the crawl log checker are type "2"; the other six tasks are type "1".
        final Crawler_ScheduleTable everyMinuteTable = new Crawler_ScheduleTable();
        everyMinuteTable.setScheduleTime("every 1 minutes");
        everyMinuteTable.setTaskName(ScheduleTaskType.EVERY_MINS_TASK.name());
        everyMinuteTable.setType("2");
        everyMinuteTable.setStatus("run");
        everyMinuteTable.setRunMode(1);
        everyMinuteTable.setDesc("Logs show checher");
        everyMinuteTable.setNextTime(-1L);
        everyMinuteTable.setLastTimeMillis(-1L);
        upsertSchedule(everyMinuteTable);
        final Crawler_ScheduleTable crawlLogTable = new Crawler_ScheduleTable();
        crawlLogTable.setScheduleTime("every 1 minutes");
        crawlLogTable.setTaskName(ScheduleTaskType.GAE_CHECK_CRAWLDATALOG.name());
        crawlLogTable.setType("2");
        crawlLogTable.setStatus("run");
        crawlLogTable.setRunMode(1);
        crawlLogTable.setDesc("crawl data log checher");
        crawlLogTable.setNextTime(-1L);
        crawlLogTable.setLastTimeMillis(-1L);
        upsertSchedule(crawlLogTable);
        final Crawler_ScheduleTable spiderResetTable = new Crawler_ScheduleTable();
        spiderResetTable.setScheduleTime("every Day 00:01");
        spiderResetTable.setTaskName(ScheduleTaskType.SPIDER_RESET.name());
        spiderResetTable.setType("1");
        spiderResetTable.setStatus("run");
        spiderResetTable.setRunMode(1);
        spiderResetTable.setDesc("GAE spider reset");
        spiderResetTable.setNextTime(-1L);
        spiderResetTable.setLastTimeMillis(-1L);
        upsertSchedule(spiderResetTable);
        final Crawler_ScheduleTable quotaCheckTable = new Crawler_ScheduleTable();
        quotaCheckTable.setScheduleTime("every 2 minutes");
        quotaCheckTable.setTaskName(ScheduleTaskType.SPIDER_CHECK_FREE.name());
        quotaCheckTable.setType("1");
        quotaCheckTable.setStatus("run");
        quotaCheckTable.setRunMode(1);
        quotaCheckTable.setDesc("GAE spider quota checker");
        quotaCheckTable.setNextTime(-1L);
        quotaCheckTable.setLastTimeMillis(-1L);
        upsertSchedule(quotaCheckTable);
        AppLog.info("Cron init success.");
    }

    /**
     * Looks up records by task name and inserts the given record only when none is found.
     * Otherwise it compares only scheduleTime and status with the first match. A new scheduleTime
     * resets nextTime to -1 so the task becomes due again. desc, type and runMode of a stored
     * record are never changed here. The method returns true on both paths.
     */
    private boolean upsertSchedule(final Crawler_ScheduleTable table) {
        Crawler_ScheduleTable existing = null;
        final String query = "select from " + Crawler_ScheduleTable.class.getName() + " where taskName=='" + table.getTaskName() + "'";
        @SuppressWarnings("unchecked")
        final List<Crawler_ScheduleTable> found = context.getStore().query(query);
        if (found == null || found.isEmpty()) {
            table.setCreateDate(new Date());
            context.getStore().insert(table);
            AppLog.info("Create schedule '" + table.getDesc() + "' success.");
        } else {
            boolean changed = false;
            existing = found.get(0);
            // Calls equals on the stored value, so the stored scheduleTime and status are expected
            // to be non-null.
            if (!existing.getScheduleTime().equals(table.getScheduleTime())) {
                existing.setScheduleTime(table.getScheduleTime());
                existing.setNextTime(-1L);
                changed = true;
            }
            if (!existing.getStatus().equals(table.getStatus())) {
                existing.setStatus(table.getStatus());
                changed = true;
            }
            if (changed) {
                existing.setUpdateDate(new Date());
                context.getStore().update(existing);
                AppLog.info("Update schedule '" + table.getDesc() + "' success.");
            }
        }
        return true;
    }

    /**
     * siteId is copied twice: as a "siteId" parameter, only when non-null, and as the siteId
     * field. nextTime and lastTimeMillis are not copied to the bean.
     */
    public ScheduleBean toScheduleBean(final Crawler_ScheduleTable table) {
        final ScheduleBean bean = new ScheduleBean();
        bean.setId(table.getId());
        bean.setScheduleTime(table.getScheduleTime());
        bean.setTaskName(table.getTaskName());
        bean.setStatus(table.getStatus());
        if (table.getSiteId() != null) {
            bean.addParameter("siteId", table.getSiteId());
        }
        bean.setLastTime(table.getLastTime());
        bean.setRunMode(table.getRunMode());
        bean.setDesc(table.getDesc());
        bean.setSiteId(table.getSiteId());
        bean.setType(table.getType());
        return bean;
    }

    /**
     * Returns true whatever the store does with the id.
     */
    public boolean deleteSchedule(final Long id) {
        context.getStore().delete(Crawler_ScheduleTable.class, id);
        return true;
    }

    /**
     * For runMode 2 the scheduleTime holds a single "yyyy-MM-dd HH:mm" run time. It is parsed in
     * the settings time zone into epoch millis for nextTime. If parsing fails, the stack trace is
     * printed and nextTime stays -1, which makes the record due at once. Other run modes keep -1.
     * The returned id is read from the record after insert.
     */
    public Long addSchedule(final Crawler_ScheduleTable table) {
        table.setNextTime(-1L);
        table.setLastTimeMillis(-1L);
        if (table.getRunMode() == 2) {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setTimeZone(context.getSettings().getTimeZone());
            Date runDate = null;
            try {
                runDate = format.parse(table.getScheduleTime());
                table.setNextTime(runDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        context.getStore().insert(table);
        return table.getId();
    }

    /**
     * Applies the same nextTime rule as addSchedule but leaves lastTimeMillis as the caller set
     * it. It then hands the whole record to the store's update by id.
     */
    public boolean updateSchedule(final Crawler_ScheduleTable table) {
        table.setNextTime(-1L);
        if (table.getRunMode() == 2) {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setTimeZone(context.getSettings().getTimeZone());
            Date runDate = null;
            try {
                runDate = format.parse(table.getScheduleTime());
                table.setNextTime(runDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        context.getStore().update(Crawler_ScheduleTable.class, table.getId(), table);
        return true;
    }

    /**
     * Builds a fresh record carrying only lastTime, nextTime and lastTimeMillis, and passes it to
     * the store's update for the given id. lastTimeMillis is derived from lastTime, so lastTime
     * must not be null.
     */
    public boolean updateLastRunTime(final Long id, final Date lastTime, final Long nextTime) {
        final Crawler_ScheduleTable changes = new Crawler_ScheduleTable();
        changes.setLastTime(lastTime);
        changes.setNextTime(nextTime);
        changes.setLastTimeMillis(lastTime.getTime());
        context.getStore().update(Crawler_ScheduleTable.class, id, changes);
        return true;
    }

    /**
     * True when at least one record has the same task name and scheduleTime. Site and status are
     * not part of the match.
     */
    public boolean existsSchedule(final Crawler_ScheduleTable table) {
        final String query = "select from " + Crawler_ScheduleTable.class.getName() + " where taskName=='" + table.getTaskName() + "'" + " && scheduleTime=='" + table.getScheduleTime() + "'";
        final long matchCount = context.getStore().count(query);
        if (matchCount == 0) {
            return false;
        }
        return true;
    }

    /**
     * Affects only CRAWL records of the site that are currently "run". Stopped records no longer
     * match the due queries, which require status "run".
     */
    @SuppressWarnings("unchecked")
    public void stopCrawlSchedules(final Long siteId) {
        final String query = "select from " + Crawler_ScheduleTable.class.getName() + " where taskName==" + "'" + ScheduleTaskType.CRAWL.name() + "'" + " && status=='" + "run" + "'" + " && siteId==" + siteId;
        final List<Crawler_ScheduleTable> tables = context.getStore().query(query);
        if (tables != null && !tables.isEmpty()) {
            for (final Crawler_ScheduleTable table : tables) {
                table.setStatus("stop");
                context.getStore().update(table);
            }
        }
    }

    /**
     * Inverse of stopCrawlSchedules: only CRAWL records of the site in "stop" go back to "run".
     */
    @SuppressWarnings("unchecked")
    public void resumeCrawlSchedules(final Long siteId) {
        final String query = "select from " + Crawler_ScheduleTable.class.getName() + " where taskName==" + "'" + ScheduleTaskType.CRAWL.name() + "'" + " && status=='" + "stop" + "'" + " && siteId==" + siteId;
        final List<Crawler_ScheduleTable> tables = context.getStore().query(query);
        if (tables != null && !tables.isEmpty()) {
            for (final Crawler_ScheduleTable table : tables) {
                table.setStatus("run");
                context.getStore().update(table);
            }
        }
    }

    /**
     * Turns the first running CRAWL record of the site whose scheduleTime matches one of the three
     * forms written by saveCrawlSchedule back into cronDate/cronTime. Records that do not match
     * are skipped. If none matches, both values are empty strings and cronId is left out of the
     * map.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getCronInfo(final Long siteId) {
        String cronDate = "";
        String cronTime = "";
        Long cronId = null;
        final String query = "select from " + Crawler_ScheduleTable.class.getName() + " where taskName==" + "'" + ScheduleTaskType.CRAWL.name() + "'" + " && status=='" + "run" + "'" + " && siteId==" + siteId;
        final List<Crawler_ScheduleTable> tables = context.getStore().query(query);
        if (tables != null && !tables.isEmpty()) {
            final Iterator<Crawler_ScheduleTable> iterator = tables.iterator();
            while (iterator.hasNext()) {
                final Crawler_ScheduleTable next = iterator.next();
                final String scheduleTime = next.getScheduleTime();
                // Groups: 2 = interval in minutes, 4 = daily time, 6/7 = one-off date and time
                final Pattern schedulePattern = Pattern.compile("(every (\\d+) minutes)|(every Day (\\d+:\\d+))|((\\d\\d\\d\\d-\\d\\d-\\d\\d) (\\d\\d:\\d\\d))");
                final Matcher matcher = schedulePattern.matcher(scheduleTime);
                if (matcher.find()) {
                    cronId = next.getId();
                    // Interval form: the minute count is split into hours and minutes, e.g. "every
                    // 90 minutes" gives 90 / 60 = 1 and 90 % 60 = 30, so cronTime "01:30" and
                    // cronDate "".
                    final String minutesText = matcher.group(2);
                    if (minutesText != null) {
                        final int hours = Integer.parseInt(minutesText) / 60;
                        final int minutes = Integer.parseInt(minutesText) % 60;
                        String hoursText = hours + "";
                        // Only values below 10 are padded, so 6000 minutes gives "100:00", which
                        // saveCrawlSchedule reads back as 6000.
                        if (hours < 10) {
                            hoursText = "0" + hoursText;
                        }
                        // Pads single-digit minutes, e.g. 65 minutes gives "01:05" rather than
                        // "01:5".
                        if (minutes < 10) {
                            cronTime = hoursText + ":0" + minutes;
                            break;
                        }
                        cronTime = hoursText + ":" + minutes;
                        break;
                    } else {
                        // Daily form: cronDate is set to the "0000-00-00" marker so that
                        // saveCrawlSchedule rebuilds "every Day HH:mm" from it.
                        final String dailyTime = matcher.group(4);
                        if (dailyTime != null) {
                            cronDate = "0000-00-00";
                            cronTime = dailyTime;
                            break;
                        }
                        // Only the one-off form is left, so groups 6 and 7 hold its date and time.
                        cronDate = matcher.group(6);
                        cronTime = matcher.group(7);
                        break;
                    }
                }
            }
        }
        final Map<String, String> result = new HashMap<String, String>();
        result.put("cronDate", cronDate);
        result.put("cronTime", cronTime);
        if (cronId != null) {
            result.put("cronId", String.valueOf(cronId));
        }
        return result;
    }

    /**
     * A null or empty cronTime returns null and writes nothing. Otherwise there are three cases:
     * no date gives an interval in minutes ("01:30" becomes "every 90 minutes"), the "0000-00-00"
     * date gives "every Day HH:mm", and any other valid date gives a one-off with runMode 2. The
     * saved record is a running CRAWL record of type "0".
     */
    public Long saveCrawlSchedule(final Long siteId, Long scheduleId, final String cronDate, final String cronTime) {
        if (cronTime != null && !"".equals(cronTime)) {
            if (!CRON_TIME_PATTERN.matcher(cronTime).matches()) {
                throw new IllegalArgumentException("Invalid cron time: " + cronTime);
            }
            if (cronDate != null && !"".equals(cronDate) && !CRON_DATE_PATTERN.matcher(cronDate).matches()) {
                throw new IllegalArgumentException("Invalid cron date: " + cronDate);
            }
            Integer runMode = 1;
            String scheduleTime = null;
            if (cronDate == null || "".equals(cronDate)) {
                // The colon is present because cronTime has already matched CRON_TIME_PATTERN.
                final String hoursText = cronTime.substring(0, cronTime.indexOf(':'));
                final String minutesText = cronTime.substring(cronTime.indexOf(':') + 1);
                final int totalMinutes = Integer.parseInt(hoursText) * 60 + Integer.parseInt(minutesText);
                scheduleTime = "every " + totalMinutes + " minutes";
            } else if ("0000-00-00".equals(cronDate)) {
                scheduleTime = "every Day " + cronTime;
            } else {
                runMode = 2;
                scheduleTime = cronDate + " " + cronTime;
            }
            final Crawler_ScheduleTable table = new Crawler_ScheduleTable();
            table.setId(scheduleId);
            table.setSiteId(siteId);
            table.setScheduleTime(scheduleTime);
            table.setTaskName(ScheduleTaskType.CRAWL.name());
            table.setType("0");
            table.setStatus("run");
            table.setRunMode(runMode);
            // Create and update dates get the same timestamp, so updateDate equals createDate on
            // the update path as well.
            table.setCreateDate(new Date());
            table.setUpdateDate(table.getCreateDate());
            // With an id the record is overwritten through updateSchedule, which recomputes
            // nextTime. The given id is returned unchanged.
            if (scheduleId != null) {
                this.updateSchedule(table);
            } else {
                // Without an id, a new record is added only if no record matching these conditions
                // is counted. The id comes from addSchedule.
                final String query = "select from " + Crawler_ScheduleTable.class.getName() + " where siteId==" + siteId + " & taskName==" + "'" + ScheduleTaskType.CRAWL.name() + "'" + " && status=='" + "run" + "'" + " && scheduleTime=='" + scheduleTime + "'";
                final long matchCount = context.getStore().count(query);
                // When a matching record already exists, nothing is written and scheduleId is
                // still null, so the method returns null.
                if (matchCount <= 0) {
                    scheduleId = this.addSchedule(table);
                }
            }
            return scheduleId;
        }
        return null;
    }
}
