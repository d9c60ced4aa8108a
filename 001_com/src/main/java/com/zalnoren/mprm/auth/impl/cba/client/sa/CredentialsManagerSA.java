package com.zalnoren.mprm.auth.impl.cba.client.sa;

import com.zalnoren.mprm.auth.impl.cba.client.CredentialsManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Credentials manager for mPRM SA authentication. 
 * The user credentials should be placed into jks style keystore.
 * The name of the key store should be "<username>.keystore".
 * This file is placed into directory <code>mprm.rpc.client.credentials_basedir</code>
 * with default value ".". The following properties are used for private key reading:
 * <ul>
 * <li><code>mprm.rpc.client.keyStoreProvider</code> - the provider of the jks 
 * implementation - not is used by default </li>
 * <li><code>mprm.rpc.client.keyStoreType</code> - type of the 
 * key store. <b>JKS</b> is value by default</li>
 * </ul> 
 */
public class CredentialsManagerSA extends CredentialsManagerImpl {

  /**
   * These properties are read once, when the object is created; changing them later has no effect
   * on this instance.
   */
  private String baseDir = System.getProperty("mprm.rpc.client.credentials_basedir", ".");

  private String ksType = System.getProperty("mprm.rpc.client.keyStoreType", "JKS");

  /**
   * Null means no provider was configured, and the first provider supporting ksType is used.
   */
  private String ksProvider = System.getProperty("mprm.rpc.client.keyStoreProvider");
  
  protected KeyStore getKeyStore(String user, String password) throws Exception {
    File dir = new File(baseDir);
    if (!dir.exists()) {
      throw new KeyStoreException("Base dir '" + dir.getCanonicalPath() + " doesn't exist!");
    }
    // The keystore file name is the user name plus ".keystore", for example "bob.keystore" inside
    // baseDir.
    File userKeyStore = new File(dir, user + ".keystore");
    if (!userKeyStore.exists()) {
      throw new KeyStoreException("User '" + user + "' mPRM RAC keystore file '" + 
          userKeyStore.getCanonicalPath() + " doesn't exist!");
    }
    KeyStore storage = ksProvider == null ? KeyStore.getInstance(ksType) :
      KeyStore.getInstance(ksType, ksProvider);
    FileInputStream in = new FileInputStream(userKeyStore);
    try {
      // The user password unlocks the keystore. A wrong password makes load throw, and the stream
      // is still closed by the finally block.
      storage.load(in, password.toCharArray());
    } finally {
      in.close();
    }
    return storage;
  }

}
