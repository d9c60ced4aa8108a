package com.zalnoren.mprm.util.x500;

/**
 * One attribute of a distinguished name: its key (an RFC 2253 key such as CN,
 * or an OID in dotted decimal) and its value.
 */
public class Attribute {

    /**
     * The attribute's key.
     */
    private String key;

    /**
     * The attribute's value.
     */
    private String value;

    /**
     * Creates an attribute.
     *
     * @param key the attribute's key.
     * @param value the attribute's value.
     */
    public Attribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Returns the attribute's key.
     *
     * @return the key.
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Returns the attribute's value.
     *
     * @return the value.
     */
    public String getValue() {
        return this.value;
    }
}
