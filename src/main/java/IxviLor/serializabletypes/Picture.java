package IxviLor.serializabletypes;

import java.io.Serializable;

/**
 * Stored in a SERIALIZE(Picture) column.
 */
public class Picture implements Serializable
{
}
