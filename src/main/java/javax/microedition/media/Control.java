/*
 * Marker type for the controls a player returns by type name.
 */
package javax.microedition.media;

public interface Control {
}
