/*
 * Describes a backend bundle in public fields: its manifest headers, location, package, optional
 * and enabled flags, target list, order and package dependencies. The getters read manifest
 * headers either as single strings or split into comma-separated lists. writeObject and readObject
 * share one layout in which the enabled flag is conditional, so both sides test optional at the
 * same point. clone copies the two arrays so that a copy can change them independently.
 */
package com.zalnoren.mprm.data.system;

import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BackendBundleInfo
    implements Externalizable, Cloneable
{

    public Dictionary manifest;

    public String location;

    public String pkg;

    public boolean optional;

    /**
     * Defaults to true. For non-optional bundles it is never streamed, so after readObject it
     * keeps whatever value the instance already had.
     */
    public boolean enabled = true;

    public String[] targets;

    public int order;

    public BackendBundleInfo()
    {
    }

    public void writeObject(OutputStream os) throws Exception
    {
        DataOutputStream out = (os instanceof DataOutputStream ? (DataOutputStream) os
            : new DataOutputStream(os));
        // Stream order: manifest, location, pkg, optional, enabled only if optional, targets,
        // order, packageDependencies.
        DictionaryStreamer.writeDictionary(out, manifest);
        StringStreamer.writeString(out, location);
        StringStreamer.writeString(out, pkg);
        out.writeBoolean(optional);
        // the enabled flag is only streamed for optional bundles
        if (optional)
        {
            out.writeBoolean(enabled);
        }

        StringStreamer.writeStringArray(out, targets);
        out.writeInt(order);
        StringStreamer.writeStringArray(out, packageDependencies);

    }

    public void readObject(InputStream is) throws Exception
    {
        DataInputStream in = (is instanceof DataInputStream ? (DataInputStream) is
            : new DataInputStream(is));

        // The manifest is rebuilt as a Hashtable, whatever dictionary class was written.
        manifest = DictionaryStreamer.readDictionary(in, Hashtable.class);
        location = StringStreamer.readString(in);
        pkg = StringStreamer.readString(in);
        optional = in.readBoolean();
        if (optional)
        {
            enabled = in.readBoolean();
        }

        targets = StringStreamer.readStringArray(in);
        order = in.readInt();
        packageDependencies = StringStreamer.readStringArray(in);
    }

    public String getBundleName()
    {
        return getManifestValue("Bundle-Name");
    }

    public String getVendor()
    {
        return getManifestValue("Bundle-Vendor");
    }

    public String getVersion()
    {
        return getManifestValue("Bundle-Version");
    }

    public String getCategory()
    {
        return getManifestValue("Bundle-Category");
    }

    /**
     * Returns null when there is no manifest or no such header; header values are cast to String.
     */
    protected String getManifestValue(String key)
    {
        return (manifest != null ? (String) manifest.get(key) : null);
    }

    public String[] getImportPackages()
    {
        return getStringArrayHeader("Import-Package");
    }

    public String[] getExportPackages()
    {
        return getStringArrayHeader("Export-Package");
    }

    public String[] getImportServices()
    {
        return getStringArrayHeader("Import-Service");
    }

    public String[] getExportServices()
    {
        return getStringArrayHeader("Export-Service");
    }

    public String getBundleDescription()
    {
        return getManifestValue("Bundle-Description");
    }

    /**
     * A shared empty result, returned when there is nothing to split.
     */
    private static final String[] EMPTY_STR_ARR = {};

    /**
     * Splits a comma separated manifest header into trimmed entries.
     */
    private String[] getStringArrayHeader(String headerName)
    {
        if (manifest == null)
        {
            return EMPTY_STR_ARR;
        }

        String headerValue = (String) manifest.get(headerName);
        if (headerValue == null)
        {
            return EMPTY_STR_ARR;
        }

        // StringTokenizer skips empty tokens, so "a.b, c.d" gives ["a.b", "c.d"] and "a,,b" gives
        // ["a", "b"]. An empty header gives a zero-length array.
        StringTokenizer parser = new StringTokenizer(headerValue, ",");
        String[] sArray = new String[parser.countTokens()];
        for (int i = 0; i < sArray.length; i++)
        {
            sArray[i] = parser.nextToken().trim();
        }

        return sArray;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(500);
        buffer.append("BackendBundleInfo {package=").append(pkg);
        buffer.append(", location=").append(location);
        buffer.append(", manifest=").append(manifest);
        buffer.append(", optional=").append(optional);
        buffer.append(", enabled=").append(enabled);
        buffer.append(", order=").append(order);
        buffer.append(", package dependence=");
        // Dependencies print as "[x, y]"; a null or empty array prints nothing after the label.
        // Targets are not included in the output.
        if (null != packageDependencies && 0 < packageDependencies.length)
        {
            buffer.append('[');
            for (int i = 0;; ++i)
            {
                buffer.append(packageDependencies[i]);
                if ((i + 1) == packageDependencies.length)
                {
                    buffer.append(']');
                    break;
                }
                else
                {
                    buffer.append(", ");
                }

            }

        }

        buffer.append('}');
        return new String(buffer);
    }

    public Object clone()
    {
        BackendBundleInfo b = null;
        try
        {
            // super.clone is shallow, so the manifest dictionary stays shared with the original;
            // only the two arrays are copied.
            b = (BackendBundleInfo) super.clone();
            if (targets != null)
            {
                b.targets = (String[]) targets.clone();
            }

            if (packageDependencies != null)
            {
                b.packageDependencies = (String[]) packageDependencies.clone();
            }

        }
        catch (CloneNotSupportedException cns_exc)
        {
            // nothing to do
        }

        return b;
    }

    public String[] packageDependencies;
}
