package com.zalnoren.mprm.admin.certificate;

/**
 * Events published by the certificate manager to CertificateListener. The int type codes run from
 * 0 to 17 without gaps. CertificateEventImpl turns a code into its name by using it as an index
 * into a string table listed in this same order. A new type must take the next number and have its
 * name appended there, or getTypeAsString will print the wrong name or fall back to the bare
 * number. Renumbering an existing code changes the meaning of events that were already written and
 * are read back, because the type is stored as a plain int. getInfo carries a payload whose
 * meaning depends on the type.
 */
public interface CertificateEvent {

    /**
     * Event type
     */
    
    public static final String EVENT_TYPE = "mprm.certificate.event";
    
    /**
     * Event which is generated when a certificate is added to the certificate repository.
     */
    public static final int CERTIFICATE_ADDED = 0;

    /**
     * Event which is generated when a certificate is removed from the certificate repository.
     */
    public static final int CERTIFICATE_REMOVED = 1;

    /**
     * Event which is generated when a certificate is moved to another group in the certificate repository.
     */
    public static final int CERTIFICATE_MOVED = 2;
    
    /**
     * Event which is generated when a certificate is removed from certain domain in the certificate 
     * repository.
     */
    public static final int CERTIFICATE_REMOVED_FROM_DOMAIN = 3;
    
    /**
     * Event which is generated when a certificate is set to belong to one or 
     * more domains in the certificate repository without removing the groups it was added to.
     */
    public static final int CERTIFICATE_ADDED_TO_DOMAIN = 4;

    /**
     * Event which is generated when a certificate is set to have certificate revocation list url.
     */
    public static final int CERTIFICATE_CRL_URL_CHANGED = 5;

    /**
     * Event which is generated when a certificate is revoked by administrator.
     */
    public static final int CERTIFICATE_ADMIN_REVOKED_ADDED = 6;

    /**
     * Event which is generated when a certificate is removed from the administartor's
     * revocation list.
     */
    public static final int CERTIFICATE_ADMIN_REVOKED_REMOVED = 7;

    /**
     * Event which is generated when a certificate is added to certificate revocation list.
     */
    public static final int CERTIFICATE_CRL_REVOKED_ADDED = 8;

    /**
     * Event which is generated when a certificate is removed when it is removed from the
     * certicate revocation list and from the administrator's revocation list.
     */
    public static final int CERTIFICATE_CRL_REVOKED_REMOVED = 9;

    /**
     * Event which is generated when a certificate's private key is either added or changed.
     */
    public static final int CERTIFICATE_KEY_PAIR_ADDED = 10;

    /**
     * Event which is generated when a certificate's private key is removed.
     */
    public static final int CERTIFICATE_KEY_PAIR_REMOVED = 11;

    /**
     * Event which is generated when a certificate's properties are added, removed or changed.
     */
    public static final int CERTIFICATE_PROPERTIES_CHANGED = 12;

    /**
     * Event which is generated when a certificate's chain is added or changed.
     */
    public static final int CERTIFICATE_CHAIN_CHANGED = 13;

    /**
     * Event which is generated when a certificate is set to domain.
     */
    public static final int CERTIFICATE_DOMAIN_ADDED = 14;

    /**
     * Event which is generated when a certificate is removed from domain.
     */
    public static final int CERTIFICATE_DOMAIN_REMOVED = 15;

    /**
     * Event which is generated when a certificate is added to group.
     */
    public static final int CERTIFICATE_GROUP_ADDED = 16;

    /**
     * Event which is generated when a certificate is removed from group.
     */
    public static final int CERTIFICATE_GROUP_REMOVED = 17;

    /**
     * Returns this event's type.
     */
    public int getType();

    /**
     * Returns a string that represents 
     * a certificate object unique name which raised 
     * this event.
     */
    public String getCertificateUniqueName();

    /**
     * Returns an object that is event specific and can 
     * implies an additional event information.
     */
    public Object getInfo();

    /**
      * Returns a string describing the specified event.
      */
    public String getTypeAsString();

    /**
      * Create string representation of this event
      */
    public String toString();
}
