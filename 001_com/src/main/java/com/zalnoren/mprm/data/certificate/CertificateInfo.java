package com.zalnoren.mprm.data.certificate;

import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Properties;

/**
 * Defines a certificate entries. 
 * Used to communicate to the backend service.
 * Gives possibility the certificate to exist in consistent state.
 */
public class CertificateInfo implements Externalizable {
	
    /**
     * The name by which the certificate or certificate chain is known.
     */
    public String uniqueName;
    
    /**
     * The group where the certificate is imported.
     */
    public String group;

    /**
     * The domains where this certificate is assigned.
     */
    public String[] domains;
    
    /**
     * Returns the root CA's CRL service URL, required for regular Internet is off remote verification functionality
     */
    public String crlURL;

    /**
     * If the certificate is stored as a chain this will be represented by an array of certificate chain aliases, otherwise the array will contain only one alias. The certificates will be stored in the keystore before this one.
     */
    public String[] certChain;
    
    /**
     * Contains additional, management level specific properties. 
     */
    public Dictionary properties;

    /**
     * Contains the distinguished name property of the certificate's issuer.
     */
    public String issuerDN;
    
    /**
     * Contains the serial number of the certificate.
     */
    public String serialNumber;
    
    /**
     * Contains the distinguished name property of the certificate's subject.
     */
    public String subjectDN;
    
    /**
     * Contains the signature algorithm name of the certificate.
     */
    public String signatureAlgorithm;
    
    /**
     * Contains the beginning date for which this certificate is valid.
     */
    public long validNotBefore;

    /**
     * Contains the finishing date for which this certificate is valid.
     */
    public long validNotAfter;
    
    /**
     * Contains the public key of the certificate.
     */
    public byte[] publicKey;

    /**
     * Contains the information whether the certificate entry has a private key.
     */
    public boolean hasKeyPair;
    
	/**
     * Contains the DER encoding of the certificate.
	 */
	public byte[] certificate;

    /**
     * Not part of the serialized form. writeObject and readObject skip keyPair, as they also skip
     * properties, certificate, issuerDNHash and subjectDNHash, so these fields come back unset
     * after a stream round trip.
     */
    public byte[] keyPair;
    
    /**
     * Specifies if in the process of serialization to be serialized the information about the issuer and subject of the certificate.
     */	
    public boolean serializeInfos;
    
    /**
     * Contains the issuer of the certificate.
     */
	public Properties issuerInfo;
	
    /**
     * Contains the subject of the certificate.
     */	
	public Properties subjectInfo;
	
	/**
	* Contains the hash code of the issuer DN. This information is used only in TSL support.
	*/
	public int issuerDNHash;
	
	/**
	 * Contains the hash code of the subject DN. This information is used only in TSL support.
	 */
	public int subjectDNHash;
	
	/**
	 * Serializes a CertificateInfo.
	 * 
	 * @see com.zalnoren.util.io.Externalizable#writeObject(java.io.OutputStream)
	 */
	public void writeObject(OutputStream out) throws IOException {
		// An existing DataOutputStream is reused rather than wrapped a second time.
		// DataOutputStream does not buffer, so the bytes reach out in write order either way.
		DataOutputStream dos = (out instanceof DataOutputStream) ? (DataOutputStream) out : 
			new DataOutputStream(out);
		// The stream carries no field tags, so this order must match readObject exactly. Adding,
		// removing or reordering a field on one side breaks reading on the other.
		StringStreamer.writeString(dos, uniqueName);
		StringStreamer.writeString(dos, group);		
		StringStreamer.writeStringArray(dos, domains);		
		StringStreamer.writeString(dos, crlURL);
		StringStreamer.writeStringArray(dos, certChain);
		StringStreamer.writeString(dos, issuerDN);		
		StringStreamer.writeString(dos, serialNumber);
		StringStreamer.writeString(dos, subjectDN);
		StringStreamer.writeString(dos, signatureAlgorithm);
		dos.writeLong(validNotBefore);
		dos.writeLong(validNotAfter);
		dos.writeBoolean(hasKeyPair);
		// The public key is written as a presence flag, then a length and the bytes. A null key
		// writes only false, while an empty array writes true followed by length 0, so readObject
		// can tell the two apart.
		if (publicKey == null) {
			dos.writeBoolean(false);
		} else {
			dos.writeBoolean(true);
			dos.writeInt(publicKey.length);
			dos.write(publicKey);
		}
		// The flag is written before the two dictionaries so the reader knows whether to expect
		// them. issuerInfo and subjectInfo are not written at all when serializeInfos is false.
		dos.writeBoolean(serializeInfos);
		if (serializeInfos) {
			DictionaryStreamer.writeDictionary(dos, issuerInfo);
			DictionaryStreamer.writeDictionary(dos, subjectInfo);
		}
	}

