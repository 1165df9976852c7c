/*
 * Handles the install form post that sets up the crawler's database. If crawler services are
 * already enabled it only includes /index.html; otherwise it reads the connection settings from
 * request parameters and normalizes them by storage type. It then connects to or creates the
 * database and runs SQL scripts loaded as servlet-context resources. It builds a config map from
 * the same settings and passes it to CrawlerContextListener to start services. Once services are
 * enabled, it upgrades the stored version to the latest and redirects to the success page.
 */
package app.spider;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * DB 配置信息操作的Servlet.
 */
public class InstallServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Maps null to "" so later concatenation and isEmpty checks never see null parameters.
	 */
	private String trimToEmpty(String v) {
		if (v == null) {
			return "";
		}
		return v.trim();
	}

	/**
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Once services run, a repeated post shows the index page instead of re-running the
		// install scripts.
		if (CrawlerContextListener.enabled) {
			ServletContext servletContext = getServletContext();
			servletContext.getRequestDispatcher("/index.html").include(request,
					response);
			return;
		}

		String isCreateDb = request.getParameter("isCreateDb");
		String isCreateTable = request.getParameter("isCreateTable");
		String isInitData = request.getParameter("isInitData");
		// type selects the storage: "file", "mem", or anything else for a server database.
		String type = request.getParameter("type");
		String dbType = request.getParameter("dbType");
		String dbHost = trimToEmpty(request.getParameter("dbHost"));
		String dbPort = trimToEmpty(request.getParameter("dbPort"));
		String dbName = trimToEmpty(request.getParameter("dbName"));
		String dbUser = trimToEmpty(request.getParameter("dbUser"));
		String dbPassword = trimToEmpty(request.getParameter("dbPassword"));
		String fileDir = trimToEmpty(request.getParameter("fileDir"));
		String fileName = trimToEmpty(request.getParameter("fileName"));
		String dbFileName = trimToEmpty(request.getParameter("dbFileName"));
		String initFileName = trimToEmpty(request.getParameter("initFileName"));
		String keyFileName = trimToEmpty(request.getParameter("keyFileName"));
		String[] updateFileName = request.getParameterValues("updateFileName");

		String dbUrl = "";
		// Example: fileDir "/data" and fileName "" give dbUrl "/data/newcrawler" with user sa and
		// an empty password.
		if (type.equals("file")) {
			dbType = "hsql-file";
			if (!fileDir.endsWith("/")) {
				fileDir += "/";
			}
			if (fileName == null || fileName.isEmpty()) {
				fileName = "newcrawler";
			}
			dbUrl = fileDir + fileName;
			dbUser = "sa";
			dbPassword = "";
		} else if (type.equals("mem")) {
			dbType = "hsql-mem";
			dbUrl = "newcrawler";
			dbUser = "sa";
			dbPassword = "";
		} else {
			if (dbType == null || dbType.isEmpty()) {
				dbType = "mysql";
			}
		}

		Map<Object, Object> config = null;
		try {
			// Only the literal type "db" opens or creates a server database here; embedded types
			// skip this step.
			if (type.equals("db")) {
				if ("true".equals(isCreateDb)) {
					InstallDbHelper.createDatabase(dbType, dbUrl, dbHost,
							dbPort, dbName, dbUser, dbPassword);
				} else {
					InstallDbHelper.connectDatabase(dbType, dbUrl, dbHost,
							dbPort, dbName, dbUser, dbPassword);
				}
			}

			// Scripts run in a fixed order: table script if requested, init data if requested,
			// then the key script unconditionally, then each update script in parameter order.
			if ("true".equals(isCreateTable)) {
				InstallDbHelper.runScript(dbType, dbUrl, dbHost, dbPort, dbName,
						dbUser, dbPassword,
						InstallDbHelper.readScript(getServletContext()
								.getResourceAsStream(dbFileName)));
			}
			if ("true".equals(isInitData)) {
				InstallDbHelper.runScript(dbType, dbUrl, dbHost, dbPort, dbName,
						dbUser, dbPassword,
						InstallDbHelper.readScript(getServletContext()
								.getResourceAsStream(initFileName)));
			}
			InstallDbHelper.runScript(dbType, dbUrl, dbHost, dbPort, dbName,
					dbUser, dbPassword,
					InstallDbHelper.readScript(getServletContext()
							.getResourceAsStream(keyFileName)));

			for (String updateFile : updateFileName) {
				InstallDbHelper.runScript(dbType, dbUrl, dbHost, dbPort, dbName,
						dbUser, dbPassword,
						InstallDbHelper.readScript(getServletContext()
								.getResourceAsStream(updateFile)));
			}

			config = InstallDbHelper.buildConfig(dbType, dbUrl, dbHost, dbPort,
					dbName, dbUser, dbPassword);

		} catch (Exception e) {
			// Any failure in the database steps aborts before services start, so config is never
			// used half-built.
			throw new ServletException("install failed!", e);
		}

		AppLog.info("DB config success.");

		CrawlerContextListener.initCrawlerServices(getServletContext(), config);

		// If service start did not set the enabled flag, the request ends with no redirect.
		if (!CrawlerContextListener.enabled) {
			return;
		}

		// An upgrade failure is only logged; the user is still redirected to the success page.
		UpgradeManager upgradeManager = new UpgradeManager(SpiderContextHolder
				.getInstance().getContext());
		try {
			upgradeManager.upgradeToLatest();
		} catch (UpgradeException e) {
			ErrorLogger.log(e);
		}

		response.sendRedirect(request.getContextPath()
				+ "/install/install_success.html");
	}
}
