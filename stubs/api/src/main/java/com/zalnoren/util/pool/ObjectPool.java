package com.zalnoren.util.pool;

import java.util.Vector;

/**
 * Stand-in for the maker's API (com.zalnoren.util.pool): a pool of reusable objects made by an
 * ObjectCreator. It starts with initial objects and keeps at most max released ones; getObject
 * makes a new object when none is free.
 */
public class ObjectPool {

	private final ObjectCreator creator;
	private final Vector free;
	private final int max;

	public ObjectPool(ObjectCreator creator, int initial, int max, int increment) {
		this.creator = creator;
		this.max = max;
		free = new Vector(initial, increment);
		for (int i = 0; i < initial; i++) {
			try {
				free.addElement(creator.getInstance());
			} catch (Exception e) {
				break;
			}
		}
	}

	public Object getObject() throws Exception {
		synchronized (free) {
			if (!free.isEmpty()) {
				Object res = free.lastElement();
				free.removeElementAt(free.size() - 1);
				return res;
			}
		}
		return creator.getInstance();
	}

	public void releaseObject(Object obj) {
		synchronized (free) {
			if (free.size() < max) {
				free.addElement(obj);
			}
		}
	}
}
