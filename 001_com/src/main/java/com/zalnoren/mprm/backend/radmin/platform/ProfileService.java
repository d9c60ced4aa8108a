package com.zalnoren.mprm.backend.radmin.platform;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.platform.ProfileInfo;
import com.zalnoren.mprm.data.platform.PropertyMatcher;
import com.zalnoren.mprm.data.platform.TransformRuleInfo;

import java.util.Map;

/**
 * PMI manager, creation of profiles, mapping, awareness for new profiles and update stepping
 * for already existing profiles for such (usually recomendation for corresponding PMI for given payload (BSN registration info)
 * Organized around one AD relations base (one search - all information and search step towards origin patches)
 * 
 * <br>ProfileAdministration API for a Java ME platform
 * @see com.zalnoren.mprm.admin.platform.Profile

 * <br>It is possible to perform the following actions:
 * <br>1. Add property's alias to the list of aliases corresponding to the given property. 
 * All future operations with an alias would work as operation with the corresponding property;
 * <br>2. Remove a property's alias from the list of aliases corresponding to the given property;
 * <br>3. Get all profiles stored in a ProfileManager;
 * <br>4. Access some certain value for a fixed property. All registered value's relations with the stored profiles can be 
 * obtained when using the corresponding methods of the Relation objects;
 * <br>5. Get all properties stored in a ProfileManager;
 * <br>6. Remove a value for a fixed property. All corresponding relations are removed too;
 * <br>7. Export all profiles and obtain an InputStream with the obtained (serialized)  profiles' information. 
 * The profiles' structure is platform dependent but in general contains all relations for all profiles;
 * <br>8. Import (as profiles) data from some InputStream containing data obtained by previous call to exportData(). All 
 * previously existing profiles are removed;
 * <br>9. Match profiles against the given properties. The resulting profiles' set is obtained in such a way that each profile 
 * relation with the given properties to match is taken into account;
 * <br>10. Show a specific amount of profiles for the given properties sorted in descending order by ratio. Relations with the 
 * given properties are taken as for Match action. This operation is used for getting the specific amount of profiles closest to 
 * the given properties. This prevents always obtaining all profiles matching the given properties - only a subset of the most 
 * closely matching ones is obtained.
 *
 */
public interface ProfileService {
	
	/**
	 * TODO - external platform capabilities...
	 */
	public static final String PROFILE_CAP = "Profile Capabilities";
	
	/**
	 * String constant - used as topic and property name for event information about perform platform extensions function.
	 * The event property equivalent via, KEY, PAYLOAD for next listener 
	 * (generic? - unified for both agents).
	 * @see com.zalnoren.mprm.backend.platform.EventMonitor
	 */
	public static final String PROFILE_EVENT = "mprm.platform.event";
	
	/**
	 * String constant - used as MatcherInfo name
	 * 
	 * @see com.zalnoren.mprm.data.platform.MatcherInfo
	 * @see #setMatchingRule(String, String, Map)
	 */
	public static final String NAME = "mprm.matcher.name";
	
	/**
	 * String constant - used as MatcherInfo description
	 * @see com.zalnoren.mprm.data.platform.MatcherInfo
	 * @see #setMatchingRule(String, String, Map)
	 */
	public static final String DESCRIPTION = "mprm.matcher.description";	
	
//General

	/**
	 * Adds new profile.
	 * The same profile could not be added. If the profile name is the same with some other profile from the repository 
	 * the input one will be refused and an exception 	will be thrown.
	 * <br>Possible relations - all pairs:
	 *    Key = e.g. "cellID", Value = NSTRING at least (=> String[])
	 * <br>Possible profiles: see, available properties values using #getPropertyValues(String)
	 *       cellID=275:23698316, objectUID=Aether, deviceUID=Aether, e.g. Ratio = .5
	 * 
	 * Right now strongly platform dependent!
	 * Improvements
	 *  - value ratio's support, also via hidden aliases in properties (if needed, mapping to the unique properties name).
	 *  - profiles copying via copying relations. Also outer properties bound to them (e.g. AD / CL - bound to deviceUID).
	 *  - property relations snapshots on copied profiles (!). 
	 *  - split of addProfile: part - strongly tight to the platform, part - related to the unified UI.
	 * @param profile a valid profile.
	 * @param relations the set of profile's relations
	 * Each profile contains one ore more relations
	 * Each relation is implemented as a Map entry. 
	 * It is a pair of String key and String[] value.
	 * Represents specific property and the list of corresponding values.
	 * @throws ManagementException in case of using existing profile name or any internal errors
	 * @see java.util.List
	 * 
	 * @see com.zalnoren.mprm.data.Enumerator
	 * @see #updateProfile(String, Map)
	 */
	public void addProfile(String profile, Map relations) throws ManagementException;
	
