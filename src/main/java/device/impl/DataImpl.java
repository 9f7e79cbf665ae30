/*
 * A stub JSR-256 Data with a fixed ChannelInfoImpl and a three-element int array. Every other
 * getter returns null, 0 or false.
 */
package device.impl;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;

public class DataImpl implements Data {
	ChannelInfoImpl channelInfo = new ChannelInfoImpl();
	int[] intValues = new int[3];
	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}
	public double[] getDoubleValues() {
		return null;
	}
	
	public int[] getIntValues() {
		// Returns the field itself, so changes made through the returned array stay in this
		// object.
		return intValues;
	}
	
	public Object[] getObjectValues() {
		return null;
	}
	public long getTimestamp(int index) {
		return 0;
	}
	public float getUncertainty(int index) {
		return 0;
	}
	public boolean isValid(int index) {
		return false;
	}
}
