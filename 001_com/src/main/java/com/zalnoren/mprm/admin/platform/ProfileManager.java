package com.zalnoren.mprm.admin.platform;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Map;

/**
 * Defines the management service which is used for managing the profiles.
 * A property is any variable contained in the profile. 
 * The data model shows how a property is associated with the group for each profile it belongs. 
 * This association is enumerated and the groups are ordered inside the property.
 * The next data model represents the appropriateness of a group(G1) that is more general than a second group(G2) with respect to a property.
 * The opposite, G1 is more specific, means that this group brings some features of the property(G2) and may add some new.
 * Although, in second definition the property just means that G2 is aware of this property but it is possible that G1 does not know anything about this property 
 * and still to implement adequately G2's requirements.
 * <p>
 * The third definition is the most important and it describes the two groups from the access control view.
 * If the group G2, the most specific group for a property shares (running, available, running remotely, running in VM, not remotely accessible) 
 * and the platform offers a group inside the given property and shares (running, available, not remotely accessible) then the group shares the property only in the case when a separate application offers the other properties. 
 * For this multivalued data, defined separately, the group running from G2 is considered to ``match'' the property. 
 * If an application offers the following properties – (running, just started, running remotely, running remotely) and there is a management object *app* that wants to run in the VM and to be accessible remotely 
 * then such an management object is matching to the application.
 * <p>
 * However, the group manager also may define aliases to a given property. 
 * For instance, the group available may be described with the following values, ready, up, installed, etc. 
 * The number of aliases for the property is not limited and for adding, removing or listing the actual values for them there are a separate operations.
 * As mentioned early, a single property may have more than one value and the matching algorithm tries to find all matching groups for the matched property.
 * The algorithm involves an additional restriction that allows the definition to which level for the given property the property value describes to be returned.
 */
public interface ProfileManager {
	/**
	 * Indicates that profile has been updated.
	 * There are several properties that may be distributed with this event.
	 * <ul>
	 *   <li><code>profile.name</code> - the set of profiles to be updated represented by the matching operation.</li>
	 *   <li><code>profile.operation</code> - the adding, update or remove operations.</li>
	 * </ul>
	 * When an event of property update occurs, these properties may give further details about changes.
	 */
	public static final String PROFILE_EVENT = "mprm.platform.event";
	/**
	 * The profile capabilities, <code>HardwarePlatform.CPU, Profile Capabilities</code>.
	 * String.
	 */
	public static final String PROFILE_CAP = "Profile Capabilities";
	/**
	 * The processor type property, <code>HardwarePlatform.CPU, Profile Capabilities</code>
	 * String.
	 */
	public static final String CPU = "HardwarePlatform.CPU";
	/**
	 * The java version property, <code>SoftwarePlatform.JavaPlatform, Profile Capabilities</code>.
	 * String.
	 */
	public static final String JVM_VERSION = "SoftwarePlatform.JavaPlatform";
	/**
	 * The OS version  property, <code>SoftwarePlatform.OS, Profile Capabilities</code>.
	 * String.
	 */
	public static final String OS_VERSION = "SoftwarePlatform.OSName";
	/**
	 * The framework version property, <code>SoftwarePlatform.OSGi, Profile Capabilities</code>.
	 * String.
	 */
	public static final String FW_VERSION = "SoftwarePlatform.OSGi.Framework";
	/**
	 * The OSGi specification version property, <code>SoftwarePlatform.JavaPlatform, Profile Capabilities</code>.
	 * String.
	 */
	public static final String OSGI_VERSION = "SoftwarePlatform.OSGi.Specification";
	/**
	* The languages property, <code>UserPreferences, Profile Capabilities</code>.
	* String.
	*/
	public static final String LANGUAGE = "Language";
	/**
	* The language country code property, <code>UserPreferences, Profile Capabilities</code>.
	* String.
	*/	
	public static final String COUNTRY = "Country";
	
	/**
	 * The required execution environment.
	 * String.
	 */
	public static final String EE_REQUIREMENT = "SoftwarePlatform.EE";
	
