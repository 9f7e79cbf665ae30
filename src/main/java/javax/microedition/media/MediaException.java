/*
 * Checked error for media failures, carrying the reason text.
 */
package javax.microedition.media;

public class MediaException extends Exception {
	public MediaException(String reason) {
		super(reason);
	}
}
