package javax.microedition.sensor;

/**
 * Stores a channel's smallest and largest measurable values and the resolution between them.
 */
public class MeasurementRange {
	private double smallestValue;
	private double largestValue;
	private double resolution;

	public MeasurementRange(double smallestValue, double largestValue, double resolution) {
		this.smallestValue = smallestValue;
		this.largestValue = largestValue;
		this.resolution = resolution;
	}
}
