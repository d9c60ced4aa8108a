package com.zalnoren.mprm.admin.softrepository;

/**
 * <p>
 * The import engine returns an instance of this interface per each bundle
 * (children) from the descriptor file. If this bundle is part of a PAR file,
 * then an instance of this interface is returned per each bundle from the PAR
 * file.
 * </p>
 * <p>
 * The {@code setVersion} and {@code setConcreteType} methods can be used to
 * assign a concrete type and version for the identified bundle.
 * </p>
 */
public interface IdentifiedBundleInfo extends ClientBundle {

    /** Represents a new bundle during the import; not yet existing in MPRM system. */
    public static final int NEW_BUNDLE = 1;
    /** Represents a bundle which already exists but is not same as the bundle to be imported. */
    public static final int EXISTING_BUNDLE = 2;
    /** The type of the component - a new one. */
    public static final int NEW_COMPONENT = 5;
    /** The type of the component - existing. */
    public static final int EXISTING_COMPONENT = 6;
    /** The type of the component - deleted. */
    public static final int DELETED_COMPONENT = 7;

    /**
     * Gets one of the import type constants: NEW_BUNDLE or
     * EXISTING_BUNDLE as defined in the interface.
     *
     * @return the import type.
     */
    public int getImportType();

    /**
     * Gets the component type.
     *
     * @return the component type.
     */
    public int getComponentType();

    /**
     * Gives a hint if part of the bundle is a composition of other clientbundles.
     *
     * @return true, if the bundle is a composition of other data bundles.
     */
    public boolean isComposition();

    /**
     * In case the imported bundle is a composition of other clientbundles, these are presented as IdentifiedBundleInfo instances.
     *
     * @return the composing child clientbundles identified within one session.
     */
    public IdentifiedBundleInfo[] getIdentifiedComponents();

    /**
     * Gets a list of bundle IDs that are similar to this bundle of the import file.
     *
     * @return a list of possible updated IDs according to the ID of the import bundle, modulo the version.
     */
    public String[] getPossibleUpdatedIds();

    /**
     * Used to resolve identity conflicts during import.
     * This URI (bundle URL) is resolvable by the import session (streaming it).
     *
     * @return the bundle URI, resolvable by the import session, in its current state.
     */
    public String getBundleURI();

    /**
     * Gets the file ID of the bundle if
     * the ClientBundle is delivered in a .par file.
     *
     * @return the file ID of the .par file in which this bundle is delivered.
     */
    public String getFileID();

    /**
     * Returns the sessionID of the import session from which this IdentifiedBundleInfo has been obtained.
     *
     * @return the sessionID of the import session from which this IdentifiedBundleInfo has been obtained
     */
    public String getSessionID();

    /**
     * Sets the ID of an existing bundle which should be updated.
     *
     * @param updateBundleID the ID of the bundle for update.
     */
    public void setUpdateBundleID(String updateBundleID);

    /**
     * Sets the ClientBundle version.
     *
     * @param version to be set (existing or new).
     * @exception SoftwareRepositoryException if the software repository can't set this version.
     */
    public void setVersion(String version) throws SoftwareRepositoryException;

    /**
     * Sets the concrete type of the ClientBundle using its name.
     * Names of the available concrete types can be obtained by
     * software using the software repository's getConcreteTypes() method.
     *
     * @param concreteType the concrete type of the bundle.
     * @exception SoftwareRepositoryException if bundle's generic and concrete type are not compatible.
     */
    public void setConcreteType(String concreteType) throws SoftwareRepositoryException;

}
