/*
 * Stand-in (stubs/): a Proxy over one of Derby's statements. SQL text handed to it goes through
 * StandInConnection.run; the outcome of a statement the stand-in carried out itself is answered
 * from here, everything else by Derby's statement.
 */
package COM.telvarel.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

class StandInStatement implements InvocationHandler
{
	private Statement derby;
	private StandInConnection conn;

	// Set while the last statement run is one the stand-in carried out itself.
	private boolean answered;
	private ResultSet result;
	private int updateCount;

	static Statement wrap(Statement derby, StandInConnection conn)
	{
		Class type = Statement.class;
		if (derby instanceof CallableStatement)
			type = CallableStatement.class;
		else if (derby instanceof PreparedStatement)
			type = PreparedStatement.class;
		StandInStatement handler = new StandInStatement();
		handler.derby = derby;
		handler.conn = conn;
		return (Statement) Proxy.newProxyInstance(StandInStatement.class.getClassLoader(), new Class[] { type }, handler);
	}

	public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
	{
		String name = m.getName();
		if (name.startsWith("execute"))
		{
			answered = false;
			if (a != null && a.length > 0 && a[0] instanceof String)
			{
				Object outcome = conn.run((String) a[0]);
				if (outcome instanceof String)
					a[0] = outcome;
				else
				{
					answered = true;
					result = outcome instanceof ResultSet ? (ResultSet) outcome : null;
					updateCount = result == null ? ((Integer) outcome).intValue() : -1;
					if (name.equals("executeQuery"))
						return result;
					if (name.equals("execute"))
						return Boolean.valueOf(result != null);
					if (name.equals("executeLargeUpdate"))
						return Long.valueOf(updateCount);
					return Integer.valueOf(updateCount);
				}
			}
		}
		if (answered && name.equals("getResultSet"))
			return result;
		if (answered && name.equals("getUpdateCount"))
			return Integer.valueOf(updateCount);
		if (answered && name.equals("getMoreResults"))
		{
			result = null;
			updateCount = -1;
			return Boolean.FALSE;
		}
		return StandInConnection.call(derby, m, a);
	}
}
