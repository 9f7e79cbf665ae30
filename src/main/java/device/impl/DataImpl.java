package device.impl;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;

public class DataImpl implements Data {
	ChannelInfoImpl cii = new ChannelInfoImpl();
	int[] ivs = new int[3];
	public ChannelInfo getChannelInfo() {
		return cii;
	}
	public double[] getDoubleValues() {
		return null;
	}
	
	public int[] getIntValues() {
		return ivs;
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
