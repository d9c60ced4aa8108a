package com.zalnoren.mprm.admin.platform;

/**
 * Interface which represents the transformation rule during the matching operation.
 */
public interface TransformRule {
	/**
	 * Returns the property name which should be parsed.
	 * @return the property name which should be parsed
	 */
	public String getPropertyName();
	
	/**
	 * Returns the LDAP condition which should be true so the rule is applied
	 * @return the LDAP condition which should be true so the rule is applied
	 */
	public String getLDAPCondition();
	
	/**
	 * Returns the new property value which should be parsed.
	 * @return the new property value which should be parsed
	 */
	public String getPropertyValue();
}
