/*
 * Manages OSGi bundles for the app agent, using a string id per bundle: the short symbolic name,
 * else Bundle-Name, else the bundle location. start() fills a table from these ids to framework
 * bundle ids, subscribes to bundle events and registers this object as a BundleTypePlugin service.
 * Install, update, uninstall, start and stop look bundles up through that table. Uninstall, start
 * and stop first try a same-named method of the tracked FrameworkAccess service, found by
 * reflection, and otherwise fall back to the plain Bundle API. Bundle events keep the table
 * current and are forwarded to every BundleTypePluginListener service; all other methods need
 * start() to have run, and stop() clears the table.
 */
package com.zalnoren.mprm.gateway.impl.application.plugin.osgibundle;

import com.zalnoren.mbs.framework.access.FrameworkAccess;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePlugin;
import com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePluginListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.SynchronousBundleListener;
import org.osgi.framework.Version;
import org.osgi.util.tracker.ServiceTracker;

/**
 *  OSGi bundles.
 */
public class OSGiBundlePlugin implements BundleActivator, BundleTypePlugin, SynchronousBundleListener {
    protected BundleContext context;
    private ServiceRegistration reg;
    /**
     * Counter for generated ids; with CODE fixed at class load, ids run CODE+"0", CODE+"1", and so
     * on, e.g. "1230", "1231" if CODE were "123".
     */
    private static long sec = 0;
    private static final String CODE = Long.toString(System.currentTimeMillis());
    private ServiceTracker fwAccessTracker;
    //Map<String, Long>, BID - Bundle.id
    private Hashtable bundleIDs;

    /**
     * Lazily filled by classForName on first use; a concurrent first use only repeats the lookup.
     */
    static Class frameworkAccessClass;
    static Class bundleTypePluginClass;
    static Class bundleArrayClass;
    static Class bundleTypePluginListenerClass;

    /**
     * The table is built before the listener is added, so later events update entries that already
     * exist; the service is registered last, so callers only reach a started plugin.
     */
    public synchronized void start(BundleContext context) {
        this.context = context;
        initBundleIDs();
        context.addBundleListener(this);
        // No customizer: getService() later returns the tracked FrameworkAccess or null if none is
        // registered.
        fwAccessTracker = new ServiceTracker(context, (frameworkAccessClass == null ? (frameworkAccessClass = classForName("com.zalnoren.mbs.framework.access.FrameworkAccess")) : frameworkAccessClass).getName(), null);
        fwAccessTracker.open();
        Hashtable props = new Hashtable(2);
        props.put("$bundle_type$", "OSGi Bundle");
        // The "$bundle_type$" property marks the kind of bundle this plugin handles.
        reg = context.registerService((bundleTypePluginClass == null ? (bundleTypePluginClass = classForName("com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePlugin")) : bundleTypePluginClass).getName(), this, props);
    }

    public void stop(BundleContext context) {
        if (reg != null) {
            reg.unregister();
            reg = null;
        }
        try{
            context.removeBundleListener(this);
        } catch(Exception ex) {
            //ignore
        }

        if (fwAccessTracker != null) {
            fwAccessTracker.close();
            fwAccessTracker = null;
        }

        if (bundleIDs != null) {
            bundleIDs.clear();
            bundleIDs = null;
        }
    }

    /**
     * The whole stream is buffered because its bytes may be needed twice: once to parse the
     * manifest and again to install or update. A known id is updated only when the new version is
     * higher and is returned either way.
     */
    public String installService(InputStream inStream, Dictionary param) throws Exception {
        //TODO: save input stream bytes in temp file and make an InputStream of it;
        //      add a mechanism to cleanup these temp files when they are no more needed
        byte[] jar = toByteArray(inStream);
        OSGiManifest props = null;
        props = getJarMF(jar);

        if (props == null)
            throw new IllegalStateException("No 'Manifest.mf' is found.");

        // Directives after ';' are dropped, so the id matches what getBID derives for the
        // installed bundle.
        String bid = getShortSymbolic((String) props.get("Bundle-SymbolicName"));
        if (bid == null)
            bid = (String) props.get("Bundle-Name");

        Bundle existing = getBundle(bid);

        if (existing != null) {
            String newVersion = (String) props.get("Bundle-Version");
            if (newVersion != null) {
                Version vrs = existing.getVersion();
                if (vrs == null)
                    vrs = Version.emptyVersion;

                // E.g. installed 1.0.0 and new "1.2": compareTo gives a negative value and the
                // bundle is updated; new "1.0" compares equal and nothing changes.
                if (vrs.compareTo(new Version(newVersion)) < 0)
                    existing.update(new ByteArrayInputStream(jar));
            }
            return bid;
        }

        // Reached only when the manifest has neither Bundle-SymbolicName nor Bundle-Name.
        if (bid == null) //Automatic sequence
            bid = sequence();
        // The id doubles as location, so for a generated id getBID falls back to that same
        // location and the INSTALLED event stores the same key as below.
        Bundle installed = context.installBundle(bid, new ByteArrayInputStream(jar)); //throws Exception
        //Map bid to bundle id
        synchronized (bundleIDs) {
            bundleIDs.put(bid, new Long(installed.getBundleId()));
        }
        return bid;
    }

