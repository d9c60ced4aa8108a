package com.zalnoren.mprm.admin.platform;

import java.util.Map;

/**
 * Each property may be associated to an plug-in to use for property comparison.
 * This plug-in gets specialized for the given property by providing a set of attributes.
 * <p>
 * The plug-ins are registered trough out the <code>com.zalnoren.mprm.admin.plugin.matching.Matcher</code> OSGi interface.
 * The plug-in registered with name <code>universe</code> SHALL be used for parsing all attributes whose type is an access enumeration of some kind.
 * Within the access enumeration there are hierarchical rules.
 * The framework SHALL force the notion to enable more attributes for the definition of the matching plug-in:
 * it associates application specific nodes to the enumeration levels
   for each property, providing softer matching for the application specific values of the given property.
 * <p>
 * The application developer got the freedom to restrict the set
   of possible values of the property and to define the levels of the resulting type.
 * The objects implementing this interface are not transferable.
 */
public interface MatchingRule {
	/**
	 * Returns the associated property.
	 * @return the associated property 
	 */
	 public String getPropertyName();
	
	/**
	 * Returns the name of the used plug-in. This name  MUST match the name of a registered matcher service with specified property.
	 * @return the name of the used plug-in
	 */
	 public String getMatcherName();
	 
	 /**
	  * Returns the parameter of the used plug-in. The method returns collection of two-element string arrays.
	  * First element of the array identifies the name of the attribute. Second element identifies the value of the attribute.
	  * @return the attributes of the rule
	  */
	public Map getMatchingRuleAttributes();
}