	/**
	 * Processor names in one fixed spelling each. The final modifier fixes only the array
	 * reference; any write to an element would be seen by every user of the interface.
	 */
	public static final String[] CPU_VALUES = {"68k", "ARM", "Alpha", "Ignite", "Mips", "PArisc", "PowerPC", "Sparc", "x86"};
	/**
	 * Operating system names in one fixed spelling each, with no space inside a name.
	 */
	public static final String[] OS_VALUES = {"AIX", "DigitalUnix", "FreeBSD", "HPUX", "IRIX", "Linux", "MacOS", "NetBSD", 
			"Netware", "OpenBSD", "OS2", "QNX", "Solaris", "SunOS", "VxWorks", "Windows95", "Windows98", "WindowsNT", 
			"WindowsCE", "Windows2000", "WindowsXP"};
	/**
	 * Rows have different lengths. The first element is the name an entry stands for, and the rest
	 * are alternative spellings of it. For example, "i686" maps to "x86". Code reading the rows
	 * must use each row's own length.
	 */
	public static final String[][] CPU_ALIASES = {{"Ignite", "psc1k"},
													{"PowerPC", "power", "ppc"}, 
													{"x86", "pentium", "i386", "i486", "i586", "i686"}};
	/**
	 * Same layout as CPU_ALIASES: the first element is the name, and the second is its spelling
	 * with a space or slash, such as "OS/2" for "OS2".
	 */
	public static final String[][] OS_ALIASES = {{"OS2", "OS/2"},
													{"Windows95", "Windows 95"},
													{"Windows98", "Windows 98"},
													{"WindowsNT", "Windows NT"},
													{"WindowsCE", "Windows CE"},
													{"Windows2000", "Windows 2000"},
													{"WindowsXP", "Windows XP"}};
	
	/**
	 * Registers new platform profile.
	 * @param name the name that defines the profile
	 * @param capabilities the associated with this profile properties
	 * @return the registered profile
	 * @throws ManagementException
	 */
	public Profile addProfile(final java.lang.String name, final java.util.Map capabilities) throws ManagementException;

	/**
	 * Removes given profile from the registered platform profiles.
	 * @param name the name that defines the profile
	 * @throws ManagementException
	 */
	public void removeProfile(final java.lang.String name) throws ManagementException;
	
	/**
	 * Removes given profile from the registered platform profiles.
	 * @param profile the profile to remove
	 * @throws ManagementException
	 */
	public void removeProfile(final Profile profile)  throws ManagementException;
	
	/**
	 * Removes all registered profiles.
	 * @throws ManagementException
	 */
	public void removeAllProfiles()  throws ManagementException;
	
	/**
	 * Retrieves the profile which corresponds to the given name.
	 * @param name the profile name
	 * @return the profile
	 * @throws ManagementException
	 */
	public Profile getProfile(final java.lang.String name) throws ManagementException;
	
	/**
	 * The list returned by this method is listed by means of an Enumerator interface.
	 * @return list of the all registered profiles 
	 * @throws ManagementException
	 * @see Enumerator
	 */
	public Enumerator listProfiles() throws ManagementException;
	
	/**
	 * Returns collection which contains the list of all relations where the specified property takes the given value.
	 * Each element of the returned collection is two-element array of strings. First element of the array identifies
	 * the name of the profile. Second element of the array identifies the ratio of the relation.
	 * Please, refer to the description of the param rule parameter of the <code>addPropertyRelation</code>
	 * operation for explanation of the possible ratios values.
	 * @param propertyName the name of the property for which the relations are requested
	 * @param value the value of the property for which the relations are requested
	 * @return the list of the relations
	 * @throws ManagementException
	 * @see #addPropertyRelation(String, String, String, float)
	 */
	public Map getRelations(final java.lang.String propertyName, final String value) throws ManagementException;
	
	/**
	 * Returns the values of the specified property. The operation reflects the current state of the integrated information.
	 * The returned collection contains the names of all values of the specified property.
	 * @param name the name of the property
	 * @return the values of the property
	 * @throws ManagementException
	 */
	public String[] getPropertyValues(final String name) throws ManagementException;
	
	/**
	 * Returns the collection which contains all properties and their defaults values.
	 * @return collection of the property names and their default values.
	 */
	public Map getDefaultValues();
	
