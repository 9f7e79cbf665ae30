package javax.microedition.rms;

/**
 * Checked error for record store failures, also carrying I/O errors as text.
 */
public class RecordStoreException extends Exception {
	public RecordStoreException(String message) {
		super(message);
	}
}
