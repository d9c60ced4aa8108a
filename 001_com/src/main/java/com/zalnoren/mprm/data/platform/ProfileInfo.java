package com.zalnoren.mprm.data.platform;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A profile name plus an optional map from property name to a List of String values. While the map
 * is null, every mutator does nothing and every getter returns null.
 */
public class ProfileInfo implements Externalizable {
    private String name;
    private Map data;

    /**
     * Constructor used to create read object.
     */
    public ProfileInfo() {
    }


    /**
     * Constructor.
     *
     * @param name the profile name
     */
    public ProfileInfo(String name) {
        this.name = name;
    }

    /**
     * Constructor.
     *
     * @param name the profile name
     * @param data the property data of the profile
     */
    public ProfileInfo(String name, Map data) {
        this.name = name;
        this.data = data;
    }

    /**
     * Returns the values of specified property.
     *
     * @param property the name of the property
     *
     * @return the values, associated with the specified property
     */
    public String[] getProperty(String property) {
        if (this.data == null) {
            return null;
        }

        // Each map value must be a List, or the cast fails.
        List val = (List) this.data.get(property);
        return (val == null)
                ? null
                : (String[]) (String[]) val.toArray(new String[val.size()]);
    }

    /**
     * Adds value to the specified property.
     *
     * @param name the name of the property
     * @param property the value, associated with the property
     */
    public void addProperty(String name, String property) {
        // The map is never created here. Without one, the value is discarded.
        if (this.data == null) {
            return;
        }

        List list = (List) this.data.get(name);

        if (list == null) {
            list = new ArrayList(1);
            this.data.put(name, list);
        } else if (list.contains(property)) {
            return;
        }

        list.add(property);
    }

    /**
     * Removes property data.
     *
     * @param name the name of the property
     */
    public void removeProperty(String name) {
        if (this.data == null) {
            return;
        }

        this.data.remove(name);
    }

    /**
     * Sets values for specified property.
     *
     * @param name the name of the property
     * @param property the value(s), associated with the property
     */
    public void setProperty(String name, String[] property) {
        if (this.data == null) {
            return;
        }

        // The values are copied into a resizable list, so a later addProperty can add to it. A
        // null array throws
        // NullPointerException.
        this.data.put(name, new ArrayList(Arrays.asList(property)));
    }

    /**
     * Writes the name, then a flag byte telling whether property data follows.
     */
    public void writeObject(OutputStream os) throws IOException {
        StringStreamer.writeString(os, this.name);
        if (this.data == null) {
            // Flag byte: 0 means no map follows, 1 means a map follows.
            os.write(0);
        } else {
            os.write(1);
            ExternalizableMap.writeMap(os, this.data);
        }
    }

    public void readObject(InputStream is) throws IOException {
        this.name = StringStreamer.readString(is);
        // Any byte other than 1, including -1 at end of stream, reads no map and leaves data as it
        // was.
        if (is.read() == 1) {
            this.data = ExternalizableMap.readMap(is, null);
        }
    }

    public void setData(Map data) {
        if(data == null) {
            data = null;
        }
        this.data = data;
    }

    public Map getCapabilities() {
        return this.data;
    }

    /**
     * Set name.
     *
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Return name.
     *
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    public String toString() {
        return "ProfileInfo: " + "Name = " + this.name + ", Props = "
                + this.data;
    }
}
