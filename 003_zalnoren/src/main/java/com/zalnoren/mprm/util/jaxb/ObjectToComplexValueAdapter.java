/*
 * Lets JAXB write any Object by wrapping it in ComplexValue and unwrapping it on read. The
 * read-back value follows ComplexValue's rules, so for example a Vector comes back as an
 * ArrayList.
 */
package com.zalnoren.mprm.util.jaxb;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ObjectToComplexValueAdapter extends XmlAdapter<ComplexValue, Object>
{
  @Override
  public ComplexValue marshal(Object value) throws Exception
  {
    return new ComplexValue(value);
  }


  @Override
  public Object unmarshal(ComplexValue value) throws Exception
  {
    return value.getValue();
  }
}
