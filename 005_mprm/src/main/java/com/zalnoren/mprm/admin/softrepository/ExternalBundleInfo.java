package com.zalnoren.mprm.admin.softrepository;

import com.zalnoren.mprm.util.externalizable.ObjectStreamer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class provides a capability for creation of in-memory bundle
 * descriptors.
 *
 * The getter-setter pairs for every property method pair are self explaining.
 * The setter methods always replace the old values.
 */
public class ExternalBundleInfo {

    /** Bundle URL. */
    private String bundleURL;
    /** The size of the bundle in bytes*/
    private long size;
    /** The mime type of the bundle*/
    private String mimeType;
    /** The content id of the bundle*/
    private String contentId;
    /** The global id of the bundle*/
    private String globalId;
    /** The type id of the bundle */
    private String typeId;
    /** The version of the bundle*/
    private String version;
    /** The parFile name of the bundle*/
    private String parFileName;
    /** The parFile id of the bundle*/
    private long parFileId;
    /** The hash of the bundle*/
    private long hash;
    /** bundle's install command*/
    private String installCommand;
    /** bundle's uninstall command*/
    private String uninstallCommand;
    /** Determines whether this bundle is internal. Default value is false*/
    private boolean internal;
    /** Determines whether this bundle is a composition. Default value is false*/
    private boolean isCompositionFlag;
    /**
     * Determines whether this bundle has descriptor file. Default value is
     * false
     */
    private boolean hasDescriptorFileFlag;
    /** Dictionary with copyright string per locale */
    private Dictionary copyrights;
    /** Dictionary with description string per locale */
    private Dictionary descriptions;
    /** Dictionary with displayName string per locale */
    private Dictionary displayNames;
    /** Dictionary with vendor string per locale */
    private Dictionary vendors;
    /** Dictionary with vendor url string per locale */
    private Dictionary vendorsURL;
    /** Dictionary with vendor description string per locale */
    private Dictionary vendorsDescription;
    /** Dictionary with icon data per locale */
    private Dictionary icons;
    /** Dictionary with preview data per locale */
    private Dictionary previews;
    /** State of the bundle */
    private int state;
    /** Dictionary with catalog properties. */
    private Dictionary catalogProps;
    /** Dictionary with service capabilities provided by this bundle */
    private Dictionary capabilities;
    /** The bundle's requirements*/
    private ClientBundleRequirement[] requirements;
    /** Dictionary with service requirements that have an incompatible effect on this bundle*/
    private Dictionary incompatibleRequirements;

    /**
     * Constructs an instance of ExternalBundleInfo
     * with the supplied URL of the bundle.
     *
     * @param bundleURL the URL of the bundle
     */
    public ExternalBundleInfo(String bundleURL) {
        // hash and parFileId start at -1 rather than the field default 0. Size and state stay 0,
        // and setState accepts 0 too.
        this.bundleURL = bundleURL;
        this.internal = false;
        this.hash = -1;
        this.parFileId = -1;
    }

    /**
     * Sets the URL of a bundle.
     *
     * @param bundleURL the URL of a bundle
     */
    public void setBundleURL(String bundleURL) {
        this.bundleURL = bundleURL;
    }

    /**
     * Gets the URL of the bundle.
     *
     * @return the URL of the bundle
     */
    public String getBundleURL() {
        return bundleURL;
    }

    /**
     * Sets the size of the bundle in bytes.
     *
     * @param size the size of the bundle
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Gets the size of the bundle in bytes.
     *
     * @return the size of the bundle in bytes.
     */
    public long getSize() {
        return size;
    }

    /**
     * Gets a mime type of the bundle.
     *
     * @return a mime type indicating the anticipated bundle format.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the mime type of the bundle.
     *
     * @param mimeType a mime type indicating the anticipated bundle format.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Returns the names of the available catalog properties.
     *
     * @return a <code>Set</code> containing the names of the available catalog properties.
     */
    public Set getCatalogPropertiesNames() {
        // Gives a fresh empty set when nothing is set, never null. Adding to the returned set does
        // not change catalogProps.
        return (catalogProps == null)
            ? new HashSet()
            : getKeySet(catalogProps);
    }

