package IxviLor.serializabletypes;

import java.io.Serializable;

/**
 * Stored in a SERIALIZE(Person) column.
 */
public class Person implements Serializable
{
}
