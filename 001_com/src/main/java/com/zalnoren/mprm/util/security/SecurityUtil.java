package com.zalnoren.mprm.util.security;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.SSLContext;

/**
 * This class could be used to obtain default instances of different crypto
 * stuff.
 * <p>
 * The getXXXX() methods return an instance of the XXXX class provided by the
 * underlying Java security framework. The algorithm name actually requested
 * is determined through the system properties listed in the getXXXX() methods
 * description.
 * </p>
 * <p>
 * For example, if the system property
 * <code>mprm.security.md.MD2=MyCustomMD2</code> is set, the
 * <code>MyCustomMD2</code> value specifies the digest algorithm name
 * that is used by the {@link #getMessageDigest}
 * method if "MD2" is specified. If there is no such property "MD2" itself
 * is used as the algorithm name.
 * </p>
 */
public class SecurityUtil {
	/** The prefix of the system properties for the message digest. */
    public static final String MESSAGE_DIGEST_PREFIX = "mprm.security.md.";
    /** The prefix of the system properties for the certificate factory. */
    public static final String CERTIFICATE_FACTORY_PREFIX = "mprm.security.certfactory.";
    /** The prefix of the system properties for the key factory. */
    public static final String KEY_FACTORY_PREFIX = "mprm.security.keyfactory.";
    /** The prefix of the system properties for the key pair generator. */
    public static final String KEY_PAIR_GENERATOR_PREFIX = "mprm.security.keypairgenerator.";
    /** The prefix of the system properties for the cipher. */
    public static final String CIPHER_PREFIX = "mprm.security.cipher.";
    /** The prefix of the system properties for the signature. */
    public static final String SIGNATURE_PREFIX = "mprm.security.signature.";
    /** The prefix of the system properties for the SSL context. */
    public static final String SSLCONTEXT_PREFIX = "mprm.security.sslcontext.";

    /** MD2 constant. */
    public static final String MD2 = "MD2";
    /** MD5 constant. */
    public static final String MD5 = "MD5";
    /** SHA1 constant. */
    public static final String SHA1 = "SHA1";
    
    /** X.509 constant. */
    public static final String X509 = "X.509";

    
    /** RSA constant. */
    public static final String RSA = "RSA";
    /** DSA constant. */
    public static final String DSA = "DSA";
    
    /**
     * Returns an instance of the MessageDigest class.
     * <p>
     * The algorithm name passed to <code>MessageDigest.getInstance</code> is
     * defined by the system property
     * <code>mprm.security.md.<i>algorithm</i></code> where
     * <code><i>algorithm</i></code> is the first argument of this method.
     * If there is no such property <code>algorithm</code> itself is used.
     * </p>
     * 
     * @param algorithm
     *            the name of the algorithm
     * @return a new {@link MessageDigest} instance
     * @throws NoSuchAlgorithmException
     *             if no provider supports the resulting algorithm name
     */
    public static MessageDigest getMessageDigest(final String algorithm)
            throws NoSuchAlgorithmException {
       // The property is read on every call, so changing it at runtime affects the next instance
       // created. For "SHA1" the key is "mprm.security.md.SHA1". If that key is unset, "SHA1"
       // itself is requested. The property value names an algorithm, not a provider.
       final String provider = System.getProperty(
                SecurityUtil.MESSAGE_DIGEST_PREFIX + algorithm, algorithm);
        // Each call returns a new digest object with its own state, so callers can keep one per
        // thread without sharing.
        return MessageDigest.getInstance(provider);
    }

    /**
     * Returns an instance of the CertificateFactory class.
     * <p>
     * The certificate type passed to <code>CertificateFactory.getInstance</code>
     * is defined by the system property
     * <code>mprm.security.certfactory.<i>algorithm</i></code> where
     * <code><i>algorithm</i></code> is the first argument of this method.
     * If there is no such property <code>algorithm</code> itself is used.
     * </p>
     * 
     * @param algorithm
     *            the name of the algorithm
     * @return a new {@link CertificateFactory} instance
     * @throws CertificateException
     *             if a CertificateFactorySpi implementation for the resulting
     *             type is not available from any provider
     * @throws NoSuchAlgorithmException
     *             declared for compatibility
     */
    public static CertificateFactory getCertificateFactory(final String algorithm)
            throws NoSuchAlgorithmException, CertificateException {
    	// The same mapping applies to certificate types. "X.509" reads the key
    	// "mprm.security.certfactory.X.509", so the dot in the type name stays in the key.
    	final String provider = System.getProperty(
                SecurityUtil.CERTIFICATE_FACTORY_PREFIX + algorithm, algorithm);
        // Only CertificateException can come from this lookup; NoSuchAlgorithmException is
        // declared but not raised here.
        return CertificateFactory.getInstance(provider);
    }

