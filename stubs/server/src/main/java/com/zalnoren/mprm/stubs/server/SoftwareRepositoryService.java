/*
 * STAND-IN: part of the stand-in management server (see StandInServer). It stands in for the management
 * server's software repository (SoftwareRepositoryServer): client bundles, their files, texts, properties,
 * requirements and capabilities, compositions, resources, concrete bundle types and repository tasks are kept in
 * memory. Imported files are identified from their manifest: OSGi bundles and deployment packages.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.ClientBundleEvent;
import com.zalnoren.mprm.admin.softrepository.CompositionEvent;
import com.zalnoren.mprm.admin.softrepository.ConcreteBundleType;
import com.zalnoren.mprm.admin.softrepository.DefinedTypeEvent;
import com.zalnoren.mprm.admin.softrepository.IdentifiedBundleInfo;
import com.zalnoren.mprm.admin.softrepository.ResourceEvent;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositorySearch;
import com.zalnoren.mprm.admin.softrepository.task.BundleReport;
import com.zalnoren.mprm.admin.softrepository.task.RepositoryTask;
import com.zalnoren.mprm.backend.radmin.softrepository.SoftwareRepositoryServer;
import com.zalnoren.mprm.backend.softrepository.DottedVersionPolicy;
import com.zalnoren.mprm.backend.softrepository.VersionPolicy;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.softrepository.BinaryPropertyInfo;
import com.zalnoren.mprm.data.softrepository.BundleChangesInfo;
import com.zalnoren.mprm.data.softrepository.ClientBundleEventInfo;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;
import com.zalnoren.mprm.data.softrepository.ComponentInfo;
import com.zalnoren.mprm.data.softrepository.CompositionChangesInfo;
import com.zalnoren.mprm.data.softrepository.CompositionEventInfo;
import com.zalnoren.mprm.data.softrepository.ConcreteBundleTypeInfo;
import com.zalnoren.mprm.data.softrepository.DefinedTypeEventInfo;
import com.zalnoren.mprm.data.softrepository.DeliverableInfo;
import com.zalnoren.mprm.data.softrepository.ExtDictionaryInfo;
import com.zalnoren.mprm.data.softrepository.FinishedTaskInfo;
import com.zalnoren.mprm.data.softrepository.IdentifiedInfo;
import com.zalnoren.mprm.data.softrepository.ImportBundleInfo;
import com.zalnoren.mprm.data.softrepository.ImportFileInfo;
import com.zalnoren.mprm.data.softrepository.ImportFileTypeInfo;
import com.zalnoren.mprm.data.softrepository.LocaleDictionaryInfo;
import com.zalnoren.mprm.data.softrepository.LocaleInfo;
import com.zalnoren.mprm.data.softrepository.NewBundleInfo;
import com.zalnoren.mprm.data.softrepository.NewCompositionInfo;
import com.zalnoren.mprm.data.softrepository.NewConcreteTypeInfo;
import com.zalnoren.mprm.data.softrepository.RepositoryTaskInfo;
import com.zalnoren.mprm.data.softrepository.RequirementInfo;
import com.zalnoren.mprm.data.softrepository.RequirementValueInfo;
import com.zalnoren.mprm.data.softrepository.ResolutionResultInfo;
import com.zalnoren.mprm.data.softrepository.ResourceEventInfo;
import com.zalnoren.mprm.data.softrepository.StringArrayPropertyInfo;
import com.zalnoren.mprm.data.softrepository.StringPropertyInfo;
import com.zalnoren.mprm.data.softrepository.UsersInteractionInfo;
import com.zalnoren.mprm.util.jaxb.ListEnumerator;
import com.zalnoren.mprm.util.jaxb.StringArrayInfo;
import com.zalnoren.mprm.util.softrepository.Filter;
import com.zalnoren.mprm.util.softrepository.LDAP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import javax.provisioning.Capabilities;

/**
 * The arguments are read as the library's SoftwareRepositoryImpl and its bundle, session and type objects pass
 * them (e.g. an import session's id and a file id for getIdentifiedInfo, content ids for resolveDependencies).
 * Bundle files, icons, previews and resources are served as {@code mprm://sr/...} URLs through getStream and
 * getDBStream. Asynchronous tasks run on their own thread and send the SR.Task.* events; imports that are not
 * synchronous ask the user through SR.Task.UsersInteraction before they replace an existing bundle. The match
 * policies that the client may pass are its own objects and are not used here.
 */
public class SoftwareRepositoryService implements SoftwareRepositoryServer {
	/** The concrete types that the repository itself provides. */
	public static final String OSGI_BUNDLE = "OSGi Bundle";
	public static final String DEPLOYMENT_PACKAGE = "OSGi Deployment Package";
	public static final String BUNDLE_GROUP = "Bundle Group";
	public static final String UNCLASSIFIED = "UNCLASSIFIED";
	/** The sets of a bundle, in the order of BundleChangesInfo's. */
	private static final int CATALOG = 0, REQUIREMENTS = 1, INCOMPATIBLE = 2, CAPABILITIES = 3, COPYRIGHTS = 4,
			DESCRIPTIONS = 5, DISPLAY_NAMES = 6, VENDORS = 7, VENDOR_URLS = 8, VENDOR_DESCRIPTIONS = 9, ICONS = 10,
			PREVIEWS = 11, SETS = 12;
	private static final String[] REPLACE_OPTIONS = {"Replace", "Skip"};
	private static final VersionPolicy VERSIONS = new DottedVersionPolicy();

	private final StandInServer server;
	/** Bundle by bundle id. */
	private final Map bundles = new LinkedHashMap();
	/** ConcreteBundleTypeInfo by name. */
	private final Map types = new LinkedHashMap();
	/** Task by task id. */
	private final Map tasks = new LinkedHashMap();
	/** Opened files (by file id) by import session id. */
	private final Map sessions = new HashMap();
	/** Resource contents (by name) by par file id. */
	private final Map resources = new HashMap();
	private long lastId = System.currentTimeMillis();

	/** A client bundle. */
	static class Bundle {
		ClientBundleInfo info;
		/** Each set: LocaleInfo to text or image, or name to property, requirement or capability. */
		final Map[] sets = new Map[SETS];
		byte[] content;
		byte[] descriptor;
		/** The content that setFileContent replaced, until replaceOriginalContent decides. */
		byte[] originalContent;
		byte[] originalDescriptor;
		String contentName;
		String descriptorName;
		String contentMimeType;
		String descriptorMimeType;
		/** ComponentInfo by content id, for a composition. */
		final Map components = new LinkedHashMap();
		/** The URLs of the external repositories that hold this bundle. */
		final Set references = new LinkedHashSet();

		Map set(int set) {
			if (sets[set] == null) {
				sets[set] = new LinkedHashMap();
			}
			return sets[set];
		}
	}

	/** A file opened in an import session, or imported in one go. */
	static class OpenedFile {
		long fileId;
		String uri;
		byte[] data;
		String updateBundleId;
		IdentifiedInfo[] identified;
		Attributes manifest;
		String error;
	}

	/** A repository task: its info, the user's answer it waits for, and its result once it is finished. */
	static class Task {
		RepositoryTaskInfo info = new RepositoryTaskInfo();
		String answer;
		boolean cancelled;
		UsersInteractionInfo question;
	}

	public SoftwareRepositoryService(StandInServer server) {
		this.server = server;
		type(OSGI_BUNDLE, "APPLICATION", "OSGi bundle", "application/java-archive", new String[] {"jar"}, false);
		type(DEPLOYMENT_PACKAGE, "APPLICATION", "OSGi deployment package", "application/vnd.osgi.dp",
				new String[] {"dp"}, false);
		type(BUNDLE_GROUP, "APPLICATION", "A group of bundles installed together", null, null, true);
		type(UNCLASSIFIED, UNCLASSIFIED, "A file of no other type", "application/octet-stream", null, false);
	}

	public Class[] remoteInterfaces() {
		return new Class[] {SoftwareRepositoryServer.class};
	}

	// Bundle texts, images and properties

	public String getDescription(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		return (String) localized(bundleId, DESCRIPTIONS, locale);
	}

	public String getDisplayName(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		return (String) localized(bundleId, DISPLAY_NAMES, locale);
	}

	public String getCopyright(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		return (String) localized(bundleId, COPYRIGHTS, locale);
	}

	public String getVendor(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		return (String) localized(bundleId, VENDORS, locale);
	}

	public String getVendorURL(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		return (String) localized(bundleId, VENDOR_URLS, locale);
	}

	public String getVendorDescription(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		return (String) localized(bundleId, VENDOR_DESCRIPTIONS, locale);
	}

	public DeliverableInfo[] getIcons(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		return image(bundleId, ICONS, "icon", locale);
	}

	public DeliverableInfo[] getPreviews(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		return image(bundleId, PREVIEWS, "preview", locale);
	}

	public synchronized DictionaryInfo getCatalogProperties(String bundleId) throws SoftwareRepositoryException {
		return new DictionaryInfo(new Hashtable(bundle(bundleId).set(CATALOG)));
	}

	public DictionaryInfo getRequirements(String bundleId) {
		throw new UnsupportedOperationException();
	}

