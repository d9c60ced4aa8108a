/*
 * Stores a string array as one delimited string, used both by JAXB and by an Externalizable stream
 * form that writes only that string through StringStreamer. The String[] constructor joins the
 * elements with ch, and toStringArray splits the string back on ch. The two round-trip when no
 * element contains the separator.
 */
package com.zalnoren.mprm.util.jaxb;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace="jaxb.util.mprm.zalnoren.com")
@XmlRootElement(namespace="jaxb.util.mprm.zalnoren.com")
public class StringArrayInfo implements Externalizable
{
  public String value;
  /**
   * The separator is public and defaults to a comma. readObject restores only value, so a changed
   * separator is not carried through the stream form.
   */
  public String ch = ",";


  public StringArrayInfo()
  {
    value = null;
  }


  public StringArrayInfo(String array)
  {
    value = array;
  }


  public StringArrayInfo(String[] array)
  {
    if(array == null)
    {
      value = null;
      return;
    }
    // every element is followed by the separator, including the last one
    StringBuffer sb = new StringBuffer();
    for(String element : array)
    {
      // A null element is appended as the text "null".
      sb.append(element);
      sb.append(ch);
    }
    value = sb.toString();
  }


  @Override
  public String toString()
  {
    return value;
  }


  /**
   * Collects the text before each separator in turn; anything after the last separator is ignored.
   * With "a,b," the scan finds index 1 and keeps "a", moves fromIndex to 2, finds index 3 and
   * keeps "b", then gets -1 and stops with {"a","b"}. With "a,b" it returns only {"a"}.
   */
  public String[] toStringArray()
  {
    if(value == null)
    {
      return null;
    }
    ArrayList<String> list = new ArrayList<String>();
    int fromIndex = 0;
    int index = value.indexOf(ch, fromIndex);
    while(index != -1)
    {
      list.add(value.substring(fromIndex, index));
      fromIndex = index + ch.length();
      index = value.indexOf(ch, fromIndex);
    }
    return list.toArray(new String[list.size()]);
  }


  @Override
  public void writeObject(OutputStream out) throws Exception
  {
    // The stream is wrapped only when it is not already a DataOutputStream; readObject does the
    // same on input.
    DataOutputStream dout = out instanceof DataOutputStream? (DataOutputStream)out: new DataOutputStream(out);
    StringStreamer.writeString(dout, value);
  }


  @Override
  public void readObject(InputStream in) throws Exception
  {
    DataInputStream din = in instanceof DataInputStream? (DataInputStream)in: new DataInputStream(in);
    value = StringStreamer.readString(din);
  }
}
