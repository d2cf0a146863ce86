/*
 * Checks the user-defined aggregates both through SQL and by driving the aggregator objects
 * directly. The @BeforeClass method fills Flights and FlightAvailability on one shared connection
 * and registers StdDev and MaxButOneAny with CREATE AGGREGATE before any test queries them. The
 * last test merges aggregators by hand and passes them through Java serialization to see which
 * state survives. After all tests the connection is rolled back before it is closed.
 */
package IxviLor.aggregates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import IxviLor.Tours;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The aggregates as SQL reaches them through the stand-in, and their merge and round trip.
 */
public class AggregatesTest
{
	private static Connection conn;

	@BeforeClass
	public static void flights() throws Exception
	{
		Tours.created();
		conn = Tours.connect();
		Statement s = conn.createStatement();
		s.executeUpdate("INSERT INTO Flights (flight_id, segment_number, flying_time, miles, aircraft) VALUES " +
			"('AA1111', 1, 1.5, 100, 'B747'), ('AA1112', 1, 4.0, 300, 'A320'), ('AA1113', 1, 2.5, 300, 'B727'), " +
			"('AA1114', 1, NULL, NULL, NULL)");
		s.executeUpdate("INSERT INTO FlightAvailability (flight_id, segment_number, flight_date) VALUES " +
			"('AA1111', 1, '2026-01-05'), ('AA1112', 1, '2026-03-01'), ('AA1113', 1, '2026-02-10')");
		s.executeUpdate("CREATE AGGREGATE StdDev FOR IxviLor.aggregates.StandardDeviation");
		s.executeUpdate("CREATE AGGREGATE MaxButOneAny FOR IxviLor.aggregates.MaxButOneJDK12");
	}

	@AfterClass
	public static void close() throws Exception
	{
		conn.rollback();
		conn.close();
	}

	@Test
	public void maxButOneOfIntegersAndDoubles() throws Exception
	{
		// Miles are 100, 300, 300 and NULL, and a second-largest of 300 shows that the duplicate
		// 300 counts as its own value.
		assertEquals(Integer.valueOf(300), Tours.first(conn, "SELECT MaxButONE(miles) FROM Flights"));
		// Leaving out AA1113 leaves 100, 300 and NULL, so the second-largest is 100.
		assertEquals(Integer.valueOf(100), Tours.first(conn, "SELECT MaxButONE(miles) FROM Flights WHERE flight_id <> 'AA1113'"));
		assertEquals(Double.valueOf(2.5), Tours.first(conn, "SELECT MaxButONE(flying_time) FROM Flights"));
		// One row gives no second value, so the result is null.
		assertNull(Tours.first(conn, "SELECT MaxButONE(miles) FROM Flights WHERE flight_id = 'AA1111'"));
		// A VARCHAR column is expected to be refused with SQLState 42Y22.
		Tours.refused(conn.createStatement(), "SELECT MaxButONE(aircraft) FROM Flights", "42Y22");
	}

	@Test
	public void standardDeviationOfDoubles() throws Exception
	{
		double mean = (1.5 + 4.0 + 2.5) / 3;
		// The sample variance divides by n - 1 = 2: with mean 8/3 the squared deviations sum to
		// about 3.1667, giving variance 1.5833 and a deviation near 1.258.
		double variance = ((1.5 - mean) * (1.5 - mean) + (4.0 - mean) * (4.0 - mean) + (2.5 - mean) * (2.5 - mean)) / 2;
		assertEquals(Math.sqrt(variance), ((Double) Tours.first(conn, "SELECT StdDev(flying_time) FROM Flights")).doubleValue(), 1e-12);
		Tours.refused(conn.createStatement(), "SELECT StdDev(miles) FROM Flights", "42Y22");
	}

	@Test
	public void maxButOneOfAnyComparableType() throws Exception
	{
		// The flight_date values fall in January, March and February, so the second-latest is the
		// February one.
		assertEquals("2026-02-10", Tours.first(conn, "SELECT MaxButOneAny(flight_date) FROM FlightAvailability").toString());
		// As strings B747 > B727 > A320, so B727 comes second.
		assertEquals("B727", Tours.first(conn, "SELECT MaxButOneAny(aircraft) FROM Flights"));
		conn.createStatement().executeUpdate("INSERT INTO Groups (budget) VALUES (123456.78), (223456.78), (1000.5)");
		// The budgets 223456.78, 123456.78 and 1000.5 give the middle one, returned as a
		// BigDecimal.
		assertEquals(new java.math.BigDecimal("123456.78"), Tours.first(conn, "SELECT MaxButOneAny(budget) FROM Groups"));
	}

	/**
	 * Writes the aggregator to bytes and reads a new object back, so the result shows what its
	 * externalized form keeps.
	 */
	private static Object roundTrip(Externalizable aggregator) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(aggregator);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void mergeAndRoundTrip() throws Throwable
	{
		MaxButOneIntegerAggregator a = new MaxButOneIntegerAggregator();
		MaxButOneIntegerAggregator b = new MaxButOneIntegerAggregator();
		// Merging two empty aggregators still leaves no result, both before and after a round
		// trip.
		a.merge(b);
		assertNull(a.getResult());
		assertNull(((MaxButOneIntegerAggregator) roundTrip(a)).getResult());
		b.accumulate(Tours.rows(conn, "VALUES 7"));
		b.accumulate(Tours.rows(conn, "VALUES 9"));
		a.accumulate(Tours.rows(conn, "VALUES 8"));
		// a holds 8 and b holds 7 and 9; merged, 7, 8 and 9 give 8.
		a.merge(b);
		assertEquals(Integer.valueOf(8), a.getResult());
		assertEquals(Integer.valueOf(8), ((MaxButOneIntegerAggregator) roundTrip(a)).getResult());

		MaxButOneDoubleAggregator d = new MaxButOneDoubleAggregator();
		d.accumulate(Tours.rows(conn, "VALUES 1.0E0"));
		// With one value there is no result yet, but getTopValue after the round trip shows the
		// top value is written out.
		assertEquals(Double.valueOf(1.0), ((MaxButOneDoubleAggregator) roundTrip(d)).getTopValue());
		d.accumulate(Tours.rows(conn, "VALUES 1.0E0"));
		assertEquals(Double.valueOf(1.0), ((MaxButOneDoubleAggregator) roundTrip(d)).getResult());

		MaxButOneJDK12 any = new MaxButOneJDK12();
		any.accumulate(Tours.rows(conn, "VALUES 'b'"));
		assertNull(((MaxButOneJDK12) roundTrip(any)).getResult());
		MaxButOneJDK12 other = new MaxButOneJDK12();
		other.accumulate(Tours.rows(conn, "VALUES 'a'"));
		// The original any still holds 'b', so merging 'a' gives 'b' and 'a', whose second-largest
		// is 'a'.
		any.merge(other);
		assertEquals("a", any.getResult());

		StandardDeviation s = new StandardDeviation();
		s.initialize();
		s.accumulate(Tours.rows(conn, "VALUES 2.0E0"));
		StandardDeviation t = (StandardDeviation) roundTrip(s);
		t.accumulate(Tours.rows(conn, "VALUES 4.0E0"));
		// t is a copy holding 2.0 plus 4.0, and s holds 2.0, so the merge gives 2, 2 and 4: mean
		// 8/3, squared deviations summing to 24/9, variance 12/9 = 4/3.
		s.merge(t);
		assertEquals(3, s.getVector().size());
		assertEquals(Math.sqrt(4.0 / 3), ((Double) s.getResult()).doubleValue(), 1e-12);
	}
}
