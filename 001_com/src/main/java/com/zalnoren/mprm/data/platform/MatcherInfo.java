package com.zalnoren.mprm.data.platform;

import com.zalnoren.mprm.admin.platform.MatcherDescription;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * A class containing all the necessary data for the 
 * {@link com.zalnoren.mprm.admin.platform.ProfileManager#setMatchingRule(
 * com.zalnoren.mprm.admin.platform.MatcherDescription)} method.
 */
public class MatcherInfo implements Externalizable, MatcherDescription {
	
	/**
	 * The name ID of the matcher.
	 */
	private String name;

	/**
	 * The matcher description (String).
	 */
	private String description;
	
	/**
	 * A map containing all the added attribute descriptions and their IDs.
	 */
	private Map attributeDescriptions;
	
	public MatcherInfo() {
	}		

	public MatcherInfo(String name, String description, Map attributeDescriptions) {
		this.name = name;
		this.description = description;
		// The map is kept by reference, so later changes by the caller show in this matcher.
		this.attributeDescriptions = attributeDescriptions;
	}

	/**
	 * @see com.zalnoren.util.io.Externalizable#writeObject(java.io.OutputStream)
	 */
	public void writeObject(OutputStream os) throws IOException {
		// This order must match readObject. A null attribute map is written as the -1 marker.
		StringStreamer.writeString(os, name);
		StringStreamer.writeString(os, description);		
		ExternalizableMap.writeMap(os, attributeDescriptions);
	}

	/**
	 * @see com.zalnoren.util.io.Externalizable#readObject(java.io.InputStream)
	 */
	public void readObject(InputStream in) throws IOException {
		name = StringStreamer.readString(in);
		description = StringStreamer.readString(in);		
		// Passing null makes readMap create a fresh map. A map written as null is replaced by an
		// empty Hashtable, so after readObject the attribute map is never null.
		attributeDescriptions = ExternalizableMap.readMap(in, null);
		// The next is a sign for some misconception ...
		if (attributeDescriptions == null) {
			attributeDescriptions = new Hashtable(5);
		}
	}
	
	/**
	 * @see MatcherDescription#getMatcherName()
	 */
	public String getMatcherName() {
		return name;
	}

	/**
	 * @see MatcherDescription#getMatcherDescription()
	 */
	public String getMatcherDescription() {
		return description;
	}

	/**
	 * @see MatcherDescription#getAttributesDescription()
	 */
	public Map getAttributesDescription() {
		return attributeDescriptions;
	}
	
	public String toString() {
		return "MatcherInfo: Name = '" + name + "', Description = '" + description 
			+ "', AttributeDescriptions = '" + attributeDescriptions;
	}
}
