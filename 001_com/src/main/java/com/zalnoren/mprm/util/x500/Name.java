package com.zalnoren.mprm.util.x500;

import com.zalnoren.mprm.util.asn.ASN;
import com.zalnoren.mprm.util.asn.ASNException;
import com.zalnoren.mprm.util.asn.ASNObj;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

/**
 * Container for a distinguished name representation (X.501).
 * The current implementation does not support the full X.500 leading digit
 * attribute type string encoding.
 *
 */
public class Name {

    /**
     * Predefined name format (RFC 2253) extended to include E; all other
     * attributes are omitted.
     */
    public static final int STANDARD = 0;

    /**
     * Predefined name format (RFC 2253).
     */
    public static final int RFC_2253 = 1;

    /**
     * Predefined name format (RFC 2253) extended to include E.
     */
    public static final int RFC_2253_EXT = 2;

    public static final String CN = "CN";
    public static final String L = "L";
    public static final String ST = "ST";
    public static final String O = "O";
    public static final String OU = "OU";
    public static final String C = "C";
    public static final String STREET = "STREET";
    public static final String DC = "DC";
    public static final String UID = "UID";
    public static final String E = "E";

    /**
     * Common name aliases, sorted by priority.
     */
    private static String[] OID_IDs_Aliases =
        {DC, C, ST, L, STREET, O, OU, E, CN, UID};

    /**
     * Each of these characters gets a backslash in front of it in escape(). A leading space or '#'
     * and a trailing space are handled separately there.
     */
    private static final char[] TO_BE_ESCAPED =
        {',', '+', '"', '\\', '<', '>', ';'};

    // comparator for the canonical form: by key, then by value
    private static Comparator NAME_ATTRIBUTES_COMPARATOR = new Comparator() {
        public int compare(Object first, Object second) {
            // Keys are compared as plain strings, and values only break ties. This makes the
            // canonical form independent of the order the attributes were read in.
            int res = ((Attribute)first).getKey().compareTo(
                    ((Attribute)second).getKey());
            return res == 0 ? ((Attribute)first).getValue().compareTo(
                    ((Attribute)second).getValue()) : res;
        }
    };

    // a table relating attribute IDs to the RFC 2253 keys
    private static Dictionary RFC_2253_MAPPING = new Hashtable();

    static {
        RFC_2253_MAPPING.put("commonName", CN);
        RFC_2253_MAPPING.put("localityName", L);
        RFC_2253_MAPPING.put("stateOrProvinceName", ST);
        RFC_2253_MAPPING.put("organizationName", O);
        RFC_2253_MAPPING.put("organizationalUnitName", OU);
        RFC_2253_MAPPING.put("countryName", C);
        RFC_2253_MAPPING.put("streetAddress", STREET);
        RFC_2253_MAPPING.put("domainComponent", DC);
        RFC_2253_MAPPING.put("userid", UID);
    }

    // an extra table relating attribute IDs to the RFC 2253 keys
    // extended with non-standard but very frequently used OIDs
    static Dictionary EXT_MAPPING = new Hashtable();

    static {
        EXT_MAPPING.put("emailAddress", E);
    }

    /**
     * The ASN.1 encoded name.
     */
    private byte[] asnEncoded;

    /**
     * The attributes of the name.
     */
    private Attribute[] attributes;

    /**
     * Prepares a secure container for neatly organized access to
     * a named entity along any chain (or tree) of named entities
     * (as modeled in X.501).
     *
     * @param x500 X500 name's contents
     * @throws com.zalnoren.mprm.util.asn.ASNException in case of non compatible
     *              ASN.1 structure
     */
    public Name(X500Principal x500) throws ASNException {
        // Only the value of the first decoded object is kept. read() decodes these bytes again as
        // a sequence of RDNs.
        this.asnEncoded = (byte[])
            ASN.decode(x500.getEncoded())[0].value;
        Vector attributes = new Vector();
        // Attributes are collected in the RFC_2253_EXT format, so E is kept. Any other OID is kept
        // with a dotted decimal key and a '#'-hex value.
        read(RFC_2253_EXT, null, attributes);
        this.attributes = new Attribute[attributes.size()];
        attributes.copyInto(this.attributes);
    }

