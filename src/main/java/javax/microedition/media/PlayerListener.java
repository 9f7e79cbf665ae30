/*
 * Callback receiving a player's events as a name plus event data.
 */
package javax.microedition.media;

public interface PlayerListener {
	public void playerUpdate(Player player, String event, Object eventData);
}
