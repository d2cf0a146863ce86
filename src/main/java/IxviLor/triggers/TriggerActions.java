package IxviLor.triggers;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Work done by the triggers of the tours database.
 */
public class TriggerActions
{
	/**
	 * Called by trigger HotelsCascadingDelete2 for each hotel being deleted. A booking of that
	 * hotel whose stay has begun by today is deleted. A later one moves to another hotel of the
	 * same city and tour level with the rooms free for the whole stay, whose availability then
	 * takes the rooms; where no hotel has them, the booking is deleted.
	 */
	public static void deleteOrRedoHotelBooking(Connection conn, Date today) throws SQLException
	{
		Statement s = conn.createStatement();
		// The old transition rows hold every hotel deleted by the statement, so one call handles a
		// multi-row delete.
		ResultSet hotel = s.executeQuery("SELECT hotel_id, city_id, tour_level FROM NEW TriggerOldTransitionRows() AS DeletedHotel");
		while (hotel.next())
		{
			int hotelId = hotel.getInt(1);
			// An updatable cursor lets each booking be deleted or moved in place through deleteRow
			// and updateRow.
			PreparedStatement bookings = conn.prepareStatement("EXECUTE STATEMENT badBookingsCursor",
				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			bookings.setInt(1, hotelId);
			ResultSet booking = bookings.executeQuery();
			while (booking.next())
			{
				Date arrival = booking.getDate("arrival");
				Date departure = booking.getDate("departure");
				int rooms = booking.getInt("number_rooms");
				int newHotel = -1;
				// The test is strictly after today, so a stay that arrives today counts as begun
				// and is deleted.
				if (arrival.after(today))
				{
					PreparedStatement find = conn.prepareStatement("EXECUTE STATEMENT findAnotherAvailableHotel");
					// The parameter order must match findAnotherAvailableHotel: city, tour level,
					// the excluded hotel, rooms, arrival, departure.
					find.setInt(1, hotel.getInt(2));
					find.setShort(2, hotel.getShort(3));
					find.setInt(3, hotelId);
					find.setInt(4, rooms);
					find.setDate(5, arrival);
					find.setDate(6, departure);
					ResultSet other = find.executeQuery();
					if (other.next())
						newHotel = other.getInt("hotel_id");
					other.close();
					find.close();
				}
				// newHotel is still -1 when the stay has begun or no other hotel was found.
				if (newHotel < 0)
					booking.deleteRow();
				else
				{
					// The rooms are taken at the new hotel before the booking is pointed at it.
					takeRooms(conn, newHotel, arrival, departure, rooms);
					booking.updateInt("hotel_id", newHotel);
					booking.updateRow();
				}
			}
			booking.close();
			bookings.close();
		}
		hotel.close();
		s.close();
	}

	/**
	 * Adds rooms to the rooms taken at a hotel on each night from arrival to departure.
	 */
	private static void takeRooms(Connection conn, int hotelId, Date arrival, Date departure, int rooms) throws SQLException
	{
		PreparedStatement update = conn.prepareStatement("UPDATE HotelAvailability SET rooms_taken = rooms_taken + ? " +
			"WHERE hotel_id = ? AND booking_date = ?");
		PreparedStatement insert = conn.prepareStatement("INSERT INTO HotelAvailability (hotel_id, booking_date, rooms_taken) " +
			"VALUES (?, ?, ?)");
		Calendar night = Calendar.getInstance();
		night.setTime(arrival);
		// Nights run from arrival up to but not including departure, so 3 nights from day 10 touch
		// days 10, 11 and 12. Stepping through Calendar keeps a daylight saving day to one step.
		for (Date d = arrival; d.before(departure); night.add(Calendar.DATE, 1), d = new Date(night.getTime().getTime()))
		{
			update.setInt(1, rooms);
			update.setInt(2, hotelId);
			update.setDate(3, d);
			// When there is no row for that night yet, a new row starts at rooms instead of adding
			// to an existing one.
			if (update.executeUpdate() == 0)
			{
				insert.setInt(1, hotelId);
				insert.setDate(2, d);
				insert.setInt(3, rooms);
				insert.executeUpdate();
			}
		}
		update.close();
		insert.close();
	}
}
