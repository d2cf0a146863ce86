/*
 * Runs an applet that lets a user type a SQL statement, run it over JDBC and see the formatted
 * results and elapsed time. start builds the AWT layout through jbInit, which then loads the
 * driver and opens the connection from the DBConnectionURL parameter. The button handler uses that
 * shared connection, creating and closing a Statement on each click. stop detaches the button
 * listener and closes the connection. Failures are routed through handleException, which shows SQL
 * errors in the result area and sends other errors to the console.
 */
package IxviLor.applets;

import COM.telvarel.util.JDBCDisplayUtil;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class ClientApplet extends Applet {

	/**
	 * When true, getParameter reads system properties instead of applet parameters; nothing in
	 * this class sets it to true.
	 */
	boolean isStandalone = false;
	/**
	 * Query output is printed through thePrintStream into this buffer, which is reset before each
	 * query and copied into resultTextArea afterwards.
	 */
	ByteArrayOutputStream aByteOutStream = new ByteArrayOutputStream();
	PrintStream thePrintStream = new PrintStream(aByteOutStream);
	/**
	 * Lets paint draw the loading message only once.
	 */
	private boolean firstTime = true;
	
	Panel northPanel = new Panel();
	Button button1 = new Button();
	Panel centerPanel = new Panel();
	TextArea queryTextArea = new TextArea();

	TextArea resultTextArea = new TextArea();
	Panel southPanel = new Panel();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	BorderLayout borderLayout4 = new BorderLayout();
	TextField statusField = new TextField();

	/**
	  *Get a parameter value
	  */
	 public String getParameter(String key, String def) {
	  // Standalone mode looks up a system property; otherwise the applet parameter is used,
	  // falling back to def when it is absent.
	  return isStandalone ? System.getProperty(key, def) :
	   (getParameter(key) != null ? getParameter(key) : def);
	 }

	 /**
	   *Construct the applet
	   */
	 public ClientApplet() {
	 }
	 /**
	   *Initialize the applet
	   */
	 public void start() {
			this.setFont(new Font("Courier", Font.PLAIN, 16));
			repaint();
			try {
				// Exceptions from layout setup are only printed; connection failures are caught
				// inside jbInit and shown in the result area.
				jbInit();
			 }
			 catch(Exception e) {
				e.printStackTrace();
			 }
	 }


		// The Cloudscape connection
		Connection conn;
	 
		// The statement 
		Statement stmt;

  /**
    *Component initialization
    */
	private void jbInit() throws Exception  {
		int sizeX = 600;
		int sizeY = 427;

		this.setSize(new Dimension(sizeX, sizeY));
		
		statusField.setBackground(Color.gray);
		southPanel.setLayout(borderLayout4);
		northPanel.setLayout(borderLayout3);
		northPanel.setBackground(Color.white);
		button1.setLabel("Execute Statement");
		button1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				button1_actionPerformed(e);
			}
		});
		centerPanel.setLayout(borderLayout2);
		this.setLayout(borderLayout1);
		this.add(northPanel, BorderLayout.NORTH);
		northPanel.add(button1, BorderLayout.WEST);
		this.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(queryTextArea, BorderLayout.CENTER);
		centerPanel.add(resultTextArea, BorderLayout.SOUTH);
		this.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(statusField, BorderLayout.NORTH);

		statusField.setEditable(false);
				// Catching here keeps the built layout on screen even when the driver or
				// connection fails.
				try{
				  connectToCloudscape();
				}
				catch ( Throwable ex ) {
					handleException( ex );
				}

	}

		// Load up the driver, and connect to the Cloudscape database
	private void connectToCloudscape() throws Exception {
		resultTextArea.setText("Loading Client JDBC Driver ...\n");

		// Load the Client side driver
		Class.forName("COM.telvarel.core.WebLogicDriver").newInstance();
		
		resultTextArea.append("Connecting to Cloudscape...\n");

		String DBConnectionURL = getParameter("DBConnectionURL");
		resultTextArea.append("DBConnectionURL is " + DBConnectionURL);
      	// Without a URL no connection is attempted and conn stays null, so a later click fails in
      	// createStatement and is reported through handleException.
      	if (DBConnectionURL == null)
      	{
      	    resultTextArea.append( "ERROR: No Connection URL passed in for connecting Cloudscape...\n");
			resultTextArea.append( "ERROR: Aborting...");
       	    return;
      	}

		// Connect to the database
		conn = DriverManager.getConnection(DBConnectionURL);

		if (conn != null) {
			resultTextArea.append( "Successfully Connected to Cloudscape...\n\n" );
			resultTextArea.append( "Click on <Execute Statement> button to run the query...");
			// If successful, preset a sample query
			queryTextArea.setText("SELECT city.getLocation().toString() FROM Cities WHERE city.getName() = 'San Francisco'");
		}
		else resultTextArea.append( "ERROR: Failed to connect to Cloudscape...\n");
	}


	/**
	  *Get Applet information
	  */
	 public String getAppletInfo() {
	  return "ClientApplet";
	 }
	 /**
	   *Get parameter info
	   */
	 public String[][] getParameterInfo() {
	  return null;
	 }

	public void stop() {
		try {
			// The button's listener goes, as the next start adds it again.
			ActionListener[] listeners = button1.getActionListeners();
			for (int i = 0; i < listeners.length; i++)
				button1.removeActionListener(listeners[i]);
			// close our instance state
			if (conn != null) conn.close();
		}
		catch (Throwable ex) {
			handleException( ex );
		}
	}

	public void paint(Graphics g) {
		 // The repaint call schedules another paint after the message, and clearing firstTime
		 // stops this block from running again.
		 if (firstTime) {
		 	g.drawString("Loading Client Applet.... and connecting to Cloudscape",10,200);
		 	this.repaint();
			firstTime = false;

		 }
	 }

	/**
	  *Main method
	  */
	public static void main(String[] args) {
		Applet applet = new ClientApplet();
		applet.setVisible(true);
		applet.init();
	}

	/**
	 * The elapsed time covers creating the statement, executing it and formatting its results, in
	 * wall-clock milliseconds.
	 */
	void button1_actionPerformed(ActionEvent e) {
			try{
				resultTextArea.setText("Sending Statement to Cloudscape...\n");
				long startTime = System.currentTimeMillis();
				// A new statement is made for each click; it is closed when it is done with, or
				// after a failure.
				stmt = conn.createStatement();
			    stmt.execute(queryTextArea.getText());
			    resultTextArea.append("Processing results...\n");
			    // Clearing the shared buffer keeps output from earlier statements out of this
			    // result.
			    aByteOutStream.reset();
	    		JDBCDisplayUtil.DisplayResults(thePrintStream, stmt, conn);
	    		thePrintStream.flush();

			    // setText replaces the progress messages with the formatted results.
			    resultTextArea.setText(aByteOutStream.toString());
				stmt.close();
				long endTime = System.currentTimeMillis();
				statusField.setText("Elapsed Time: " + (endTime - startTime) + " msecs");
				// Selecting the query text lets the user type over it for the next statement.
				queryTextArea.selectAll();
			}
			catch(Throwable ex) {
				handleException(ex);
				try {
					// Close errors here are ignored so the original error message stays on screen.
					if (stmt != null) stmt.close();
				}
				catch (SQLException se) {}
			}

	}

	void handleException(Throwable ex)
	{
		// SQL errors get their whole chain shown in the result area; anything else only gets a
		// short notice there, with details on the console.
		if (ex instanceof SQLException)
			printSQLError( (SQLException) ex );
		else {
			resultTextArea.setText("Got Non SQL Exception, see Java Console for details!");
			printError( ex );
		}
	}

    /*
     * print any SQL errors found in the chain
     */
	void printSQLError( SQLException ex )
	{
		resultTextArea.setText("");
		resultTextArea.append( "SQLException thrown:\n");

		 // Follows getNextException so each linked SQL error is listed, not just the first.
		 for (; ex != null; ex = ex.getNextException())
		 {
			  resultTextArea.append("\n");
        	  resultTextArea.append("*** Exception: \n");
			  resultTextArea.append(ex.toString() + "\n");
		  } 
	}

	void printError( Throwable ex )
	{
		System.out.println("");
        System.out.print("*** Exception: ");
        System.out.println(ex.toString());
        ex.printStackTrace();
	}

}
