package com.zalnoren.util.xml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the maker's API (com.zalnoren.util.xml): the Tag that XMLParser builds, which also
 * knows the line of the document it starts on.
 */
public class TagClass implements Tag {

	private final String name;
	private final Hashtable attributes;
	private final int line;
	private final Vector children = new Vector();
	private String content;

	TagClass(String name, Hashtable attributes, int line) {
		this.name = name;
		this.attributes = attributes;
		this.line = line;
	}

	void add(TagClass child) {
		children.addElement(child);
	}

	void setContent(String text) {
		text = text.trim();
		content = text.length() == 0 ? null : text;
	}

	public String getName() {
		return name;
	}

	public int size() {
		return children.size();
	}

	public TagClass getTagAt(int index) {
		return (TagClass) children.elementAt(index);
	}

	public String getAttribute(String attrName) {
		return (String) attributes.get(attrName);
	}

	public Enumeration getAttributeNames() {
		return attributes.keys();
	}

	public String getContent() {
		return content;
	}

	public String getContent(int pos, String childName) {
		if (pos < 0 || pos >= children.size() || !getTagAt(pos).getName().equals(childName)) {
			return null;
		}
		return getTagAt(pos).getContent();
	}

	public int getLine() {
		return line;
	}
}
