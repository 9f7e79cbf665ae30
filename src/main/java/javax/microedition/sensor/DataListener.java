package javax.microedition.sensor;

/**
 * Callback receiving buffered sensor data, with a flag for lost data.
 */
public interface DataListener {
	public void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
