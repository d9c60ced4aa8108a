package com.zalnoren.mprm.util.asn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * DER coding of the values that certificates and keys are made of.
 */
public class ASNTest {

    private static final int[] RSA_ENCRYPTION = {1, 2, 840, 113549, 1, 1, 1};

    @Test
    public void aSequenceOfValuesSurvivesARoundTripAsDER() throws Exception {
        Calendar notAfter = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        notAfter.set(2031, Calendar.MARCH, 4, 5, 6, 7);
        notAfter.set(Calendar.MILLISECOND, 0);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(ASN.code(ASNObj.INTEGER, new BigInteger("-300")));
        content.write(ASN.code(ASNObj.OBJECTIDENTIFIER, RSA_ENCRYPTION));
        content.write(ASN.code(ASNObj.UTF8_STRING, "d\u00e9j\u00e0"));
        content.write(ASN.code(ASNObj.BOOLEAN, Boolean.TRUE));
        content.write(ASN.code(ASNObj.NULL, null));
        content.write(ASN.code(ASNObj.UTCTime, notAfter));
        content.write(ASN.code(ASNObj.BITSTRING, new byte[] {(byte) 0xa5}));
        byte[] der = ASN.code(ASNObj.SEQUENCE, content.toByteArray());

        // the object identifier as every DER coder writes it
        assertArrayEquals(new byte[] {6, 9, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 1},
                ASN.code(ASNObj.OBJECTIDENTIFIER, RSA_ENCRYPTION));
        assertArrayEquals(new byte[] {6, 2, 0x2a, 0x7f}, ASN.code(ASNObj.OBJECTIDENTIFIER, new int[] {1, 2, 127}));
        assertArrayEquals(new byte[] {3, 2, 0, (byte) 0xa5}, ASN.code(ASNObj.BITSTRING, new byte[] {(byte) 0xa5}));
        assertArrayEquals(new byte[] {0x1e, 2, 0, 0x41}, ASN.code(ASNObj.BMPString, "A"));

        ASNObj[] outer = ASN.decode(der);
        assertEquals(1, outer.length);
        assertEquals(ASNObj.SEQUENCE, outer[0].tag);
        ASNObj[] items = ASN.decode((byte[]) outer[0].value);
        assertEquals(7, items.length);
        assertEquals(new BigInteger("-300"), items[0].value);
        assertArrayEquals(RSA_ENCRYPTION, (int[]) items[1].value);
        assertEquals("d\u00e9j\u00e0", items[2].value);
        assertEquals(Boolean.TRUE, items[3].value);
        assertEquals(ASNObj.NULL, items[4].tag);
        assertEquals(notAfter.getTimeInMillis(), ((Calendar) items[5].value).getTimeInMillis());
        assertArrayEquals(new byte[] {(byte) 0xa5}, (byte[]) items[6].value);
    }

    @Test
    public void longContentTakesOneOrTwoLengthBytes() throws Exception {
        for (int size : new int[] {127, 200, 300, 21007}) {
            byte[] data = new byte[size];
            data[size - 1] = 7;
            byte[] der = ASN.code(ASNObj.OCTETSTRING, data);
            assertEquals(size < 128 ? 2 : size < 256 ? 3 : 4, der.length - size);
            ASNObj[] back = ASN.decode(der);
            assertEquals(1, back.length);
            assertArrayEquals(data, (byte[]) back[0].value);
        }
        assertArrayEquals(new byte[] {4, (byte) 0x82, 1, 0x2c}, copy(ASN.code(ASNObj.OCTETSTRING, new byte[300]), 4));
        try {
            ASN.code(ASNObj.OCTETSTRING, new byte[21008]);
            fail("content past the two length bytes' limit was coded");
        } catch (ASNException expected) {
        }
    }

    @Test
    public void truncatedOrMalformedInputIsRejected() {
        byte[][] bad = {
            {0x30},                          // no length
            {0x04, 0x05, 1, 2},              // shorter than its length
            {0x04, (byte) 0x82, 0x01},       // long form cut off
            {0x06, 0x00},                    // empty object identifier
            {0x03, 0x02, 0x01, (byte) 0xfe}, // bit string with unused bits
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                ASN.decode(bad[i]);
                fail("input " + i + " was decoded");
            } catch (ASNException expected) {
            }
        }
    }

    private static byte[] copy(byte[] b, int n) {
        byte[] r = new byte[n];
        System.arraycopy(b, 0, r, 0, n);
        return r;
    }
}
