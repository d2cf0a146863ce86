package IxviLor;

/**
 * A travelling group of the Groups table (class alias JGROUP).
 */
public class Group
{
}
