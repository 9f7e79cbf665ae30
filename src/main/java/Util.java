/*
 * Opens a bundled asset through the device's Android activity after dropping one leading slash or
 * backslash.
 */
import device.impl.Device;

import java.io.IOException;
import java.io.InputStream;

public class Util {

	public static InputStream getResourceAsStream(String filename) throws IOException {
		if(filename.charAt(0) == '/' || filename.charAt(0) == '\\') {
			filename = filename.substring(1);
		}
		return Device.getInstance().getActivity().getAssets().open(filename);
	}
}
