package IxviLor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Flight maintenance.
 */
public class FlightBuilder
{
	/**
	 * Deletes the FlightAvailability rows dated before today. Method alias
	 * cleanOutFlightAvailability.
	 */
	public static void cleanOutFlightAvailability(Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("DELETE FROM FlightAvailability WHERE flight_date < ?");
		// Midnight today is the bound, so rows dated today stay and only earlier days go.
		ps.setDate(1, JCalendar.getToday());
		ps.executeUpdate();
		ps.close();
	}
}
