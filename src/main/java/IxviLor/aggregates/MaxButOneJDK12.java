package IxviLor.aggregates;

import COM.telvarel.aggregates.AggregateDefinition;
import COM.telvarel.aggregates.Aggregator;
import COM.telvarel.types.TypeDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.ResultSet;

/**
 * This aggregate class uses an AggregateDefinition for dynamically loading itself.
 *
 */


public class MaxButOneJDK12 implements Externalizable, Aggregator, AggregateDefinition
{
	
	//Top value
	private Object topValue;

	//Second value
	private Object secondValue;


	/**
     * No-arg constructor, required by Externalizable. 
	 */
    public MaxButOneJDK12() { }

	// AggegateDefinition interface
	public TypeDescriptor getAggregator(TypeDescriptor inputType, StringBuffer aggregatorClassName) {
		// This class names itself as its own aggregator and accepts any input type, with the
		// result typed like the input.
		aggregatorClassName.append("IxviLor.aggregates.MaxButOneJDK12");
		return inputType;
    }

	// Aggregator interface

	/**
	 * Initialize the aggregator.
	 */
    public void initialize() { 
    }
    
	/**
	 * Accumulate another row into the result.
	 */

	public void accumulate(ResultSet addend) throws Throwable {
		// The cast happens before the null check; a null reference casts without error, and
		// non-Comparable column values throw ClassCastException.
		Comparable currentValue = (Comparable) addend.getObject(1);
		if (addend.wasNull()) return;
        accumulate( currentValue );
	}

	private void accumulate(Object cv) throws Throwable {
		// Null can't beat anything.
		if (cv == null) return;
		Comparable currentValue = (Comparable)(cv);
		// Values are ordered with compareTo, so all inputs must be mutually comparable; a strictly
		// larger value pushes the old top down, and ties with the top go to second.
		if (topValue == null || currentValue.compareTo(topValue) > 0) {
			secondValue = topValue;
			topValue = currentValue;
		}
		else {
			if (secondValue == null || currentValue.compareTo(secondValue) > 0)
				secondValue = currentValue;
		}
	}   
	/**
	 * Merge the results from a distributed computation.
	 */
	public void merge(Aggregator inputAggregator) throws Throwable {
		MaxButOneJDK12 otherGuy = (MaxButOneJDK12) inputAggregator;
		// Feeding the other side's top and second through accumulate keeps the same tie and null
		// rules as for rows.
		accumulate( otherGuy.getTopValue() );
		accumulate( otherGuy.getSecondValue() );
	}

	/**
	 * Get the result.
	 */
	public Object getResult() { return secondValue; }

	/**
	 * Return a new instance so the caller can have a fresh working copy.
	 */
	public Aggregator newInstance() { return new MaxButOneJDK12(); }

	/**
	 * return the top value.
	 */
	public Object getTopValue() { return topValue; }

	/**
	 * return the second value.
	 */
	public Object getSecondValue() { return secondValue; }
	
	// Externalizable interface

	// WRITEEXTERNAL
    public void writeExternal(ObjectOutput out) throws IOException {
        // writeObject stores nulls as well, so an aggregator with fewer than two values
        // round-trips unchanged.
        out.writeObject(topValue);
        out.writeObject(secondValue);
    }

	// READEXTERNAL
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        topValue = in.readObject();
        secondValue = in.readObject();
    }
}
