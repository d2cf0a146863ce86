/*
 * Tests the hotel delete triggers and TriggerActions, findCity, cleanOutFlightAvailability, and
 * AdminHelper's rearrange_hotels and force_deadlock actions. Each test starts from a new database
 * with the sample rows committed. That way AdminHelper's own connections see those rows, and a
 * rollback on the test's connection returns to the same state. Bookings and availability rows use
 * Tours dates counted in days from today, which makes deleteOrRedoHotelBooking's choice between a
 * begun booking and a later one predictable.
 */
package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import IxviLor.serializabletypes.City;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * rearrange_hotels and force_deadlock, and the triggers and Java methods they rest on.
 */
public class TriggersTest
{
	private Connection conn;

	@Before
	public void sampleDatabase() throws Exception
	{
		Tours.created();
		conn = Tours.connect();
		Tours.sampleRows(conn);
		conn.commit();
	}

	private Object value(String sql) throws Exception
	{
		return Tours.first(conn, sql);
	}

	@Test
	public void rearrangeHotelsRebooksOrDeletes() throws Exception
	{
		Tours.taken(conn, 1, 10, 3, 4);
		Tours.book(conn, 1, 1, -5, 7, 2);   // begun before today: deleted
		Tours.book(conn, 1, 2, 10, 3, 4);   // later: hotel 9 is full, so it moves to 301
		Tours.taken(conn, 9, 10, 3, 10);
		Tours.book(conn, 115, 4, 30, 1, 3); // 116 is full, so it moves to 415
		Tours.taken(conn, 116, 30, 1, 10);
		// The rows are committed and the connection closed, so AdminHelper's own connection sees
		// them and finds no locks held by this one.
		conn.commit();
		conn.close();

		String out = Tours.run("IxviLor.AdminHelper", new String[] { "rearrange_hotels" });
		assertTrue(out.contains("Hotels successfully deleted."));
		conn = Tours.connect();
		// The expected rows show that rearrange_hotels replaces hotels 1, 2, 33, 115 and 123 with
		// hotels numbered 300 higher, while 9, 34 and 116 stay. The old ids lose their
		// availability rows as well.
		assertEquals(Integer.valueOf(5), value("SELECT COUNT(*) FROM Hotels WHERE hotel_id IN (301, 302, 333, 415, 423)"));
		assertEquals(Integer.valueOf(0), value("SELECT COUNT(*) FROM Hotels WHERE hotel_id IN (1, 2, 33, 115, 123)"));
		assertEquals(Integer.valueOf(0), value("SELECT COUNT(*) FROM HotelAvailability WHERE hotel_id IN (1, 2, 33, 115, 123)"));
		assertNull(value("SELECT hotel_id FROM HotelBookings WHERE group_id = 1"));
		assertEquals(Integer.valueOf(301), value("SELECT hotel_id FROM HotelBookings WHERE group_id = 2"));
		// takeRooms adds 4 rooms on each of 3 nights at hotel 301, 12 in all; hotel 1's own
		// availability rows were removed along with it.
		assertEquals(Integer.valueOf(12), value("SELECT SUM(rooms_taken) FROM HotelAvailability WHERE hotel_id = 301"));
		assertEquals(Integer.valueOf(415), value("SELECT hotel_id FROM HotelBookings WHERE group_id = 4"));
		// Group 4 stays one night with 3 rooms, so hotel 415 holds 3.
		assertEquals(Integer.valueOf(3), value("SELECT SUM(rooms_taken) FROM HotelAvailability WHERE hotel_id = 415"));
		conn.rollback();
		conn.close();
	}

	@Test
	public void deleteTriggersRebookWhereThereIsRoom() throws Exception
	{
		Tours.book(conn, 33, 3, 20, 2, 5);  // moves to 34, whose rooms taken go up from 2 to 7
		Tours.taken(conn, 33, 20, 2, 5);
		Tours.taken(conn, 34, 20, 2, 2);
		Tours.book(conn, 115, 4, 30, 1, 3); // 116 has 2 rooms free: no room, so it is deleted
		Tours.taken(conn, 115, 30, 1, 3);
		// Hotel 116 has 10 rooms in its block with 8 taken, which leaves 2 for a booking of 3.
		Tours.taken(conn, 116, 30, 1, 8);
		conn.commit();
		Statement s = conn.createStatement();
		// A single statement fires the triggers for both hotels. The booking at 33 arrives in 20
		// days, after today, so it looks for another hotel in city 11 at tour level 3.
		assertEquals(2, s.executeUpdate("DELETE FROM Hotels WHERE hotel_id IN (33, 115)"));
		assertEquals(Integer.valueOf(0), value("SELECT COUNT(*) FROM HotelAvailability WHERE hotel_id IN (33, 115)"));
		assertEquals(Integer.valueOf(34), value("SELECT hotel_id FROM HotelBookings WHERE group_id = 3"));
		// Two nights of 7 rooms each at hotel 34 give 14.
		assertEquals(Integer.valueOf(14), value("SELECT SUM(rooms_taken) FROM HotelAvailability WHERE hotel_id = 34"));
		assertNull(value("SELECT hotel_id FROM HotelBookings WHERE group_id = 4"));
		conn.rollback();
		// After the rollback both committed bookings are back; the second rollback ends the
		// transaction that this count opened.
		assertEquals(Integer.valueOf(2), value("SELECT COUNT(*) FROM HotelBookings"));
		conn.rollback();
		conn.close();
	}

