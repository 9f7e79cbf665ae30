/*
 * Provides one shared sensor connection, created lazily by getInstance. The only state it keeps is
 * the listener passed to the two-argument setDataListener. The other members hold nothing: queries
 * return null or zero, and the remaining setters, removeDataListener and close do nothing.
 */
package device.impl;

import java.io.IOException;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;

public class SensorConnectionImpl implements SensorConnection {

	/**
	 * Package-private, so other classes in device.impl can read the listener directly.
	 */
	DataListener dataListener;

	/**
	 * Filled on the first getInstance call and returned unchanged afterwards.
	 */
	static SensorConnectionImpl instance;

	@Override
	public Channel getChannel(ChannelInfo channelInfo) {
		return null;
	}

	@Override
	public void setDataListener(DataListener listener, int bufferSize) {
		// Replaces any earlier listener; bufferSize is not kept.
		dataListener = listener;

	}

	/**
	 * Unlike the two-argument form, this overload stores nothing, not even the listener.
	 */
	@Override
	public void setDataListener(DataListener listener, int bufferSize, long bufferingPeriod,
			boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) {

	}

	@Override
	public Data[] getData(int bufferSize) throws IOException {
		return null;
	}

	@Override
	public Data[] getData(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded, boolean isUncertaintyIncluded,
			boolean isValidityIncluded) throws IOException {
		return null;
	}

	@Override
	public SensorInfo getSensorInfo() {
		return null;
	}

	@Override
	public int getState() {
		return 0;
	}

	@Override
	public void removeDataListener() {

	}

	@Override
	public int[] getErrorCodes() {
		return null;
	}

	@Override
	public String getErrorText(int errorCode) {
		return null;
	}

	public static SensorConnectionImpl getInstance() {
		if (instance == null) {
			instance = new SensorConnectionImpl();
		}
		return instance;
	}

	@Override
	public void close() throws IOException {

	}

}
