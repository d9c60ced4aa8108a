package com.zalnoren.mprm.data.platform;

import com.zalnoren.mprm.admin.platform.TransformRule;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;

import org.osgi.framework.Filter;

/**
 * A rule that sets propertyValue on propertyName when ldapCondition matches. Only the three
 * strings are serialized. The Filter lives in memory only and must be supplied through the
 * constructor or setFilter.
 */
public class TransformRuleInfo implements TransformRule, Externalizable {
    private String propertyName;
    private String ldapCondition;
    private String propertyValue;
    private Filter filter;

    /**
     * Constructor used to create read object.
     */
    public TransformRuleInfo() {
    }

    /**
     * Constructor.
     *
     * @param propertyName the name of the property
     * @param ldapCondition the LDAP filter condition
     * @param propertyValue the value of the property
     */
    public TransformRuleInfo(String propertyName, String ldapCondition,
        String propertyValue) {
        this.propertyName = propertyName;
        this.ldapCondition = ldapCondition;
        this.propertyValue = propertyValue;
    }

    /**
     * Constructor.
     *
     * @param propertyName the name of the property
     * @param ldapCondition the LDAP filter condition
     * @param propertyValue the value of the property
     * @param filter the filter built from the condition
     */
    public TransformRuleInfo(String propertyName, String ldapCondition,
        String propertyValue, Filter filter) {
        this(propertyName, ldapCondition, propertyValue);
        this.filter = filter;
    }

    public String getLDAPCondition() {
        return this.ldapCondition;
    }

    public String getPropertyName() {
        return this.propertyName;
    }

    public String getPropertyValue() {
        return this.propertyValue;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return this.filter;
    }

    /**
     * Writes the property name, condition and value; the filter is not written.
     */
    public void writeObject(OutputStream out) throws IOException {
        StringStreamer.writeString(out, this.propertyName);
        StringStreamer.writeString(out, this.ldapCondition);
        StringStreamer.writeString(out, this.propertyValue);
    }

    /**
     * filter is not touched. A freshly read rule has a null filter until setFilter is called.
     */
    public void readObject(InputStream in) throws IOException {
        this.propertyName = StringStreamer.readString(in);
        this.ldapCondition = StringStreamer.readString(in);
        this.propertyValue = StringStreamer.readString(in);
    }

    /**
     * Throws NullPointerException while no filter is set.
     */
    public boolean match(Dictionary dict) {
        return this.filter.match(dict);
    }

    /**
     * Compares two rules for equality.
     *
     * @param obj TransformRule to compare
     *
     * @return TransformRule's equals
     */
    public boolean equals(Object obj) {
        // Equality uses only the three strings and ignores the filter. It returns false for a null
        // argument, an argument that is not a TransformRule, or an argument with a null field,
        // because the resulting exception is caught.
        try {
            TransformRule x = (TransformRule) obj;

            return x.getLDAPCondition().equals(this.ldapCondition) &&
                x.getPropertyName().equals(this.propertyName) &&
                x.getPropertyValue().equals(this.propertyValue);
        } catch (Exception x) {
            return false;
        }
    }

    public String toString() {
        return "<TransformRuleInfo: Property = " + this.propertyName +
            ", PropValue = " + this.propertyValue + ", Filter = " +
            this.ldapCondition + ">";
    }
}
