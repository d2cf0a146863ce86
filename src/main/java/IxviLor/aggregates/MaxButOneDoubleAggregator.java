package IxviLor.aggregates;

import COM.telvarel.aggregates.Aggregator;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.ResultSet;

/**
 * This aggregate returns the second largest value.
 * Duplicates of the largest value are counted as well.
 *
 */


public class MaxButOneDoubleAggregator implements Externalizable, Aggregator
{
	
	//Top value
	private Double topValue;

	//Second value
	private Double secondValue;


	/**
     * No-arg constructor, required by Externalizable. 
	 */
    public MaxButOneDoubleAggregator() { }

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
		double currentValue = addend.getDouble(1);
		// getDouble returns 0 for SQL NULL, so wasNull must be checked after the read, or NULL
		// rows would count as zero.
		if (addend.wasNull()) return;
        accumulate( new Double(currentValue) );
	}

	private void accumulate(Double currentValue) throws Throwable {
		// Null can't beat anything.
		if (currentValue == null) return;
		// A value strictly above the top pushes the old top down to second; with 5, 5 the second 5
		// lands in second, so duplicates of the maximum count, as the class comment says.
		if (topValue == null || currentValue > topValue) {
			secondValue = topValue;
			topValue = currentValue;
		}
		else {
			// The first value not above the top fills an empty second slot, even when it equals
			// the top.
			if (secondValue == null) {
				secondValue = currentValue;
			}
			else if (currentValue > secondValue)
				secondValue = currentValue;
		}
	}   
	/**
	 * Merge the results from a distributed computation.
	 */
	public void merge(Aggregator inputAggregator) throws Throwable {
		MaxButOneDoubleAggregator otherGuy = (MaxButOneDoubleAggregator) inputAggregator;
		// The other aggregator's top and second are fed in as ordinary values; nulls from an empty
		// side are skipped by the null check.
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
	public Aggregator newInstance() { return new MaxButOneDoubleAggregator(); }

	/**
	 * return the top value.
	 */
	public Double getTopValue() { return topValue; }

	/**
	 * return the second value.
	 */
	public Double getSecondValue() { return secondValue; }


	// Externalizable interface

	// WRITEEXTERNAL
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(topValue);
        out.writeObject(secondValue);
    }

	// READEXTERNAL
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        topValue = (Double) in.readObject();
        secondValue = (Double) in.readObject();
    }
}