    /**
     * Returns the contained name's <tt>Attribute</tt>s.
     *
     * @return the name's attributes.
     */
    public Attribute[] getAttributes() {
        // This is the internal array, not a copy. hashCode() sorts it in place, so its order can
        // change after that call.
        return this.attributes;
    }

    /**
     * Returns the ASN.1 encoded contained name
     * (the actual X500Name structure).
     *
     * @return the ASN.1 encoded name.
     */
    public byte[] getEncoded() {
        return this.asnEncoded;
    }

    /**
     * Prints the contained name according to the specified (supported) format.
     *
     * @param format the format of the <tt>String</tt> representation, so far
     * either {@link #RFC_2253}, {@link #RFC_2253_EXT},
     * or {@link #STANDARD}.
     * @return the <tt>String</tt> formatted representation of this name
     */
    public String toString(int format) {
        StringBuffer strBuff = new StringBuffer();
        try {
            read(format, strBuff, null);
        } catch (ASNException shouldnotoccur) {
        }
        return strBuff.toString();
    }

    /**
     * Returns the first priority attribute's value,
     * according to the <tt>OID_IDs_Aliases</tt> specification.
     *
     * @return the first priority attribute's value,
     * according to the <tt>OID_IDs_Aliases</tt> specification.
     */
    public String toString() {
        String result = null;
        // The alias with the highest index in OID_IDs_Aliases wins. For example, with O=Org and
        // CN=host the result is "host". Because the comparison is a strict '>', the attribute
        // nearest the end of the array wins when keys are equal.
        for (int i = attributes.length, aliasIndex = -1; i-- > 0; ) {
            String key = attributes[i].getKey();
            for (int j = OID_IDs_Aliases.length; j-- > 0; ) {
                if (key.equals(OID_IDs_Aliases[j])) {
                    if (j > aliasIndex) {
                        result = attributes[i].getValue();
                        aliasIndex = j;
                    }
                    break;
                }
            }
        }
        // "Unknown" is returned when there are no attributes, or when no key is an alias. Dotted
        // decimal keys never match an alias.
        return result == null? "Unknown" : result;
    }

    public int hashCode() {
        // This is the same 31 * h + c formula as String.hashCode(), so the result equals the
        // canonical string's hash. Computing the canonical form sorts the attributes array.
        String cannonicalForm = toCannoicalForm();
        int h = 0;
        for (int i = 0, len = cannonicalForm.length(); i < len; ++i) {
            h = 31 * h + cannonicalForm.charAt(i);
        }
        return h;
    }

    /**
     * RDNSequence
     * RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
     *
     * @param format the format of the <tt>String</tt> representation, so far
     * either {@link #RFC_2253}, {@link #RFC_2253_EXT},
     * or {@link #STANDARD}.
     * @param strBuff the string buffer for writing the formated name.
     * @param attributes the container where the attributes will be put.
     * @throws com.zalnoren.mprm.util.asn.ASNException in case of ASN
     * conformance failure
     */
    private void read(int format, StringBuffer strBuff, Vector attributes)
        throws ASNException
    {
        ASNObj[] asn = ASN.decode(this.asnEncoded);

        // RDNs are visited from the last encoded to the first, so the last RDN is printed first. A
        // comma is added only once something has already been written.
        for (int i = asn.length; i-- > 0; ) {
            int mark = strBuff != null ? strBuff.length() : 0;
            if (strBuff != null && strBuff.length() != 0) {
                strBuff.append(',');
            }
            int sepEnd = strBuff != null ? strBuff.length() : 0;

            readRDN((byte[])asn[i].value, format, strBuff, attributes);
            if (strBuff != null && strBuff.length() == sepEnd) {
                strBuff.setLength(mark);
            }
        }
    }

