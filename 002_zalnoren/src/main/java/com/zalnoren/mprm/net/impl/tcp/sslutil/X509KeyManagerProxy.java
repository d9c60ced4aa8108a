/*
 * Presents every X509KeyManager service registered in the OSGi framework for one domain as a
 * single key manager, consulting the delegates live through a service tracker opened in the
 * constructor. Alias choices and key or certificate lookups return the first non-null answer, in
 * the order the tracker lists the services. Alias lists from all delegates are concatenated. Every
 * public method is synchronized on the proxy, so calls run one at a time. With no matching
 * services all lookups yield null and the list methods return an empty array.
 */
package com.zalnoren.mprm.net.impl.tcp.sslutil;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509KeyManager;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.util.tracker.ServiceTracker;

public class X509KeyManagerProxy implements X509KeyManager {

    private static final String DOMAIN_PROP = "foundation.certmanexp.domain";

    private static final Object[] NO_DELEGATES = new X509KeyManager[0];

    private final ServiceTracker delegates;

    private final String domain;

    /**
     * Class object looked up on the first construction and reused after that.
     */
    static Class x509KeyManagerClass;

    public X509KeyManagerProxy(BundleContext bc, String domain) {
        this.domain = domain;
        try {
            // For domain "tls" the filter reads
            // (&(objectClass=javax.net.ssl.X509KeyManager)(|(tls=KPH)(foundation.certmanexp.domain=tls))),
            // so a service matches by either property. A domain containing filter syntax
            // characters makes the filter invalid, and that surfaces as a RuntimeException.
            delegates = new ServiceTracker(bc, bc.createFilter("(&(objectClass="
                    + (x509KeyManagerClass == null ? (x509KeyManagerClass = classForName("javax.net.ssl.X509KeyManager")) : x509KeyManagerClass).getName() + ")" + "(|(" + domain + "=KPH)("
                    + DOMAIN_PROP + "=" + domain + ")))"), null);
            delegates.open();
        } catch (InvalidSyntaxException se) {
            throw new RuntimeException("unexpected", se);
        }
    }

    public String toString() {
        return "X509KeyManagerProxy[ " + domain + " ]";
    }

    public synchronized String chooseClientAlias(String[] keyType, Principal[] principals,
            Socket socket) {
        Object[] dels = getDelegats();
        for (int i = 0; i < dels.length; i++) {
            String res = ((X509KeyManager) dels[i]).chooseClientAlias(keyType, principals, socket);
            // When the caller passes an empty principal array and the delegate finds nothing, the
            // delegate is asked again with null, which in the X509KeyManager contract means any
            // issuer is acceptable.
            if (res == null && principals != null && principals.length == 0)
                res = ((X509KeyManager) dels[i]).chooseClientAlias(keyType, null, socket);
            if (res != null)
                return res;
        }
        return null;
    }

    public synchronized String[] getClientAliases(String keyType, Principal[] principals) {
        List res = new ArrayList();
        Object[] dels = getDelegats();
        for (int i = 0; i < dels.length; i++) {
            String[] aliases = ((X509KeyManager) dels[i]).getClientAliases(keyType, principals);
            if (aliases == null && principals != null && principals.length == 0)
                aliases = ((X509KeyManager) dels[i]).getClientAliases(keyType, null);
            if (aliases != null)
                res.addAll(Arrays.asList(aliases));
        }
        // Aliases are appended in delegate order with no duplicate removal, so an alias offered by
        // two delegates appears twice.
        return (String[]) res.toArray(new String[res.size()]);
    }

    public synchronized String chooseServerAlias(String keyType, Principal[] principals,
            Socket socket) {
        Object[] dels = getDelegats();
        for (int i = 0; i < dels.length; i++) {
            String res = ((X509KeyManager) dels[i]).chooseServerAlias(keyType, principals, socket);
            if (res == null && principals != null && principals.length == 0)
                res = ((X509KeyManager) dels[i]).chooseServerAlias(keyType, null, socket);
            if (res != null)
                return res;
        }
        return null;
    }

    public synchronized String[] getServerAliases(String keyType, Principal[] principals) {
        List res = new ArrayList();
        Object[] dels = getDelegats();
        for (int i = 0; i < dels.length; i++) {
            String[] aliases = ((X509KeyManager) dels[i]).getServerAliases(keyType, principals);
            if (aliases == null && principals != null && principals.length == 0)
                aliases = ((X509KeyManager) dels[i]).getServerAliases(keyType, null);
            if (aliases != null)
                res.addAll(Arrays.asList(aliases));
        }
        return (String[]) res.toArray(new String[res.size()]);
    }

    public synchronized X509Certificate[] getCertificateChain(String alias) {
        Object[] dels = getDelegats();
        for (int i = 0; i < dels.length; i++) {
            X509Certificate[] res = ((X509KeyManager) dels[i]).getCertificateChain(alias);
            if (res != null)
                return res;
        }
        return null;
    }

    public synchronized PrivateKey getPrivateKey(String alias) {
        Object[] dels = getDelegats();
        for (int i = 0; i < dels.length; i++) {
            PrivateKey res = ((X509KeyManager) dels[i]).getPrivateKey(alias);
            if (res != null)
                return res;
        }
        return null;
    }

    private Object[] getDelegats() {
        Object[] dels = delegates.getServices();
        // getServices returns null rather than an empty array when nothing is tracked; the shared
        // empty array lets the loops run without a null check.
        return dels != null ? dels : NO_DELEGATES;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception is turned into an error so the lookup can sit inside the
            // constructor's filter expression without being declared.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
