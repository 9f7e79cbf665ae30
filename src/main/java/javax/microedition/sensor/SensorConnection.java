package javax.microedition.sensor;

import java.io.IOException;

/**
 * Connection to one sensor. Data is either pulled with getData or pushed to a listener, each with
 * a buffer size and optionally a buffering period and per-reading extras. Errors come as codes
 * with text.
 */
public interface SensorConnection {
	public Channel getChannel(ChannelInfo channelInfo);

	public void setDataListener(DataListener listener, int bufferSize);

	public void setDataListener(DataListener listener, int bufferSize, long bufferingPeriod,
			boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded);

	public Data[] getData(int bufferSize) throws IOException;

	public Data[] getData(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded,
			boolean isUncertaintyIncluded, boolean isValidityIncluded) throws IOException;

	public SensorInfo getSensorInfo();

	public int getState();

	public void removeDataListener();

	public int[] getErrorCodes();

	public String getErrorText(int errorCode);

	public void close() throws IOException;
}
