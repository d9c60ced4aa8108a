/*
 * STAND-IN: part of the stand-in management server (see StandInServer). It stands in for the management
 * server's platform profile repository (ProfileService): profiles and their property relations, aliases,
 * matching rules and transform rules are kept in memory, and matching profiles are computed from them.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.backend.radmin.platform.ProfileService;
import com.zalnoren.mprm.backend.softrepository.DottedVersionPolicy;
import com.zalnoren.mprm.backend.softrepository.VersionPolicy;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.platform.ExternalizableMap;
import com.zalnoren.mprm.data.platform.ExternalizableStringToListMap;
import com.zalnoren.mprm.data.platform.MatcherInfo;
import com.zalnoren.mprm.data.platform.MatcherResultInfo;
import com.zalnoren.mprm.data.platform.ProfileInfo;
import com.zalnoren.mprm.data.platform.PropertyMatcher;
import com.zalnoren.mprm.data.platform.TransformRuleInfo;
import com.zalnoren.mprm.util.filters.LDAP;
import com.zalnoren.mprm.util.jaxb.ListEnumerator;
import com.zalnoren.util.io.Remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The arguments are read as ProfileManager passes them: a relation is (property, value, profile, ratio), and a
 * profile's capabilities are its relations by property (ratio 1). The compatibility of a capabilities profile
 * with a requirement profile is the relation of the property "Profile Capabilities" with the requirement
 * profile as value. A profile matches another (more general) one when, for each property of the other, one of
 * its values matches one of the other's under the property's matching rule, after the transform rules.
 */
public class ProfileRepository implements ProfileService, Remote {
	/** The matchers: "equals" (the default; attribute ignoreCase) and "version" (at least the required version). */
	private static final MatcherInfo[] MATCHERS = {
			new MatcherInfo("equals", "The values are the same", Collections.singletonMap("ignoreCase", "boolean")),
			new MatcherInfo("version", "The value is a version at least as high as the required one", new Hashtable())};
	private static final VersionPolicy VERSIONS = new DottedVersionPolicy();

	/** Property to value to ratio, by profile. */
	private final Map profiles = new LinkedHashMap();
	/** Property by alias. */
	private final Map aliases = new LinkedHashMap();
	/** PropertyMatcher by property. */
	private final Map rules = new LinkedHashMap();
	private final List transformRules = new ArrayList();

	public Class[] remoteInterfaces() {
		return new Class[] {ProfileService.class};
	}

	public synchronized void addProfile(String profile, Map relations) throws ManagementException {
		if (profiles.containsKey(profile)) {
			throw new ManagementException("The profile already exists: " + profile);
		}
		profiles.put(profile, new LinkedHashMap());
		updateProfile(profile, relations);
	}

	/**
	 * The relations of each property given are replaced by its values; a property without values is removed.
	 */
	public synchronized void updateProfile(String profile, Map relations) throws ManagementException {
		Map properties = profile(profile);
		for (Iterator i = relations.entrySet().iterator(); i.hasNext();) {
			Map.Entry relation = (Map.Entry) i.next();
			String property = resolve((String) relation.getKey());
			properties.remove(property);
			Collection values = relation.getValue() instanceof String[]
					? Arrays.asList((String[]) relation.getValue()) : (Collection) relation.getValue();
			for (Iterator v = values == null ? null : values.iterator(); v != null && v.hasNext();) {
				values(properties, property).put(v.next(), new Float(1));
			}
		}
	}

	public synchronized void removeProfile(String profile) throws ManagementException {
		profile(profile);
		profiles.remove(profile);
	}

	public synchronized void removeAllProfiles() {
		profiles.clear();
	}

