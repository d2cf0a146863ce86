/*
 * Stand-in (stubs/) for the statistics library the aggregates use: hands on to Apache
 * commons-math3. The standard deviation is the sample one (n - 1 in the divisor).
 */
package VisualNumerics.math;

import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

public class Statistics
{
	public static double standardDeviation(double[] x)
	{
		return new StandardDeviation().evaluate(x);
	}
}