    /**
     * Gets the value of the specified catalog property.
     *
     * @param name the name of the property, usually one of the names returned by {@link #getCatalogPropertiesNames()}
     * @return the values of the specified catalog property. <code>null</code> if the specified property doesn't exist.
     */
    public String[] getCatalogProperty(String name) {
        if(catalogProps == null || name == null) {
            return null;
        }

        // Values from setCatalogProperty are String[] and come back as the same array, not a copy.
        // Any non-array object put in through setCatalogProperties is wrapped as a one-element
        // array of its toString().
        Object value = catalogProps.get(name);
        if(value != null) {
			// Any array is cast to String[], so an array of another element type throws
			// ClassCastException here.
			if (value.getClass().isArray()) {
				return (String[]) value;
			} else {
				return new String[] { value.toString() };
			}
		} else {
			return null;
		}
    }
    /**
     * Sets a catalog property.
     *
     * @param name the name of the catalog property.
     * @param value the value of the catalog property.
     */
    public void setCatalogProperty(String name, String[] value) {
        if(name == null) {
            throw new IllegalArgumentException("Name is null!");
        }
        if(value == null) {
            throw new IllegalArgumentException("Value is null!");
        }

        // The table is created on the first put only, so catalogProps stays null until a property
        // is set. A load factor of 2.0 with capacity 5 gives a threshold of 10, so there is no
        // rehash until about ten entries.
        if(catalogProps == null) {
            catalogProps = new Hashtable(5, (float)2.0);
        }
        // A second put with the same name replaces the earlier value.
        catalogProps.put(name, value);
    }

    /**
     * Sets the catalog properties in one call.
     *
     * @param props dictionary with the properties.
     */
    public void setCatalogProperties(Dictionary props) {
        // Unlike the capability and locale setters, this one runs no dictCheck. Any keys, values
        // or null are stored as given.
        catalogProps = props;
    }

    /**
     * Gets the requirements.
     *
     * @return the requirements, or an empty array if none are set.
     */
    public  ClientBundleRequirement[] getRequirements() {
		// When unset, a new empty array is returned each time, so callers never get null. A set
		// array is returned as is, so changes to its elements show up here.
		if ((requirements == null)) return new ClientBundleRequirement[0];
		return requirements;
    }

    /**
     * Sets the requirements.
     *
     * @param requirements an array of ClientBundleRequirement.
     */
    public void setRequirements(ClientBundleRequirement[] requirements) {
        this.requirements = requirements;
    }


    /**
     * Returns the names of the available capabilities.
     *
     * @return a <code>Set</code> containing the names of the available capabilities.
     */
    public Set getCapabilityNames() {
        // getKeySet maps a null dictionary to an empty set, so this never returns null.
        return getKeySet(capabilities);
    }

    /**
     * Gets the value of the specified capability.
     *
     * @param name the name of capability, usually one returned by {@link #getCapabilityNames()}.
     * @return a <code>List</code> containing the values of the specified capability.
     */
    public List getCapability(String name) {
        // The List cast holds because setCapability and setCapabilities (through dictCheck) only
        // ever store List values.
        return (capabilities == null || name == null) ? null : (List)capabilities.get(name);
    }

    /**
     * Sets as capability with the name and value provided
     * @param name the name to set
     * @param value the value of the capability
     */
    public void setCapability(String name, List value) {
        if(name == null) {
            throw new IllegalArgumentException("Name is null!");
        }
        if(value == null) {
            throw new IllegalArgumentException("Value is null!");
        }

        // Same lazy creation and 2.0 load factor as catalogProps.
        if(capabilities == null) {
            capabilities = new Hashtable(5, (float)2.0);
        }

        capabilities.put(name, value);
    }

    /**
     * Sets the whole list of capabilities. Every setCapability call adds a
     * capability into the shared list; this method replaces it. A null
     * argument is accepted. Checks if the key and value are of type
     * {@code String} and {@code List} respectively. An exception is thrown
     * otherwise.
     *
     * @param caps a dictionary with bundle capabilities per name
     */
    public void setCapabilities(Dictionary caps) {
        // The check runs before the assignment, so a rejected dictionary throws and leaves the old
        // capabilities in place. A null argument clears them.
        dictCheck(caps, String.class, List.class);
        capabilities = caps;
    }

    /**
     * Returns the names of the available incompatible requirements.
     *
     * @return a <code>Set</code> containing the names of the available incompatible requirements.
     */
    public Set getIncompatibleRequirementNames() {
        return getKeySet(incompatibleRequirements);
    }

