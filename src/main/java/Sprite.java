/**
 * Raw image bytes and header values, where -1 and null mark unset fields.
 */
final class Sprite {

	byte[] pixels = null;
    byte[] palette = null;
    byte[] mask = null;
    byte typeByte = -1;
    byte modeByte = -1;
    byte formatByte = -1;
    int index = -1;
    short width = -1;
    short height = -1;
}
