/*
 * A stub JSR-256 ChannelInfo. Only the name and a one-entry range array hold values; every other
 * getter returns 0 or null.
 */
package device.impl;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.Unit;

public class ChannelInfoImpl implements ChannelInfo {
	MeasurementRange[] measurementRanges = new MeasurementRange[1];
	String name;
	public float getAccuracy() {
		return 0;
	}
	public int getDataType() {
		return 0;
	}
	public MeasurementRange[] getMeasurementRanges() {
		// Each call puts a new (1, 1, 1) range into the same array and returns that array.
		measurementRanges[0] = new MeasurementRange(1, 1, 1);
		return measurementRanges;
	}
	public String getName() {
		return name;
	}
	public int getScale() {
		return 0;
	}
	public Unit getUnit() {
		return null;
	}
}
