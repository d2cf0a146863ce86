/*
 * Stand-in (stubs/): the engine's other client driver; see StandInDriver.
 * It registers itself when loaded.
 */
package COM.telvarel.core;

public class RemoteDriver extends StandInDriver
{
	static
	{
		register(new RemoteDriver());
	}

	public RemoteDriver()
	{
		super("jdbc:telvarel:remote:", true);
	}
}
