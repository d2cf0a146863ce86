/*
 * Checks the schema that CreateToursDB and CreateSchema build. It verifies how many objects of
 * each kind the output reports, and that a second run stops at the first object that already
 * exists. It also checks that constraints, defaults, method aliases, stored statements and views
 * behave as declared, and that aliases to code that cannot be loaded are refused. Finally, it
 * checks that the SQL script holds one terminated statement per object, and that the database
 * class path can be set only once a jar is installed.
 */
package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/**
 * CreateToursDB and the schema CreateSchema makes, as the engine's SQL runs on the stand-in.
 */
public class CreateSchemaTest
{
	/**
	 * Counts occurrences of part in text by splitting. The limit -1 keeps trailing empty strings,
	 * so a match at the very end still counts: count("a,b,", ",") splits into 3 pieces and returns
	 * 2. part is read as a regular expression; the words passed here contain no special
	 * characters.
	 */
	private static int count(String text, String part)
	{
		return text.split(part, -1).length - 1;
	}

	@Test
	public void createToursDBMakesEveryObjectOnce() throws Exception
	{
		Tours.fresh();
		String out = Tours.run("IxviLor.CreateToursDB", new String[0]);
		assertEquals(18, count(out, "Created alias"));
		assertEquals(15, count(out, "Created table"));
		assertEquals(6, count(out, "Created index"));
		assertEquals(2, count(out, "Created view"));
		// Method aliases and aggregates are counted together, six in all.
		assertEquals(6, count(out, "Created method alias") + count(out, "Created aggregate"));
		assertEquals(13, count(out, "Created statement"));
		assertEquals(4, count(out, "Created trigger"));
		assertFalse(out.contains("SQLException"));

		// A second run on the same database fails at its first object, the Adult class alias.
		// Because main catches the exception, nothing further is created or reported.
		out = Tours.run("IxviLor.CreateToursDB", new String[0]);
		assertTrue(out.contains("SQLState:   X0Y32"));
		assertTrue(out.contains("'Adult' already exists"));
		assertFalse(out.contains("Created"));
	}

	@Test
	public void schemaWorksAsWritten() throws Exception
	{
		Tours.created();
		Connection conn = Tours.connect();
		Statement s = conn.createStatement();
		// The same state 23513 is expected for each refused row here and below: a lowercase
		// country code, a tour level of 7, an eighth value of 12, and a group whose 2 kids and 3
		// adults do not add up to 4 people.
		Tours.refused(s, "INSERT INTO Countries VALUES ('United States', 'us', 'North America')", "23513");
		Tours.sampleRows(conn);
		assertEquals("US", Tours.first(conn, "SELECT country_ISO_code FROM Countries WHERE country = 'United States'"));
		Tours.refused(s, "INSERT INTO Hotels VALUES (500, 'Seven', 1, 7, 50, 60, 10, 2, 9)", "23513");
		Tours.refused(s, "INSERT INTO Hotels VALUES (500, 'Twelve', 1, 1, 50, 60, 10, 12, 9)", "23513");
		// Leaving out the last two columns lets the default show: high_season_end becomes -1,
		// which is the value of Hotel.NOHIGHSEASON.
		s.executeUpdate("INSERT INTO Hotels (hotel_id, hotel_name, city_id, tour_level, normal_rate, high_season_rate, " +
			"number_rooms_in_block) VALUES (501, 'Default', 1, 1, 50, 60, 10)");
		assertEquals(Integer.valueOf(-1), Tours.first(conn, "SELECT high_season_end FROM Hotels WHERE hotel_id = 501"));
		Tours.refused(s, "INSERT INTO Groups (number_kids, number_adults, number_people) VALUES (2, 3, 4)", "23513");

		s.executeUpdate("INSERT INTO People (person) VALUES (NULL), (NULL)");
		// On a new database the generated person_id values start at 1, so two inserted rows give a
		// maximum of 2.
		assertEquals(Integer.valueOf(2), Tours.first(conn, "SELECT MAX(person_id) FROM People"));
		assertEquals(JCalendar.getToday().toString(), Tours.first(conn, "VALUES CURRENT_JDATE()").toString());
		// DATE_DIF runs getDateDifference. 2024 is a leap year, so February 1 to March 2 spans 29
		// days plus 1, giving 30.
		assertEquals(Integer.valueOf(30), Tours.first(conn, "VALUES DATE_DIF(DATE('2024-02-01'), DATE('2024-03-02'))"));
		// TIME_DIF runs getTheTimeDifference: 14:50 to 16:05 is 75 minutes.
		assertEquals(Integer.valueOf(75), Tours.first(conn, "VALUES TIME_DIF(TIME('14:50:00'), TIME('16:05:00'))"));

		// AA1116 flies SFO to ORD and then on to JFK. AA1118 leaves ORD at 16:05, after AA1116's
		// first segment lands there at 14:00.
		s.executeUpdate("INSERT INTO Flights VALUES ('AA1116', 1, 'SFO', '08:00:00', 'ORD', '14:00:00', 'L', 4.0, 1850, 'B747'), " +
			"('AA1116', 2, 'ORD', '15:00:00', 'JFK', '18:00:00', 'S', 2.0, 740, 'B747'), " +
			"('AA1118', 1, 'ORD', '16:05:00', 'JFK', '19:00:00', 'D', 2.9, 740, 'B747')");
		PreparedStatement ps = conn.prepareStatement("EXECUTE STATEMENT getFlightInfo");
		ps.setString(1, "AA1116");
		ResultSet rs = ps.executeQuery();
		// getFlightInfo returns both AA1116 segments: the first starts at SFO and the second ends
		// at JFK.
		assertTrue(rs.next());
		assertEquals("SFO", rs.getString("orig_airport"));
		assertTrue(rs.next());
		assertEquals("JFK", rs.getString("dest_airport"));
		assertFalse(rs.next());
		ps = conn.prepareStatement("EXECUTE STATEMENT getFullTransferFlightInOneBlow");
		ps.setString(1, "SFO");
		ps.setString(2, "JFK");
		rs = ps.executeQuery();
		// Exactly one SFO to JFK transfer is expected, AA1116 into AA1118. The ids are trimmed
		// before comparing, so padding in the returned strings does not matter.
		assertTrue(rs.next());
		assertEquals("AA1116", rs.getString(1).trim());
		assertEquals("AA1118", rs.getString(3).trim());
		assertFalse(rs.next());

		rs = s.executeQuery("SELECT * FROM Locks");
		// The Locks view exposes the table name as its fourth column.
		assertEquals("TABLENAME", rs.getMetaData().getColumnName(4));
		conn.rollback();
		conn.close();
	}

