/*
 * Converts between Java values and the content bytes of tagged ASN.1 items, and carries one
 * decoded item as a tag plus a value. ASN.code calls toByteArray for the content and then adds the
 * tag and length, and ASN.decode splits the input into items and calls toObject on each body. The
 * tag picks the Java type on both sides: BigInteger for INTEGER, int[] arcs for OBJECTIDENTIFIER,
 * Boolean, String for the string types, Calendar for UTCTime and byte[] for the rest. The OID
 * table maps readable names to arc arrays that can be passed as OBJECTIDENTIFIER values, and both
 * UTCTime methods use the zero-offset zone in GMT.
 */
package com.zalnoren.mprm.util.asn;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class provided methors for encoding e decoding objects from/to byte array.
 * The asn objects are typical to certificates and crl.
 */
public class ASNObj {
    // classes
    public static final byte CONSTRUCTED = 0x20;

    /**
     * Equals the context-specific class bit 0x80 plus the constructed bit 0x20, so toTag yields a
     * constructed context tag when this is ORed with a tag number.
     */
    public static final byte EXPLICIT = (byte) 0xa0;

    public static final byte IMPLICIT = (byte) 0xa0;

    //types
    public static final byte BOOLEAN = 0x01;

    public static final byte INTEGER = 0x02;

    public static final byte BITSTRING = 0x03;

    public static final byte OCTETSTRING = 0x04;

    public static final byte NULL = 0x05;

    public static final byte OBJECTIDENTIFIER = 0x06;

    public static final byte PrintableString = 0x13;

    public static final byte T61String = 0x14;

    public static final byte IA5String = 0x16;

    public static final byte UTCTime = 0x17;
    public static final byte BMPString = 0x1e;
    public static final byte UTF8_STRING = 0x0c;

    //types
    public static final byte SEQUENCE = 0x10 | CONSTRUCTED;

    public static final byte SET = 0x11 | CONSTRUCTED;

    public static final byte UNIVERSAL = 0x00;

    public static final byte APPLICATION = 0x40;

    public static final byte CONTEXT_SPECIFIC = (byte) 0x80;

    public static final byte PRIVATE = (byte) 0xc0;

    /**
     * Static table shared by all callers, keyed by name. Each value is the list of arcs that
     * oidToByte encodes, so a lookup result can be handed to toByteArray with the OBJECTIDENTIFIER
     * tag.
     */
    public static Hashtable OID = new Hashtable();