	public synchronized LocaleInfo[] getLocales(String bundleId) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		Set locales = new LinkedHashSet();
		for (int i = COPYRIGHTS; i < SETS; i++) {
			locales.addAll(bundle.set(i).keySet());
		}
		return (LocaleInfo[]) locales.toArray(new LocaleInfo[locales.size()]);
	}

	public synchronized DictionaryInfo getCapabilities(String bundleId) throws SoftwareRepositoryException {
		return new DictionaryInfo(new Hashtable(bundle(bundleId).set(CAPABILITIES)));
	}

	public synchronized void setContentID(String bundleId, String contentID) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		if (find(bundle.info.typeId, contentID, bundle.info.version) != null) {
			throw new SoftwareRepositoryException("A bundle " + contentID + ' ' + bundle.info.version + " already exists");
		}
		bundle.info.contentId = contentID;
		changed(bundle);
	}

	public void setCatalogProperties(String bundleId, DictionaryInfo catalog) throws SoftwareRepositoryException {
		replace(bundleId, CATALOG, catalog);
	}

	public void setCatalogProperty(String bundleId, String name, String value) throws SoftwareRepositoryException {
		put(bundleId, CATALOG, name, value);
	}

	public void setCatalogProperties(String bundleId, String name, String[] values) throws SoftwareRepositoryException {
		put(bundleId, CATALOG, name, values);
	}

	public void removeCatalogProperty(String bundleId, String name) throws SoftwareRepositoryException {
		put(bundleId, CATALOG, name, null);
	}

	public void setCopyrights(String bundleId, LocaleDictionaryInfo copyrights) throws SoftwareRepositoryException {
		replace(bundleId, COPYRIGHTS, copyrights);
	}

	public void setCopyright(String bundleId, LocaleInfo locale, String copyright) throws SoftwareRepositoryException {
		put(bundleId, COPYRIGHTS, locale, copyright);
	}

	public void removeCopyright(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		put(bundleId, COPYRIGHTS, locale, null);
	}

	public void setDescriptions(String bundleId, LocaleDictionaryInfo descriptions) throws SoftwareRepositoryException {
		replace(bundleId, DESCRIPTIONS, descriptions);
	}

	public void setDescription(String bundleId, LocaleInfo locale, String description) throws SoftwareRepositoryException {
		put(bundleId, DESCRIPTIONS, locale, description);
	}

	public void removeDescription(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		put(bundleId, DESCRIPTIONS, locale, null);
	}

	public void setDisplayNames(String bundleId, LocaleDictionaryInfo values) throws SoftwareRepositoryException {
		replace(bundleId, DISPLAY_NAMES, values);
	}

	public void setDisplayName(String bundleId, LocaleInfo locale, String displayName) throws SoftwareRepositoryException {
		put(bundleId, DISPLAY_NAMES, locale, displayName);
	}

	public void removeDisplayName(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		put(bundleId, DISPLAY_NAMES, locale, null);
	}

	public void setIcon(String bundleId, LocaleInfo locale, byte[] icon) throws SoftwareRepositoryException {
		put(bundleId, ICONS, locale, icon);
	}

	public void removeIcon(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		put(bundleId, ICONS, locale, null);
	}

	public void setPreview(String bundleId, LocaleInfo locale, byte[] preview) throws SoftwareRepositoryException {
		put(bundleId, PREVIEWS, locale, preview);
	}

	public void removePreview(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		put(bundleId, PREVIEWS, locale, null);
	}

	/**
	 * @param requirements RequirementInfo by name
	 */
	public void setRequirements(String bundleId, DictionaryInfo requirements) throws SoftwareRepositoryException {
		replace(bundleId, REQUIREMENTS, requirements);
	}

	public void setRequirement(String bundleId, String name, String[] values) throws SoftwareRepositoryException {
		put(bundleId, REQUIREMENTS, name, requirement(name, values));
	}

	public void removeRequirement(String bundleId, String name) throws SoftwareRepositoryException {
		put(bundleId, REQUIREMENTS, name, null);
	}

	public void setExtRequirement(String bundleId, RequirementInfo requirement) throws SoftwareRepositoryException {
		put(bundleId, REQUIREMENTS, requirement.name, requirement);
	}

	public void setExtRequirements(String bundleId, ExtDictionaryInfo requirements) throws SoftwareRepositoryException {
		replace(bundleId, REQUIREMENTS, requirements);
	}

	public synchronized ExtDictionaryInfo getExtRequirements(String bundleId) throws SoftwareRepositoryException {
		return new ExtDictionaryInfo(new Hashtable(bundle(bundleId).set(REQUIREMENTS)));
	}

	public synchronized DictionaryInfo getIncompatibleRequirements(String bundleId) throws SoftwareRepositoryException {
		return new DictionaryInfo(new Hashtable(bundle(bundleId).set(INCOMPATIBLE)));
	}

	public void setIncompatibleRequirements(String bundleId, DictionaryInfo requirements) throws SoftwareRepositoryException {
		replace(bundleId, INCOMPATIBLE, requirements);
	}

	public void setIncompatibleRequirement(String bundleId, String name, String[] values) throws SoftwareRepositoryException {
		put(bundleId, INCOMPATIBLE, name, values);
	}

	public void removeIncompatibleRequirement(String bundleId, String name) throws SoftwareRepositoryException {
		put(bundleId, INCOMPATIBLE, name, null);
	}

	public void setCapabilities(String bundleId, DictionaryInfo capabilities) throws SoftwareRepositoryException {
		replace(bundleId, CAPABILITIES, capabilities);
	}

	public void setCapability(String bundleId, String name, String[] values) throws SoftwareRepositoryException {
		put(bundleId, CAPABILITIES, name, values);
	}

	public void removeCapability(String bundleId, String name) throws SoftwareRepositoryException {
		put(bundleId, CAPABILITIES, name, null);
	}

	public void setVendors(String bundleId, LocaleDictionaryInfo vendors) throws SoftwareRepositoryException {
		replace(bundleId, VENDORS, vendors);
	}

	public void setVendor(String bundleId, LocaleInfo locale, String vendor) throws SoftwareRepositoryException {
		put(bundleId, VENDORS, locale, vendor);
	}

	public void removeVendor(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		put(bundleId, VENDORS, locale, null);
	}

	public void setVendorDescriptions(String bundleId, LocaleDictionaryInfo descriptions) throws SoftwareRepositoryException {
		replace(bundleId, VENDOR_DESCRIPTIONS, descriptions);
	}

	public void setVendorDescription(String bundleId, LocaleInfo locale, String description) throws SoftwareRepositoryException {
		put(bundleId, VENDOR_DESCRIPTIONS, locale, description);
	}

	public void removeVendorDescription(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		put(bundleId, VENDOR_DESCRIPTIONS, locale, null);
	}

	public void setVendorURLs(String bundleId, LocaleDictionaryInfo urls) throws SoftwareRepositoryException {
		replace(bundleId, VENDOR_URLS, urls);
	}

	public void setVendorURL(String bundleId, LocaleInfo locale, String url) throws SoftwareRepositoryException {
		put(bundleId, VENDOR_URLS, locale, url);
	}

	public void removeVendorURL(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
		put(bundleId, VENDOR_URLS, locale, null);
	}

	/**
	 * Applies the changes of a bundle's transaction: a set flagged 1 is replaced, one flagged -1 is changed entry by
	 * entry (an entry flagged -1 is removed); a composition's components are replaced by those given.
	 */
	public synchronized ClientBundleInfo commitChanges(String bundleId, BundleChangesInfo changes)
			throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		if (changes.versionFlag != 0) {
			bundle.info.version = changes.version;
		}
		if (changes.installCommandFlag != 0) {
			bundle.info.installCommand = changes.installCommand;
		}
		if (changes.uninstallCommandFlag != 0) {
			bundle.info.uninstallCommand = changes.uninstallCommand;
		}
		if (changes.stateFlag != 0) {
			bundle.info.state = changes.state;
		}
		Dictionary[] sets = {changes.catalogProperties, changes.requirements, changes.incompatibleRequirements,
				changes.capabilities, changes.copyrights, changes.descriptions, changes.displayNames, changes.vendors,
				changes.vendorsURL, changes.vendorsDescription, changes.icons, changes.previews};
		int[] flags = {changes.catalogPropertiesFlag, changes.requirementsFlag, changes.incompatibleRequirementsFlag,
				changes.capabilitiesFlag, changes.copyrightsFlag, changes.descriptionsFlag, changes.displayNamesFlag,
				changes.vendorsFlag, changes.vendorsURLFlag, changes.vendorsDescriptionFlag, changes.iconsFlag,
				changes.previewsFlag};
		for (int i = 0; i < sets.length; i++) {
			if (flags[i] == BundleChangesInfo.ALL_CHANGED) {
				bundle.set(i).clear();
			}
			for (Enumeration keys = flags[i] == 0 || sets[i] == null ? null : sets[i].keys(); keys != null
					&& keys.hasMoreElements();) {
				Object key = keys.nextElement();
				Object change = sets[i].get(key);
				if (change instanceof RequirementInfo) {
					apply(bundle, i, key, ((RequirementInfo) change).flag == -1 ? null : change);
				} else if (change instanceof StringPropertyInfo) {
					apply(bundle, i, key, ((StringPropertyInfo) change).flag == -1 ? null : ((StringPropertyInfo) change).value);
				} else if (change instanceof StringArrayPropertyInfo) {
					apply(bundle, i, key, ((StringArrayPropertyInfo) change).flag == -1 ? null : ((StringArrayPropertyInfo) change).value);
				} else if (change instanceof BinaryPropertyInfo) {
					apply(bundle, i, key, ((BinaryPropertyInfo) change).flag == -1 ? null : ((BinaryPropertyInfo) change).value);
				} else {
					apply(bundle, i, key, change);
				}
			}
		}
		if (changes instanceof CompositionChangesInfo && ((CompositionChangesInfo) changes).components != null) {
			ComponentInfo[] components = ((CompositionChangesInfo) changes).components;
			List kept = new ArrayList();
			for (int i = 0; i < components.length; i++) {
				kept.add(components[i].contentId);
				ComponentInfo old = (ComponentInfo) bundle.components.put(components[i].contentId, components[i]);
				components[i].compositionId = bundleId;
				componentEvent(bundle, components[i], old == null ? CompositionEvent.MEMBER_ADDED : CompositionEvent.MEMBER_CHANGED);
			}
			for (Iterator i = new ArrayList(bundle.components.keySet()).iterator(); i.hasNext();) {
				Object contentId = i.next();
				if (!kept.contains(contentId)) {
					componentEvent(bundle, (ComponentInfo) bundle.components.remove(contentId), CompositionEvent.MEMBER_DELETED);
				}
			}
		}
		changed(bundle);
		return bundle.info;
	}

	// Compositions

	public synchronized ComponentInfo setComponentVersion(String compositionId, String contentId, String version)
			throws SoftwareRepositoryException {
		ComponentInfo component = component(compositionId, contentId);
		component.version = version;
		componentEvent(bundle(compositionId), component, CompositionEvent.MEMBER_CHANGED);
		return component;
	}

	public synchronized ComponentInfo setComponentBundleId(String compositionId, String contentId, String bundleId)
			throws SoftwareRepositoryException {
		ComponentInfo component = component(compositionId, contentId);
		component.bundleId = bundleId;
		component.version = bundleId == null ? component.version : bundle(bundleId).info.version;
		componentEvent(bundle(compositionId), component, CompositionEvent.MEMBER_CHANGED);
		return component;
	}

	public synchronized ComponentInfo setComponentDisplayName(String compositionId, String contentId, String displayName)
			throws SoftwareRepositoryException {
		ComponentInfo component = component(compositionId, contentId);
		component.displayName = displayName;
		componentEvent(bundle(compositionId), component, CompositionEvent.MEMBER_CHANGED);
		return component;
	}

	public synchronized ComponentInfo[] getComponents(String compositionId) throws SoftwareRepositoryException {
		Collection components = bundle(compositionId).components.values();
		return (ComponentInfo[]) components.toArray(new ComponentInfo[components.size()]);
	}

	/**
	 * @return the bundles that can stand for the composition's component of the content id
	 */
	public synchronized ClientBundleInfo[] getCompositionBundles(LocaleInfo locale, String compositionId,
			String concreteType, String contentId) throws SoftwareRepositoryException {
		bundle(compositionId);
		return infos(select(concreteType, null, contentId, null, null));
	}

	/**
	 * @return for each component of the composition the bundle that stands for it on a platform with the capabilities
	 */
	public synchronized ClientBundleInfo[] getCompositionBundlesFor(LocaleInfo locale, String compositionId,
			Capabilities capabilities) throws SoftwareRepositoryException {
		List result = new ArrayList();
		for (Iterator i = bundle(compositionId).components.values().iterator(); i.hasNext();) {
			ComponentInfo component = (ComponentInfo) i.next();
			Bundle bundle = component.bundleId != null ? (Bundle) bundles.get(component.bundleId)
					: latest(select(null, null, component.contentId, component.version, capabilities));
			if (bundle != null) {
				result.add(bundle.info);
			}
		}
		return (ClientBundleInfo[]) result.toArray(new ClientBundleInfo[result.size()]);
	}

	public ClientBundleInfo[] getPlatformBundlesFor(LocaleInfo locale, String compositionId, Capabilities capabilities)
			throws SoftwareRepositoryException {
		return getCompositionBundlesFor(locale, compositionId, capabilities);
	}

	public synchronized ComponentInfo addCompositionComponent(String compositionId, String contentId)
			throws SoftwareRepositoryException {
		Bundle composition = bundle(compositionId);
		if (!composition.info.isComposition || composition.components.containsKey(contentId)) {
			throw new SoftwareRepositoryException("Can't add the component " + contentId + " to " + compositionId);
		}
		ComponentInfo component = new ComponentInfo();
		component.compositionId = compositionId;
		component.contentId = contentId;
		List editions = select(null, null, contentId, null, null);
		component.editionsCount = editions.size();
		if (!editions.isEmpty()) {
			component.displayName = latest(editions).info.displayName;
		}
		composition.components.put(contentId, component);
		componentEvent(composition, component, CompositionEvent.MEMBER_ADDED);
		return component;
	}

	public synchronized boolean removeCompositionComponent(String compositionId, String contentId)
			throws SoftwareRepositoryException {
		Bundle composition = bundle(compositionId);
		ComponentInfo component = (ComponentInfo) composition.components.remove(contentId);
		if (component != null) {
			componentEvent(composition, component, CompositionEvent.MEMBER_DELETED);
		}
		return component != null;
	}

	/**
	 * @return the bundles of the composition's components' content ids
	 */
	public synchronized ClientBundleInfo[] getOwnBundles(LocaleInfo locale, String compositionId)
			throws SoftwareRepositoryException {
		List own = new ArrayList();
		for (Iterator i = bundle(compositionId).components.keySet().iterator(); i.hasNext();) {
			own.addAll(select(null, null, (String) i.next(), null, null));
		}
		return infos(own);
	}

	/**
	 * @return the compositions with a component of the bundle's content id
	 */
	public synchronized ClientBundleInfo[] getRelatedCompositions(LocaleInfo locale, String bundleId)
			throws SoftwareRepositoryException {
		String contentId = bundle(bundleId).info.contentId;
		List related = new ArrayList();
		for (Iterator i = bundles.values().iterator(); i.hasNext();) {
			Bundle composition = (Bundle) i.next();
			if (composition.components.containsKey(contentId)) {
				related.add(composition);
			}
		}
		return infos(related);
	}

	// Par files and the repository

	/**
	 * @return the id of the file, as the par file id of its bundles
	 */
	public long importParFile(LocaleInfo locale, InputStream inputStream) throws SoftwareRepositoryException {
		FinishedTaskInfo result = importBundlesSync(locale, null, inputStream);
		return result.files[0].fileId;
	}

	public synchronized void emptyRepository() {
		for (Iterator i = new ArrayList(bundles.values()).iterator(); i.hasNext();) {
			remove((Bundle) i.next());
		}
		resources.clear();
	}

	public synchronized void removeParFile(long parFileId) {
		for (Iterator i = new ArrayList(bundles.values()).iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			if (bundle.info.parFileId == parFileId) {
				remove(bundle);
			}
		}
		resources.remove(new Long(parFileId));
	}

	// Finding bundles

	public synchronized ClientBundleInfo getBundleByID(LocaleInfo locale, String bundleId) {
		Bundle bundle = (Bundle) bundles.get(bundleId);
		return bundle == null ? null : bundle.info;
	}

	/**
	 * @param version null for the latest version
	 */
	public synchronized ClientBundleInfo getBundle(LocaleInfo locale, String concreteType, String globalId, String version) {
		Bundle bundle = latest(select(concreteType, globalId, null, version, null));
		return bundle == null ? null : bundle.info;
	}

	/**
	 * The policies are passed on, but the overload below ignores them, so only the capabilities
	 * narrow the list.
	 */
	public ClientBundleInfo[] getBundlesFor(LocaleInfo locale, Capabilities capabilities, Object[] policies) {
		return getBundlesFor(locale, capabilities, policies, false, false);
	}

	/**
	 * @param allVersions whether all versions of a bundle are listed, or its latest only
	 * @param allVariants whether the bundles of a content id in all concrete types are listed, or one only
	 */
	public synchronized ClientBundleInfo[] getBundlesFor(LocaleInfo locale, Capabilities capabilities, Object[] policies,
			boolean allVersions, boolean allVariants) {
		Map chosen = new LinkedHashMap();
		for (Iterator i = select(null, null, null, null, capabilities).iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			Object key = (allVariants ? bundle.info.typeId : "") + '/' + bundle.info.contentId
					+ (allVersions ? '/' + bundle.info.version : "");
			Bundle old = (Bundle) chosen.get(key);
			if (old == null || VERSIONS.compare(bundle.info.version, old.info.version) > 0) {
				chosen.put(key, bundle);
			}
		}
		return infos(chosen.values());
	}

	public ClientBundleInfo[] getBundlesFor(LocaleInfo locale, Capabilities capabilities, boolean allVersions,
			boolean allVariants) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return 1 if one of the required values is among the capability's values (or none is required), else 0
	 */
	public float matchAttribute(String name, String[] requirementValues, String[] capabilityValues) {
		return requirementValues == null || requirementValues.length == 0 || capabilityValues != null
				&& !Collections.disjoint(Arrays.asList(requirementValues), Arrays.asList(capabilityValues)) ? 1 : 0;
	}

	public float matchAttribute(String name, StringArrayInfo requirementValues, StringArrayInfo capabilityValues) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return 1 if the bundle fits a platform with the capabilities, else 0
	 */
	public synchronized float matchPlatform(String bundleId, Capabilities capabilities) throws SoftwareRepositoryException {
		return fits(bundle(bundleId), capabilities) ? 1 : 0;
	}

	public synchronized Enumerator listAllBundles(LocaleInfo locale) {
		return new ListEnumerator(Arrays.asList(infos(bundles.values())));
	}

	public synchronized ClientBundleInfo[] getBundles(LocaleInfo locale, String concreteType, long parFileId) {
		List selected = new ArrayList();
		for (Iterator i = select(concreteType, null, null, null, null).iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			if (bundle.info.parFileId == parFileId) {
				selected.add(bundle);
			}
		}
		return infos(selected);
	}

	/**
	 * @return the latest bundle of the content id that fits a platform with the capabilities
	 */
	public synchronized ClientBundleInfo getBundleFor(LocaleInfo locale, String contentId, Capabilities capabilities) {
		Bundle bundle = latest(select(null, null, contentId, null, capabilities));
		return bundle == null ? null : bundle.info;
	}

	public ClientBundleInfo getPlatformBundleFor(LocaleInfo locale, String contentId, Capabilities capabilities) {
		return getBundleFor(locale, contentId, capabilities);
	}

	public synchronized Enumerator listCTBundles(LocaleInfo locale, String concreteTypeName) {
		return new ListEnumerator(Arrays.asList(infos(select(concreteTypeName, null, null, null, null))));
	}

	public synchronized Enumerator listGTBundles(LocaleInfo locale, String generalTypeName) {
		List selected = new ArrayList();
		for (Iterator i = bundles.values().iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			ConcreteBundleTypeInfo type = (ConcreteBundleTypeInfo) types.get(bundle.info.typeId);
			if (generalTypeName == null || type != null && generalTypeName.equals(type.generalTypeName)) {
				selected.add(bundle);
			}
		}
		return new ListEnumerator(Arrays.asList(infos(selected)));
	}

	/**
	 * Resolves the dependencies of bundles.
	 *
	 * @param ids bundle ids, or content ids for the latest bundle of the content id that fits the capabilities
	 * @return the bundles and the bundles that meet their requirements, which the capabilities do not meet
	 */
	public synchronized ClientBundleInfo[] getBundles(LocaleInfo locale, String[] ids, Capabilities capabilities,
			Object[] policies) {
		// The locale and policies are ignored here, and the result carries no flag for
		// requirements that stay unmet.
		return infos(resolve(start(ids, capabilities), capabilities, null, null, null).keySet());
	}

	public ClientBundleInfo[] getBundles(LocaleInfo locale, StringArrayInfo contentIds, Capabilities capabilities) {
		throw new UnsupportedOperationException();
	}

	/**
	 * As getBundles(locale, ids, capabilities, policies), with dependencies of the allowed types and bundle ids only
	 * (all, where null).
	 */
	public synchronized ClientBundleInfo[] getBundles(LocaleInfo locale, String[] ids, Capabilities capabilities,
			String[] allowedTypes, String[] allowedBundleIds) {
		return infos(resolve(start(ids, capabilities), capabilities, allowedTypes, allowedBundleIds, null).keySet());
	}

	public ClientBundleInfo[] getBundles(LocaleInfo locale, StringArrayInfo bundleIds, Capabilities capabilities,
			StringArrayInfo concreteTypes, StringArrayInfo allowedBundleIds) {
		throw new UnsupportedOperationException();
	}

	public synchronized ClientBundleInfo[] getBundles(LocaleInfo locale, String concreteType, String contentId,
			String globalId) {
		return infos(select(concreteType, globalId, contentId, null, null));
	}

	/**
	 * Resolves the requirements as a graph of one solution.
	 *
	 * @param incompatibles capabilities that the bundles must not require
	 */
	public synchronized ResolutionResultInfo getFullGraph(LocaleInfo locale, RequirementInfo[] requirements,
			Capabilities incompatibles, Capabilities capabilities, String[] allowedTypes, String[] allowedBundleIds,
			int flag) {
		// The flag argument is ignored, and the result always holds exactly one solution.
		Map graph = new LinkedHashMap();
		Map initial = new LinkedHashMap();
		for (int i = 0; i < requirements.length; i++) {
			initial.put(requirements[i].name, requirements[i]);
		}
		graph.put(null, initial.values());
		Map resolved = resolve(new ArrayList(), capabilities, allowedTypes, allowedBundleIds, graph);
		for (Iterator i = resolved.keySet().iterator(); i.hasNext();) {
			if (!fits((Bundle) i.next(), incompatibles == null ? null : incompatibles, true)) {
				i.remove();
			}
		}
		return graph(resolved, graph, capabilities, allowedTypes, allowedBundleIds);
	}

	/**
	 * Resolves the dependencies of the bundles (by id) as a graph of one solution.
	 */
	public synchronized ResolutionResultInfo getFullGraph(LocaleInfo locale, String[] bundleIds, Capabilities capabilities,
			String[] allowedTypes, String[] allowedBundleIds, int flag) {
		Map graph = new LinkedHashMap();
		Map resolved = resolve(start(bundleIds, capabilities), capabilities, allowedTypes, allowedBundleIds, graph);
		return graph(resolved, graph, capabilities, allowedTypes, allowedBundleIds);
	}

	public synchronized Enumerator findBundles(LocaleInfo locale, String concreteTypeName, String filter)
			throws SoftwareRepositoryException {
		return new ListEnumerator(Arrays.asList(infos(search(concreteTypeName, filter, false, null, new String[] {
				SoftwareRepositorySearch.DISPLAY_NAME, SoftwareRepositorySearch.VERSION, SoftwareRepositorySearch.VENDOR,
				SoftwareRepositorySearch.CONTENT_ID}))));
	}

	public synchronized Enumerator searchBundles(LocaleInfo locale, String concreteTypeName, String filter,
			boolean caseSensitive) throws SoftwareRepositoryException {
		return new ListEnumerator(Arrays.asList(infos(search(concreteTypeName, filter, caseSensitive, null, null))));
	}

	public synchronized Enumerator searchBundlesFor(LocaleInfo locale, String concreteTypeName, String filter,
			Capabilities capabilities, boolean caseSensitive) throws SoftwareRepositoryException {
		return new ListEnumerator(Arrays.asList(infos(search(concreteTypeName, filter, caseSensitive, capabilities, null))));
	}

	/**
	 * @param count the number of bundles, the last uploaded first
	 */
	public synchronized Enumerator lastUploadBundles(LocaleInfo locale, String concreteTypeName, int count) {
		List selected = select(concreteTypeName, null, null, null, null);
		Collections.reverse(selected);
		Collections.sort(selected, new Comparator() {
			public int compare(Object bundle1, Object bundle2) {
				long time1 = ((Bundle) bundle1).info.uploadTime;
				long time2 = ((Bundle) bundle2).info.uploadTime;
				return time1 < time2 ? 1 : time1 > time2 ? -1 : 0;
			}
		});
		return new ListEnumerator(Arrays.asList(infos(selected.subList(0, Math.min(count, selected.size())))));
	}

	/**
	 * @param key a search property (SoftwareRepositorySearch) or a prefixed catalog property, requirement or
	 *          capability name
	 * @return the values of the property in the bundles of the type, sorted
	 */
	public synchronized String[] getPropertyValues(String concreteTypeName, String key) {
		Set values = new TreeSet();
		for (Iterator i = select(concreteTypeName, null, null, null, null).iterator(); i.hasNext();) {
			Object value = properties((Bundle) i.next()).get(key);
			if (value instanceof String[]) {
				values.addAll(Arrays.asList((String[]) value));
			} else if (value != null) {
				values.add(value.toString());
			}
		}
		return (String[]) values.toArray(new String[values.size()]);
	}

	/**
	 * @return the names of the search properties of the type's bundles, each with an empty value
	 */
	public synchronized Dictionary getAvailableProperties(String concreteTypeName) {
		Hashtable available = new Hashtable();
		for (Iterator i = select(concreteTypeName, null, null, null, null).iterator(); i.hasNext();) {
			for (Enumeration keys = properties((Bundle) i.next()).keys(); keys.hasMoreElements();) {
				available.put(keys.nextElement(), "");
			}
		}
		return available;
	}

	public synchronized String[] getVendors(String concreteTypeName, LocaleInfo locale) throws SoftwareRepositoryException {
		Set vendors = new TreeSet();
		for (Iterator i = select(concreteTypeName, null, null, null, null).iterator(); i.hasNext();) {
			Object vendor = localized(((Bundle) i.next()).info.bundleId, VENDORS, locale);
			if (vendor != null) {
				vendors.add(vendor);
			}
		}
		return (String[]) vendors.toArray(new String[vendors.size()]);
	}

	// Publishing, scripts and files

	public synchronized void publish(String bundleId) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		bundle.info.state = ClientBundle.PUBLISHED;
		bundleEvent(bundle, ClientBundleEvent.CLIENT_BUNDLE_PUBLISHED);
	}

	public synchronized void unpublish(String bundleId) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		bundle.info.state = ClientBundle.IMPORTED;
		bundleEvent(bundle, ClientBundleEvent.CLIENT_BUNDLE_UNPUBLISHED);
	}

	public synchronized void setInstallScript(String bundleId, String script) throws SoftwareRepositoryException {
		bundle(bundleId).info.installCommand = script;
		changed(bundle(bundleId));
	}

	public synchronized void setUninstallScript(String bundleId, String script) throws SoftwareRepositoryException {
		bundle(bundleId).info.uninstallCommand = script;
		changed(bundle(bundleId));
	}

	/**
	 * @return the bundle's content (or descriptor) file, read through getStream
	 */
	public synchronized DeliverableInfo getFile(String bundleId, boolean isContent) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		byte[] data = isContent ? bundle.content : bundle.descriptor;
		return data == null ? null : deliverable("mprm://sr/" + bundleId + (isContent ? "/content" : "/descriptor"),
				isContent ? bundle.contentMimeType : bundle.descriptorMimeType, isContent ? bundle.contentName
						: bundle.descriptorName, data, !isContent);
	}

	/**
	 * The content file of a bundle of a resolution.
	 */
	public DeliverableInfo getFile(ClientBundleInfo bundle) throws SoftwareRepositoryException {
		return getFile(bundle.bundleId, true);
	}

	/**
	 * A file opened in an import session, before it is imported; read through getDBStream.
	 *
	 * @param sessionId the import session's id
	 */
	public synchronized DeliverableInfo getFile(long sessionId, long fileId, String bundleURI, boolean isContent)
			throws SoftwareRepositoryException {
		OpenedFile file = opened(sessionId, fileId);
		return isContent ? deliverable("mprm://sr/session/" + sessionId + '/' + fileId, null, file.uri, file.data, false)
				: null;
	}

	/**
	 * The capabilities are ignored; only an exact MIME type match, or a null mimeType, returns the
	 * file.
	 */
	public DeliverableInfo getContentFile(String bundleId, String mimeType, Capabilities capabilities)
			throws SoftwareRepositoryException {
		DeliverableInfo file = getFile(bundleId, true);
		return file == null || mimeType == null || mimeType.equals(file.mimeType) ? file : null;
	}

	public DeliverableInfo getDescriptorFile(String bundleId, String mimeType, Capabilities capabilities)
			throws SoftwareRepositoryException {
		DeliverableInfo file = getFile(bundleId, false);
		return file == null || mimeType == null || mimeType.equals(file.mimeType) ? file : null;
	}

	/**
	 * Only bundleId and isDescriptor choose the data here; mimeType, capsID and url are ignored.
	 */
	public synchronized InputStream getStream(String bundleId, String mimeType, boolean isDescriptor, String capsID,
			String url) throws SoftwareRepositoryException {
		byte[] data = isDescriptor ? bundle(bundleId).descriptor : bundle(bundleId).content;
		if (data == null) {
			throw new SoftwareRepositoryException("The bundle " + bundleId + " has no such file");
		}
		return new ByteArrayInputStream(data);
	}

	/**
	 * Serves the {@code mprm://sr/} URLs of icons, previews, resources and files of import sessions.
	 */
	public synchronized InputStream getDBStream(String url) throws SoftwareRepositoryException {
		String[] path = url.startsWith("mprm://sr/") ? url.substring(10).split("/", 3) : new String[0];
		byte[] data = null;
		if (path.length == 3 && path[0].equals("session")) {
			data = opened(Long.parseLong(path[1]), Long.parseLong(path[2])).data;
		} else if (path.length == 3 && path[0].equals("resource")) {
			Map named = (Map) resources.get(Long.valueOf(path[1]));
			data = named == null ? null : (byte[]) named.get(path[2]);
		} else if (path.length == 3 && bundles.containsKey(path[0])) {
			data = (byte[]) bundle(path[0]).set("icon".equals(path[1]) ? ICONS : PREVIEWS).get(new LocaleInfo(path[2]));
		}
		if (data == null) {
			throw new SoftwareRepositoryException("Nothing at " + url);
		}
		return new ByteArrayInputStream(data);
	}

	/**
	 * The new content replaces the bundle's content; the one it replaces stays until replaceOriginalContent.
	 */
	public synchronized void setFileContent(String bundleId, String fileName, InputStream content)
			throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		if (bundle.originalContent == null) {
			bundle.originalContent = bundle.content;
		}
		bundle.content = read(content);
		bundle.contentName = fileName != null ? fileName : bundle.contentName;
		bundle.info.hasContentFile = true;
		changed(bundle);
	}

	public synchronized void setFileDescriptor(String bundleId, String fileName, InputStream descriptor)
			throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		if (bundle.originalDescriptor == null) {
			bundle.originalDescriptor = bundle.descriptor;
		}
		bundle.descriptor = read(descriptor);
		bundle.descriptorName = fileName != null ? fileName : bundle.descriptorName;
		bundle.info.hasDescriptorFile = true;
		changed(bundle);
	}

	/**
	 * @param replace true to keep the content set last for good, false to go back to the original one
	 */
	public synchronized void replaceOriginalContent(String bundleId, boolean replace) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		if (!replace && bundle.originalContent != null) {
			bundle.content = bundle.originalContent;
			changed(bundle);
		}
		bundle.originalContent = null;
	}

	public synchronized void replaceOriginalDescriptor(String bundleId, boolean replace) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		if (!replace && bundle.originalDescriptor != null) {
			bundle.descriptor = bundle.originalDescriptor;
			changed(bundle);
		}
		bundle.originalDescriptor = null;
	}

	// Resources of par files

	public synchronized String getResourceURL(String resourceName, long parFileId) {
		Map named = (Map) resources.get(new Long(parFileId));
		return named != null && named.containsKey(resourceName) ? "mprm://sr/resource/" + parFileId + '/' + resourceName
				: null;
	}

	public synchronized void addResource(String resourceName, long parFileId, InputStream resource)
			throws SoftwareRepositoryException {
		Map named = (Map) resources.get(new Long(parFileId));
		if (named == null) {
			resources.put(new Long(parFileId), named = new LinkedHashMap());
		}
		named.put(resourceName, read(resource));
		event("SR.Resource", new ResourceEventInfo(resourceName, parFileId, ResourceEvent.RESOURCE_ADDED));
	}

	public synchronized void removeResource(String resourceName, long parFileId) {
		Map named = (Map) resources.get(new Long(parFileId));
		if (named != null && named.remove(resourceName) != null) {
			event("SR.Resource", new ResourceEventInfo(resourceName, parFileId, ResourceEvent.RESOURCE_REMOVED));
		}
	}

	public synchronized String[] getResourceNames(long parFileId) {
		Map named = (Map) resources.get(new Long(parFileId));
		return named == null ? new String[0] : (String[]) named.keySet().toArray(new String[named.size()]);
	}

	public DeliverableInfo[] getResources(long parFileId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the size of the resource, -1 if there is none
	 */
	public synchronized int getResourceSize(long parFileId, String resourceName) {
		Map named = (Map) resources.get(new Long(parFileId));
		byte[] data = named == null ? null : (byte[]) named.get(resourceName);
		return data == null ? -1 : data.length;
	}

	// Creating bundles and types

	public synchronized ClientBundleInfo createClientBundle(LocaleInfo locale, NewBundleInfo newBundle)
			throws SoftwareRepositoryException {
		ConcreteBundleTypeInfo type = type(newBundle.typeId);
		if (newBundle.contentId == null || find(newBundle.typeId, newBundle.contentId, newBundle.version) != null) {
			throw new SoftwareRepositoryException("A bundle " + newBundle.contentId + ' ' + newBundle.version
					+ " of the type " + newBundle.typeId + " already exists, or no content id is given");
		}
		Bundle bundle = newBundle(locale, newBundle.typeId, newBundle.contentId, newBundle.version, -1, null);
		bundle.info.globalId = newBundle.globalId;
		bundle.info.isComposition = type.isComposition;
		bundleEvent(bundle, ClientBundleEvent.CLIENT_BUNDLE_IMPORTED);
		return bundle.info;
	}

	public synchronized void createConcreteBundleType(NewConcreteTypeInfo newType) throws SoftwareRepositoryException {
		if (types.containsKey(newType.typeName)) {
			throw new SoftwareRepositoryException("The concrete type " + newType.typeName + " already exists");
		}
		newType.isPluginProvided = false;
		newType.extensions = newType.importFileTypes == null || newType.importFileTypes.length == 0 ? null
				: newType.importFileTypes[0].fileExtensions;
		types.put(newType.typeName, newType);
		typeEvent(newType, DefinedTypeEvent.DEFINED_TYPE_ADDED);
	}

	public synchronized void setDCTMimeType(String concreteTypeName, String mimeType) throws SoftwareRepositoryException {
		defined(concreteTypeName).mimeType = mimeType;
		typeEvent(defined(concreteTypeName), DefinedTypeEvent.DEFINED_TYPE_CHANGED);
	}

	public synchronized void setDCTDescription(String concreteTypeName, String description) throws SoftwareRepositoryException {
		defined(concreteTypeName).description = description;
		typeEvent(defined(concreteTypeName), DefinedTypeEvent.DEFINED_TYPE_CHANGED);
	}

	public synchronized void setDCTFileExtensions(String concreteTypeName, String[] extensions)
			throws SoftwareRepositoryException {
		NewConcreteTypeInfo type = defined(concreteTypeName);
		type.extensions = extensions;
		if (type.importFileTypes != null && type.importFileTypes.length > 0) {
			type.importFileTypes[0].fileExtensions = extensions;
		}
		typeEvent(type, DefinedTypeEvent.DEFINED_TYPE_CHANGED);
	}

	public synchronized void setDCTProperties(String concreteTypeName, DictionaryInfo properties)
			throws SoftwareRepositoryException {
		defined(concreteTypeName).properties = properties;
		typeEvent(defined(concreteTypeName), DefinedTypeEvent.DEFINED_TYPE_CHANGED);
	}

	public synchronized String[] setDCTComponentTypes(String concreteTypeName, String[] componentTypes)
			throws SoftwareRepositoryException {
		NewConcreteTypeInfo type = defined(concreteTypeName);
		if (!type.isComposition) {
			throw new SoftwareRepositoryException("The concrete type " + concreteTypeName + " is not a composition");
		}
		type.subComponentTypes = componentTypes;
		typeEvent(type, DefinedTypeEvent.DEFINED_TYPE_CHANGED);
		return componentTypes;
	}

	public synchronized void setDCTIcon(String concreteTypeName, boolean isGrouping, InputStream icon)
			throws SoftwareRepositoryException {
		NewConcreteTypeInfo type = defined(concreteTypeName);
		if (isGrouping) {
			type.groupingIcon = read(icon);
		} else {
			type.icon = read(icon);
		}
		typeEvent(type, DefinedTypeEvent.DEFINED_TYPE_CHANGED);
	}

	/**
	 * @param deleteClientBundles whether the type's bundles are deleted too; else a type with bundles stays
	 */
	public synchronized void deleteDCT(String concreteTypeName, boolean deleteClientBundles)
			throws SoftwareRepositoryException {
		NewConcreteTypeInfo type = defined(concreteTypeName);
		List typed = select(concreteTypeName, null, null, null, null);
		if (!typed.isEmpty() && !deleteClientBundles) {
			throw new SoftwareRepositoryException("The concrete type " + concreteTypeName + " has client bundles");
		}
		for (Iterator i = typed.iterator(); i.hasNext();) {
			remove((Bundle) i.next());
		}
		types.remove(concreteTypeName);
		typeEvent(type, DefinedTypeEvent.DEFINED_TYPE_REMOVED);
	}

	public synchronized ConcreteBundleTypeInfo[] getConcreteTypesForGeneralType(String generalTypeName) {
		List selected = new ArrayList();
		for (Iterator i = types.values().iterator(); i.hasNext();) {
			ConcreteBundleTypeInfo type = (ConcreteBundleTypeInfo) i.next();
			if (generalTypeName == null || generalTypeName.equals(type.generalTypeName)) {
				selected.add(typeInfo(type));
			}
		}
		return (ConcreteBundleTypeInfo[]) selected.toArray(new ConcreteBundleTypeInfo[selected.size()]);
	}

	public ConcreteBundleTypeInfo[] getAllConcreteTypes() {
		return getConcreteTypesForGeneralType(null);
	}

	/**
	 * @return the type, or null if there is none of the name
	 */
	public synchronized ConcreteBundleTypeInfo getConcreteType(String concreteTypeName) {
		ConcreteBundleTypeInfo type = (ConcreteBundleTypeInfo) types.get(concreteTypeName);
		return type == null ? null : typeInfo(type);
	}

	public synchronized ImportFileTypeInfo[] getImportFileTypes(String concreteTypeName) throws SoftwareRepositoryException {
		ConcreteBundleTypeInfo type = type(concreteTypeName);
		if (type instanceof NewConcreteTypeInfo) {
			return ((NewConcreteTypeInfo) type).importFileTypes;
		}
		ImportFileTypeInfo fileType = new ImportFileTypeInfo();
		fileType.description = type.description;
		fileType.fileExtensions = type.extensions;
		return new ImportFileTypeInfo[] {fileType};
	}

	/**
	 * @return the concrete types of a composition type's components; "*" stands for every type that is no composition
	 */
	public synchronized String[] getComponentTypes(String concreteTypeName) throws SoftwareRepositoryException {
		String[] componentTypes = type(concreteTypeName).subComponentTypes;
		if (componentTypes == null || !Arrays.asList(componentTypes).contains("*")) {
			return componentTypes;
		}
		List all = new ArrayList();
		for (Iterator i = types.values().iterator(); i.hasNext();) {
			ConcreteBundleTypeInfo type = (ConcreteBundleTypeInfo) i.next();
			if (!type.isComposition) {
				all.add(type.typeName);
			}
		}
		return (String[]) all.toArray(new String[all.size()]);
	}

	public Comparator getVersionComparator(String type) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The type name is only checked to exist; every type is compared with the same dotted policy.
	 */
	public synchronized int compareVersions(String concreteTypeName, String version1, String version2)
			throws SoftwareRepositoryException {
		type(concreteTypeName);
		return VERSIONS.compare(version1, version2);
	}

	public synchronized boolean isVersionCorrect(String concreteTypeName, String version) throws SoftwareRepositoryException {
		type(concreteTypeName);
		try {
			VERSIONS.isVersionCorrect(version);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Import sessions and tasks

	/**
	 * Opens a file in an import session and identifies its bundles from its manifest.
	 *
	 * @param sessionId the import session's id
	 * @param syncIdentifyMode whether identifications are serialized, which they are here anyway
	 * @return the file's id
	 */
	public synchronized long openBundleFile(long sessionId, LocaleInfo locale, DictionaryInfo properties,
			boolean syncIdentifyMode, InputStream meta) throws SoftwareRepositoryException {
		return open(sessionId, null, properties, meta).fileId;
	}

	/**
	 * As openBundleFile, for a new version of the bundle.
	 */
	public synchronized long openFileForUpdate(long sessionId, String bundleId, LocaleInfo locale,
			DictionaryInfo properties, boolean syncIdentifyMode, InputStream meta) throws SoftwareRepositoryException {
		bundle(bundleId);
		return open(sessionId, bundleId, properties, meta).fileId;
	}

	public long openBundleFile(long sessionId, LocaleInfo locale, DictionaryInfo properties, InputStream meta) {
		throw new UnsupportedOperationException();
	}

	public long openFileForUpdate(long sessionId, String bundleId, LocaleInfo locale, DictionaryInfo properties,
			InputStream meta) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @param sessionId the import session's id
	 * @param fileId the opened file's id
	 * @return the bundles identified in the file, or null if it holds none
	 */
	public synchronized IdentifiedInfo[] getIdentifiedInfo(long sessionId, long fileId) throws SoftwareRepositoryException {
		return opened(sessionId, fileId).identified;
	}

	/**
	 * Answers the question of a task that waits for the user.
	 */
	public synchronized void interactionResponse(long taskId, long sessionId, String response)
			throws SoftwareRepositoryException {
		Task task = task(taskId);
		if (task.question == null) {
			throw new SoftwareRepositoryException("The task " + taskId + " asks nothing");
		}
		task.answer = response;
		task.info.status = RepositoryTask.STATUS_RUNNING;
		event("SR.Task.StatusChanged", task.info);
		notifyAll();
	}

	/**
	 * Imports the identified bundles (as they may have been edited) from the files of their import sessions.
	 */
	public synchronized RepositoryTaskInfo importBundles(final LocaleInfo locale, final IdentifiedInfo[] identified)
			throws SoftwareRepositoryException {
		final List files = new ArrayList();
		for (int i = 0; i < identified.length; i++) {
			opened(identified[i].taskID, identified[i].fileID);
		}
		return start(RepositoryTask.TYPE_IMPORT, new Work() {
			public ImportFileInfo[] run(Task task) throws SoftwareRepositoryException {
				for (int i = 0; i < identified.length; i++) {
					OpenedFile file = opened(identified[i].taskID, identified[i].fileID);
					files.add(fileInfo(file, new ImportBundleInfo[] {importBundle(task, locale, file, identified[i])}));
				}
				return (ImportFileInfo[]) files.toArray(new ImportFileInfo[files.size()]);
			}
		});
	}

	/**
	 * Imports the bundles of the file on a task; an existing bundle of the same content id and version is replaced
	 * if the user says so.
	 *
	 * @param importParams fileName, the name of the file
	 */
	public synchronized RepositoryTaskInfo importBundles(final LocaleInfo locale, DictionaryInfo importParams,
			InputStream meta) throws SoftwareRepositoryException {
		final OpenedFile file = open(++lastId, null, importParams, meta);
		return start(RepositoryTask.TYPE_IMPORT, new Work() {
			public ImportFileInfo[] run(Task task) throws SoftwareRepositoryException {
				return new ImportFileInfo[] {importFile(task, locale, file)};
			}
		});
	}

	/**
	 * As importBundles, finished before it returns and without asking: an existing bundle stays.
	 */
	public synchronized FinishedTaskInfo importBundlesSync(LocaleInfo locale, DictionaryInfo importParams,
			InputStream meta) throws SoftwareRepositoryException {
		Task task = task(RepositoryTask.TYPE_IMPORT);
		task.answer = REPLACE_OPTIONS[1];
		return finish(task, new ImportFileInfo[] {importFile(task, locale, open(++lastId, null, importParams, meta))});
	}

	public RepositoryTaskInfo importBundlesSync(LocaleInfo locale, String fileName, String fileType, String concreteType,
			String generalType, String updateFlag, InputStream meta) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The files of the session are identified when they are opened: the task reports what was found.
	 */
	public synchronized RepositoryTaskInfo identifyBundles(final long sessionId) throws SoftwareRepositoryException {
		final Map files = (Map) sessions.get(new Long(sessionId));
		if (files == null) {
			throw new SoftwareRepositoryException("No file is opened in the import session " + sessionId);
		}
		return start(RepositoryTask.TYPE_IDENTIFY, new Work() {
			public ImportFileInfo[] run(Task task) {
				List reports = new ArrayList();
				for (Iterator i = files.values().iterator(); i.hasNext();) {
					OpenedFile file = (OpenedFile) i.next();
					ImportBundleInfo report = report(file, null, BundleReport.IMPORT);
					report.identifiedInfo = file.identified == null ? null : file.identified[0];
					reports.add(fileInfo(file, new ImportBundleInfo[] {report}));
				}
				return (ImportFileInfo[]) reports.toArray(new ImportFileInfo[reports.size()]);
			}
		});
	}

	public synchronized RepositoryTaskInfo getRepositoryTask(long taskId) throws SoftwareRepositoryException {
		return task(taskId).info;
	}

	/**
	 * @param status the status of the tasks, or negative for all
	 * @param type the type of the tasks, or negative for all
	 */
	public synchronized RepositoryTaskInfo[] getRepositoryTasks(int status, int type) {
		List selected = new ArrayList();
		for (Iterator i = tasks.values().iterator(); i.hasNext();) {
			RepositoryTaskInfo info = ((Task) i.next()).info;
			if ((status < 0 || info.status == status) && (type < 0 || info.type == type)) {
				selected.add(info);
			}
		}
		return (RepositoryTaskInfo[]) selected.toArray(new RepositoryTaskInfo[selected.size()]);
	}

	/**
	 * Replaces the bundle's content with the file, on a task; its version comes from the file's manifest.
	 */
	public synchronized RepositoryTaskInfo updateBundle(final LocaleInfo locale, String bundleId, DictionaryInfo info,
			InputStream meta) throws SoftwareRepositoryException {
		bundle(bundleId);
		final OpenedFile file = open(++lastId, bundleId, info, meta);
		return start(RepositoryTask.TYPE_UPDATE, new Work() {
			public ImportFileInfo[] run(Task task) throws SoftwareRepositoryException {
				return new ImportFileInfo[] {importFile(task, locale, file)};
			}
		});
	}

	public synchronized RepositoryTaskInfo deleteBundle(String bundleId, boolean force, boolean deleteComponents) {
		return deleteBundles(new String[] {bundleId}, force, deleteComponents);
	}

	public synchronized FinishedTaskInfo deleteBundleSync(String bundleId, boolean force, boolean deleteComponents) {
		Task task = task(RepositoryTask.TYPE_DELETE);
		return finish(task, delete(task, new String[] {bundleId}, force, deleteComponents));
	}

	/**
	 * Deletes the bundles on a task. A bundle that is a component of a composition stays unless force is set; with
	 * a composition, the bundles of its components that no other composition has are deleted if deleteComponents
	 * is set.
	 */
	public synchronized RepositoryTaskInfo deleteBundles(final String[] bundleIds, final boolean force,
			final boolean deleteComponents) {
		return start(RepositoryTask.TYPE_DELETE, new Work() {
			public ImportFileInfo[] run(Task task) {
				return delete(task, bundleIds, force, deleteComponents);
			}
		});
	}

	/**
	 * Imports a bundle that an external repository describes, with its content from the info's URL.
	 */
	public synchronized FinishedTaskInfo importExternalBundle(LocaleInfo locale, String repositoryURL,
			NewCompositionInfo info) throws SoftwareRepositoryException {
		Task task = task(RepositoryTask.TYPE_IMPORT);
		ConcreteBundleTypeInfo type = type(info.typeId);
		Bundle bundle = find(info.typeId, info.contentId, info.version);
		ImportBundleInfo report;
		if (bundle != null) {
			report = report(null, bundle, BundleReport.EXIST);
		} else {
			bundle = newBundle(locale, info.typeId, info.contentId, info.version, -1, info.parFileName);
			bundle.info.globalId = info.globalId;
			bundle.info.isComposition = type.isComposition;
			bundle.info.internal = info.internal;
			bundle.info.installCommand = info.installCommand;
			bundle.info.uninstallCommand = info.uninstallCommand;
			Dictionary[] sets = {info.catalogProperties, info.requirements, info.incompatibleRequirements, info.capabilities,
					info.copyrights, info.descriptions, info.displayNames, info.vendors, info.vendorsURL,
					info.vendorsDescription, info.icons, info.previews};
			for (int i = 0; i < sets.length; i++) {
				for (Enumeration keys = sets[i] == null ? null : sets[i].keys(); keys != null && keys.hasMoreElements();) {
					Object key = keys.nextElement();
					apply(bundle, i, key, sets[i].get(key));
				}
			}
			for (int i = 0; info.components != null && i < info.components.length; i++) {
				info.components[i].compositionId = bundle.info.bundleId;
				bundle.components.put(info.components[i].contentId, info.components[i]);
			}
			// The content is fetched from the URL on the calling thread while the repository lock
			// is held. A failed read removes the half-made bundle before the exception propagates.
			if (info.URL != null) {
				try {
					bundle.content = read(new URL(info.URL).openStream());
				} catch (IOException e) {
					bundles.remove(bundle.info.bundleId);
					throw new SoftwareRepositoryException(e);
				}
				bundle.contentName = info.contentFileName;
				bundle.contentMimeType = info.hasDescriptorFile ? type.mimeType : info.contentMimeType;
				bundle.info.hasContentFile = true;
			}
			bundleEvent(bundle, ClientBundleEvent.CLIENT_BUNDLE_IMPORTED);
			report = report(null, bundle, BundleReport.IMPORT);
		}
		bundle.references.add(repositoryURL);
		ImportFileInfo file = new ImportFileInfo();
		file.fileURI = info.URL;
		file.bundles = new ImportBundleInfo[] {report};
		return finish(task, new ImportFileInfo[] {file});
	}

	/**
	 * @return the ids of the bundles that the external repository holds
	 */
	public synchronized Enumerator getClientBundleIDs(String repositoryURL) {
		List ids = new ArrayList();
		for (Iterator i = bundles.values().iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			if (bundle.references.contains(repositoryURL)) {
				ids.add(bundle.info.bundleId);
			}
		}
		return new ListEnumerator(ids);
	}

	public synchronized void deleteBundleReference(String bundleId, String repositoryURL) throws SoftwareRepositoryException {
		bundle(bundleId).references.remove(repositoryURL);
	}

	/**
	 * A task that waits for the user stops waiting; it finishes as cancelled.
	 */
	public synchronized void cancelTask(long taskId) throws SoftwareRepositoryException {
		task(taskId).cancelled = true;
		notifyAll();
	}

	/**
	 * Whatever a task does on its thread: the files it reports.
	 */
	interface Work {
		ImportFileInfo[] run(Task task) throws SoftwareRepositoryException;
	}

	/**
	 * Runs the work on a thread of its own; the task finishes (SR.Task.Finish) with what it reports.
	 */
	private RepositoryTaskInfo start(int type, final Work work) {
		final Task task = task(type);
		new Thread("Repository task " + task.info.taskId) {
			public void run() {
				synchronized (SoftwareRepositoryService.this) {
					FinishedTaskInfo finished;
					try {
						finished = finish(task, work.run(task));
					} catch (Exception e) {
						finished = finish(task, null);
						finished.errorResults = new String[] {e.getMessage()};
					}
					event("SR.Task.Finish", finished);
				}
			}
		}.start();
		return task.info;
	}

	private Task task(int type) {
		Task task = new Task();
		task.info.taskId = ++lastId;
		task.info.type = type;
		task.info.status = RepositoryTask.STATUS_RUNNING;
		task.info.userName = server.rpc.userName();
		tasks.put(new Long(task.info.taskId), task);
		return task;
	}

	private Task task(long taskId) throws SoftwareRepositoryException {
		Task task = (Task) tasks.get(new Long(taskId));
		if (task == null) {
			throw new SoftwareRepositoryException("No such repository task: " + taskId);
		}
		return task;
	}

	private FinishedTaskInfo finish(Task task, ImportFileInfo[] files) {
		FinishedTaskInfo finished = new FinishedTaskInfo();
		finished.taskId = task.info.taskId;
		finished.type = task.info.type;
		finished.userName = task.info.userName;
		finished.status = task.cancelled ? RepositoryTask.STATUS_CANCELLED : RepositoryTask.STATUS_FINISHED;
		finished.files = files;
		List infos = new ArrayList();
		List warnings = new ArrayList();
		List errors = new ArrayList();
		for (int i = 0; files != null && i < files.length; i++) {
			for (int j = 0; files[i].bundles != null && j < files[i].bundles.length; j++) {
				ImportBundleInfo report = files[i].bundles[j];
				infos.addAll(report.infos == null ? Collections.EMPTY_LIST : Arrays.asList(report.infos));
				warnings.addAll(report.warnings == null ? Collections.EMPTY_LIST : Arrays.asList(report.warnings));
				errors.addAll(report.errors == null ? Collections.EMPTY_LIST : Arrays.asList(report.errors));
			}
		}
		finished.infoMessages = (String[]) infos.toArray(new String[infos.size()]);
		finished.warningResults = (String[]) warnings.toArray(new String[warnings.size()]);
		finished.errorResults = (String[]) errors.toArray(new String[errors.size()]);
		task.info = finished;
		return finished;
	}

	/**
	 * Reads the file and identifies the bundle in it from its manifest: an OSGi bundle or deployment package.
	 */
	private OpenedFile open(long sessionId, String updateBundleId, Dictionary properties, InputStream in)
			throws SoftwareRepositoryException {
		OpenedFile file = new OpenedFile();
		file.fileId = ++lastId;
		file.data = read(in);
		file.updateBundleId = updateBundleId;
		Object fileName = properties == null ? null : properties.get("fileName");
		file.uri = fileName != null ? fileName.toString() : "file-" + file.fileId;
		Map files = (Map) sessions.get(new Long(sessionId));
		if (files == null) {
			sessions.put(new Long(sessionId), files = new LinkedHashMap());
		}
		files.put(new Long(file.fileId), file);
		Attributes manifest = null;
		try {
			Manifest read = new JarInputStream(new ByteArrayInputStream(file.data)).getManifest();
			manifest = file.manifest = read == null ? null : read.getMainAttributes();
		} catch (IOException e) {
			// not a jar
		}
		String symbolicName = manifest == null ? null : manifest.getValue("Bundle-SymbolicName");
		String packageName = manifest == null ? null : manifest.getValue("DeploymentPackage-SymbolicName");
		if (symbolicName == null && packageName == null) {
			file.error = file.uri + " is neither an OSGi bundle nor a deployment package: its manifest names none";
			return file;
		}
		IdentifiedInfo info = new IdentifiedInfo(file.uri, sessionId, file.fileId);
		info.concreteTypeName = symbolicName != null ? OSGI_BUNDLE : DEPLOYMENT_PACKAGE;
		info.contentID = (symbolicName != null ? symbolicName : packageName).split(";")[0].trim();
		info.globalID = info.contentID;
		String version = manifest.getValue(symbolicName != null ? "Bundle-Version" : "DeploymentPackage-Version");
		info.version = version != null ? version.trim() : "0.0.0";
		info.componentType = IdentifiedBundleInfo.NEW_BUNDLE;
		Bundle existing = updateBundleId != null ? bundle(updateBundleId) : find(info.concreteTypeName, info.contentID, info.version);
		info.importType = existing != null ? IdentifiedBundleInfo.EXISTING_BUNDLE : IdentifiedBundleInfo.NEW_BUNDLE;
		info.bundleID = updateBundleId;
		List same = select(info.concreteTypeName, null, info.contentID, null, null);
		info.possibleUpdateIds = new String[same.size()];
		for (int i = 0; i < same.size(); i++) {
			info.possibleUpdateIds[i] = ((Bundle) same.get(i)).info.bundleId;
		}
		file.identified = new IdentifiedInfo[] {info};
		return file;
	}

	private OpenedFile opened(long sessionId, long fileId) throws SoftwareRepositoryException {
		Map files = (Map) sessions.get(new Long(sessionId));
		OpenedFile file = files == null ? null : (OpenedFile) files.get(new Long(fileId));
		if (file == null) {
			throw new SoftwareRepositoryException("No file " + fileId + " is opened in the import session " + sessionId);
		}
		return file;
	}

	private ImportFileInfo importFile(Task task, LocaleInfo locale, OpenedFile file) throws SoftwareRepositoryException {
		ImportBundleInfo report;
		if (file.identified == null) {
			report = report(file, null, BundleReport.IMPORT);
			report.operationResult = BundleReport.ERROR;
			report.errors = new String[] {file.error};
		} else {
			report = importBundle(task, locale, file, file.identified[0]);
		}
		return fileInfo(file, new ImportBundleInfo[] {report});
	}

	/**
	 * Imports the identified bundle: as a new bundle, as a new version of the bundle to update, or in place of an
	 * existing bundle of the same content id and version if the user answers so (a synchronous import keeps it).
	 */
	private ImportBundleInfo importBundle(Task task, LocaleInfo locale, OpenedFile file, IdentifiedInfo identified)
			throws SoftwareRepositoryException {
		type(identified.concreteTypeName);
		Bundle bundle = identified.bundleID != null ? bundle(identified.bundleID)
				: find(identified.concreteTypeName, identified.contentID, identified.version);
		if (bundle != null && identified.bundleID == null) {
			if (!REPLACE_OPTIONS[0].equals(ask(task, "The bundle exists", "A bundle " + identified.contentID + ' '
					+ identified.version + " is in the repository already. Replace it?"))) {
				ImportBundleInfo report = report(file, bundle, BundleReport.EXIST);
				report.operationResult = BundleReport.WARNING;
				report.warnings = new String[] {"The bundle " + identified.contentID + ' ' + identified.version + " exists"};
				return report;
			}
		}
		int operation = bundle == null ? BundleReport.IMPORT : BundleReport.UPDATE;
		if (bundle == null) {
			bundle = newBundle(locale, identified.concreteTypeName, identified.contentID, identified.version, file.fileId,
					file.uri);
		}
		String prefix = OSGI_BUNDLE.equals(identified.concreteTypeName) ? "Bundle-" : "DeploymentPackage-";
		String[] headers = {"Description", "Name", "Vendor"};
		for (int i = 0; file.manifest != null && locale != null && i < headers.length; i++) {
			String value = file.manifest.getValue(prefix + headers[i]);
			if (value != null) {
				apply(bundle, DESCRIPTIONS + i, locale, value);
			}
		}
		bundle.info.version = identified.version;
		bundle.info.globalId = identified.globalID;
		bundle.info.contentId = identified.contentID;
		bundle.content = file.data;
		bundle.contentName = file.uri;
		bundle.contentMimeType = type(identified.concreteTypeName).mimeType;
		bundle.info.hasContentFile = true;
		bundle.info.uploadTime = System.currentTimeMillis();
		bundleEvent(bundle, operation == BundleReport.IMPORT ? ClientBundleEvent.CLIENT_BUNDLE_IMPORTED
				: ClientBundleEvent.CLIENT_BUNDLE_CHANGED);
		ImportBundleInfo report = report(file, bundle, operation);
		report.identifiedInfo = identified;
		return report;
	}

	/**
	 * Asks the task's user (SR.Task.UsersInteraction) and waits for the answer, unless the task has one already.
	 *
	 * @return the option chosen, or null if the task is cancelled
	 */
	private String ask(Task task, String subject, String text) {
		if (task.answer == null) {
			task.question = new UsersInteractionInfo();
			task.question.taskID = task.info.taskId;
			task.question.sessionID = task.info.taskId;
			task.question.subject = subject;
			task.question.text = text;
			task.question.options = REPLACE_OPTIONS;
			task.question.sentTime = System.currentTimeMillis();
			task.info.status = RepositoryTask.STATUS_WAITING_RESPONSE;
			event("SR.Task.UsersInteraction", task.question);
			while (task.answer == null && !task.cancelled) {
				try {
					wait();
				} catch (InterruptedException e) {
					task.cancelled = true;
				}
			}
		}
		String answer = task.cancelled ? null : task.answer;
		if (task.question != null) {
			task.answer = null;
			task.question = null;
		}
		return answer;
	}

	private ImportFileInfo[] delete(Task task, String[] bundleIds, boolean force, boolean deleteComponents) {
		ImportBundleInfo report = new ImportBundleInfo();
		report.operationResult = BundleReport.SUCCESS;
		List infos = new ArrayList();
		List errors = new ArrayList();
		for (int i = 0; i < bundleIds.length; i++) {
			Bundle bundle = (Bundle) bundles.get(bundleIds[i]);
			if (bundle == null) {
				continue;
			}
			ClientBundleInfo[] compositions = new ClientBundleInfo[0];
			try {
				compositions = getRelatedCompositions(null, bundleIds[i]);
			} catch (SoftwareRepositoryException e) {
				// cannot happen: the bundle exists
			}
			if (compositions.length > 0 && !force) {
				errors.add("The bundle " + bundleIds[i] + " is a component of " + compositions[0].bundleId);
				continue;
			}
			remove(bundle);
			infos.add("Deleted " + bundleIds[i]);
			for (Iterator c = deleteComponents ? bundle.components.keySet().iterator() : null; c != null && c.hasNext();) {
				String contentId = (String) c.next();
				for (Iterator b = select(null, null, contentId, null, null).iterator(); b.hasNext();) {
					Bundle component = (Bundle) b.next();
					try {
						if (getRelatedCompositions(null, component.info.bundleId).length == 0) {
							remove(component);
							infos.add("Deleted " + component.info.bundleId);
						}
					} catch (SoftwareRepositoryException e) {
						// cannot happen: the bundle exists
					}
				}
			}
		}
		report.infos = (String[]) infos.toArray(new String[infos.size()]);
		report.errors = (String[]) errors.toArray(new String[errors.size()]);
		report.operationResult = errors.isEmpty() ? BundleReport.SUCCESS : BundleReport.ERROR;
		ImportFileInfo file = new ImportFileInfo();
		file.bundles = new ImportBundleInfo[] {report};
		return new ImportFileInfo[] {file};
	}

	private ImportFileInfo fileInfo(OpenedFile file, ImportBundleInfo[] reports) {
		ImportFileInfo info = new ImportFileInfo();
		info.fileId = file.fileId;
		info.fileURI = file.uri;
		info.bundles = reports;
		return info;
	}

	private ImportBundleInfo report(OpenedFile file, Bundle bundle, int operation) {
		ImportBundleInfo report = new ImportBundleInfo(file == null ? null : file.uri);
		report.bundle = bundle == null ? null : bundle.info;
		report.operationType = operation;
		report.operationResult = BundleReport.SUCCESS;
		report.infos = bundle == null ? new String[0] : new String[] {(operation == BundleReport.IMPORT ? "Imported "
				: operation == BundleReport.UPDATE ? "Updated " : "Found ") + bundle.info.contentId + ' ' + bundle.info.version};
		return report;
	}

	// Bundles

	private Bundle newBundle(LocaleInfo locale, String typeId, String contentId, String version, long parFileId,
			String parFileName) {
		Bundle bundle = new Bundle();
		bundle.info = new ClientBundleInfo();
		bundle.info.bundleId = String.valueOf(++lastId);
		bundle.info.typeId = typeId;
		bundle.info.contentId = contentId;
		bundle.info.globalId = contentId;
		bundle.info.version = version;
		bundle.info.defaultLocale = locale;
		bundle.info.displayName = contentId;
		bundle.info.parFileId = parFileId;
		bundle.info.parFileName = parFileName;
		bundle.info.uploadTime = System.currentTimeMillis();
		bundle.info.state = ClientBundle.IMPORTED;
		if (locale != null) {
			bundle.set(DISPLAY_NAMES).put(locale, contentId);
		}
		bundles.put(bundle.info.bundleId, bundle);
		return bundle;
	}

	private synchronized Bundle bundle(String bundleId) throws SoftwareRepositoryException {
		Bundle bundle = bundleId == null ? null : (Bundle) bundles.get(bundleId);
		if (bundle == null) {
			throw new SoftwareRepositoryException("No such client bundle: " + bundleId);
		}
		return bundle;
	}

	private void remove(Bundle bundle) {
		bundles.remove(bundle.info.bundleId);
		ClientBundleEventInfo event = new ClientBundleEventInfo(bundle.info, bundle.info.bundleId,
				ClientBundleEvent.CLIENT_BUNDLE_REMOVED);
		if (select(bundle.info.typeId, null, null, null, null).isEmpty()) {
			event.setAsLastBundle();
		}
		event.setComponents((ComponentInfo[]) bundle.components.values().toArray(new ComponentInfo[bundle.components.size()]));
		event(ClientBundleEventInfo.EVENT_TYPE, event);
	}

	/** The bundle of the type, content id and version, or null. */
	private Bundle find(String typeId, String contentId, String version) {
		List found = select(typeId, null, contentId, version, null);
		return found.isEmpty() ? null : (Bundle) found.get(0);
	}

	/**
	 * The bundles of the type, global id, content id and version that fit the capabilities (each null: any).
	 */
	private List select(String typeId, String globalId, String contentId, String version, Capabilities capabilities) {
		List selected = new ArrayList();
		for (Iterator i = bundles.values().iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			if ((typeId == null || typeId.equals(bundle.info.typeId))
					&& (globalId == null || globalId.equals(bundle.info.globalId))
					&& (contentId == null || contentId.equals(bundle.info.contentId))
					&& (version == null || VERSIONS.compare(version, bundle.info.version) == 0)
					&& fits(bundle, capabilities)) {
				selected.add(bundle);
			}
		}
		return selected;
	}

	private static Bundle latest(List bundles) {
		Bundle latest = null;
		for (Iterator i = bundles.iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			if (latest == null || VERSIONS.compare(bundle.info.version, latest.info.version) > 0) {
				latest = bundle;
			}
		}
		return latest;
	}

	private static ClientBundleInfo[] infos(Collection bundles) {
		ClientBundleInfo[] infos = new ClientBundleInfo[bundles.size()];
		int i = 0;
		for (Iterator b = bundles.iterator(); b.hasNext();) {
			infos[i++] = ((Bundle) b.next()).info;
		}
		return infos;
	}

	private boolean fits(Bundle bundle, Capabilities capabilities) {
		return fits(bundle, capabilities, false);
	}

	/**
	 * Whether a platform with the capabilities can take the bundle: each requirement that the platform has a
	 * capability of is met by one of its values, and no value is one the bundle is incompatible with.
	 *
	 * @param incompatibleOnly whether the capabilities are incompatibilities that the requirements must avoid
	 */
	private boolean fits(Bundle bundle, Capabilities capabilities, boolean incompatibleOnly) {
		Set names = capabilities == null ? null : capabilities.getCapabilityNames();
		for (Iterator i = names == null ? null : names.iterator(); i != null && i.hasNext();) {
			String name = (String) i.next();
			List values = capabilities.getCapability(name);
			RequirementInfo requirement = (RequirementInfo) bundle.set(REQUIREMENTS).get(name);
			if (requirement != null && (incompatibleOnly ? !Collections.disjoint(values, values(requirement))
					: !optional(requirement) && Collections.disjoint(values, values(requirement)))) {
				return false;
			}
			Object incompatible = bundle.set(INCOMPATIBLE).get(name);
			if (!incompatibleOnly && incompatible != null && !Collections.disjoint(values, strings(incompatible))) {
				return false;
			}
		}
		return true;
	}

	private static List values(RequirementInfo requirement) {
		List values = new ArrayList();
		for (int i = 0; requirement.values != null && i < requirement.values.length; i++) {
			values.add(requirement.values[i].value);
		}
		return values;
	}

	private static boolean optional(RequirementInfo requirement) {
		for (int i = 0; requirement.values != null && i < requirement.values.length; i++) {
			if (!requirement.values[i].optional) {
				return false;
			}
		}
		return requirement.values != null && requirement.values.length > 0;
	}

	private static List strings(Object value) {
		return value instanceof String[] ? Arrays.asList((String[]) value)
				: value instanceof List ? (List) value : Collections.singletonList(value);
	}

	private static RequirementInfo requirement(String name, String[] values) {
		RequirementValueInfo[] requirementValues = new RequirementValueInfo[values == null ? 0 : values.length];
		for (int i = 0; i < requirementValues.length; i++) {
			requirementValues[i] = new RequirementValueInfo(values[i], false, false, false);
		}
		return new RequirementInfo(name, requirementValues);
	}

	private List start(String[] ids, Capabilities capabilities) {
		List start = new ArrayList();
		for (int i = 0; ids != null && i < ids.length; i++) {
			Bundle bundle = bundles.containsKey(ids[i]) ? (Bundle) bundles.get(ids[i])
					: latest(select(null, null, ids[i], null, capabilities));
			if (bundle != null) {
				start.add(bundle);
			}
		}
		return start;
	}

	/**
	 * The bundles and, recursively, for each requirement that the capabilities don't meet, the latest bundle of the
	 * allowed types and ids that has a capability of its values.
	 *
	 * @param graph if not null, gets the requirements (by name) of each bundle, and of null for the initial ones
	 * @return the bundles, each with whether all its requirements are met
	 */
	private Map resolve(List start, Capabilities capabilities, String[] allowedTypes, String[] allowedIds, Map graph) {
		Map resolved = new LinkedHashMap();
		List pending = new ArrayList(start);
		Collection initial = graph == null ? null : (Collection) graph.get(null);
		for (int index = initial == null ? 0 : -1; index < pending.size(); index++) {
			Bundle bundle = index < 0 ? null : (Bundle) pending.get(index);
			Collection requirements = index < 0 ? initial : bundle.set(REQUIREMENTS).values();
			boolean met = true;
			for (Iterator i = requirements.iterator(); i.hasNext();) {
				RequirementInfo requirement = (RequirementInfo) i.next();
				List have = capabilities == null ? null : capabilities.getCapability(requirement.name);
				if (have != null && !Collections.disjoint(have, values(requirement))) {
					continue;
				}
				Bundle provider = provider(requirement, allowedTypes, allowedIds);
				if (provider == null) {
					met &= optional(requirement);
				} else if (!pending.contains(provider)) {
					pending.add(provider);
				}
			}
			if (bundle != null) {
				resolved.put(bundle, Boolean.valueOf(met));
				if (graph != null) {
					graph.put(bundle, requirements);
				}
			}
		}
		return resolved;
	}

	private Bundle provider(RequirementInfo requirement, String[] allowedTypes, String[] allowedIds) {
		List providers = new ArrayList();
		for (Iterator i = bundles.values().iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			Object capability = bundle.set(CAPABILITIES).get(requirement.name);
			if (capability != null && !Collections.disjoint(strings(capability), values(requirement))
					&& (allowedTypes == null || Arrays.asList(allowedTypes).contains(bundle.info.typeId))
					&& (allowedIds == null || Arrays.asList(allowedIds).contains(bundle.info.bundleId))) {
				providers.add(bundle);
			}
		}
		return latest(providers);
	}

	/**
	 * A resolution of one solution: each bundle with its requirements (flag 1 initial, 2 optional, 0x10 can be
	 * satisfied), the bundles satisfying each, and the requirements a bundle misses as its failure reasons.
	 */
	private ResolutionResultInfo graph(Map resolved, Map graph, Capabilities capabilities, String[] allowedTypes,
			String[] allowedIds) {
		ResolutionResultInfo result = new ResolutionResultInfo();
		List order = new ArrayList(resolved.keySet());
		result.bundles = infos(order);
		result.failureCodes = new byte[order.size()];
		result.br = new Hashtable();
		result.rb = new Hashtable();
		result.fr = new Hashtable();
		List names = new ArrayList();
		List values = new ArrayList();
		ByteArrayOutputStream flags = new ByteArrayOutputStream();
		Vector solution = new Vector();
		for (Iterator i = graph.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			int bundle = order.indexOf(entry.getKey());
			if (entry.getKey() != null && bundle < 0) {
				continue;
			}
			Vector bundleRequirements = new Vector();
			Vector failures = new Vector();
			for (Iterator r = ((Collection) entry.getValue()).iterator(); r.hasNext();) {
				RequirementInfo requirement = (RequirementInfo) r.next();
				Integer index = new Integer(names.size());
				names.add(requirement.name);
				values.add(values(requirement).toString());
				List have = capabilities == null ? null : capabilities.getCapability(requirement.name);
				Bundle provider = provider(requirement, allowedTypes, allowedIds);
				boolean met = have != null && !Collections.disjoint(have, values(requirement)) || provider != null;
				flags.write((entry.getKey() == null ? 1 : 0) | (optional(requirement) ? 2 : 0) | (met ? 0x10 : 0));
				bundleRequirements.add(index);
				Vector satisfying = new Vector();
				if (provider != null && order.contains(provider)) {
					satisfying.add(new Object[] {new Integer(order.indexOf(provider)), new Float(1)});
				}
				result.rb.put(index, satisfying);
				if (!met && !optional(requirement)) {
					failures.add(new Object[] {requirement.name, values(requirement).toString(), null});
				}
			}
			if (bundle >= 0) {
				result.br.put(new Integer(bundle), bundleRequirements);
				result.fr.put(new Integer(bundle), failures);
				result.failureCodes[bundle] = (byte) (failures.isEmpty() ? 0 : 1);
				solution.add(new Integer(bundle));
			}
		}
		result.requirementNames = (String[]) names.toArray(new String[names.size()]);
		result.requirementValues = (String[]) values.toArray(new String[values.size()]);
		result.requirementFlags = flags.toByteArray();
		result.solutionsCount = 1;
		result.solutionBundleIndices = new Vector[] {solution};
		return result;
	}

	/**
	 * The bundles of the type that match the filter: an LDAP filter on their search properties (with versions
	 * compared as versions), or else a text that one of the given properties (all, if null) contains.
	 */
	private List search(String typeId, String filter, boolean caseSensitive, Capabilities capabilities, String[] keys)
			throws SoftwareRepositoryException {
		Filter ldap = null;
		if (filter != null && filter.startsWith("(")) {
			try {
				ldap = LDAP.createFilter(filter);
			} catch (Exception e) {
				throw new SoftwareRepositoryException(e);
			}
			ldap.setVersionPolicy(VERSIONS);
			ldap.setCaseSensitive(caseSensitive);
		}
		List found = new ArrayList();
		for (Iterator i = select(typeId, null, null, null, capabilities).iterator(); i.hasNext();) {
			Bundle bundle = (Bundle) i.next();
			Hashtable properties = properties(bundle);
			boolean match = filter == null;
			try {
				match |= ldap != null && ldap.match(properties);
			} catch (Exception e) {
				throw new SoftwareRepositoryException(e);
			}
			for (Iterator k = ldap != null || match ? null : (keys != null ? Arrays.asList(keys) : Collections.list(
					properties.keys())).iterator(); k != null && k.hasNext() && !match;) {
				Object value = properties.get(k.next());
				for (Iterator v = value == null ? null : strings(value).iterator(); v != null && v.hasNext() && !match;) {
					String text = v.next().toString();
					match = caseSensitive ? text.indexOf(filter) >= 0 : text.toLowerCase().indexOf(filter.toLowerCase()) >= 0;
				}
			}
			if (match) {
				found.add(bundle);
			}
		}
		return found;
	}

	/** The search properties of a bundle (SoftwareRepositorySearch). */
	private Hashtable properties(Bundle bundle) {
		Hashtable properties = new Hashtable();
		Object[] values = {bundle.info.bundleId, bundle.info.contentId, bundle.info.globalId, bundle.info.version,
				bundle.info.displayName, bundle.set(DESCRIPTIONS).get(bundle.info.defaultLocale),
				bundle.set(VENDORS).get(bundle.info.defaultLocale), bundle.set(VENDOR_DESCRIPTIONS).get(bundle.info.defaultLocale),
				bundle.info.parFileName, bundle.contentName,
				bundle.descriptorName, new Integer((bundle.content == null ? 0 : bundle.content.length)
						+ (bundle.descriptor == null ? 0 : bundle.descriptor.length)),
				new Integer(bundle.content == null ? 0 : bundle.content.length),
				new Integer(bundle.descriptor == null ? 0 : bundle.descriptor.length), new Long(bundle.info.uploadTime),
				new Integer(bundle.info.state)};
		String[] names = {SoftwareRepositorySearch.BUNDLE_ID, SoftwareRepositorySearch.CONTENT_ID,
				SoftwareRepositorySearch.GLOBAL_ID, SoftwareRepositorySearch.VERSION, SoftwareRepositorySearch.DISPLAY_NAME,
				SoftwareRepositorySearch.DESCRIPTION, SoftwareRepositorySearch.VENDOR,
				SoftwareRepositorySearch.VENDOR_DESCRIPTION, SoftwareRepositorySearch.PAR_FILE_NAME,
				SoftwareRepositorySearch.CONTENT_FILE_NAME, SoftwareRepositorySearch.DESCRIPTOR_FILE_NAME,
				SoftwareRepositorySearch.SIZE, SoftwareRepositorySearch.CONTENT_SIZE,
				SoftwareRepositorySearch.DESCRIPTOR_SIZE, SoftwareRepositorySearch.UPLOAD_TIME, SoftwareRepositorySearch.STATE};
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				properties.put(names[i], values[i]);
			}
		}
		String[] prefixes = {SoftwareRepositorySearch.CATALOG_PREFIX, SoftwareRepositorySearch.REQUIREMENT_PREFIX, null,
				SoftwareRepositorySearch.CAPABILITY_PREFIX};
		for (int set = 0; set < prefixes.length; set++) {
			for (Iterator i = prefixes[set] == null ? null : bundle.set(set).entrySet().iterator(); i != null && i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Object value = entry.getValue() instanceof RequirementInfo ? values((RequirementInfo) entry.getValue())
						: entry.getValue();
				properties.put(prefixes[set] + entry.getKey(), value);
				if (set == CATALOG) {
					properties.put(entry.getKey(), value);
				}
			}
		}
		return properties;
	}

	private synchronized Object localized(String bundleId, int set, LocaleInfo locale) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		Map values = bundle.set(set);
		Object value = values.get(locale);
		if (value == null && locale != null && locale.language != null && locale.language.length() > 0) {
			value = values.get(new LocaleInfo(locale.language, "", ""));
		}
		if (value == null) {
			value = values.get(bundle.info.defaultLocale);
		}
		return value == null && !values.isEmpty() ? values.values().iterator().next() : value;
	}

	private synchronized DeliverableInfo[] image(String bundleId, int set, String kind, LocaleInfo locale)
			throws SoftwareRepositoryException {
		byte[] image = (byte[]) localized(bundleId, set, locale);
		if (image == null) {
			return new DeliverableInfo[0];
		}
		LocaleInfo key = null;
		for (Iterator i = bundle(bundleId).set(set).entrySet().iterator(); i.hasNext() && key == null;) {
			Map.Entry entry = (Map.Entry) i.next();
			key = entry.getValue() == image ? (LocaleInfo) entry.getKey() : null;
		}
		return new DeliverableInfo[] {deliverable("mprm://sr/" + bundleId + '/' + kind + '/' + key, null, kind, image, false)};
	}

	private static DeliverableInfo deliverable(String url, String mimeType, String fileName, byte[] data,
			boolean isDescriptor) {
		DeliverableInfo file = new DeliverableInfo();
		file.URL = url;
		file.mimeType = mimeType;
		file.fileName = fileName;
		file.streamSize = data.length;
		file.isDescriptor = isDescriptor;
		return file;
	}

	private synchronized void put(String bundleId, int set, Object key, Object value) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		apply(bundle, set, key, value);
		changed(bundle);
	}

	private synchronized void replace(String bundleId, int set, Dictionary values) throws SoftwareRepositoryException {
		Bundle bundle = bundle(bundleId);
		bundle.set(set).clear();
		for (Enumeration keys = values == null ? null : values.keys(); keys != null && keys.hasMoreElements();) {
			Object key = keys.nextElement();
			apply(bundle, set, key, values.get(key));
		}
		changed(bundle);
	}

	/**
	 * Sets (null: removes) one entry; a requirement given as values becomes a RequirementInfo, and the display name
	 * and vendor of the default locale go to the bundle's info too.
	 */
	private static void apply(Bundle bundle, int set, Object key, Object value) {
		if (set == REQUIREMENTS && value != null && !(value instanceof RequirementInfo)) {
			List values = strings(value);
			value = requirement((String) key, (String[]) values.toArray(new String[values.size()]));
		}
		if (value == null) {
			bundle.set(set).remove(key);
		} else {
			bundle.set(set).put(key, value);
		}
		if ((set == DISPLAY_NAMES || set == VENDORS) && key.equals(bundle.info.defaultLocale)) {
			if (set == DISPLAY_NAMES) {
				bundle.info.displayName = (String) value;
			} else {
				bundle.info.vendor = (String) value;
			}
		}
	}

	private ComponentInfo component(String compositionId, String contentId) throws SoftwareRepositoryException {
		ComponentInfo component = (ComponentInfo) bundle(compositionId).components.get(contentId);
		if (component == null) {
			throw new SoftwareRepositoryException("No component " + contentId + " in " + compositionId);
		}
		return component;
	}

	// Types

	private void type(String name, String generalType, String description, String mimeType, String[] extensions,
			boolean composition) {
		ConcreteBundleTypeInfo type = new ConcreteBundleTypeInfo();
		type.typeName = name;
		type.generalTypeName = generalType;
		type.description = description;
		type.mimeType = mimeType;
		type.extensions = extensions;
		type.isComposition = composition;
		type.isPluginProvided = true;
		type.subComponentTypes = composition ? new String[] {OSGI_BUNDLE, DEPLOYMENT_PACKAGE} : null;
		type.properties = new Hashtable();
		type.properties.put(ConcreteBundleType.USER_CREATABLE, Boolean.valueOf(composition || UNCLASSIFIED.equals(name)));
		type.properties.put(ConcreteBundleType.EDITABLE_CONTENT_ID, Boolean.valueOf(composition || UNCLASSIFIED.equals(name)));
		type.properties.put(ConcreteBundleType.EDITABLE_VERSION, Boolean.valueOf(composition || UNCLASSIFIED.equals(name)));
		type.properties.put(ConcreteBundleType.NECESSITATE_GLOBAL_ID, Boolean.FALSE);
		type.properties.put(ConcreteBundleType.COMPONENTS_PLURAL_NAME, name + 's');
		type.properties.put(ConcreteBundleType.VERSION_COMPARE_ALGORITHM, DottedVersionPolicy.ALGORITHM);
		types.put(name, type);
	}

	private ConcreteBundleTypeInfo type(String name) throws SoftwareRepositoryException {
		ConcreteBundleTypeInfo type = name == null ? null : (ConcreteBundleTypeInfo) types.get(name);
		if (type == null) {
			throw new SoftwareRepositoryException("No such concrete type: " + name);
		}
		return type;
	}

	/** A type that a user defined. */
	private NewConcreteTypeInfo defined(String name) throws SoftwareRepositoryException {
		ConcreteBundleTypeInfo type = type(name);
		if (!(type instanceof NewConcreteTypeInfo)) {
			throw new SoftwareRepositoryException("The concrete type " + name + " is provided by the repository");
		}
		return (NewConcreteTypeInfo) type;
	}

	/** The type with whether it has bundles now. */
	private ConcreteBundleTypeInfo typeInfo(ConcreteBundleTypeInfo type) {
		type.hasBundles = !select(type.typeName, null, null, null, null).isEmpty();
		return type;
	}

	// Events

	private void changed(Bundle bundle) {
		bundleEvent(bundle, ClientBundleEvent.CLIENT_BUNDLE_CHANGED);
	}

	private void bundleEvent(Bundle bundle, int type) {
		event(ClientBundleEventInfo.EVENT_TYPE, new ClientBundleEventInfo(bundle.info, bundle.info.bundleId, type));
	}

	private void componentEvent(Bundle composition, ComponentInfo component, int type) {
		// The event type string is sent exactly as written here, so a client must listen to this
		// exact string to receive component events.
		event("SR.Composiiton.Component", new CompositionEventInfo(composition.info, component, component.contentId, type));
	}

	private void typeEvent(ConcreteBundleTypeInfo type, int eventType) {
		event(DefinedTypeEventInfo.EVENT_TYPE, new DefinedTypeEventInfo(typeInfo(type), type.typeName, eventType));
	}

	private void event(String type, Object data) {
		server.events.sendEvent(type, null, data, null);
	}

	private static byte[] read(InputStream in) throws SoftwareRepositoryException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new SoftwareRepositoryException(e);
		}
	}
}
