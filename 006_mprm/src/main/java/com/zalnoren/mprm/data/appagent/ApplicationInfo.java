/*
 * Holds one application's description (identifier, version, description, display name, component
 * bundles, a resource dictionary and string properties) and converts it to and from a binary
 * stream. writeObject and readObject use one fixed layout: four strings, then the bundles,
 * resources and properties, each preceded by a count in which -1 stands for null. equals combines
 * compare, which covers the scalar fields and both dictionaries, with a bundle match that ignores
 * order. hashCode XORs the same fields so that bundle order does not change it.
 */
package com.zalnoren.mprm.data.appagent;

import com.zalnoren.mprm.util.checksum.DictionaryHash;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>ApplicationInfo</code> class describes an application.
 */
public class ApplicationInfo implements Externalizable {
    /**
     * The application identifier.
     */
    private String applicationId;
    /**
     * The application display name.
     */
    private String displayName;
    /**
     * The application version.
     */
    private String version;
    /**
     * The application description.
     */
    private String description;
    /**
     * The application resources.
     */
    private Dictionary resources;
    /**
     * The application properties.
     */
    private Properties properties;
    /**
     * The application components.
     */
    private ClientBundleInfo[] bundles;

    /**
     * Sets the application identifier.
     *
     * @param id The application identifier.
     */
    public void setApplicationId(String id) {
        this.applicationId = id;
    }

    /**
     * Gets the application identifier.
     *
     * @return The application identifier.
     */
    public String getApplicationId() {
        return this.applicationId;
    }

    /**
     * Sets the version of the application.
     *
     * @param version The version of the application.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets the version of the application.
     *
     * @return The version of the application.
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * Sets the application components.
     *
     * @param bundles The application components.
     */
    public void setBundles(ClientBundleInfo[] bundles) {
        // The array is stored by reference, not copied, so later changes by the caller show up in
        // equals, hashCode and writeObject.
        this.bundles = bundles;
    }

    /**
     * Gets the application components.
     *
     * @return The application components.
     */
    public ClientBundleInfo[] getBundles() {
        return this.bundles;
    }

    /**
     * Sets the description of the application.
     *
     * @param description The description of the application.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the description of the application.
     *
     * @return The description of the application.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the resources of the application.
     *
     * @param resources The resources of the application.
     */
    public void setResources(Dictionary resources) {
        this.resources = resources;
    }

    /**
     * Gets the application resources.
     *
     * @return The application resources.
     */
    public Dictionary getResources() {
        return this.resources;
    }

    /**
     * Gets the application properties.
     *
     * @return The application properties.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Sets the application properties.
     *
     * @param properties The application properties.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Gets the application display name.
     *
     * @return The application display name.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Sets the application display name.
     *
     * @param displayName The application display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void readObject(InputStream in) throws IOException {
        // Reuses the caller's DataInputStream when one is passed, so no second wrapper reads from
        // the same stream. Fields must be read in exactly the order writeObject writes them.
        DataInputStream dis = (in instanceof DataInputStream) ? ((DataInputStream) in) : new DataInputStream(in);
        this.applicationId = StringStreamer.readString(dis);
        this.version = StringStreamer.readString(dis);
        this.description = StringStreamer.readString(dis);
        this.displayName = StringStreamer.readString(dis);

        // A count of -1 restores a null array and 0 gives an empty array. Anything below -1 makes
        // readCount throw.
        int size = readCount(dis);
        if (size == -1) {
            this.bundles = null;
        } else {
            Vector list = new Vector();
            for (int i = 0; i < size; i++) {
                ClientBundleInfo info = null;
                // Each slot starts with a presence flag, so null slots come back as nulls at the
                // same index. The array length always equals the count that was read.
                if (dis.readBoolean()) {
                    info = new ClientBundleInfo();
                    info.read(dis);
                }
                list.addElement(info);
            }
            this.bundles = new ClientBundleInfo[list.size()];
            list.copyInto(this.bundles);
        }

        size = readCount(dis);
        if (size == -1) {
            this.resources = null;
        } else {
            this.resources = new Hashtable();
            for (int i = 0; i < size; i++) {
                String key = dis.readUTF();
                // Tag 1 is a byte array, 2 is a string and 3 is a string array, matching the tags
                // writeObject writes. An unknown tag reads no payload, and the entry is not
                // stored.
                int type = dis.readInt();
                Object value = null;
                if (type == 1) {
                    // byte array
                    int len = readLength(dis);
                    value = readBytes(dis, len);
                } else if (type == 3) {
                    // array of strings
                    int len = readLength(dis);
                    Vector list = new Vector();
                    for (int j = 0; j < len; j++) {
                        list.addElement(dis.readUTF());
                    }
                    String[] strings = new String[list.size()];
                    list.copyInto(strings);
                    value = strings;
                } else if (type == 2) {
                    // string
                    value = dis.readUTF();
                }

                if (value != null) {
                    resources.put(key, value);
                }
            }
        }

        size = readCount(dis);
        if (size == -1) {
            this.properties = null;
        } else {
            this.properties = new Properties();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the key is read before its value,
                // matching the order writeObject writes them.
                this.properties.put(dis.readUTF(), dis.readUTF());
            }
        }
    }

    /**
     * Only -1 is accepted as the null marker. For example, -2 throws an IOException, while 0 and
     * above are returned unchanged.
     */
    private static int readCount(DataInputStream dis) throws IOException {
        int count = dis.readInt();
        if (count < -1) {
            throw new IOException("Invalid element count: " + count);
        }
        return count;
    }

