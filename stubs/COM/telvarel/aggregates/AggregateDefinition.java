/*
 * Stand-in (stubs/) for the engine's user aggregate definition: named by CREATE AGGREGATE, it
 * gets the input type and writes the aggregator's class name into the buffer, or returns null to
 * refuse the type.
 */
package COM.telvarel.aggregates;

import COM.telvarel.types.TypeDescriptor;

import java.sql.SQLException;

public interface AggregateDefinition
{
	public TypeDescriptor getAggregator(TypeDescriptor inputType, StringBuffer aggregatorClassName) throws SQLException;
}
