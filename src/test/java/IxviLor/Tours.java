package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import IxviLor.serializabletypes.City;
import IxviLor.serializabletypes.Location;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Shared by the tests: a fresh embedded toursDB, the program's output, sample rows.
 */
public class Tours
{
	/**
	 * The real console is kept here so captured() can restore it after capture() swaps in a
	 * buffer.
	 */
	private static PrintStream console = System.out;
	private static ByteArrayOutputStream buffer;

	/** Shuts the embedded engine down and removes toursDB and its backups. */
	public static void fresh() throws Exception
	{
		// The engine is shut down first, so no open database holds the files about to be removed.
		new ApplicationMode(new String[0]).quitCloudscape();
		// Everything in the working directory whose name starts with toursDB or mybackup is
		// removed, which includes the backups made by back_up.
		File[] files = new File(".").listFiles();
		for (int i = 0; i < files.length; i++)
			if (files[i].getName().startsWith("toursDB") || files[i].getName().startsWith("mybackup"))
				delete(files[i]);
	}

	private static void delete(File f)
	{
		File[] files = f.listFiles();
		// listFiles is null for a plain file, which ends the recursion. Children go first, since a
		// directory must be empty to be deleted.
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		f.delete();
	}

	/** A fresh toursDB with the whole schema, made by CreateToursDB. */
	public static void created() throws Exception
	{
		fresh();
		capture();
		CreateToursDB.main(new String[0]);
		// This restores the console; the creation output is echoed and then discarded.
		captured();
	}

	public static Connection connect() throws Exception
	{
		return new ApplicationMode(new String[0]).connectToCloudscape();
	}

	public static void capture()
	{
		buffer = new ByteArrayOutputStream();
		// With autoflush on, each println reaches the buffer at once.
		System.setOut(new PrintStream(buffer, true));
	}

	public static String captured()
	{
		System.setOut(console);
		// What was captured is echoed to the real console before it is returned.
		System.out.print(buffer);
		return buffer.toString();
	}

	/** Runs a program's main and returns what it printed. */
	public static String run(String program, String[] args) throws Exception
	{
		String output;
		capture();
		try
		{
			// Any program's main can be run this way. An exception it throws reaches the caller
			// wrapped in InvocationTargetException, after finally has restored the console.
			Class.forName(program).getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { args });
		}
		finally
		{
			output = captured();
		}
		return output;
	}

	/** A date days from today; the hour added keeps a daylight saving change from moving the day. */
	public static Date today(int days)
	{
		// 24L makes the product long before it can overflow int. Example: days 2 gives two days
		// after midnight today, plus one hour.
		return new Date(JCalendar.getToday().getTime() + days * 24L * 60 * 60 * 1000 + 60 * 60 * 1000);
	}

	/** Countries, cities 1, 11, 39 and 41, hotels 1, 2, 9, 33, 34, 115, 116 and 123, groups 1 to 4. */
	public static void sampleRows(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		s.executeUpdate("INSERT INTO Countries VALUES ('United States', 'US', 'North America'), " +
			"('Italy', 'IT', 'Europe'), ('Brazil', 'BR', 'South America')");
		PreparedStatement city = conn.prepareStatement("INSERT INTO Cities VALUES (?, ?, ?)");
		String[][] cities = { { "1", "Boston", "US" }, { "11", "San Francisco", "US" }, { "39", "Florence", "IT" }, { "41", "Sao Paulo", "BR" } };
		for (int i = 0; i < cities.length; i++)
		{
			city.setInt(1, Integer.parseInt(cities[i][0]));
			// The location text is the name and the country code, for example Boston, US.
			city.setObject(2, new City(cities[i][1], new Location(cities[i][1] + ", " + cities[i][2])));
			city.setString(3, cities[i][2]);
			city.executeUpdate();
		}
		// The seventh value is number_rooms_in_block: 12 for hotel 34 and 10 for the rest. City
		// and tour level decide which hotels the triggers can rebook into.
		s.executeUpdate("INSERT INTO Hotels VALUES (1, 'One', 1, 1, 50, 60, 10, 2, 9), (2, 'Two', 1, 2, 50, 60, 10, 2, 9), " +
			"(9, 'Nine', 1, 1, 50, 60, 10, 2, 9), (33, 'Thirty-three', 11, 3, 50, 60, 10, 2, 9), " +
			"(34, 'Thirty-four', 11, 3, 50, 60, 12, 2, 9), (115, 'One-fifteen', 39, 1, 50, 60, 10, 2, 9), " +
			"(116, 'One-sixteen', 39, 1, 50, 60, 10, 2, 9), (123, 'One-twenty-three', 41, 3, 50, 60, 10, 2, 9)");
		s.executeUpdate("INSERT INTO Groups (group_id, number_kids, number_adults, number_people, tour_level, budget, running_total) " +
			"VALUES (1, 0, 2, 2, 1, 1000, 0), (2, 1, 2, 3, 1, 1000, 0), (3, 0, 4, 4, 3, 1000, 0), (4, 0, 1, 1, 1, 1000, 0)");
		s.close();
	}

	/** A booking of rooms at a hotel, arriving days from today. */
	public static void book(Connection conn, int hotel, int group, int arrival, int nights, int rooms) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("INSERT INTO HotelBookings VALUES (?, ?, ?, ?, ?, 100)");
		ps.setInt(1, hotel);
		ps.setInt(2, group);
		ps.setDate(3, today(arrival));
		// Departure is arrival plus nights, so nights is the length of the stay.
		ps.setDate(4, today(arrival + nights));
		ps.setInt(5, rooms);
		ps.executeUpdate();
		ps.close();
	}

	/** Availability rows of a hotel with rooms taken, for nights from days from today. */
	public static void taken(Connection conn, int hotel, int from, int nights, int rooms) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("INSERT INTO HotelAvailability VALUES (?, ?, ?)");
		// Writes one row per night, starting at from, for nights rows in all.
		for (int d = from; d < from + nights; d++)
		{
			ps.setInt(1, hotel);
			ps.setDate(2, today(d));
			ps.setInt(3, rooms);
			ps.executeUpdate();
		}
		ps.close();
	}

	/** The rows of a query, on the first of them. */
	public static ResultSet rows(Connection conn, String sql) throws SQLException
	{
		ResultSet rs = conn.createStatement().executeQuery(sql);
		// The result set is already on the first row, so the caller reads it without calling next.
		// The statement stays open.
		rs.next();
		return rs;
	}

	/** Checks that a statement is refused with the given SQLState. */
	public static void refused(Statement s, String sql, String state)
	{
		try
		{
			s.execute(sql);
			// fail throws an AssertionError, which the SQLException catch does not take, so an
			// accepted statement fails the test.
			fail("accepted: " + sql);
		}
		catch (SQLException se)
		{
			assertEquals(state, se.getSQLState());
		}
	}

	/** The first column of the first row of a query, or null. */
	public static Object first(Connection conn, String sql) throws SQLException
	{
		Statement s = conn.createStatement();
		ResultSet rs = s.executeQuery(sql);
		// The result is null both when there are no rows and when the value itself is null.
		Object value = rs.next() ? rs.getObject(1) : null;
		// The value is read before the statement is closed, since closing it also closes its
		// result set.
		s.close();
		return value;
	}
}
