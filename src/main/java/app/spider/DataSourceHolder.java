/*
 * Builds one DBCP connection pool from config/dbcp.properties when the class is first loaded.
 * Connections from it come with auto-commit off, so writers must commit.
 */
package app.spider;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSourceFactory;

public class DataSourceHolder {
    private static Properties properties = new Properties();
    private static DataSource dataSource = null;
    
    static {
		// The path is relative to the process working directory; if reading fails the error is
		// printed and the pool is built from whatever was loaded.
		try (FileInputStream fis = new FileInputStream("config/dbcp.properties")) {
			properties.load(fis);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        try {
            dataSource = BasicDataSourceFactory.createDataSource(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static Connection getConnection(){
        Connection conn = null;
        try {
            conn = dataSource.getConnection();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        try {
            // If auto-commit can't be turned off, the error is printed and the connection is still
            // returned.
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return conn;
    }
    
    public static void main(String[] args){
        DataSourceHolder.getConnection();
    }
}
