package IxviLor.serializabletypes;

/**
 * A member of a group, stored in a SERIALIZE(Person) column.
 */
public class Child extends Person
{
}
