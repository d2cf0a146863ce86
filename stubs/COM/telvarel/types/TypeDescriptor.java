/*
 * Stand-in (stubs/) for the engine's type descriptor: a JDBC type id, the SQL type Derby spells
 * for it, and whether it takes NULL. Any Java class not listed here is an object column's type.
 */
package COM.telvarel.types;

import java.sql.Types;
import java.util.Hashtable;

public class TypeDescriptor
{
	private static Hashtable javaTypes = new Hashtable();

	static
	{
		add("java.lang.String", Types.VARCHAR, "VARCHAR(32672)");
		add("int java.lang.Integer", Types.INTEGER, "INTEGER");
		add("short java.lang.Short", Types.SMALLINT, "SMALLINT");
		add("long java.lang.Long", Types.BIGINT, "BIGINT");
		add("double java.lang.Double", Types.DOUBLE, "DOUBLE");
		add("boolean java.lang.Boolean", Types.BOOLEAN, "BOOLEAN");
		add("java.math.BigDecimal", Types.DECIMAL, "DECIMAL(31,6)");
		add("java.sql.Date", Types.DATE, "DATE");
		add("java.sql.Time", Types.TIME, "TIME");
		add("java.sql.Timestamp", Types.TIMESTAMP, "TIMESTAMP");
	}

	private int jdbcTypeId;
	private String sqlTypeName;
	private boolean nullable;

	public TypeDescriptor(int jdbcTypeId, String sqlTypeName, boolean nullable)
	{
		this.jdbcTypeId = jdbcTypeId;
		this.sqlTypeName = sqlTypeName;
		this.nullable = nullable;
	}

	private static void add(String classNames, int jdbcTypeId, String sqlTypeName)
	{
		String[] names = classNames.split(" ");
		for (int i = 0; i < names.length; i++)
			javaTypes.put(names[i], new TypeDescriptor(jdbcTypeId, sqlTypeName, true));
	}

	public static TypeDescriptor forJavaClass(String className, boolean nullable)
	{
		TypeDescriptor known = (TypeDescriptor) javaTypes.get(className);
		if (known == null)
			return new TypeDescriptor(Types.JAVA_OBJECT, "STANDIN.JOBJECT", nullable);
		return new TypeDescriptor(known.jdbcTypeId, known.sqlTypeName, nullable);
	}

	public int getJDBCTypeId()
	{
		return jdbcTypeId;
	}

	public String getSQLTypeName()
	{
		return sqlTypeName;
	}
}
