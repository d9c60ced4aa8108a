/*
 * Holds one matching rule, made of a property name, a matcher name and an attribute map, which it
 * exposes through MatchingRule getters. It writes these to a stream as two strings followed by a
 * map, and reading them back replaces all three fields.
 */
package com.zalnoren.mprm.data.platform;

import com.zalnoren.mprm.admin.platform.MatchingRule;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;

public class PropertyMatcher implements Externalizable, MatchingRule {
    private String property;
    private String name;
    private Map attributes;

    /**
     * Constructor used to create read object.
     */
    public PropertyMatcher() {
    }

    /**
     * Constructor.
     *
     * @param property the name of the matched property
     * @param name the matcher name
     * @param attributes the matching rule attributes
     */
    public PropertyMatcher(String property, String name, Map attributes) {
        this.property = property;
        this.name = name;
        // The map is kept as given, not copied, so later changes by the caller show through
        // getMatchingRuleAttributes.
        this.attributes = attributes;
    }

    /**
     * The field order here must match readObject: property, then name, then attributes.
     */
    public void writeObject(OutputStream out) throws IOException {
        StringStreamer.writeString(out, this.property);
        StringStreamer.writeString(out, this.name);
        ExternalizableMap.writeMap(out, this.attributes);
    }

    public void readObject(InputStream in) throws IOException {
        this.property = StringStreamer.readString(in);
        this.name = StringStreamer.readString(in);
        this.attributes = ExternalizableMap.readMap(in, null);
        // A null map from readMap becomes an empty Hashtable, so a read matcher never returns null
        // attributes; a constructed one can.
        if (this.attributes == null) {
            this.attributes = new Hashtable(5);
        }
    }

    public String getPropertyName() {
        return this.property;
    }

    public String getMatcherName() {
        return this.name;
    }

    public Map getMatchingRuleAttributes() {
        return this.attributes;
    }

    public String toString() {
        return "PropertyMatcher: " + "Name = '" + this.name + "'" +
            ", Property = '" + this.property + "'" +
            ", Attributes = '" + this.attributes;
    }
}
