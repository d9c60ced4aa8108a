/*
 * Collects localization properties files from a zip stream. getLocalizedProperties buffers each
 * matching .properties entry and parses it with readProperties. It stores the result under a
 * locale taken from the entry name. readProperties chooses a charset from the byte order mark that
 * isUTF8File and isUnicodeFile detect.
 */
package com.zalnoren.mprm.util.bundles;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LocalizationUtilities {

  public static final String DEFAULT_LOCALE = "^default_locale^";
  public static final String PROPERTIES_SUFIX = ".properties";
  /**
   * Integer.toHexString sign-extends a byte to int, so byte 0xEF becomes "ffffffef"; these strings
   * match that form.
   */
  public static final String FF = "ffffffff";
  public static final String FE = "fffffffe";
  public static final String EF = "ffffffef";
  public static final String BB = "ffffffbb";
  public static final String BF = "ffffffbf";


  public static boolean isUTF8File(byte [] bytes) {
    if (bytes == null || bytes.length < 3) {
      return false;
    }
    
    return (EF.equals(Integer.toHexString(bytes[0]))) &&
            (BB.equals(Integer.toHexString(bytes[1]))) &&
              (BF.equals(Integer.toHexString(bytes[2])));
  }

  public static boolean isUnicodeFile(byte [] bytes) {
    if (bytes == null || bytes.length < 2) {
      return false;
    }
    // Either byte order, FF FE or FE FF, counts as a Unicode mark.
    return ((FF.equals(Integer.toHexString(bytes[0]))) &&
      (FE.equals(Integer.toHexString(bytes[1])))) ||
        ((FE.equals(Integer.toHexString(bytes[0]))) &&
          (FF.equals(Integer.toHexString(bytes[1]))));
  }

  public static Properties readProperties(byte [] bytes) throws Exception {
    boolean isUTF8File = isUTF8File(bytes);
    boolean isUnicodeFile = isUnicodeFile(bytes);

    BufferedReader br = null;
    if (isUnicodeFile) {
      br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "Unicode"));
    } else if (isUTF8File) {
      // Dropping the three mark bytes keeps a leading U+FEFF off the first key, since trim does
      // not remove it.
      bytes = getSubArray(bytes, 3);
      br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"));
    } else { // no byte order mark: read as UTF-8
      br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"));
    }

    String line = null;
    Properties result = new Properties();
    while ((line = br.readLine()) != null) {
      // Only lines with '=' after position 0 are kept, split at the first '='. For example, "a =
      // b=c" gives key "a" and value "b=c", while "=x" is skipped.
      int i = line.indexOf('=');
      if (i > 0) {
        result.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
      }
    }
    return result;
  }

  /**
   * Callers must pass startPos no greater than the array length; readProperties passes 3 only
   * after the length check.
   */
  private static byte [] getSubArray(byte [] array, int startPos) {
    int lgth = array.length - startPos;
    byte [] newarray = new byte[lgth];
    System.arraycopy(array, startPos, newarray, 0, lgth);
    return newarray;
  }

  public static Dictionary getLocalizedProperties(String prefix, InputStream is) throws Exception {
    // Missing input yields null, not an empty table.
    if (prefix == null || is == null) {
      return null;
    }
    Hashtable result = new Hashtable(5, 2.0f);
    int i = -1;
    int prefixLgth = prefix.length();
    ZipEntry zipEntry;
    String zipEntryName;
    byte [] buff;
    int res;
    ByteArrayOutputStream baos;
    buff = new byte[4096];
    ZipInputStream in = new ZipInputStream(is);

    try {
      Properties props;
      while ((zipEntry = in.getNextEntry()) != null) {
        // for each entry to be extracted
        zipEntryName = zipEntry.getName();
        if (((!zipEntry.isDirectory()) && (zipEntryName.startsWith(prefix))) &&
          (zipEntryName.endsWith(PROPERTIES_SUFIX))) {
          baos = new ByteArrayOutputStream();
          // Reading stops at the end of the current entry, not the whole stream.
          while ((res = in.read(buff)) != -1) {
            baos.write(buff, 0, res);
          }

          props = readProperties(baos.toByteArray());
          if (props == null || props.size() == 0) {
            continue;
          }
          // With prefix "l10n/bundle" (11 chars), "l10n/bundle_de.properties" has its first '.' at
          // 14, giving locale "de". "l10n/bundle.properties" has it at 11 and maps to
          // DEFAULT_LOCALE.
          i = zipEntryName.indexOf('.');
          if (i >= prefixLgth) {
            String locale = LocalizationUtilities.DEFAULT_LOCALE;
            if (i > prefixLgth) {
              locale = zipEntryName.substring(prefixLgth + 1, i);
            }
            result.put(locale, props);
          }
        }
      }
    } finally {
      // Close failures are ignored, so the table is returned or the original read error
      // propagates.
      try {
        is.close();
        in.close();
      } catch (Exception e) {
        ;// ignore
      }
    }

    return result;
  }
}
