package IxviLor.serializabletypes;

import java.io.Serializable;

/**
 * A journey from one airport to another, stored in FlightObjects.
 */
public class Flight implements Serializable
{
	/**
	 * These fields are public, so Java callers and SQL read them directly, as the tests do with
	 * dest_airport.
	 */
	public String orig_airport;
	public String dest_airport;
	private double totalDuration;

	public Flight(String orig_airport, String dest_airport, double totalDuration)
	{
		this.orig_airport = orig_airport;
		this.dest_airport = dest_airport;
		this.totalDuration = totalDuration;
	}

	/**
	 * Hours from the first departure to the last arrival.
	 */
	public double getTotalDuration()
	{
		return totalDuration;
	}
}
