/*
 * Holds the entry array that DictionaryInfoAdapter produces and reads. Each array item is written
 * as a dictionaryEntry element in the given namespace, and the constructor keeps the array
 * reference as passed.
 */
package com.zalnoren.mprm.util.jaxb;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name="dictionaryEntrys", namespace="jaxb.util.mprm.zalnoren.com")
@XmlRootElement(name="dictionaryEntrys", namespace="jaxb.util.mprm.zalnoren.com")
public class DictionaryEntrys
{
  @XmlElement(name="dictionaryEntry", namespace="jaxb.util.mprm.zalnoren.com")
  public DictionaryEntry[] entries;


  public DictionaryEntrys()
  {
  }


  public DictionaryEntrys(DictionaryEntry[] entries)
  {
    this.entries = entries;
  }
}
