/*
 * Control for muting a player and setting its volume level.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
	public void setMute(boolean mute);

	public boolean isMuted();

	public int setLevel(int level);

	public int getLevel();
}
