/*
 * Install-step helpers that map a database type (hsql-file, hsql-mem or mysql) and connection
 * fields to a JDBC URL and driver class. They check a connection, create a MySQL database, read a
 * SQL script into statements and run it, and build DataNucleus JDO settings. buildConfig also
 * writes those settings to datanucleus.properties at the classpath root. Each database call opens
 * its own connection and closes it before returning.
 */
package app.spider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 安装：数据库连接、建库、执行脚本和 DataNucleus 配置
 */
public class InstallDbHelper {

	public static String jdbcUrl(String dbType, String dbUrl, String host, String port, String name) {
		// For the HSQLDB types only dbUrl is used, as a file path or an in-memory name. For mysql
		// only host, port and name are used.
		if ("hsql-file".equals(dbType)) {
			return "jdbc:hsqldb:file:" + dbUrl;
		} else if ("hsql-mem".equals(dbType)) {
			return "jdbc:hsqldb:mem:" + dbUrl;
		} else if ("mysql".equals(dbType)) {
			return "jdbc:mysql://" + host + ":" + (port.isEmpty() ? "3306" : port) + "/" + name
					+ "?useUnicode=true&characterEncoding=UTF-8";
		}
		throw new IllegalArgumentException("Unknown database type: " + dbType);
	}

	private static String driver(String dbType) {
		// Any type but mysql gets the HSQLDB driver. Every caller either goes through jdbcUrl,
		// which rejects unknown types, or returns early for non-mysql types.
		return "mysql".equals(dbType) ? "com.mysql.cj.jdbc.Driver" : "org.hsqldb.jdbc.JDBCDriver";
	}

	/**
	 * DataNucleus 的配置，同时写入 datanucleus.properties，下次启动时即为已安装
	 */
	public static Map<Object, Object> buildConfig(String dbType, String dbUrl, String host, String port, String name,
			String user, String password) throws IOException {
		Properties props = new Properties();
		props.setProperty("javax.jdo.PersistenceManagerFactoryClass",
				"org.datanucleus.api.jdo.JDOPersistenceManagerFactory");
		props.setProperty("javax.jdo.option.ConnectionDriverName", driver(dbType));
		props.setProperty("javax.jdo.option.ConnectionURL", jdbcUrl(dbType, dbUrl, host, port, name));
		props.setProperty("javax.jdo.option.ConnectionUserName", user);
		props.setProperty("javax.jdo.option.ConnectionPassword", password);
		// Lets DataNucleus create missing tables and columns when it starts.
		props.setProperty("datanucleus.schema.autoCreateAll", "true");
		// The file goes to the decoded classpath root directory. A write failure throws
		// IOException, and no configuration is returned.
		File file = new File(URLDecoder.decode(InstallDbHelper.class.getResource("/").getPath(), "UTF-8"),
				"datanucleus.properties");
		OutputStream out = new FileOutputStream(file);
		try {
			props.store(out, "DataNucleus settings written by the install page");
		} finally {
			out.close();
		}
		// Copies the properties into a plain map, the form PersistenceSessions.register takes.
		return new HashMap<Object, Object>(props);
	}

	private static Connection connect(String dbType, String url, String user, String password)
			throws SQLException, ClassNotFoundException {
		// Loading the driver class registers it with DriverManager before the connection is
		// requested.
		Class.forName(driver(dbType));
		return DriverManager.getConnection(url, user, password);
	}

	/**
	 * 连接数据库服务器（不指定数据库）并建库
	 */
	public static void createDatabase(String dbType, String dbUrl, String host, String port, String name,
			String user, String password) throws SQLException, ClassNotFoundException {
		// Only mysql is handled. Other types return without connecting.
		if (!"mysql".equals(dbType)) {
			return;
		}
		// Connects without a database name because the target may not exist yet. IF NOT EXISTS
		// makes a repeated call harmless.
		String serverUrl = "jdbc:mysql://" + host + ":" + (port.isEmpty() ? "3306" : port) + "/";
		Connection conn = connect(dbType, serverUrl, user, password);
		try {
			Statement st = conn.createStatement();
			st.executeUpdate("CREATE DATABASE IF NOT EXISTS `" + name + "` DEFAULT CHARACTER SET utf8");
			st.close();
		} finally {
			conn.close();
		}
	}

	/**
	 * 检查数据库可以连接
	 */
	public static void connectDatabase(String dbType, String dbUrl, String host, String port, String name,
			String user, String password) throws SQLException, ClassNotFoundException {
		// Opens and at once closes a connection, so a bad setting surfaces as the thrown
		// exception.
		connect(dbType, jdbcUrl(dbType, dbUrl, host, port, name), user, password).close();
	}

	public static void runScript(String dbType, String dbUrl, String host, String port, String name, String user,
			String password, List<String> script) throws SQLException, ClassNotFoundException {
		Connection conn = connect(dbType, jdbcUrl(dbType, dbUrl, host, port, name), user, password);
		try {
			Statement st = conn.createStatement();
			// Statements run in order on one Statement. The first failure throws and skips the
			// rest, while the earlier ones stay applied under JDBC's default auto-commit.
			for (String sql : script) {
				st.execute(sql);
			}
			st.close();
		} finally {
			conn.close();
		}
	}

	/**
	 * 读取脚本中以 ; 结尾的语句，跳过 -- 开头的注释行
	 */
	public static List<String> readScript(InputStream in) throws IOException {
		List<String> statements = new ArrayList<String>();
		// A missing resource stream yields an empty script rather than an error.
		if (in == null) {
			return statements;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder statement = new StringBuilder();
		try {
			for (String line; (line = reader.readLine()) != null;) {
				String trimmed = line.trim();
				// Comments are detected only as whole lines. A -- after code on the same line
				// stays in the statement.
				if (trimmed.isEmpty() || trimmed.startsWith("--")) {
					continue;
				}
				// The untrimmed line is kept, so multi-line statements keep their layout.
				statement.append(line).append('\n');
				if (trimmed.endsWith(";")) {
					String sql = statement.toString().trim();
					// For example, the lines CREATE TABLE t ( and id INT); become one statement
					// without the final semicolon.
					statements.add(sql.substring(0, sql.length() - 1));
					statement.setLength(0);
				}
			}
		} finally {
			reader.close();
		}
		// Text left after the last semicolon is added as a final statement, unchanged.
		if (statement.toString().trim().length() > 0) {
			statements.add(statement.toString().trim());
		}
		return statements;
	}
}
