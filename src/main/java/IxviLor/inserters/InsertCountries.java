package IxviLor.inserters;

/**
 * Named by a class alias of the schema.
 */
public class InsertCountries
{
}
