package javax.microedition.sensor;

/**
 * Unit of a channel's values; it has no members.
 */
public class Unit {
}
