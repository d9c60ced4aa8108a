package com.zalnoren.util.io;

/**
 * Stand-in for the maker's API (com.zalnoren.util.io): an object that can be called remotely.
 * Only the methods of the interfaces it names can be called.
 */
public interface Remote {

	public Class[] remoteInterfaces();
}
