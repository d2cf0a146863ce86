/*
 * Stand-in (stubs/): the Derby functions STANDIN.J_<type>(object, path) through which translated
 * SQL calls the methods and reads the public fields of objects stored in SERIALIZE columns. A
 * path is a chain such as .getLocation().toString() or ->orig_airport; the function's type
 * follows the Java type the chain ends in.
 */
package COM.telvarel.core;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObjectCalls
{
	/** Each function: its type suffix, its SQL result type, its Java method here. */
	static final String[][] FUNCTIONS = {
		{ "VARCHAR", "VARCHAR(32672)", "toVarchar" },
		{ "INTEGER", "INTEGER", "toInteger" },
		{ "BIGINT", "BIGINT", "toBigint" },
		{ "DOUBLE", "DOUBLE", "toDouble" },
		{ "BOOLEAN", "BOOLEAN", "toBoolean" },
		{ "OBJECT", "STANDIN.JOBJECT", "toObject" } };

	private static final Pattern STEP = Pattern.compile("\\.(\\w+)\\(\\)|->(\\w+)");

	/** The Java type a path ends in, starting from class c. */
	static Class resultType(Class c, String path) throws Exception
	{
		Matcher m = STEP.matcher(path);
		while (m.find())
			c = m.group(1) != null ? c.getMethod(m.group(1), new Class[0]).getReturnType() : c.getField(m.group(2)).getType();
		return c;
	}

	/** The type suffix of the function that returns values of Java type c. */
	static String functionType(Class c)
	{
		if (c == int.class || c == short.class || c == byte.class || c == Integer.class || c == Short.class || c == Byte.class)
			return "INTEGER";
		if (c == long.class || c == Long.class)
			return "BIGINT";
		if (c.isPrimitive() && c != boolean.class && c != char.class || Number.class.isAssignableFrom(c))
			return "DOUBLE";
		if (c == boolean.class || c == Boolean.class)
			return "BOOLEAN";
		if (c != String.class && Serializable.class.isAssignableFrom(c))
			return "OBJECT";
		return "VARCHAR";
	}

	static Object call(Object o, String path) throws Exception
	{
		Matcher m = STEP.matcher(path);
		while (o != null && m.find())
			o = m.group(1) != null ? o.getClass().getMethod(m.group(1), new Class[0]).invoke(o, new Object[0]) : o.getClass().getField(m.group(2)).get(o);
		return o;
	}

	public static String toVarchar(Serializable o, String path) throws Exception
	{
		Object v = call(o, path);
		return v == null ? null : v.toString();
	}

	public static Integer toInteger(Serializable o, String path) throws Exception
	{
		Number v = (Number) call(o, path);
		return v == null ? null : Integer.valueOf(v.intValue());
	}

	public static Long toBigint(Serializable o, String path) throws Exception
	{
		Number v = (Number) call(o, path);
		return v == null ? null : Long.valueOf(v.longValue());
	}

	public static Double toDouble(Serializable o, String path) throws Exception
	{
		Number v = (Number) call(o, path);
		return v == null ? null : Double.valueOf(v.doubleValue());
	}

	public static Boolean toBoolean(Serializable o, String path) throws Exception
	{
		return (Boolean) call(o, path);
	}

	public static Serializable toObject(Serializable o, String path) throws Exception
	{
		return (Serializable) call(o, path);
	}
}