    /**
     * An unknown id is ignored without error.
     */
    public void updateService(String serviceID, InputStream inStream, Dictionary param) throws Exception {
        Bundle existing = getBundle(serviceID);
        if (existing != null)
            existing.update(inStream);
    }

    /**
     * The table entry is removed here and again by the UNINSTALLED event; removing an absent key
     * is harmless.
     */
    public void uninstallService(String serviceID, Dictionary param) throws Exception {
        Bundle toUninstall = getBundle(serviceID);
        if (toUninstall != null) {
            FrameworkAccess fwAccess = (FrameworkAccess) fwAccessTracker.getService();
            Method method = null;
            if (fwAccess != null) {
                try {
                    // getMethod looks up a public method on the runtime class; if it is absent the
                    // method stays null and the direct Bundle call is used.
                    method = fwAccess.getClass().getMethod("uninstall", new Class[]{bundleArrayClass == null ? (bundleArrayClass = classForName("[Lorg.osgi.framework.Bundle;")) : bundleArrayClass});
                } catch (NoSuchMethodException ex) {
                    /* Go out with null */
                }
            }
            if (method != null) {
                // Exceptions thrown by the invoked method arrive wrapped in
                // InvocationTargetException.
                Object[] result = (Object[]) method.invoke(fwAccess, new Object[]{new Bundle[]{toUninstall}});
                checkResult(result, "uninstall");
            } else {
                toUninstall.uninstall(); //throws Exception
            }
            synchronized (bundleIDs) {
                bundleIDs.remove(serviceID);
            }
        }
    }


    public void startService(String serviceID, Dictionary param) throws Exception {
        Bundle toStart = getBundle(serviceID);
        // Fragments (with a Fragment-Host header) and bundles already ACTIVE are skipped, since a
        // fragment cannot be started.
        if ((toStart != null) && (toStart.getState() != Bundle.ACTIVE) && toStart.getHeaders().get("Fragment-Host") == null) {
            //Start here the Bundle
            FrameworkAccess fwAccess = (FrameworkAccess) fwAccessTracker.getService();
            if (fwAccess != null) {
                Method method = null;
                try {
                    method = fwAccess.getClass().getMethod("start", new Class[]{bundleArrayClass == null ? (bundleArrayClass = classForName("[Lorg.osgi.framework.Bundle;")) : bundleArrayClass, boolean.class});
                } catch (NoSuchMethodException ex) {
                    /* Go out with null */
                }
                if (method != null) {
                    Object[] result = null;
                    // Only the exact string "true" selects lazy start, passed as Boolean.TRUE here
                    // or as START_ACTIVATION_POLICY in the fallback.
                    if (param != null && "true".equals(param.get("Lazy-Start"))) {
                        result = (Object[]) method.invoke(fwAccess, new Object[]{new Bundle[]{toStart}, Boolean.TRUE});
                    } else {
                        result = (Object[]) method.invoke(fwAccess, new Object[]{new Bundle[]{toStart}, Boolean.FALSE});
                    }
                    checkResult(result, "start");
                    // Returning here keeps the fallback start from running a second time.
                    return;
                }
            }
            if (param != null && "true".equals(param.get("Lazy-Start")))
                toStart.start(Bundle.START_ACTIVATION_POLICY);
            else
                toStart.start();  //throws Exception
        }
    }

    public void stopService(String serviceID, Dictionary param) throws Exception {
        Bundle toStop = getBundle(serviceID);
        // Only ACTIVE bundles are stopped; a bundle in STARTING or another state is left alone.
        if ((toStop != null) && (toStop.getState() == Bundle.ACTIVE)) {
            //Stop here the Bundle
            FrameworkAccess fwAccess = (FrameworkAccess) fwAccessTracker.getService();
            if (fwAccess != null) {
                Method method = null;
                try {
                    method = fwAccess.getClass().getMethod("stop", new Class[]{bundleArrayClass == null ? (bundleArrayClass = classForName("[Lorg.osgi.framework.Bundle;")) : bundleArrayClass});
                } catch (NoSuchMethodException ex) {
                    /* Go out with null */
                }
                if (method != null) {
                    Object[] result = (Object[]) method.invoke(fwAccess, new Object[]{new Bundle[]{toStop}});
                    checkResult(result, "stop");
                    return;
                }
            }
            toStop.stop();  //throws Exception
        }
    }