    /**
     * RelativeDistinguishedName
     * RelativeDistinguishedNamep ::= SET OF AttributeParticle
     *
     * @param rdn the rdn to be read.
     * @param format the format of the <tt>String</tt> representation, so far
     * either {@link #RFC_2253}, {@link #RFC_2253_EXT},
     * or {@link #STANDARD}.
     * @param strBuff the string buffer for writing the formated name.
     * @param attributes the container where the attributes will be put.
     * @throws com.zalnoren.mprm.util.asn.ASNException in case of ASN
     * conformance failure
     */
    private static void readRDN(byte[] rdn, int format, StringBuffer strBuff,
                                   Vector attributes) throws ASNException {
        ASNObj[] asn = ASN.decode(rdn);
        int start = strBuff != null ? strBuff.length() : 0;

        for (int i = 0; i < asn.length; i++) {
            // Members of a multi-valued RDN are joined with '+'. When collecting attributes
            // instead, each member becomes its own Attribute.
            int mark = strBuff != null ? strBuff.length() : 0;
            if (strBuff != null && mark > start) {
                strBuff.append('+');
            }
            int sepEnd = strBuff != null ? strBuff.length() : 0;

            readRDNp((byte[])asn[i].value, format, strBuff, attributes);
            if (strBuff != null && strBuff.length() == sepEnd) {
                strBuff.setLength(mark);
            }
        }
    }

    /**
     * AttributeParticle ::= SEQUENCE {
     *   type     AttributeType,
     *   value    AttributeValue
     * }
     *
     * AttributeType ::= OBJECT IDENTIFIER
     *
     * AttributeValue ::= TeletexString
     *
     * @param rdnPart the rdnPart to be read.
     * @param format the format of the <tt>String</tt> representation, so far
     * either {@link #RFC_2253}, {@link #RFC_2253_EXT},
     * or {@link #STANDARD}.
     * @param strBuff the string buffer for writing the formated name.
     * @param attributes the container where the attributes will be put.
     * @throws com.zalnoren.mprm.util.asn.ASNException in case of ASN
     * conformance failure
     */
    private static void readRDNp(byte[] rdnPart, int format,
                                 StringBuffer strBuff, Vector attributes)
        throws ASNException
    {
        ASNObj[] asn = ASN.decode(rdnPart);
        // asn[0] holds the attribute type OID as an int array, and asn[1] holds the value.
        int[] key = (int[])asn[0].value;

        // first try RFC 2253
        for (Enumeration keys = RFC_2253_MAPPING.keys();
            keys.hasMoreElements(); ) {

            String oidName = (String)keys.nextElement();
            if (equals(key, (int[])ASNObj.OID.get(oidName))) {
                if (strBuff != null) {
                    // Only the printed form is escaped. Collected attributes keep the raw value.
                    strBuff.append((String)RFC_2253_MAPPING.get(oidName))
                        .append('=').append(escape((String)asn[1].value));
                } else {
                    attributes.addElement(new Attribute((String)
                        RFC_2253_MAPPING.get(oidName), (String)asn[1].value));
                }
                return;
            }
        }

        // then look for customized rules
        if (format == RFC_2253_EXT || format == STANDARD) {
            for (Enumeration keys = EXT_MAPPING.keys();
                keys.hasMoreElements(); ) {

                String oidName = (String)keys.nextElement();
                if (equals(key, (int[])ASNObj.OID.get(oidName))) {
                    if (strBuff != null) {
                        strBuff.append((String)EXT_MAPPING.get(oidName))
                            .append('=').append(escape((String)
                                asn[1].value));
                    } else {
                        attributes.addElement(new Attribute((String)
                            EXT_MAPPING.get(oidName), (String)
                                asn[1].value));
                    }
                    return;
                }
            }
        }

        // ignore all other attributes
        if (format == STANDARD) {
            // STANDARD drops every attribute that has no mapping.
            return;
        }
        if (strBuff != null) {
            // otherwise write the OID in dotted decimal with a hex encoded value
            writeDottedDecimal(strBuff, key);
            strBuff.append('=');
            strBuff.append('#');
            // The value is re-encoded together with its tag, so the hex covers the whole encoding.
            // For example, the bytes 13 02 61 62 are written as #13026162.
            strBuff.append(toHex(ASN.code(
                asn[1].tag, asn[1].value)));
        } else {
            StringBuffer ddStrBuff = new StringBuffer();
            writeDottedDecimal(ddStrBuff, key);
            attributes.addElement(new Attribute(
                                                ddStrBuff.toString(),
                                                '#' + toHex(
                                                        ASN.code(
                                                                asn[1].tag,
                                                                asn[1].value)
                                                        )));
        }
    }

