package javax.microedition.sensor;

/**
 * Describes a sensor: its channels, connection and context type, model, quantity, URL,
 * availability, push support and named properties.
 */
public interface SensorInfo {
	public ChannelInfo[] getChannelInfos();

	public int getConnectionType();

	public String getContextType();

	public String getDescription();

	public int getMaxBufferSize();

	public String getModel();

	public Object getProperty(String name);

	public String[] getPropertyNames();

	public String getQuantity();

	public String getUrl();

	public boolean isAvailabilityPushSupported();

	public boolean isAvailable();

	public boolean isConditionPushSupported();
}