    /**
     * Gets the value of the specified incompatible requirement.
     *
     * @param name the name of incompatible requirement, usually one returned by {@link #getIncompatibleRequirementNames()}.
     * @return a <code>List</code> containing the values of the specified incompatible requirement.
     */
    public List getIncompatibleRequirement(String name) {
        return (incompatibleRequirements == null || name == null) ? null : (List)incompatibleRequirements.get(name);
    }

    /**
     * Sets as incompatible requirement with the name and value provided.
     *
     * @param name the name of the incompatible requirement.
     * @param value the value of the incompatible requirement.
     */
    public void setIncompatibleRequirement(String name, List value) {
        if(name == null) {
            throw new IllegalArgumentException("Name is null!");
        }
        if(value == null) {
            throw new IllegalArgumentException("Value is null!");
        }

        // Same lazy creation and 2.0 load factor as catalogProps.
        if(incompatibleRequirements == null) {
            incompatibleRequirements = new Hashtable(5, (float)2.0);
        }

        incompatibleRequirements.put(name, value);
    }

    /**
     * Sets the whole list of incompatible requirements. Every
     * setIncompatibleRequirement call adds a requirement into the shared list;
     * this method replaces it. A null argument is accepted. Checks if the key
     * and value are of type {@code String} and {@code List} respectively. An
     * exception is thrown otherwise.
     *
     * @param reqs a dictionary with bundle incompatible requirements per name
     */
    public void setIncompatibleRequirements(Dictionary reqs) {
        // The check runs first, so a rejected dictionary leaves the old value. A null argument
        // clears them.
        dictCheck(reqs, String.class, List.class);
        incompatibleRequirements = reqs;
    }

    /**
     * Gets a dictionary with the copyright string per locale.
     *
     * @return a dictionary with the copyright string per locale, or null if not set.
     */
    public Dictionary getCopyrights() {
        return copyrights;
    }

    /**
     * Sets a dictionary with the copyright string per locale into the instance of ExternalBundleInfo.
     *
     * @param copyrights a dictionary with the copyright string per locale.
     */
    public void setCopyrights(Dictionary copyrights) {
        // Keys must be Locale and values String. A failing check throws before the field changes.
        // The same rule holds for the other per-locale setters below.
        dictCheck(copyrights, Locale.class, String.class);
        this.copyrights = copyrights;
    }

    /**
     * Gets a dictionary with the description string per locale.
     *
     * @return a dictionary with the description string per locale, or null if not set.
     */
    public Dictionary getDescriptions() {
        return descriptions;
    }

    /**
     * Sets a dictionary with the description string per locale into the instance of ExternalBundleInfo
     *
     * @param descriptions a dictionary with the description string per locale.
     */
    public void setDescriptions(Dictionary descriptions) {
        dictCheck(descriptions, Locale.class, String.class);
        this.descriptions = descriptions;
    }

    /**
     * Gets a dictionary with the displayName string per locale.
     *
     * @return a dictionary with the displayName string per locale, or null if not set.
     */
    public Dictionary getDisplayNames() {
        return displayNames;
    }

    /**
     * Sets a dictionary with the displayName string per locale into the instance of ExternalBundleInfo
     *
     * @param displayNames a dictionary with the displayName string per locale.
     */
    public void setDisplayNames(Dictionary displayNames) {
        dictCheck(displayNames, Locale.class, String.class);
        this.displayNames = displayNames;
    }

    /**
     * Gets a dictionary with the vendor string per locale.
     *
     * @return a dictionary with the vendor string per locale, or null if not set.
     */
    public Dictionary getVendors() {
        return vendors;
    }

    /**
     * Sets a dictionary with the vendor string per locale into the instance of ExternalBundleInfo
     *
     * @param vendors a dictionary with the vendor string per locale.
     */
    public void setVendors(Dictionary vendors) {
        dictCheck(vendors, Locale.class, String.class);
        this.vendors = vendors;
    }

    /**
     * Gets a dictionary with the vendor URL string per locale.
     *
     * @return a dictionary with the vendor URL string per locale, or null if not set.
     */
    public Dictionary getVendorsURLs() {
        return vendorsURL;
    }

    /**
     * Sets a dictionary with the vendor URL string per locale into the instance of ExternalBundleInfo
     *
     * @param vendorsURL a dictionary with the vendor URL string per locale.
     */
    public void setVendorsURLs(Dictionary vendorsURL) {
        dictCheck(vendorsURL, Locale.class, String.class);
        this.vendorsURL = vendorsURL;
    }

