/*
 * Carries one certificate event (a numeric type code, the unique name of the certificate it
 * concerns, and an optional info object) and writes it to or reads it from a byte stream.
 * writeObject emits the type as an int, then the name through StringStreamer, then the info
 * through ObjectStreamer, and readObject consumes them in exactly that order, so the two methods
 * must change together to stay compatible. getTypeAsString and toString turn the code into a
 * readable name by indexing NAMES.
 */
package com.zalnoren.mprm.admin.impl.certificate;

import com.zalnoren.mprm.admin.certificate.CertificateEvent;
import com.zalnoren.mprm.util.externalizable.ObjectStreamer;
import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Externalizable implementation of {@link CertificateEvent}.
 */
public class CertificateEventImpl implements CertificateEvent, Externalizable {

    public static final String EVENT_TYPE_VIP = "mprm.certificate.event.vip";    
    
    /**
     * Strings representing the CertificateEvent types.
     */
    private static final String[] NAMES = {"CERTIFICATE_ADDED", "CERTIFICATE_REMOVED", "CERTIFICATE_MOVED",
    	"CERTIFICATE_REMOVED_FROM_DOMAIN","CERTIFICATE_ADDED_TO_DOMAIN",
    	"CERTIFICATE_CRL_URL_CHANGED", "CERTIFICATE_ADMIN_REVOKED_ADDED", "CERTIFICATE_ADMIN_REVOKED_REMOVED", 
        "CERTIFICATE_CRL_REVOKED_ADDED", "CERTIFICATE_CRL_REVOKED_REMOVED", "CERTIFICATE_KEY_PAIR_ADDED", 
        "CERTIFICATE_KEY_PAIR_REMOVED", "CERTIFICATE_PROPERTIES_CHANGED", "CERTIFICATE_CHAIN_CHANGED",
        "CERTIFICATE_DOMAIN_ADDED", "CERTIFICATE_DOMAIN_REMOVED", "CERTIFICATE_GROUP_ADDED", 
        "CERTIFICATE_GROUP_REMOVED"};

    /**
     * The CertificateEvent type.
     */
    private int type;

    /**
     * The certificate name.
     */
    private String uniqueName;
    
    /**
     * The information of the event.
     */
    private Object info;

    /**
     * Creates a new uninitialized CertificateEvent object.
     */
    public CertificateEventImpl() {
    }
    
    /**
     * Stores the values exactly as given with no checks, so a null name or null info is kept and
     * printed as "null" by toString.
     */
    public CertificateEventImpl(int type, String uniqueName, Object info) {
        this.type = type;
        this.uniqueName = uniqueName;
        this.info = info;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.CertificateEvent#getType()
     */
    public int getType() {
        return type;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.CertificateEvent#getCertificateUniqueName()
     */
    public String getCertificateUniqueName() {
        return uniqueName;
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.CertificateEvent#getInfo()
     */
    public Object getInfo() {
        return info;
    }

    public void writeObject(OutputStream out) throws IOException {
        // Wraps only when needed so an existing DataOutputStream is reused; DataOutputStream does
        // no buffering of its own, so nothing has to be flushed after writing through a new
        // wrapper.
        DataOutputStream dos = out instanceof DataOutputStream ? ((DataOutputStream)out) : new DataOutputStream(out);
        dos.writeInt(type);
        StringStreamer.writeString(dos, uniqueName);
        ObjectStreamer.writeValue(dos, info);
    }

    public void readObject(InputStream in) throws IOException {
        // Fields are overwritten one at a time, so an IOException partway leaves this object with
        // a new type but the old name or info.
        DataInputStream dis = in instanceof DataInputStream ? ((DataInputStream)in) : new DataInputStream(in);
        type = dis.readInt();
        uniqueName = StringStreamer.readString(dis);
        info = ObjectStreamer.readValue(dis);
    }

    /* (non-Javadoc)
     * @see com.zalnoren.mprm.admin.certificate.CertificateEvent#getTypeAsString()
     */
    public String getTypeAsString() {
        // NAMES is indexed by the type constant, so its order must match CertificateEvent's values
        // 0 to 17; type 4 gives "CERTIFICATE_ADDED_TO_DOMAIN", while an unknown code such as 25
        // falls back to the text "25".
        return type < NAMES.length ? NAMES[type] : String.valueOf(type);
    }
    
    /** 
     * Returns a string representation of this event.
     */
    public String toString() {
        // Produces text like "Certificate Event: type = CERTIFICATE_MOVED, uniqueName = x, info =
        // null".
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("Certificate Event: type = ").append(getTypeAsString())
               .append(", uniqueName = ").append(uniqueName)
               .append(", info = ").append(info);
        return strBuff.toString();
    }
}