    private static int readLength(DataInputStream dis) throws IOException {
        int len = dis.readInt();
        if (len < 0) {
            throw new IOException("Invalid length: " + len);
        }
        return len;
    }

    /**
     * Reads in chunks of at most 8192 bytes, so the buffer never exceeds the declared length and
     * memory grows only as data actually arrives. For example, len 20000 reads 8192, 8192 and 3616
     * bytes. With len 0 the loop is skipped and an empty array is returned.
     */
    private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
        int chunk = Math.min(len, 8192);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(remaining, buf.length);
            dis.readFully(buf, 0, n);
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    public void writeObject(OutputStream out) throws IOException {
        // Mirrors readObject. Any change to the order or the tags here must also be made there.
        DataOutputStream dos = (out instanceof DataOutputStream) ? ((DataOutputStream) out) : new DataOutputStream(out);

        StringStreamer.writeString(dos, this.applicationId);
        StringStreamer.writeString(dos, this.version);
        StringStreamer.writeString(dos, this.description);
        StringStreamer.writeString(dos, this.displayName);

        // A null array writes -1 and the loop runs zero times, so no presence flags follow.
        int size = (bundles == null) ? -1 : bundles.length;
        dos.writeInt(size);
        for (int i = 0; i < size; i++) {
            if (this.bundles[i] != null) {
                dos.writeBoolean(true);
                bundles[i].write(dos);
            } else {
                dos.writeBoolean(false);
            }
        }

        size = (resources == null) ? -1 : resources.size();
        dos.writeInt(size);
        // An empty dictionary writes only its count of 0, which readObject turns back into an
        // empty Hashtable.
        if (size > 0) {
            for (Enumeration e = resources.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                dos.writeUTF(key);
                Object value = resources.get(key);

                // byte[] is tested first because it is also an array and would otherwise take the
                // string-array branch.
                if(value instanceof byte[]) {
                    // byte array
                    dos.writeInt(1);
                    byte[] ba = (byte[]) value;
                    dos.writeInt(ba.length);
                    dos.write(ba);
                } else if(value.getClass().isArray()) {
                    // array of strings
                    dos.writeInt(3);
                    int len = Array.getLength(value);
                    dos.writeInt(len);
                    for(int j = 0; j < len; j++) {
                        // Each element is written through toString, so an Integer[] {1, 2} is read
                        // back as String[] {"1", "2"}. Other values take tag 2 and are likewise
                        // read back as a String.
                        dos.writeUTF(Array.get(value, j).toString());
                    }
                } else {
                    dos.writeInt(2);
                    dos.writeUTF(value.toString());
                }
            }
        }

        size = (properties == null) ? -1 : properties.size();
        dos.writeInt(size);
        if (size > 0) {
            // Keys and values are cast to String, so every property entry written here must hold
            // String keys and values.
            for (Enumeration en = properties.keys(); en.hasMoreElements();) {
                String key = (String) en.nextElement();
                dos.writeUTF(key);
                dos.writeUTF((String)properties.get(key));
            }
        }
    }

