package com.zalnoren.util.string;

/**
 * Stand-in for the maker's API (com.zalnoren.util.string): a growable character buffer.
 */
public class CharBuffer {

	private final StringBuffer buffer = new StringBuffer();

	public CharBuffer append(String str) {
		buffer.append(str);
		return this;
	}

	public String toString() {
		return buffer.toString();
	}
}
