/*
 * Stand-in (stubs/): the embedded driver; see StandInDriver.
 * It registers itself when loaded.
 */
package COM.telvarel.core;

public class JDBCDriver extends StandInDriver
{
	static
	{
		register(new JDBCDriver());
	}

	public JDBCDriver()
	{
		super("jdbc:telvarel:", false);
	}
}
