package IxviLor.serializabletypes;

import java.io.Serializable;

/**
 * Stored in a SERIALIZE(HotelStay) column.
 */
public class HotelStay implements Serializable
{
}
