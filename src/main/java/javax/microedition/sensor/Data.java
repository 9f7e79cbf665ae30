package javax.microedition.sensor;

/**
 * One channel's buffered readings, as doubles, ints or objects, with a timestamp, uncertainty and
 * validity for each index.
 */
public interface Data {
	public ChannelInfo getChannelInfo();

	public double[] getDoubleValues();

	public int[] getIntValues();

	public Object[] getObjectValues();

	public long getTimestamp(int index);

	public float getUncertainty(int index);

	public boolean isValid(int index);
}
