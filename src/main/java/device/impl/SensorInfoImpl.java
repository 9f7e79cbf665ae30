package device.impl;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.SensorInfo;

/**
 * Answers every sensor query with fixed values: unavailable, no push support, zero connection type
 * and buffer size, and null for all text, URL and property lookups.
 */
public class SensorInfoImpl implements SensorInfo {

	@Override
	public ChannelInfo[] getChannelInfos() {
		// A new three-slot array on each call, with every slot null.
		return new ChannelInfo[3];
	}

	@Override
	public int getConnectionType() {
		return 0;
	}

	@Override
	public String getContextType() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public int getMaxBufferSize() {
		return 0;
	}

	@Override
	public String getModel() {
		return null;
	}

	@Override
	public Object getProperty(String name) {
		return null;
	}

	@Override
	public String[] getPropertyNames() {
		return null;
	}

	@Override
	public String getQuantity() {
		return null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public boolean isAvailabilityPushSupported() {
		return false;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public boolean isConditionPushSupported() {
		return false;
	}

}
