package IxviLor;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Creates the tours database through CreateSchema. The arguments, [ hostname portnumber [r] ],
 * go to ApplicationMode.
 */
public class CreateToursDB
{
	public static void main(String[] args)
	{
		try
		{
			ApplicationMode mode = new ApplicationMode(args);
			Connection conn = mode.connectToCloudscape();
			CreateSchema schema = new CreateSchema();
			// Tables and aliases come first; the stored statements and triggers made next refer to
			// them.
			schema.createMainDatabaseObjects(conn);
			schema.createStoredPreparedStatements(conn);
			schema.createTriggers(conn);
			// Auto-commit is off, so nothing created is kept until this commit.
			conn.commit();
			conn.close();
			mode.quitCloudscape();
		}
		catch (Throwable e)
		{
			// A failure at any step is printed, not thrown, and the steps after it are skipped.
			errorPrint(e);
		}
	}

	/**
	 * Prints each exception of an SQLException chain, or any other error.
	 */
	public static void errorPrint(Throwable e)
	{
		if (e instanceof SQLException)
			SQLExceptionPrint((SQLException) e);
		else
			System.out.println("A non-SQL error occurred: " + e);
	}

	public static void SQLExceptionPrint(SQLException sqle)
	{
		// Follows getNextException so every error in the chain is printed; a null start prints
		// nothing.
		while (sqle != null)
		{
			System.out.println("\n---SQLException Caught---\n");
			System.out.println("SQLState:   " + sqle.getSQLState());
			System.out.println("Error Code: " + sqle.getErrorCode());
			System.out.println("Message:    " + sqle.getMessage());
			sqle = sqle.getNextException();
		}
	}
}
