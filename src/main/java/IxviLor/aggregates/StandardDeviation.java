/*
 * Collects each non-null DOUBLE from the first column of every row and computes their standard
 * deviation only when the result is asked for. getAggregator accepts only DOUBLE input and names
 * this same class as the aggregator. initialize must run before accumulate or merge, since it
 * creates the Vector; readExternal builds its own. Partial results combine by appending the other
 * instance's values, and serialization carries the raw values so a rebuilt instance can keep
 * merging.
 */
package IxviLor.aggregates;

import COM.telvarel.aggregates.AggregateDefinition;
import COM.telvarel.aggregates.Aggregator;
import COM.telvarel.database.Factory;
import COM.telvarel.types.TypeDescriptor;

import VisualNumerics.math.Statistics;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This aggregate uses an AggregateDefinition for dynamically loading itself.
 * It computes the standard deviation of DOUBLE values.
 *
 */
public class StandardDeviation implements Externalizable, Aggregator, AggregateDefinition
{

	/**
	 * Holds every accumulated value as a Double, in arrival order; it stays null until initialize
	 * or readExternal sets it.
	 */
	private Vector doubleVector;
	
	/*
	 * AggregateDefinition interface
	 */
	public TypeDescriptor getAggregator(TypeDescriptor inputType, StringBuffer aggregatorClassName) throws SQLException{

		// The class name is appended before the type check, so it is written even when the input
		// type is rejected.
		aggregatorClassName.append("IxviLor.aggregates.StandardDeviation");
		if (inputType.getJDBCTypeId() != Types.DOUBLE )
			return null;
		else 
			return Factory.getTypeFactory().
				 getTypeDescriptor("java.lang.Double", true);
	}   

	/**
     * No-arg constructor, required by Externalizable. 
	 */
    public StandardDeviation() { }


	// Aggregator interface
    public void initialize() { 
		doubleVector = new Vector();
	}

	public void accumulate(ResultSet addend) throws Throwable {
		if (addend == null) return;
		double d = addend.getDouble(1);
		if (addend.wasNull()) {
			//skip over NULL values.
			// Cannot assume zero
		} else {
			doubleVector.addElement( new Double(d) );
		}
	}

	public void merge(Aggregator inputAggregator) throws Throwable {
		// The other instance's Vector is read directly and its elements are appended one by one,
		// so every value from both sides is kept: this instance's values first, then the other's.
		Vector otherVector = ((StandardDeviation)inputAggregator).getVector();
		Enumeration e = otherVector.elements();
		while ( e.hasMoreElements() ) {
			doubleVector.addElement( e.nextElement() );
		}
	}

	public Object getResult() { 
		//convert the input vector to an array of double

		double [] doubleArray = new double[doubleVector.size()];
		Enumeration e;
		int i = 0;
		e = doubleVector.elements();
		while ( e.hasMoreElements() ) {
			doubleArray[i++] = ((Double)e.nextElement()).doubleValue();
		}

		// The standard deviation is computed over the whole list each time this is called; no
		// running totals are kept.
		return new Double( Statistics.standardDeviation(doubleArray) );
	}

	public Aggregator newInstance() { return new StandardDeviation(); }

	public Vector getVector() { 
		return doubleVector;
	}

	// Externalizable interface
	// WRITEEXTERNAL
    public void writeExternal(ObjectOutput out) throws IOException 
	{
		// Only the doubleValue of each Double is saved.
		Enumeration e;
		// The stream layout is a count followed by that many doubles; values 1.0 and 2.5 write 2,
		// 1.0, 2.5, and readExternal must read them back in this same order.
		out.writeInt(doubleVector.size());
		e = doubleVector.elements();
		while ( e.hasMoreElements() ) {
			out.writeDouble(  ((Double)e.nextElement()).doubleValue() );
		}
	}

	// READEXTERNAL
    public void readExternal(ObjectInput in) throws IOException
	{
		int size;
		size = in.readInt();
		doubleVector = new Vector(size);
		while (size-- > 0) {
			doubleVector.addElement(new Double(in.readDouble()));
		}
	}
}