	@Test
	public void findCityAndCleanOutFlightAvailability() throws Exception
	{
		Statement s = conn.createStatement();
		// findCity is called through its method alias with the current connection. City 12 is not
		// in the sample, so that call returns null.
		ResultSet rs = s.executeQuery("VALUES findCity(getCurrentConnection(), 11)");
		rs.next();
		assertEquals("San Francisco", ((City) rs.getObject(1)).getName());
		rs = s.executeQuery("VALUES findCity(getCurrentConnection(), 12)");
		rs.next();
		assertNull(rs.getObject(1));

		s.executeUpdate("INSERT INTO Flights (flight_id, segment_number, orig_airport, dest_airport) VALUES ('AA1116', 1, 'SFO', 'JFK')");
		PreparedStatement ps = conn.prepareStatement("INSERT INTO FlightAvailability (flight_id, segment_number, flight_date) VALUES ('AA1116', 1, ?)");
		// Adds flight availability rows from two days ago to two days ahead. Tours.today adds an
		// hour, so today's row falls after midnight and is kept.
		for (int d = -2; d <= 2; d++)
		{
			ps.setDate(1, Tours.today(d));
			ps.executeUpdate();
		}
		s.execute("CALL cleanOutFlightAvailability(getCurrentConnection())");
		// Only the rows for days -2 and -1 fall before today and are removed, which leaves 0, 1
		// and 2.
		assertEquals(Integer.valueOf(3), value("SELECT COUNT(*) FROM FlightAvailability"));
		assertEquals(Integer.valueOf(0), value("SELECT COUNT(*) FROM FlightAvailability WHERE flight_date < CURRENT_DATE"));
		conn.rollback();
		conn.close();
	}

	/** Rows of hotel 9 and flight AA1116 for the deadlock's two updates. */
	private void deadlockRows() throws Exception
	{
		// Hotel 9 gets 3 rooms taken on each of the next 2 nights, and the flight gets 5 economy
		// seats taken. Committing makes these rows visible to other connections.
		Tours.taken(conn, 9, 1, 2, 3);
		Statement s = conn.createStatement();
		s.executeUpdate("INSERT INTO Flights (flight_id, segment_number, orig_airport, dest_airport) VALUES ('AA1116', 1, 'SFO', 'JFK')");
		s.executeUpdate("INSERT INTO FlightAvailability VALUES ('AA1116', 1, CURRENT_DATE, 5, 0, 0)");
		conn.commit();
	}

	private void assertDeadlockLeftNoChange() throws Exception
	{
		// 6 is 2 nights of 3 rooms and 5 is the committed seat count, so no update from the
		// deadlock remains.
		assertEquals(Integer.valueOf(6), value("SELECT SUM(rooms_taken) FROM HotelAvailability WHERE hotel_id = 9"));
		assertEquals(Integer.valueOf(5), value("SELECT economy_seats_taken FROM FlightAvailability"));
		conn.rollback();
		conn.close();
	}

	@Test
	public void forceDeadlockPicksAVictimAndChangesNothing() throws Exception
	{
		deadlockRows();
		// The test's connection is closed so that it holds no locks during the deadlock.
		conn.close();
		String out = Tours.run("IxviLor.AdminHelper", new String[] { "force_deadlock" });
		assertTrue(out.contains("was chosen as a victim"));
		assertTrue(out.contains("SQLState:   40001"));
		assertTrue(out.contains("will try the transaction again"));
		assertTrue(out.contains("Current locks on HotelAvailability and FlightAvailability:"));
		assertTrue(out.contains("WAIT"));
		assertTrue(out.contains("UPDATE FlightAvailability SET economy_seats_taken = 0"));
		// The output must end with AdminHelper's finishing message, so the program ran on past the
		// deadlock.
		assertTrue(out.endsWith("AdminHelper finished\n"));
		conn = Tours.connect();
		assertDeadlockLeftNoChange();
	}

	@Test
	public void forceDeadlockRolesOnTheirOwnThreads() throws Exception
	{
		deadlockRows();
		// Three threads run forceDeadlock with roles 1, 2 and 3, sharing the same connection and
		// mode. Capture starts before any thread, so all their output lands in one buffer.
		final ApplicationMode am = new ApplicationMode(new String[0]);
		// Vector is synchronized, so the threads can safely add failures at the same time; an
		// empty Vector prints as [].
		final Vector errors = new Vector();
		Thread[] roles = new Thread[3];
		Tours.capture();
		for (int i = 0; i < roles.length; i++)
		{
			final int role = i + 1;
			roles[i] = new Thread()
			{
				public void run()
				{
					try
					{
						AdminHelper.forceDeadlock(conn, am, role);
					}
					catch (Throwable t)
					{
						errors.addElement(t);
					}
				}
			};
			roles[i].start();
		}
		// Every role must finish before the output is read and System.out is restored.
		for (int i = 0; i < roles.length; i++)
			roles[i].join();
		String out = Tours.captured();
		assertEquals("[]", errors.toString());
		assertTrue(out.contains("was chosen as a victim. Here's the error message:"));
		assertTrue(out.contains("SQLState:   40001"));
		assertTrue(out.contains("We'll try the transaction again."));
		assertTrue(out.contains("WAIT"));
		assertDeadlockLeftNoChange();
	}
}
