package com.zalnoren.util.pool;

/**
 * Stand-in for the maker's API (com.zalnoren.util.pool): makes the objects of an ObjectPool.
 */
public interface ObjectCreator {

	public Object getInstance() throws Exception;
}
