/*
 * Implements the software repository server interface by turning each call into a named remote
 * invocation on a RemoteReference. Each method packs its parameters into an Object array and a
 * Class array of the same length and order. It passes both, with a name string equal to its own
 * Java name, to ref.invoke, then casts or unboxes the reply. The final reference set by the
 * constructor is the only state, so this side imposes no call order. An RPCException is logged
 * under SOFTWARE.REPOSITORY.ADMIN and rethrown as SoftwareRepositoryException, while
 * getVersionComparator and the policy-taking lookups with a non-empty policy refuse locally
 * without any remote call.
 */
package com.zalnoren.mprm.admin.impl.softrepository.remote;

import com.zalnoren.mprm.admin.softrepository.SoftwareRepositoryException;
import com.zalnoren.mprm.backend.radmin.softrepository.SoftwareRepositoryServer;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.softrepository.BundleChangesInfo;
import com.zalnoren.mprm.data.softrepository.ClientBundleInfo;
import com.zalnoren.mprm.data.softrepository.ComponentInfo;
import com.zalnoren.mprm.data.softrepository.ConcreteBundleTypeInfo;
import com.zalnoren.mprm.data.softrepository.DeliverableInfo;
import com.zalnoren.mprm.data.softrepository.ExtDictionaryInfo;
import com.zalnoren.mprm.data.softrepository.IdentifiedInfo;
import com.zalnoren.mprm.data.softrepository.ImportFileTypeInfo;
import com.zalnoren.mprm.data.softrepository.LocaleDictionaryInfo;
import com.zalnoren.mprm.data.softrepository.LocaleInfo;
import com.zalnoren.mprm.data.softrepository.NewBundleInfo;
import com.zalnoren.mprm.data.softrepository.NewCompositionInfo;
import com.zalnoren.mprm.data.softrepository.NewConcreteTypeInfo;
import com.zalnoren.mprm.data.softrepository.RepositoryTaskInfo;
import com.zalnoren.mprm.data.softrepository.RequirementInfo;
import com.zalnoren.mprm.data.softrepository.ResolutionResultInfo;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.jaxb.StringArrayInfo;

import java.io.InputStream;
import java.util.Comparator;
import java.util.Dictionary;

import javax.provisioning.Capabilities;

/**
 * Every remote operation follows one template: build args, build argClasses index-aligned with
 * args, invoke by name, cast the reply, and translate RPCException. Overloads that share a remote
 * name, such as getBundles, getBundlesFor, getFile, matchAttribute, openBundleFile, importBundles,
 * importBundlesSync, getFullGraph and setCatalogProperties, are told apart on the wire only by the
 * length and contents of argClasses. Keep those arrays exact when editing.
 */
public class SoftwareRepositoryProxy implements SoftwareRepositoryServer {

    /**
     * Shared Class token for every String parameter; it is the same object as String.class, which
     * some methods below write out directly, so mixing the two spellings changes nothing.
     */
    private static final Class STRING_CLASS = String.class;
    /**
     * The single remote endpoint every method calls through; it is final and set once, so a proxy
     * instance cannot be re-pointed and holds no other per-call state.
     */
    private final RemoteReference ref;

    /**
     * Returns a new zero-length array on every call, so the proxy lists no remote interfaces of
     * its own and a caller that modifies the returned array cannot affect later calls.
     */
    public Class[] remoteInterfaces() {
        return new Class[]{};
    }

    /**
     * The reference is stored without a null check; with a null reference, the first method call
     * fails with NullPointerException inside its try block, and the RPCException handlers do not
     * catch it.
     */
    public SoftwareRepositoryProxy(RemoteReference ref) {
        this.ref = ref;
    }

