package com.zalnoren.mprm.util.jca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalnoren.mprm.util.asn.ASN;
import com.zalnoren.mprm.util.asn.x509cert.ToDERConvertor;

import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

import org.junit.Test;

/**
 * Private keys in PEM text turn into the keys they hold, whether PKCS#8 or bare PKCS#1.
 */
public class ConverterTest {

    /** Any RSA certificate: the converter reads only its key algorithm. */
    private static final String[] CERT = {
        "-----BEGIN CERTIFICATE-----",
        "MIIB/DCCAWWgAwIBAgIUT3bt9x8LOl3kkD6SZtQd3v0JPfUwDQYJKoZIhvcNAQEL",
        "BQAwDzENMAsGA1UEAwwEdGVzdDAgFw0yNjEyMTcwMjA2MjFaGA8yMTI2MTEyMzAy",
        "MDYyMVowDzENMAsGA1UEAwwEdGVzdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkC",
        "gYEA4U4X9Kw+UYOn8q7QaDjsQnXNIqBV97beTwZdrIbf1cvOhPGN1I4xGyaX+TA3",
        "lLl7DXz36qEl0803V1xTvtg+4xixBmAvAf15EHMjYkDGf+z9t/Fp7uRYjGrnmLOQ",
        "DGicp11o/pPJffKLOHK9YlFV+6Nv0VagYDigI1prjveHzVcCAwEAAaNTMFEwHQYD",
        "VR0OBBYEFJYOR4yuIlPoJAEoVwZhoHXCo0m4MB8GA1UdIwQYMBaAFJYOR4yuIlPo",
        "JAEoVwZhoHXCo0m4MA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADgYEA",
        "JvyIfXFnwUslMU+/TvmXbooeVMzSYMsusHPmd0xNm2Zsm4RXoN5PbuooTrzT2wsH",
        "cJI3WpgwmcDtr0qtvp8H2IX2dBWUG0ZfGf6uMfxLPk7d+6XD8mZ1J5airztzZmrE",
        "gdYKaQJVb/Uugk2m/R9jdtyaBWyOwOsjsfrQmGL3/OM=",
        "-----END CERTIFICATE-----"
    };

    private static byte[] pem(String type, byte[] der) {
        String body = new String(java.util.Base64.getMimeEncoder().encode(der));
        return ("-----BEGIN " + type + "-----\r\n" + body + "\r\n-----END " + type + "-----\r\n").getBytes();
    }

    @Test
    public void pemKeysConvertToTheirPrivateKey() throws Exception {
        X509Certificate cert = Converter.toCertificate(String.join("\n", CERT).getBytes());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        RSAPrivateKey key = (RSAPrivateKey) kpg.generateKeyPair().getPrivate();
        byte[] pkcs8 = key.getEncoded();
        // PKCS#1 is the octet string at the end of the PKCS#8 sequence
        byte[] pkcs1 = (byte[]) ASN.decode((byte[]) ASN.decode(pkcs8)[0].value)[2].value;

        assertSame(pkcs8, ToDERConvertor.toDERForm(pkcs8));
        assertArrayEquals(pkcs8, ToDERConvertor.toDERForm(pem("PRIVATE KEY", pkcs8)));
        for (byte[] der : new byte[][] {pkcs8, pkcs1}) {
            RSAPrivateKey back = (RSAPrivateKey) Converter.toPrivateKey(cert, pem("RSA PRIVATE KEY", der));
            assertEquals(key.getModulus(), back.getModulus());
            assertEquals(key.getPrivateExponent(), back.getPrivateExponent());
        }
        byte[] broken = pem("PRIVATE KEY", pkcs8);
        broken[40] = '*';
        assertNull(ToDERConvertor.toDERForm(broken));
        assertNull(ToDERConvertor.toDERForm("-----BEGIN PRIVATE KEY-----".getBytes()));
    }
}
