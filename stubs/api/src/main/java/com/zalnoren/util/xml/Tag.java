package com.zalnoren.util.xml;

import java.util.Enumeration;

/**
 * Stand-in for the maker's API (com.zalnoren.util.xml): one element of a parsed XML document,
 * with its attributes, its text and its child elements.
 */
public interface Tag {

	public String getName();

	/**
	 * @return the number of child elements
	 */
	public int size();

	public Tag getTagAt(int index);

	/**
	 * @return the attribute's value, or null if the element has no such attribute
	 */
	public String getAttribute(String name);

	/**
	 * @return the names of the element's attributes
	 */
	public Enumeration getAttributeNames();

	/**
	 * @return the line of the document the element starts on, -1 if unknown
	 */
	public int getLine();

	/**
	 * @return the element's text without surrounding white space, or null if there is none
	 */
	public String getContent();

	/**
	 * @return the text of child number pos if that child is named name, else null
	 */
	public String getContent(int pos, String name);
}