    /**
     * Gets a dictionary with the vendor description string per locale.
     *
     * @return a dictionary with the vendor description string per locale, or null if not set.
     */
    public Dictionary getVendorsDescriptions() {
        return vendorsDescription;
    }

    /**
     * Sets a dictionary with the vendor description string per locale into the
     * instance of ExternalBundleInfo
     *
     * @param vendorsDescription a dictionary with the vendor description
     *        string per locale.
     */
    public void setVendorsDescriptions(Dictionary vendorsDescription) {
        dictCheck(vendorsDescription, Locale.class, String.class);
        this.vendorsDescription = vendorsDescription;
    }


    /**
     * Gets the icon for the requested locale.
     *
     * @param locale the requested locale of the served icon.
     * @return the icon for the requested locale or null if the icon is not set or isn't available for the specified locale.
     */
    public InputStream getIcon(Locale locale) {
        if(icons == null) {
            return null;
        }

        // icons is only filled by setIcon, so it is always a Hashtable here. A null locale then
        // throws NullPointerException from Hashtable.get. It returns null only while no icon has
        // been set.
        Object icon = icons.get(locale);
        // Each call wraps the stored bytes in a new stream, so the icon can be read any number of
        // times. Reading the stream does not use up the stored bytes.
        return (icon == null) ? null : new ByteArrayInputStream((byte[])icon);
    }

    /**
     * Gets the icons set as a dictionary with the exact locale as the key.
     *
     * @return a dictionary with the icons.
     */
    public Dictionary getIcons() {
        return icons;
    }

    /**
     * Sets the icon for a specified locale.
     *
     * @param locale the locale corresponding to particular icon.
     * @param icon the icon for the specified locale.
     */
    public void setIcon(Locale locale, InputStream icon) {
        if(locale == null) {
            throw new IllegalArgumentException("Locale is null!");
        }
        if(icon == null) {
            throw new IllegalArgumentException("Icon is null!");
        }

        if(icons == null) {
            icons = new Hashtable(5, (float)2.0);
        }

        // The stream is read into a byte array once and stored under the exact locale. There is no
        // fallback to a more general locale on lookup.
        icons.put(locale, ObjectStreamer.toByteArray(icon));
    }

    /**
     * Gets a preview for the requested locale.
     *
     * @param locale the requested locale of the served preview.
     * @return the preview for the requested locale or null if the preview is not set or isn't available for the specified locale.
     */
    public InputStream getPreview(Locale locale) {
        if(previews == null) {
            return null;
        }

        // previews is only filled by setPreview, so the same Hashtable rules as getIcon apply
        // here.
        Object preview = previews.get(locale);
        return (preview == null) ? null : new ByteArrayInputStream((byte[])preview);
    }

    /**
     * Gets the previews per locale set as a dictionary.
     * @return the previews per locale set as a dictionary.
     */
    public Dictionary getPreviews() {
        return previews;
    }

    /**
     * Sets the preview for a specified locale.
     *
     * @param locale the locale corresponding to particular preview.
     * @param preview the preview for the specified locale.
     */
    public void setPreview(Locale locale, InputStream preview) {
        if(locale == null) {
            throw new IllegalArgumentException("Locale is null!");
        }
        if(preview == null) {
            throw new IllegalArgumentException("Preview is null!");
        }

        if(previews == null) {
            previews = new Hashtable(5, (float)2.0);
        }

        // The bytes are stored, not the stream, so getPreview can build a new stream on each call.
        previews.put(locale, ObjectStreamer.toByteArray(preview));
    }


    /**
     * @return the contentId
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * @param contentId the contentId to set
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * @return the globalId
     */
    public String getGlobalId() {
        return globalId;
    }

    /**
     * @param globalId the globalId to set
     */
    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    /**
     * @return the typeId
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * @param typeId the typeId to set
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the internal
     */
    public boolean isInternal() {
        return internal;
    }

    /**
     * @param internal the internal to set
     */
    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    /**
     * For internal usage Returns the bundle parFile name.
     * @return the bundle parFile name.
     */
    public String getParFileName() {
        return parFileName;
    }

    /**
     * For internal usage. Sets the bundle parFile name
     * @param parFileName the bundle parFile name.
     */
    public void setParFileName(String parFileName) {
        this.parFileName = parFileName;
    }

