/*
 * Combines every X509TrustManager service registered in the OSGi framework for one domain into a
 * single trust manager, tracked live through a service tracker opened in the constructor. A chain
 * is trusted as soon as one delegate accepts it. The accepted issuers of all delegates are
 * concatenated. The filter matches services whose property named after the domain has the value
 * CV, or whose foundation.certmanexp.domain property equals the domain.
 */
package com.zalnoren.mprm.net.impl.tcp.sslutil;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.util.tracker.ServiceTracker;

public class X509TrustManagerProxy implements X509TrustManager {

    private Object[] NO_DELEGATES = new X509TrustManager[0];

    private static final String DOMAIN_PROP = "foundation.certmanexp.domain";

    private final ServiceTracker delegates;

    private final String domain;

    static Class x509TrustManagerClass;

    public X509TrustManagerProxy(BundleContext bc, String domain) {
        this.domain = domain;
        try {
            delegates = new ServiceTracker(bc, bc.createFilter("(&(objectClass=" + (x509TrustManagerClass == null ? (x509TrustManagerClass = classForName("javax.net.ssl.X509TrustManager")) : x509TrustManagerClass).getName() + ")" + "(|("
                    + domain + "=CV)(" + DOMAIN_PROP + "=" + domain + ")))"), null);
            delegates.open();
        } catch ( InvalidSyntaxException se ) {
            throw new RuntimeException("unexpected", se);
        }
    }

    public String toString() {
        return "X509TrustManagerProxy[ " + domain + " ]";
    }

    public synchronized void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // The chain is trusted once any delegate returns without an exception. If none accepts it,
        // a plain CertificateException is thrown and the delegates' own exceptions are discarded.
        // With no delegates, the outcome depends only on the system property
        // prm.ssltcp.trustIfNoTrustManagers being "true" (ignoring case), and any rejection clears
        // that default.
        boolean trusted = Boolean.getBoolean("prm.ssltcp.trustIfNoTrustManagers");
        Object[] dels = getDelegates();
        for (int i = 0; i < dels.length; i++) {
            try {
                ((X509TrustManager) dels[i]).checkClientTrusted(chain, authType);
                return;
            } catch ( CertificateException ce ) {
                trusted = false;
            }
        }
        if (!trusted) {
            throw new CertificateException();
        }
    }

    public synchronized void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // without any trust manager, the chain is only accepted when explicitly allowed
        boolean trusted = Boolean.getBoolean("prm.ssltcp.trustIfNoTrustManagers");
        Object[] dels = getDelegates();
        for (int i = 0; i < dels.length; i++) {
            try {
                ((X509TrustManager) dels[i]).checkServerTrusted(chain, authType);
                return;
            } catch ( CertificateException ce ) {
                trusted = false;
            }
        }
        if (!trusted) {
            throw new CertificateException();
        }
    }

    public synchronized X509Certificate[] getAcceptedIssuers() {
        List res = new ArrayList();
        Object[] dels = getDelegates();
        for (int i = 0; i < dels.length; i++) {
            // The result has one entry for each issuer of each delegate, in delegate order, with
            // no duplicate removal; with no delegates it is empty.
            res.addAll(Arrays.asList(((X509TrustManager) dels[i]).getAcceptedIssuers()));
        }
        return (X509Certificate[]) res.toArray(new X509Certificate[res.size()]);
    }

    private Object[] getDelegates() {
        // getServices yields null when nothing is tracked, so the empty array lets the callers
        // loop without a null check.
        Object[] dels = delegates.getServices();
        return dels != null ? dels : NO_DELEGATES;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
