package com.zalnoren.mprm.net.impl.rpc;

import java.lang.reflect.Method;

/**
 * Represents the holder for an exported object.
 */
public class ExportedObjectInfo {
	/** Exported object. */
	private Object obj;

	/** Information about the class. */
	private ExportedClassInfo classInfo;

	/** Object id. */
	private int objectId;

	/** Whether the object must not be GCed. */
	private boolean gcTrack;

	/** How many times the device has been given a reference to this object. */
	private int hostRefs;

	/**
	 * Constructs an ExportedObjectInfo object representing an exported object.
	 * 
	 * @param obj
	 *            The exported object.
	 * @param classInfo
	 *            Exported class information.
	 * @param objectId
	 *            Object id.
	 * @param gcTrack
	 *            Whether the object must not be GCed.
	 */
	public ExportedObjectInfo(Object obj, ExportedClassInfo classInfo,
			int objectId, boolean gcTrack) {
		this.obj = obj;
		this.classInfo = classInfo;
		this.objectId = objectId;
		// gcTrack is fixed at construction; only hostRefs changes later.
		this.gcTrack = gcTrack;
	}

	/**
	 * Get all of the methods for this object.
	 * 
	 * @return The methods for this object.
	 * 
	 * @see ExportedClassInfo#getMethods().
	 */
	public Method[] getMethods() {
		return classInfo.getMethods();
	}
	
	/**
	 * Get the specified method.
	 * 
	 * @param methodCode
	 *            The code of the method.
	 * 
	 * @return The method.
	 */
	public Method getMethod(int methodCode) {
		return classInfo.getMethod(methodCode);
	}

	/**
	 * Gets the object.
	 * 
	 * @return The exported object.
	 */
	public Object getObject() {
		return obj;
	}

	/**
	 * Gets the object's id.
	 * 
	 * @return The object's id.
	 */
	public int getObjectId() {
		return objectId;
	}

	/**
	 * Gets the exported class information.
	 * 
	 * @return The exported class information.
	 */
	public ExportedClassInfo getClassInfo() {
		return classInfo;
	}

	/**
	 * Should this object be tracked by the GC.
	 * 
	 * @return Whether the object must not be GCed.
	 */
	public boolean gcTrack() {
		return gcTrack;
	}

	/**
	 * Mark that the given device has obtained a reference to this object.
	 */
	public void incRef() {
		// hostRefs starts at 0 and is not synchronized, so concurrent incRef and decRef calls need
		// outside locking.
		++hostRefs;
	}

	/**
	 * Mark that a device has freed up a reference for this object.
	 * 
	 * @return Whether this object is not referenced by any other device.
	 */
	public boolean decRef() {
		// True only when the count reaches exactly 0; a decRef without a matching incRef goes
		// negative and returns false from then on.
		return --hostRefs == 0;
	}
}
