package com.zalnoren.mprm.util.jaxb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
    if(in == null)
    {
      return null;
    }
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buff = new byte[4096];
      for(int c; (c = in.read(buff)) != -1;)
      {
        bytes.write(buff, 0, c);
      }
      return bytes.toByteArray();
    }
    finally
    {
      in.close();
    }
  }


  @Override
  public InputStream unmarshal(byte[] bytes) throws Exception
  {
    return bytes == null ? null : new ByteArrayInputStream(bytes);
  }
}
