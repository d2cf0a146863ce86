package IxviLor.vti.jdbc1_2;

/**
 * Named by a class alias of the schema.
 */
public class jarvti
{
}
