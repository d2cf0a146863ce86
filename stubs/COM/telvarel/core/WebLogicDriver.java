/*
 * Stand-in (stubs/): the client driver; see StandInDriver.
 * It registers itself when loaded.
 */
package COM.telvarel.core;

public class WebLogicDriver extends StandInDriver
{
	static
	{
		register(new WebLogicDriver());
	}

	public WebLogicDriver()
	{
		super("jdbc:telvarel:weblogic:", true);
	}
}
