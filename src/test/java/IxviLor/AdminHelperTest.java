/*
 * Runs AdminHelper's main through Tours.run with a single action argument, then checks what it
 * prints and the files it leaves. Before each test, Tours.fresh removes the database.
 * ApplicationMode passes the user and password system properties to every connection, so they are
 * cleared after each test; otherwise one test's credentials would change how the next test
 * connects.
 */
package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * AdminHelper's database-wide actions on a fresh embedded toursDB.
 */
public class AdminHelperTest
{
	@Before
	public void freshDatabase() throws Exception
	{
		Tours.fresh();
	}

	@After
	public void noCredentials()
	{
		System.clearProperty("user");
		System.clearProperty("password");
	}

	private String admin(String action) throws Exception
	{
		return Tours.run("IxviLor.AdminHelper", new String[] { action });
	}

	@Test
	public void checkConsistency() throws Exception
	{
		String out = admin("check_consistency");
		assertTrue(out.contains("All tables are consistent."));
		assertFalse(out.contains("exception"));
	}

	@Test
	public void backUpCopiesTheDatabase() throws Exception
	{
		// java.sql.Date prints as yyyy-mm-dd, so the expected directory is mybackup followed by
		// today's date. fresh removed every mybackup directory beforehand, so a copy left by an
		// earlier run cannot pass the file check.
		String directory = "mybackup" + JCalendar.getToday();
		assertTrue(admin("back_up").contains("backed up database to " + directory));
		assertTrue(new File(directory, "toursDB/service.properties").isFile());
	}

	@Test
	public void builtInUsersOnAndOff() throws Exception
	{
		// Built-in users are switched on in a database that CreateToursDB has built, rather than
		// in the empty state fresh leaves.
		Tours.created();
		String out = admin("built-in_users_on");
		assertTrue(out.contains("requireAuthentication:\ntrue"));
		assertTrue(out.contains("default connection mode:\nnoAccess"));
		assertTrue(out.contains("full-access users:.\nsa,mary"));
		assertTrue(out.contains("read-only users:\nguest"));
		// With authentication on and no credentials set, the connection is refused, and the
		// refusal shows up in the printed SQLState.
		assertTrue(admin("check_consistency").contains("SQLState:   08004"));

		System.setProperty("user", "sa");
		System.setProperty("password", "cloud3x9");
		assertTrue(admin("check_consistency").contains("All tables are consistent."));
		// The full-access user can read the schema; Hotels exists and is empty, because no sample
		// rows were added.
		Connection conn = Tours.connect();
		assertEquals(Integer.valueOf(0), Tours.first(conn, "SELECT COUNT(*) FROM Hotels"));
		conn.rollback();
		conn.close();
		System.setProperty("user", "guest");
		System.setProperty("password", "java5w6x");
		conn = Tours.connect();
		// The read-only user connects, but its insert is refused.
		Tours.refused(conn.createStatement(), "INSERT INTO Countries VALUES ('Italy', 'IT', 'Europe')", "25502");
		conn.rollback();
		conn.close();

		System.setProperty("user", "sa");
		System.setProperty("password", "cloud3x9");
		// Authentication is switched off while the properties still name the full-access user.
		out = admin("built-in_users_off");
		assertTrue(out.contains("requireAuthentication:\nfalse"));
		assertTrue(out.contains("default connection mode:\nfullAccess"));

		// Clearing the credentials shows that a connection without any user works again.
		noCredentials();
		assertTrue(admin("check_consistency").contains("All tables are consistent."));
	}

	@Test
	public void usageWithoutConnecting() throws Exception
	{
		String usage = "Usage: java IxviLor.AdminHelper [ hostname portnumber [r] ] check_consistency | back_up";
		assertTrue(Tours.run("IxviLor.AdminHelper", new String[0]).contains(usage));
		assertTrue(admin("tidy_up").contains(usage));
		// Neither usage case may touch the database: fresh removed toursDB, and it must still be
		// absent afterwards.
		assertFalse(new File("toursDB").exists());
	}
}
