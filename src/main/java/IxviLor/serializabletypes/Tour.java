package IxviLor.serializabletypes;

import java.io.Serializable;

/**
 * A group's customized tour, stored in CustomizedTours. The levels are the tour_level values of
 * Hotels and Groups.
 */
public class Tour implements Serializable
{
	public static final short ECONOMYTOURLEVEL = 1;
	public static final short STANDARDTOURLEVEL = 2;
	public static final short FIRSTCLASSTOURLEVEL = 3;

	/**
	 * The CustomizedTours triggers copy this value into that table's getTotalCost column, so
	 * queries can filter on the cost.
	 */
	private double totalCost;

	public Tour(double totalCost)
	{
		this.totalCost = totalCost;
	}

	public double getTotalCost()
	{
		return totalCost;
	}
}
