/*
 * Renders X.509 certificate extensions as readable strings, keyed by display label in the map
 * getExtensionsSummary builds. Extensions the Java certificate API already parses (key usage,
 * extended key usage, basic constraints, alternative names) are read through it. The rest are
 * pulled raw with getExtensionValue and taken apart layer by layer with the ASN decoder, whose
 * objects carry a tag byte and a value. GeneralName entries go through generalNameToString or
 * format, both indexing GENERAL_NAME_TYPES by the name's tag number. The methods keep no state and
 * can be called in any order.
 */
package com.zalnoren.mprm.util.asn.x509cert;

import com.zalnoren.mprm.util.asn.ASN;
import com.zalnoren.mprm.util.asn.ASNException;
import com.zalnoren.mprm.util.asn.ASNObj;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public class X509ExtensionsUtil {
	/**
	 * Position equals the GeneralName tag number, so the tag 0–8 or the Integer type from the
	 * certificate API indexes this array directly.
	 */
	public static final String[] GENERAL_NAME_TYPES = { "OtherName",
		"RFC 822 Name", "DNS Name", "X400 Address", "Directory Name",
		"EDI Party Name", "URI", "IP Address", "Registered ID" };

	/**
	 * Order follows the bit positions of the boolean array returned by getKeyUsage.
	 */
	private static final String[] KEY_USAGE_DOMAINS = { "Digital Signature",
		"Non Repudiation", "Key Encipherment", "Data Encipherment",
		"Key Agreement", "Key Cert Sign", "CRL Sign", "Encipher Only",
		"Decipher Only" };

    /**
     * Each extension the certificate lacks is left out of the map rather than stored as null.
     */
    public static Map getExtensionsSummary(X509Certificate cert)
            throws ASNException, CertificateParsingException {
       Map summary = new HashMap();
       List listValue = getAuthorityKeyIdentifier(cert);
       if (listValue != null)
    	   summary.put("Authority Key Identifier", listValue);
       String strValue = getSubjectKeyIdentifier(cert);
       if (strValue != null)
   	       summary.put("Subject Key Identifier", strValue);
       strValue = getKeyUsage(cert);
       if (strValue != null)
      	   summary.put("Key Usage", strValue);
       
       listValue = cert.getExtendedKeyUsage();
       if (listValue != null)
       	   summary.put("Extended Key Usage", listValue);
       
       // getBasicConstraints returns -1 for a non-CA certificate, so only CA certificates get this
       // entry.
       int intValue = cert.getBasicConstraints();
       if (intValue >= 0)
       	   summary.put("Path Length Constraint", String.valueOf(intValue));
       
       listValue = getIssuerAlternativeNames(cert);
       if (listValue != null)
       	   summary.put("Issuer Alternative Names", listValue);

       listValue = getSubjectAlternativeNames(cert);
       if (listValue != null)
       	   summary.put("Subject Alternative Names", listValue);
       
       listValue = getCRLDistPoints(cert);
       if (listValue != null)
       	   summary.put("CRL Distribution Points", listValue);
       
       listValue = getAuthorityInfoAccess(cert);
       if (listValue != null)
       	   summary.put("Authority Info Access", listValue);

      return summary;
    }
    
    public static List getAuthorityKeyIdentifier(X509Certificate cert)
            throws ASNException {
        byte[] authKeyIdentifier = cert.
                getExtensionValue("2.5.29.35");
        if (authKeyIdentifier != null) {
            // getExtensionValue returns an OCTET STRING, so the first decode yields that wrapper,
            // the second yields the extension's SEQUENCE, and the third yields its tagged fields.
            ASNObj[] algIdentifierContentASN = ASN.decode((byte[]) ASN.decode(
                    (byte[]) ASN.decode(authKeyIdentifier)[0].value)[0].value);
            List authKeyIdentifierList = new ArrayList();
            for (int i = 0; i < algIdentifierContentASN.length; i++) {
                // The low five bits give the context tag: [0] is the key identifier, [1] the
                // issuer names, and every other tag is read as the serial number.
                if ((algIdentifierContentASN[i].tag & 0x1F) == 0)
                    authKeyIdentifierList.add("Key Identifier: " +
				    	toHexString((byte[]) algIdentifierContentASN[i].value));
                else if ((algIdentifierContentASN[i].tag & 0x1F) == 1) {
                    ASNObj[] generalNamesContentASN =
                            ASN.decode((byte[]) algIdentifierContentASN[i].value);
                    StringBuffer strBuff = new StringBuffer();
                    for (int j = 0; j < generalNamesContentASN.length; j++) {
                        String generalName = generalNameToString(generalNamesContentASN[j]);
                        if (generalName != null) {
                            if (strBuff.length() > 0)
                                strBuff.append(", ");
                            strBuff.append(generalName);
                        }
                    }
                    if (strBuff.length() > 0)
                        authKeyIdentifierList.add("Authority Certificate Issuer: " +
                            strBuff.toString());
				} else
                    authKeyIdentifierList.add(
                            "Authority Certificate Serial Number: " +
                            ASNObj.toObject((byte) 2,
                                            (byte[]) algIdentifierContentASN[i].value));
			}
			// An extension with no fields yields null, not an empty list, matching the other
			// getters.
			if (authKeyIdentifierList.size() > 0)
				return authKeyIdentifierList;
		}
		return null;
	}

	public static String getSubjectKeyIdentifier(X509Certificate cert)
            throws ASNException {
		byte[] authKeyIdentifier = cert
				.getExtensionValue("2.5.29.14");
		if (authKeyIdentifier != null)
			return toHexString((byte[]) ASN.decode((byte[])ASN.decode(authKeyIdentifier)[0].value)[0].value);
		return null;
	}

	public static String getKeyUsage(X509Certificate cert) {
		boolean[] keyUsage = cert.getKeyUsage();
		if (keyUsage == null)
			return null;
		StringBuffer keyUsageStringBuffer = new StringBuffer();
		// Bits past the ninth are ignored. A present extension with no bits set gives an empty
		// string, not null.
		for (int i = 0; i < KEY_USAGE_DOMAINS.length; i++)
			if (keyUsage[i]) {
				if (keyUsageStringBuffer.length() > 0)
					keyUsageStringBuffer.append(", ");
				keyUsageStringBuffer.append(KEY_USAGE_DOMAINS[i]);
			}
		return keyUsageStringBuffer.toString();
	}
	
	public static List getCRLDistPoints(X509Certificate cert) {
		List list = null;
		try {
			byte[] crlDistPoint = cert
					.getExtensionValue("2.5.29.31");
			if (crlDistPoint != null) {
				// Same three-layer unwrapping as the authority key identifier, ending at the list
				// of distribution point sequences.
				ASNObj[] crlDistPoints = ASN.decode((byte[]) ASN.decode(
						(byte[]) ASN.decode(crlDistPoint)[0].value)[0].value);
				for (int i = 0; i < crlDistPoints.length; i++) {
					ASNObj crlDistPointASN = crlDistPoints[i];
					ASNObj[] crlDistPointContentASN = ASN
							.decode((byte[]) crlDistPointASN.value);
					// Only a distributionPoint field tagged [0] is read; points without it add
					// nothing.
					if ((crlDistPointContentASN[0].tag & 0x1F) == 0) {
						ASNObj[] crlDistPointNameContentASN = ASN
								.decode((byte[]) crlDistPointContentASN[0].value);
						for (int j = 0; j < crlDistPointNameContentASN.length; j++) {
							if ((crlDistPointNameContentASN[j].tag & 0x1F) == 0) {
								// Inside a [0] name, the contents are decoded and only the first
								// GeneralName is kept.
								String generalName = generalNameToString(ASN
										.decode((byte[]) crlDistPointNameContentASN[j].value)[0]);
								if (generalName != null
										&& generalName.startsWith("URI: ")) {
									if (list == null)
										list = new ArrayList();
									// Strips the five-character "URI: " prefix so the list holds
									// bare URLs.
									list.add(generalName.substring(5));
									// The break keeps at most one URL per distribution point.
									break; // one point found
								}
							}
						}
					}
				}
			}
		}
        catch (ASNException asne) {
            // A decode error is printed, and whatever was collected before it is still returned,
            // or null.
            asne.printStackTrace();
        }
		return list;
	}

	/**
	 * Held as int arrays so Arrays.equals can compare them with the decoded accessMethod value.
	 */
	public final static int[] OCSP = new int[] { 1, 3, 6, 1, 5, 5, 7, 48, 1 };

	public final static int[] CA_ISSUERS = new int[] { 1, 3, 6, 1, 5, 5, 7, 48,
			2 };

	public static List getAuthorityInfoAccess(X509Certificate cert) {
		List list = null;
		try {
			byte[] authAccess = cert
					.getExtensionValue("1.3.6.1.5.5.7.1.1");
			if (authAccess != null) {
				ASNObj[] authorityAccessPoints = ASN.decode((byte[]) ASN
						.decode((byte[]) ASN.decode(authAccess)[0].value)[0].value);
				for (int i = 0; i < authorityAccessPoints.length; i++) {
					ASNObj accessDescriptionASN = authorityAccessPoints[i];
					ASNObj[] accessDescriptionContentASN = ASN
							.decode((byte[]) accessDescriptionASN.value);
					// The ASN decoder's value for the object identifier is cast to int[].
					int[] objId = (int[]) accessDescriptionContentASN[0].value;
					// The second element is the GeneralName itself, so it is passed without
					// further decoding.
					String generalName = generalNameToString(accessDescriptionContentASN[1]);
					if (generalName != null
							&& generalName.startsWith("URI: ")) {
						if (list == null)
							list = new ArrayList();
						if (Arrays.equals(objId, OCSP))
							list.add("OCSP Responder URL: "
									+ generalName.substring(5));
						else if (Arrays.equals(objId, CA_ISSUERS))
							list.add("CA ISSUERS: " + generalName.substring(5));
						else
							list.add(oidToString(objId) + ": "
									+ generalName.substring(5));
					}
				}
			}
		}
        catch (ASNException asne) {
            asne.printStackTrace();
        }
		return list;
	}
	
	public static List getIssuerAlternativeNames(X509Certificate cert)
			throws CertificateParsingException {
		return format(cert.getIssuerAlternativeNames());
	}

	public static List getSubjectAlternativeNames(X509Certificate cert)
			throws CertificateParsingException {
		return format(cert.getSubjectAlternativeNames());
	}

	private static List format(Collection alternativeNames) {
		if (alternativeNames == null)
			return null;
		// The certificate API gives each name as a two-element List: an Integer type, then a
		// String or byte[] value.
		List formated = new ArrayList(alternativeNames.size());
		for (Iterator i = alternativeNames.iterator(); i.hasNext();) {
			List next = (List) i.next();
			Object value = next.get(1);
			// A byte[] value (a type without a string form) is shown as hex.
			formated.add(GENERAL_NAME_TYPES[((Integer) next.get(0)).intValue()]
					+ ": " + (value instanceof byte[] ? toHexString((byte[]) value) : value));
		}
		return formated;
	}

	private static String generalNameToString(ASNObj genericName) {
		// The low five bits are the context tag number.
		int num = genericName.tag & 0x1F;
		switch (num) {
		case 1:
		case 2:
		case 6:
			// These types hold text, converted with the platform default charset.
			return GENERAL_NAME_TYPES[num] + ": "
					+ new String((byte[]) genericName.value);
		case 4:
			return GENERAL_NAME_TYPES[num] + ": "
					+ new X500Principal((byte[]) genericName.value).toString();
		case 8:
			return GENERAL_NAME_TYPES[num] + ": "
					+ oidBytesToString((byte[]) genericName.value);
		case 7: // bytes rendered as dotted decimal
			byte[] ba = (byte[]) genericName.value;
			StringBuffer strBuff = new StringBuffer();
			for (int k = 0; k < ba.length; k++) {
				if (strBuff.length() > 0)
					strBuff.append('.');
				strBuff.append(ba[k] & 0xFF);
			}
			return GENERAL_NAME_TYPES[num] + ": " + strBuff.toString();
		default:
            // Types 0, 3 and 5 give null, which callers skip.
            return null;
        }
	}

	/**
	 * E.g. {0x0a, 0xff} gives "0A FF".
	 */
	private static final String toHexString(byte[] ba) {
		if (ba == null) return "null";
		if (ba.length == 0) return "";
		StringBuffer strBuff = new StringBuffer(formatHex(ba[0]));
		for (int i=1; i<ba.length; i++)
			strBuff.append(" ").append(formatHex(ba[i]));
		return strBuff.toString().toUpperCase(); 
	}

	private static final String formatHex(byte b) {
		String hex = Integer.toHexString(b & 0xFF);
		return hex.length() == 1 ? "0" + hex : hex;
	}
	
	private static String oidBytesToString(byte[] ba) {
		StringBuffer strBuff = new StringBuffer();
		long value = 0;
		for (int k = 0; k < ba.length; k++) {
			// Each byte adds seven bits, and a clear top bit ends a subidentifier. E.g. 0x55 0x1D:
			// 85 splits into 2.5, then 29 gives "2.5.29".
			value = (value << 7) | (ba[k] & 0x7F);
			if ((ba[k] & 0x80) == 0) {
				if (strBuff.length() == 0) {
					// The first subidentifier packs two arcs as 40*first+second, with first capped
					// at 2.
					int first = value < 40 ? 0 : value < 80 ? 1 : 2;
					strBuff.append(first).append('.').append(value - 40 * first);
				} else
					strBuff.append('.').append(value);
				value = 0;
			}
		}
		return strBuff.toString();
	}

	private static final String oidToString(int[] oid) {
		StringBuffer strBuff = new StringBuffer(String.valueOf(oid[0]));
		for (int i = 1; i < oid.length; i++)
			strBuff.append(".").append(oid[i]);
		return strBuff.toString();
	}
}
