package device.impl;

import javax.microedition.media.control.VolumeControl;

/**
 * Answers volume queries with fixed values: level 0 and never muted. setLevel returns 0, and
 * setMute changes nothing.
 */
public class VolumeControlImpl implements VolumeControl {

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public boolean isMuted() {
		return false;
	}

	@Override
	public int setLevel(int level) {
		return 0;
	}

	@Override
	public void setMute(boolean mute) {
		
	}

}
