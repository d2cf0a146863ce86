/*
 * Runs one administrative task against the tours database, chosen by the last command-line
 * argument, and prints its progress to the console. main passes every argument but the last to
 * ApplicationMode. go stores that mode in mymode, maps the last argument to a task number from 1
 * to 6 in parseArguments, and opens a connection through the mode. It then runs the task, commits,
 * closes the connection and shuts the database down. The deadlock task starts three DeadlockForcer
 * threads, each opening its own connection through the shared mymode, so mymode must be set before
 * they are built. Any failure, including a bad argument, ends in go's catch and is printed there.
 */
package IxviLor;

import COM.telvarel.util.JDBCDisplayUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AdminHelper
{
	/**
	 * Set by go before any task runs; each DeadlockForcer copies it in its constructor, so one
	 * built earlier would copy null.
	 */
	public ApplicationMode mymode;
	
	/**
	 * Task keywords, compared case-insensitively against the last argument; ARG1 to ARG6 map to
	 * task numbers 1 to 6 in parseArguments.
	 */
	public static final String ARG1 = "check_consistency";
	public static final String ARG2 = "back_up";
	public static final String ARG3 = "built-in_users_on";
	public static final String ARG4 = "built-in_users_off";
	public static final String ARG5 = "rearrange_hotels";
	public static final String ARG6 = "force_deadlock";

	private static final int NUMBEROFARGS = 8;
	/**
	 * Joins the keywords with " | " for the usage text, giving "check_consistency | back_up | ..."
	 * up to force_deadlock.
	 */
	private static final String LEGALARGUMENTS = ARG1 + " | " + ARG2 + " | " + 
					ARG3 + " | " + ARG4 + " | " + ARG5 + " | " + 
					ARG6;
	/**
	 * parseArguments prints this when there are no arguments or when the last one matches no
	 * keyword.
	 */
	private static final String USAGESTRING = "Usage: java IxviLor.AdminHelper [ hostname portnumber [r] ] " + LEGALARGUMENTS;
	
	public static void main(String args[])
	{
		//---- split up the command line arguments
		int l = args.length;
		String[] tempargs;
		// With l arguments, the first l-1 go into tempargs, and one or zero arguments give an
		// empty array. Example: {"myhost", "1527", "back_up"} yields {"myhost", "1527"}.
		if (l > 1)
		{
			tempargs = new String[l-1];
			for (int i = 0; i < l-1; i++) // copy command-line args, except for flag.
				tempargs[i] = args[i];
		}
		else
			tempargs = new String[0];

		ApplicationMode runmode = new ApplicationMode(tempargs); // all but the last argument
			
		//---- go do the business.
		AdminHelper ian = new AdminHelper();  // only one instance. done.
			
		// go gets the full array, because parseArguments reads only its last element.
		ian.go(runmode, args);
	}

	void go(ApplicationMode amode, String[] args)
	{
		System.out.println("AdminHelper starting");

		// Must come before the deadlock branch, because the DeadlockForcer constructors read
		// mymode.
		mymode = amode;
		try
		{
			// Runs before connecting, so a missing or unknown keyword throws before any connection
			// is opened.
			int n = parseArguments(args);

			// Only this connection is committed and closed below; the deadlock threads open and
			// close their own.
			Connection conn = mymode.connectToCloudscape();

			//--- Take different action for different arguments.
			if (n == 1)
				checkConsistencyOfAllTables(conn);

			if (n == 2)
				backUpDatabase(conn);

			if (n == 3)
				turnOnBuiltInUsers(conn);
				
			if (n == 4)
				turnOffBuiltInUsers(conn);
				
			if (n == 5)
				changeSomeHotels(conn);
		
			// Threads one and two lock the same two tables in opposite order, so each ends up
			// waiting for the other. Thread three sleeps longer than their first pause and then
			// reports the locks it sees.
			if (n == 6)
			{
				AdminHelper.DeadlockForcer fd1, fd2, fd3;
				Thread one, two, three;
				fd1 = new AdminHelper.DeadlockForcer(1);
				fd2 = new AdminHelper.DeadlockForcer(2);
				fd3 = new AdminHelper.DeadlockForcer(3);
				one = new Thread(fd1);
				two = new Thread(fd2);
				three = new Thread(fd3);
				three.setPriority(Thread.MIN_PRIORITY);
				one.start();
				two.start();
				// The polling loops below return only after all three threads have ended, checking
				// every 500 ms. The order of the checks doesn't matter, since each loop waits for
				// its own thread.
				three.start();
				while (one.isAlive()) Thread.currentThread().sleep(500);
				while (two.isAlive()) Thread.currentThread().sleep(500);
				while (three.isAlive()) Thread.currentThread().sleep(500);
			}
			
			// For task 6 no statements ran on conn, so this commit has nothing to do; the threads
			// end their own transactions.
			conn.commit();
			conn.close();
			mymode.quitCloudscape();
		}
		catch (Throwable e)
		{
			System.out.println("exception thrown:");
			// Catching Throwable means go never throws. A usage error shows up here after the
			// usage line, with an empty message when no arguments were given.
			CreateToursDB.errorPrint( e );
		}

		System.out.println("AdminHelper finished");

	}
	
	/**
	 * Returns 1 to 6 for the six keywords, checked in order against the last argument only;
	 * earlier arguments are ignored here. Example: {"BACK_UP"} returns 2. An empty array or an
	 * unknown keyword prints the usage text and throws.
	 */
	private int parseArguments(String[] args) throws Exception
	{
		int length = args.length;
		
		if (length == 0)
		{
			System.out.println(USAGESTRING);
			throw new Exception("");
		}

		String arg = args[length-1];
		
		if (arg.equalsIgnoreCase(ARG1))
			return 1;
		if (arg.equalsIgnoreCase(ARG2))
			return 2;
		if (arg.equalsIgnoreCase(ARG3))
			return 3;
		if (arg.equalsIgnoreCase(ARG4))
			return 4;
		if (arg.equalsIgnoreCase(ARG5))
			return 5;
		if (arg.equalsIgnoreCase(ARG6))
			return 6;
		System.out.println(USAGESTRING);
		throw new Exception("Illegal arguments.");
	}

	public static void checkConsistencyOfAllTables(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		// Joins the schema and table catalogs so that each row names one table.
		// ConsistencyChecker.checkTable is called inside the query, so the third column holds its
		// boolean result for that table.
		ResultSet rs = s.executeQuery("SELECT schemaname, tablename, ConsistencyChecker.checkTable(schemaname, tablename) " +
										"FROM sys.sysschemas s, sys.systables t " +
										"WHERE s.schemaid = t.schemaid");
		boolean consistent = true;
		boolean allconsistent = true;
		while (rs.next())
		{
			// consistent holds only the current row's result, while allconsistent stays false once
			// any table fails.
			consistent = rs.getBoolean(3);
			if (!consistent)
			{
				allconsistent = false;
				System.out.println(rs.getString(1) + "." + rs.getString(2) + " is not consistent.");
			}
		}
		rs.close();
		// Also printed when the query returns no rows, because allconsistent starts out true.
		if (allconsistent)
			System.out.println("All tables are consistent.");
		s.close();
	}

	public static void backUpDatabase(Connection conn) throws SQLException
	{
		// The directory name is "mybackup" followed by whatever JCalendar.getToday returns, so two
		// backups made on the same day get the same name.
		String backupdirectory = "mybackup" + JCalendar.getToday();
		// The parameter marker is cast to java.lang.String so the call receives a typed argument;
		// the directory name is bound on the next line.
		PreparedStatement ps = conn.prepareStatement("CALL Factory.getDatabaseOfConnection().backup(CAST (? AS java.lang.String))");
		ps.setString(1, backupdirectory);
		ps.executeUpdate();
		ps.close();
		System.out.println("backed up database to " + backupdirectory);
	}
	
	/**
	 * Switches the database to built-in user authentication. It requires authentication, selects
	 * the built-in provider, defines three users, denies access by default and then grants access
	 * only to listed users. Several of the changes are followed by a query that reads the property
	 * back and prints it.
	 */
	public static void turnOnBuiltInUsers(Connection conn) throws SQLException
	{
		System.out.println("Turning on authentication.");
		Statement s = conn.createStatement();
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.connection.requireAuthentication', 'true')");
		System.out.println("Confirming requireAuthentication:");
		ResultSet rs = s.executeQuery("VALUES PropertyInfo.getDatabaseProperty('cloudscape.connection.requireAuthentication')");
		rs.next();
		System.out.println(rs.getString(1));

		
		System.out.println("Setting authentication scheme to Cloudscape.");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.authentication.provider', 'CLOUDSCAPE')");
		System.out.println("Creating some sample users, including sa with a password of cloud3x9");
		// Each user property defines one user and its password. turnOffBuiltInUsers clears the
		// same three names.
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.user.sa', 'cloud3x9')");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.user.guest', 'java5w6x')");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.user.mary', 'little7xylamb')");
		System.out.println("Setting default connection mode to no access (user authorization).");
		// With noAccess as the default, only users on the access lists set below can connect.
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.database.defaultConnectionMode', 'noAccess')");
		System.out.println("Confirming default connection mode:");
		rs = s.executeQuery("VALUES PropertyInfo.getDatabaseProperty('cloudscape.database.defaultConnectionMode')");
		rs.next();
		System.out.println(rs.getString(1));
		System.out.println("Defining read-write users.");
		// UserUtility.add puts sa and mary on the full-access list and, below, guest on the
		// read-only list. The two confirmations further down read those lists back.
		s.executeUpdate("CALL UserUtility.add('sa', UserUtility->FULL_ACCESS_PERMISSION)");
		s.executeUpdate("CALL UserUtility.add('mary', UserUtility->FULL_ACCESS_PERMISSION)");
		
		System.out.println("Defining read-only users.");
		s.executeUpdate("CALL UserUtility.add('guest', UserUtility->READ_ACCESS_PERMISSION)");
		System.out.println("Confirming full-access users:.");
		rs = s.executeQuery("VALUES PropertyInfo.getDatabaseProperty('cloudscape.database.fullAccessUsers')");
		rs.next();
		System.out.println(rs.getString(1));
		System.out.println("Confirming read-only users:");
		rs = s.executeQuery("VALUES PropertyInfo.getDatabaseProperty('cloudscape.database.readOnlyAccessUsers')");
		rs.next();
		System.out.println(rs.getString(1));
		// Last step; turnOffBuiltInUsers sets the same value.
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.database.propertiesOnly', 'false')");
		s.close();
	}
	
	/**
	 * Undoes turnOnBuiltInUsers. A null value clears a property, the default mode goes back to
	 * fullAccess, and two settings are read back and printed. Any user added in turnOnBuiltInUsers
	 * needs its own null line here, or its password property stays in place.
	 */
	public static void turnOffBuiltInUsers(Connection conn) throws SQLException
	{	
		Statement s = conn.createStatement();
		System.out.println("Turning off authentication.");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.connection.requireAuthentication', 'false')");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.authentication.provider', null)");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.user.sa', null)");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.user.guest', null)");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.user.mary', null)");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.database.defaultConnectionMode', 'fullAccess')");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.database.fullAccessUsers', null)");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.database.readOnlyAccessUsers', null)");
		s.executeUpdate("CALL PropertyInfo.setDatabaseProperty('cloudscape.database.propertiesOnly', 'false')");
		System.out.println("Confirming requireAuthentication:");
		ResultSet rs = s.executeQuery("VALUES PropertyInfo.getDatabaseProperty('cloudscape.connection.requireAuthentication')");
		rs.next();
		System.out.println(rs.getString(1));
		System.out.println("Confirming default connection mode:");
		rs = s.executeQuery("VALUES PropertyInfo.getDatabaseProperty('cloudscape.database.defaultConnectionMode')");
		rs.next();
		System.out.println(rs.getString(1));
		System.out.println("Turned off all the user-related properties.");
		s.close();
	}
	
	/* This simulates changing some hotels */
	
	public static void changeSomeHotels(Connection conn) throws SQLException
	{
		// Inserts five hotels through one prepared statement and commits, then deletes five other
		// hotels and commits again.
		Statement s = conn.createStatement();
		System.out.println("Adding some new hotels, and deleting some others. Any affected tours will automatically be re-booked by some triggers.");
		String insertString = "INSERT INTO hotels (hotel_id, hotel_name, city_id, tour_level, normal_rate, high_season_rate, number_rooms_in_block, high_season_begin, high_season_end) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The statement is reused for every row. Bound values stay until they are rebound, so each
		// row below sets all nine parameters.
		PreparedStatement insertNewHotels = conn.prepareStatement(insertString);
		
		insertNewHotels.setInt(	1, 301); // hotel_id
		insertNewHotels.setString(2, "Hotel Van Dijk"); // hotel_name
		insertNewHotels.setInt(	3, 1); // city_id
		insertNewHotels.setShort(	4, (short) 1); // tour_level
		// new BigDecimal(30.0) is exactly 30, and setScale(2) turns it into 30.00. setScale
		// without a rounding mode throws ArithmeticException when digits would be lost, as it
		// would for 0.125.
		insertNewHotels.setObject(	5, new BigDecimal(30.0).setScale(2)); // normal_rate
		insertNewHotels.setObject(	6, new BigDecimal(60.0).setScale(2)); // high_season_rate
		insertNewHotels.setInt(	7, 12); // number_rooms_in_block
		insertNewHotels.setShort(	8, (short) 2); // high_season_begin
		insertNewHotels.setShort(	9, (short) 9); // high_season_end
		insertNewHotels.executeUpdate();

		insertNewHotels.setInt(	1, 302); // hotel_id
		insertNewHotels.setString(2, "Hotel Io"); // hotel_name
		insertNewHotels.setInt(	3, 1); // city_id
		insertNewHotels.setShort(	4, (short) 2); // tour_level
		insertNewHotels.setObject(	5, new BigDecimal(55.0).setScale(2)); // normal_rate
		insertNewHotels.setObject(	6, new BigDecimal(90.0).setScale(2)); // high_season_rate
		insertNewHotels.setInt(	7, 12); // number_rooms_in_block
		insertNewHotels.setShort(	8, (short) 2); // high_season_begin
		insertNewHotels.setShort(	9, (short) 9); // high_season_end
		insertNewHotels.executeUpdate();

		insertNewHotels.setInt(	1, 333); // hotel_id
		insertNewHotels.setString(2, "Bay View Hotel"); // hotel_name
		insertNewHotels.setInt(	3, 11); // city_id
		insertNewHotels.setShort(	4, (short) 3); // tour_level
		insertNewHotels.setObject(	5, new BigDecimal(100.0).setScale(2)); // normal_rate
		insertNewHotels.setObject(	6, new BigDecimal(140.0).setScale(2)); // high_season_rate
		insertNewHotels.setInt(	7, 12); // number_rooms_in_block
		insertNewHotels.setShort(	8, (short) -1); // high_season_begin
		insertNewHotels.setShort(	9, (short) -1); // high_season_end
		insertNewHotels.executeUpdate();
				
		insertNewHotels.setInt(	1, 415); // hotel_id
		insertNewHotels.setString(2, "Villa Botticelli"); // hotel_name
		insertNewHotels.setInt(	3, 39); // city_id
		insertNewHotels.setShort(	4, (short) 1); // tour_level
		insertNewHotels.setObject(	5, new BigDecimal(30.0).setScale(2)); // normal_rate
		insertNewHotels.setObject(	6, new BigDecimal(55.0).setScale(2)); // high_season_rate
		insertNewHotels.setInt(	7, 12); // number_rooms_in_block
		insertNewHotels.setShort(	8, (short) 2); // high_season_begin
		insertNewHotels.setShort(	9, (short) 9); // high_season_end
		insertNewHotels.executeUpdate();

		insertNewHotels.setInt(	1, 423); // hotel_id
		insertNewHotels.setString(2, "Hotel Bandeirantes"); // hotel_name
		insertNewHotels.setInt(	3, 41); // city_id
		insertNewHotels.setShort(	4, (short) 3); // tour_level
		insertNewHotels.setObject(	5, new BigDecimal(130.0).setScale(2)); // normal_rate
		insertNewHotels.setObject(	6, new BigDecimal(150.0).setScale(2)); // high_season_rate
		insertNewHotels.setInt(	7, 12); // number_rooms_in_block
		insertNewHotels.setShort(	8, (short) 9); // high_season_begin
		insertNewHotels.setShort(	9, (short) 1); // high_season_end
		insertNewHotels.executeUpdate();
		// Commits the inserts on their own, so they stay even if the delete below fails.
		conn.commit(); // commit this transaction
		System.out.println("Added five new hotels.");
		System.out.println("Now deleting some hotels. Some triggers may fire.");
		// Removes hotels 1, 2, 33, 115 and 123 in one statement; none of the ids just inserted are
		// in that list.
		s.executeUpdate("DELETE FROM Hotels WHERE hotel_id IN (VALUES 1, 2, 33, 115, 123)");
		conn.commit();
		System.out.println("Hotels successfully deleted. Affected tours have been rebooked.");  
	}
	
	/**
	 * Runs one role of the deadlock demo as a static method and prints deadlock errors through
	 * CreateToursDB.SQLExceptionPrint. Each role opens its own connection from am and closes it at
	 * the end.
	 */
	public static void forceDeadlock(Connection conn, ApplicationMode am, int role) throws Throwable
	{
		if (role == 1)
		{
			Connection conn1 = am.connectToCloudscape();
			Statement s1 = conn1.createStatement();
			try  
			{
				// Role 1 locks hotel 9's rows in HotelAvailability, holds them for 9 seconds, and
				// then asks for flight AA1116's rows in FlightAvailability. Role 2 takes the same
				// rows in the opposite order.
				s1.executeUpdate("UPDATE HotelAvailability SET rooms_taken = rooms_taken + 1 WHERE hotel_id = 9");
				System.out.println("exclusive lock on some rows in hotelavailability table.");
				try { Thread.currentThread().sleep(9000); } catch (InterruptedException ie) { };
				System.out.println("Now will try to lock rows in FlightAvailability.");
				s1.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = 0 WHERE flight_id = 'AA1116'");

			}
			catch (SQLException se)
			{
				// SQLState 40001 marks this transaction as the one aborted to break the lock
				// cycle; any other SQL error is rethrown.
				if (se.getSQLState().equals("40001"))
				{
					System.out.println("force_deadlock_a was chosen as a victim. Here's the error message:");
					CreateToursDB.SQLExceptionPrint(se);	
					System.out.println("We'll try the transaction again.");
					// Retries the same two updates once; a failure here leaves the catch block and
					// goes to the caller.
					s1.executeUpdate("UPDATE HotelAvailability SET rooms_taken = rooms_taken + 1 WHERE hotel_id = 9");
					System.out.println("exclusive lock on some rows in hotelavailability table.");
					try { Thread.currentThread().sleep(9000); } catch (InterruptedException ie) { };
					System.out.println("Now will try to lock rows in FlightAvailability.");
					s1.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = 0 WHERE flight_id = 'AA1116'");
				}
				else
					throw se;
			}
			// Discards this connection's uncommitted updates before closing it.
			conn1.rollback();
			s1.close();
			conn1.close();		
		}
		if (role == 2)
		{			
			Connection conn2 = am.connectToCloudscape();
			Statement s = conn2.createStatement();
			try  
			{
				s.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = economy_seats_taken + 1 WHERE flight_id = 'AA1116'");
				System.out.println("exclusive lock on some rows in flightavailability table.");
				try { Thread.currentThread().sleep(9000); } catch (InterruptedException ie) { };
				System.out.println("Now will try to lock rows in HotelAvailability.");
				s.executeUpdate("UPDATE HotelAvailability SET rooms_taken = 0 WHERE hotel_id = 9");

			}
			catch (SQLException se)
			{
				if (se.getSQLState().equals("40001"))
				{
					System.out.println("force_deadlock_b was chosen as a victim. Here's the error message:");
					CreateToursDB.SQLExceptionPrint(se);	
					System.out.println("We'll try the transaction again.");
					s.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = economy_seats_taken + 1 WHERE flight_id = 'AA1116'");
					System.out.println("exclusive lock on some rows in flightavailability table.");
					try { Thread.currentThread().sleep(9000); } catch (InterruptedException ie) { };
					System.out.println("Now will try to lock rows in HotelAvailability.");
					s.executeUpdate("UPDATE HotelAvailability SET rooms_taken = 0 WHERE hotel_id = 9");
				}
				else
					throw se;
			}
			conn2.rollback();
			s.close();
			conn2.close();
		}
		// Role 3 only observes. It sleeps 13 seconds, past the 9-second pause of roles 1 and 2, so
		// that both are waiting on each other's locks when it queries.
		if (role == 3)
		{
			Connection conn4 = am.connectToCloudscape();
			Statement s = conn4.createStatement();
			try
			{
				Thread.currentThread().sleep(13000);
			}
			catch (InterruptedException ie)
			{}
				// Lists the locks on the two tables together with their transactions.
				// DisplayResults prints the results of the query just run on s.
				s.executeQuery("SELECT Locks.xid, Locks.Type, TableName, Mode, Lockname, State " +
								"FROM LOCKS, NEW TransactionTable() AS Trans " +
								"WHERE Locks.xid = Trans.xid AND TABLENAME IN (VALUES 'HOTELAVAILABILITY', 'FLIGHTAVAILABILITY')");
				System.out.println("Current locks on HotelAvailability and FlightAvailability:");
				JDBCDisplayUtil.DisplayResults(System.out, s, conn4);			
				
				// Shows the SQL text of each transaction that has a lock in WAIT state.
				s.executeQuery("SELECT XID, SQL_TEXT FROM NEW TransactionTable() AS Trans " +
							"WHERE XID IN (SELECT XID FROM Locks " + 
							"WHERE state = 'WAIT')");
				JDBCDisplayUtil.DisplayResults(System.out, s, conn4);			
			conn4.commit();	
			s.close();
			conn4.close();
		}

	}
	
	/**
	 * Runnable for one role of the deadlock demo. The work matches forceDeadlock, but the messages
	 * name the thread and errors print through printSQLMessage. As an inner class it needs an
	 * AdminHelper instance, which go supplies.
	 */
	public class DeadlockForcer implements Runnable
	{
		int role;
		ApplicationMode am;
		
		public DeadlockForcer(int role)
		{		
			this.role = role;
			// Copies the outer mymode at construction time, so go must have set it first.
			this.am = AdminHelper.this.mymode;
			System.out.println(role);
		}
		
		/**
		 * Everything runs inside one try block. Any error, including a failed retry, is printed by
		 * CreateToursDB.errorPrint and the thread ends without throwing.
		 */
		public void run()
		{
			try
			{
				// Role 1 takes hotel 9's rows, waits 9 seconds, then asks for flight AA1116's
				// rows. Role 2 takes them in the reverse order, which forms the lock cycle.
				if (role == 1)
				{
					Connection conn1 = am.connectToCloudscape();
					Statement s1 = conn1.createStatement();
					try  
					{
						s1.executeUpdate("UPDATE HotelAvailability SET rooms_taken = rooms_taken + 1 WHERE hotel_id = 9");
						System.out.println("Thread one" + " has an exclusive lock on some rows in hotelavailability table.");
						try { Thread.currentThread().sleep(9000); } catch (InterruptedException ie) { };
						System.out.println("Now it will try to lock rows in FlightAvailability.");
						s1.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = 0 WHERE flight_id = 'AA1116'");

					}
					catch (SQLException se)
					{
						// 40001 means this thread's transaction was the one aborted. The thread
						// prints the details and retries both updates once.
						if (se.getSQLState().equals("40001"))
						{
							System.out.println("Thread one" +" was chosen as a victim. Here's the error message:");
							printSQLMessage(se);	
							System.out.println("Thread one will try the transaction again.");
							s1.executeUpdate("UPDATE HotelAvailability SET rooms_taken = rooms_taken + 1 WHERE hotel_id = 9");
							System.out.println("Thread one has exclusive lock on some rows in hotelavailability table.");
							try { Thread.currentThread().sleep(9000); } catch (InterruptedException ie) { };
							System.out.println("Thread one will try to lock rows in FlightAvailability.");
							s1.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = 0 WHERE flight_id = 'AA1116'");
						}
						else
							throw se;
					}
					// The rollback discards this transaction's updates before the connection
					// closes.
					conn1.rollback();
					s1.close();
					conn1.close();		
				}
				if (role == 2)
				{			
					Connection conn2 = am.connectToCloudscape();
					Statement s = conn2.createStatement();
					try  
					{
						s.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = economy_seats_taken + 1 WHERE flight_id = 'AA1116'");
						System.out.println("Thread two has exclusive lock on some rows in flightavailability table.");
						try { Thread.currentThread().sleep(9000); } catch (InterruptedException ie) { };
						System.out.println("Thread two will try to lock rows in HotelAvailability.");
						s.executeUpdate("UPDATE HotelAvailability SET rooms_taken = 0 WHERE hotel_id = 9");

					}
					catch (SQLException se)
					{
						if (se.getSQLState().equals("40001"))
						{
							System.out.println("Thread two was chosen as a victim. Here's the error message:");
							printSQLMessage(se);	
							System.out.println("Thread two will try the transaction again.");
							s.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = economy_seats_taken + 1 WHERE flight_id = 'AA1116'");
							System.out.println("Thread two has exclusive lock on some rows in flightavailability table.");
							try { Thread.currentThread().sleep(9000); } catch (InterruptedException ie) { };
							System.out.println("Thread two will try to lock rows in HotelAvailability.");
							s.executeUpdate("UPDATE HotelAvailability SET rooms_taken = 0 WHERE hotel_id = 9");
						}
						else
							throw se;
					}
					conn2.rollback();
					s.close();
					conn2.close();
				}
				// Sleeps 13 seconds, longer than the 9-second pause of threads one and two, so its
				// lock queries run while those two are waiting on each other.
				if (role == 3)
				{
					Connection conn4 = am.connectToCloudscape();
					Statement s = conn4.createStatement();
					try
					{
						Thread.currentThread().sleep(13000);
					}
					catch (InterruptedException ie)
					{}
					System.out.println("Thread three" + " scanning Locks table");	
						// Joins the lock table with the transaction table, keeping only locks on
						// the two tables the other threads contend for.
						s.executeQuery("SELECT Locks.xid, Locks.Type, TableName, Mode, Lockname, State " +
										"FROM LOCKS, NEW TransactionTable() AS Trans " +
										"WHERE Locks.xid = Trans.xid AND TABLENAME IN (VALUES 'HOTELAVAILABILITY', 'FLIGHTAVAILABILITY')");
						System.out.println("Current locks on HotelAvailability and FlightAvailability:");
						JDBCDisplayUtil.DisplayResults(System.out, s, conn4);			
						
						// Picks the transactions that have a lock in WAIT state and shows the SQL
						// each is running.
						s.executeQuery("SELECT XID, SQL_TEXT FROM NEW TransactionTable() AS Trans " +
									"WHERE XID IN (SELECT XID FROM Locks " + 
									"WHERE state = 'WAIT')");
						JDBCDisplayUtil.DisplayResults(System.out, s, conn4);			
					// Commits the read-only queries before closing the connection.
					conn4.commit();	
					s.close();
					conn4.close();
				}
		}
		catch (Throwable t)
		{
			CreateToursDB.errorPrint(t);
		}
		}
		/**
		 * Prints the exception's SQLState, vendor error code and message on three lines.
		 */
		private void printSQLMessage(SQLException se)
		{
			System.out.println("SQLState:   " + se.getSQLState());
			System.out.println("Error Code: " + se.getErrorCode());
			System.out.println("Message:  " + se.getMessage());
		}
	}	
}
