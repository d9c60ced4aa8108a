package com.zalnoren.mbs.services.db;

import com.zalnoren.util.io.Externalizable;

import java.io.IOException;

/**
 * Stand-in for the maker's API (com.zalnoren.mbs.services.db): the gateway's hierarchical store,
 * whose nodes are addressed by String[] paths. Value types: 12 byte[], 20 an Externalizable
 * object, 32 a node without a value.
 */
public interface DB {

	public boolean isPresent(String[] path) throws IOException;

	/**
	 * @return the names of the children of the node
	 */
	public String[] list(String[] path, byte mode) throws IOException;

	public int getType(String[] path) throws IOException;

	public Object getValue(String[] path) throws IOException;

	/**
	 * Reads the stored Externalizable value into the given object.
	 */
	public void getValue(String[] path, Externalizable target) throws IOException;

	public void setValue(String[] path, Object value, byte type) throws IOException;

	/**
	 * Removes the node with its whole subtree.
	 */
	public void delete(String[] path) throws IOException;
}