    /**
     * Reads the first element of the FrameworkAccess result: an Exception is rethrown, and a
     * Bundle means the operation did not finish for it. A null result, an empty array or any other
     * element counts as success.
     */
    private void checkResult(Object[] obj, String operationName) throws Exception {
        if (obj != null && obj.length > 0) {
            if (obj[0] instanceof Exception) {
                throw (Exception) obj[0];
            } else if (obj[0] instanceof Bundle) {
                Bundle bundle = (Bundle) obj[0];
                String bName = bundle.getSymbolicName() == null ? (String) bundle.getHeaders().get("Bundle-Name") : bundle.getSymbolicName();
                throw new Exception("Bundle " + bName + " hangs on while '" + operationName + "' operation has been executed!");
            }
        }

    }

    /**
     * Fragments count as STARTED once RESOLVED; other bundles only when ACTIVE, so a bundle in
     * STARTING reports INSTALLED.
     */
    public int getState(String bid) {
        if (bid == null)
            return BundleTypePlugin.UNINSTALLED;
        Bundle bundle = getBundle(bid);
        if (bundle != null) {
            if (bundle.getHeaders().get("Fragment-Host") != null) {
                //Fragment Host
                return bundle.getState() == Bundle.RESOLVED ? BundleTypePlugin.STARTED : BundleTypePlugin.INSTALLED;
            }
            return bundle.getState() == Bundle.ACTIVE ? BundleTypePlugin.STARTED : BundleTypePlugin.INSTALLED;
        }
        return BundleTypePlugin.UNINSTALLED;
    }

    /**
     * Negative when the installed version is lower than the given one. A null argument or an
     * unknown id also yields 0, the same as equal versions.
     */
    public int compareVersion(String bid, String version) {
        if (bid == null || version == null)
            return 0;

        Bundle bundle = getBundle(bid);

        if (bundle != null) {
            Version vrs = bundle.getVersion();
            if (vrs == null)
                vrs = Version.emptyVersion;
            return vrs.compareTo(new Version(version));
        }
        return 0;
    }

    /**
     * Synchronized on the class so that two callers never read the same counter value.
     */
    private static final synchronized String sequence() {
        return new StringBuffer().append(CODE).append(sec++).toString();
    }

    /**
     * Returns bundle's identifier
     *
     * @param bundle Bundle
     * @return bundle's identifier
     */
    protected String getBID(Bundle bundle) {
        // Same fallback as installService, with the location as a last resort, so every bundle
        // gets some id.
        Dictionary headers = bundle.getHeaders();
        String bid = getShortSymbolic((String) headers.get("Bundle-SymbolicName"));
        if (bid == null) {
            bid = (String) headers.get("Bundle-Name");
            if (bid == null)
                bid = bundle.getLocation();
        }
        return bid;
    }

    /**
     * Grows by doubling. Each read is at most 1024 bytes and the buffer is never smaller than
     * 4096, so one doubling always fits. E.g. a 5000-byte stream: after four reads pos is 4096,
     * the fifth adds 904, the buffer grows to 8192 and the result is trimmed to 5000. The stream
     * is always closed.
     */
    private static byte[] toByteArray(InputStream inStream) {
        if (inStream == null)
            return null;
        try {
            byte[] res = new byte[4096];
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            int pos = 0;
            while ((bytesRead = inStream.read(buffer, 0, 1024)) != -1) {
                if ((pos + bytesRead) > res.length) {
                    byte[] b = new byte[2 * res.length];
                    System.arraycopy(res, 0, b, 0, res.length);
                    res = b;
                }
                System.arraycopy(buffer, 0, res, pos, bytesRead);
                pos += bytesRead;
            }
            byte[] result = new byte[pos];
            System.arraycopy(res, 0, result, 0, pos);
            return result;
        } catch (IOException ioe) {
            throw new IllegalStateException("Error encountered while reading stream: " + ioe.getMessage());
        } finally {
            try {
                inStream.close();
            } catch (Exception ex) {/* ignore */}
        }
    }

    /**
     * The first entry whose canonized name equals MAN ignoring case is parsed, e.g.
     * "/META-INF/manifest.mf"; the OSGiManifest constructor closes the zip stream itself. An
     * IOException is thrown when no such entry exists.
     */
    private static OSGiManifest getJarMF(byte[] jar) throws IOException {
        ZipInputStream zipReader = new ZipInputStream(new ByteArrayInputStream(jar));

        try {
            ZipEntry entry = null;
            while ((entry = zipReader.getNextEntry()) != null) {
                if (OSGiManifest.MAN.equalsIgnoreCase(canonize(entry.getName()))) {
                    //BIG ASSUMPTION! there should not be more than one entry for 'Manifest.mf' file!
                    return new OSGiManifest(zipReader);
                }
            }
            throw new IOException("'Manifest.mf' file does not exist in jar file.");
        } finally {
            try {
                zipReader.close();
            } catch (Exception e) {
                //ignore
            }
        }

    }

