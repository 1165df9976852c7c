/*
 * Static JDBC helpers. query, queryInt and update each borrow a pooled connection, run queryList,
 * queryIntWith or updateWith on it and close it in finally; those three take a caller's connection
 * and leave it open. queryList maps each row onto a new bean through reflective set-method calls.
 * Parameters are bound in list order.
 */
package app.spider;

import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DbHelper {
	private static final Log log = LogFactory.getLog(DbHelper.class);

	public static Connection openConnection(Map<String, String> config) {
	    Connection con;
		try {
			con = DataSourceHolder.getConnection();
		} catch (Exception e) {
			log.error(ExceptionUtils.getFullStackTrace(e));
			throw new RuntimeException("数据库连接错误！", e);
		}
		return con;
	}
	
	public static List<Object> query(Map<String, String> config, Class<?> clazz, String querySql, List<Object> params) {
		Connection conn = openConnection(config);
		List<Object> results = null;
		try {
			results = queryList(conn, clazz, querySql, params);
		} finally {
			closeConnection(conn);
		}
		return results;
	}
	
	@SneakyThrows
	public static List<Object> queryList(Connection conn, Class<?> clazz, String querySql, List<Object> params) {
		List<Object> result = new ArrayList<Object>();
		Object instance = null;
		PreparedStatement psta = null;
		ResultSet rs = null;
		try {
			psta = conn.prepareStatement(querySql);
			bindParams(psta, params);
			rs = psta.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int cc = rsmd.getColumnCount();
			String[] columnNames = new String[cc];
			for(int i = 0; i < columnNames.length; i++) {
				columnNames[i] = rsmd.getColumnName(i + 1);
			}
			// Created per call, so the non-thread-safe SimpleDateFormat is never shared between
			// threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			while(rs.next()) {
				// Each row needs a fresh instance, so clazz must have an accessible no-argument
				// constructor.
				instance = clazz.newInstance();
				for(int i = 0; i < columnNames.length; i++) {
					Object value = rs.getObject(i + 1);
					// SQL NULL columns are skipped, leaving the bean's default value.
					if(value != null) {
						if(value instanceof Date) {
							Date date = (Date) value;
							//设置为"yyyy-MM-dd HH:mm:ss"
							value = sdf.format(date);
						}
						if(value instanceof Blob) {
							Blob blob = (Blob) value;
							// Blob positions start at 1
							value = RedisClient.deserialize(blob.getBytes(1L, (int) blob.length()));
						} else {
							// Every other value, including a date already formatted above, ends up
							// a String; an INTEGER 42 becomes "42".
							value = String.valueOf(value);
						}
						// "set" plus the column name with its first letter upper-cased: column
						// "name" gives setName and "user_id" gives setUser_id.
						String methodName = "set" 
								+ columnNames[i].substring(0, 1).toUpperCase() 
								+ columnNames[i].substring(1);
						try {
							// The parameter type must equal the value's runtime class exactly,
							// usually String, and getDeclaredMethod finds only methods declared on
							// clazz itself; when none matches, the column is logged at debug level
							// and skipped.
							Method method = clazz.getDeclaredMethod(methodName, new Class[]{value.getClass()});
							method.invoke(instance, new Object[]{value});
						} catch (SecurityException e) {
							log.error(ExceptionUtils.getFullStackTrace(e));
						} catch (NoSuchMethodException e) {
							log.debug(ExceptionUtils.getFullStackTrace(e));
						}
					}
				}
				result.add(instance);
			}
		} finally {
			closeResultSet(rs);
			closeStatement(psta);
		}
		return result;
	}
	
	public static int queryInt(Map<String, String> config, String sql, List<Object> params) throws SQLException {
		Connection conn = openConnection(config);
		int result = 0;
		try {
			result = queryIntWith(conn, sql, params);
		} finally {
			closeConnection(conn);
		}
		return result;
	}
	
	public static int queryIntWith(Connection conn, String sql, List<Object> params) throws SQLException {
		int result = 0;
		PreparedStatement psta = null;
		ResultSet rs = null;
		try {
			psta = conn.prepareStatement(sql);
			bindParams(psta, params);
			rs = psta.executeQuery();
			// Only column 1 of the first row is read; no rows gives 0.
			while(rs.next()) {
				result = rs.getInt(1);
				break;
			}
		} finally {
			closeResultSet(rs);
			closeStatement(psta);
		}
		return result;
	}
	
	public static int update(Map<String, String> config, String sql, List<Object> params) throws SQLException {
		Connection conn = openConnection(config);
		int result = 0;
		try {
			result = updateWith(conn, sql, params);
			// DataSourceHolder hands out connections with auto-commit off, so this commit is
			// needed to persist the change; callers of updateWith must commit themselves.
			if(!conn.getAutoCommit()) {
				conn.commit();
			}
		} finally {
			closeConnection(conn);
		}
		return result;
	}
	
	public static int updateWith(Connection conn, String sql, List<Object> params) throws SQLException {
		int result = 0;
		PreparedStatement psta = null;
		try {
			psta = conn.prepareStatement(sql);
			bindParams(psta, params);
			result = psta.executeUpdate();
		} finally {
			closeStatement(psta);
		}
		
		return result;
	}
	
	private static void bindParams(PreparedStatement psta, List<Object> params) throws SQLException {
		// JDBC indices are 1-based, so params.get(0) binds to the first "?"; a null or empty list
		// binds nothing.
		if(params != null && params.size() > 0) {
			for(int i = 0; i < params.size(); i++) {
				psta.setObject(i + 1, params.get(i));
			}
		}
	}
	
	/**
	 * Null is ignored and close failures are only logged, so cleanup in finally never replaces an
	 * exception already in flight.
	 */
	public static void closeConnection(Connection conn) {
		if(conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				log.error(ExceptionUtils.getFullStackTrace(e));
			}
		}
	}
	
	private static void closeStatement(PreparedStatement psta) {
		if(psta != null) {
			try {
				psta.close();
			} catch (SQLException e) {
				log.error(ExceptionUtils.getFullStackTrace(e));
			}
		}
	}
	
	private static void closeResultSet(ResultSet rs) {
		if(rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				log.error(ExceptionUtils.getFullStackTrace(e));
			}
		}
	}
}