	@Test
	public void aliasesMustNameWhatLoads() throws Exception
	{
		Tours.created();
		Connection conn = Tours.connect();
		Statement s = conn.createStatement();
		// Each refused statement names something that cannot be loaded or found, and each gets its
		// own state: a missing class, a missing method, a plain class used as an aggregate, and a
		// stored statement that was never created.
		Tours.refused(s, "CREATE CLASS ALIAS FOR IxviLor.NoSuchClass", "42X51");
		Tours.refused(s, "CREATE METHOD ALIAS NEXT_DAY FOR JCalendar.getTomorrow", "42X50");
		Tours.refused(s, "CREATE AGGREGATE Today FOR IxviLor.JCalendar", "42Y04");
		Tours.refused(s, "EXECUTE STATEMENT getNoFlights", "42X94");
		conn.rollback();
		conn.close();
	}

	@Test
	public void sqlScriptEndsEveryStatement() throws Exception
	{
		Tours.capture();
		// Called with null, the script ends up in the captured output, and the method reports
		// true.
		boolean insertable = new CreateSchema().createSQLScript(null);
		String[] lines = Tours.captured().split("\n");
		assertTrue(insertable);
		// The script must have one line per object, matching the 64 objects counted from
		// CreateToursDB's output, and every line must end with a semicolon.
		assertEquals(18 + 15 + 6 + 2 + 6 + 13 + 4, lines.length);
		for (int i = 0; i < lines.length; i++)
			assertTrue(lines[i], lines[i].endsWith(";"));
		// The script begins with the Adult class alias, the same object a second CreateToursDB run
		// trips over.
		assertTrue(lines[0].startsWith("CREATE CLASS ALIAS FOR IxviLor.serializabletypes.Adult"));
	}

	@Test
	public void databaseClasspathNeedsTheJar() throws Exception
	{
		Tours.fresh();
		Connection conn = Tours.connect();
		try
		{
			// Setting the class path before any jar is installed must fail with 42X96.
			new CreateSchema().createDatabaseClasspath(conn);
			fail("class path set without a jar");
		}
		catch (SQLException se)
		{
			assertEquals("42X96", se.getSQLState());
		}
		// Builds ToursLogic.jar holding only the compiled JCalendar class, read from the test
		// class path, then installs it under the name APP.ToursLogic.
		File jar = new File("ToursLogic.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("IxviLor/JCalendar.class"));
		FileInputStream in = new FileInputStream(new File(JCalendar.class.getResource("JCalendar.class").toURI()));
		out.write(in.readAllBytes());
		in.close();
		out.close();
		Statement s = conn.createStatement();
		s.execute("CALL SQLJ.INSTALL_JAR('" + jar.getAbsolutePath() + "', 'APP.ToursLogic', 0)");
		Tours.capture();
		assertTrue(new CreateSchema().createDatabaseClasspath(conn));
		assertTrue(Tours.captured().contains("Enabled database class loading"));
		// The database property now names the installed jar, and the commit keeps that change.
		assertEquals("APP.ToursLogic", Tours.first(conn, "VALUES PropertyInfo.getDatabaseProperty('cloudscape.database.classpath')"));
		conn.commit();
		conn.close();
	}
}
