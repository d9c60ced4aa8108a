/*
 * Holds one named value for JAXB: the constructor wraps the raw value in ComplexValue, and
 * getSimpleValue unwraps it, giving null when no value element was present.
 */
package com.zalnoren.mprm.util.jaxb;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace="jaxb.util.mprm.zalnoren.com")
@XmlRootElement(namespace="jaxb.util.mprm.zalnoren.com")
public class DictionaryEntry
{
  public String name;
  public ComplexValue value;


  public DictionaryEntry()
  {
  }


  public DictionaryEntry(String name, Object value)
  {
    this.name = name;
    this.value = new ComplexValue(value);
  }


  public Object getSimpleValue()
  {
    return value != null? value.getValue(): null;
  }
}