    /**
     * Sends bundleId then locale, typed String and LocaleInfo, as remote getDescription. A null
     * reply passes the String cast and is returned as null. A reply of another type raises
     * ClassCastException, which escapes unwrapped because only RPCException is caught.
     */
    public String getDescription(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    locale};
            // Position i of argClasses declares the type of position i of args; adding or
            // reordering a parameter means editing both arrays at the same index or the remote
            // lookup will see a different signature.
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            return (String) ref.invoke("getDescription", argClasses, args);
        } catch (RPCException ex) {
            // The failure is logged here before wrapping, so every remote error leaves a log entry
            // even when the caller handles the SoftwareRepositoryException quietly; the same two
            // lines end every method below.
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same (String, LocaleInfo) pair as getDescription; only the name literal differs, so that
     * literal alone selects which remote operation runs.
     */
    public String getDisplayName(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    locale};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            return (String) ref.invoke("getDisplayName", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Forwards bundleId and locale as remote getCopyright and returns the reply cast to String,
     * null included.
     */
    public String getCopyright(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    locale};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            return (String) ref.invoke("getCopyright", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The reply is cast to DeliverableInfo[]; a null reply is returned as null, so callers must
     * expect both null and an empty array.
     */
    public DeliverableInfo[] getIcons(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    locale};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            return (DeliverableInfo[]) (DeliverableInfo[]) ref.invoke("getIcons", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * bundleId and mimeType are both String, so their order in args is the only thing separating
     * them; swapping the two would still match the declared types and be sent without complaint.
     */
    public DeliverableInfo getDescriptorFile(String bundleId, String mimeType, Capabilities capabilities) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    mimeType,
                    capabilities};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    Capabilities.class};
            return (DeliverableInfo) ref.invoke("getDescriptorFile", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Has exactly the same parameter list and arrays as getDescriptorFile; the two calls differ
     * only in the name literal passed to invoke.
     */
    public DeliverableInfo getContentFile(String bundleId, String mimeType, Capabilities capabilities) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    mimeType,
                    capabilities};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    Capabilities.class};
            return (DeliverableInfo) ref.invoke("getContentFile", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * parFileID is autoboxed to Long in args while argClasses declares long.class, because an
     * Object array cannot hold a primitive; the class array carries the primitive type the remote
     * signature uses.
     */
    public String getResourceURL(String resourceName, long parFileID) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    resourceName,
                    parFileID};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    long.class};
            return (String) ref.invoke("getResourceURL", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Forwards bundleId and locale as remote getVendor and returns the String reply unchanged.
     */
    public String getVendor(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    locale};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            return (String) ref.invoke("getVendor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same shape as getVendor with the name getVendorURL; no URL checking happens here, the String
     * reply is returned as received.
     */
    public String getVendorURL(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    locale};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            return (String) ref.invoke("getVendorURL", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same shape as getVendor with the name getVendorDescription; the reply is cast to String.
     */
    public String getVendorDescription(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    locale};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            return (String) ref.invoke("getVendorDescription", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Single-parameter call: both arrays have length one, holding bundleId and STRING_CLASS; the
     * reply is cast to DictionaryInfo.
     */
    public DictionaryInfo getCatalogProperties(String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            return (DictionaryInfo) ref.invoke("getCatalogProperties", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Forwards bundleId alone as remote getRequirements and casts the reply to DictionaryInfo, the
     * same return type as getCatalogProperties and getCapabilities.
     */
    public DictionaryInfo getRequirements(String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            return (DictionaryInfo) ref.invoke("getRequirements", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same (String, LocaleInfo) pair as getIcons; the reply is cast to DeliverableInfo[] and may
     * be null.
     */
    public DeliverableInfo[] getPreviews(String bundleId, LocaleInfo locale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    locale};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            return (DeliverableInfo[]) (DeliverableInfo[]) ref.invoke("getPreviews", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Takes only bundleId, so no locale is sent; the reply is cast to LocaleInfo[].
     */
    public LocaleInfo[] getLocales(String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            return (LocaleInfo[]) (LocaleInfo[]) ref.invoke("getLocales", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Forwards bundleId as remote getCapabilities; the reply is cast to DictionaryInfo.
     */
    public DictionaryInfo getCapabilities(String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            return (DictionaryInfo) ref.invoke("getCapabilities", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * A void operation: the value returned by invoke is discarded, so success is known only by the
     * absence of an exception.
     */
    public void setCatalogProperties(String bundleId, DictionaryInfo catalog) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    catalog};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    DictionaryInfo.class};
            ref.invoke("setCatalogProperties", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Shares the remote name setCatalogProperties with the two-argument version; the three-entry
     * argClasses ending in String[].class is what the remote side sees as a different signature.
     */
    public void setCatalogProperties(String bundleId, String name, String[] value) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    name,
                    value};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    String[].class};
            ref.invoke("setCatalogProperties", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Differs from the three-argument setCatalogProperties only in the last declared type, String
     * versus String[], and in the name literal setCatalogProperty.
     */
    public void setCatalogProperty(String bundleId, String name, String value) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    name,
                    value};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    STRING_CLASS};
            ref.invoke("setCatalogProperty", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and name as two Strings; any reply is discarded.
     */
    public void removeCatalogProperty(String bundleId, String name) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    name};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            ref.invoke("removeCatalogProperty", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends a whole LocaleDictionaryInfo for one bundle; the per-locale variant is setCopyright
     * below.
     */
    public void setCopyrights(String bundleId, LocaleDictionaryInfo cr) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    cr};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleDictionaryInfo.class};
            ref.invoke("setCopyrights", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Three-entry call ordered bundleId, locale, value with types String, LocaleInfo, String; the
     * locale sits in the middle here, unlike methods whose locale comes first.
     */
    public void setCopyright(String bundleId, LocaleInfo locale, String value) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    locale,
                    value};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class,
                    STRING_CLASS};
            ref.invoke("setCopyright", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and localeInfo as remote removeCopyright; the reply is discarded.
     */
    public void removeCopyright(String bundleId, LocaleInfo localeInfo) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            ref.invoke("removeCopyright", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and a LocaleDictionaryInfo as remote setDescriptions; the single-locale form
     * is setDescription.
     */
    public void setDescriptions(String bundleId, LocaleDictionaryInfo desc) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    desc};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleDictionaryInfo.class};
            ref.invoke("setDescriptions", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Ordered bundleId, localeInfo, value, matching the declared (String, LocaleInfo, String)
     * array.
     */
    public void setDescription(String bundleId, LocaleInfo localeInfo, String value) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo,
                    value};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class,
                    STRING_CLASS};
            ref.invoke("setDescription", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same two-entry (String, LocaleInfo) arrays as removeCopyright; only the name literal
     * differs.
     */
    public void removeDescription(String bundleId, LocaleInfo localeInfo) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            ref.invoke("removeDescription", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Forwards bundleId and a LocaleDictionaryInfo as remote setDisplayNames; any reply is
     * discarded.
     */
    public void setDisplayNames(String bundleId, LocaleDictionaryInfo dn) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    dn};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleDictionaryInfo.class};
            ref.invoke("setDisplayNames", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Per-locale form of setDisplayNames, sent as (String, LocaleInfo, String).
     */
    public void setDisplayName(String bundleId, LocaleInfo localeInfo, String value) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo,
                    value};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class,
                    STRING_CLASS};
            ref.invoke("setDisplayName", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and localeInfo as remote removeDisplayName; any reply is discarded.
     */
    public void removeDisplayName(String bundleId, LocaleInfo localeInfo) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            ref.invoke("removeDisplayName", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The icon byte array reference goes straight into args; the proxy itself makes no copy and
     * applies no size check.
     */
    public void setIcon(String bundleId, LocaleInfo localeInfo, byte[] icon) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo,
                    icon};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class,
                    byte[].class};
            ref.invoke("setIcon", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Two-entry (String, LocaleInfo) call named removeIcon; any reply is discarded.
     */
    public void removeIcon(String bundleId, LocaleInfo localeInfo) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            ref.invoke("removeIcon", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same shape as setIcon, with a byte array declared as byte[].class in the third position.
     */
    public void setPreview(String bundleId, LocaleInfo localeInfo, byte[] preview) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo,
                    preview};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class,
                    byte[].class};
            ref.invoke("setPreview", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and localeInfo as remote removePreview; any reply is discarded.
     */
    public void removePreview(String bundleId, LocaleInfo localeInfo) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            ref.invoke("removePreview", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Whole-dictionary form: sends bundleId with a DictionaryInfo, typed String and
     * DictionaryInfo.
     */
    public void setRequirements(String bundleId, DictionaryInfo req) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    req};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    DictionaryInfo.class};
            ref.invoke("setRequirements", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Single-entry form: the requirement value is a String array, declared String[].class, placed
     * after its name.
     */
    public void setRequirement(String bundleId, String reqName, String[] reqValue) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    reqName,
                    reqValue};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    String[].class};
            ref.invoke("setRequirement", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and the requirement name as two Strings; any reply is discarded.
     */
    public void removeRequirement(String bundleId, String name) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    name};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            ref.invoke("removeRequirement", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same (String, DictionaryInfo) arrays as setRequirements but named setCapabilities.
     */
    public void setCapabilities(String bundleId, DictionaryInfo caps) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    caps};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    DictionaryInfo.class};
            ref.invoke("setCapabilities", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same (String, String, String[]) arrays as setRequirement but named setCapability.
     */
    public void setCapability(String bundleId, String capName, String[] capValue) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    capName,
                    capValue};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    String[].class};
            ref.invoke("setCapability", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and the capability name as remote removeCapability; any reply is discarded.
     */
    public void removeCapability(String bundleId, String name) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    name};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            ref.invoke("removeCapability", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and a LocaleDictionaryInfo as remote setVendors.
     */
    public void setVendors(String bundleId, LocaleDictionaryInfo vnd) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    vnd};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleDictionaryInfo.class};
            ref.invoke("setVendors", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Per-locale vendor setter sent as (String, LocaleInfo, String) in that order.
     */
    public void setVendor(String bundleId, LocaleInfo localeInfo, String vendor) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo,
                    vendor};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class,
                    STRING_CLASS};
            ref.invoke("setVendor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and localeInfo as remote removeVendor; any reply is discarded.
     */
    public void removeVendor(String bundleId, LocaleInfo localeInfo) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            ref.invoke("removeVendor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and a LocaleDictionaryInfo as remote setVendorDescriptions.
     */
    public void setVendorDescriptions(String bundleId, LocaleDictionaryInfo vnddesc) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    vnddesc};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleDictionaryInfo.class};
            ref.invoke("setVendorDescriptions", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Per-locale form sent as (String, LocaleInfo, String); the description is the last entry.
     */
    public void setVendorDescription(String bundleId, LocaleInfo localeInfo, String description) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo,
                    description};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class,
                    STRING_CLASS};
            ref.invoke("setVendorDescription", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and localeInfo as remote removeVendorDescription; any reply is discarded.
     */
    public void removeVendorDescription(String bundleId, LocaleInfo localeInfo) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            ref.invoke("removeVendorDescription", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and a LocaleDictionaryInfo as remote setVendorURLs.
     */
    public void setVendorURLs(String bundleId, LocaleDictionaryInfo vndurl) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    vndurl};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleDictionaryInfo.class};
            ref.invoke("setVendorURLs", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Per-locale form sent as (String, LocaleInfo, String); the URL string is passed without any
     * checking here.
     */
    public void setVendorURL(String bundleId, LocaleInfo localeInfo, String vndurl) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo,
                    vndurl};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class,
                    STRING_CLASS};
            ref.invoke("setVendorURL", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and localeInfo as remote removeVendorURL; any reply is discarded.
     */
    public void removeVendorURL(String bundleId, LocaleInfo localeInfo) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    localeInfo};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            ref.invoke("removeVendorURL", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Unlike the setters above, this call returns the reply, cast to ClientBundleInfo; a null
     * reply is returned as null.
     */
    public ClientBundleInfo commitChanges(String bundleId, BundleChangesInfo info) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    info};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    BundleChangesInfo.class};
            return (ClientBundleInfo) ref.invoke("commitChanges", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Three String parameters in the order bundleId, contentId, version; since all share one type,
     * reordering them would not change argClasses. The reply is cast to ComponentInfo.
     */
    public ComponentInfo setComponentVersion(String bundleId, String contentId, String version) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    contentId,
                    version};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    STRING_CLASS};
            return (ComponentInfo) ref.invoke("setComponentVersion", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same three-String shape as setComponentVersion; here the third entry is componentBundleId.
     */
    public ComponentInfo setComponentBundleId(String bundleId, String contentId, String componentBundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    contentId,
                    componentBundleId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    STRING_CLASS};
            return (ComponentInfo) ref.invoke("setComponentBundleId", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same three-String shape; the third entry is displayName and the reply is cast to
     * ComponentInfo.
     */
    public ComponentInfo setComponentDisplayName(String bundleId, String contentId, String displayName) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    contentId,
                    displayName};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    STRING_CLASS};
            return (ComponentInfo) ref.invoke("setComponentDisplayName", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId alone; the reply is cast to ComponentInfo[] and may be null.
     */
    public ComponentInfo[] getComponents(String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            return (ComponentInfo[]) (ComponentInfo[]) ref.invoke("getComponents", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Here the locale comes first, followed by three Strings; getting the Strings out of order
     * would go undetected because their declared types match.
     */
    public ClientBundleInfo[] getCompositionBundles(LocaleInfo defaultLocale, String bundleId, String concreteType, String contentId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    bundleId,
                    concreteType,
                    contentId};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    STRING_CLASS,
                    STRING_CLASS};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getCompositionBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sent as (LocaleInfo, String, Capabilities); the reply is cast to ClientBundleInfo[].
     */
    public ClientBundleInfo[] getCompositionBundlesFor(LocaleInfo defaultLocale, String bundleId, Capabilities caps) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    bundleId,
                    caps};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    Capabilities.class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getCompositionBundlesFor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same (LocaleInfo, String, Capabilities) arrays as getCompositionBundlesFor; only the name
     * literal differs.
     */
    public ClientBundleInfo[] getPlatformBundlesFor(LocaleInfo defaultLocale, String compositionId, Capabilities caps) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    compositionId,
                    caps};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    Capabilities.class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getPlatformBundlesFor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and contentId; the reply is cast to ComponentInfo.
     */
    public ComponentInfo addCompositionComponent(String bundleId, String contentId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    contentId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            return (ComponentInfo) ref.invoke("addCompositionComponent", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Unboxes the reply: a null reply throws NullPointerException and a non-Boolean reply throws
     * ClassCastException, and neither is wrapped in SoftwareRepositoryException.
     */
    public boolean removeCompositionComponent(String bundleId, String contentId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    contentId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            return ((Boolean) ref.invoke("removeCompositionComponent", argClasses, args)).booleanValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The InputStream is passed as an argument and never read or closed here, so the caller keeps
     * it. The reply is cast to Long and unboxed, and a null reply fails with NullPointerException.
     */
    public long importParFile(LocaleInfo defaultLocale, InputStream inputStream) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    inputStream};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    InputStream.class};
            return ((Long) ref.invoke("importParFile", argClasses, args)).longValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * A no-argument remote call still sends two arrays, both of length zero, so both stay aligned.
     */
    public void emptyRepository() throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{};
            Class[] argClasses = new Class[]{};
            ref.invoke("emptyRepository", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sent as (LocaleInfo, String); java.lang.String in the signature is the same type as String
     * elsewhere.
     */
    public ClientBundleInfo getBundleByID(LocaleInfo localeInfo, java.lang.String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    localeInfo,
                    bundleId};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS};
            return (ClientBundleInfo) ref.invoke("getBundleByID", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Locale first, then concreteType, globalId and version as three Strings; the reply is cast to
     * ClientBundleInfo.
     */
    public ClientBundleInfo getBundle(LocaleInfo localeInfo, String concreteType, String globalId, String version) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    localeInfo,
                    concreteType,
                    globalId,
                    version};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    STRING_CLASS,
                    STRING_CLASS};
            return (ClientBundleInfo) ref.invoke("getBundle", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Takes a policy array but forwards only a null or empty one; the check runs before the try
     * block.
     */
    public ClientBundleInfo[] getBundlesFor(LocaleInfo defaultLocale, Capabilities caps, Object[] policy)
            throws SoftwareRepositoryException {
        // A refused call makes no remote call and writes no log entry. For example, new Object[0]
        // passes and is sent as an empty array, while new Object[]{p} throws at once.
        if (policy != null && policy.length > 0) {
            throw new SoftwareRepositoryException("Method is not available remotely when 'policy'"
                    + " argument is not null.");
        }

        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    caps,
                    policy};
            // Object[].class is declared for the policy slot even when the value is null, so the
            // remote signature is the same for null and empty policies.
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    Capabilities.class,
                    Object[].class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getBundlesFor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Shares the name getBundlesFor with two other overloads; this one declares (LocaleInfo,
     * Capabilities, boolean, boolean), and the two flags are autoboxed to Boolean in args.
     */
    public ClientBundleInfo[] getBundlesFor(LocaleInfo defaultLocale, Capabilities caps,
                                            boolean allVersions, boolean allVariants)
            throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    caps,
                    allVersions,
                    allVariants};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    Capabilities.class,
                    boolean.class,
                    boolean.class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getBundlesFor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Five-parameter getBundlesFor combining the policy array with both flags; the same policy
     * check applies.
     */
    public ClientBundleInfo[] getBundlesFor(LocaleInfo defaultLocale, Capabilities caps,
            Object[] policy, boolean allVersions, boolean allVariants)
            throws SoftwareRepositoryException {
        // Same local refusal as the three-argument form: only a null or zero-length policy reaches
        // the remote call.
        if (policy != null && policy.length > 0) {
            throw new SoftwareRepositoryException("Method is not available remotely with 'policy'"
                    + " argument is not null.");
        }
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    caps,
                    policy,
                    allVersions,
                    allVariants};
            // The declared order LocaleInfo, Capabilities, Object[], boolean, boolean must match
            // args exactly; allVersions precedes allVariants and both are boolean, so swapping
            // them would not be caught.
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    Capabilities.class,
                    Object[].class,
                    boolean.class,
                    boolean.class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getBundlesFor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends an attribute name with two String arrays, requirement values before capability values;
     * the reply is unboxed from Float.
     */
    public float matchAttribute(String attributeName, String[] req, String[] caps) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    attributeName,
                    req,
                    caps};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    String[].class,
                    String[].class};
            // A null reply throws NullPointerException during floatValue and is not wrapped.
            return ((Float) ref.invoke("matchAttribute", argClasses, args)).floatValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same remote name as the String-array matchAttribute; declaring StringArrayInfo.class for
     * both slots is what makes this a different signature.
     */
    public float matchAttribute(String attributeName, StringArrayInfo requirementValues,
                                StringArrayInfo capabilityValues) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    attributeName,
                    requirementValues,
                    capabilityValues};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    StringArrayInfo.class,
                    StringArrayInfo.class};
            return ((Float) ref.invoke("matchAttribute", argClasses, args)).floatValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The long id is autoboxed in args and declared as long.class; any reply is discarded.
     */
    public void removeParFile(long parFileID) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    parFileID};
            Class[] argClasses = new Class[]{
                    long.class};
            ref.invoke("removeParFile", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sent as (LocaleInfo, NewBundleInfo); the reply is cast to ClientBundleInfo.
     */
    public ClientBundleInfo createClientBundle(LocaleInfo defaultLocale, NewBundleInfo composition) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    composition};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    NewBundleInfo.class};
            return (ClientBundleInfo) ref.invoke("createClientBundle", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends concreteTypeName and mimeType as two Strings; any reply is discarded.
     */
    public void setDCTMimeType(String concreteTypeName, String mimeType) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName,
                    mimeType};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            ref.invoke("setDCTMimeType", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same (String, String) arrays as setDCTMimeType with the name setDCTDescription.
     */
    public void setDCTDescription(String concreteTypeName, String description) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName,
                    description};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            ref.invoke("setDCTDescription", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The extensions array is passed as a whole, declared String[].class; the proxy does not check
     * its contents.
     */
    public void setDCTFileExtensions(String concreteTypeName, String[] extensions) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName,
                    extensions};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    String[].class};
            ref.invoke("setDCTFileExtensions", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends concreteTypeName with a DictionaryInfo; any reply is discarded.
     */
    public void setDCTProperties(String concreteTypeName, DictionaryInfo di) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName,
                    di};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    DictionaryInfo.class};
            ref.invoke("setDCTProperties", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The boolean is autoboxed in args and declared boolean.class; any reply is discarded.
     */
    public void deleteDCT(String concreteTypeName, boolean deleteClientBundles) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName,
                    deleteClientBundles};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    boolean.class};
            ref.invoke("deleteDCT", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends the general type name; the reply is cast to ConcreteBundleTypeInfo[].
     */
    public ConcreteBundleTypeInfo[] getConcreteTypesForGeneralType(String generalTypeName) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    generalTypeName};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            return (ConcreteBundleTypeInfo[]) (ConcreteBundleTypeInfo[]) ref.invoke("getConcreteTypesForGeneralType", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * No-argument call with zero-length arrays; the reply is cast to ConcreteBundleTypeInfo[] and
     * may be null.
     */
    public ConcreteBundleTypeInfo[] getAllConcreteTypes() throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{};
            Class[] argClasses = new Class[]{};
            return (ConcreteBundleTypeInfo[]) (ConcreteBundleTypeInfo[]) ref.invoke("getAllConcreteTypes", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends concreteTypeName; the reply is cast to a single ConcreteBundleTypeInfo.
     */
    public ConcreteBundleTypeInfo getConcreteType(String concreteTypeName) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            return (ConcreteBundleTypeInfo) ref.invoke("getConcreteType", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends concreteTypeName; the reply is cast to ImportFileTypeInfo[].
     */
    public ImportFileTypeInfo[] getImportFileTypes(String concreteTypeName) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            return (ImportFileTypeInfo[]) (ImportFileTypeInfo[]) ref.invoke("getImportFileTypes", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * taskId is boxed explicitly with new Long, which has the same effect here as the autoboxing
     * used elsewhere. The stream is forwarded unread and unclosed, and the Long reply is unboxed.
     */
    public long openBundleFile(long taskId, LocaleInfo defaultLocale, DictionaryInfo data, InputStream is) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(taskId),
                    defaultLocale,
                    data,
                    is};
            Class[] argClasses = new Class[]{
                    long.class,
                    LocaleInfo.class,
                    DictionaryInfo.class,
                    InputStream.class};
            return ((Long) ref.invoke("openBundleFile", argClasses, args)).longValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The flag is mapped to the shared Boolean.TRUE or Boolean.FALSE constants; the extra
     * boolean.class in fourth position separates this overload from the four-argument
     * openBundleFile.
     */
    public long openBundleFile(long taskId, LocaleInfo defaultLocale, DictionaryInfo data, boolean syncIdentifyMode, InputStream is) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(taskId),
                    defaultLocale,
                    data,
                    (syncIdentifyMode ? Boolean.TRUE : Boolean.FALSE),
                    is};
            Class[] argClasses = new Class[]{
                    long.class,
                    LocaleInfo.class,
                    DictionaryInfo.class,
                    boolean.class,
                    InputStream.class};
            return ((Long) ref.invoke("openBundleFile", argClasses, args)).longValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Like openBundleFile but with bundleId as the second entry; the reply is unboxed from Long,
     * so a null reply throws NullPointerException.
     */
    public long openFileForUpdate(long taskId, String bundleId, LocaleInfo defaultLocale, DictionaryInfo data, InputStream is) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(taskId),
                    bundleId,
                    defaultLocale,
                    data,
                    is};
            Class[] argClasses = new Class[]{
                    long.class,
                    STRING_CLASS,
                    LocaleInfo.class,
                    DictionaryInfo.class,
                    InputStream.class};
            return ((Long) ref.invoke("openFileForUpdate", argClasses, args)).longValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Six-entry form with the sync flag in fifth position, before the stream; args and argClasses
     * must keep that same order.
     */
    public long openFileForUpdate(long taskId, String bundleId, LocaleInfo defaultLocale, DictionaryInfo data, boolean syncIdentifyMode, InputStream is) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(taskId),
                    bundleId,
                    defaultLocale,
                    data,
                    (syncIdentifyMode ? Boolean.TRUE : Boolean.FALSE),
                    is};
            Class[] argClasses = new Class[]{
                    long.class,
                    STRING_CLASS,
                    LocaleInfo.class,
                    DictionaryInfo.class,
                    boolean.class,
                    InputStream.class};
            return ((Long) ref.invoke("openFileForUpdate", argClasses, args)).longValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Both ids are long and sent in the order taskId, fileId; swapping them would still match the
     * declared types.
     */
    public IdentifiedInfo[] getIdentifiedInfo(long taskId, long fileId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(taskId),
                    new Long(fileId)};
            Class[] argClasses = new Class[]{
                    long.class,
                    long.class};
            return (IdentifiedInfo[]) (IdentifiedInfo[]) ref.invoke("getIdentifiedInfo", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends taskId alone; the reply is cast to RepositoryTaskInfo.
     */
    public RepositoryTaskInfo identifyBundles(long taskId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(taskId)};
            Class[] argClasses = new Class[]{
                    long.class};
            return (RepositoryTaskInfo) ref.invoke("identifyBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends taskId, fileId and the selected option; any reply is discarded.
     */
    public void interactionResponse(long taskId, long fileId, String selectedOption) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(taskId),
                    new Long(fileId),
                    selectedOption};
            Class[] argClasses = new Class[]{
                    long.class,
                    long.class,
                    STRING_CLASS};
            ref.invoke("interactionResponse", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The IdentifiedInfo array travels as one argument declared IdentifiedInfo[].class; this is
     * what separates it from the stream-taking importBundles.
     */
    public RepositoryTaskInfo importBundles(LocaleInfo defaultLocale, IdentifiedInfo[] infos) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    infos};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    IdentifiedInfo[].class};
            return (RepositoryTaskInfo) ref.invoke("importBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same remote name as the array form, but with three entries ending in InputStream.class; the
     * stream is neither read nor closed here.
     */
    public RepositoryTaskInfo importBundles(LocaleInfo defaultLocale, DictionaryInfo data, InputStream is) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    data,
                    is};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    DictionaryInfo.class,
                    InputStream.class};
            return (RepositoryTaskInfo) ref.invoke("importBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same argument arrays as the stream-taking importBundles; only the name literal
     * importBundlesSync differs.
     */
    public RepositoryTaskInfo importBundlesSync(LocaleInfo defaultLocale, DictionaryInfo data, InputStream is) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    data,
                    is};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    DictionaryInfo.class,
                    InputStream.class};
            return (RepositoryTaskInfo) ref.invoke("importBundlesSync", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Seven-entry overload of importBundlesSync; five String slots sit between the locale and the
     * stream, so their order in args is the only thing separating them.
     */
    public RepositoryTaskInfo importBundlesSync(LocaleInfo defaultLocale, String fileName, String fileType, String concreteType, String generalType, String updateFlag, InputStream is) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    fileName,
                    fileType,
                    concreteType,
                    generalType,
                    updateFlag,
                    is};
            // String.class here is the same Class object as STRING_CLASS, so the signature is
            // unaffected by the spelling.
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    InputStream.class};
            return (RepositoryTaskInfo) ref.invoke("importBundlesSync", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The id is boxed with new Long and declared long.class; the reply is cast to
     * RepositoryTaskInfo.
     */
    public RepositoryTaskInfo getRepositoryTask(long id) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(id)};
            Class[] argClasses = new Class[]{
                    long.class};
            return (RepositoryTaskInfo) ref.invoke("getRepositoryTask", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * status and type are boxed as Integer and declared int.class, status first; both are int, so
     * swapping them would not change the signature.
     */
    public RepositoryTaskInfo[] getRepositoryTasks(int status, int type) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Integer(status),
                    new Integer(type)
            };
            Class[] argClasses = new Class[]{
                    int.class,
                    int.class
            };
            return (RepositoryTaskInfo[]) (RepositoryTaskInfo[]) ref.invoke("getRepositoryTasks", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sent as (LocaleInfo, String, DictionaryInfo, InputStream); the stream is passed through
     * unread.
     */
    public RepositoryTaskInfo updateBundle(LocaleInfo defaultLocale, String bundleId, DictionaryInfo data, InputStream content) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    bundleId,
                    data,
                    content};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    DictionaryInfo.class,
                    InputStream.class};
            return (RepositoryTaskInfo) ref.invoke("updateBundle", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The two flags are autoboxed, deleteAnyway before deleteUnReferenceComponents; the reply is
     * cast to RepositoryTaskInfo.
     */
    public RepositoryTaskInfo deleteBundle(String bundleId, boolean deleteAnyway, boolean deleteUnReferenceComponents) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    deleteAnyway,
                    deleteUnReferenceComponents};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    boolean.class,
                    boolean.class};
            return (RepositoryTaskInfo) ref.invoke("deleteBundle", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same arrays as deleteBundle except the name deleteBundleSync; here the flags are mapped to
     * Boolean constants, which gives the same values as autoboxing.
     */
    public RepositoryTaskInfo deleteBundleSync(String bundleId, boolean deleteAnyway, boolean deleteUnReferenceComponents) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    (deleteAnyway ? Boolean.TRUE : Boolean.FALSE),
                    (deleteUnReferenceComponents ? Boolean.TRUE : Boolean.FALSE)
            };
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    boolean.class,
                    boolean.class};
            return (RepositoryTaskInfo) ref.invoke("deleteBundleSync", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends the id array as one String[] argument with the same two flags; the array is not
     * checked for null or duplicates here.
     */
    public RepositoryTaskInfo deleteBundles(String[] bundleIds, boolean deleteAnyway, boolean deleteUnReferenceComponents) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleIds,
                    deleteAnyway,
                    deleteUnReferenceComponents};
            Class[] argClasses = new Class[]{
                    String[].class,
                    boolean.class,
                    boolean.class};
            return (RepositoryTaskInfo) ref.invoke("deleteBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId alone; any reply is discarded.
     */
    public void publish(String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            ref.invoke("publish", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same one-String call as publish with the name unpublish.
     */
    public void unpublish(String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            ref.invoke("unpublish", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends only the locale; the reply is cast to Enumerator and returned without being iterated
     * here.
     */
    public Enumerator listAllBundles(LocaleInfo defaultLocale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class};
            return (Enumerator) ref.invoke("listAllBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The par file id is boxed with new Long and declared long.class; that third type separates
     * this getBundles from the other overloads.
     */
    public ClientBundleInfo[] getBundles(LocaleInfo defaultLocale, String concreteType, long parFileId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    concreteType,
                    new Long(parFileId)};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    long.class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Four-entry getBundles with three String slots after the locale; contentID comes before
     * globalID.
     */
    public ClientBundleInfo[] getBundles(LocaleInfo defaultLocale, String concreteType, String contentID, String globalID) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    concreteType,
                    contentID,
                    globalID};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    STRING_CLASS,
                    STRING_CLASS};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sent as (LocaleInfo, String, Capabilities); the reply is a single ClientBundleInfo and may
     * be null.
     */
    public ClientBundleInfo getBundleFor(LocaleInfo defaultLocale, String contentId, Capabilities capabilities) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    contentId,
                    capabilities};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    Capabilities.class};
            return (ClientBundleInfo) ref.invoke("getBundleFor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same arrays as getBundleFor; only the name literal getPlatformBundleFor differs.
     */
    public ClientBundleInfo getPlatformBundleFor(LocaleInfo defaultLocale, String contentId, Capabilities capabilities) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    contentId,
                    capabilities};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    Capabilities.class};
            return (ClientBundleInfo) ref.invoke("getPlatformBundleFor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends locale and concreteTypeName; the reply is cast to Enumerator.
     */
    public Enumerator listCTBundles(LocaleInfo defaultLocale, String concreteTypeName) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    concreteTypeName};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS};
            return (Enumerator) ref.invoke("listCTBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same (LocaleInfo, String) arrays as listCTBundles with the name listGTBundles.
     */
    public Enumerator listGTBundles(LocaleInfo defaultLocale, String generalTypeName) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    generalTypeName};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS};
            return (Enumerator) ref.invoke("listGTBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Three-entry getBundles whose middle slot is declared StringArrayInfo.class, unlike the
     * String[] overloads below.
     */
    public ClientBundleInfo[] getBundles(LocaleInfo defaultLocale, StringArrayInfo contentIds,
                                         Capabilities capabilities) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    contentIds,
                    capabilities};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    StringArrayInfo.class,
                    Capabilities.class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same policy rule as getBundlesFor: a non-empty policies array throws before any remote call
     * or log entry, while null or empty is forwarded as Object[].
     */
    public ClientBundleInfo[] getBundles(LocaleInfo defaultLocale, String[] contentIds,
                                         Capabilities capabilities, Object[] policies) throws SoftwareRepositoryException {
        if (policies != null && policies.length > 0) {
            throw new SoftwareRepositoryException("Method is not available remotely when 'policy'"
                    + " argument is not null.");
        }
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    contentIds,
                    capabilities,
                    policies};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    String[].class,
                    Capabilities.class,
                    Object[].class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Five-entry getBundles using plain String arrays for ids, allowed types and allowed bundle
     * ids, which are the same declared type and so depend on position.
     */
    public ClientBundleInfo[] getBundles(LocaleInfo defaultLocale, String[] contentIds,
            Capabilities capabilities, String[] allowedTypes, String[] allowedBundleIDs)
            throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    contentIds,
                    capabilities,
                    allowedTypes,
                    allowedBundleIDs};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    String[].class,
                    Capabilities.class,
                    String[].class,
                    String[].class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The StringArrayInfo counterpart of the five-entry getBundles; it has the same arity, and
     * only the declared wrapper types tell the two apart.
     */
    public ClientBundleInfo[] getBundles(LocaleInfo defaultLocale, StringArrayInfo bundleIds, Capabilities capabilities,
            StringArrayInfo allowedTypes, StringArrayInfo allowedBundleIDs) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    bundleIds,
                    capabilities,
                    allowedTypes,
                    allowedBundleIDs};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    StringArrayInfo.class,
                    Capabilities.class,
                    StringArrayInfo.class,
                    StringArrayInfo.class};
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * maxResults is boxed with new Integer and declared int.class in last position; the three
     * String arrays before it are positional.
     */
    public ResolutionResultInfo getFullGraph(LocaleInfo defaultLocale, String[] bundleIds,
            Capabilities capabilities, String[] concreteTypes, String[] allowedBundleIDs, int maxResults)
            throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    bundleIds,
                    capabilities,
                    concreteTypes,
                    allowedBundleIDs,
                    new Integer(maxResults)};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    String[].class,
                    Capabilities.class,
                    String[].class,
                    String[].class,
                    int.class};
            return (ResolutionResultInfo) ref.invoke("getFullGraph", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * incompatibles and capabilities are both Capabilities, so only their order, incompatibles
     * first, separates them; RequirementInfo[].class and the seven-entry length distinguish this
     * getFullGraph from the other.
     */
    public ResolutionResultInfo getFullGraph(LocaleInfo defaultLocale, RequirementInfo[] reqs,
            Capabilities incompatibles, Capabilities capabilities, String[] concreteTypes, String[] allowedBundleIDs,
            int maxResults) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    reqs,
                    incompatibles,
                    capabilities,
                    concreteTypes,
                    allowedBundleIDs,
                    new Integer(maxResults)};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    RequirementInfo[].class,
                    Capabilities.class,
                    Capabilities.class,
                    String[].class,
                    String[].class,
                    int.class};
            return (ResolutionResultInfo) ref.invoke("getFullGraph", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends the NewConcreteTypeInfo as the only argument; any reply is discarded.
     */
    public void createConcreteBundleType(NewConcreteTypeInfo newType) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    newType};
            Class[] argClasses = new Class[]{
                    NewConcreteTypeInfo.class};
            ref.invoke("createConcreteBundleType", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and the script text as two Strings; any reply is discarded.
     */
    public void setInstallScript(String bundleId, String script) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    script};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            ref.invoke("setInstallScript", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same (String, String) arrays as setInstallScript with the name setUninstallScript.
     */
    public void setUninstallScript(String bundleId, String script) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    script};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            ref.invoke("setUninstallScript", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Two-entry getFile; the boolean is autoboxed and declared boolean.class, so the arrays have
     * length 2 against 4 and 1 for the other getFile overloads.
     */
    public DeliverableInfo getFile(final String bundleId, final boolean content)
            throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId, content};
            Class[] argClasses = new Class[]{STRING_CLASS, boolean.class};
            return (DeliverableInfo) ref.invoke("getFile", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Four-entry getFile: two longs, then bundleURI, then the flag boxed with new Boolean, which
     * carries the same value as autoboxing.
     */
    public DeliverableInfo getFile(long taskId, long fileId, String bundleURI, boolean content)
            throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(taskId),
                    new Long(fileId),
                    bundleURI,
                    new Boolean(content)
            };
            Class[] argClasses = new Class[]{
                    long.class,
                    long.class,
                    STRING_CLASS,
                    boolean.class};
            return (DeliverableInfo) ref.invoke("getFile", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * One-entry getFile taking a whole ClientBundleInfo; the reply is cast to DeliverableInfo.
     */
    public DeliverableInfo getFile(ClientBundleInfo cbinfo)
            throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{cbinfo};
            Class[] argClasses = new Class[]{ClientBundleInfo.class};
            return (DeliverableInfo) ref.invoke("getFile", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The reply stream is returned as received, and this proxy neither reads nor closes it.
     */
    public InputStream getStream(String bundleID, String mimeType, boolean isDescriptor,
                                 String capsID, String urlString) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleID,
                    mimeType,
                    (isDescriptor ? Boolean.TRUE : Boolean.FALSE),
                    capsID,
                    urlString};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    boolean.class,
                    STRING_CLASS,
                    STRING_CLASS};
            return (InputStream) ref.invoke("getStream", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends the url String alone; the reply is cast to InputStream and may be null.
     */
    public InputStream getDBStream(String url) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{url};
            Class[] argClasses = new Class[]{STRING_CLASS};
            return (InputStream) ref.invoke("getDBStream", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Locale, concreteType and filter are sent in that order; the filter text is passed without
     * any parsing here.
     */
    public Enumerator findBundles(LocaleInfo defaultLocale, String concreteType,
                                  String filter) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    concreteType,
                    filter};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    STRING_CLASS};
            return (Enumerator) ref.invoke("findBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Like findBundles plus an autoboxed caseSensitive flag declared boolean.class in fourth
     * position.
     */
    public Enumerator searchBundles(LocaleInfo defaultLocale, String concreteTypeName,
                                    String filter, boolean caseSensitive) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    concreteTypeName,
                    filter,
                    caseSensitive};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    STRING_CLASS,
                    boolean.class};
            return (Enumerator) ref.invoke("searchBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * count is boxed with Integer.valueOf and declared int.class; the proxy does not range-check
     * it, so zero or negative counts are forwarded unchanged.
     */
    public Enumerator lastUploadBundles(LocaleInfo defaultLocale, String concreteTypeName,
                                        int count) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    concreteTypeName,
                    Integer.valueOf(count)};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    int.class};
            return (Enumerator) ref.invoke("lastUploadBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends concreteTypeName and key; the reply is cast to String[].
     */
    public String[] getPropertyValues(String concreteTypeName, String key) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName,
                    key};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            return (String[]) ref.invoke("getPropertyValues", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The content stream is forwarded unread and unclosed after bundleId and fileName.
     */
    public void setFileContent(String bundleId, String fileName, InputStream content) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    fileName,
                    content};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    InputStream.class};
            ref.invoke("setFileContent", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Identical arrays to setFileContent; only the name literal setFileDescriptor differs.
     */
    public void setFileDescriptor(String bundleId, String fileName, InputStream content) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    fileName,
                    content};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS,
                    InputStream.class};
            ref.invoke("setFileDescriptor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The id is boxed with new Long and declared long.class; any reply is discarded.
     */
    public void cancelTask(long id) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{new Long(id)};
            Class[] argClasses = new Class[]{long.class};
            ref.invoke("cancelTask", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The reply is cast to the raw java.util.Dictionary type, so entry types are not checked here.
     */
    public Dictionary getAvailableProperties(String concreteTypeName) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{concreteTypeName};
            Class[] argClasses = new Class[]{STRING_CLASS};
            return (Dictionary) ref.invoke("getAvailableProperties", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends concreteTypeName and locale; the reply is cast to String[].
     */
    public String[] getVendors(String concreteTypeName, LocaleInfo locale) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName,
                    locale};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    LocaleInfo.class};
            return (String[]) ref.invoke("getVendors", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sent as (String, long, InputStream); the stream is passed through and not closed here.
     */
    public void addResource(String resourceName, long fileId, InputStream stream) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    resourceName,
                    new Long(fileId),
                    stream};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    long.class,
                    InputStream.class};
            ref.invoke("addResource", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same first two slots as addResource, without the stream; any reply is discarded.
     */
    public void removeResource(String resourceName, long fileId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    resourceName,
                    new Long(fileId)};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    long.class};
            ref.invoke("removeResource", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends the boxed file id; the reply is cast to String[] and may be null.
     */
    public String[] getResourceNames(long fileId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{new Long(fileId)};
            Class[] argClasses = new Class[]{long.class};
            return (String[]) ref.invoke("getResourceNames", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Note the order fileId then resourceName, the reverse of addResource; the Integer reply is
     * unboxed, so a null reply throws NullPointerException.
     */
    public int getResourceSize(long fileId, String resourceName) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    new Long(fileId),
                    resourceName
            };
            Class[] argClasses = new Class[]{
                    long.class,
                    STRING_CLASS
            };
            return ((Integer) ref.invoke("getResourceSize", argClasses, args)).intValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The flag is boxed with Boolean.valueOf and declared boolean.class; any reply is discarded.
     */
    public void replaceOriginalContent(String bundleId, boolean replace) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    Boolean.valueOf(replace)};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    boolean.class};
            ref.invoke("replaceOriginalContent", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Same (String, boolean) arrays as replaceOriginalContent with the name
     * replaceOriginalDescriptor.
     */
    public void replaceOriginalDescriptor(String bundleId, boolean replace) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    Boolean.valueOf(replace)};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    boolean.class};
            ref.invoke("replaceOriginalDescriptor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sent as (LocaleInfo, String); the reply is cast to ClientBundleInfo[].
     */
    public ClientBundleInfo[] getOwnBundles(LocaleInfo defaultLocale, String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    bundleId
            };
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS
            };
            return (ClientBundleInfo[]) (ClientBundleInfo[]) ref.invoke("getOwnBundles", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Unlike most setters, this one returns the reply, cast to String[].
     */
    public String[] setDCTComponentTypes(String concreteTypeName, String[] componentTypes) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName,
                    componentTypes};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    String[].class};
            return (String[]) ref.invoke("setDCTComponentTypes", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The flag maps to Boolean constants, and the icon stream is forwarded unread in last
     * position.
     */
    public void setDCTIcon(String concreteTypeName, boolean isGrouping, InputStream icon) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName,
                    isGrouping ? Boolean.TRUE : Boolean.FALSE,
                    icon};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    boolean.class,
                    InputStream.class};
            ref.invoke("setDCTIcon", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends concreteTypeName; the reply is cast to String[].
     */
    public String[] getComponentTypes(String concreteTypeName) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    concreteTypeName};
            Class[] argClasses = new Class[]{
                    STRING_CLASS};
            return (String[]) ref.invoke("getComponentTypes", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and contentID; any reply is discarded.
     */
    public void setContentID(String bundleId, String contentID) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    bundleId,
                    contentID};
            Class[] argClasses = new Class[]{
                    STRING_CLASS,
                    STRING_CLASS};
            ref.invoke("setContentID", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Always throws IllegalStateException without a remote call; it is unchecked, not a
     * SoftwareRepositoryException, so callers catching only the latter will not catch it.
     * compareVersions below is the remote route for comparing two versions.
     */
    public Comparator getVersionComparator(String concreteTypeName) {
        throw new IllegalStateException("Method is not available remotely.");
    }

    /**
     * Sends type and version; the Boolean reply is unboxed, so a null reply throws
     * NullPointerException.
     */
    public boolean isVersionCorrect(String type, String version) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    type,
                    version};
            Class[] argClasses = new Class[]{STRING_CLASS, STRING_CLASS};
            return ((Boolean) ref.invoke("isVersionCorrect", argClasses, args)).booleanValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends the type and then two versions in order; the sign of the result depends on that order,
     * and the Integer reply is unboxed.
     */
    public int compareVersions(String type, String version1, String version2) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    type,
                    version1,
                    version2};
            Class[] argClasses = new Class[]{STRING_CLASS, STRING_CLASS, STRING_CLASS};
            return ((Integer) ref.invoke("compareVersions", argClasses, args)).intValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId with a single RequirementInfo; any reply is discarded.
     */
    public void setExtRequirement(String bundleId, RequirementInfo reqValue) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId, reqValue};
            Class[] argClasses = new Class[]{STRING_CLASS, RequirementInfo.class};
            ref.invoke("setExtRequirement", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Whole-dictionary form, sent as (String, ExtDictionaryInfo).
     */
    public void setExtRequirements(String bundleId, ExtDictionaryInfo req) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId, req};
            Class[] argClasses = new Class[]{STRING_CLASS, ExtDictionaryInfo.class};
            ref.invoke("setExtRequirements", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId; the reply is cast to ExtDictionaryInfo.
     */
    public ExtDictionaryInfo getExtRequirements(String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId};
            Class[] argClasses = new Class[]{STRING_CLASS};
            return (ExtDictionaryInfo) ref.invoke("getExtRequirements", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sent as (LocaleInfo, String, NewCompositionInfo); the repository URL string is forwarded
     * without checking.
     */
    public RepositoryTaskInfo importExternalBundle(LocaleInfo defaultLocale, String repositoryURL,
                                                   NewCompositionInfo data) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    repositoryURL,
                    data
            };
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    STRING_CLASS,
                    NewCompositionInfo.class
            };
            return (RepositoryTaskInfo) ref.invoke("importExternalBundle", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends the repository URL alone; the reply is cast to Enumerator.
     */
    public Enumerator getClientBundleIDs(String repositoryURL) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{repositoryURL};
            Class[] argClasses = new Class[]{STRING_CLASS};
            return (Enumerator) ref.invoke("getClientBundleIDs", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId then repositoryURL, both Strings, so the order is positional; any reply is
     * discarded.
     */
    public void deleteBundleReference(String bundleId, String repositoryURL) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId, repositoryURL};
            Class[] argClasses = new Class[]{STRING_CLASS, STRING_CLASS};
            ref.invoke("deleteBundleReference", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId; the reply is cast to DictionaryInfo.
     */
    public DictionaryInfo getIncompatibleRequirements(String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId};
            Class[] argClasses = new Class[]{STRING_CLASS};
            return (DictionaryInfo) ref.invoke("getIncompatibleRequirements", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Whole-dictionary form sent as (String, DictionaryInfo).
     */
    public void setIncompatibleRequirements(String bundleId, DictionaryInfo requirements) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId, requirements};
            Class[] argClasses = new Class[]{STRING_CLASS, DictionaryInfo.class};
            ref.invoke("setIncompatibleRequirements", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Single-entry form: the name and a String[] value follow bundleId.
     */
    public void setIncompatibleRequirement(String bundleId, String rName, String[] rValue) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId, rName, rValue};
            Class[] argClasses = new Class[]{STRING_CLASS, STRING_CLASS, String[].class};
            ref.invoke("setIncompatibleRequirement", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sends bundleId and the name; any reply is discarded.
     */
    public void removeIncompatibleRequirement(String bundleId, String name) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId, name};
            Class[] argClasses = new Class[]{STRING_CLASS, STRING_CLASS};
            ref.invoke("removeIncompatibleRequirement", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The Float reply is unboxed, so a null reply throws NullPointerException outside the
     * RPCException handler.
     */
    public float matchPlatform(String bundleId, Capabilities capabilities) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{bundleId, capabilities};
            Class[] argClasses = new Class[]{String.class, Capabilities.class};
            return ((Float) ref.invoke("matchPlatform", argClasses, args)).floatValue();
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Five entries with the flag boxed by Boolean.valueOf in last position; concreteTypeName
     * precedes filter, and both are String.
     */
    public Enumerator searchBundlesFor(LocaleInfo defaultLocale, String concreteTypeName,
                                       String filter, Capabilities capabilities, boolean caseSensitive)
            throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{
                    defaultLocale,
                    concreteTypeName,
                    filter,
                    capabilities,
                    Boolean.valueOf(caseSensitive)};
            Class[] argClasses = new Class[]{
                    LocaleInfo.class,
                    String.class,
                    String.class,
                    Capabilities.class,
                    boolean.class};
            return (Enumerator) ref.invoke("searchBundlesFor", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * The long id is autoboxed, and the reply is cast to DeliverableInfo[] and may be null.
     */
    public DeliverableInfo[] getResources(long parFileId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{parFileId};
            Class[] argClasses = new Class[]{long.class};
            return (DeliverableInfo[]) ref.invoke("getResources", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }

    /**
     * Sent as (LocaleInfo, String); the reply is cast to ClientBundleInfo[].
     */
    public ClientBundleInfo[] getRelatedCompositions(LocaleInfo locale, String bundleId) throws SoftwareRepositoryException {
        try {
            Object[] args = new Object[]{locale, bundleId};
            Class[] argClasses = new Class[]{LocaleInfo.class, String.class};
            return (ClientBundleInfo[]) ref.invoke("getRelatedCompositions", argClasses, args);
        } catch (RPCException ex) {
            Log.error("SOFTWARE.REPOSITORY.ADMIN", ex);
            throw new SoftwareRepositoryException(ex);
        }
    }
}
