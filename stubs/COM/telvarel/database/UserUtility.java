/*
 * Stand-in (stubs/) for the engine's UserUtility: its permissions name the Derby database
 * properties that list the full-access and the read-only users, and add puts a user on one of
 * those lists. SQL reaches add as the Derby procedure STANDIN.ADD_USER.
 */
package COM.telvarel.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserUtility
{
	public static final String FULL_ACCESS_PERMISSION = "derby.database.fullAccessUsers";
	public static final String READ_ACCESS_PERMISSION = "derby.database.readOnlyAccessUsers";

	public static void add(String user, String permission) throws SQLException
	{
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		PreparedStatement get = conn.prepareStatement("VALUES SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY(?)");
		get.setString(1, permission);
		ResultSet rs = get.executeQuery();
		rs.next();
		String users = rs.getString(1);
		rs.close();
		get.close();
		PreparedStatement set = conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)");
		set.setString(1, permission);
		set.setString(2, users == null ? user : users + "," + user);
		set.execute();
		set.close();
	}
}
