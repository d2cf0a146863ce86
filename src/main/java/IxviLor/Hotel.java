package IxviLor;

/**
 * A hotel of the Hotels table. NOHIGHSEASON lies below the months 0 to 11 of java.util.Calendar.
 */
public class Hotel
{
	/**
	 * This is the -1 that high_season_end holds when an insert leaves that column out.
	 */
	public static final short NOHIGHSEASON = -1;
}