	public synchronized ProfileInfo getProfile(String name) {
		Map properties = (Map) profiles.get(name);
		if (properties == null) {
			return null;
		}
		Map capabilities = new ExternalizableStringToListMap();
		for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
			Map.Entry property = (Map.Entry) i.next();
			capabilities.put(property.getKey(), new ArrayList(((Map) property.getValue()).keySet()));
		}
		return new ProfileInfo(name, capabilities);
	}

	public synchronized Enumerator listProfiles() {
		return new ListEnumerator(new ArrayList(profiles.keySet()));
	}

	/**
	 * @param profileName the profile whose matching profiles are listed, highest ratio first
	 */
	public synchronized Enumerator listMatchingProfiles(String profileName) throws ManagementException {
		Map properties = profile(profileName);
		Map explicit = (Map) properties.get(PROFILE_CAP);
		List results = new ArrayList();
		for (Iterator i = profiles.entrySet().iterator(); i.hasNext();) {
			Map.Entry other = (Map.Entry) i.next();
			Float ratio = explicit == null ? null : (Float) explicit.get(other.getKey());
			float match = ratio != null ? ratio.floatValue() : other.getKey().equals(profileName) ? 0
					: match(properties, (Map) other.getValue());
			if (match > 0) {
				results.add(new MatcherResultInfo((String) other.getKey(), match));
			}
		}
		Collections.sort(results, Collections.reverseOrder());
		return new ListEnumerator(results);
	}

	/**
	 * @param profile the profile that has the relation, created if it is new
	 */
	public synchronized void addPropertyRelation(String property, String value, String profile, float ratio) {
		if (!profiles.containsKey(profile)) {
			profiles.put(profile, new LinkedHashMap());
		}
		values((Map) profiles.get(profile), resolve(property)).put(value, new Float(ratio));
	}

	/**
	 * @return the ratio by profile of the relations of the property with the value
	 */
	public synchronized Map getPropertyRelations(String property, String value) {
		Map relations = new ExternalizableMap();
		for (Iterator i = profiles.entrySet().iterator(); i.hasNext();) {
			Map.Entry profile = (Map.Entry) i.next();
			Map values = (Map) ((Map) profile.getValue()).get(resolve(property));
			if (values != null && values.containsKey(value)) {
				relations.put(profile.getKey(), values.get(value));
			}
		}
		return relations;
	}

	public synchronized String[] getProperties() {
		Set properties = new TreeSet();
		for (Iterator i = profiles.values().iterator(); i.hasNext();) {
			properties.addAll(((Map) i.next()).keySet());
		}
		return (String[]) properties.toArray(new String[properties.size()]);
	}

	public synchronized void removePropertyRelation(String property, String value, String profile)
			throws ManagementException {
		Map values = (Map) profile(profile).get(resolve(property));
		if (values == null || values.remove(value) == null) {
			throw new ManagementException("No relation of " + property + '=' + value + " with the profile " + profile);
		}
		if (values.isEmpty()) {
			profile(profile).remove(resolve(property));
		}
	}

	/**
	 * @param property the property whose relations with all profiles are removed
	 */
	public synchronized void removePropertyRelations(String property) {
		for (Iterator i = profiles.values().iterator(); i.hasNext();) {
			((Map) i.next()).remove(resolve(property));
		}
	}

	public synchronized void removePropertyRelations() {
		for (Iterator i = profiles.values().iterator(); i.hasNext();) {
			((Map) i.next()).clear();
		}
	}

	/**
	 * @return the values of the property in all profiles, or null if it has none
	 */
	public synchronized String[] getPropertyValues(String property) {
		Set values = new TreeSet();
		for (Iterator i = profiles.values().iterator(); i.hasNext();) {
			Map relations = (Map) ((Map) i.next()).get(resolve(property));
			if (relations != null) {
				values.addAll(relations.keySet());
			}
		}
		return values.isEmpty() ? null : (String[]) values.toArray(new String[values.size()]);
	}

	/**
	 * Removes the property's relations, its matching rule and its aliases.
	 */
	public synchronized void removeProperty(String property) throws ManagementException {
		String name = resolve(property);
		boolean known = Arrays.asList(getProperties()).contains(name) | rules.remove(name) != null
				| aliases.values().removeAll(Collections.singleton(name));
		if (!known) {
			throw new ManagementException("No such property: " + property);
		}
		removePropertyRelations(name);
	}

	public Enumerator listMatcherInfos() {
		return new ListEnumerator(Arrays.asList(MATCHERS));
	}

	/**
	 * @param property the property whose values the rule compares
	 * @param matcherName one of the matchers of listMatcherInfos
	 * @param attributes the matcher's attributes
	 */
	public synchronized void setMatchingRule(String property, String matcherName, Map attributes)
			throws ManagementException {
		matcher(matcherName);
		rules.put(resolve(property), new PropertyMatcher(resolve(property), matcherName, attributes));
	}

	/**
	 * @return the property's rule, or the default rule (matcher "equals")
	 */
	public synchronized PropertyMatcher getMatchingRule(String property) {
		PropertyMatcher rule = property == null ? null : (PropertyMatcher) rules.get(resolve(property));
		return rule != null ? rule : new PropertyMatcher(property, MATCHERS[0].getMatcherName(), new ExternalizableMap());
	}

	public synchronized void removeMatchingRule(String property) throws ManagementException {
		if (rules.remove(resolve(property)) == null) {
			throw new ManagementException("No matching rule for " + property);
		}
	}

	public synchronized Enumerator listMatchingRules() {
		return new ListEnumerator(new ArrayList(rules.values()));
	}

	public synchronized void setPropertyAlias(String property, String alias) throws ManagementException {
		if (aliases.containsKey(alias) || Arrays.asList(getProperties()).contains(alias) || alias.equals(property)) {
			throw new ManagementException("The name is already a property or an alias: " + alias);
		}
		aliases.put(alias, resolve(property));
	}

	public synchronized String[] getPropertyAliases(String propertyName) {
		List names = new ArrayList();
		for (Iterator i = aliases.entrySet().iterator(); i.hasNext();) {
			Map.Entry alias = (Map.Entry) i.next();
			if (alias.getValue().equals(resolve(propertyName))) {
				names.add(alias.getKey());
			}
		}
		return names.isEmpty() ? null : (String[]) names.toArray(new String[names.size()]);
	}

	public synchronized void removePropertyAlias(String property, String alias) throws ManagementException {
		if (!resolve(property).equals(aliases.get(alias))) {
			throw new ManagementException("No alias " + alias + " of " + property);
		}
		aliases.remove(alias);
	}

	/**
	 * A rule of the same property and condition is replaced.
	 *
	 * @param condition an LDAP filter on the property's value
	 */
	public synchronized TransformRuleInfo addTransformRule(String property, String condition, String value)
			throws ManagementException {
		LDAP.createFilter(condition);
		TransformRuleInfo rule = new TransformRuleInfo(resolve(property), condition, value);
		for (Iterator i = transformRules.iterator(); i.hasNext();) {
			TransformRuleInfo old = (TransformRuleInfo) i.next();
			if (old.getPropertyName().equals(rule.getPropertyName()) && old.getLDAPCondition().equals(condition)) {
				i.remove();
			}
		}
		transformRules.add(rule);
		return rule;
	}

	public synchronized TransformRuleInfo[] getTransformRules() {
		return (TransformRuleInfo[]) transformRules.toArray(new TransformRuleInfo[transformRules.size()]);
	}

	public synchronized void removeTransformRule(TransformRuleInfo rule) throws ManagementException {
		if (!transformRules.remove(rule)) {
			throw new ManagementException("No such transform rule: " + rule);
		}
	}

	/**
	 * How well the capabilities meet the requirements: the lowest product of the ratios of a capability and a
	 * requirement that match, over the required properties (1 without requirements, 0 if one isn't met). The
	 * compatibilities that the other profile declares are no requirements.
	 */
	private float match(Map capabilities, Map requirements) throws ManagementException {
		float ratio = 1;
		for (Iterator i = requirements.entrySet().iterator(); i.hasNext();) {
			Map.Entry requirement = (Map.Entry) i.next();
			String property = (String) requirement.getKey();
			Map values = (Map) capabilities.get(property);
			float best = PROFILE_CAP.equals(property) ? 1 : 0;
			for (Iterator r = ((Map) requirement.getValue()).entrySet().iterator(); r.hasNext() && values != null;) {
				Map.Entry required = (Map.Entry) r.next();
				for (Iterator c = values.entrySet().iterator(); c.hasNext();) {
					Map.Entry value = (Map.Entry) c.next();
					if (matches(property, transform(property, (String) value.getKey()), transform(property, (String) required.getKey()))) {
						best = Math.max(best, ((Float) value.getValue()).floatValue() * ((Float) required.getValue()).floatValue());
					}
				}
			}
			ratio = Math.min(ratio, best);
		}
		return ratio;
	}

	private boolean matches(String property, String value, String required) {
		PropertyMatcher rule = getMatchingRule(property);
		if ("version".equals(rule.getMatcherName())) {
			return VERSIONS.compare(value, required) >= 0;
		}
		Map attributes = rule.getMatchingRuleAttributes();
		Object ignoreCase = attributes == null ? null : attributes.get("ignoreCase");
		return Boolean.valueOf(String.valueOf(ignoreCase)).booleanValue() ? value.equalsIgnoreCase(required)
				: value.equals(required);
	}

	/** The value after the first transform rule of the property whose condition it meets. */
	private String transform(String property, String value) throws ManagementException {
		Hashtable values = new Hashtable();
		values.put(property, value);
		for (Iterator i = transformRules.iterator(); i.hasNext();) {
			TransformRuleInfo rule = (TransformRuleInfo) i.next();
			if (rule.getPropertyName().equals(property) && LDAP.createFilter(rule.getLDAPCondition()).match(values)) {
				return rule.getPropertyValue();
			}
		}
		return value;
	}

	private static MatcherInfo matcher(String name) throws ManagementException {
		for (int i = 0; i < MATCHERS.length; i++) {
			if (MATCHERS[i].getMatcherName().equals(name)) {
				return MATCHERS[i];
			}
		}
		throw new ManagementException("No such matcher: " + name);
	}

	private String resolve(String name) {
		String property = (String) aliases.get(name);
		return property != null ? property : name;
	}

	private Map profile(String name) throws ManagementException {
		Map properties = (Map) profiles.get(name);
		if (properties == null) {
			throw new ManagementException("No such profile: " + name);
		}
		return properties;
	}

	private static Map values(Map properties, String property) {
		Map values = (Map) properties.get(property);
		if (values == null) {
			values = new LinkedHashMap();
			properties.put(property, values);
		}
		return values;
	}
}