    /**
     * For internal usage. Returns the bundle parFile id.
     * @return the bundle parFile id.
     */
    public long getParFileId() {
        return parFileId;
    }

    /**
     * For internal usage. Sets the bundle parFile id
     * @param parFileId the bundle parFile id.
     */
    public void setParFileId(long parFileId) {
        this.parFileId = parFileId;
    }

    /**
     * For internal usage. Returns the bundle state.
     * @return the bundle state.
     */
    public int getState() {
        return state;
    }

    /**
     * For internal usage. Sets the bundle state; only 0, 1 and 2 are accepted.
     * @param newState the new state
     */
    public void setState(int newState) {
        // Any value other than 0, 1 or 2 throws, and state keeps its old value.
        if ((newState != 1) &&
                (newState != 2) &&
                (newState != 0))
                throw new IllegalArgumentException("Invalid state : " + newState);
        this.state = newState;
    }

    /**
     * Returns bundle's install command.
     * @return bundle's install command.
     */
    public String getInstallCommand() {
        return installCommand;
    }

    /**
     * Sets the bundle's install command.
     * @param installCommand
     */
    public void setInstallCommand(String installCommand) {
        this.installCommand = installCommand;
    }

    /**
     * Returns bundle's uninstall command.
     * @return bundle's uninstall command.
     */
    public String getUninstallCommand() {
        return uninstallCommand;
    }

    /**
     * Sets the bundle's uninstall command.
     * @param uninstallCommand
     */
    public void setUninstallCommand(String uninstallCommand) {
        this.uninstallCommand = uninstallCommand;
    }

    /**
     * @return the isComposition
     */
    public boolean isComposition() {
        return isCompositionFlag;
    }

    /**
     * @param isComposition the isComposition to set
     */
    public void setComposition(boolean isComposition) {
        this.isCompositionFlag = isComposition;
    }

    /**
     * @return the hash
     */
    public long getHash() {
        return hash;
    }

    /**
     * @param hash the hash to set
     */
    public void setHash(long hash) {
        this.hash = hash;
    }

    /**
     * @return the hasDescriptorFile flag
     */
    public boolean hasDescriptorFile() {
        return hasDescriptorFileFlag;
    }

    /**
     * @param hasDescriptorFile the hasDescriptorFile flag to set
     */
    public void setHasDescriptorFile(boolean hasDescriptorFile) {
        this.hasDescriptorFileFlag = hasDescriptorFile;
    }


    /**
     * Checks if all keys in the provided dictionary are assignable to the kc
     * argument and all values in it are assignable to the vc argument.
     * A null dictionary is accepted and is interpreted as pass.
     *
     * @param d dictionary which keys and values should be check for class conformity
     * @param kc key's class.
     * @param vc value's class.
     * @exception IllegalArgumentException if either the keys or the values are of a wrong class.
     */
    private void dictCheck(Dictionary d, Class kc, Class vc) {
        // A null dictionary counts as passing, which lets the setters clear a field with null.
        if(d == null) {
            return;
        }

        for(Enumeration e = d.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            // isAssignableFrom accepts subclasses, so a subclass of Locale or a List
            // implementation passes.
            if(!kc.isAssignableFrom(key.getClass())) {
                throw new IllegalArgumentException("Illegal argument supplied - wrong class. Expected: " + kc + " Found: " + key.getClass());
            }
            // The first key or value of the wrong class stops the loop with an exception. Entries
            // after it are never checked.
            Object value = d.get(key);
            if(!vc.isAssignableFrom(value.getClass())) {
                throw new IllegalArgumentException("Illegal argument supplied - wrong class. Expected: " + vc + " Found: " + value.getClass());
            }
        }
    }

    /**
     * Returns the {@code Set} with the keys of the provided {@code Dictionary}
     *
     * @param d the source dictionary
     * @return set of the keys of the source dictionary
     */
    private Set getKeySet(Dictionary d) {
        Set result = null;
        if(d == null) {
            result = new HashSet(1);
        } else {
            // The capacity is picked so the default 0.75 load factor holds every key without a
            // rehash. For example, 6 keys give (6*4)/3+1 = 9 buckets, and 9*0.75 = 6.75 is at
            // least 6.
            result = new HashSet(((d.size() * 4) / 3) + 1);

            Enumeration e = d.keys();
            while (e.hasMoreElements()) {
                result.add(e.nextElement());
            }
        }

        return result;
    }
}
