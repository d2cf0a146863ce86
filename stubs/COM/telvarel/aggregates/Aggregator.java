/*
 * Stand-in (stubs/) for the engine's user aggregator: initialized once, given each row, asked for
 * the result.
 */
package COM.telvarel.aggregates;

import java.sql.ResultSet;

public interface Aggregator
{
	public void initialize();

	public void accumulate(ResultSet addend) throws Throwable;

	public Object getResult();
}