    /**
     * Two objects are equal when all scalar fields and both dictionaries match, and every bundle
     * here has its own distinct fullEquals match among the other's bundles.
     */
    public boolean equals(Object o) {
        // Bundles are matched with fullEquals, which also compares type and size, through the
        // order-insensitive compareComponents.
        if (!(o instanceof ApplicationInfo)) {
            return false;
        }
        ApplicationInfo appInfo = (ApplicationInfo) o;
        return compare(appInfo) && compareComponents(appInfo);
    }

    /**
     * Uses the same scalar and dictionary checks, but matches bundles with equalsIgnoreBundleId.
     * That method compares globalId when this bundle has one and id otherwise, together with type
     * and version, and does not compare size.
     */
    public boolean equalsIgnoreBundleIds(Object o) {
        if (!(o instanceof ApplicationInfo)) {
            return false;
        }
        ApplicationInfo appInfo = (ApplicationInfo) o;
        return compare(appInfo) && compareComponentsIgnoreBundleIds(appInfo);
    }

    /**
     * Strings are equal only when both are null or both are equal. A null dictionary counts as
     * equal to an empty one.
     */
    public boolean compare(ApplicationInfo ai) {
        return equals(this.applicationId, ai.applicationId) &&
            equals(this.description, ai.description) &&
            equals(this.displayName, ai.displayName) &&
            equals(this.version, ai.version) &&
            dictionariesEquals(this.properties, ai.properties) &&
            dictionariesEquals(this.resources, ai.resources);
    }

    /**
     * The match ignores order: each bundle here has to match a distinct bundle at any position in
     * the other array. Sizes must agree, and a null array equals only a null array.
     */
    public boolean compareComponents(ApplicationInfo ai) {
        // A null array becomes size -1, so null matches only null, and an empty array matches only
        // an empty array.
        int thisSize = (bundles == null) ? -1 : bundles.length;
        int otherSize = (ai.bundles == null) ? -1 : ai.bundles.length;
        if (thisSize != otherSize) {
            return false;
        }
        int i = 0, j = 0;
        // Math.max keeps the array length at 0 when the other array is null. Each used entry stops
        // one bundle over there from matching two bundles here.
        boolean[] used = new boolean[Math.max(otherSize, 0)];
        for (i = 0; i < thisSize; i++) {
            for (j = 0; j < otherSize; j++) {
                // A null slot here can only pair with an unused null slot there.
                if (!used[j] && (this.bundles[i] == null ? ai.bundles[j] == null
                        : ai.bundles[j] != null && this.bundles[i].fullEquals(ai.bundles[j]))) {
                    used[j] = true;
                    break;
                }
            }
            // The inner loop ended without a break, so no unused match exists for this bundle.
            if (j == otherSize) {
                return false;
            }
        }
        return true;
    }

    /**
     * No slot is marked as used here, so one bundle on the other side can match several here. For
     * example, [A, A] against [A, B] returns true.
     */
    private boolean compareComponentsIgnoreBundleIds(ApplicationInfo ai) {
        int thisSize = (bundles == null) ? -1 : bundles.length;
        int otherSize = (ai.bundles == null) ? -1 : ai.bundles.length;
        if (thisSize != otherSize) {
            return false;
        }
        int i = 0, j = 0;
        for (i = 0; i < thisSize; i++) {
            for (j = 0; j < otherSize; j++) {
                if (this.bundles[i] == null ? ai.bundles[j] == null
                        : ai.bundles[j] != null && this.bundles[i].equalsIgnoreBundleId(ai.bundles[j])) {
                    break;
                }
            }
            if (j == otherSize) {
                return false;
            }
        }
        return true;
    }

    private boolean equals(String s1, String s2) {
        return (s1 == null) ? (s2 == null) : s1.equals(s2);
    }

