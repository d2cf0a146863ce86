package IxviLor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Where the tours database is, from the arguments [ hostname portnumber [r] ]: with none, the
 * embedded database toursDB in the working directory; with hostname and portnumber, toursDB on
 * the network server there, through the client driver; with r as well, through the engine's
 * other client driver.
 */
public class ApplicationMode
{
	private boolean embedded;
	private String driver;
	private String url;

	public ApplicationMode(String[] args)
	{
		// Fewer than two arguments means embedded, so a hostname given without a port is ignored
		// and the local toursDB opens.
		embedded = args.length < 2;
		if (embedded)
		{
			driver = "COM.telvarel.core.JDBCDriver";
			url = "jdbc:telvarel:toursDB";
		}
		else if (args.length > 2 && args[2].equalsIgnoreCase("r"))
		{
			// Reached only when a third argument equals r in any case; any other third argument
			// takes the else branch below.
			driver = "COM.telvarel.core.RemoteDriver";
			url = "jdbc:telvarel:remote://" + args[0] + ":" + args[1] + "/toursDB";
		}
		else
		{
			driver = "COM.telvarel.core.WebLogicDriver";
			url = "jdbc:telvarel:weblogic://" + args[0] + ":" + args[1] + "/toursDB";
		}
	}

	/**
	 * Opens a new connection, with auto-commit off. The system properties user and password, when
	 * set, go with it.
	 */
	public Connection connectToCloudscape() throws Exception
	{
		// Loading the driver class registers it with DriverManager before getConnection looks it
		// up.
		Class.forName(driver);
		Properties p = new Properties();
		if (System.getProperty("user") != null)
			p.put("user", System.getProperty("user"));
		if (System.getProperty("password") != null)
			p.put("password", System.getProperty("password"));
		Connection conn = DriverManager.getConnection(url, p);
		// Nothing done on this connection is kept until the caller commits.
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Shuts the embedded engine down; a network server stays up.
	 */
	public void quitCloudscape() throws Exception
	{
		// Only the embedded engine is shut down here; a network server keeps running for its other
		// clients.
		if (!embedded)
			return;
		try
		{
			Class.forName(driver);
			DriverManager.getConnection("jdbc:telvarel:;shutdown=true");
		}
		catch (SQLException se)
		{
			// XJ015 is the engine's word that it has shut down.
			if (!"XJ015".equals(se.getSQLState()))
				throw se;
		}
	}
}
