/*
 * Drives InstallDbHelper for three store types: HSQLDB in memory, an HSQLDB file and a local MySQL
 * server with user crawler. install builds the settings and checks the JDBC URL and the copy saved
 * as datanucleus.properties. It then runs the four SQL scripts twice. checkStore opens a JDO
 * factory on those settings, optionally writes a bot, a schedule and a queue task, and reads them
 * back by id 1. The file store is checked a second time after SHUTDOWN with write off, which
 * proves the rows reached the disk. The @After step deletes the saved settings after every test.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsaro.common.jdo.model.QueueTaskTable;
import com.evsaro.crawler.model.Crawler_CrawlBotTable;
import com.evsaro.crawler.model.Crawler_QueueTable;
import com.evsaro.crawler.model.Crawler_ScheduleTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The install page's database work per type: settings, scripts, and DataNucleus on the scripts' tables.
 */
public class InstallDbHelperTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void removeWrittenSettings() throws Exception {
		// The settings file lives in the root of the test classes. Its path is URL-decoded so that
		// a directory with spaces still resolves.
		new File(URLDecoder.decode(getClass().getResource("/").getPath(), "UTF-8"), "datanucleus.properties").delete();
	}

	@Test
	public void installsOnHsqlInMemory() throws Exception {
		// The nanoTime suffix gives each run a fresh, empty in-memory database.
		String url = "install" + System.nanoTime();
		checkStore(install("hsql-mem", url, "", "", "", "sa", "", "jdbc:hsqldb:mem:" + url), true);
	}

	@Test
	public void installsOnHsqlFileThatKeepsItsRows() throws Exception {
		String url = dir.getRoot().getPath() + "/newcrawler";
		Map<Object, Object> config = install("hsql-file", url, "", "", "", "sa", "", "jdbc:hsqldb:file:" + url);
		checkStore(config, true);
		// SHUTDOWN closes the file database, so the following read-only check has to reopen it and
		// find the rows on disk.
		InstallDbHelper.runScript("hsql-file", url, "", "", "", "sa", "", Arrays.asList("SHUTDOWN"));
		checkStore(config, false);
		// Closes the database again after the read-only check reopened it, before the temporary
		// folder is removed.
		InstallDbHelper.runScript("hsql-file", url, "", "", "", "sa", "", Arrays.asList("SHUTDOWN"));
	}

	@Test
	public void createsOrConnectsAMysqlDatabase() throws Exception {
		// The modulo keeps the suffix to at most six digits, which keeps the database name short.
		String name = "newcrawler_t" + System.nanoTime() % 1000000;
		try {
			// The port is empty here, yet the expected JDBC URL below still contains 3306.
			InstallDbHelper.connectDatabase("mysql", "", "127.0.0.1", "", name, "crawler", "crawler");
			fail("connected to a missing database");
		} catch (SQLException e) {
			// Connecting before createDatabase must fail with MySQL's unknown-database error.
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown database"));
		}
		InstallDbHelper.createDatabase("mysql", "", "127.0.0.1", "3306", name, "crawler", "crawler");
		try {
			InstallDbHelper.connectDatabase("mysql", "", "127.0.0.1", "", name, "crawler", "crawler");
			checkStore(install("mysql", "", "127.0.0.1", "", name, "crawler", "crawler",
					"jdbc:mysql://127.0.0.1:3306/" + name + "?useUnicode=true&characterEncoding=UTF-8"), true);
		} finally {
			// Runs in finally, so the database is dropped even when a check above fails.
			InstallDbHelper.runScript("mysql", "", "127.0.0.1", "", name, "crawler", "crawler",
					Arrays.asList("DROP DATABASE " + name));
		}
	}

	@Test
	public void readScriptSkipsCommentsAndJoinsLines() throws Exception {
		// The "--" line is dropped. "SELECT 1" and "  FROM T" are joined with a newline and keep
		// their indentation, the ";" ends the statement and is stripped, the blank line is
		// skipped, and "SELECT 2" ends at end of input without a semicolon.
		assertEquals(Arrays.asList("SELECT 1\n  FROM T", "SELECT 2"), InstallDbHelper.readScript(
				new ByteArrayInputStream("-- comment\nSELECT 1\n  FROM T;\n\nSELECT 2\n".getBytes("UTF-8"))));
	}

	/** the settings, kept for the next start, and every script twice (the second time on the existing tables) */
	private Map<Object, Object> install(String type, String url, String host, String port, String name,
			String user, String password, String jdbcUrl) throws Exception {
		Map<Object, Object> config = InstallDbHelper.buildConfig(type, url, host, port, name, user, password);
		assertEquals(jdbcUrl, config.get("javax.jdo.option.ConnectionURL"));
		assertEquals(config, PropertiesLoader.load("/datanucleus.properties"));
		// The path is relative to the working directory. MySQL has its own script folder, while
		// both HSQLDB types share hsql/.
		String sql = "src/main/webapp/install/sql/" + ("mysql".equals(type) ? "mysql/" : "hsql/");
		for (int i = 0; i < 2; i++) {
			// Runs all four scripts in this order, then all four again, so the second create runs
			// after update-2.5.
			for (String script : new String[] { "create", "init", "keys", "update-2.5" }) {
				InstallDbHelper.runScript(type, url, host, port, name, user, password,
						InstallDbHelper.readScript(new FileInputStream(sql + script + ".sql")));
			}
		}
		return config;
	}

	/** DataNucleus on the scripts' tables: ids from 1, a boolean, key/desc/type columns, a serialized task */
	private void checkStore(Map<Object, Object> config, boolean write) {
		// JdoStoreContext turns the install settings into the properties that JDOHelper needs.
		PersistenceManagerFactory pmf = JDOHelper
				.getPersistenceManagerFactory(new JdoStoreContext(config).getProperties());
		try {
			PersistenceManager pm = pmf.getPersistenceManager();
			if (write) {
				Crawler_CrawlBotTable bot = new Crawler_CrawlBotTable(null, "http://127.0.0.1:18082/", 5, "r", "a");
				bot.setKey("key-1");
				bot.setIsSpiderPool(Boolean.TRUE);
				Crawler_ScheduleTable schedule = new Crawler_ScheduleTable();
				schedule.setDesc("desc-1");
				schedule.setType("2");
				QueueTaskTable task = new QueueTaskTable();
				task.setQueueTask(new QueueTaskMessage("CRAWL", null, new byte[] { 7 }));
				pm.currentTransaction().begin();
				// One transaction persists all three objects. In the tables the scripts just made,
				// the commit gives the bot id 1.
				pm.makePersistentAll(bot, schedule, task);
				pm.currentTransaction().commit();
				assertEquals(Long.valueOf(1), bot.getId());
				pm.close();
				// A new manager, so the reads below load from the store rather than return the
				// instances just persisted.
				pm = pmf.getPersistenceManager();
			}
			// With write false, these reads pass only if the rows written earlier survived the
			// SHUTDOWN.
			Crawler_CrawlBotTable bot = pm.getObjectById(Crawler_CrawlBotTable.class, 1L);
			assertEquals(Boolean.TRUE, bot.getIsSpiderPool());
			assertEquals("key-1", bot.getKey());
			Crawler_ScheduleTable schedule = pm.getObjectById(Crawler_ScheduleTable.class, 1L);
			assertEquals("desc-1 2", schedule.getDesc() + " " + schedule.getType());
			assertTrue(pm.getObjectById(QueueTaskTable.class, 1L).getQueueTask() instanceof QueueTaskMessage);
			// This method never writes the CRAWL queue row with bucket size 5, so it has to come
			// from the scripts.
			assertEquals(Integer.valueOf(5), pm.getObjectById(Crawler_QueueTable.class, "CRAWL").getBucketSize());
			pm.close();
		} finally {
			// Closed in finally, so a failed assertion does not leave the factory open.
			pmf.close();
		}
	}
}
