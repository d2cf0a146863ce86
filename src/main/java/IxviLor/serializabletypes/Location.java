package IxviLor.serializabletypes;

import java.io.Serializable;

/**
 * Where a city lies, as text.
 */
public class Location implements Serializable
{
	private String description;

	public Location(String description)
	{
		this.description = description;
	}

	/**
	 * Returns the stored text unchanged, so getLocation().toString() in SQL yields text such as
	 * San Francisco, US.
	 */
	public String toString()
	{
		return description;
	}
}