    /**
     * A null dictionary equals an empty one. For example, null and an empty Hashtable give true,
     * while null and a one-entry dictionary give false.
     */
    private boolean dictionariesEquals(Dictionary d1, Dictionary d2) {
        if (d1 == d2) {
            return true;
        }
        if ((d1 == null && d2 != null && d2.size() == 0) || (d2 == null && d1 != null && d1.size() == 0)) {
            return true;
        }
        if (d1 == null || d2 == null || d1.size() != d2.size()) {
            return false;
        }
        for (Enumeration e = d1.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            // hardcoded check for resources containing names of all
            // resources (all special resources are handled here)
            if ("$all_resources_names$".equals(key)) {
                if(!stringArraysEquals(
                        toStringArray(d1.get(key)),
                        toStringArray(d2.get(key)))) {
                    return false;
                }
            // hardcoded check for resources containing application icon
            } else if ("$application_icon$".equals(key)) {
                Object o1 = d1.get(key);
                Object o2 = d2.get(key);

                // A missing icon counts as an empty byte array, so a missing icon equals an empty
                // one. A present icon value is cast to byte[].
                byte[] b1 = o1 != null ? (byte[]) o1 : new byte[0];
                byte[] b2 = o2 != null ? (byte[]) o2 : new byte[0];

                if (!equals(b1, b2)) {
                    return false;
                }
            // generic check
            } else if (!equals(d1.get(key), d2.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a missing value, so stringArraysEquals treats missing in both as equal and
     * missing in one as unequal.
     */
    private String[] toStringArray(Object resNamesAsObject) {
        if(resNamesAsObject == null) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(resNamesAsObject.toString(), ",");
        Vector names = new Vector(st.countTokens());
        while(st.hasMoreTokens()) {
            names.addElement(st.nextToken());
        }

        String[] resNames = new String[names.size()];
        names.copyInto(resNames);

        return resNames;
    }

    /**
     * Lengths must agree, and each element of a1 needs some equal element in a2 at any position.
     * Elements are not marked as used, so ["x", "x"] equals ["x", "y"].
     */
    private boolean stringArraysEquals(String[] a1, String[] a2) {
        int a1Size = (a1 == null) ? -1 : a1.length;
        int a2Size = (a2 == null) ? -1 : a2.length;
        if (a1Size != a2Size) {
            return false;
        }
        int i = 0, j = 0;
        for (i = 0; i < a1Size; i++) {
            for (j = 0; j < a2Size; j++) {
                if (equals(a1[i], a2[j])) {
                    break;
                }
            }
            if (j == a2Size) {
                return false;
            }
        }
        return true;
    }

    /**
     * Arrays are compared element by element through reflection, which boxes primitives, so two
     * byte[] {1, 2} arrays are equal. Nested arrays are compared recursively. All other objects
     * use their own equals.
     */
    private boolean equals(Object o1, Object o2) {
        if(o1 == o2) {
            return true;
        }
        if(o1 == null || o2 == null) {
            return false;
        }
        if(o1.getClass().isArray()) {
            if(!o2.getClass().isArray()) {
                return false;
            }
            int len = Array.getLength(o1);
            if(Array.getLength(o2) != len) {
                return false;
            }
            for(int i = 0; i < len; i++) {
                if(!equals(Array.get(o1, i), Array.get(o2, i))) {
                    return false;
                }
            }
            return true;
        }
        return o1.equals(o2);
    }

    public int hashCode() {
        // XOR does not depend on order, so reordered bundles give the same hash, in line with the
        // order-insensitive equals. ClientBundleInfo hashes only id, globalId and version, all of
        // which fullEquals also compares.
        int h = -1;
        if (applicationId != null) {
            h ^= applicationId.hashCode();
        }
        if (displayName != null) {
            h ^= displayName.hashCode();
        }
        if (version != null) {
            h ^= version.hashCode();
        }
        if (description != null) {
            h ^= description.hashCode();
        }
        if (bundles != null) {
            for (int i = 0; i < bundles.length; i++) {
                if (bundles[i] != null) {
                    h ^= bundles[i].hashCode();
                }
            }
        }
        h ^= DictionaryHash.calculateHash(resources);
        h ^= DictionaryHash.calculateHash(properties);
        return h;
    }

    /**
     * Prints only the identifier, display name, version and each bundle. String.valueOf prints
     * null bundle slots as "null".
     */
    public String toString() {
        StringBuffer res = new StringBuffer(256);
        res.append("\n[------------- ApplicationInfo----------]");
        res.append("\napplicationId : ").append(applicationId);
        res.append("\ndisplayName : ").append(displayName);
        res.append("\nversion : ").append(version);
        for (int i = 0; bundles != null && i < bundles.length; i++) {
            res.append("\nbundle ").append(i).append(" : ").append(String.valueOf(bundles[i]));
        }
        res.append("\n[---------------------------------------]");
        return res.toString();
    }

}