	/**
	 * Updates a profile. 
	 * All old property relations for given property are removed before adding new ones.
	 * In fact, addProfile(String,Map) can be used with the same result.
	 * The only additional functionality is removing all old property relations
	 * Platform dependent - see (synch.) methods removeProperty(), addPropertyRelation(Profile, Properties)...
	 * @param profile a valid profile.
	 * @param relations the set of profile's relations
	 * @throws ManagementException in case of non-existing profile
	 * @see #addProfile(String, Map)
	 */
	public void updateProfile(String profile, Map relations) throws ManagementException;
	
	/**
	 * Removes a stored profile from a repository.
	 * @param profile the name of the stored profile
	 * @throws NullPointerException if profile equals to null
	 * @throws ManagementException in case of non-existing profile or any internal errors
	 * @see #listProfiles()
	 */
	public void removeProfile(String profile) throws ManagementException;

	/**
	 * Removes all profiles stored in a repository.
	 * @throws ManagementException in case of any internal errors
	 * @see #listProfiles()
	 */
	public void removeAllProfiles() throws ManagementException;

	/**
	 * Gets the fixed stored profile.
	 * @param name the name of the stored profile
	 * @return a fixed stored profile
	 * NULL: nothing found!
	 * @throws NullPointerException if properties are null
	 * @throws ManagementException in case of not existing profile or any internal errors
	 * @see #listProfiles()
	 * 
	 * @see com.zalnoren.mprm.data.platform.ProfileInfo
	 */
	
	public ProfileInfo getProfile(String name) throws ManagementException;
		
	/**
	 * Gets all profiles stored in a repository.
	 * @return an iterator which contains profile names
	 * @throws ManagementException in case of any internal errors
	 * 
	 * @see com.zalnoren.mprm.data.Enumerator
	 */
	public Enumerator listProfiles() throws ManagementException;

	/**
	 * Gets all the stored profiles ordered by the ratio.
	 * Matching profiles are retrieved from a profile repository and obtained ordered by the ratio.
	 * If the profile has relations with some of the given property value the ratio would be increased. 
	 * The amount of increasing depends on the priority of the value.
	 * @param matcherName the name of the matcher to be used.
	 * apps of the same type (for issue related to the same indicator payload): 
	 *   	cellID=275:23698316, objectUID=Aether, deviceUID=Aether, Ratio = .5 consider
	 *      cellID=275:23698316, deviceUID=Aether, and to consider the same for objectUID ="*"? 
	 * @return the matching profiles ordered by descending ratio (highest ratio first)
	 * NULL: nothing found!
	 * @throws ManagementException in case of some internal errors.
	 * @see com.zalnoren.mprm.data.Enumerator
	 * 
	 * @see com.zalnoren.mprm.data.platform.MatcherResultInfo
	 */
	public Enumerator listMatchingProfiles(String matcherName) 
		throws ManagementException;

// Relations
	
	/**
	 * Adds new profile and new value relation when relation with this value is not found or adds new ratio value to the list of values by the key
	 * The same profile value relation could not be added. If the profile name is the same with some other profile from the repository 
	 * the input one will be refused and an exception 	will be thrown.
	 * <br>Possible relations - all pairs:
	 *    Key = e.g. "cellID", NVALUE = e.g. {275:23698316}
	 * <br>Possible profiles: see, available properties values using #getPropertyValues(String)
	 *       cellID=275:23698316, objectUID=Aether, deviceUID=Aether, e.g. Ratio = .5
	 *       
	 * <br>SRC value's and profiles relation ID (single relation!) - 
	 *     preferable NULL, but supports single and grouped values substitution amoung filtering fields / parameters 
	 *     This way SRC hotspot IDs are bound to the related topology and the AN ID is not required anymore. 
	 * 
	 * 
	 * @param value the property value (e.g. NSTRING, maybe single or grouped, eventually supporting special symbols)
	 * @param profile a new or existing profile.
	 * @param ratio the value's (immanent) ratio
	 * @throws ManagementException in case of using existing profile name or any internal errors
	 * @see #getPropertyValues(String) 
	 */
	public void addPropertyRelation(String profile, String property, String value, float ratio) throws ManagementException;

	/**
	 * Retrieves all the profiles that have relation with the given property value as well as the corresponding with them ratios also 
	 * taking into consideration the value priority.
	 * The fixed property is obtained from a ProfileManager by its name. The values stored for the corresponding property are obtained
	 *  and all stored profiles which have relation with the found values are obtained.
	 * Each obtained profile has the following values:
	 * Key - the profile name, Value - the relation ratio 
	 * @param profile the name of the profile
	 * @param property the fixed property stored in a PR
	 * Possible relations - all pairs:
	 *    Key = e.g. "cellID", Value = PSTRING (=> String[])
	 * <br>Possible profiles: see, available properties values using #getPropertyValues(String)
	 *       cellID=275:23698316, objectUID=Aether, deviceUID=Aether, e.g. Ratio = .5
	 *       
	 * @return a map of pairs <profile name, the corresponding relation ratio>.
	 * NULL: nothing found!
	 * @throws ManagementException in case of unknown property's name or any internal errors
	 */
	public Map getPropertyRelations(String profile, String property) throws ManagementException;

