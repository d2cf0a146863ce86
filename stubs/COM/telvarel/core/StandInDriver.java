/*
 * Stand-in (stubs/) for the engine's JDBC drivers. Each hands its URLs to Apache Derby and wraps
 * the connection in a StandInConnection, which translates the engine's SQL for Derby:
 *   jdbc:telvarel:<database>                   JDBCDriver: Derby embedded, created when missing
 *   jdbc:telvarel:weblogic://host:port/<db>    WebLogicDriver: Derby's network client
 *   jdbc:telvarel:remote://host:port/<db>      RemoteDriver: Derby's network client
 * Properties such as user and password pass through; every user's connection works in schema APP.
 */
package COM.telvarel.core;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class StandInDriver implements Driver
{
	private String prefix;
	private boolean client;

	StandInDriver(String prefix, boolean client)
	{
		this.prefix = prefix;
		this.client = client;
	}

	static void register(Driver driver)
	{
		try
		{
			DriverManager.registerDriver(driver);
		}
		catch (SQLException se)
		{
			throw new ExceptionInInitializerError(se);
		}
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(prefix) && client == (url.indexOf("//") >= 0);
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String rest = url.substring(prefix.length());
		String derbyURL = "jdbc:derby:" + rest + (rest.indexOf(';') < 0 ? ";create=true" : "");
		if (!client)
			new org.apache.derby.jdbc.EmbeddedDriver(); // boots the engine again after a shutdown
		Connection derby = DriverManager.getConnection(derbyURL, info);
		derby.setSchema("APP"); // every user works in the schema the database was created in
		return StandInConnection.wrap(derby);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 10;
	}

	public int getMinorVersion()
	{
		return 16;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
