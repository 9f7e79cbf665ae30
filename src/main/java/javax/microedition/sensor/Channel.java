/*
 * Marker type for one measured channel of a sensor.
 */
package javax.microedition.sensor;

public interface Channel {
}
