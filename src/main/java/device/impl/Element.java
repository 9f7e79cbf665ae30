/*
 * A tree node with a tag, string attributes and ordered children; getElements turns a child list
 * into an array.
 */
package device.impl;

import java.util.Hashtable;
import java.util.Vector;

/** A node of a keypad-skin file, read by UI.parseUI and UI.parseConf. */
public class Element {
	private String tag;
	private Hashtable<String, String> attrs = new Hashtable<String, String>();
	private Vector<Element> children = new Vector<Element>();

	public String getTag() {
		return tag;
	}

	public String getAttr(String name) {
		return attrs.get(name);
	}

	public Vector<Element> getChildren() {
		return children;
	}

	public static Element[] getElements(Vector<Element> children) {
		// Gives null, not an empty array, for a null or empty list, so callers must test for null.
		if (children == null || children.isEmpty()) {
			return null;
		}
		Element[] elements = new Element[children.size()];
		children.copyInto(elements);
		return elements;
	}
}
