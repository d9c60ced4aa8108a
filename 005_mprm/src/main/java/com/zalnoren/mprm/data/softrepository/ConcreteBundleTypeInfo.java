/*
 * Describes a concrete bundle type: its names, description, MIME type, component policy,
 * sub-component types, extensions, a property dictionary, three flags and two optional icon byte
 * arrays. writeObject and readObject share a fixed field order that differs from the declaration
 * order. Each icon is encoded as a length prefix, where -1 means null, followed by the raw bytes.
 * The property accessors look up keys in properties and fall back to defaults when a key is
 * absent, so properties must be set before any of them is called.
 */
package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.softrepository.jaxb.SRDictionaryAdapter;
import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlType(namespace = "softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace = "softrepository.data.mprm.zalnoren.com")
public class ConcreteBundleTypeInfo implements Externalizable {

    public String typeName;

    public String generalTypeName;

    public String description;

    /**
     * XML binding converts this field through SRDictionaryAdapter; after readObject it holds a
     * DictionaryInfo.
     */
    @XmlJavaTypeAdapter(SRDictionaryAdapter.class)
    public Dictionary properties;

    public boolean isComposition;

    public byte[] icon;

    public byte[] groupingIcon;

    public boolean isPluginProvided;

    public String[] subComponentTypes;

    public String mimeType;

    public boolean hasBundles;

    public String componentPolicy;

    public String[] extensions;

    public void writeObject(OutputStream os) throws Exception {
        DataOutputStream out = (os instanceof DataOutputStream) ? (DataOutputStream)os : new DataOutputStream(os);
        // write
        StringStreamer.writeString(out, this.typeName);
        StringStreamer.writeString(out, this.generalTypeName);
        StringStreamer.writeString(out, this.description);
        StringStreamer.writeString(out, this.mimeType);
        StringStreamer.writeString(out, this.componentPolicy);

        StringStreamer.writeStringArray(out, this.subComponentTypes);

        DictionaryStreamer.writeDictionary(out, this.properties);

        out.writeBoolean(this.isComposition);
        out.writeBoolean(this.isPluginProvided);
        out.writeBoolean(this.hasBundles);

        // Icons are written as a length and then the bytes, and -1 stands for null, so an empty
        // array (length 0) stays distinct from null.
        if (this.icon == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(this.icon.length);
            out.write(this.icon, 0, this.icon.length);
        }

        // extensions sits between the two icons in the stream, so the reader has to follow the
        // same interleaving.
        StringStreamer.writeStringArray(out, this.extensions);

        if (this.groupingIcon == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(this.groupingIcon.length);
            out.write(this.groupingIcon, 0, this.groupingIcon.length);
        }
    }


    public void readObject(InputStream is) throws Exception {
        DataInputStream in = (is instanceof DataInputStream) ? (DataInputStream)is : new DataInputStream(is);
        // read
        this.typeName = StringStreamer.readString(in);
        this.generalTypeName = StringStreamer.readString(in);
        this.description = StringStreamer.readString(in);
        this.mimeType = StringStreamer.readString(in);
        this.componentPolicy = StringStreamer.readString(in);

        this.subComponentTypes = StringStreamer.readStringArray(in);

        // The result is cast to DictionaryInfo, the same class passed to the streamer.
        this.properties = (DictionaryInfo)DictionaryStreamer.readDictionary(is, DictionaryInfo.class);

        this.isComposition = in.readBoolean();
        this.isPluginProvided = in.readBoolean();
        this.hasBundles = in.readBoolean();

        // Uses the writer's -1 null marker; readBytes rejects any other negative length.
        int size = in.readInt();

        if (size == -1) {
            this.icon = null;
        } else {
            this.icon = readBytes(in, size);
        }

        this.extensions = StringStreamer.readStringArray(in);

        size = in.readInt();

        if (size == -1) {
            this.groupingIcon = null;
        } else {
            this.groupingIcon = readBytes(in, size);
        }
    }

    /**
     * Reads exactly size bytes in chunks of at most 8192, so a huge length claimed by a corrupt
     * stream does not allocate the whole array up front; the buffer grows only as data arrives,
     * and readFully throws EOFException if the stream ends early. For size 20000 the loop reads
     * 8192, 8192 and then 3616 bytes; for size 0 it skips the loop and returns an empty array.
     */
    private static byte[] readBytes(DataInputStream in, int size) throws IOException {
        if (size < 0) {
            throw new IOException("Invalid array length: " + size);
        }
        byte[] chunk = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    
    /**
     * Uses the components_plural property if present and otherwise appends s to typeName, so
     * typeName Widget gives Widgets; it throws NullPointerException if properties is null.
     */
    public String getPluralName() {
        String name = (String)this.properties.get("components_plural");
        if (name != null) {
            return name;
        }
        return this.typeName + "s";
    }
    
    /**
     * A missing key means false, and a value that is not a Boolean causes a ClassCastException.
     */
    public boolean isContentIdEditable() {
        Boolean flag = (Boolean)this.properties.get("editable_content_id");
        if (flag != null) {
            return flag;
        }
        return false;
    }
    
    /**
     * Same default-false lookup as isContentIdEditable, using the editable_version key.
     */
    public boolean isVersionEditable() {
        Boolean flag = (Boolean)this.properties.get("editable_version");
        if (flag != null) {
            return flag;
        }
        return false;
    }
    

}