    /**
     * Sorts the attributes and returns them as a comma separated
     * list of key=value pairs.
     *
     * @return the canonical form of the name.
     */
    private String toCannoicalForm() {
        // This sorts the shared attributes array in place, not a copy.
        Arrays.sort(attributes, NAME_ATTRIBUTES_COMPARATOR);
        StringBuffer strBuff = new StringBuffer();

        for (int i = 0; i < attributes.length; i++) {
            if (strBuff.length() != 0) {
                strBuff.append(',');
            }
            Attribute attribute = attributes[i];
            strBuff.append(attribute.getKey()).append('=')
                .append(attribute.getValue());
        }

        return strBuff.toString();
    }

    /**
     * Compares two OIDs for equality.
     *
     * @param first the first OID.
     * @param second the second OID.
     * @return <tt>true</tt> in case of equality or <tt>false</tt> otherwise.
     */
    private static boolean equals(int[] first, int[] second) {
        // ASNObj.OID may have no entry for a name, and null counts as no match.
        if (second == null) {
            return false;
        }
        if (first.length != second.length) {
            return false;
        }

        for (int i = first.length; i-- > 0; ) {
            if (first[i] != second[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Escapes the specified string according to the requirements of RFC 2253:
     * a leading space or '#', a trailing space, and the characters
     * comma, plus, ", backslash, less than, greater than and semicolon
     * are escaped by a backslash before the character.
     *
     * @param str the string to be escaped.
     * @return the escaped string.
     */
    private static String escape(String str) {

        if (str.length() == 0) {
            // This early return keeps the charAt(0) calls below from running on an empty string.
            return str;
        }

        // The scan runs backwards, so inserting a backslash at i never shifts the characters still
        // to be checked. For example, "a,b" becomes "a\,b".
        for (int i = str.length(); i-- > 0;) {
            for (int j = TO_BE_ESCAPED.length; j-- > 0;) {
                if (str.charAt(i) == TO_BE_ESCAPED[j]) {
                    str = str.substring(0, i) + "\\"
                            + str.substring(i);
                    break;
                }
            }
        }

        // both encoded and non-encoded values can start with a '#' (bad!)
        if (str.charAt(0) == ' ' || str.charAt(0) == '#') {
            str = '\\' + str;
        }
        if (str.charAt(str.length() - 1) == ' ') {
            // For example, "x " becomes "x\ ".
            str = str.substring(0, str.length() - 1) + "\\ ";
        }

    return str;
    }

    /**
     * Writes the specified OID in dotted decimal to the specified
     * string buffer.
     */
    private static void writeDottedDecimal(StringBuffer strBuff, int[] ia) {
        for (int i = 0; i < ia.length; i++) {
            if (i > 0) {
                strBuff.append('.');
            }
            strBuff.append(ia[i]);
        }
    }

    /**
     * Returns the specified bytes as hex, two digits per byte.
     */
    private static String toHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            hex.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16))
                .append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return hex.toString();
    }
}
