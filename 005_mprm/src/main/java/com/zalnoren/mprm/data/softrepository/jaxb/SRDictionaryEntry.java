/*
 * Holds one dictionary key/value pair in a form JAXB can bind. The constructor sorts the key into
 * one of three typed fields and the value into one of five, and getKey and getValue read them back
 * by checking the same fields in the same order. Any other type is wrapped in a ComplexValue, and
 * the constructor sets exactly one key field and one value field.
 */
package com.zalnoren.mprm.data.softrepository.jaxb;

import com.zalnoren.mprm.data.softrepository.LocaleInfo;
import com.zalnoren.mprm.data.softrepository.RequirementInfo;
import com.zalnoren.mprm.util.jaxb.ComplexValue;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "srDictionaryEntry", namespace = "jaxb.softrepository.data.mprm.zalnoren.com")
@XmlRootElement(name = "srDictionaryEntry", namespace = "jaxb.softrepository.data.mprm.zalnoren.com")
public class SRDictionaryEntry {

    // key can be only one of string, locale info, complex value
    public String strKey;
    public LocaleInfo localeKey;
    /**
     * Holds any key that is neither a String nor a LocaleInfo; getKey unwraps it with getValue().
     */
    public ComplexValue complexKey;

    // value can be only one of string, string array, byte array, requirement info, complex value
    public String strValue;
    public String[] strArrayValue;
    public byte[] byteArrayValue;
    public RequirementInfo reqInfoValue;
    public ComplexValue complexValue;

    /**
     * JAXB uses this constructor and then fills the public fields from the XML.
     */
    public SRDictionaryEntry() {

    }

    /**
     * A null key or value ends in the ComplexValue branch because instanceof is false for null.
     */
    public SRDictionaryEntry(Object key, Object value) {
        if (key instanceof String)
            this.strKey = (String)key;
        else if (key instanceof LocaleInfo)
            this.localeKey = (LocaleInfo)key;
        else
            this.complexKey = new ComplexValue(key);

        if (value instanceof String)
            this.strValue = (String)value;
        else if (value instanceof String[])
            this.strArrayValue = (String[])value;
        else if (value instanceof byte[])
            this.byteArrayValue = (byte[])value;
        else if (value instanceof RequirementInfo)
            this.reqInfoValue = (RequirementInfo)value;
        else
            this.complexValue = new ComplexValue(value);
    }

    /**
     * The checks follow the constructor's order. If no key field is set, as after the no-argument
     * constructor, complexKey is null and this throws NullPointerException.
     */
    public Object getKey() {
        if (this.strKey != null)
            return this.strKey;
        else if (this.localeKey != null)
            return this.localeKey;
        else
            return this.complexKey.getValue();
    }

    /**
     * Only null is tested, so an empty string or a zero-length array is still returned from its
     * own field.
     */
    public Object getValue() {
        if (this.strValue != null)
            return this.strValue;
        else if (this.strArrayValue != null)
            return this.strArrayValue;
        else if (this.byteArrayValue != null)
            return this.byteArrayValue;
        else if (this.reqInfoValue != null)
            return this.reqInfoValue;
        else
            return this.complexValue.getValue();
    }
}
