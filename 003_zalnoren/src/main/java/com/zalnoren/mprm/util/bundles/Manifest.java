package com.zalnoren.mprm.util.bundles;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The main attributes of a jar manifest, read from a stream positioned at the manifest entry.
 * Header names are case-insensitive XString keys, so get("bundle-name") finds "Bundle-Name".
 * A line that starts with a space continues the value of the line before it. Reading stops at the
 * first empty line, so per-entry sections are not read. The stream is read to its end but not
 * closed.
 */
public class Manifest extends Attributes {

  public Manifest(InputStream in) throws IOException {
    super(11, null);
    mf = this;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buff = new byte[1024];
    for (int c; (c = in.read(buff)) != -1;) {
      bytes.write(buff, 0, c);
    }
    String[] lines = new String(bytes.toByteArray(), "UTF-8").split("\r\n|\r|\n");
    String name = null;
    StringBuffer value = null;
    for (int i = 0; i < lines.length && lines[i].length() > 0; i++) {
      String line = lines[i];
      if (line.charAt(0) == ' ') {
        if (value == null) {
          throw new IOException("Continuation line without a header: " + line);
        }
        value.append(line.substring(1));
        continue;
      }
      if (name != null) {
        add(createKey(name), value.toString());
      }
      int colon = line.indexOf(": ");
      if (colon < 1) {
        throw new IOException("Invalid manifest header: " + line);
      }
      name = line.substring(0, colon);
      value = new StringBuffer(line.substring(colon + 2));
    }
    if (name != null) {
      add(createKey(name), value.toString());
    }
  }

  /**
   * @return the case-insensitive key for a header name
   */
  public XString createKey(String name) {
    return new XString(name);
  }
}