	/**
	 * @see com.zalnoren.util.io.Externalizable#readObject(java.io.InputStream)
	 */
	public void readObject(InputStream in) throws IOException {
		DataInputStream dis = (in instanceof DataInputStream) ? (DataInputStream) in :
			new DataInputStream(in);
		uniqueName = StringStreamer.readString(dis);
		group = StringStreamer.readString(dis);
		domains = StringStreamer.readStringArray(dis);
		crlURL = StringStreamer.readString(dis);
		certChain = StringStreamer.readStringArray(dis);
		issuerDN = StringStreamer.readString(dis);
		serialNumber = StringStreamer.readString(dis);
		subjectDN = StringStreamer.readString(dis);
		signatureAlgorithm = StringStreamer.readString(dis);
		validNotBefore = dis.readLong();
		validNotAfter = dis.readLong();
		hasKeyPair = dis.readBoolean();
		// When the flag is false, publicKey is not assigned and keeps whatever value the instance
		// already held. The same applies to issuerInfo and subjectInfo below.
		if (dis.readBoolean()) {
			// The length comes straight from the stream. A negative value throws
			// NegativeArraySizeException, and readFully throws EOFException if fewer bytes follow.
			publicKey = new byte[dis.readInt()];
			dis.readFully(publicKey);
		}
		serializeInfos = dis.readBoolean();		
		if (serializeInfos) {
			// These two reads must stay in the same order as the two writeDictionary calls in
			// writeObject.
			issuerInfo = (Properties)DictionaryStreamer.readDictionary(dis, Properties.class);
			subjectInfo = (Properties)DictionaryStreamer.readDictionary(dis, Properties.class);
		}
	}
	
	/**
	 * This omits publicKey, certificate, keyPair and the issuer and subject infos. Validity dates
	 * are printed as raw long values.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("Certificate:");
		buff.append(" \n\tuniqueName: ").append(uniqueName);
		buff.append("\n\tgroup: ").append(group);
		buff.append("\n\tdomain: ").append(toString(domains));
		buff.append("\n\tcrlURL: ").append(crlURL);
		buff.append("\n\tcert chain: ").append(toString(certChain));
		buff.append("\n\tproperties: ").append(properties);
		buff.append("\n");
		buff.append("\n\tissuerDN: ").append(issuerDN);
		buff.append("\n\tserialNumber: ").append(serialNumber);
		buff.append("\n\tsubjectDN: ").append(subjectDN);
		buff.append("\n\tsignature algroithm: ").append(signatureAlgorithm);
		buff.append("\n\tvalidNotBefore: ").append(validNotBefore);
		buff.append("\n\tvalidNotAfter: ").append(validNotAfter);
		buff.append("\n\thasKeyPair: ").append(hasKeyPair);
		return buff.toString(); 
	}
	
    /**
     * Examples: null gives "null", an empty array gives "{}", and {"a", "b"} gives "{a, b}". A
     * null element prints as "null".
     */
    private String toString(String[] strArray) {
    	if (strArray == null) 
    		return "null";
    	if (strArray.length == 0)
    		return "{}";
    	StringBuffer strBuff = new StringBuffer("{");
    	int i = 0;
    	// The array is known to be non-empty here, so the first append is always valid. The
    	// separator goes only between elements.
    	while (true) {
    		strBuff.append(strArray[i++]);
    		if (i == strArray.length) {
    			strBuff.append('}');
    			break;
    		}
    		strBuff.append(", ");
    	}    	
    	return strBuff.toString();
    }
	
}