	/**
	 * Corrects the links between the management object and the profiles.
	 * A profile covers a set of management objects if the required capabilities may be met.
	 * The rule of the relation is given by ratio. Value of this
	 * parameter is between -1.0 and 1.0. Only the positive values
	 * declare relations. A value of -1.0 means "not applicable",
	 * and a value of 1.0 is a "perfect fit". If there is a third party, which has a non-resolvable 
	 * property, then the ratio should be 0.0. This ratio is utilized to simplify the selection of one profile among several matching profiles due to their priority.). 
	 * @param name the management object 
	 * @param property the property to match on
	 * @param profileName the name of the profile
	 * @param ratio the ratio of the relation
	 * @throws ManagementException
	 */
	public void addPropertyRelation(final java.lang.String name, final java.lang.String property, final java.lang.String profileName, final float ratio) throws ManagementException;
	
	/**
	 * Returns collection which contains all registered property names.
	 * The returned array contains the name of each registered property.
	 * @return names of the registered properties.
	 * @throws ManagementException
	 */
	public String[] getProperties()  throws ManagementException;
	
	/**
	 * Removes the relation between the name and the given property and its values.
	 * @param name the name of the management object
	 * @param property the name of the property
	 * @param value the value of the property
	 * @throws ManagementException
	 */
	public void removePropertyRelation(final java.lang.String name, final java.lang.String property, final java.lang.String value) throws ManagementException;

	/**
	 * Removes from the integrated information for the given property all stored profile relations.
	 * @param property the name of the property
	 * @throws ManagementException
	 */
	public void removePropertyRelations(final String property) throws ManagementException;
	
	/**
	 * Removes from the integrated information all stored profile relations.
	 * @throws ManagementException
	 */
	public void removePropertyRelations()  throws ManagementException;
	
	/**
	 * Removes the various stored matching rules. 
	 * Thereby the activation of this operation SHALL cause that all
	 * relation definitions for the given property are also removed.
	 * @param property the property
	 * @throws ManagementException
	 */
	public void removeProperty(final java.lang.String property) throws ManagementException;
	
	/**
	 * Sets the matching rule which MUST be used to compare the different property values during the matching.
	 * The matching plug-in identified by <code>matcherName</code> MUST be registered in the framework during the definition.
	 * @param property the property
	 * @param matcherName the name of the used matching plug-in
	 * @param ruleAttributes the attributes of the matching plug-in
 	 * @throws ManagementException
	 * @see MatchingRule#getMatchingRuleAttributes()
	 */
	public void setMatchingRule(final String property, final String matcherName, final Map ruleAttributes) throws ManagementException;
	
	/**
	 * Returns the default matching rule which is used to compare the non-existing property rules.	The default matching rules are used to compare 
	 * any property which does not have a matching rule which are created with the operation <code>setMatchingRule</code>. 
	 * The default matching rule MUST be used to compare String properties. Default matching plug-in uses a uniqueness comparator interface to compare its plain values.
	 * Two property values match if they are the same and do not match otherwise. The default matching rule of the application is possible to request if the property
	 * name is <code>null</code>.
	 * @param property the name of the property
	 * @return the matching rule
	 * @throws ManagementException
	 */
	public MatchingRule getDefaultMatchingRule(final java.lang.String property)  throws ManagementException;
	
	/**
	 * Removes a matching rule for a property.
	 * @param property the property
	 * @throws ManagementException
	 */
	public void removeMatchingRule(final java.lang.String property) throws ManagementException;
	
	/**
	 * Provides a collection of all property matching rules.
	 * The passed collection MUST contain all property matching rules.	
	 * @return list of the property matching rules
	 * @throws ManagementException
	 */
	public Enumerator listAllMatchingRules() throws ManagementException;

	/**
	 * Requests the specified property to be regarded as alias to another property during the matching with profiles.
	 * The alias property MUST be handled as the original one during the matching.
	 * For instance the property <code>OSGi.org.activeSince</code> is an alias of <code>com.sun.java.time</code>.
	 * This alternative name may be created with the following call: <code>setPropertyAlias("OSGi.org.activeSince", "com.sun.java.time")</code>.
	 * @param property the first name of the property
	 * @param alias the alternative name of the property
	 * @throws ManagementException
	 * @see #getPropertyValues(String)
	 */
	public void setPropertyAlias(final java.lang.String property, final java.lang.String alias) throws ManagementException;
	
	/**
	 * This method reverses the property and its alias.
	 * @param property the first name of the property
	 * @param alias the alternative name of the property
	 * @throws ManagementException
	 */
	public void removePropertyAlias(final java.lang.String property, final java.lang.String alias) throws ManagementException;
	
