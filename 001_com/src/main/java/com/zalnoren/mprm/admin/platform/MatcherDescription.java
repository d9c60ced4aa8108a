package com.zalnoren.mprm.admin.platform;

import java.util.Map;

/**
 * This interface is utilized by the client to retrieve the description of the matcher plug-in.
 */
public interface MatcherDescription {
	/**
	 * Returns the name of a matching plug-in.
	 * @return the name of a matching plug-in
	 */
	public String getMatcherName();
	
	/**
	 * Returns description of a matching plug-in.
	 * @return description of a matching plug-in
	 */
	public String getMatcherDescription();
	
	/**
	 * Returns description of each attribute supported by the specified matching plug-in. The returned collections contains a two-element array of strings.
	 * First element of the array identifies the name of the attribute. Second element identifies the type of the attribute
	 * (float, strings or a class name which implements the {@link com.zalnoren.mprm.admin.plugin.matching.Universe} interface).
	 * @return a collection of two-element string arrays
	 */
	public Map getAttributesDescription();
}
