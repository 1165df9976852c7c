/*
 * Tests DbHelper's update, query and queryInt against one table that is created once before the
 * tests and shared by both. Each test inserts its own id (1 or 2), so the two never see each
 * other's rows, whatever order they run in. query maps each result column onto the Row setter of
 * the same name. That mapping turns the TIMESTAMP into text and turns the BLOB written with
 * RedisClient.serialize back into a list. A wrong statement must surface as an SQLException, not
 * be swallowed.
 */
package app.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DbHelper over the pool of config/dbcp.properties (HSQLDB in memory)
 */
public class DbHelperTest {

	/** one row of dbh_row: setters named after the columns */
	public static class Row {
		String name;
		String created;
		/**
		 * Receives the BLOB column as a deserialized object, or null when the stored value was
		 * null.
		 */
		ArrayList<?> data;

		public void setName(String name) {
			this.name = name;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		public void setData(ArrayList<?> data) {
			this.data = data;
		}
	}

	@BeforeClass
	public static void createTable() throws SQLException {
		// The column names are quoted, which keeps them lower-case in HSQLDB so they match the
		// setters name, created and data; the null parameter list means a statement without
		// placeholders.
		DbHelper.update(null, "CREATE TABLE dbh_row (\"id\" INT PRIMARY KEY, \"name\" VARCHAR(40),"
				+ " \"created\" TIMESTAMP, \"data\" BLOB)", null);
	}

	/**
	 * Asserts that exactly one row was written, and stores the same fixed timestamp every time so
	 * the query test can compare its text form.
	 */
	private static void insert(int id, String name, Object data) throws SQLException {
		assertEquals(1, DbHelper.update(null, "INSERT INTO dbh_row VALUES (?, ?, ?, ?)",
				Arrays.<Object>asList(id, name, Timestamp.valueOf("2026-03-04 05:06:07"), data)));
	}

	@Test
	public void queryFillsBeansThroughSetters() throws SQLException {
		insert(1, "first", RedisClient.serialize(new ArrayList<String>(Arrays.asList("x", "y"))));
		List<Object> rows = DbHelper.query(null, Row.class, "SELECT * FROM dbh_row WHERE \"id\" = ?",
				Arrays.<Object>asList(1));
		assertEquals(1, rows.size());
		Row row = (Row) rows.get(0);
		assertEquals("first", row.name);
		// The timestamp reaches setCreated as text with no fractional seconds, exactly in the form
		// it was inserted.
		assertEquals("2026-03-04 05:06:07", row.created);
		assertEquals(Arrays.asList("x", "y"), row.data);
		assertEquals(1, DbHelper.queryInt(null, "SELECT COUNT(*) FROM dbh_row WHERE \"id\" = ?",
				Arrays.<Object>asList(1)));
	}

	@Test
	public void updateLastsAndWrongStatementFails() throws SQLException {
		insert(2, "second", null);
		assertEquals(1, DbHelper.update(null, "UPDATE dbh_row SET \"name\" = ? WHERE \"id\" = 2",
				Arrays.<Object>asList("renamed")));
		Row row = (Row) DbHelper.query(null, Row.class, "SELECT * FROM dbh_row WHERE \"id\" = 2", null).get(0);
		assertEquals("renamed", row.name);
		// Row 2 was inserted with a null BLOB, and the rename leaves that column null.
		assertNull(row.data);
		try {
			DbHelper.update(null, "UPDATE no_such_table SET x = 1", null);
			fail("wrong statement accepted");
		} catch (SQLException e) {
			// HSQLDB upper-cases the unquoted table name, so the error message names
			// NO_SUCH_TABLE.
			assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_TABLE"));
		}
	}
}