    static {
        OID.put("md2", new int[] { 1, 2, 840, 113549, 2, 2 }); //$NON-NLS-1$
        OID.put("md4", new int[] { 1, 2, 840, 113549, 2, 4 }); //$NON-NLS-1$
        OID.put("md5", new int[] { 1, 2, 840, 113549, 2, 5 }); //$NON-NLS-1$
        OID.put("sha1", new int[] { 1, 3, 14, 3, 2, 26 }); //$NON-NLS-1$
        OID.put("rsaEncryption", new int[] { 1, 2, 840, 113549, 1, 1, 1 }); //$NON-NLS-1$
        OID.put("md2WithRSAEncryption", new int[] { 1, 2, 840, 113549, 1, 1, 2 }); //$NON-NLS-1$
        OID.put("md4WithRSAEncryption", new int[] { 1, 2, 840, 113549, 1, 1, 3 }); //$NON-NLS-1$
        OID.put("md5WithRSAEncryption", new int[] { 1, 2, 840, 113549, 1, 1, 4 }); //$NON-NLS-1$
        OID.put("sha1WithRSAEncryption", new int[] { 1, 2, 840, 113549, 1, 1, 5 }); //$NON-NLS-1$
        OID.put("pbeWithMD2AndDES-CBC", new int[] { 1, 2, 840, 113549, 1, 5, 1 }); //$NON-NLS-1$
        OID.put("pbeWithMD5AndDES-CBC", new int[] { 1, 2, 840, 113549, 1, 5, 3 }); //$NON-NLS-1$
        OID.put("dhKeyAgreement", new int[] { 1, 2, 840, 113549, 1, 3, 1 }); //$NON-NLS-1$
        OID.put("data", new int[] { 1, 2, 840, 113549, 1, 7, 1 }); //$NON-NLS-1$
        OID.put("signedData", new int[] { 1, 2, 840, 113549, 1, 7, 2 }); //$NON-NLS-1$
        OID.put("envelopedData", new int[] { 1, 2, 840, 113549, 1, 7, 3 }); //$NON-NLS-1$
        OID.put("signedAndEnvelopedData", new int[] { 1, 2, 840, 113549, 1, 7, 4 }); //$NON-NLS-1$
        OID.put("digestedData", new int[] { 1, 2, 840, 113549, 1, 7, 5 }); //$NON-NLS-1$
        OID.put("emailAddress", new int[] { 1, 2, 840, 113549, 1, 9, 1 }); //$NON-NLS-1$
        OID.put("challengePassword", new int[] { 1, 2, 840, 113549, 1, 9, 7 }); //$NON-NLS-1$
        OID.put("verisignUnknownExtension", new int[] { 2, 16, 840, 1, 113733, 1, 6, 3 }); //$NON-NLS-1$
        OID.put("verisignUnknownExtension", new int[] { 2, 16, 840, 1, 113733, 1, 6, 6 }); //$NON-NLS-1$
        OID.put("zalnorenPermissionExtension", new int[] { 1, 12, 114, 111, 115121, 115, 116, 0 }); //$NON-NLS-1$
        OID.put("zalnorenUnknownExtension", new int[] { 1, 12, 114, 111, 115121, 115, 116, 1 }); //$NON-NLS-1$
        OID.put("DSA", new int[] { 1, 3, 14, 3, 2, 12 }); //$NON-NLS-1$
        OID.put("dsaEncryption", new int[] { 1, 2, 840, 10040, 4, 1 }); //$NON-NLS-1$
        OID.put("shaWithDSA", new int[] { 1, 2, 840, 10040, 4, 3 }); //$NON-NLS-1$
        OID.put("md5WithDSAEncryption", new int[] { 1, 2, 840, 113549, 1, 4, 3 }); //$NON-NLS-1$
        OID.put("commonName", new int[] { 2, 5, 4, 3 }); //$NON-NLS-1$
        OID.put("surname", new int[] { 2, 5, 4, 4 }); //$NON-NLS-1$
        OID.put("serialNumber", new int[] { 2, 5, 4, 5 }); //$NON-NLS-1$
        OID.put("countryName", new int[] { 2, 5, 4, 6 }); //$NON-NLS-1$
        OID.put("localityName", new int[] { 2, 5, 4, 7 }); //$NON-NLS-1$
        OID.put("stateOrProvinceName", new int[] { 2, 5, 4, 8 }); //$NON-NLS-1$
        OID.put("streetAddress", new int[] { 2, 5, 4, 9 }); //$NON-NLS-1$
        OID.put("organizationName", new int[] { 2, 5, 4, 10 }); //$NON-NLS-1$
        OID.put("organizationalUnitName", new int[] { 2, 5, 4, 11 }); //$NON-NLS-1$
        OID.put("keyUsage", new int[] { 2, 5, 29, 15 }); //$NON-NLS-1$
        OID.put("basicConstraints", new int[] { 2, 5, 29, 19 }); //$NON-NLS-1$
        OID.put("certificatePolicies", new int[] { 2, 5, 29, 32 }); //$NON-NLS-1$
        OID.put("netscape", new int[] { 2, 16, 840, 1, 113730 }); //$NON-NLS-1$
        OID.put("netscape-cert-extension", new int[] { 2, 16, 840, 1, 113730, 1 }); //$NON-NLS-1$
        OID.put("netscape-cert-type", new int[] { 2, 16, 840, 1, 113730, 1, 1 }); //$NON-NLS-1$
        OID.put("netscape-base-url", new int[] { 2, 16, 840, 1, 113730, 1, 2 }); //$NON-NLS-1$
        OID.put("netscape-revocation-url", new int[] { 2, 16, 840, 1, 113730, 1, 3 }); //$NON-NLS-1$
        OID.put("netscape-ca-revocation-url", new int[] { 2, 16, 840, 1, 113730, 1, 4 }); //$NON-NLS-1$
        OID.put("netscape-cert-renewal-url", new int[] { 2, 16, 840, 1, 113730, 1, 7 }); //$NON-NLS-1$
        OID.put("netscape-ca-policy-url", new int[] { 2, 16, 840, 1, 113730, 1, 8 }); //$NON-NLS-1$
        OID.put("netscape-ssl-server-name", new int[] { 2, 16, 840, 1, 113730, 1, 12 }); //$NON-NLS-1$
        OID.put("netscape-comment", new int[] { 2, 16, 840, 1, 113730, 1, 13 }); //$NON-NLS-1$
    }

