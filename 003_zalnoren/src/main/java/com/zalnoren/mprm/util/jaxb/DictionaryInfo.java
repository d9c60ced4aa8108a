/*
 * Plain JAXB holder for the entry array that DictionaryAdapter builds from a Dictionary and reads
 * back. The constructor stores the array reference as given.
 */
package com.zalnoren.mprm.util.jaxb;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace="jaxb.util.mprm.zalnoren.com")
@XmlRootElement(namespace="jaxb.util.mprm.zalnoren.com")
public class DictionaryInfo
{
  public DictionaryEntry[] entries;


  public DictionaryInfo()
  {
  }


  public DictionaryInfo(DictionaryEntry[] entries)
  {
    this.entries = entries;
  }
}
