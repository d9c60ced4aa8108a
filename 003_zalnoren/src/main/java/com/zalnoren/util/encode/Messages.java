/*
 * Holds the encoding package's message texts as public static String fields. When the class
 * initializes, its static block hands the bundle name and this class to NLS.initializeMessages.
 */
package com.zalnoren.util.encode;

import com.zalnoren.util.propertiesfile.NLS;

/**
 * Messages used by the encoding package
 */

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.zalnoren.util.encode.messages"; //$NON-NLS-1$

  public static String ERROR_WRONG_FLAG_ADD;
  public static String ERROR_WRONG_FLAG_OR_TYPE_EXTRACT;
  public static String ERROR_WRONG_FORMAT_EXTRACT;
  public static String ERROR_WRONG_RECIEVED_DATA;
  public static String ERROR_WRONG_TYPE_ADD;
  public static String ERROR_WRONG_TYPE_EXTRACT;
  public static String IOEXCEPTION;
  public static String DECODE_EXCEPTION_INPUT_ARRAY_SIZE;
  public static String DECODE_EXCEPTION_INVALID_INPUT_DATA;
  public static String DECODEATOM_EXCEPTION_INVALID_OFFSET;
  public static String DECODEATOM_EXCEPTION_UNKNOWN_SYMBOL;
  public static String ILLEGAL_BLOCK_DETECTED;
  public static String ILLEGAL_CHARACTER;
  public static String ILLEGAL_CHARACTER_ENCODED_STRING;

  /**
   * Caches the Class object for this type. It is null on first use, so the static block loads it
   * by name through loadClass.
   */
  static Class messagesClass;

  static {
    // initialize resource bundles
    NLS.initializeMessages(BUNDLE_NAME, (messagesClass != null)
        ? messagesClass : (messagesClass = loadClass("com.zalnoren.util.encode.Messages")));
  }

  /**
   * Only static members are meant to be used, so construction is blocked.
   */
  private Messages() {
    // Do not instantiate
  }

  /**
   * Loads the named class, rethrowing a missing class as
   * <code>NoClassDefFoundError</code>.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // A missing class becomes an Error instead of a checked exception, so the static initializer
      // can call loadClass without a try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
