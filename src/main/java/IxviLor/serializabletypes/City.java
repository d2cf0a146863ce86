package IxviLor.serializabletypes;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A city of the Cities table, stored in its SERIALIZE(City) column.
 */
public class City implements Serializable
{
	private String name;
	private Location location;

	public City(String name, Location location)
	{
		this.name = name;
		this.location = location;
	}

	public String getName()
	{
		return name;
	}

	public Location getLocation()
	{
		return location;
	}

	/**
	 * The City stored under cityId, or null when there is none. Method alias findCity.
	 */
	public static City findCity(Connection conn, int cityId) throws SQLException
	{
		// Runs the stored statement getCityById, which takes the city id as its one parameter.
		PreparedStatement ps = conn.prepareStatement("EXECUTE STATEMENT getCityById");
		ps.setInt(1, cityId);
		ResultSet rs = ps.executeQuery();
		// Only the first row is read, and the object from the SERIALIZE column is cast to City.
		City city = rs.next() ? (City) rs.getObject(1) : null;
		rs.close();
		ps.close();
		return city;
	}
}
