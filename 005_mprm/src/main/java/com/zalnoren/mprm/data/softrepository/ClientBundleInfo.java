/*
 * Management record of one client bundle: identifiers, descriptive strings, file and state data,
 * and resolved component descriptors, streamed field by field. writeObject and readObject must
 * follow the same order, which is not the declaration order. The ten strings come first, then an
 * optional locale, the numeric and boolean fields, and the components array, with internal and
 * hasContentFile last. Instances sort by bundleId through compareTo, with null ids first.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Management information of a client bundle.
 */
@XmlType(namespace="softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace="softrepository.data.mprm.zalnoren.com")
public class ClientBundleInfo implements Externalizable, Comparable {
    // bundle id
    public String bundleId = null;

    // content id
    public String contentId = null;

    // global id
    public String globalId = null;

    // concrete type
    public String typeId = null;

    // bundle version; 
    public String version = null;

    // whether the bundle is internal
    public boolean internal;

    // par archive name
    public String parFileName = null;
    
    // display name
    public String displayName = null;
    
    // vendor
    public String vendor = null;

    // default locale
    public LocaleInfo defaultLocale = null;

    // par file identifier
    public long parFileId;

    // upload time of the file
    public long uploadTime;

    // install state
    public int state;

    // default install command
    public String installCommand = null;

    // uninstall command
    public String uninstallCommand = null;

    // is the bundle is composition or not
    public boolean isComposition;

    // hash of the bundle
    public long hash;

    // whether the bundle has descriptor XML file
    public boolean hasDescriptorFile;

    // whether the bundle has content bundle
    public boolean hasContentFile;
    
    // array of resolved components xml descriptors
    public ComponentInfo[] resolvedComponents;

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = (out instanceof DataOutputStream) ? 
                (DataOutputStream) out
             : new DataOutputStream(out);
             
        // The ten strings go out in this exact order and readObject assigns them back by position,
        // so swapping two lines here silently swaps those fields on read.
        StringStreamer.writeString(dout, this.bundleId);
        StringStreamer.writeString(dout, this.contentId);
        StringStreamer.writeString(dout, this.globalId);
        StringStreamer.writeString(dout, this.typeId);
        StringStreamer.writeString(dout, this.version);
        StringStreamer.writeString(dout, this.parFileName);
        StringStreamer.writeString(dout, this.displayName);
        StringStreamer.writeString(dout, this.vendor);
        StringStreamer.writeString(dout, this.installCommand);
        StringStreamer.writeString(dout, this.uninstallCommand);
        
        // A presence boolean comes before the locale, so a null default locale is stored as one
        // boolean and reads back as null.
        if (this.defaultLocale == null) {
            dout.writeBoolean(false);
        } else {
            dout.writeBoolean(true);
            this.defaultLocale.writeObject(dout);
        }
        
        dout.writeLong(this.parFileId);
        dout.writeLong(this.uploadTime);
        dout.writeInt(this.state);
        dout.writeBoolean(this.isComposition);
        dout.writeBoolean(this.hasDescriptorFile);
        dout.writeLong(this.hash);
        
        // -1 marks a null array, and the loop below then does not run. Elements are written
        // without a presence flag, so the array must not contain null entries.
        int size = (this.resolvedComponents == null) ? -1 
                : this.resolvedComponents.length;
        dout.writeInt(size);
        for (int i = 0; i < size; ++i) {
            this.resolvedComponents[i].writeObject(dout);
        }
        
        // These two booleans are written after the components, and readObject reads them in the
        // same trailing position.
        dout.writeBoolean(this.internal);
        dout.writeBoolean(this.hasContentFile);
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = (in instanceof DataInputStream) ? 
                (DataInputStream) in
             : new DataInputStream(in);
             
        this.bundleId = StringStreamer.readString(din);
        this.contentId = StringStreamer.readString(din);
        this.globalId = StringStreamer.readString(din);
        this.typeId = StringStreamer.readString(din);
        this.version = StringStreamer.readString(din);
        this.parFileName = StringStreamer.readString(din);
        this.displayName = StringStreamer.readString(din);
        this.vendor = StringStreamer.readString(din);
        this.installCommand = StringStreamer.readString(din);
        this.uninstallCommand = StringStreamer.readString(din);
        
        if (din.readBoolean()) {
            this.defaultLocale = new LocaleInfo();
            this.defaultLocale.readObject(din);
        } else {
            this.defaultLocale = null;
        }
        
        this.parFileId = din.readLong();
        this.uploadTime = din.readLong();
        this.state = din.readInt();
        this.isComposition = din.readBoolean();
        this.hasDescriptorFile = din.readBoolean();
        this.hash = din.readLong();
        
        // Counts below -1 cannot come from writeObject and are rejected; 0 gives an empty array
        // rather than null.
        int size = din.readInt();
        if (size == -1) {
            this.resolvedComponents = null;
        } else if (size < 0) {
            throw new IOException("Invalid components count : " + size);
        } else {
            List read = new ArrayList();
            for (int i = 0; i < size; ++i) {
                ComponentInfo component = new ComponentInfo();
                component.readObject(din);
                read.add(component);
            }
            this.resolvedComponents = (ComponentInfo[]) read.toArray(new ComponentInfo[read.size()]);
        }

        this.internal = din.readBoolean();
        this.hasContentFile = din.readBoolean();
    }

    /**
     * Orders by bundleId, with null ids before any non-null id: null vs "a" returns -1, "a" vs
     * null returns 1, and two nulls return 0. The argument must be a ClientBundleInfo, or the cast
     * throws ClassCastException.
     */
    public int compareTo(Object element) {
        if (this.bundleId != null) {
            if (((ClientBundleInfo) element).bundleId != null) {
                return this.bundleId.compareTo(((ClientBundleInfo) element).bundleId);
            } else {
                return 1;
            }
        } else {
            if (((ClientBundleInfo) element).bundleId != null) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
