package IxviLor.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import IxviLor.ApplicationMode;
import IxviLor.Tours;

import appletviewer.AppletViewer;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.sql.Connection;
import java.util.Hashtable;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The programs against Derby's network server, and ClientApplet in the viewer's window.
 */
public class ClientServerTest
{
	private static final String PORT = "1531";
	private static NetworkServerControl server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		Tours.fresh();
		server = new NetworkServerControl(InetAddress.getByName("localhost"), Integer.parseInt(PORT));
		server.start(null);
		// start returns before the server may be listening, so this pings up to 50 times 200 ms
		// apart, about 10 seconds; if no ping answers, the loop just ends and a later step fails.
		for (int i = 0; i < 50; i++)
		{
			try
			{
				server.ping();
				break;
			}
			catch (Exception notYet)
			{
				Thread.sleep(200);
			}
		}
		String out = Tours.run("IxviLor.CreateToursDB", new String[] { "localhost", PORT });
		assertTrue(out.contains("Created trigger pseudoMethodIndexUpdate"));
		Connection conn = new ApplicationMode(new String[] { "localhost", PORT }).connectToCloudscape();
		Tours.sampleRows(conn);
		// The commit keeps the sample rows for the connections the tests open later.
		conn.commit();
		conn.close();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.shutdown();
	}

	@Test
	public void adminHelperThroughBothClientDrivers() throws Exception
	{
		String out = Tours.run("IxviLor.AdminHelper", new String[] { "localhost", PORT, "check_consistency" });
		assertTrue(out.contains("All tables are consistent."));
		// The extra "r" argument, per the test's name, runs the same check through the other
		// client driver.
		out = Tours.run("IxviLor.AdminHelper", new String[] { "localhost", PORT, "r", "check_consistency" });
		assertTrue(out.contains("All tables are consistent."));
		assertFalse(out.contains("exception"));
	}

	private static ClientApplet show(String url) throws Exception
	{
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		Hashtable parameters = new Hashtable();
		// With no URL the parameter is absent, so the viewer's getParameter gives null.
		if (url != null)
			parameters.put("DBConnectionURL", url);
		ClientApplet applet = new ClientApplet();
		AppletViewer.show(applet, parameters);
		return applet;
	}

	private static String execute(ClientApplet applet, String sql)
	{
		if (sql != null)
			applet.queryTextArea.setText(sql);
		// Calls the handler directly with a null event, so the statement runs on the test thread
		// and the result area can be read at once.
		applet.button1_actionPerformed(null);
		return applet.resultTextArea.getText();
	}

	@Test
	public void appletRunsTypedStatements() throws Exception
	{
		ClientApplet applet = show("jdbc:telvarel:weblogic://localhost:" + PORT + "/toursDB");
		assertTrue(applet.resultTextArea.getText().contains("Successfully Connected"));
		// A null statement keeps the text the query area already holds; its result is expected to
		// list San Francisco.
		assertTrue(execute(applet, null).contains("San Francisco, US"));
		assertTrue(applet.statusField.getText().startsWith("Elapsed Time: "));
		assertTrue(execute(applet, "SELECT country_ISO_code FROM Countries ORDER BY 1").matches("(?s).*BR.*IT.*US.*"));
		assertTrue(execute(applet, "INSERT INTO Countries VALUES ('Peru', 'PE', 'South America')").contains("1 row inserted/updated/deleted"));
		applet.stop();
		// Stopping and starting again checks that the applet still runs statements afterwards.
		applet.start();
		applet.queryTextArea.setText("INSERT INTO Countries VALUES ('Chile', 'CL', 'South America')");
		// Dispatching a real action event goes through the button's listener instead of the
		// handler; dispatchEvent handles it on this thread before returning.
		applet.button1.dispatchEvent(new ActionEvent(applet.button1, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(applet.resultTextArea.getText().contains("1 row inserted/updated/deleted"));
		String out = execute(applet, "SELECT nothing FROM Countries");
		assertTrue(out.startsWith("SQLException thrown:"));
		assertTrue(out.contains("*** Exception: \njava.sql.SQLSyntaxErrorException"));
		Frame frame = (Frame) applet.getParent();
		// The viewer's closing listener calls stop(), which is expected to close the applet's
		// connection.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertTrue(applet.conn.isClosed());
	}

	@Test
	public void appletWithoutConnectionURL() throws Exception
	{
		String out = show(null).resultTextArea.getText();
		assertTrue(out.contains("ERROR: No Connection URL passed in for connecting Cloudscape..."));
		assertTrue(out.endsWith("ERROR: Aborting..."));
	}
}