	/**
	 * This method will return the list of all alternate property names for a property.
	 * @param name the first name for which the alias have to be returned
	 * @return array of names of all aliases of the specified property
	 * @throws ManagementException
	 */
	public String[] getPropertyAliases(final java.lang.String name) throws ManagementException;
	
	/** 
	 * Requests the another group to be regarded as compatible with the given one.
	 * The type of the platform groups,
	 * the compatibility ratio between these and the other groups is given by ratio. 
	 * Value of ratio MUST be between 0.0 and 1.0.	A value of 1.0 
	 * means that these groups are equals and a value of 0.0 states
	 * that these groups are utterly different. The compatibility
	 * 	ratio between the other groups and the first one will be the same. 
	 * @param profileName the group from the compatibility
	 * @param otherName the other group of the compatibility
	 * @param ratio the compatibility ratio
 	 * @throws ManagementException
	 */
	public void setCompatible(final java.lang.String profileName, final java.lang.String otherName, final float ratio) throws ManagementException;

	/** 
	 * Removes the compatibility between the given groups. The input
	 * parameter must be the same that is used in operation.
	 * @param profileName the first group compatibility
	 * @param otherName the second group compatibility
 	 * @throws ManagementException
	 */
	public void voidCompatible(final java.lang.String profileName, final java.lang.String otherName) throws ManagementException;
	
	 /**
	  * Lists all compatible profiles for the given one.
	  * @param name the name of the profile
	  * @return list of the profiles, key of each element of the collection is the other compatible profile name and the value specifies the compatibility ration.
	  * @throws ManagementException
	  */
	 public Map listExplicitCompatibleProfiles(final java.lang.String name) throws ManagementException ;
	
	 /**
	  * Provides a collection with all available matchers.
	  * The elements of the returned collection implement the {@link MatcherDescription} interface.
	  * @return collection with all available matchers
	  * @throws ManagementException
	  */
	 public Enumerator listAvailableMatchers() throws ManagementException;
	
	 /**
	  * Defines a new transformation rule. The meaning of the rule is that all
	  * literals with value MUST be renamed to a given value. 
	  * Literal is an OSS matching term and it identifies any parsed expression from the UI.
	  * If a rule should be applied to a given literal is decided by an LDAP condition, which may contain variables that may be replaced with the corresponding property values.
	  * Example: let's define the transformation rules: <br>
	  * <code>
		  defineRule("x", "x > 2", "x_big"); <br>
		  defineRule("x", "x <= 2", "x_small"); <br>
		  defineRule("x", "x > 4", "x_very_big"); <br>
	 	</code>Let's try now to parse the following management object description:
	 	<br>	<code>"(&x>3)(!x=x_small)(|y>2(&z=5))x=min(x,3)"</code><br>
	 	During the exchange each expression is tokenized. When it appear as a new token x, it is checked by the $1st Rule (x > 2). It is true so the expression has to be passed to unified form - i.e. if another party is parsing the expression 'x_big' function has to be evaluated.<br>
	 	Same check is performed against the $2nd Rule (x <= 2) and here we get false value. So the expression has to be transformed to 'x_small'. <br>
	 	In the $3rd Rule we see that x > 4 is also true. This is input for more complex tree-like rules creation. There we may use as variable x_small. <br>
	 	This creates a possibility for a general rule: for example x_big > x_small and so on.
	  * @param property the property to be parsed
	  * @param ldapCondition the condition which should be true so the rule is applied
	  * @param newValue the value which is to be renamed if applied
	  * @return the stored rule
	  * @throws ManagementException
	 */
	public TransformRule defineRule(final java.lang.String property, final java.lang.String ldapCondition, final java.lang.String newValue) throws ManagementException;
	
	/**
	 * Provides a list of all transformation rules stored in the system. 
	 * The result is array of the instances of the {@link TransformRule} interface.
	 * @return array with all defined transformation rules
	 * @throws ManagementException
	 */
	public TransformRule[] getTransformRules() throws ManagementException;
	
	/**
	 * Deletes a transformation rule.
	 * @param rule the transformation rule to be removed
	 * @throws ManagementException
	 */
	public void removeTransformRule(final TransformRule rule) throws ManagementException;
}