    /**
     * Raw tag byte, including the class and constructed bits, as read or as passed to the
     * constructor.
     */
    public byte tag;

    /**
     * Its Java type depends on tag in the same way as the result of toObject, for example
     * BigInteger for INTEGER or byte[] for constructed tags.
     */
    public Object value;

    /**
     * Constructs empty ASNObject.
     */
    public ASNObj() {
    }

    /**
     * Constructs ASNObject by typer type and object value.
     *
     * @param tag
     * @param value object value.
     */
    public ASNObj(byte tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    /**
     * Checks if the object is constructed.
     *
     */
    public boolean isConstructed() {
        // Only the 0x20 bit is tested, so SEQUENCE (0x30) and EXPLICIT-based tags count as
        // constructed, while INTEGER (0x02) does not.
        if ((tag & CONSTRUCTED) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks if is tag is constructed.
     *
     * @param tag - object tag
     */
    public static boolean isConstructed(byte tag) {
        if ((tag & CONSTRUCTED) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Composed tag by some indicators te bits 8-6: UNIVERSAL - 00 APPLICATION -
     * 01 CONTEXT_SPESIFIC - 10 PRIVATE - 11 bit 5 - primitive or constructed
     * bit in .low. tag num bits .
     *
     * @param isConstructed
     * @param isExplicit
     * @param classTag -
     *            UNIVERSAL, APPLICATION, CONTEXT_SPESIFIC, PRIVATE
     * @param tagNum -
     *            tab number
     *
     */
    public static byte toTag(boolean isConstructed, boolean isExplicit,
            byte classTag, byte tagNum) {
        // tagNum must fit in the low five bits, since larger values would overlap the constructed
        // and class bits. Example: toTag(false, false, CONTEXT_SPECIFIC, 3) gives 0x83, and
        // setting isExplicit gives 0xa3 whatever isConstructed is, because EXPLICIT already holds
        // the 0x20 bit.
        byte temp = (byte) (classTag | tagNum);

        if (isExplicit) {
            return (byte) (temp | EXPLICIT);
        }

        if (isConstructed) {
            return (byte) (temp | CONSTRUCTED);
        }
        return temp;
    }

    /**
     * Constructs byte array from the objects using their tags.
     *
     * @param tag
     * @param object
     * @return
     * @throws ASNException
     */
    public static byte[] toByteArray(byte tag, Object object)
            throws ASNException {
        // Returns only the content bytes, since ASN.code adds the tag and length. BITSTRING gets a
        // zero unused-bits byte first. Constructed tags fall to the default, where object must
        // already be a byte array.
        switch (tag) {
        case INTEGER:
            // Minimal big-endian two's complement, so 127 gives 7f but 128 gives 00 80 to keep the
            // value positive.
            return ((BigInteger) object).toByteArray();

        case OBJECTIDENTIFIER:
            // The object must be an int[] of at least two arcs, such as a value from the OID
            // table.
            return oidToByte((int[]) object);

        case NULL:
            return new byte[0];

        case BOOLEAN:
            // Encodes true as ff and false as 00, one content byte each.
            if (((Boolean) object).booleanValue()) {
                return new byte[] { (byte) 0xff };
            }
            return new byte[] { 0 };

        case IA5String:
        case T61String:
        case PrintableString:
            // Uses the platform default charset, so characters outside ASCII depend on the running
            // JVM.
            return ((String) object).getBytes();

        case UTF8_STRING:
            try {
                return ((String) object).getBytes("UTF-8"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                throw new ASNException(e);
            }

        case BMPString:
            try {
                // Big-endian UTF-16 without a byte-order mark, so "A" becomes 00 41.
                return ((String) object).getBytes("UTF-16BE"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                throw new ASNException(e);
            }

        case UTCTime:
            return toUTCTime((Calendar) object);

        case BITSTRING:
            byte[] bits = (byte[]) object;
            // The new array starts zero-filled, so the leading byte stays 0. For example, input 0f
            // becomes 00 0f.
            byte[] withUnused = new byte[bits.length + 1];
            System.arraycopy(bits, 0, withUnused, 1, bits.length);
            return withUnused;

        default:
            // The object must already be a byte[]; any other type fails with a ClassCastException
            // rather than an ASNException.
            return (byte[]) object;

        }
    }

    /**
     * Constructs object from byte array by tag.
     *
     * @param tag -
     *            tag
     *
     * @param content -
     *            byte array object content
     *
     * @return decoded object
     *
     * @exception ASNException -
     *                if the byte array for type are invalid
     */
    public static Object toObject(byte tag, byte[] content)
            throws ASNException {
        switch (tag) {
        case INTEGER:
            // BigInteger rejects an empty array with a NumberFormatException, which is not wrapped
            // in ASNException here.
            return new BigInteger(content);

        case OBJECTIDENTIFIER:
            if (content.length == 0) {
                throw new ASNException("Empty OBJECT IDENTIFIER"); //$NON-NLS-1$
            }
            return byteToOid(content);

        case NULL:
            // Any content bytes are ignored, and NULL always decodes to an empty array.
            return new byte[0];

        case BOOLEAN:
            if (content.length == 0) {
                throw new ASNException("Empty BOOLEAN"); //$NON-NLS-1$
            }
            // Only the first byte is read: any nonzero value is true and any extra bytes are
            // ignored.
            return new Boolean(content[0] != 0);

        case IA5String:
        case T61String:
        case PrintableString:
            return new String(content);

        case UTF8_STRING:
            try {
                return new String(content, "UTF-8"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                throw new ASNException(e);
            }

        case BMPString:
            try {
                // Decoding as UTF-16 honours a leading byte-order mark and otherwise reads
                // big-endian, so output from the UTF-16BE encoder decodes back to the same text.
                return new String(content, "UTF-16"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                throw new ASNException(e);
            }

        case UTCTime:
            // Twelve bytes cover YYMMDDhhmmss. fromUTCTime reads only those, so a trailing Z or
            // anything after it is not checked.
            if (content.length < 12) {
                throw new ASNException("Invalid UTCTime"); //$NON-NLS-1$
            }
            return fromUTCTime(content);

        case BITSTRING:
            if (content.length == 0) {
                throw new ASNException("Empty BITSTRING"); //$NON-NLS-1$
            }
            // The leading byte holds the unused-bit count, and only a count of 0 is accepted. The
            // result drops that byte, mirroring toByteArray.
            if (content[0] != 0) {
                throw new ASNException(
                        "Non Supported BITSTRING(must be with 8 * n bits"); //$NON-NLS-1$
            }
            byte[] local = new byte[content.length - 1];
            System.arraycopy(content, 1, local, 0, local.length);
            return local;

        default:
            // Constructed and unlisted tags come back as raw bytes, so a SEQUENCE body can be
            // passed to ASN.decode again to reach its members.
            return content;
        }
    }

    private static byte[] oidToByte(int[] content) throws ASNException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first two arcs share one byte as first*40+second, so arcs 1 and 2 give 42 (0x2a).
        // content[1] is read outside the try, so an array with fewer than two arcs throws
        // ArrayIndexOutOfBoundsException.
        baos.write((byte) (content[0] * 40 + content[1]));

        try {
            for (int i = 2; i < content.length; i++) {
                // Each later arc becomes a base-128 group from intCode, for example 840 becomes 86
                // 48.
                baos.write(intCode(content[i]));
            }
            baos.flush();
        } catch (Exception e) {
            throw new ASNException(e.getMessage());
        }

        return baos.toByteArray();
    }

    private static int[] byteToOid(byte[] content) {
        int flag = 0;
        int i = 0;

        Vector v = new Vector();
        // Splits the first byte back into two arcs, so 42 gives 1 and 2.
        v.addElement(new Integer(((content[flag] & 0xff) / 40)));
        v.addElement(new Integer(((content[flag++] & 0xff) % 40)));

        while (flag < content.length) {
            // Adds seven bits per byte until a byte without the high bit ends the arc. For 86 48,
            // i becomes 6 and then 6*128+72 = 840. Trailing bytes that all have the high bit set
            // never end an arc and are dropped.
            i = ((i << 7) + (content[flag] & 0x7f));
            if ((0x80 & content[flag++]) == 0) {
                v.addElement(new Integer(i));
                i = 0;
            }
        }
        int[] rez = new int[v.size()];
        for (int k = 0; k < rez.length; k++) {
            rez[k] = ((Integer) v.elementAt(k)).intValue();
        }
        return rez;
    }

    /**
     * Custom zone ID with a zero offset, used by both directions so encoded and decoded fields
     * agree.
     */
    public static final String GMT = "GMT+00"; //$NON-NLS-1$

    /**
     * Constructs time in UTC standart.
     *
     * @param date - the calendar
     *
     * @return time in UTC standart.
     */
    public static byte[] toUTCTime(Calendar date) {
        // This changes the zone of the caller's Calendar object: the instant stays the same, but
        // the fields it reports afterwards are in GMT.
        date.setTimeZone(TimeZone.getTimeZone(GMT));

        int iYear = date.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to get 01 to 12.
        int iMonth = date.get(Calendar.MONTH) + 1;
        int iDay = date.get(Calendar.DAY_OF_MONTH);
        int iHour = date.get(Calendar.HOUR_OF_DAY);
        int iMinute = date.get(Calendar.MINUTE);
        int iSecond = date.get(Calendar.SECOND);

        String sYear = iYear + ""; //$NON-NLS-1$
        // Drops the first two characters, so a four-digit year keeps only its last two digits.
        sYear = sYear.substring(2);
        String sMonth = iMonth < 10 ? "0" + iMonth : iMonth + ""; //$NON-NLS-1$//$NON-NLS-2$
        String sDay = iDay < 10 ? "0" + iDay : iDay + ""; //$NON-NLS-1$//$NON-NLS-2$
        String sHour = iHour < 10 ? "0" + iHour : iHour + ""; //$NON-NLS-1$//$NON-NLS-2$
        String sMinute = iMinute < 10 ? "0" + iMinute : iMinute + ""; //$NON-NLS-1$//$NON-NLS-2$
        String sSecond = iSecond < 10 ? "0" + iSecond : iSecond + ""; //$NON-NLS-1$//$NON-NLS-2$

        // Yields thirteen ASCII bytes, YYMMDDhhmmss followed by Z, with each field zero-padded to
        // two digits.
        String sDate = sYear + sMonth + sDay + sHour + sMinute + sSecond + "Z"; //$NON-NLS-1$
        return sDate.getBytes();
    }

    private static Calendar fromUTCTime(byte[] content) {
        Calendar date = new GregorianCalendar(TimeZone.getTimeZone(GMT));

        byte[] temp = convert(content);
        int flag = 0;
        // Two-digit years below 70 map to 20xx and all others to 19xx, so "69" gives 2069 and "70"
        // gives 1970.
        if (temp[flag++] * 10 + temp[flag++] < 70) { // temp1-year
            date.set(Calendar.YEAR, 2000 + temp[flag - 2] * 10 + temp[flag - 1]);
        } else {
            date.set(Calendar.YEAR, 1900 + temp[flag - 2] * 10 + temp[flag - 1]);
        }

        // Subtracts one to return to Calendar's zero-based months, matching the +1 in toUTCTime.
        date.set(Calendar.MONTH, temp[flag++] * 10 + temp[flag++] - 1);
        date.set(Calendar.DAY_OF_MONTH, temp[flag++] * 10 + temp[flag++]);
        date.set(Calendar.HOUR_OF_DAY, temp[flag++] * 10 + temp[flag++]);
        date.set(Calendar.MINUTE, temp[flag++] * 10 + temp[flag++]);
        date.set(Calendar.SECOND, temp[flag++] * 10 + temp[flag++]);
        // The calendar starts at the current time, so without this step the milliseconds of the
        // moment of decoding would remain.
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    private static byte[] intCode(int num) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        intCodePart(num, baos);
        byte[] temp = baos.toByteArray();
        // intCodePart sets the continuation bit on every byte, and this clears it on the last one
        // only. For 840, the parts are 86 and c8, and the last becomes 48.
        temp[temp.length - 1] = (byte) (temp[temp.length - 1] & 0x7f);
        return temp;
    }

    private static void intCodePart(int num, ByteArrayOutputStream baos) {
        // Recursion writes the most significant seven-bit group first. Each write keeps only the
        // low eight bits, and the OR with 0x80 marks that more bytes follow.
        if (num < 128) {
            baos.write((byte) (num | 0x80));
        } else {
            intCodePart(num >>> 7, baos);
            baos.write((byte) (num | 0x80));
        }
    }

    private static byte[] convert(byte[] temp) {
        byte[] converted = new byte[temp.length];
        for (int i = 0; i < converted.length; i++) {
            // Subtracting '0' turns ASCII digits into their values. Bytes that are not digits give
            // out-of-range numbers that fromUTCTime does not check.
            converted[i] = (byte) (temp[i] - '0');
        }
        return converted;
    }

}
