package com.zalnoren.mprm.auth.impl.cba.client;

import com.zalnoren.mprm.auth.client.CredentialsManager;
import com.zalnoren.mprm.auth.impl.cba.Constants;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.util.security.SecurityUtil;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.crypto.Cipher;

/**
 * Implementation of CredentialsManager for cert-based authentication
 * protocol. Client challenge/response processing is defined here.
 * <p>The challenge data consists of the protocol version (1 byte), a time stamp
 * (8 bytes), a challenge id (4 bytes), the time stamp again (8 bytes), a digest
 * of the preceding fields (20 bytes) and the username.
 * <p>For CBA authentication credentials container will have next fields :
 * <ul>
 * <li>challenge - the challenge data</li>
 * <li>sign - RSA signature of the digest of the challenge data</li>
 * <li>cert - client certificate (array of bytes)</li>
 * </ul>
 * and client creates them in {@link #preprocessCredentials(Dictionary, String, String)} method.
 * <p>
 * This class is not intended to be used by someone else than mPRM framework.
 */
public abstract class CredentialsManagerImpl implements CredentialsManager, Constants {

  /**
   * Category for debug purpose.
   */
  public static final String CAT = "FOUNDATION.SECURITY.CERT_BASED_AUTH_CLIENT"; 
  
  // Field used to keep track of authentication session id. 
  private static int counter;
  
  /**
   * Builds the challenge, its signature and the client certificate, then stores them under
   * CHALLENGE, SIGNATURE and SUBJECT_CERT. Any failure is logged and the same exception is
   * rethrown.
   */
  public void preprocessCredentials(Dictionary credentials, String user, String password) throws Exception {
    try {
      Log.debug(CAT, "Preprocess credentials for user \"" + user + "\".");
      KeyStore storage = getKeyStore(user, password);
      String keyAlias = getAlias(storage, user, password);
      
      // Converted with the platform default charset, so the server must decode with the same
      // charset.
      byte[] userBytes = user.getBytes();
      // 41 bytes make up the fixed header: 1 version, 8 time, 4 id, 8 time and 20 digest. For a
      // 3-byte user name, the buffer is 44 bytes.
      byte[] buf = new byte[41+userBytes.length];
      long time = System.currentTimeMillis();
      
      // data processing
      int ind = 0, val = 0;
      // Each challenge gets the next id. The int wraps to negative after Integer.MAX_VALUE, and
      // all 32 bits are written.
      synchronized (CredentialsManagerImpl.class) {val = counter++;}
      buf[ind++] = IMPL_VERSION; // version ( 1 byte )
      
      // timestamp ( 8 bytes )
      for (int i = 56; i >= 0; i-=8) buf[ind++] = (byte)(time >> i);
      
      // challenge id ( 4 bytes )
      for (int i = 24; i >= 0; i-=8) buf[ind++] = (byte)(val >> i);
      
      // timestamp ( 8 bytes ) 
      for (int i = 56; i >= 0; i-=8) buf[ind++] = (byte)(time >> i);
      
      // data digest ( 20 bytes )
      //create SHA1 digest object
      MessageDigest digest = MessageDigest.getInstance(System.getProperty("mprm.security.md.SHA1", "SHA1"));
      // Hashes only the first 21 header bytes, which come before the digest slot.
      digest.update(buf, 0, ind);
      byte[] bufDig = digest.digest();
      System.arraycopy(bufDig, 0, buf, ind, bufDig.length);
      // ind becomes 41, and the user name starts there.
      ind+=20;
      
      //username ( variable length )
      System.arraycopy(userBytes, 0, buf, ind, userBytes.length);
      
      // digest() reset the object, so this second hash covers the whole buffer, including the
      // first digest and the user name.
      digest.update(buf);
      //sign the data
      Cipher cipher = SecurityUtil.getCipher("RSA/ECB/PKCS1PADDING");
      // The RSA private key is used with PKCS#1 padding. Its password must equal the keystore
      // password.
      cipher.init(Cipher.ENCRYPT_MODE, storage.getKey(keyAlias, password.toCharArray()));
      cipher.update(digest.digest());
      
      credentials.put(SIGNATURE, cipher.doFinal());
      credentials.put(CHALLENGE, buf);
      // Element 0 of the chain is the certificate belonging to the key itself. getAlias returned a
      // key entry, so a chain is present.
      credentials.put(SUBJECT_CERT, storage.getCertificateChain(keyAlias)[0].getEncoded());
    } catch (Exception ex) {
      Log.debug(CAT, ex);
      throw ex;
    }      
  } 

  /**
   * Returns client keystore.
   * @param user the client username
   * @param password the client password
   * @return key store the keystore used by the given client
   * @throws Exception if smth went wrong.
   */
  protected abstract KeyStore getKeyStore(String user, String password) throws Exception;
  
  /**
   * Returns alias of RSA key store for the given user.
   * @param storage keystore used
   * @param user current client username
   * @param password the client password
   * @return key alias if RSA key for the given user is found
   * @throws Exception if smth went wrong.
   */
  private String getAlias(KeyStore storage, String user, String password) throws Exception {
    Enumeration aliases = storage.aliases();
    while (aliases.hasMoreElements()) {
      String alias = (String) aliases.nextElement();
      // Entries holding only a certificate have no private key to sign with.
      if (!storage.isKeyEntry(alias)) continue;
      // Each key is recovered with the user password. A key under a different password makes
      // getKey throw, and the search stops there.
      if ("RSA".equals(storage.getKey(alias, password.toCharArray()).getAlgorithm()))
        return alias;
    }
    // Reached when the keystore has no RSA key entry at all.
    throw new Exception("RSA key for user '" + user + "' is not found!");
  }
}
