package com.zalnoren.mprm.data.appagent;

import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Dictionary;

/**
 * The <code>ClientBundleInfo</code> class describes an application component.
 */
public class ClientBundleInfo {
    /**
     * The application component identifier.
     */
    private String id;

    /**
     * The application global component identifier.
     */
    private String globalId;

    /**
     * The application component type.
     */
    private String type;
    /**
     * The application component size.
     */
    private int size = 0;
    /**
     * The application bundle parameters.
     */
    private Dictionary params;

    /**
     * The application component version.
     */
    private String version;

    public String getId() {
        return id;
    }

    /**
     * Sets a component identifier.
     *
     * @param id The component identifier.
     */
    public void setId(String id) {
        this.id = id;
    }

    /*
     * Gets a global component identifier.
     *
     * @return The component global identifier.
     */
    public String getGlobalId() {
        return globalId;
    }

    /*
     * Sets a component global identifier.
     *
     * @param globalId The component global identifier.
     */
    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    /**
     * Gets the version of the component.
     *
     * @return The version of the component.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the version of the component.
     *
     * @param version The version of the component.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets the parameters object.
     *
     * @return Dictionary.
     */
    public Dictionary getParams() {
        return params;
    }

    public void setParams(Dictionary d) {
        params = d;
    }

    /**
     * Gets the application component size.
     *
     * @return The component's size.
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the application component size.
     *
     * @param size The component's size.
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Gets the type of the component.
     *
     * @return The type of the component.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type of the component.
     *
     * @param type The type of the component.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * This must read in the same order write uses: id, globalId, version, type, params, then size.
     */
    public void read(DataInputStream dis) throws IOException {
        this.id = StringStreamer.readString(dis);
        this.globalId = StringStreamer.readString(dis);
        this.version = StringStreamer.readString(dis);
        this.type = StringStreamer.readString(dis);
        // The Hashtable class is resolved on the first read and kept in cachedHashtableClass for
        // later reads.
        this.params = DictionaryStreamer.readDictionary(dis, (cachedHashtableClass !=null) ?
                cachedHashtableClass : (cachedHashtableClass = classForName("java.util.Hashtable")));
        this.size = dis.readInt();
    }

    public void write(DataOutputStream dos) throws IOException {
        StringStreamer.writeString(dos, this.id);
        StringStreamer.writeString(dos, this.globalId);
        StringStreamer.writeString(dos, this.version);
        StringStreamer.writeString(dos, this.type);
        DictionaryStreamer.writeDictionary(dos, this.params);
        dos.writeInt(this.size);
    }

    /**
     * Only id, globalId and version are hashed. These are the fields equals compares, so equal
     * objects get equal hashes. fullEquals also compares them, so the same holds there.
     */
    public int hashCode() {
        return hash(id) ^ hash(globalId) ^ hash(version);
    }

    private int hash(String s) {
        return s == null ? 0 : s.hashCode();
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ClientBundleInfo)) {
            return false;
        }

        ClientBundleInfo info = (ClientBundleInfo)o;

        return equals(this.id, info.id) &&
               equals(this.globalId, info.globalId) &&
               equals(this.version, info.version);
    }

    /**
     * This is stricter than equals: type and size must match too. params are never compared. info
     * must not be null.
     */
    public boolean fullEquals(ClientBundleInfo info) {
        return equals(this.id, info.id) &&
               equals(this.globalId, info.globalId) &&
               equals(this.type, info.type) &&
               equals(this.version, info.version) &&
               this.size == info.size;
    }

    /**
     * When this object has a globalId, it replaces id as the identity, and id is compared only
     * when globalId is null. Type and version must match, and size is ignored.
     */
    public boolean equalsIgnoreBundleId(ClientBundleInfo info) {
        return (this.globalId != null ? equals(this.globalId, info.globalId) : equals(this.id, info.id)) &&
               equals(this.type, info.type) &&
               equals(this.version, info.version);
    }

    /**
     * Only globalId is compared, and two null global ids match.
     */
    public boolean equalsGlobalId(ClientBundleInfo info) {
        return equals(this.globalId, info.globalId);
    }

    private boolean equals(String s1, String s2) {
        return (s1 == null) ? (s2 == null) : s1.equals(s2);
    }

    public String toString() {
        StringBuffer res = new StringBuffer(64);
        res.append("{id : ").append(id);
        res.append(", global id : ").append(globalId);
        res.append(", version : ").append(version);
        res.append(", type : ").append(type);
        res.append(", size : ").append(size).append('}');
        return res.toString();
    }

    /**
     * Set on the first read and reused afterwards.
     */
    static Class cachedHashtableClass;

    /**
     * Imitates Class.forName().
     * @param className
     * @return java.lang.Class
     */
    static Class classForName(String className) {
        // Converts the checked ClassNotFoundException into an unchecked error, so the lookup can
        // be used inside an expression.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
