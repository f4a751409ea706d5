package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One element read by XmlHandler: its name, attributes (in document order), its id (the count of
 * start tags up to and including it, from 1) and the enclosing element (null for the root).
 */
public final class Tag {
	private String name;
	private int id;
	private Tag parent;
	private Vector names = new Vector();
	private Hashtable values = new Hashtable();

	Tag(String name, int id, Tag parent) {
		this.name = name;
		this.id = id;
		this.parent = parent;
	}

	final void addAttribute(String key, String value) {
		names.addElement(key);
		values.put(key, value);
	}

	public final String getName() {
		return name;
	}

	// The attribute names.
	public final Enumeration getAttributes() {
		return names.elements();
	}

	public final String getAttribute(String key) {
		return (String) values.get(key);
	}

	public final int getId() {
		return id;
	}

	public final Tag getParent() {
		return parent;
	}
}
