package com.zalnoren.util.encode;

import java.io.ByteArrayOutputStream;

/**
 * Base64 encoding (RFC 2045 alphabet) of byte arrays, on the JDK's codec.
 */
public class Base64 {

  private static final byte[] CRLF = {'\r', '\n'};

  /**
   * The class holds only static members.
   */
  private Base64() {
  }

  /**
   * Encodes the data.
   *
   * @param data the bytes to encode
   * @param lineLength characters per line, rounded down to a multiple of 4, the lines ending in
   *          CR LF; -1 (or any value below 4) puts all characters on one line
   * @return the encoded characters
   */
  public static byte[] encode(byte[] data, int lineLength) {
    return (lineLength < 4 ? java.util.Base64.getEncoder()
        : java.util.Base64.getMimeEncoder(lineLength, CRLF)).encode(data);
  }

  /**
   * Decodes encoded characters. Line breaks, spaces and tabs between them are skipped.
   *
   * @param data the encoded characters
   * @return the decoded bytes
   * @throws IllegalArgumentException if the characters are not complete groups of four
   *           characters of the alphabet, padded with '='
   */
  public static byte[] decode(byte[] data) {
    ByteArrayOutputStream chars = new ByteArrayOutputStream(data.length);
    for (int i = 0; i < data.length; i++) {
      if (data[i] != '\r' && data[i] != '\n' && data[i] != ' ' && data[i] != '\t') {
        chars.write(data[i]);
      }
    }
    if (chars.size() % 4 != 0) {
      throw new IllegalArgumentException(Messages.DECODE_EXCEPTION_INPUT_ARRAY_SIZE);
    }
    try {
      return java.util.Base64.getDecoder().decode(chars.toByteArray());
    }
    catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(Messages.DECODE_EXCEPTION_INVALID_INPUT_DATA);
    }
  }
}
