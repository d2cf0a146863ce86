package IxviLor.aggregates;

import COM.telvarel.aggregates.AggregateDefinition;
import COM.telvarel.types.TypeDescriptor;

import java.sql.Types;

/**
 * This aggregate returns the second largest value.
 * Duplicates of the largest value are counted as well.
 *
 */
public class MaxButOneDef implements AggregateDefinition {

	/*
	 * AggregateDefinition interface
	 */

	public TypeDescriptor getAggregator(TypeDescriptor inputType, StringBuffer aggregatorClassName) {
        // The JDBC type id picks the aggregator class; only INTEGER and DOUBLE inputs are
        // accepted.
		switch (inputType.getJDBCTypeId())
		{
		case Types.INTEGER:		aggregatorClassName.append("IxviLor.aggregates.MaxButOneIntegerAggregator"); break;
		case Types.DOUBLE:		aggregatorClassName.append("IxviLor.aggregates.MaxButOneDoubleAggregator"); break;
		// Returning null leaves the class name buffer untouched and rejects any other input type.
		default:				return null;
		}
		// The result type equals the input type, so the second largest keeps the column's type.
		return inputType;
	}
}