    /**
     * Returns an instance of the KeyFactory class.
     * <p>
     * The algorithm name passed to <code>KeyFactory.getInstance</code> is
     * defined by the system property
     * <code>mprm.security.keyfactory.<i>algorithm</i></code> where
     * <code><i>algorithm</i></code> is the first argument of this method.
     * If there is no such property <code>algorithm</code> itself is used.
     * </p>
     * 
     * @param algorithm
     *            the name of the algorithm
     * @return a new {@link KeyFactory} instance
     * @throws NoSuchAlgorithmException
     *             if no provider supports the resulting algorithm name
     */
    public static KeyFactory getKeyFactory(final String algorithm)
            throws NoSuchAlgorithmException {
    	// The key is "mprm.security.keyfactory." plus the argument, for example
    	// "mprm.security.keyfactory.RSA".
    	final String provider = System.getProperty(
                SecurityUtil.KEY_FACTORY_PREFIX + algorithm, algorithm);
        return KeyFactory.getInstance(provider);
    }

    /**
     * Returns an instance of the KeyPairGenerator class.
     * <p>
     * The algorithm name passed to <code>KeyPairGenerator.getInstance</code>
     * is defined by the system property
     * <code>mprm.security.keypairgenerator.<i>algorithm</i></code>
     * where <code><i>algorithm</i></code> is the first argument of this method.
     * If there is no such property <code>algorithm</code> itself is used.
     * </p>
     * 
     * @param algorithm
     *            the name of the algorithm
     * @return a new {@link KeyPairGenerator} instance
     * @throws NoSuchAlgorithmException
     *             if no provider supports the resulting algorithm name
     */
    public static KeyPairGenerator getKeyPairGenerator(final String algorithm)
            throws NoSuchAlgorithmException {
    	// Each kind of object has its own prefix. Remapping "DSA" here does not affect
    	// getKeyFactory or getSignature, so a remapping must be set once per prefix.
    	final String provider = System.getProperty(
                SecurityUtil.KEY_PAIR_GENERATOR_PREFIX + algorithm, algorithm);
        return KeyPairGenerator.getInstance(provider);
    }

    /**
     * Returns an instance of the Cipher class.
     * <p>
     * The transformation passed to <code>Cipher.getInstance</code> is defined
     * by the system property <code>mprm.security.cipher.algorithm</code> where
     * <code>algorithm</code> is the first argument of this method.
     * If there is no such property <code>algorithm</code> itself is used.
     * </p>
     * 
     * @param algorithm
     *            the name of the algorithm
     * @return a new {@link Cipher} instance
     * @throws NoSuchAlgorithmException
     *             if no provider supports the resulting transformation
     * @throws NoSuchPaddingException
     *             if the transformation contains a padding scheme that is not
     *             available
     */
    public static Cipher getCipher(final String algorithm)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
    	// The whole transformation string becomes part of the key. "RSA/ECB/PKCS1Padding" reads
    	// "mprm.security.cipher.RSA/ECB/PKCS1Padding", so plain "RSA" and a full transformation
    	// are configured separately.
    	final String provider = System.getProperty(
                SecurityUtil.CIPHER_PREFIX + algorithm, algorithm);
        // The returned cipher is not initialised; callers must call init before use.
        return Cipher.getInstance(provider);
    }

    /**
     * Returns an instance of the Signature class.
     * <p>
     * The algorithm name passed to <code>Signature.getInstance</code> is
     * defined by the system property
     * <code>mprm.security.signature.algorithm</code> where
     * <code>algorithm</code> is the first argument of this method.
     * If there is no such property <code>algorithm</code> itself is used.
     * </p>
     * 
     * @param algorithm
     *            the name of the algorithm
     * @return a new {@link Signature} instance
     * @throws NoSuchAlgorithmException
     *             if no provider supports the resulting algorithm name
     */
    public static Signature getSignature(final String algorithm)
            throws NoSuchAlgorithmException {
    	// The mapped value is passed on unchanged. An unknown name surfaces as
    	// NoSuchAlgorithmException; there is no fallback to the original argument.
    	final String provider = System.getProperty(
                SecurityUtil.SIGNATURE_PREFIX + algorithm, algorithm);
        return Signature.getInstance(provider);
    }

    /**
     * Returns an instance of the SSLContext class.
     * <p>
     * The protocol name passed to <code>SSLContext.getInstance</code> is
     * defined by the system property
     * <code>mprm.security.sslcontext.algorithm</code> where
     * <code>algorithm</code> is the first argument of this method.
     * If there is no such property <code>algorithm</code> itself is used.
     * </p>
     * 
     * @param algorithm
     *            the name of the protocol
     * @return a new {@link SSLContext} instance
     * @throws NoSuchAlgorithmException
     *             if no provider supports the resulting protocol name
     */
    public static SSLContext getSSLContext(final String algorithm)
            throws NoSuchAlgorithmException {
    	// The argument is a protocol name, so "TLS" reads the key "mprm.security.sslcontext.TLS".
    	final String provider = System.getProperty(
                SecurityUtil.SSLCONTEXT_PREFIX + algorithm, algorithm);
        // The context must be initialised with init before its socket factories are used.
        return SSLContext.getInstance(provider);
    }
}
