package com.zalnoren.util.xml;

/**
 * Stand-in for the maker's API (com.zalnoren.util.xml): told of each element XMLParser reads.
 * An IllegalArgumentException thrown here stops the parse and reaches the parser's caller.
 */
public interface ExTagListener {

	/**
	 * Called when the element's start tag is read: its attributes are known, its children not.
	 */
	public void startTag(Tag tag) throws IllegalArgumentException;

	/**
	 * Called when the element's end tag is read, with its whole subtree and its text.
	 */
	public void endTag(Tag tag) throws IllegalArgumentException;
}
