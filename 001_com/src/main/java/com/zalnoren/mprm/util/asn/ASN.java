package com.zalnoren.mprm.util.asn;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * This class provided methods for coding and decoding byte array to ASNObj
 * array by tag type and know encoding rules;
 */
public class ASN {

    /**
     * Encode one object to byte array using toByteArray method and user
     * tag;
     *
     * @param tag - user tag
     *
     * @param object -
     *            encoding ASN object
     *
     * @exception ASNException -
     *                ASN length exception or other exceptions
     */
    public static byte[] code(byte tag, Object object)
            throws ASNException {
        byte[] temp = ASNObj.toByteArray(tag, object);
        // Longer content is rejected before anything is written. Every accepted length fits in at
        // most two length bytes.
        if (temp.length > 21007) {
            throw new ASNException(
                    "Length of single byte array for encoding nust be < 21008"); //$NON-NLS-1$
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.write(tag);
        // Lengths under 128 take one byte. Otherwise 0x81 or 0x82 gives the count of length bytes
        // that follow. For example, 200 gives 81 C8 and 300 gives 82 01 2C.
        if (temp.length < 128) {
            baos.write((byte) temp.length);
        } else {
            if ((temp.length & 0xff00) != 0) {
                baos.write(0x82);
                baos.write((byte) ((temp.length & 0xff00) >> 8));
            } else {
                baos.write(0x81);
            }
            baos.write((byte) (temp.length & 0xff));
        }

        try {
            baos.write(temp, 0, temp.length);
            baos.flush();
        } catch (Exception e) {
            throw new ASNException(e);
        }
        return baos.toByteArray();
    }

    /**
     * Decode byte array by construction tag
     *
     * @param coded - byte array for decoding
     *
     * @return array of ASN objects
     *
     * @exception ASNException -
     *                ASN length exception or other exceptions
     */
    public static ASNObj[] decode(byte[] coded) throws ASNException {
        // Reads a flat run of single-byte-tag items and does not descend into constructed values.
        // Empty input returns an empty array.
        int flag = 0;
        int length = 0;
        byte tag;

        Vector v = new Vector();

        while (flag < coded.length) {
            tag = coded[flag++];

            checkAvailable(coded, flag, 1);
            if ((coded[flag] & 0xff) < 128) { // short item
                length = coded[flag++] & 0xff;
            } else { // length >= 128
                length = 0;
                // Only the low two bits of a long-form byte are looked at. 0x82 reads two length
                // bytes and any other value reads one, so 82 01 2C gives 300.
                if ((coded[flag++] & 0x03) == 2) {
                    checkAvailable(coded, flag, 1);
                    length = (coded[flag++] & 0xff) << 8;
                }
                checkAvailable(coded, flag, 1);
                length += (coded[flag++] & 0xff);
            }
            // Bounds are checked before every read, so truncated input raises ASNException rather
            // than ArrayIndexOutOfBoundsException.
            checkAvailable(coded, flag, length);
            byte[] temp = new byte[length];
            System.arraycopy(coded, flag, temp, 0, length);
            flag += length;
            v.addElement(new ASNObj(tag, ASNObj.toObject(tag, temp)));
        }

        ASNObj[] rez = new ASNObj[v.size()];
        for (int i = 0; i < rez.length; i++) {
            rez[i] = (ASNObj) v.elementAt(i);
        }

        return rez;
    }

    private static void checkAvailable(byte[] coded, int offset, int count)
            throws ASNException {
        // Comparing against coded.length - offset avoids the int overflow that offset + count
        // could cause.
        if (count < 0 || count > coded.length - offset) {
            throw new ASNException("Encoded data is truncated"); //$NON-NLS-1$
        }
    }
}