    /**
     * Makes file pathname 'zip' style, i.e. removes a leading '/' and lowercases it
     *
     * @param entryPath pathname that will be used
     * @return zip file pathname
     */
    protected static String canonize(/*possibly null*/ String entryPath) {
        // E.g. "/META-INF/A" becomes "meta-inf/a"; an empty string stays empty and null stays
        // null.
        return entryPath != null ? ((entryPath.length() == 0 || (entryPath.charAt(0) != '/')) ? entryPath : entryPath.substring(1)).toLowerCase() : entryPath;
    }

    //Implementation of SynchronousBundleListener interface
    public synchronized void bundleChanged(BundleEvent event) {
        // As a synchronous listener this runs on the thread that changed the bundle, e.g. inside
        // installBundle. Only the four types handled below are forwarded; other event types are
        // ignored.
        if (event.getBundle() == null)
            return;

        String bid = getBID(event.getBundle());

        switch (event.getType()) {
            case BundleEvent.STARTED:
                sendEvent(bid, BundleTypePluginListener.BUNDLE_STARTED);
                break;
            case BundleEvent.STOPPED:
                sendEvent(bid, BundleTypePluginListener.BUNDLE_STOPPED);
                break;
            case BundleEvent.INSTALLED:
                //Cache the bundle Id
                bundleIDs.put(bid, new Long(event.getBundle().getBundleId()));
                sendEvent(bid, BundleTypePluginListener.BUNDLE_INSTALLED);
                break;
            case BundleEvent.UNINSTALLED:
                bundleIDs.remove(bid);
                sendEvent(bid, BundleTypePluginListener.BUNDLE_UNINSTALLED);
                break;
        }
    }

    /**
     * Returns null for a null or unknown id, or when the framework no longer has that bundle id.
     */
    private Bundle getBundle(String bid) {
        Bundle result = null;
        synchronized (bundleIDs) {
            if (bid != null) {
                Long bundleID = (Long) bundleIDs.get(bid);
                if (bundleID != null)
                    result = context.getBundle(bundleID.longValue());
            }
        }
        return result;
    }

    /**
     * Each listener is fetched and released per event. An exception from one listener leaves the
     * loop, so later listeners miss that event, and is printed to System.err, not thrown.
     */
    private void sendEvent(String service, int event) {
        try {
            ServiceReference[] refs = context.getServiceReferences((bundleTypePluginListenerClass == null ?
                    (bundleTypePluginListenerClass = classForName("com.zalnoren.mprm.gateway.appagent.plugin.BundleTypePluginListener")) :
                    bundleTypePluginListenerClass).getName(), null);
            if (refs != null && refs.length > 0) {
                for (int i = 0; i < refs.length; i++) {
                    BundleTypePluginListener listener = (BundleTypePluginListener) context.getService(refs[i]);
                    if (listener != null) {
                        try {
                            listener.event(service, event);
                        } finally {
                            context.ungetService(refs[i]);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * E.g. "org.example.foo; singleton:=true" becomes "org.example.foo".
     */
    private String getShortSymbolic(String sname) {
        if (sname != null) {
            int index = sname.indexOf(';');
            String bsn;
            if (index == -1)
                bsn = sname;
            else
                bsn = sname.substring(0, index);

            bsn = bsn.trim();
            return bsn;
        }
        return null;
    }

    /**
     * Scans all installed bundles with getBID rather than the table, so it also finds bundles not
     * in the table; the first match wins and null means no match.
     */
    public String getLocation(String bid) {
        String res = null;

        if (bid != null) {
            Bundle[] bundles = context.getBundles();

            for (int i = 0; i < bundles.length; i++) {
                String nextid = getBID(bundles[i]);
                if (nextid.equals(bid)) {
                    res = bundles[i].getLocation();
                    break;
                }
            }
        }
        return res;
    }

    /**
     * With duplicate ids among installed bundles, the one listed later replaces the earlier one in
     * the table.
     */
    private void initBundleIDs() {
        //Initialize the bundle IDs hash table
        this.bundleIDs = new Hashtable(5, 2);

        Bundle[] bundles = context.getBundles();
        if (bundles != null && bundles.length > 0) {
            for (int i = 0; i < bundles.length; i++)
                bundleIDs.put(getBID(bundles[i]), new Long(bundles[i].getBundleId()));
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
     * checked exception and a missing class fails right away.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
