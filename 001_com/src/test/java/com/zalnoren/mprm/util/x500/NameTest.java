package com.zalnoren.mprm.util.x500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

/**
 * Distinguished names of certificate subjects and issuers: their printed forms and the
 * canonical form that equal names share.
 */
public class NameTest {

    private static Name name(String dn) throws Exception {
        return new Name(new X500Principal(dn));
    }

    @Test
    public void formatsKeepEscapeOrDropAttributes() throws Exception {
        Name n = name("SERIALNUMBER=42, EMAILADDRESS=admin@example.com, CN=\\#host\\, one\\ , OU=Unit, O=Org, C=BG");
        String email = "#161161646d696e406578616d706c652e636f6d";

        assertEquals("2.5.4.5=#13023432,1.2.840.113549.1.9.1=" + email + ",CN=\\#host\\, one\\ ,OU=Unit,O=Org,C=BG",
                n.toString(Name.RFC_2253));
        assertEquals("2.5.4.5=#13023432,E=admin@example.com,CN=\\#host\\, one\\ ,OU=Unit,O=Org,C=BG",
                n.toString(Name.RFC_2253_EXT));
        assertEquals("E=admin@example.com,CN=\\#host\\, one\\ ,OU=Unit,O=Org,C=BG", n.toString(Name.STANDARD));
        // the attributes keep the raw values; the common name wins over the others
        assertEquals("#host, one ", n.toString());
        assertEquals("Org", name("O=Org, C=BG").toString());
        assertEquals("Unknown", name("SERIALNUMBER=42").toString());
        // a dropped last attribute leaves no comma; hex keeps the leading zero of each byte
        assertEquals("CN=host,O=Org", name("CN=host, O=Org, SERIALNUMBER=42").toString(Name.STANDARD));
        assertEquals("1.2.3.4=#0c026162,CN=host", name("1.2.3.4=#0c026162, CN=host").toString(Name.RFC_2253));
    }

    @Test
    public void equalNamesShareTheCanonicalForm() throws Exception {
        Name n = name("CN=host, O=Org, C=BG");

        assertEquals("C=BG,CN=host,O=Org".hashCode(), n.hashCode());
        assertEquals(n.hashCode(), name("C=BG, O=Org, CN=host").hashCode());
        assertEquals(n.hashCode(), name("CN=host + O=Org, C=BG").hashCode());
        assertNotEquals(n.hashCode(), name("CN=host, O=Org, C=DE").hashCode());
        // equal keys are ordered by value
        assertEquals("OU=a,OU=b".hashCode(), name("OU=b, OU=a").hashCode());
    }
}
