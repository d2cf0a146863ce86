/*
 * Stand-in (stubs/) for the engine's JDBCDisplayUtil: hands on to Apache Derby's
 * org.apache.derby.tools.JDBCDisplayUtil, which prints the update count or the rows of a statement.
 */
package COM.telvarel.util;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCDisplayUtil
{
	public static void DisplayResults(PrintStream out, Statement stmt, Connection conn) throws SQLException
	{
		org.apache.derby.tools.JDBCDisplayUtil.DisplayResults(out, stmt, conn);
	}
}