	/**
	 * Gets all the properties stored in a repository.
	 * @return the list of all stored properties
	 * NULL: nothing found!
	 * @throws ManagementException in case of any internal errors.
	 */
	public String[] getProperties() throws ManagementException;

	/**
	 * Removes a property's value relation. As the result there is no obtained relation with the corresponding profile and the value.
	 * The corresponding property and profile are stored in a ProfileManager.
	 * An exception will be thrown when the corresponding property or profile is not found or no relation is found.
	 * @param property the name of the property as it is stored in a ProfileManager
	 * Possible relations - all pairs:
	 *    Key = e.g. "cellID", Value (e.g. a PSTRING=> String[])
	 * <br>Possible profiles: see, available properties values using #getPropertyValues(String)
	 *       Value = cellID=275:23698316, objectUID=Aether, deviceUID=Aether, e.g. Ratio = .5
	 * @param value the property value
	 * @param profile the name of the profile stored in a ProfileManager
	 * @throws ManagementException in case of unknown property or profile's name, not existing relation or any internal errors
	 */
	public void removePropertyRelation(String profile, String property, String value) throws ManagementException;

	/**
	 * Removes all fixed profile's relations with the all existing properties' values. As the result the profile 
	 * will have no relations with the properties' values stored in a ProfileManager.
	 * @param name the name of the profile stored in a ProfileManager
	 * @throws NullPointerException if name equals to null
	 * @throws ManagementException in case of unknown profile's name or any internal errors
	 */
	public void removePropertyRelations(String name) throws ManagementException;

	/**
	 * Removes all property's values relations with the all existing profiles.
	 * All values corresponding to the property are obtained
	 * and the relations with all profiles are removed for each obtained value.
	 * At the end the values corresponding to the property are removed too.  
	 * The operation is used when some property needs to be removed.
	 * @throws ManagementException in case of unknown property's name or any internal errors
	 */
	public void removePropertyRelations() throws ManagementException;
	
	/**
	 * Gets all the values stored for the fixed property.
	 * The property is got an all stored values which is corresponding to the property are obtained.
	 * @param prop the name of the fixed property 
	 * @return list of all stored values for the fixed property
	 * NULL: nothing found!
	 * @throws ManagementException in case of unknown Property name or any internal errors
	 * 
	 * @see #listProfiles()
	 * @see #getProperties()
	 */
	public String[] getPropertyValues(String prop) throws ManagementException;
	
	/**
	 * Removes the property. 
	 * The removal of the corresponding property means to remove all relations with values of this property.
	 * The values and the property are removed too.
	 * @param property - the name of the corresponding property
	 * @throws NullPointerException if name equals null
	 * @throws ManagementException in case any internal errors or not existing property 
	 */
	public void removeProperty(String property) throws ManagementException;

	/**
	 * Gets the IDs of all the available MatcherDescriptions.
	 * @return an Enumerator the elements of which are String-based profile IDs.
	 * @throws ManagementException - if any errors occur in the process of getting the profile IDs (e.g. the storage is not available, etc.)
	 */
	public Enumerator listMatcherInfos() throws ManagementException;
	
	/**
	 * Sets (updates) a matching rule (matcher description) with its given ID.
	 * The id (name) is NSTRING based value - e.g the constant NSTRING specific parameters.
	 * NOTE: it is necessary to be able to remove different rules
	 * (NOT by removing all previous rules and adding complete new rules set) 
	 * @param name the PR internal ID (name) of the matching rule to be added.
	 * @param description - the rule description
	 * @param properties - the matching rule properties
	 * "Impl." (!) Get some as name and description - e.g. adHocDemoEventRule, as description - "old Turkey theatre"
	 * Attributes (hashtable entries) - e.g. cellID: modificator percentage list of supported values  - 195:37134
	 * 
	 * @throws ManagementException - if any error occur (e.g. when a rule with the same id already exists)
	 */
	public void setMatchingRule(String name, String description, Map properties) 
		throws ManagementException;
	
	/**
	 * TODO - rethink and suggest better structure
	 * Gets the matching rule which ID is given as a parameter.
	 * @param name is the rule ID
	 * @return the matching rule
	 * NULL: nothing found!
	 * @throws ManagementException - if any error occur (e.g. when a rule with the same id already exists)
	 * @see #listMatchingRules() 
	 * 
	 * @see com.zalnoren.mprm.data.platform.PropertyMatcher
	 */
	public PropertyMatcher getMatchingRule(String name) throws ManagementException;

