package com.zalnoren.mprm.admin.impl.softrepository;

import com.zalnoren.mprm.admin.softrepository.ClientBundle;
import com.zalnoren.mprm.admin.softrepository.Component;
import com.zalnoren.mprm.admin.softrepository.Composition;
import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.data.softrepository.CapabilitiesExt;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;
import com.zalnoren.mprm.data.softrepository.ComponentInfo;
import com.zalnoren.mprm.data.softrepository.CompositionChangesInfo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.provisioning.Capabilities;

/**
 * This class implements interface {@link com.zalnoren.mprm.admin.softrepository.Composition}
 * Instances of this interface represent client compositon bundles - i.e.
 * client bundles that contain the relation (identification) to other
 * client bundles that are its components.
 */
public class CompositionImpl extends ClientBundleImpl 
    implements Composition {

    /**
     * Cached content ids, rebuilt from getComponents when null. This cache is cleared by direct
     * add, remove and reinit.
     */
    protected String[] cIDs;
    /**
     * ComponentImpl objects by content id. This stays null until getComponents first runs, and
     * reinit clears it.
     */
    protected Hashtable components;
    /**
     * Pending ComponentInfo copies by content id. They exist only between begin() and a successful
     * commit().
     */
    protected Hashtable ccomponents;

    /**
     * Constructs this composition from the specified client bundle info.
     * @param cbinfo  client bundle info.
     * @param sr - software repository object.
     */
    public CompositionImpl(ClientBundleInfo cbinfo, SoftwareRepositoryImpl sr) {
        super(cbinfo, sr);
    }

    /**
     * @return the current list of components' content ids in this composition,
     * the array is empty (zero length) if composition is empty.
     * @throws SoftwareRepositoryException 
     */
    public String[] getComponentContentIDs() throws SoftwareRepositoryException {
        // Once built, the list is reused until something sets cIDs back to null.
        if (cIDs == null) {
            Component []cs = getComponents();
            String []result = new String[cs.length];
            for (int i = 0; i < cs.length; i++) {
                result[i] = cs[i].getContentId();
            }
            cIDs = result;
        }
        return cIDs;
    }

    /**
     * Looks for a particullar composition component.
     * 
     * @return the component with specified content id or null if not found.
     * @throws SoftwareRepositoryException 
     */
    public Component getComponent(String contentId) throws SoftwareRepositoryException {
        if (this.components == null) {
            // Called for its side effect of filling components. The returned array is not needed.
            this.getComponents(); 
       }
        return (Component) this.components.get(contentId);
    }

    /**
     * Returns the composition components. 
     * 
     * @return components array 
     * @throws SoftwareRepositoryException if something goes wrong during 
     * extrcting the information
     */
    public Component []getComponents() throws SoftwareRepositoryException {
        // From the second call on, the order follows Hashtable iteration, not the order of the
        // first result.
        if (components != null) {
            return getAsArray(components);
        }

        ComponentInfo[] cs = null;
        // Resolved components carried in the bundle info are used instead of asking the admin
        // service.
        if (cbinfo.resolvedComponents != null) {
            cs = cbinfo.resolvedComponents;
        } else {
            cs = sr.radmin.getComponents(cbinfo.bundleId);
        }
        if (cs != null) {
            // Capacity is sized for the default 0.75 load factor. For example, 9 components give
            // (9*4)/3+1 = 13.
            components = new Hashtable((cs.length * 4) / 3 + 1);
            Component[] result = new Component[cs.length];
            for (int i = 0; i < cs.length; i++) {
                Component cc = new ComponentImpl(this, cs[i]);
                // A duplicated content id keeps only the last component in the map, while the
                // returned array still holds all of them.
                components.put(cc.getContentId(), cc);
                result[i] = cc;
            }
            return result;
        } else {
            // An empty map is cached so that a null answer is not requested again.
            this.components = new Hashtable(2);

            return new Component[0];
        }
    }

    /** 
     * Private method for array conversioin.
     */
    private Component[] getAsArray(Hashtable cs) {
        Component[] result = new Component[cs.size()];
        int i = 0;

        for (Iterator it = cs.entrySet().iterator(); it.hasNext();) {
            result[i++] = (Component) ((Map.Entry) it.next()).getValue();
        }
        return result;
    }

    /** Sets the version of a component, used by ComponentImpl.
     * @param ci component impl
     * @param version component version
     * @return new component info, or null in transaction mode.
     * @throws SoftwareRepositoryException - if something go's wrong! 
     */
    protected ComponentInfo setVersion(ComponentImpl ci, String version) 
        throws SoftwareRepositoryException {
        // In transaction mode only the pending copy from begin() changes. It throws if that
        // content id was removed during the transaction.
        if (transactionMode) {
            ComponentInfo changed = (ComponentInfo) ccomponents.get(ci.getContentId());
            if (changed == null) {
                throw new IllegalStateException(
                    "This component already not in the composition.");
            }
            changed.version = version;
            return null;
        } else {
            // Outside a transaction the change is written at once, and the new info is returned
            // for ComponentImpl to keep.
            return sr.radmin.setComponentVersion(this.getBundleID(), 
                ci.getContentId(), version);
        }
    }

    /** Sets the bundle id of a component, used by ComponentImpl.
     * @param ci component impl
     * @return new component info, or null in transaction mode.
     * @throws SoftwareRepositoryException - if something go's wrong! 
     */
    protected ComponentInfo setBundleId(ComponentImpl ci, String bundleId) 
        throws SoftwareRepositoryException {
        if (transactionMode) {
            ComponentInfo changed = (ComponentInfo) ccomponents.get(ci.getContentId());
            if (changed == null) {
                throw new IllegalStateException(
                    "This component already not in the composition.");
            }
            changed.bundleId = bundleId;
            return null;
        } else {
            return sr.radmin.setComponentBundleId(this.getBundleID(), 
                ci.getContentId(), bundleId);
        }
    }

    /**
     * Sets the display name of a component, used by ComponentImpl.
     * @throws SoftwareRepositoryException - if smth's go's wrong! 
     */
    protected void setDisplayName(ComponentImpl ci, String displayName) 
        throws SoftwareRepositoryException {
        if (transactionMode) {
            ComponentInfo changed = (ComponentInfo) ccomponents.get(ci.getContentId());
            if (changed == null) {
                throw new IllegalStateException(
                    "This component already not in the composition.");
            }
            // Unlike the setters above, nothing is returned. The pending copy holds the name until
            // commit.
            changed.displayName = displayName;
        } else {
            sr.radmin.setComponentDisplayName(this.getBundleID(), 
                ci.getContentId(), displayName);
            // The cached info is updated in place, because the admin call returns no info to
            // replace it.
            ci.cInfo.displayName = displayName;
        }
    }

    /**
     * Providing null for type parameter ensures that all component client bundles 
     * that relate to any concrete type will be returned.
     * @param concreteType - the returned bundles must implement the composition
     * component bundle relating in type expressed by the provided type. Its value may
     * also be null in and that means the bundles are from 
     * every type in this hierarchie.
     * @param contentID - the content id of particular component that returned bundles
     * must represent, if it is null no matter which particular one will be.
     * @return the set of sw client bundles for the specified composition
     * and constraints. 
     * @throws SoftwareRepositoryException
     */
    public ClientBundle []getClientBundles(String concreteType, 
        String contentID) throws SoftwareRepositoryException {
        ClientBundleInfo []cbInfos = sr.radmin.getCompositionBundles(sr.getDefaultLocale(), 
            this.getBundleID(), concreteType, contentID);

        return sr.getBundlesFromInfo(cbInfos);
    }

    /**
     * @param c - the capabilities that bundles will be sorted against.
     * @return the bundles in the same composition that are resolved against the 
     * specified capabilities.
     * @throws SoftwareRepositoryException
     */
    public ClientBundle []getBundlesFor(Capabilities c) 
        throws SoftwareRepositoryException {
        Capabilities caps = null;

        // On the backend the capabilities are passed as given. Otherwise they are wrapped in
        // CapabilitiesExt before the call.
        if (sr.isBackend) {
            caps = c;
        } else {
            caps = new CapabilitiesExt(c);
        }
        ClientBundleInfo []cbInfos = 
            sr.radmin.getCompositionBundlesFor(sr.getDefaultLocale(), 
                this.getBundleID(), caps);

        return sr.getBundlesFromInfo(cbInfos);
    }

    /**
     * @param c - the capabilities that bundles will be sorted against.
     * @return the bundles in the same composition that are resolved platform 
     * or platform-part aware and that match the specified capabilities.
     * @throws SoftwareRepositoryException
     */
    public ClientBundle []getPlatformBundles(Capabilities c) 
        throws SoftwareRepositoryException {
        Capabilities caps = null;

        // Same wrapping rule as in getBundlesFor.
        if (sr.isBackend) {
            caps = c;
        } else {
            caps = new CapabilitiesExt(c);
        }
        ClientBundleInfo []cbInfos = 
            sr.radmin.getPlatformBundlesFor(sr.getDefaultLocale(), 
                this.getBundleID(), caps);

        return sr.getBundlesFromInfo(cbInfos);
    }

    /**
     * Adds new component with specified content id to the compositon.
     * Always returns new object.
     * @param contentId - component content id.
     * @return the component with this content id.
     * @throws SoftwareRepositoryException 
     */
    public Component addComponent(String contentId) 
        throws SoftwareRepositoryException {
        if (transactionMode) {
            // Adding a content id that is already pending reuses its info. A duplicate add
            // therefore yields a new ComponentImpl over the same pending info.
            ComponentInfo changed = (ComponentInfo) ccomponents.get(contentId);
            if (changed == null) {
                changed = new ComponentInfo();
                changed.compositionId = this.getBundleID();
                changed.contentId = contentId;
                ccomponents.put(contentId, changed);
            }
            // A pending add does not touch components or cIDs, so getComponents keeps showing the
            // state from before begin().
            return new ComponentImpl(this, changed);
        } else {
            ComponentInfo changed = sr.radmin.addCompositionComponent(this.getBundleID(), 
                contentId);
            ComponentImpl newc = new ComponentImpl(this, changed);

            // The cache is only updated if it was loaded. Otherwise the next getComponents reads
            // the new state from the repository.
            if (this.components != null) {
                this.components.put(contentId, newc);
            }
            // The content id list is rebuilt on the next request.
            this.cIDs = null;
            return newc;
        }
    }

    /**
     * Remove component from the compositon.
     * @param component - component to remove.
     * @return <code>true</code> if removed, <code>false</code>  otherwise.
     * @throws SoftwareRepositoryException 
     */
    public boolean removeComponent(Component component) 
        throws SoftwareRepositoryException {
        if (transactionMode) {
            // In a transaction only the pending map changes. The result says whether that content
            // id was pending.
            return ccomponents.remove(component.getContentId()) != null;
        } else {
            boolean result = sr.radmin.removeCompositionComponent(this.getBundleID(), 
                component.getContentId());
            if (components != null) {
                components.remove(component.getContentId());
            }
            this.cIDs = null;
            return result;
        }
    }

    /**
     * Sets the compositon in transaction mode - from this point subsequent 
     * calls to methods - addComponent, removeComponent and components' setters 
     * will not affect the composition persistance until commit() is called.
     */
    public synchronized void begin() {
        // Calling begin again discards all pending changes and starts over from the current
        // components.
        transactionMode = true;
        changes = new CompositionChangesInfo();
        // With a load factor of 2.0, the table holds about 10 entries (5 * 2.0) before it grows.
        ccomponents = new Hashtable(5, (float) 2.0);
        Component[] current = null;

        // begin declares no checked exception, so a read failure is rethrown unchecked. Before
        // that, the transaction state is cleared and the composition leaves transaction mode.
        try {
            current = this.getComponents();
        } catch (SoftwareRepositoryException sre) {
            transactionMode = false;
            changes = null;
            ccomponents = null;
            throw new IllegalStateException(
                "Cannot get current composition components. Details:" + sre.getMessage());
        }
        for (int i = 0; i < current.length; i++) {
            ComponentInfo ci = ((ComponentImpl) current[i]).cInfo;
            // Each info is copied field by field, so pending edits do not alter the info held by
            // existing ComponentImpl objects.
            ComponentInfo cinew = new ComponentInfo();

            cinew.compositionId = ci.compositionId;
            cinew.contentId = ci.contentId;
            cinew.version = ci.version;
            cinew.bundleId = ci.bundleId;
            cinew.displayName = ci.displayName;
            cinew.editionsCount = ci.editionsCount;
            ccomponents.put(cinew.contentId, cinew);
        }
    }

    /**
     * If in transaction mode, all changes are flushed to persistance and
     * composition is exits transaction mode. Consequent calling of getComponent()
     * or getComponents() will reflect the changed state.
     * if not in transactional mode SoftwareRepositoryException is thrown.
     * @throws SoftwareRepositoryException
     */
    public synchronized void commit() throws SoftwareRepositoryException {
        if (!transactionMode) {
            throw new SoftwareRepositoryException(
                "This composition is not set into transaction mode - begin() must be invoked first.");
        }
        // The whole pending set is sent, not a list of differences. Removed components are simply
        // absent from it.
        ComponentInfo[] cs = new ComponentInfo[ccomponents.size()];
        int i = 0;

        for (Iterator it = ccomponents.entrySet().iterator(); it.hasNext();) {
            cs[i++] = (ComponentInfo) ((Map.Entry) it.next()).getValue();
        }
        ((CompositionChangesInfo) changes).components = cs;
        ClientBundleInfo cbi = sr.radmin.commitChanges(cbinfo.bundleId, changes);

        // reinit drops the component caches, so the next read reflects the committed state.
        reinit(cbi);
        changes = null;
        ccomponents = null;
        // Transaction state is cleared only after commitChanges returns. If commitChanges throws,
        // the composition stays in transaction mode with its pending changes.
        transactionMode = false;
    }

    /**
     * Returns string describing the name of the CU-type for components 
     * of this composition of a particular component client bundle type.
     * @param concreteTypeName -type's name.
     * @return the string describing the  required composition relation CU type.
     */
    public String getComponentCUType(String concreteTypeName) {
        // Example: typeId "comp" and "java" give "mprm.sr.comp.java".
        return CUTypes.getCompositionRelationCUType(this.cbinfo.typeId, 
            concreteTypeName);
    }

    /**
     * Returns string describing the identification of a particular
     * compositon relation (CU instance) for specified content id of the end 
     * component constraint
     *
     * @param contentId - component identification.
     * @return the string describing the CU instance.
     */
    public String getRelationCUIdentification(String contentId) {
        return CUTypes.getCompositionRelationCU_ID(this.getBundleID(), contentId);
    }

    /** 
     * @return all client bundles that are component with same content id 
     * as this composition 
     * @throws SoftwareRepositoryException
     */
    public ClientBundle []getOwnBundles() 
        throws SoftwareRepositoryException {
        ClientBundleInfo []cbInfos = 
            sr.radmin.getOwnBundles(sr.getDefaultLocale(), this.getBundleID());

        return sr.getBundlesFromInfo(cbInfos);
    }

    /**
     * Reinitializes from the given bundle info and clears the cached components.
     */
    protected synchronized void reinit(ClientBundleInfo cb) {
        // The caches are cleared after the parent reinitializes, so the next getComponents and
        // getComponentContentIDs read from the new info.
        super.reinit(cb);
        cIDs = null;
        this.components = null;
    }
}
