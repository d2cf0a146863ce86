/*
 * Stand-in (stubs/) for an applet viewer, which no registry serves for Java 17. It does the host's
 * part and no more: it gives the applet its parameters, shows it in a window, calls init() and
 * start(), and stop() when the window closes.
 *   java appletviewer.AppletViewer <applet class> [name=value ...]
 */
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

public class AppletViewer implements AppletStub
{
	private Hashtable parameters;

	public static void main(String[] args) throws Exception
	{
		Hashtable parameters = new Hashtable();
		for (int i = 1; i < args.length; i++)
			parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		show((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance(), parameters);
	}

	/**
	 * Shows the applet in a window of its own, started; closing the window stops it.
	 */
	public static Frame show(final Applet applet, Hashtable parameters)
	{
		AppletViewer viewer = new AppletViewer();
		viewer.parameters = parameters;
		applet.setStub(viewer);
		final Frame frame = new Frame(applet.getClass().getName());
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				frame.dispose();
			}
		});
		applet.init();
		applet.start();
		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	public String getParameter(String name)
	{
		return (String) parameters.get(name);
	}

	/**
	 * Always true in this stub, unlike a real applet viewer, where the applet becomes inactive
	 * before stop().
	 */
	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return null;
	}

	public URL getCodeBase()
	{
		return null;
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}
