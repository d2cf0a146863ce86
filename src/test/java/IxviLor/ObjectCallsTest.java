/*
 * Before each test, builds the full schema and the sample rows on one connection; after each test,
 * rolls everything back and closes that connection. Queries call Java methods on City, Flight and
 * Tour objects stored in SERIALIZE columns. Stored statements insert Flight objects and rank them,
 * and the CustomizedTours triggers keep a getTotalCost column in step with each stored Tour.
 */
package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import IxviLor.serializabletypes.Flight;
import IxviLor.serializabletypes.Tour;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Java calls on the objects in SERIALIZE columns, in queries, stored statements and triggers.
 */
public class ObjectCallsTest
{
	private Connection conn;

	@Before
	public void sampleDatabase() throws Exception
	{
		Tours.created();
		conn = Tours.connect();
		Tours.sampleRows(conn);
	}

	@After
	public void close() throws Exception
	{
		conn.rollback();
		conn.close();
	}

	@Test
	public void appletSampleQuery() throws Exception
	{
		String query = "SELECT city.getLocation().toString() FROM Cities WHERE city.getName() = 'San Francisco'";
		// sampleRows builds each Location from the city name and country code, which gives San
		// Francisco, US. A city not in the sample yields no row, which first turns into null.
		assertEquals("San Francisco, US", Tours.first(conn, query));
		assertNull(Tours.first(conn, query.replaceAll("San Francisco", "Oslo")));
	}

	@Test
	public void proposeAFlightShortestFirst() throws Exception
	{
		PreparedStatement insert = conn.prepareStatement("EXECUTE STATEMENT insertFlightObject");
		// Only AA1 and AA2 should match: AA3 ends at ORD, and AA4 carries 3 in the third parameter
		// instead of the 2 asked for below.
		Object[][] flights = { { "AA1", new Flight("SFO", "JFK", 7.5), 2 }, { "AA2", new Flight("SFO", "JFK", 5.0), 2 },
			{ "AA3", new Flight("SFO", "ORD", 4.0), 2 }, { "AA4", new Flight("SFO", "JFK", 3.0), 3 } };
		for (int i = 0; i < flights.length; i++)
		{
			insert.setString(1, (String) flights[i][0]);
			insert.setObject(2, flights[i][1]);
			insert.setInt(3, ((Integer) flights[i][2]).intValue());
			insert.executeUpdate();
		}
		PreparedStatement propose = conn.prepareStatement("EXECUTE STATEMENT proposeAFlight");
		propose.setInt(1, 2);
		propose.setString(2, "SFO");
		propose.setString(3, "JFK");
		ResultSet rs = propose.executeQuery();
		// Matches come back shortest first: AA2 at 5.0 hours, then AA1 at 7.5. Column 1 holds the
		// Flight object and column 2, named Duration, holds its duration.
		assertTrue(rs.next());
		assertEquals(5.0, rs.getDouble("Duration"), 0);
		assertEquals("JFK", ((Flight) rs.getObject(1)).dest_airport);
		assertTrue(rs.next());
		assertEquals(7.5, rs.getDouble(2), 0);
		assertFalse(rs.next());
	}

	@Test
	public void triggersKeepTheTotalCostColumn() throws Exception
	{
		PreparedStatement ps = conn.prepareStatement("INSERT INTO CustomizedTours (group_id, customized_tour) VALUES (?, ?)");
		ps.setInt(1, 1);
		ps.setObject(2, new Tour(1234.5));
		ps.executeUpdate();
		ps.setInt(1, 2);
		ps.setObject(2, new Tour(99));
		ps.executeUpdate();
		// The triggers copy getTotalCost into a decimal column, so 1234.5 reads back as 1234.50.
		assertEquals(new BigDecimal("1234.50"), Tours.first(conn, "SELECT getTotalCost FROM CustomizedTours WHERE group_id = 1"));

		// Replacing group 2's tour with one costing 2000 must update that column too. Only group 2
		// is then above 1500, since group 1 stays at 1234.50.
		ps = conn.prepareStatement("UPDATE CustomizedTours SET customized_tour = ? WHERE group_id = 2");
		ps.setObject(1, new Tour(2000));
		ps.executeUpdate();
		ps = conn.prepareStatement("SELECT group_id FROM CustomizedTours WHERE getTotalCost > ?");
		ps.setInt(1, 1500);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		assertFalse(rs.next());
	}
}
