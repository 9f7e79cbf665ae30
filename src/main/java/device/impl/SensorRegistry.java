package device.impl;

/**
 * Declares a public class with no fields or methods.
 */
public class SensorRegistry {
}
