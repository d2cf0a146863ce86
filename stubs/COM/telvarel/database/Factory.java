/*
 * Stand-in (stubs/) for the engine's factory: only its type factory, which describes a Java class
 * as the SQL type Derby uses for it.
 */
package COM.telvarel.database;

import COM.telvarel.types.TypeDescriptor;

public class Factory
{
	public static Factory getTypeFactory()
	{
		return new Factory();
	}

	public TypeDescriptor getTypeDescriptor(String javaClassName, boolean nullable)
	{
		return TypeDescriptor.forJavaClass(javaClassName, nullable);
	}
}
