package com.zalnoren.mprm.util.jaxb;

import com.zalnoren.mprm.util.externalizable.ObjectStreamer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Carries an InputStream in XML as its bytes (base64 in the document).
 */
public class InputStreamAdapter extends XmlAdapter<byte[], InputStream>
{
  /**
   * Reads the stream to its end and closes it.
   */
  @Override
  public byte[] marshal(InputStream in) throws Exception
  {
    return in == null ? null : ObjectStreamer.toByteArray(in);
  }


  @Override
  public InputStream unmarshal(byte[] bytes) throws Exception
  {
    return bytes == null ? null : new ByteArrayInputStream(bytes);
  }
}