	/**
	 * Removes the matching rule which ID is given as a parameter.
	 * @param name the rule ID
	 * @throws NullPointerException if name equals to null
	 * @throws ManagementException  in case of not existing rule or any internal errors
	 * @see #listMatchingRules()
	 */
	public void removeMatchingRule(String name) throws ManagementException;
	
	/**
	 * Gets the matching rules that are stored in a repository.
	 * It will be more useful in the future to be able to get the rules by Property or Profile
	 * i.e. with one particular property / profile.
	 * @return an Enumerator, the elements of which are PropertyMatcher objects
	 * @throws ManagementException in case of any internal errors
	 * @see #getMatchingRule(String)
	 * 
	 * @see com.zalnoren.mprm.data.Enumerator
	 */
	public Enumerator listMatchingRules() throws ManagementException;
	
// Aliases

	/**
	 * Adds a property's alias to already existing alias list. 
	 * If the property's alias is the same as some other property or alias the input one will be refused and an exception 
	 * will be thrown.
	 * @param property the name of the fixed property as it is stored in a ProfileManager
	 * @param alias the new property's alias.
	 * <br>Possible aliases: see, available properties or aliases using #getProperties()
	 *       cellID=275:23698316, objectUID=Aether, deviceUID=Aether, objectUID = * (ALL objects!)
	 * @throws NullPointerException if any input param is null.
	 * @throws ManagementException in case of an already existing alias or any internal error
	 * @see #removePropertyAlias(String, String)
	 */
	public void setPropertyAlias(String property, String alias) throws ManagementException;
	
	/**
	 * Gets all aliases related to a property as it is stored in a ProfileManager and returns them. If no alias was found or the property/alias itself is not found an empty array is returned.
	 * @param propertyName - the property (or alias) name to be looked for
	 * @return the values of all aliases related to the given property (or alias) or null if none are found.
	 * NULL: nothing found!
	 * @throws ManagementException - if any errors occur in the property check or alias retrieval process.
	 * @see #setPropertyAlias(String, String)
	 */
	public String[] getPropertyAliases(String propertyName) throws ManagementException;

	/**
	 * Removes a property's alias from the list of aliases corresponding to the property.
	 * @param property the name of the fixed property as it is stored in a ProfileManager
	 * @param alias the property's alias (represented as toList)
	 * Things must be transformed, currently impossible to remove - e.g. "KPI_IP" from alias - "cellID"
	 * @throws NullPointerException if any input param is null.
	 * @throws ManagementException if property does not exist; if alias does not exist; if property has no aliases; in case of any other internal errors.
	 * @see #setPropertyAlias(String, String)
	 */
	public void removePropertyAlias(String property, String alias) throws ManagementException;

	/**
	 * Adds a new transformation rule between the given input and output values and stores the rule to the profile databases.
	 * This rule grant possibility profiles to be recalculated easily and more efficiently when the certain properties are renamed.
	 * The implementation should chose by itself how to hold rules. It is possible to return null here if the implementation after addition keeps some application internal rule which represents the current one.
	 * If some input rule already exists in the database, the implementation has to chose in the way to always keep one (only most actual) rule of kind - fromValue -> actualToValue. For example - for
	 * known rule - KPI_123 -> CD-Device-123
	 * fromValue - CD-Device-123
	 * toValue - ATMOS-Station-5821
	 * the result after the second call should be not like CD-Device-123 -> ATMOS-Station-5821 and CD-Device-123 -> ATMOS-Station-5821, but the only rules is KPI_132 -> ATMOS-Station-5821
	 * @param targetProperty to be applied
	 * @param fromProfileName existing profile key (value to be replaced)
	 * @param toValue new profile key or null (replace with - constant RMTransform profile)
	 * @return the transform rule added. Can be null
	 * NULL: nothing found!
	 * @throws ManagementException - if any errors occur in the transformation or we failed to commit this to the database.
	 * @see #removeTransformRule(TransformRuleInfo)
	 */
	public TransformRuleInfo addTransformRule(String targetProperty, String fromProfileName, String toValue) throws ManagementException;
	
	/**
	 * Gets all transform rules stored in the managed data store
	 * @return transform rules
	 * NULL: nothing found!
	 * @throws ManagementException
	 */
	public TransformRuleInfo[] getTransformRules() throws ManagementException;
	
	/**
	 * Removes the given transform rule.
	 * NOTE: transformation rules should be optimized. The rule should only be removed (reverted) if it is not related with already transformed indicator information.
	 * @param rule to be removed
	 * @throws ManagementException - if not existing rule or any errors occur
	 * @see #addTransformRule(String, String, String)
	 */
	public void removeTransformRule(TransformRuleInfo rule) throws ManagementException;
}
